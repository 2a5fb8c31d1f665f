/*
 * Drives the exam-marking screens under Robolectric against the test backend. A teacher signs in
 * and opens the exam list of course 1, and the list is used once both of its tabs exist. A sheet
 * is then opened from the second tab's list, which starts MarkExamActivity. Helpers lay views out
 * at a fixed 1080 by 1920 size so RecyclerView rows exist to click and read. Tests edit or reroute
 * backend.store and backend paths before acting, then check both the views and the stored rows.
 */
package com.valmezo.itmooc.itmoocandroid.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.DateUtil;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.ExamListActivity;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.MarkExamActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Relies on the helpers and the backend inherited from AppTest; every test signs in as the teacher
 * first.
 */
public class ExamMarkTest extends AppTest {

    /** The teacher's answer sheets of course 1, opened as the course home opens them. */
    private static Activity examList() throws Exception {
        // Signing in must come before start, or the list would open without a session.
        signIn("teacher", "teacher123");
        Activity list = start(new Intent(app(), ExamListActivity.class).putExtra("courseId", 1L));
        SlidingTabLayout tabs = list.findViewById(R.id.tablayout_examlist);
        // The tabs appear only once the counts reply arrives;
        // aListWhoseCountsDoNotArriveShowsNoTabs expects zero tabs when it does not, so two tabs
        // mark a loaded list.
        waitFor(() -> tabs.getTabCount() == 2);
        // Lays out the whole window so that the tab pages and their lists get child views.
        layout(list.getWindow().getDecorView());
        return list;
    }

    private static void layout(View view) {
        // A RecyclerView binds rows only after measure and layout, so getChildAt returns null
        // until this runs; the EXACTLY specs give the same fixed portrait size every time.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The list once it holds that many rows, laid out. */
    private static RecyclerView rows(Activity activity, int id, int count) throws Exception {
        RecyclerView rv = activity.findViewById(id);
        // Waits for the exact count, not a minimum, so a caller that passes the wrong count keeps
        // waiting.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        layout(rv);
        return rv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String tab(Activity list, int i) {
        return ((SlidingTabLayout) list.findViewById(R.id.tablayout_examlist)).getTitleView(i).getText().toString();
    }

    /** Opens the sheet in the given row of the "not yet marked" tab. */
    private static Activity openUnmarked(Activity list, int row) throws Exception {
        // Requires exactly two unmarked rows. Row 0 opens a sheet of two essay questions and row 1
        // opens the sheet stored with resultId 2, which has six questions.
        rows(list, R.id.exammark_content, 2).getChildAt(row).performClick();
        // next returns whatever the list started, and the assert checks that it is the marking
        // screen.
        Activity sheet = next(list);
        assertTrue(sheet instanceof MarkExamActivity);
        return sheet;
    }

    private static RecyclerView questions(Activity sheet, int count) throws Exception {
        return rows(sheet, R.id.rv_subjectlist, count);
    }

    private static JsonObject row(String table, String key, long id) {
        // Reads the stored JSON row of the table whose key field equals id, so tests can check
        // what the backend kept.
        return backend.store.find(table, key, id);
    }

    /** Opens the grade dialog of an essay row and submits the text. */
    private static Dialog grade(View essay, String goal) {
        // Each essay row has its own grade button; the dialog it opens is fetched as the latest
        // shown one.
        essay.findViewById(R.id.tv_exam_discuss_grade).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_exam_discuss_goal)).setText(goal);
        dialog.findViewById(R.id.tv_dialog_grade_submit).performClick();
        // Returned so callers can check whether the dialog closed after an accepted grade or
        // stayed open after a refusal.
        return dialog;
    }

