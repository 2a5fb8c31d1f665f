/*
 * Tests the student's exam flow under Robolectric: the exam information screen (home shortcut
 * "3"), the question screen it starts, and the backend store rows both read and write. Each test
 * sets up state by editing store rows directly, then opens screens through the inherited helpers
 * and checks both the views and the rows. A sheet's status is -1 while it is being answered, 0
 * once handed in and awaiting marking, and 1 once marked or given up. Tests that replace a route
 * call backend.reset() and then examReady again, so each round starts from an open, unlocked exam.
 */
package com.valmezo.itmooc.itmoocandroid.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.ExamActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

public class ExamTest extends StudentTest {

    /** The teacher has opened the course's exam and the student has unlocked it. */
    static void examReady(long courseId) {
        // Setting examOpenDate to now opens the exam, and unlockExam is set on user 2's row for
        // the course; get(0) throws if that user has no row for it.
        backend.store.find("courseSettings", "courseId", courseId).addProperty("examOpenDate", System.currentTimeMillis());
        backend.store.rows("studentCourses", row -> row.get("userId").getAsLong() == 2
                && row.get("courseId").getAsLong() == courseId).get(0).addProperty("unlockExam", 1);
    }

    /** The exam screen entered from the exam information, once its questions are shown. */
    static Activity beginExam(Activity info) throws Exception {
        // The begin button only becomes visible once the loaded exam information allows entry, so
        // waiting on it orders the click after the load.
        waitFor(() -> info.findViewById(R.id.tv_exam_message_begin).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.tv_exam_message_begin).performClick();
        // Starting the exam is asynchronous: peek leaves the intent queued, so next() can still
        // take it afterwards.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        Activity exam = next(info);
        assertTrue(exam instanceof ExamActivity);
        // The flipper stays GONE while the paper loads, as the failure test checks, so its
        // visibility marks the questions as ready.
        waitFor(() -> exam.findViewById(R.id.question_flipper).getVisibility() == View.VISIBLE);
        return exam;
    }

    /**
     * Finds user 2's sheet that is still being answered (status -1); get(0) throws if there is
     * none, so call this only after beginExam has drawn the paper.
     */
    static JsonObject answering() {
        return backend.store.rows("examSheets", row -> row.get("userId").getAsLong() == 2 && row.get("status").getAsInt() == -1).get(0);
    }

