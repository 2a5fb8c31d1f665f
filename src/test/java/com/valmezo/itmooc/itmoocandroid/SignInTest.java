/*
 * Drives the sign-in screen the way a user would and checks which screen each outcome opens. There
 * are three ways to sign in: by user name, by student number with a school, and by staff number
 * with a school. Other tests cover refused input, a wrong password, a missing school list, a saved
 * sign-in that skips this screen, and the double back press. Each test starts from AppTest's
 * helpers, which launch the app from its launcher activity and reset the backend first.
 */
package com.valmezo.itmooc.itmoocandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.course.activity.CourseListActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudentCourseListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /**
     * A teacher account is expected to open CourseListActivity, and the first row of that list is
     * expected to show the course's name, date and id.
     */
    @Test
    public void teacherSignsInByUserNameToTheCourseList() throws Exception {
        Activity list = signIn("teacher", "teacher123");
        assertTrue(list instanceof CourseListActivity);
        assertEquals("王老师", app().getUserBean().getNickName());
        RecyclerView courses = list.findViewById(R.id.course_list);
        // The course list comes in a reply on another thread, so the test runs the looper until
        // both of the teacher's courses are there.
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list makes it bind its rows into child views; without this,
        // getChildAt(0) finds no row to read.
        courses.measure(0, 0);
        courses.layout(0, 0, 1080, 1920);
        TextView name = courses.getChildAt(0).findViewById(R.id.course_name);
        TextView time = courses.getChildAt(0).findViewById(R.id.course_time);
        assertEquals("计算机网络", name.getText().toString());
        assertEquals("2019-09-01", time.getText().toString());
        // The row keeps the course id as its tag, and a Long is expected, so an Integer tag would
        // fail this check.
        assertEquals(1L, courses.getChildAt(0).findViewById(R.id.course_main).getTag());
    }

    @Test
    public void studentSignsInByUserNameToTheirCourses() throws Exception {
        Activity list = signIn("student", "student123");
        // A student account opens a different list activity than a teacher account, and each of
        // its rows also shows the school and the teacher.
        assertTrue(list instanceof StudentCourseListActivity);
        RecyclerView courses = list.findViewById(R.id.course_list);
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
        courses.measure(0, 0);
        courses.layout(0, 0, 1080, 1920);
        assertEquals("计算机网络", ((TextView) courses.getChildAt(0).findViewById(R.id.course_name)).getText().toString());
        assertEquals("东方理工大学", ((TextView) courses.getChildAt(0).findViewById(R.id.school_name)).getText().toString());
        assertEquals("王明", ((TextView) courses.getChildAt(0).findViewById(R.id.teacher_name)).getText().toString());
    }

    /** Picks the school whose name holds the text, through the picker's search box. */
    private static void pickSchool(Activity login, int schoolView, String search) throws Exception {
        // the school list arrives after the screen opens
        waitFor(() -> {
            // The click is repeated inside waitFor because the picker opens only once the school
            // list has arrived. An earlier click shows a toast instead, as
            // noSchoolListGivesItsToast expects.
            login.findViewById(schoolView).performClick();
            return shadowOf(app()).getLatestPopupWindow() != null;
        });
        PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ((EditText) picker.getContentView().findViewById(R.id.school_search)).setText(search);
        ListView schools = picker.getContentView().findViewById(R.id.school_listView);
        // populateItems makes the filtered ListView create its item views, so the count check and
        // the item click have rows to act on.
        shadowOf(schools).populateItems();
        // The search text has to narrow the list to exactly one school, so each search string
        // passed in must match a single name.
        assertEquals(1, schools.getAdapter().getCount());
        shadowOf(schools).performItemClick(0);
        // Picking a school is expected to close the picker and write the school's name into the
        // field that opened it.
        assertFalse(picker.isShowing());
    }

    @Test
    public void studentSignsInByStudentNumberAndSchool() throws Exception {
        Activity login = afterSplash();
        // The stu_btn tab switches the form to a student number and a school, using et_stu_id in
        // place of et_username.
        login.findViewById(R.id.stu_btn).performClick();
        pickSchool(login, R.id.stu_school, "理工");
        assertEquals("东方理工大学", ((TextView) login.findViewById(R.id.stu_school)).getText().toString());
        type(login, R.id.et_stu_id, "20190001");
        type(login, R.id.et_password, "student123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof StudentCourseListActivity);
    }

    @Test
    public void teacherSignsInByStaffNumberAndSchool() throws Exception {
        Activity login = afterSplash();
        // The staff-number way uses work_btn, work_school and et_work_id, and a teacher signing in
        // this way reaches CourseListActivity.
        login.findViewById(R.id.work_btn).performClick();
        pickSchool(login, R.id.work_school, "东方");
        type(login, R.id.et_work_id, "T1001");
        type(login, R.id.et_password, "teacher123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof CourseListActivity);
    }

    /**
     * The checks come in a fixed order. Each tab first refuses an empty number and only then a
     * missing school, and the user-name tab refuses an empty name before anything else.
     */
    @Test
    public void emptyFieldsAndMissingSchoolAreRefused() throws Exception {
        Activity login = afterSplash();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.stu_btn).performClick();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入学号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_stu_id, "20190001");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.work_btn).performClick();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入用工号", ShadowToast.getTextOfLatestToast());
        // None of the four refusals may start a screen.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
        // the user-name way carries no school of the number tabs
        login.findViewById(R.id.user_btn).performClick();
        // The student number typed earlier is still in its field, but the user-name tab still
        // signs student2 in.
        type(login, R.id.et_username, "student2");
        type(login, R.id.et_password, "student123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(next(login) instanceof StudentCourseListActivity);
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        Activity login = afterSplash();
        type(login, R.id.et_username, "teacher");
        type(login, R.id.et_password, "wrong");
        Button button = login.findViewById(R.id.btn_login);
        button.performClick();
        // This is read right after the click, before the looper runs, so the in-progress label is
        // still showing.
        assertEquals("登录中...", button.getText().toString());
        // The button is enabled again once the reply has been handled, so that marks the point
        // where the error can be checked.
        waitFor(() -> button.isEnabled());
        assertEquals("登录", button.getText().toString());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed sign-in stores no user.
        assertTrue(app().getUserBean() == null);
    }

    @Test
    public void noSchoolListGivesItsToast() throws Exception {
        // The school table is emptied before launch, so the school list reply holds no schools.
        backend.store.table("schools").asList().clear();
        Activity login = afterSplash();
        login.findViewById(R.id.stu_btn).performClick();
        // A condition that is already true makes waitFor idle the main looper once and then
        // return.
        waitFor(() -> true);
        login.findViewById(R.id.stu_school).performClick();
        assertEquals("未获取到学校列表，请用用户名登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSignInOpensTheListDuringTheSplash() throws Exception {
        // Signing in once saves the sign-in to the "moocsp" preferences. afterSplash reads that
        // saved sign-in and then waits for the splash to sign in again.
        signIn("student", "student123");
        // Clearing the user in memory means the user read below has to come from the splash's own
        // sign-in.
        app().setUserBean(null);
        Activity list = afterSplash();
        assertTrue(list instanceof StudentCourseListActivity);
        assertEquals("student", app().getUserBean().getUserName());
    }

    @Test
    public void doubleBackOnSignInExits() throws Exception {
        Activity login = afterSplash();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The looper clock is not advanced between the two presses, so the second press lands
        // right after the first.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(login.isFinishing());
        // Leaving the app this way sets result code 204.
        assertEquals(204, shadowOf(login).getResultCode());
    }
}