    @Test
    public void teacherSeesAllAndUnmarkedSheets() throws Exception {
        // a student who has just started the exam
        JsonObject answering = row("examSheets", "resultId", 4).deepCopy();
        answering.addProperty("resultId", 5);
        answering.addProperty("userId", 2);
        answering.addProperty("examTimes", 3);
        answering.addProperty("createTime", System.currentTimeMillis() - 60_000);
        backend.store.table("examSheets").add(answering);
        Activity list = examList();
        // Titles carry their count in parentheses after two spaces: five sheets in all, with the
        // added one included, and two unmarked.
        assertEquals("全部  (5)", tab(list, 0));
        assertEquals("未阅  (2)", tab(list, 1));

        RecyclerView all = rows(list, R.id.examtotal_content, 5);
        View first = all.getChildAt(0);
        assertEquals("李华", text(first, R.id.tv_exammark_name));
        assertEquals("20190001", text(first, R.id.tv_exammark_studentId));
        assertEquals("学生正在答卷", text(first, R.id.tv_exammark_status));
        assertEquals("未交卷", text(all.getChildAt(1), R.id.tv_exammark_status));
        assertEquals("张伟", text(all.getChildAt(1), R.id.tv_exammark_name));
        assertEquals("未阅", text(all.getChildAt(2), R.id.tv_exammark_status));
        View marked = all.getChildAt(4);
        assertEquals("已阅", text(marked, R.id.tv_exammark_status));
        // The expected text is built with the same DateUtil formatter, so the check does not
        // depend on the machine's time zone.
        assertEquals(DateUtil.stampToDate(1578272400000L), text(marked, R.id.tv_exammark_createDate));

        RecyclerView unmarked = rows(list, R.id.exammark_content, 2);
        assertEquals("李华", text(unmarked.getChildAt(0), R.id.tv_exammark_name));
        assertEquals("张伟", text(unmarked.getChildAt(1), R.id.tv_exammark_name));

        // sheets still being answered or never handed in do not open
        first.performClick();
        all.getChildAt(1).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void teacherOpensASheetAndExpandsTheObjectiveQuestions() throws Exception {
        Activity sheet = openUnmarked(examList(), 1);
        assertEquals("20190002(张伟)", text(sheet, R.id.tv_markexam_msg));
        assertEquals("1次", text(sheet, R.id.tv_markexam_examtimes));
        assertEquals(DateUtil.stampToDate(1578272700000L), text(sheet, R.id.tv_markexam_createdate));
        // Six rows are present. The first four are objective questions that stay GONE until
        // expanded; rows 4 and 5 are essays.
        RecyclerView rv = questions(sheet, 6);
        assertEquals("5", text(sheet, R.id.tv_exam_score));
        assertEquals("讲师暂未填写评语", text(sheet, R.id.tv_exam_comment));
        for (int i = 0; i < 4; i++) {
            assertEquals(View.GONE, rv.getChildAt(i).getVisibility());
        }
        View essay = rv.getChildAt(4);
        assertEquals("5. ", text(essay, R.id.tv_discuss_num));
        assertEquals("TCP 通过\"三次握手\"建立连接：SYN、SYN+ACK、ACK。", text(essay, R.id.tv_discuss_answer));
        assertEquals("20", text(essay, R.id.tv_total_score));
        assertEquals("0", text(essay, R.id.tv_score));

        // Expanding swaps load_more for unload_more and rebuilds the rows, so they are fetched and
        // laid out again.
        sheet.findViewById(R.id.load_more).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.unload_more).getVisibility());
        rv = questions(sheet, 6);
        View single = rv.getChildAt(0);
        assertEquals(View.VISIBLE, single.getVisibility());
        assertEquals("错误", text(single, R.id.tv_answer_result));
        assertEquals("正确答案:C", text(single, R.id.tv_right_answer));
        // Option B is child 1 of the group and is checked as the student's answer, while the right
        // answer is C, so the row reads as wrong.
        RadioButton b = (RadioButton) ((ViewGroup) single.findViewById(R.id.rg_single_choice_answer)).getChildAt(1);
        assertEquals("B.数据链路层", b.getText().toString());
        assertTrue(b.isChecked());
        // the letters of a multiple choice count in any order
        assertEquals("正确", text(rv.getChildAt(1), R.id.tv_answer_result));
        assertEquals("正确答案: A. 正确", text(rv.getChildAt(2), R.id.tv_right_answer));
        View fill = rv.getChildAt(3);
        assertEquals("错误", text(fill, R.id.tv_answer_result));
        // The fill question's right answers are joined with no separator, giving "A. 32" followed
        // by "B. 128".
        assertEquals("正确答案: A. 32B. 128", text(fill, R.id.tv_right_answer));
        assertEquals("B.64", ((TextView) ((ViewGroup) fill.findViewById(R.id.rg_fill_answer)).getChildAt(1)).getText().toString());