    @Test
    public void studentTakesTheExamAndHandsItInForMarking() throws Exception {
        examReady(2);
        // the paper: one single choice of 3 points and one essay of 10
        backend.store.find("courseSettings", "courseId", 2).addProperty("essayQuestion", "1,10");
        // Shortcut "3" opens the exam information screen, per the tag order checked in
        // StudentHomeTest; home(1) is the home of course 2.
        Activity info = shortcut(home(1), "3");
        waitFor(() -> info.findViewById(R.id.tv_exam_message_begin).getVisibility() == View.VISIBLE);
        assertEquals("0", text(info, R.id.tv_exam_message_maxscore));
        assertEquals("解锁要求:作业完成80%，测验完成80%", text(info, R.id.tv_exam_message_unlock));
        assertEquals("当前完成:作业完成0%，测验完成0%", text(info, R.id.tv_exam_message_finish));
        assertEquals(View.GONE, info.findViewById(R.id.tv_exam_message_unclick).getVisibility());
        // The rows show the chapters the exam covers.
        RecyclerView range = rows(info, info.findViewById(R.id.rv_exam_container));
        assertEquals("第1章 Linux 入门", text(range.getChildAt(0), R.id.tv_exam_message_title));

        Activity exam = beginExam(info);
        AdapterViewFlipper flipper = exam.findViewById(R.id.question_flipper);
        JsonObject sheet = answering();
        List<JsonObject> questions = paper(sheet, "examQuestions");
        // The flipper has one page per question stored on the open sheet.
        assertEquals(questions.size(), flipper.getAdapter().getCount());
        // the number strip opens and closes
        ViewGroup numbers = exam.findViewById(R.id.btn_list);
        // toggle_btn alternates the number strip between VISIBLE and GONE, so two taps bring it
        // back to hidden.
        exam.findViewById(R.id.toggle_btn).performClick();
        assertEquals(View.VISIBLE, numbers.getVisibility());
        exam.findViewById(R.id.toggle_btn).performClick();
        assertEquals(View.GONE, numbers.getVisibility());
        // Walks from the last question to the first through the number strip, checking each jump
        // against the flipper; the loop ends on index 0, so the next button then shows index 1.
        for (int i = questions.size() - 1; i >= 0; i--) {
            numbers.getChildAt(i).performClick();
            assertEquals(i, flipper.getDisplayedChild());
            answer(flipper, questions.get(i), true);
        }
        exam.findViewById(R.id.tv_exam_next_question).performClick();
        assertEquals(1, flipper.getDisplayedChild());

        // Cancelling the confirm dialog must close it and leave the sheet at -1, which shows that
        // nothing was handed in.
        exam.findViewById(R.id.tv_exam_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_dialog_exam_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(-1, sheet.get("status").getAsInt());
        exam.findViewById(R.id.tv_exam_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_exam_submit).performClick();
        // Status 0 means handed in but waiting for the teacher, because this paper holds a
        // question that is marked by hand.
        waitFor(() -> "提交成功，等待讲师评分".equals(latestToast()));
        assertEquals(0, sheet.get("status").getAsInt());
        // the objective answers are graded; the sheet is listed for the teacher
        int total = 0;
        // The expected score adds only questions that are not type 4; with the paper set above, 3
        // for the single choice plus 0 for the type-4 question gives 3.
        for (JsonObject question : questions) {
            total += question.get("type").getAsInt() == 4 ? 0 : question.get("score").getAsInt();
        }
        assertEquals(total, sheet.get("score").getAsInt());
        // The hand-in stores one examAnswers row per question, tied to the sheet by resultId.
        assertEquals(questions.size(), backend.store.where("examAnswers", "resultId", sheet.get("resultId").getAsLong()).size());
        // The screen finishes after a delay that follows the toast; advancing 1000 ms lets that
        // delay pass.
        advance(1000);
        assertTrue(exam.isFinishing());
    }

    @Test
    public void examEntryIsRefusedUntilOpenAndUnlockedAndWhileASheetAwaitsMarking() throws Exception {
        // home(0) is course 1; each step below loosens one condition and reopens the information
        // screen to read its refusal message.
        Activity home = home(0);
        Activity info = shortcut(home, "3");
        waitFor(() -> info.findViewById(R.id.tv_exam_message_unclick).getVisibility() == View.VISIBLE);
        assertEquals("考试尚未开启", text(info, R.id.tv_exam_message_unclick));
        assertEquals(View.GONE, info.findViewById(R.id.tv_exam_message_begin).getVisibility());

        // Opening the exam without unlocking it gives the "not unlocked" refusal instead of "not
        // open".
        backend.store.find("courseSettings", "courseId", 1).addProperty("examOpenDate", System.currentTimeMillis());
        Activity locked = shortcut(home, "3");
        waitFor(() -> "考试尚未解锁".equals(text(locked, R.id.tv_exam_message_unclick)));

        // Once the exam is open and unlocked, attempts are used up under the course's current
        // examMaxTimes, and the best earlier score 88 is still shown.
        examReady(1);
        Activity usedUp = shortcut(home, "3");
        waitFor(() -> "考试次数已用完".equals(text(usedUp, R.id.tv_exam_message_unclick)));
        assertEquals("88", text(usedUp, R.id.tv_exam_message_maxscore));

        // one more attempt allowed, but the last sheet is not marked yet
        backend.store.find("courseSettings", "courseId", 1).addProperty("examMaxTimes", 3);
        Activity waiting = shortcut(home, "3");
        // With examMaxTimes raised to 3 the begin button shows, but the click is answered by a
        // toast because sheet 3 is still waiting for marking.
        waitFor(() -> waiting.findViewById(R.id.tv_exam_message_begin).getVisibility() == View.VISIBLE);
        waiting.findViewById(R.id.tv_exam_message_begin).performClick();
        waitFor(() -> "考试已完成，请耐心等待讲师阅卷".equals(latestToast()));
        // getNextStartedActivity returns null, so the refused click started no screen.
        assertNull(shadowOf(waiting).getNextStartedActivity());

        // once that sheet is marked, a new paper is drawn from the exam range
        backend.store.find("examSheets", "resultId", 3).addProperty("status", 1);
        // With sheet 3 marked (status 1), beginning draws a fresh sheet whose question count must
        // match the flipper.
        Activity exam = beginExam(shortcut(home, "3"));
        List<JsonObject> drawn = paper(answering(), "examQuestions");
        assertFalse(drawn.isEmpty());
        assertEquals(drawn.size(), ((AdapterViewFlipper) exam.findViewById(R.id.question_flipper)).getAdapter().getCount());
    }

    @Test
    public void examInformationAnsweredByAnErrorPageOrAnEmptyBodyIsAFailure() throws Exception {
        examReady(2);
        Activity home = home(1);
        // An HTML error page and an empty body, both of which must be treated as failed replies.
        String[] replies = {"<html>error</html>", ""};
        for (int i = 0; i < replies.length; i++) {
            String reply = replies[i];
            // ShadowLog keeps entries for the whole test, so the tag's count grows by one per
            // round: 1 after the HTML page, 2 after the empty body.
            int failures = i + 1;
            // checkExam answers the begin click, so a bad reply here must refuse entry with a
            // toast and start nothing.
            backend.route("/android/course/checkExam", req -> reply);
            Activity info = shortcut(home, "3");
            waitFor(() -> info.findViewById(R.id.tv_exam_message_begin).getVisibility() == View.VISIBLE);
            // Clearing toasts first keeps latestToast from returning a toast left over from an
            // earlier round.
            ShadowToast.reset();
            info.findViewById(R.id.tv_exam_message_begin).performClick();
            waitFor(() -> "进入考试失败".equals(latestToast()));
            assertNull(shadowOf(info).getNextStartedActivity());

            // the information itself: taken as a failed request, logged, the screen stays as laid out
            backend.route("/android/course/examMessage", req -> reply);
            Activity blank = shortcut(home, "3");
            waitFor(() -> ShadowLog.getLogsForTag("examMessage请求失败").size() == failures);
            // Idling the main looper runs any UI work the failed reply posted before the buttons
            // are checked to still be GONE.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, blank.findViewById(R.id.tv_exam_message_begin).getVisibility());
            assertEquals(View.GONE, blank.findViewById(R.id.tv_exam_message_unclick).getVisibility());
            // reset also undoes the store edits, hence examReady again before the next round.
            backend.reset();
            examReady(2);
        }
    }

    @Test
    public void aPaperRefusedOrAnsweredByAnErrorPageOrAnEmptyBodyIsAFailureAndSoIsAHandIn() throws Exception {
        examReady(2);
        Activity home = home(1);
        String[] replies = {"<html>error</html>", ""};
        // Two bad bodies plus a handler that throws Refusal; all three must end the same way.
        Backend.Handler[] papers = {req -> replies[0], req -> replies[1], req -> {
            throw new Backend.Refusal("考试暂无题目");
        }};
        for (int i = 0; i < papers.length; i++) {
            int failures = i + 1;
            backend.route("/android/course/beginExam", papers[i]);
            Activity info = shortcut(home, "3");
            waitFor(() -> info.findViewById(R.id.tv_exam_message_begin).getVisibility() == View.VISIBLE);
            info.findViewById(R.id.tv_exam_message_begin).performClick();
            waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
            // The exam screen does open here, because the paper is requested by that screen and
            // not by the information screen.
            Activity exam = next(info);
            // taken as a failed request: logged, the paper stays loading
            waitFor(() -> ShadowLog.getLogsForTag("beginExam请求失败").size() == failures);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, exam.findViewById(R.id.tv_exam_loading).getVisibility());
            assertEquals(View.GONE, exam.findViewById(R.id.question_flipper).getVisibility());
            backend.reset();
            examReady(2);
        }

        // a hand-in answered so is refused: the sheet stays open and can be handed in again
        Activity exam = beginExam(shortcut(home, "3"));
        JsonObject sheet = answering();
        // Each bad hand-in reply must give exactly one toast, leave the screen running after 1000
        // ms and keep the sheet at -1, so the same sheet can be handed in again.
        for (String reply : replies) {
            backend.route("/android/course/submitExam", req -> reply);
            // The reset makes shownToastCount count only this round's toast.
            ShadowToast.reset();
            exam.findViewById(R.id.tv_exam_submit).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_exam_submit).performClick();
            waitFor(() -> ShadowToast.shownToastCount() == 1);
            advance(1000);
            assertFalse(exam.isFinishing());
            assertEquals(-1, sheet.get("status").getAsInt());
        }
    }

    @Test
    public void aSheetLeftUnfinishedIsResumedAndHandedIn() throws Exception {
        // Opens course 1 and unlocks studentCourses row 3 for the second student, whose sheet 4 is
        // still being answered and is resumed instead of a new paper being drawn.
        backend.store.find("courseSettings", "courseId", 1).addProperty("examOpenDate", System.currentTimeMillis());
        backend.store.find("studentCourses", "id", 3).addProperty("unlockExam", 1);
        Activity exam = beginExam(shortcut(home("student2", 0), "3"));
        AdapterViewFlipper flipper = exam.findViewById(R.id.question_flipper);
        JsonObject sheet = backend.store.find("examSheets", "resultId", 4);
        List<JsonObject> questions = paper(sheet, "examQuestions");
        // Sheet 4's paper holds 3 questions, and the resumed screen shows those.
        assertEquals(3, flipper.getAdapter().getCount());
        for (int i = 0; i < questions.size(); i++) {
            ((ViewGroup) exam.findViewById(R.id.btn_list)).getChildAt(i).performClick();
            answer(flipper, questions.get(i), true);
        }
        exam.findViewById(R.id.tv_exam_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_exam_submit).performClick();
        // This sheet goes straight to status 1 at hand-in, with a score of 8.
        waitFor(() -> sheet.get("status").getAsInt() == 1);
        assertEquals(8, sheet.get("score").getAsInt());
    }

    @Test
    public void studentGivesUpTheExamAfterConfirming() throws Exception {
        examReady(2);
        Activity home = home(1);
        Activity exam = beginExam(shortcut(home, "3"));
        JsonObject sheet = answering();
        // Back is sent through onKeyDown with a null event; it must open the give-up confirmation
        // instead of leaving.
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("退出将会放弃本次考试，确定要退出吗?", text(confirm.findViewById(android.R.id.content), R.id.test_dialog));
        confirm.findViewById(R.id.tv_dialog_grade_cancel).performClick();
        assertFalse(exam.isFinishing());
        // The page_back button opens the same confirmation, whose submit button gives the exam up.
        exam.findViewById(R.id.page_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_grade_submit).performClick();
        waitFor(() -> "已放弃考试".equals(latestToast()));
        // Giving up closes the sheet as marked with score 0, and the attempt counts: the next
        // entry reports attempts used up.
        assertEquals(1, sheet.get("status").getAsInt());
        assertEquals(0, sheet.get("score").getAsInt());
        advance(1000);
        assertTrue(exam.isFinishing());
        Activity after = shortcut(home, "3");
        waitFor(() -> "考试次数已用完".equals(text(after, R.id.tv_exam_message_unclick)));
    }
}
