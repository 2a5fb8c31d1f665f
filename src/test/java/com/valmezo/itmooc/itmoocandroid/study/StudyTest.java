/*
 * Robolectric tests of StudyActivity, the student's study pages. Each test opens the screen in one
 * of two ways: through the course-1 home's "5" shortcut after setting lastUnitId in the backend
 * store, or by starting it directly with an "outlineId" extra. It then waits for the pager adapter
 * and for the current page's element list before checking rows, popups, toasts and the
 * studentCourses and taskAnswers rows the app writes. Tests change backend.store rows before a
 * page loads to shape what is shown, or after it is drawn to act as another session. Rows are
 * found by the ElementBean tagged on each row's header, not by list position, so lookups hold up
 * when rows are recycled.
 */
package com.valmezo.itmooc.itmoocandroid.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.LabDocActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudentCourseListActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudyActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.ElementBean;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveRoomActivity;
import com.valmezo.itmooc.itmoocandroid.student.StudentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The student's study pages, opened as the course home opens them: with "outlineId" (a section
 * id as a boxed Long from a section's name, or the last unit's id as a long).
 */
@Config(qualifiers = "w360dp-h4000dp")
public class StudyTest extends AppTest {

    /** Signs in as the student and opens the study pages with the extra the course home puts. */
    static StudyActivity open(Intent extras) throws Exception {
        // Only the session this leaves behind is used; the course list it returns is ignored.
        signIn("student", "student123");
        // putExtras copies every extra of the caller's intent, so a boxed Long and a primitive
        // long "outlineId" each reach the screen with their own type.
        Intent intent = new Intent(app(), StudyActivity.class).putExtras(extras);
        return (StudyActivity) start(intent);
    }

    /** Continues the unit, the last one studied, from the home of course 1 (its "5" shortcut). */
    static StudyActivity openUnit(long lastUnitId) throws Exception {
        // The row must be changed before the home is built, because the shortcut continues from
        // whatever lastUnitId the store holds at that moment.
        backend.store.find("studentCourses", "id", 1).addProperty("lastUnitId", lastUnitId);
        // home(0) signs in as "student" and taps the first course row; the "5" tag is the continue
        // shortcut, and next() returns the screen it started.
        StudyActivity study = (StudyActivity) StudentTest.shortcut(StudentTest.home(0), "5");
        // The adapter is set only once the units have arrived, so nothing may touch pages before
        // this wait.
        waitFor(() -> pager(study).getAdapter() != null);
        return study;
    }

    static ViewPager pager(Activity study) {
        return study.findViewById(R.id.unit_pages);
    }

    /** The element list of the page shown, once its elements are in. */
    static ListView page(Activity study) throws InterruptedException {
        ViewPager pager = pager(study);
        // The current fragment's view must already exist; rows are looked up inside it rather than
        // across the whole activity, since more than one page can be attached.
        View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        // The page counts as loaded once its data_loading view is GONE; reading rows earlier would
        // find an empty list.
        waitFor(() -> view.findViewById(R.id.data_loading).getVisibility() == View.GONE);
        return rows(view.findViewById(R.id.unit_listView));
    }

