/*
 * Drives the course home through Robolectric: it signs in as the teacher, taps a course row and
 * checks what the home shows and what the shared backend store holds after each action. The
 * helpers keep the signed-in list in the static field `list`, so a later `tapRow` can reopen a
 * home from it, and `CourseSettingsTest` reuses them. Tests confirm or cancel the dialogs for
 * opening the exam and ending the course, open the five shortcuts, search and download course
 * files, and check how server refusals and an unreachable server are shown.
 */
package com.valmezo.itmooc.itmoocandroid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.CourseFileActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.OutlineEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.CourseFileBean;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.CourseIndexActivity;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.CourseSettingActivity;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.ExamListActivity;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.StudentDataActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CourseHomeTest extends AppTest {

    /** The teacher's course list, signed in. */
    static Activity list;

    /** Signs in as the teacher and waits for the two courses of the list. */
    static void signedIn() throws Exception {
        // Stored in the static field so `tapRow` and the back-navigation checks can reach the list
        // after a home opens; `signedIn` has to run before any `tapRow`.
        list = signIn("teacher", "teacher123");
        RecyclerView courses = list.findViewById(R.id.course_list);
        waitFor(() -> courses.getAdapter().getItemCount() == 2);
        // A RecyclerView creates its child rows only after measure and layout; without these two
        // calls `getChildAt(row)` in `tapRow` would return null. `measure(0, 0)` passes
        // UNSPECIFIED specs, and the 1080x1920 bounds leave room for both rows.
        courses.measure(0, 0);
        courses.layout(0, 0, 1080, 1920);
    }

    /** Taps the course's row (0 or 1) in the list: its home. */
    static Activity tapRow(int row) throws Exception {
        RecyclerView courses = list.findViewById(R.id.course_list);
        // `row` is a child index among laid-out views, so it only reaches rows that are on screen.
        courses.getChildAt(row).findViewById(R.id.course_main).performClick();
        // The tap opens the home on top of the list; the list itself must stay alive for the back
        // checks.
        assertFalse(list.isFinishing());
        return next(list);
    }

    static Activity home(int row) throws Exception {
        signedIn();
        return tapRow(row);
    }

    /** Taps the home's shortcut with the tag. */
    static void tap(Activity home, String tag) {
        // Shortcuts carry String tags, "0" to "4" in the order checked by
        // `theFiveShortcutsOpenTheirScreens`. `findViewWithTag` compares with equals, so an
        // unknown tag gives null and the click throws.
        home.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the tree.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static View described(Activity activity, String description) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Android matches a description when it contains the text, ignoring case; `found.get(0)`
        // throws when no view matches, for example a screen without the "返回" back button.
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** Runs the body with the app pointed at a port where nothing listens. */
    static void offline(ThrowingRunnable body) throws Exception {
        // Restored in finally, so the tests that follow use the real server even when the body
        // fails.
        String root = System.getProperty("app.root");
        System.setProperty("app.root", "http://127.0.0.1:1");
        try {
            body.run();
        } finally {
            System.setProperty("app.root", root);
        }
    }

    /**
     * Lets `offline` take lambdas that throw checked exceptions, which Runnable cannot.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    private static Activity loaded(Activity home) throws Exception {
        // The course name is filled from the server reply, so an empty name means the home has not
        // loaded yet. Tests that expect the load to fail skip this wait.
        waitFor(() -> !text(home, R.id.courseName).isEmpty());
        return home;
    }

    /** Confirms the dialog the tap opened. */
    private static Dialog confirm(View tapped, String question) {
        // Used only where the tap opens a confirmation. `R.id.test_dialog` holds the question, and
        // the submit view confirms it. The dialog is returned so the caller can wait for it to
        // close.
        tapped.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.test_dialog));
        dialog.findViewById(R.id.tv_dialog_grade_submit).performClick();
        return dialog;
    }

    @Test
    public void tappingACourseOpensItsHome() throws Exception {
        Activity home = loaded(home(0));
        assertTrue(home instanceof CourseIndexActivity);
        // Row 0 is the course with id 1; the id travels to the home as a long extra.
        assertEquals(1L, home.getIntent().getLongExtra("courseId", 0));
        assertEquals("计算机网络", text(home, R.id.course_title));
        assertEquals("计算机网络", text(home, R.id.courseName));
        assertEquals("自主模式", text(home, R.id.courseType));
        assertEquals("48", text(home, R.id.totalTime));
        assertEquals("2019-09-01——2029-12-31", text(home, R.id.closeDate));
        assertEquals("开启考试", text(home, R.id.openExam));
        assertEquals("结束课程", text(home, R.id.openCourse));
        // Row 1 is the second course, which has a different mode; the list still accepts taps
        // while the first home is open.
        assertEquals("随堂模式", text(loaded(tapRow(1)), R.id.courseType));
    }

    @Test
    public void openingTheExamAndEndingTheCourseAfterConfirming() throws Exception {
        Activity home = loaded(home(0));
        View openExam = home.findViewById(R.id.openExam);
        openExam.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling must leave the stored `examOpenDate` at 0, so the exam stays closed on the
        // server.
        dialog.findViewById(R.id.tv_dialog_grade_cancel).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(0, backend.store.find("courseSettings", "courseId", 1).get("examOpenDate").getAsLong());

        Dialog open = confirm(openExam, "确认开启考试吗？");
        waitFor(() -> text(home, R.id.openExam).equals("考试已开启"));
        assertEquals("考试开启成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !open.isShowing());
        assertTrue(backend.store.find("courseSettings", "courseId", 1).get("examOpenDate").getAsLong() > 0);
        // Once the exam is open, a further tap shows no new dialog: the latest dialog is still the
        // one already confirmed.
        openExam.performClick();
        assertEquals(open, ShadowDialog.getLatestDialog());

        Dialog close = confirm(home.findViewById(R.id.openCourse), "确认结束该课程吗？");
        waitFor(() -> text(home, R.id.openCourse).equals("课程已结束"));
        assertEquals("课程关闭成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !close.isShowing());
        assertTrue(backend.store.find("courses", "courseId", 1).get("closeDate").getAsLong() > 0);

        // Back finishes only the home; the list underneath stays open.
        described(home, "返回").performClick();
        assertTrue(home.isFinishing());
        assertFalse(list.isFinishing());
        // what the server keeps shows on the next visit
        Activity again = loaded(tapRow(0));
        assertEquals("考试已开启", text(again, R.id.openExam));
        assertEquals("课程已结束", text(again, R.id.openCourse));
    }

    @Test
    public void theFiveShortcutsOpenTheirScreens() throws Exception {
        Activity home = loaded(home(0));
        Class<?>[] screens = {CourseSettingActivity.class, OutlineEditActivity.class, CourseFileActivity.class,
                StudentDataActivity.class, ExamListActivity.class};
        // The loop index is also the tag, so `screens[tag]` pairs "0" with settings, "1" with the
        // outline, and so on up to "4" with the exam list.
        for (int tag = 0; tag < screens.length; tag++) {
            tap(home, String.valueOf(tag));
            // Peeking leaves the intent queued, so `next(home)` can still take it.
            Intent started = shadowOf(home).peekNextStartedActivity();
            assertEquals(1L, started.getLongExtra("courseId", 0));
            Activity screen = next(home);
            assertEquals(screens[tag], screen.getClass());
            assertFalse(home.isFinishing());
        }
    }

    private static ListView fileList(Activity files) throws Exception {
        ListView list = files.findViewById(R.id.file_listView);
        // The adapter is set only once the file list has arrived.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String title(ListView list, int position) {
        return ((CourseFileBean) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void courseFilesListSearchDownloadAndBack() throws Exception {
        Activity home = home(0);
        tap(home, "2");
        Activity files = next(home);
        ListView list = fileList(files);
        assertEquals(View.GONE, files.findViewById(R.id.data_loading).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so rows can be read without
        // laying the list out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("课程大纲", text(row, R.id.file_name));
        assertEquals("pdf", text(row, R.id.file_type));
        assertTrue(text(row, R.id.file_size).endsWith("KB"));

        // by title or by category
        type(files, R.id.file_search, "实验");
        // Both counts are checked so the ListView is seen to follow the filtered adapter. The
        // first query matches one title; the second matches the other file only through its
        // category.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, list.getCount());
        assertEquals("实验指导书", title(list, 0));
        type(files, R.id.file_search, "教学");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("课程大纲", title(list, 0));
        // An empty query brings back both files.
        type(files, R.id.file_search, "");
        assertEquals(2, list.getAdapter().getCount());

        list.getAdapter().getView(1, null, list).findViewById(R.id.download_btn).performClick();
        // The download shows a ProgressDialog whose positive button stays hidden until the
        // transfer ends.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        assertEquals(100, dialog.getProgress());
        // The file lands in external storage under its title with its extension; its bytes, read
        // as UTF-8, must equal the stored content of file id 2.
        File saved = new File(Environment.getExternalStorageDirectory(), "实验指导书.docx");
        assertEquals(backend.store.find("courseFiles", "id", 2).get("content").getAsString(),
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        files.findViewById(R.id.page_back).performClick();
        assertTrue(files.isFinishing());
    }

    @Test
    public void aDownloadAnsweredWithAnErrorStatusKeepsTheFile() throws Exception {
        Activity home = home(0);
        tap(home, "2");
        Activity files = next(home);
        ListView list = fileList(files);
        File saved = new File(Environment.getExternalStorageDirectory(), "实验指导书.docx");
        // A previous copy is written first, and the route throws so the backend answers the
        // download with an error status. The old content must survive.
        Files.write(saved.toPath(), "旧文件".getBytes(StandardCharsets.UTF_8));
        backend.route("/android/course/downloadFile", req -> {
            throw new IllegalStateException("会话已过期");
        });
        list.getAdapter().getView(1, null, list).findViewById(R.id.download_btn).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The positive button appears when a download fails as well, which is the sign that the
        // request is over.
        waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals("旧文件", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void serverRefusalsShowTheirMessage() throws Exception {
        Activity home = loaded(home(0));
        // the exam was opened elsewhere after the home loaded
        backend.store.find("courseSettings", "courseId", 1).addProperty("examOpenDate", 1L);
        Dialog open = confirm(home.findViewById(R.id.openExam), "确认开启考试吗？");
        waitFor(() -> !open.isShowing());
        assertEquals("考试已开启", ShadowToast.getTextOfLatestToast());
        // The label does not change when the server refuses.
        assertEquals("开启考试", text(home, R.id.openExam));

        // the course was removed after the list loaded
        backend.store.table("courses").remove(0);
        // Reset so `shownToastCount` counts only toasts from the next step.
        ShadowToast.reset();
        Activity gone = tapRow(0);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(gone, R.id.courseName));
        // with no course state read, opening the exam and ending the course do nothing
        gone.findViewById(R.id.openExam).performClick();
        gone.findViewById(R.id.openCourse).performClick();
        // Neither tap opened a dialog: the latest one is still the earlier confirmation.
        assertEquals(open, ShadowDialog.getLatestDialog());
        // The files screen still opens for the missing course and shows the same refusal once its
        // loading view hides.
        tap(gone, "2");
        Activity files = next(gone);
        waitFor(() -> files.findViewById(R.id.data_loading).getVisibility() == View.GONE);
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailuresShowTheErrorOrKeepTheDialog() throws Exception {
        Activity home = loaded(home(0));
        tap(home, "2");
        Activity files = next(home);
        ListView list = fileList(files);
        // Inside this block every new request fails to connect.
        offline(() -> {
            Dialog open = confirm(home.findViewById(R.id.openExam), "确认开启考试吗？");
            list.getAdapter().getView(0, null, list).findViewById(R.id.download_btn).performClick();
            ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The download opens its own dialog, separate from the confirmation.
            assertNotSame(open, download);
            waitFor(() -> download.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
            // The toast carries the connection error, which names the host.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
            // only logged: the confirmation stays open
            assertTrue(open.isShowing());
            assertEquals("开启考试", text(home, R.id.openExam));

            ShadowToast.reset();
            tap(home, "2");
            Activity failed = next(home);
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            // The loading view stays visible when the file request fails.
            assertEquals(View.VISIBLE, failed.findViewById(R.id.data_loading).getVisibility());
            ShadowToast.reset();
            // Back to the list and into the same course: with the server unreachable, the course
            // name is never filled.
            described(home, "返回").performClick();
            Activity unreachable = tapRow(0);
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("", text(unreachable, R.id.courseName));
        });
    }
}