        sheet.findViewById(R.id.unload_more).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.load_more).getVisibility());
        assertEquals(View.GONE, questions(sheet, 6).getChildAt(0).getVisibility());
    }

    @Test
    public void teacherGradesAnEssayAndTheGradeIsKept() throws Exception {
        Activity sheet = openUnmarked(examList(), 1);
        RecyclerView rv = questions(sheet, 6);
        Dialog dialog = grade(rv.getChildAt(4), "16");
        // 16 is within the essay's maximum of 20, so the row updates and the stored answer 11 gets
        // goal 16.
        waitFor(() -> "16".equals(text(rv.getChildAt(4), R.id.tv_score)));
        assertFalse(dialog.isShowing());
        assertEquals(16, row("examAnswers", "answerId", 11).get("goal").getAsInt());
        // the rows are built again when the objective questions are expanded
        sheet.findViewById(R.id.load_more).performClick();
        View essay = questions(sheet, 6).getChildAt(4);
        assertEquals("16", text(essay, R.id.tv_score));
        essay.findViewById(R.id.tv_exam_discuss_grade).performClick();
        assertEquals("16", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_exam_discuss_goal)).getText().toString());
    }

    @Test
    public void teacherFinishesMarkingWithAComment() throws Exception {
        Activity list = examList();
        Activity sheet = openUnmarked(list, 1);
        // The intent is kept to hand back later as the result the list receives.
        Intent opened = sheet.getIntent();
        questions(sheet, 6);
        sheet.findViewById(R.id.tv_finish).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_exam_discuss_comment)).setText("概念要再准确些 & 多练习");
        dialog.findViewById(R.id.tv_dialog_comment_submit).performClick();
        // The toast announces the return to the list after two seconds. Until advance moves time
        // on by 2000 ms, the sheet is not finishing.
        waitFor(() -> "阅卷完成，2秒后跳转试卷列表".equals(ShadowToast.getTextOfLatestToast()));
        // The total stays 5 because no essay was graded in this test; the comment, including the
        // ampersand, is stored unchanged.
        assertEquals("5", text(sheet, R.id.tv_exam_score));
        assertEquals("概念要再准确些 & 多练习", text(sheet, R.id.tv_exam_comment));
        JsonObject stored = row("examSheets", "resultId", 2);
        assertEquals("概念要再准确些 & 多练习", stored.get("comment").getAsString());
        // Finishing sets the stored status to 1, and the list then shows this sheet as marked.
        assertEquals(1, stored.get("status").getAsInt());
        assertFalse(sheet.isFinishing());
        advance(2000);
        assertTrue(sheet.isFinishing());

        // back on the list, as the system hands the result to the screen that asked for it
        shadowOf(list).receiveResult(opened, Activity.RESULT_CANCELED, null);
        waitFor(() -> tab(list, 1).equals("未阅  (1)"));
        assertEquals("全部  (4)", tab(list, 0));
        RecyclerView unmarked = rows(list, R.id.exammark_content, 1);
        assertEquals("李华", text(unmarked.getChildAt(0), R.id.tv_exammark_name));
        RecyclerView all = rows(list, R.id.examtotal_content, 4);
        // Layout runs inside the condition because reloaded rows are bound only on layout; row 2
        // is the sheet just marked.
        waitFor(() -> {
            layout(all);
            return "已阅".equals(text(all.getChildAt(2), R.id.tv_exammark_status));
        });
    }

    @Test
    public void aGradeAboveTheMaximumIsRefusedByTheDialog() throws Exception {
        Activity sheet = openUnmarked(examList(), 1);
        // Row 5 is worth at most 15. A grade of 16 is refused in the dialog itself: a toast is
        // shown, the dialog stays open, nothing is stored and the score stays 0.
        Dialog dialog = grade(questions(sheet, 6).getChildAt(5), "16");
        assertEquals("该题目最大分值为15分", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(row("examAnswers", "answerId", 12).has("goal"));
        assertEquals("0", text(questions(sheet, 6).getChildAt(5), R.id.tv_score));
    }

    @Test
    public void refusalsOfTheServerAreShownAndChangeNothing() throws Exception {
        Activity sheet = openUnmarked(examList(), 1);
        RecyclerView rv = questions(sheet, 6);
        // the sheet is withdrawn while the teacher has it open
        backend.store.table("examSheets").remove(row("examSheets", "resultId", 2));
        backend.store.table("examAnswers").remove(row("examAnswers", "answerId", 11));
        grade(rv.getChildAt(4), "10");
        waitFor(() -> "该答案不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(rv.getChildAt(4), R.id.tv_score));

        sheet.findViewById(R.id.tv_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_comment_submit).performClick();
        waitFor(() -> "该答卷不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("讲师暂未填写评语", text(sheet, R.id.tv_exam_comment));
        advance(2000);
        // A refused finish must not schedule the two-second return.
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void expandingASheetOfEssaysOnlyTellsThereIsNothingToExpand() throws Exception {
        // Row 0's sheet holds only essays, so expanding shows a toast and leaves the buttons as
        // they were.
        Activity sheet = openUnmarked(examList(), 0);
        questions(sheet, 2);
        sheet.findViewById(R.id.load_more).performClick();
        assertEquals("该次考试没有非简答题", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.load_more).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.unload_more).getVisibility());
    }

    /** The answer sheets of course 1 from the course home's shortcut, built as the system builds them. */
    private static ActivityController<ExamListActivity> examListFromHome() throws Exception {
        Activity courses = signIn("teacher", "teacher123");
        RecyclerView rv = courses.findViewById(R.id.course_list);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        layout(rv);
        // Follows the same path a user takes: the first course's main area, then the home view
        // tagged "4".
        rv.getChildAt(0).findViewById(R.id.course_main).performClick();
        Activity home = next(courses);
        home.getWindow().getDecorView().findViewWithTag("4").performClick();
        // Builds the list from the intent the home screen started and runs it through setup; the
        // controller is returned so a test can recreate it.
        return Robolectric.buildActivity(ExamListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    @Test
    public void theListRebuiltBehindAnOpenSheetTakesItsResult() throws Exception {
        ActivityController<ExamListActivity> controller = examListFromHome();
        SlidingTabLayout tabs = controller.get().findViewById(R.id.tablayout_examlist);
        waitFor(() -> tabs.getTabCount() == 2);
        layout(controller.get().getWindow().getDecorView());
        Activity sheet = openUnmarked(controller.get(), 1);
        // the system drops the list behind the sheet and builds it again; the sheet's result comes
        // before the counts do
        CountDownLatch returned = new CountDownLatch(1);
        // The counts reply blocks for up to five seconds until the latch is released. This makes
        // the result reach the rebuilt list before its counts do.
        backend.route("/android/course/queryExamCount", req -> {
            returned.await(5, TimeUnit.SECONDS);
            return "{\"total\":4,\"unMark\":2}";
        });
        controller.recreate();
        Activity list = controller.get();
        // The intent comes from before recreation, as the system would deliver it to the new
        // instance.
        shadowOf(list).receiveResult(sheet.getIntent(), Activity.RESULT_CANCELED, null);
        returned.countDown();
        waitFor(() -> ((SlidingTabLayout) list.findViewById(R.id.tablayout_examlist)).getTabCount() == 2);
        // The sheet was not marked, so the rebuilt list must still count two unmarked sheets and
        // show the second row.
        assertEquals("未阅  (2)", tab(list, 1));
        layout(list.getWindow().getDecorView());
        assertEquals("张伟", text(rows(list, R.id.exammark_content, 2).getChildAt(1), R.id.tv_exammark_name));
    }

    /** Answers the path with an error page and waits until it was asked and the reply handled. */
    private static AtomicBoolean errorPage(String path) {
        // The flag records that the path was requested. The reply is HTML where the app expects
        // JSON.
        AtomicBoolean asked = new AtomicBoolean();
        backend.route(path, req -> {
            asked.set(true);
            return "<html>error</html>";
        });
        return asked;
    }

    private static void settle(AtomicBoolean asked) throws Exception {
        waitFor(asked::get);
        // Seeing the request does not mean the reply has been handled, so the 300 ms sleep gives
        // the app time to process it before one more waitFor pass.
        Thread.sleep(300);
        waitFor(() -> true);
    }

    @Test
    public void aListWhoseCountsDoNotArriveShowsNoTabs() throws Exception {
        // uncaught runs the block, and the test expects it to return an empty list.
        assertEquals(List.of(), uncaught(() -> {
            AtomicBoolean asked = errorPage("/android/course/queryExamCount");
            Activity list = examListFromHome().get();
            settle(asked);
            assertEquals(0, ((SlidingTabLayout) list.findViewById(R.id.tablayout_examlist)).getTabCount());
        }));
    }

    @Test
    public void aSheetWhoseAnswersDoNotArriveStaysAsItIs() throws Exception {
        assertEquals(List.of(), uncaught(() -> {
            AtomicBoolean asked = errorPage("/android/course/queryExamAnswerList");
            Activity sheet = openUnmarked(examList(), 1);
            settle(asked);
            // With no answers loaded, expanding leaves the buttons unchanged.
            sheet.findViewById(R.id.load_more).performClick();
            assertEquals(View.VISIBLE, sheet.findViewById(R.id.load_more).getVisibility());
            assertEquals(View.GONE, sheet.findViewById(R.id.unload_more).getVisibility());
        }));
    }

    @Test
    public void errorPagesOfTheServerAreShownAsRefusals() throws Exception {
        Activity sheet = openUnmarked(examList(), 1);
        RecyclerView rv = questions(sheet, 6);
        errorPage("/android/course/markExam");
        errorPage("/android/course/markExamFinish");
        // Clears earlier toasts so the counts below reflect only these two calls. Each HTML reply
        // must produce exactly one toast, first one and then two.
        ShadowToast.reset();
        grade(rv.getChildAt(4), "10");
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("0", text(rv.getChildAt(4), R.id.tv_score));

        sheet.findViewById(R.id.tv_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_comment_submit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("讲师暂未填写评语", text(sheet, R.id.tv_exam_comment));
        advance(2000);
        assertFalse(sheet.isFinishing());
    }
}