    /** The list as drawn on the (tall) screen. */
    static ListView rows(ListView list) {
        // Idling the main looper runs the pending layout passes, so the ListView's children match
        // its adapter. The class's tall screen qualifier keeps more rows as children than the
        // short screen used in the scrolling test.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The row of the element with this id. */
    static View row(ListView list, long elementId) {
        // Only children currently laid out are searched, so an element scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The header's tag carries the bound ElementBean, so a recycled row reports the
            // element it shows now, not the one it was created for.
            if (((ElementBean) row.findViewById(R.id.ele_header).getTag()).getId() == elementId) {
                return row;
            }
        }
        // Failing here with the element id gives a clearer message than a null row would.
        throw new AssertionError("no row for element " + elementId);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Filters on the fixed user id 2, the same id answered() writes; get(0) throws if the student
     * has not joined the course.
     */
    static JsonObject studentCourse(long courseId) {
        return backend.store.rows("studentCourses", r -> r.get("userId").getAsLong() == 2
                && r.get("courseId").getAsLong() == courseId).get(0);
    }

    @Test
    public void opensASectionsUnitsAndReportsTheUnitViewed() throws Exception {
        // Unit 5 is the second of the section's two units, so the pager opens on item 1.
        StudyActivity study = openUnit(5L);
        SlidingTabLayout tabs = study.findViewById(R.id.unit_list);
        assertEquals(2, tabs.getTabCount());
        assertEquals("网络的基本概念", tabs.getTitleView(0).getText().toString());
        assertEquals(1, pager(study).getCurrentItem());
        assertEquals("网络的分类", text(((FragmentPagerAdapter) pager(study).getAdapter()).getItem(1).getView(), R.id.unit_name));

        ((View) tabs.getTitleView(0).getParent()).performClick();
        // Tapping a tab title's parent selects that page synchronously; the report to the backend
        // is asynchronous, hence the waitFor on lastUnitId 4.
        assertEquals(0, pager(study).getCurrentItem());
        waitFor(() -> studentCourse(1).get("lastUnitId").getAsLong() == 4);

        // The toggle opens the unit drawer as a PopupWindow, which Robolectric exposes as the
        // app's latest popup.
        click(study, R.id.units_toggle);
        PopupWindow drawer = shadowOf(app()).getLatestPopupWindow();
        assertTrue(drawer.isShowing());
        LinearLayout names = drawer.getContentView().findViewById(R.id.unit_names);
        // The drawer's unit names carry a leading space, unlike the tab titles.
        assertEquals(" 网络的分类", text(names.getChildAt(1), R.id.unit_name));
        names.getChildAt(1).performClick();
        assertEquals(1, pager(study).getCurrentItem());
        waitFor(() -> studentCourse(1).get("lastUnitId").getAsLong() == 5);

        // A fresh course list reads the updated studentCourses row, so it names unit 5 as the last
        // one studied.
        Activity list = start(new Intent(app(), StudentCourseListActivity.class));
        RecyclerView courses = list.findViewById(R.id.course_list);
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
        // measure(0, 0) passes UNSPECIFIED specs for both sizes; the fixed layout bounds that
        // follow are what give the children their places.
        courses.measure(0, 0);
        courses.layout(0, 0, 1080, 1920);
        assertEquals("上次学习：网络的分类", text(courses.getChildAt(0), R.id.lastUnitName));
    }

    /** The intent the home of course 1 starts the study pages with to continue the unit ("5"). */
    static Intent continuing(long lastUnitId) throws Exception {
        backend.store.find("studentCourses", "id", 1).addProperty("lastUnitId", lastUnitId);
        Activity home = StudentTest.home(0);
        home.getWindow().getDecorView().findViewWithTag("5").performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void comesBackWithItsUnitsAfterTheProcessIsKilled() throws Exception {
        // The intent is captured without the shortcut's screen being run, so both screens below
        // start from the same intent.
        Intent intent = continuing(5L);
        ActivityController<StudyActivity> shown = Robolectric.buildActivity(StudyActivity.class, intent).setup();
        waitFor(() -> pager(shown.get()).getAdapter() != null);
        // The page is loaded fully before state is saved, so the bundle holds a screen that had
        // its units.
        page(shown.get());
        // the system keeps the screen's state, ends the process, and later starts the screen from it
        Bundle saved = new Bundle();
        // Pause, stop, save, destroy is the order the system follows before ending a process; a
        // second controller then plays the restart.
        shown.pause().stop().saveInstanceState(saved).destroy();
        StudyActivity study = Robolectric.buildActivity(StudyActivity.class, intent).setup(saved).get();
        waitFor(() -> pager(study).getAdapter() != null);
        // The restored screen must rebuild its units and land on unit 5 again, not on the first
        // page.
        assertEquals(1, pager(study).getCurrentItem());
        assertEquals("已结束", text(row(page(study), 15), R.id.status));
    }

    @Test
    public void opensAtTheFirstUnitOfASectionAndRefusesAnUnknownOne() throws Exception {
        // A boxed Long is read as a section id; section 3 opens at its first unit, index 0.
        StudyActivity study = open(new Intent().putExtra("outlineId", Long.valueOf(3)));
        waitFor(() -> pager(study).getAdapter() != null);
        assertEquals(0, pager(study).getCurrentItem());
        assertEquals("OSI 参考模型", text(((FragmentPagerAdapter) pager(study).getAdapter()).getItem(0).getView(), R.id.unit_name));

        // A primitive 0L is read as a unit id that matches nothing, so the screen toasts and never
        // sets an adapter.
        StudyActivity never = (StudyActivity) start(new Intent(app(), StudyActivity.class).putExtra("outlineId", 0L));
        waitFor(() -> "没有找到该小节".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, pager(never).getAdapter());
    }

    /** Records an answer of the student as another session (the web site) would have left it. */
    static void answered(long elementId, int status, long answerTime, long finishDate) {
        // Answer text is left empty because only status and times are read back from rows written
        // this way.
        JsonObject row = new JsonObject();
        row.addProperty("userId", 2);
        row.addProperty("elementId", elementId);
        row.addProperty("answer", "");
        row.addProperty("status", status);
        row.addProperty("answerTime", answerTime);
        row.addProperty("finishDate", finishDate);
        // Written straight into the table, the row is seen by the app only on its next request,
        // not by rows already drawn.
        backend.store.table("taskAnswers").add(row);
    }

    /**
     * get(0) throws when the student has never answered the element.
     */
    static JsonObject answerOf(long elementId) {
        return backend.store.rows("taskAnswers", r -> r.get("userId").getAsLong() == 2
                && r.get("elementId").getAsLong() == elementId).get(0);
    }

    /** Submits the question and waits until its result line shows. */
    static View submit(ListView list, long elementId) throws InterruptedException {
        // The click starts an asynchronous submit; the result line is the signal that the reply
        // has been bound.
        row(list, elementId).findViewById(R.id.submit_btn).performClick();
        // The row is found again on each poll because binding the reply can redraw the list and
        // move the element to another child view.
        waitFor(() -> row(rows(list), elementId).findViewById(R.id.answer_result).getVisibility() == View.VISIBLE);
        return row(list, elementId);
    }

    /**
     * Indexes are zero-based option positions, so 1 picks the second option, which is stored as
     * "B"; with checkboxes several indexes tick several boxes, so 0 and 2 are stored as
     * "A#answer#C".
     */
    static void choose(View row, int... indexes) {
        ViewGroup group = (ViewGroup) ((ViewGroup) row.findViewById(R.id.que_chooses)).getChildAt(0);
        for (int i : indexes) {
            if (group instanceof RadioGroup) {
                ((RadioGroup) group).check(group.getChildAt(i).getId());
            } else {
                ((CheckBox) group.getChildAt(i)).setChecked(true);
            }
        }
    }

    /**
     * Fills the blanks in order; blanks beyond the given strings stay as they were, and more
     * strings than blanks throw. A blank typed as " 七 " is stored trimmed, as "七".
     */
    static void fill(View row, String... blanks) {
        ViewGroup group = (ViewGroup) ((ViewGroup) row.findViewById(R.id.que_chooses)).getChildAt(0);
        for (int i = 0; i < blanks.length; i++) {
            ((EditText) group.getChildAt(i).findViewById(R.id.choice_input)).setText(blanks[i]);
        }
    }

    @Test
    public void showsEachElementByItsType() throws Exception {
        StudyActivity study = openUnit(4L);
        ListView list = page(study);
        // Unit 4 holds elements 1 to 9, one row each.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("计算机网络是利用通信线路将地理位置不同的计算机互连起来、实现资源共享和信息传递的系统。", text(row(list, 1), R.id.text_content));
        assertNotNull(row(list, 2).findViewById(R.id.img_content));
        assertEquals("vid-net-01", row(list, 3).findViewById(R.id.play_btn).getTag());
        View single = row(list, 4);
        assertEquals("【单选题】以下哪一项是网络层协议？", text(single, R.id.que_title));
        RadioGroup options = (RadioGroup) ((ViewGroup) single.findViewById(R.id.que_chooses)).getChildAt(0);
        assertEquals("B：IP", ((TextView) options.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, single.findViewById(R.id.submit_btn).getVisibility());
        assertEquals("【多选题】以下哪些是传输层协议？", text(row(list, 5), R.id.que_title));
        assertEquals("【判断题】局域网的覆盖范围通常比广域网大。", text(row(list, 6), R.id.que_title));
        assertEquals("【填空题】OSI 参考模型共有____层，其中最底层是____。", text(row(list, 7), R.id.que_title));
        assertEquals("使用 ping 与 tracert 测试网络连通性", text(row(list, 8), R.id.lab_name));
        View live = row(list, 9);
        assertEquals("未开播", text(live, R.id.status));
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_count_down_time).getVisibility());
        // the countdown's first tick: the time left in days, hours, minutes and seconds, zero parts left out
        waitFor(() -> !text(row(list, 9), R.id.count_down_time).isEmpty());
        // The pattern also matches an empty string, which is why the wait above first requires
        // some text.
        assertTrue(text(row(list, 9), R.id.count_down_time).matches("(\\d+天)?(\\d+时)?(\\d+分)?(\\d+秒)?"));
        assertEquals(View.GONE, live.findViewById(R.id.live_btn).getVisibility());

        // Selecting item 1 moves to the next unit's page, whose ended live is element 15.
        pager(study).setCurrentItem(1);
        ListView next = page(study);
        assertEquals("已结束", text(row(next, 15), R.id.status));
        assertEquals(View.VISIBLE, row(next, 15).findViewById(R.id.end_time).getVisibility());

        // A primitive long 6 is read as a unit id, so the screen opens directly on that unit.
        StudyActivity other = (StudyActivity) start(new Intent(app(), StudyActivity.class).putExtra("outlineId", 6L));
        waitFor(() -> pager(other).getAdapter() != null);
        ListView osi = page(other);
        assertEquals("直播中", text(row(osi, 18), R.id.status));
        assertEquals(View.VISIBLE, row(osi, 18).findViewById(R.id.live_btn).getVisibility());
        View done = row(osi, 17);
        // An answer already judged right shows its date and hides the submit button.
        assertEquals("已于2019-09-19答对该题目", text(done, R.id.answer_result));
        assertEquals(View.GONE, done.findViewById(R.id.submit_btn).getVisibility());

        // a live whose teacher has not booked it yet
        JsonObject element = backend.store.find("elements", "id", 21);
        // The element's content is a JSON string; it is edited before the unit is opened, so the
        // page loads the changed state.
        element.addProperty("content", element.get("content").getAsString().replace("\"1\"", "\"0\""));
        StudyActivity linux = (StudyActivity) start(new Intent(app(), StudyActivity.class).putExtra("outlineId", 12L));
        waitFor(() -> pager(linux).getAdapter() != null);
        // The first five characters of the start time text are dropped, so only the part after
        // them is compared.
        assertEquals("未预约", text(row(page(linux), 21), R.id.start_time).substring(5));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aLiveRowScrolledInShowsOnlyItsOwnState() throws Exception {
        // the unit opens with the live in preview and, further down, ends with one that has ended
        backend.store.find("elements", "id", 9).addProperty("orderBy", -1);
        // Moving element 15 into unit 4 with order 9 places the ended live last, after the preview
        // live that the order -1 above moves first.
        backend.store.find("elements", "id", 15).addProperty("unitId", 4);
        backend.store.find("elements", "id", 15).addProperty("orderBy", 9);
        // The short screen qualifier on this test keeps few rows as children, so scrolling must
        // reuse the preview's view.
        ListView list = page(openUnit(4L));
        View preview = row(list, 9);
        waitFor(() -> !text(preview, R.id.count_down_time).isEmpty());
        // Scrolls in 200-pixel steps, laying out after each, until the last adapter position is
        // visible.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(200);
            rows(list);
        }
        View ended = row(list, 15);
        // Same view instance: the recycled row must drop the preview's countdown and button and
        // show only the ended state.
        assertSame(preview, ended);
        assertEquals("已结束", text(ended, R.id.status));
        assertEquals(View.GONE, ended.findViewById(R.id.ll_count_down_time).getVisibility());
        assertEquals(View.GONE, ended.findViewById(R.id.live_btn).getVisibility());
    }

    @Test
    public void aLivesCountdownStopsWhenTheStudentLeaves() throws Exception {
        // The intent continues unit 4, whose element 9 is the live in preview with a countdown.
        ActivityController<StudyActivity> shown = Robolectric.buildActivity(StudyActivity.class, continuing(4L)).setup();
        waitFor(() -> pager(shown.get()).getAdapter() != null);
        TextView countDown = row(page(shown.get()), 9).findViewById(R.id.count_down_time);
        waitFor(() -> !countDown.getText().toString().isEmpty());
        // Leaving through page_back and then ending the lifecycle is what must cancel the
        // countdown's ticks.
        click(shown.get(), R.id.page_back);
        shown.pause().stop().destroy();
        String left = countDown.getText().toString();
        // Advancing the clock 3 seconds after destruction would change a running countdown; the
        // text staying put shows the ticks stopped.
        advance(3000);
        assertEquals(left, countDown.getText().toString());
    }

    @Test
    public void answersAQuestionOfEachPatternAndUnlocksTheExam() throws Exception {
        // the quizzes are done; the exam needs 60 % of the 7 tasks, 2 of which are done
        studentCourse(1).addProperty("testRate", "100");
        ListView list = page(openUnit(4L));
        choose(row(list, 4), 1);
        View single = submit(list, 4);
        assertEquals("回答正确", text(single, R.id.answer_result));
        assertEquals("IP 协议工作在网络层。", text(single, R.id.que_explain));
        assertEquals(View.GONE, single.findViewById(R.id.submit_btn).getVisibility());
        assertEquals("B", answerOf(4).get("answer").getAsString());

        choose(row(list, 5), 0, 2);
        assertEquals("回答正确", text(submit(list, 5), R.id.answer_result));
        assertEquals("A#answer#C", answerOf(5).get("answer").getAsString());
        // After elements 4 and 5, 4 of 7 tasks are done, about 57 %, below 60 %, so the exam stays
        // locked.
        assertEquals(0, studentCourse(1).get("unlockExam").getAsInt());
        choose(row(list, 6), 1);
        // Element 6 makes 5 of 7, about 71 %, which crosses 60 % and changes the result text.
        assertEquals("回答正确！恭喜，您还解锁了考试！", text(submit(list, 6), R.id.answer_result));
        // A judgment is stored as the chosen option's text, not as a letter.
        assertEquals("错误", answerOf(6).get("answer").getAsString());
        assertEquals(1, studentCourse(1).get("unlockExam").getAsInt());

        fill(row(list, 7), " 七 ", "物理层");
        assertEquals("回答正确", text(submit(list, 7), R.id.answer_result));
        assertEquals("七#answer#物理层", answerOf(7).get("answer").getAsString());
        // Element 7 makes 6 of 7, 85.7 %, stored rounded as "86".
        assertEquals("86", studentCourse(1).get("taskRate").getAsString());
    }

    @Test
    public void aWrongAnswerStartsACoolDown() throws Exception {
        ListView list = page(openUnit(4L));
        // Resetting makes the latest toast come only from the clicks below; these toasts are shown
        // without a request, so no wait is needed.
        ShadowToast.reset();
        row(list, 4).findViewById(R.id.submit_btn).performClick();
        assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
        row(list, 7).findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入答案", ShadowToast.getTextOfLatestToast());

        // Element 6 is answered right first, so the later check can show its result survives the
        // list being drawn again.
        choose(row(list, 6), 1);
        submit(list, 6);
        // Option 0 is wrong for element 4, whose key is "B".
        choose(row(list, 4), 0);
        View single = submit(list, 4);
        assertEquals("回答错误", text(single, R.id.answer_result));
        assertFalse(single.findViewById(R.id.submit_btn).isEnabled());
        // The button counts down the 60-second cool-down; 59 is accepted in case a tick passes
        // before the check.
        waitFor(() -> text(row(list, 4), R.id.submit_btn).matches("60|59"));
        // Status 2 records the wrong answer.
        assertEquals(2, answerOf(4).get("status").getAsInt());
        // the question answered right before keeps its result when the list is drawn again
        assertEquals(View.GONE, row(list, 6).findViewById(R.id.submit_btn).getVisibility());
        assertTrue(text(row(list, 6), R.id.answer_result).endsWith("答对该题目"));

        // a wrong answer given 10 s ago elsewhere: this one waits for the rest of the minute
        long tenSecondsAgo = System.currentTimeMillis() - 10000;
        // A wrong answer 10 s ago leaves 50 s of the minute, hence "50|49" below; the answer time
        // must stay the earlier one, not be reset by this try.
        answered(7, 2, tenSecondsAgo, 0);
        fill(row(list, 7), "7", "物理层");
        View blank = submit(list, 7);
        assertEquals("答题冷却中", text(blank, R.id.answer_result));
        assertEquals(tenSecondsAgo, answerOf(7).get("answerTime").getAsLong());
        waitFor(() -> text(row(list, 7), R.id.submit_btn).matches("50|49"));

        // a minute later the next try is judged
        answered(5, 2, System.currentTimeMillis() - 61000, 0);
        // The earlier wrong answer was 61 s ago, past the 60-second cool-down, so this try is
        // judged.
        choose(row(list, 5), 0, 2);
        assertEquals("回答正确", text(submit(list, 5), R.id.answer_result));
    }

    /** Lets the replies under way arrive, with the clock standing still. */
    static void settle() throws InterruptedException {
        // Thirty rounds of about 10 ms of real time let replies from other threads arrive, while
        // idle() runs only tasks already due, so the paused clock does not move.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void playsAVideoThatPausesForItsTask() throws Exception {
        // the teacher moved the first task to second 30 (the stand-in's videos last a minute)
        backend.store.find("elements", "id", 10).addProperty("duration", 30);
        // Element 10, the video's first task, now sits at second 30 of the video.
        ListView list = page(openUnit(4L));
        row(list, 3).findViewById(R.id.play_btn).performClick();
        PopupWindow player = shadowOf(app()).getLatestPopupWindow();
        ImageView play = player.getContentView().findViewById(R.id.play_start);
        // The play control's tag turns 1 once playback has started, and each click toggles it
        // between 1 and 0.
        waitFor(() -> Integer.valueOf(1).equals(play.getTag()));
        settle();
        play.performClick();
        assertEquals(0, play.getTag());
        play.performClick();
        assertEquals(1, play.getTag());

        // Up to 30 one-second steps, stopping once a popup other than the player appears, which
        // the task at second 30 should bring.
        for (int i = 0; i < 30 && shadowOf(app()).getLatestPopupWindow() == player; i++) {
            advance(1000);
            settle();
        }
        PopupWindow task = shadowOf(app()).getLatestPopupWindow();
        assertTrue(task != player && task.isShowing());
        // The task popup pauses the video, leaving its tag at 0.
        assertEquals(0, play.getTag());
        ListView tasks = rows(task.getContentView().findViewById(R.id.unit_listView));
        choose(row(tasks, 10), 0);
        View done = submit(tasks, 10);
        assertEquals("回答正确", text(done, R.id.answer_result));
        // After a right answer the submit button is relabelled; tapping it again closes the task
        // and resumes playback.
        assertEquals("继续", text(done, R.id.submit_btn));
        done.findViewById(R.id.submit_btn).performClick();
        assertFalse(task.isShowing());
        waitFor(() -> Integer.valueOf(1).equals(play.getTag()));
        // A finish date above zero shows the video task was recorded as done.
        assertTrue(answerOf(10).get("finishDate").getAsLong() > 0);
        player.getContentView().findViewById(R.id.video_close).performClick();
        assertFalse(player.isShowing());
    }

    @Test
    public void listsAVideosInClassTasks() throws Exception {
        StudyActivity study = openUnit(4L);
        ListView list = page(study);
        row(list, 3).findViewById(R.id.view_task).performClick();
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView tasks = rows(popup.getContentView().findViewById(R.id.unit_listView));
        // The video holds two in-class tasks, elements 10 and 11.
        assertEquals(2, tasks.getAdapter().getCount());
        View open = row(tasks, 10);
        assertEquals("【单选题】计算机网络最主要的功能是什么？", text(open, R.id.que_title));
        // In this list an unanswered task shows no options and no submit button.
        assertEquals(0, ((ViewGroup) open.findViewById(R.id.que_chooses)).getChildCount());
        assertEquals(View.GONE, open.findViewById(R.id.submit_btn).getVisibility());
        View done = row(tasks, 11);
        assertEquals("已于2019-09-20答对该题目", text(done, R.id.answer_result));
        RadioGroup judged = (RadioGroup) ((ViewGroup) done.findViewById(R.id.que_chooses)).getChildAt(0);
        // An answered task shows the option it was answered with as checked.
        assertTrue(((RadioButton) judged.getChildAt(0)).isChecked());
        popup.getContentView().findViewById(R.id.task_close).performClick();
        assertFalse(popup.isShowing());

        pager(study).setCurrentItem(1);
        ListView next = page(study);
        ShadowToast.reset();
        // Element 14's video has no tasks, so a toast appears instead of a popup.
        row(next, 14).findViewById(R.id.view_task).performClick();
        waitFor(() -> "暂未设置随堂作业".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void opensALabsDocument() throws Exception {
        StudyActivity study = openUnit(4L);
        row(page(study), 8).findViewById(R.id.lab_doc).performClick();
        // next() returns the screen the tap started.
        Activity doc = next(study);
        assertTrue(doc instanceof LabDocActivity);
        // The lab document loads asynchronously; the wait ends once its tool text appears.
        waitFor(() -> text(doc.getWindow().getDecorView(), R.id.tv_labdoc_tool).contains("命令提示符"));
    }

    @Test
    public void entersALiveOnAirButNotOneThatHasEnded() throws Exception {
        StudyActivity study = openUnit(6L);
        View live = row(page(study), 18);
        assertEquals("直播中", text(live, R.id.status));
        live.findViewById(R.id.live_btn).performClick();
        // Peeking leaves the started intent in place, so next() below can still take it.
        waitFor(() -> shadowOf(study).peekNextStartedActivity() != null);
        Intent room = shadowOf(study).peekNextStartedActivity();
        // The room receives the element id and unit name as strings.
        assertEquals("18", room.getStringExtra("elementId"));
        assertEquals("OSI 参考模型", room.getStringExtra("unitName"));
        // Entering a live finishes the study screen.
        assertTrue(study.isFinishing());
        assertTrue(next(study) instanceof LiveRoomActivity);

        StudyActivity again = (StudyActivity) start(new Intent(app(), StudyActivity.class).putExtra("outlineId", 6L));
        waitFor(() -> pager(again).getAdapter() != null);
        View onAir = row(page(again), 18);
        // the teacher ends the live while the page is open
        JsonObject element = backend.store.find("elements", "id", 18);
        // The content is changed after the row was drawn showing the live as on air, so only a
        // fresh check on the click can find it ended.
        element.addProperty("content", element.get("content").getAsString().replace("\"2\"", "\"3\""));
        ShadowToast.reset();
        onAir.findViewById(R.id.live_btn).performClick();
        waitFor(() -> "直播未开始，请耐心等待！".equals(ShadowToast.getTextOfLatestToast()));
        // A refused entry keeps the study screen open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void refusesAQuestionAlreadyAnsweredRightElsewhere() throws Exception {
        StudyActivity study = openUnit(4L);
        ListView list = page(study);
        // Recorded after the list was drawn, so the row still offers the question and the refusal
        // must come from the backend.
        answered(4, 1, System.currentTimeMillis(), System.currentTimeMillis());
        choose(row(list, 4), 1);
        ShadowToast.reset();
        row(list, 4).findViewById(R.id.submit_btn).performClick();
        waitFor(() -> "您已答对该题目".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the submit button enabled, unlike a wrong answer's cool-down.
        assertTrue(row(list, 4).findViewById(R.id.submit_btn).isEnabled());
    }

    @Test
    public void refusesAUnitOfACourseNotJoined() throws Exception {
        // student2 is signed in here and has not joined the course that holds unit 12.
        signIn("student2", "student123");
        StudyActivity study = (StudyActivity) start(new Intent(app(), StudyActivity.class).putExtra("outlineId", 12L));
        waitFor(() -> "您还没有加入该课程".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal stops the screen before it sets an adapter.
        assertEquals(null, pager(study).getAdapter());
    }
}
