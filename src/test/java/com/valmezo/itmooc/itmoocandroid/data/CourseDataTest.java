/*
 * Checks StudentDataActivity, the course data screen a teacher opens for a course. The first tab
 * holds counters, live-session shares, and pie, line and bar charts with their markers and a
 * progress bar. The second tab lists learning progress and the third lists marks, each with a
 * class filter. Several tests edit backend tables first, so the figures are checked against the
 * stored data: removed lives, added results, an empty course, error pages, a held reply. Others
 * cover recreation and a locale that writes decimal commas. The helpers turn views into text, such
 * as joined row cells, pie slices and marker text, so the checks can compare plain strings.
 */
package com.valmezo.itmooc.itmoocandroid.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.gson.JsonParser;
import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.StudentDataActivity;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.LearningProgressFragment;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.StudentMrakFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CourseDataTest extends AppTest {

    /** Signs the teacher in and opens the course data of the course, as the course home does. */
    private static Activity openCourseData(long courseId) throws Exception {
        // The course id is passed as a long extra straight to the data screen, so the course home
        // is skipped.
        Activity list = signIn("teacher", "teacher123");
        return start(new Intent(list, StudentDataActivity.class).putExtra("courseId", courseId));
    }

    /** Signs the teacher in and opens the course data from the home of the course's row, as a user does. */
    private static ActivityController<StudentDataActivity> courseDataFromHome(int row) throws Exception {
        // An ActivityController is returned so that callers can recreate or destroy the screen
        // themselves.
        Activity list = signIn("teacher", "teacher123");
        RecyclerView courses = list.findViewById(R.id.course_list);
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() == 2);
        courses.measure(0, 0);
        courses.layout(0, 0, 1080, 1920);
        courses.getChildAt(row).findViewById(R.id.course_main).performClick();
        Activity home = next(list);
        // The home has loaded once its course name shows, and its entry views are ready only then.
        waitFor(() -> !text(home, R.id.courseName).isEmpty());
        // The view tagged "3" in the home's window starts the course data screen. Its intent is
        // then taken from the shadow, so the extras reach the new screen.
        home.getWindow().getDecorView().findViewWithTag("3").performClick();
        return Robolectric.buildActivity(StudentDataActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Lets the main looper run for the millis (replies that nothing on the screen waits for). */
    private static void idleFor(long millis) throws InterruptedException {
        // A condition based only on time keeps waitFor idling and sleeping in 10 ms steps until
        // the time has passed. It has to stay under waitFor's 10-second timeout, or an
        // AssertionError is thrown.
        long until = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        waitFor(() -> System.nanoTime() > until);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // The decor view covers the whole window, so the lookup works for any view in it.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Taps the tab with the index in the tab bar. */
    private static void tab(Activity data, int index) {
        // The tab layout's first child holds the tab views, so index 0 is the leftmost tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) data.findViewById(R.id.tablayout_studentdata)).getChildAt(0);
        tabs.getChildAt(index).performClick();
    }

    /**
     * Waits until a fragment of the type has built its view, because the tabs load their pages
     * asynchronously. It then returns the first view found.
     */
    private static View page(Activity data, Class<? extends Fragment> type) throws InterruptedException {
        List<Fragment> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : ((FragmentActivity) data).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found.add(f);
                    return true;
                }
            }
            return false;
        });
        return found.get(0).getView();
    }

    /** The rows of the list once it holds count rows, each as its cells' texts joined by " ". */
    private static List<String> rows(RecyclerView rv, int count) throws InterruptedException {
        // Only the rows shown after layout are read. A height of 1920 is expected to fit every
        // row, and every cell has to be a TextView or the cast fails. For example, the cells 李华,
        // 20190001, 100%, 100% and 已考试 join into "李华 20190001 100% 100% 已考试".
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rv.getChildAt(i);
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.append(c == 0 ? "" : " ").append(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    /** Picks the item of the class spinner's drop-down list. */
    private static void pickClass(View page, int position) {
        page.findViewById(R.id.spinner_classname).performClick();
        // The spinner shows its drop-down in a dialog, and the first child of that dialog's
        // content is the ListView of classes.
        ListView items = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The item views are created first, so performItemClick has a row at the position.
        shadowOf(items).populateItems();
        shadowOf(items).performItemClick(position);
    }

    /** The slices of the pie, label to share. */
    private static Map<String, Float> slices(PieChart pie) {
        Map<String, Float> slices = new LinkedHashMap<>();
        // Slice indexes are tried from 0 upwards until the data has no entry for one. The
        // LinkedHashMap keeps the pie's order, so a key's place matches its slice index.
        for (int i = 0; pie.getData().getEntryForHighlight(new Highlight(i, 0, 0)) != null; i++) {
            PieEntry slice = (PieEntry) pie.getData().getEntryForHighlight(new Highlight(i, 0, 0));
            slices.put(slice.getLabel(), slice.getY());
        }
        return slices;
    }

    private static String marker(Chart<?> chart, float x) {
        // Passing true calls the chart's selection listener, and after that the marker's tvContent
        // holds the text that is read.
        chart.highlightValue(new Highlight(x, 0, 0), true);
        return ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void courseDataTabShowsTheFiguresAndCharts() throws Exception {
        Activity data = openCourseData(1);
        PieChart pie = data.findViewById(R.id.pieChart);
        waitFor(() -> pie.getData() != null);
        // The seven counters are joined with spaces so they can be compared in one check.
        assertEquals("2 3 2 2 4 2 1", text(data, R.id.visitNum) + " " + text(data, R.id.videoNum) + " "
                + text(data, R.id.networkNum) + " " + text(data, R.id.testNum) + " " + text(data, R.id.jobNum) + " "
                + text(data, R.id.studentNum) + " " + text(data, R.id.labNum));
        assertEquals("95分钟", text(data, R.id.liveTotalTime));
        assertEquals("70人", text(data, R.id.liveTotalHot));
        // The four shares follow five stored lives, counted 1, 1, 1 and 2: 1/5 is 20.0% and 2/5 is
        // 40.0%.
        assertEquals("20.0% 20.0% 20.0% 40.0%", text(data, R.id.appointment_num) + " " + text(data, R.id.start_num)
                + " " + text(data, R.id.ongoing_num) + " " + text(data, R.id.end_num));
        Map<String, Float> slices = slices(pie);
        assertEquals(4, slices.size());
        assertEquals(40f, slices.get("已结束"), 0);
        assertEquals(20f, slices.get("未预约"), 0);
        int i = 0;
        // Highlighting slice i is expected to put that slice's label in the pie's centre.
        for (String label : slices.keySet()) {
            pie.highlightValue(new Highlight(i++, 0, 0), true);
            assertEquals(label, pie.getCenterText().toString());
        }
        assertEquals(View.VISIBLE, data.findViewById(R.id.line_number).getVisibility());
        // The line chart only shows when lives exist. Its marker at x 2 gives the count and the
        // headcount for that point.
        assertEquals("直播次数：2\n人数：28", marker(data.findViewById(R.id.lineChart), 2));
        BarChart bars = data.findViewById(R.id.bar_chat);
        assertEquals("活跃度：70%", marker(bars, 1));
        assertEquals("活跃度：25%", marker(bars, 2));
        assertEquals("活跃度：0%", marker(bars, 3));
        assertEquals("1章3节", text(data, R.id.finish_chapter));
        assertEquals("3章8节", text(data, R.id.unfinished_chapter));
        assertEquals(37, ((ProgressBar) data.findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void learningProgressTabListsTheStudentsAndFiltersByClass() throws Exception {
        Activity data = openCourseData(1);
        tab(data, 1);
        View page = page(data, LearningProgressFragment.class);
        RecyclerView list = page.findViewById(R.id.list_studyProgress);
        // The second tab starts with every student listed.
        assertEquals(List.of("李华 20190001 100% 100% 已考试", "张伟 20190002 100% 75% 已解锁"), rows(list, 2));
        // The class names come in their own reply, after the rows, so the test waits for the
        // spinner to be filled.
        waitFor(() -> !text(page, R.id.spinner_classname).isEmpty());
        assertEquals("全部班级", text(page, R.id.spinner_classname));
        pickClass(page, 2);
        assertEquals("网络工程2019-2班", text(page, R.id.spinner_classname));
        assertEquals(List.of("张伟 20190002 100% 75% 已解锁"), rows(list, 1));
        pickClass(page, 0);
        assertEquals(2, rows(list, 2).size());
    }

    @Test
    public void studentMarksTabShowsTheRingsAndMarksAndFiltersByClass() throws Exception {
        Activity data = openCourseData(1);
        tab(data, 2);
        View page = page(data, StudentMrakFragment.class);
        RecyclerView list = page.findViewById(R.id.rv_studentmark_content);
        // The total is weighted 30/30/40. For 张伟, 60*30 + 75*30 + 0*40 = 4050, and 4050 / 100 =
        // 40.5. For 李华, the same sum gives 8770 / 100 = 87.7.
        assertEquals(List.of("李华 20190001 85 90 88 87.7", "张伟 20190002 60 75 0 40.5"), rows(list, 2));
        // The rings fill from a separate reply, so the test waits for one of them before reading
        // the other three.
        waitFor(() -> text(page, R.id.exam_unlock).equals("100%"));
        assertEquals("50% 50% 50%", text(page, R.id.exam_pass) + " " + text(page, R.id.exam_finish) + " "
                + text(page, R.id.exam_good));
        waitFor(() -> !text(page, R.id.spinner_classname).isEmpty());
        pickClass(page, 1);
        assertEquals(List.of("李华 20190001 85 90 88 87.7"), rows(list, 1));
        pickClass(page, 0);
        assertEquals(2, rows(list, 2).size());
    }

    @Test
    public void backLeavesTheCourseData() throws Exception {
        Activity data = openCourseData(1);
        // page_back finishes the screen.
        data.findViewById(R.id.page_back).performClick();
        assertTrue(data.isFinishing());
    }

    /** Shares are rounded to one decimal, and a status without lives gets no slice. */
    @Test
    public void liveSharesFollowTheStoredLives() throws Exception {
        // Index 4 is removed before index 3, so the first removal does not shift the row at index
        // 3. Three lives remain, 1 ongoing and 2 ended: 1/3 rounds to 33.3% and 2/3 to 66.7%.
        backend.store.table("courseLives").remove(4);
        backend.store.table("courseLives").remove(3);
        Activity data = openCourseData(1);
        PieChart pie = data.findViewById(R.id.pieChart);
        waitFor(() -> pie.getData() != null);
        assertEquals("0.0% 0.0% 33.3% 66.7%", text(data, R.id.appointment_num) + " " + text(data, R.id.start_num)
                + " " + text(data, R.id.ongoing_num) + " " + text(data, R.id.end_num));
        // Map equality ignores order, and the two statuses with a 0.0% share have no slice at all.
        assertEquals(Map.of("进行中", 33.3f, "已结束", 66.7f), slices(pie));
    }

    /** Rates and marks are worked out from the results stored, against the course's grade rules. */
    @Test
    public void ratesAndMarksFollowTheStoredResults() throws Exception {
        // The new rows for userId 3 end up in 张伟's row. A fourth task result lifts his task mark
        // to 300/4 = 75, and the exam score of 70 becomes his exam mark.
        backend.store.table("studyResults").add(JsonParser.parseString("{\"userId\":3,\"itemId\":11,\"score\":60}"));
        backend.store.table("examScores").add(JsonParser.parseString(
                "{\"examScoreId\":3,\"userId\":3,\"courseId\":1,\"score\":70,\"submitDate\":1573524000000}"));
        // 李华 did no test: below the test rate the exam needs
        backend.store.table("studyResults").remove(5);
        // Index 5 is removed before index 4 for the same reason as above, and this leaves 李华 with
        // no test results. His test rate and test mark drop to 0, and his total becomes (85*30 + 0
        // + 88*40) / 100 = 60.7.
        backend.store.table("studyResults").remove(4);
        Activity data = openCourseData(1);
        View progress = page(data, LearningProgressFragment.class);
        assertEquals(List.of("李华 20190001 0% 100% 已考试", "张伟 20190002 100% 100% 已考试"),
                rows(progress.findViewById(R.id.list_studyProgress), 2));
        tab(data, 2);
        View marks = page(data, StudentMrakFragment.class);
        // 张伟: tasks 300/4, tests 150/2, exam 70: (75*30 + 75*30 + 70*40) / 100
        assertEquals(List.of("李华 20190001 85 0 88 60.7", "张伟 20190002 75 75 70 73"),
                rows(marks.findViewById(R.id.rv_studentmark_content), 2));
        // The rings come later than the rows, so the test waits until one of them shows its new
        // value.
        waitFor(() -> text(marks, R.id.exam_pass).equals("100%"));
        assertEquals("50% 50% 0%", text(marks, R.id.exam_finish) + " " + text(marks, R.id.exam_unlock) + " "
                + text(marks, R.id.exam_good));
    }

    /** A course with no lives, sections or results shows zeros, and the line chart keeps its no-data text. */
    @Test
    public void emptyCourseShowsZeros() throws Exception {
        Activity data = openCourseData(2);
        // A zero would already show before the reply arrives, so the test waits for the student
        // count of 1 to be sure the data loaded.
        waitFor(() -> text(data, R.id.studentNum).equals("1"));
        assertEquals("0分钟 0人", text(data, R.id.liveTotalTime) + " " + text(data, R.id.liveTotalHot));
        assertEquals("0.0% 0.0% 0.0% 0.0%", text(data, R.id.appointment_num) + " " + text(data, R.id.start_num)
                + " " + text(data, R.id.ongoing_num) + " " + text(data, R.id.end_num));
        assertTrue(slices(data.findViewById(R.id.pieChart)).isEmpty());
        // With no lives, the line chart gets no data, so it keeps its no-data text and line_number
        // is hidden.
        assertNull(((LineChart) data.findViewById(R.id.lineChart)).getData());
        assertEquals(View.GONE, data.findViewById(R.id.line_number).getVisibility());
        assertEquals("0章0节", text(data, R.id.finish_chapter));
        assertEquals(0, ((ProgressBar) data.findViewById(R.id.progress_bar)).getProgress());
        View progress = page(data, LearningProgressFragment.class);
        // The one student in the course is listed with 0% for both rates and the 未解锁 status.
        assertEquals(List.of("李华 20190001 0% 0% 未解锁"), rows(progress.findViewById(R.id.list_studyProgress), 1));
    }

    /** Rotation or a restore after process death builds the three tabs anew, and they load again. */
    @Test
    public void recreatedCourseDataLoadsItsTabsAgain() throws Exception {
        ActivityController<StudentDataActivity> controller = courseDataFromHome(0);
        // The third tab is opened before recreating the screen, so the marks page exists when the
        // screen is rebuilt.
        tab(controller.get(), 2);
        page(controller.get(), StudentMrakFragment.class);
        // recreate destroys the activity and builds it again. The fragments are then restored, and
        // each one has to ask for its data again.
        controller.recreate();
        Activity data = controller.get();
        View marks = page(data, StudentMrakFragment.class);
        assertEquals(2, rows(marks.findViewById(R.id.rv_studentmark_content), 2).size());
        tab(data, 0);
        PieChart pie = data.findViewById(R.id.pieChart);
        waitFor(() -> pie.getData() != null);
        assertEquals("20.0% 20.0% 20.0% 40.0%", text(data, R.id.appointment_num) + " " + text(data, R.id.start_num)
                + " " + text(data, R.id.ongoing_num) + " " + text(data, R.id.end_num));
        // The controller is taken through to destroy, so the rebuilt screen does not stay alive
        // after the test.
        controller.pause().stop().destroy();
    }

    /** A locale that writes a decimal comma gives the same shares. */
    @Test
    public void liveSharesUnderADecimalCommaLocale() throws Exception {
        Locale before = Locale.getDefault();
        try {
            // The German locale writes decimal commas, yet the shares are still expected with a
            // dot. This shows they do not depend on the default locale's number format.
            Locale.setDefault(Locale.GERMANY);
            Activity data = openCourseData(1);
            PieChart pie = data.findViewById(R.id.pieChart);
            waitFor(() -> pie.getData() != null);
            assertEquals("20.0% 20.0% 20.0% 40.0%", text(data, R.id.appointment_num) + " " + text(data, R.id.start_num)
                    + " " + text(data, R.id.ongoing_num) + " " + text(data, R.id.end_num));
        } finally {
            // The default locale is restored in finally, so the following tests in the same JVM
            // keep their locale even if an assertion fails.
            Locale.setDefault(before);
        }
    }

    /** Error pages (e.g. of an expired session) for the lists leave them empty, and nothing fails on any thread. */
    @Test
    public void errorPagesLeaveTheListsEmpty() throws Exception {
        AtomicInteger served = new AtomicInteger();
        for (String path : new String[]{"/android/course/queryClassByCourse", "/android/course/queryStuCourse",
                "/android/course/queryCourseSchedule", "/android/course/queryProgressOfStudy"}) {
            // Each of the four paths now answers with an HTML page, and served counts every
            // request to any of them.
            backend.route(path, req -> {
                served.incrementAndGet();
                return "<html>error</html>";
            });
        }
        // uncaught collects throwables from every thread while the body runs, so the list has to
        // stay empty.
        assertEquals(List.of(), uncaught(() -> {
            Activity data = openCourseData(1);
            tab(data, 2);
            View marks = page(data, StudentMrakFragment.class);
            // the class list twice, the progress, the marks and the schedule
            waitFor(() -> served.get() == 5);
            // The wait gives the main looper time to handle anything posted after the fifth reply.
            idleFor(500);
            // The marks list gets no adapter after an error reply, and its ring stays at 0%.
            assertNull(((RecyclerView) marks.findViewById(R.id.rv_studentmark_content)).getAdapter());
            assertEquals("0%", text(marks, R.id.exam_pass));
        }));
    }

    /** Leaving the course data before its class lists arrive. */
    @Test
    public void leavingBeforeTheClassListsArrive() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        AtomicInteger served = new AtomicInteger();
        backend.route("/android/course/queryClassByCourse", req -> {
            // The reply is held until the screen has been destroyed, or for up to 10 seconds, and
            // an empty list is returned either way.
            left.await(10, TimeUnit.SECONDS);
            served.incrementAndGet();
            return "[]";
        });
        ActivityController<StudentDataActivity> controller = courseDataFromHome(0);
        Activity data = controller.get();
        tab(data, 2);
        page(data, StudentMrakFragment.class);
        // The screen is left and destroyed while both class-list requests are still held.
        data.findViewById(R.id.page_back).performClick();
        controller.pause().stop().destroy();
        // Releasing the latch lets both held replies return.
        left.countDown();
        // Two requests are expected, one from each tab that lists classes, and both are counted
        // before the late replies are processed.
        waitFor(() -> served.get() == 2);
        // The wait lets the replies' callbacks reach the destroyed screen on the main looper.
        idleFor(500);
        assertTrue(data.isDestroyed());
    }
}
