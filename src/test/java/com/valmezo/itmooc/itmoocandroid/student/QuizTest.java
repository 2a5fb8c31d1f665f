/*
 * Tests the quiz flow from the quiz summary (home shortcut "2") into the question screen and back.
 * Helpers expand a chapter row, start the quiz of a section row and find the student's attempt
 * row. Tests edit store rows first, then check the screens and the rows the quiz writes:
 * testAchieves for attempts and best score, studentCourses for completion rates, and testPapers,
 * which the refused and given-up quizzes leave empty.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.test.activity.TestQuestionsActivity;
import com.valmezo.itmooc.itmoocandroid.course.test.activity.TestSummaryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

public class QuizTest extends StudentTest {

    /** The course's quiz summary with the chapter at the index expanded. */
    static View quizChapter(Activity summary, int index) throws Exception {
        // Tapping the chapter name expands it; the decor view is then laid out so the new section
        // rows exist as children before section() reads them.
        RecyclerView rv = rows(summary, summary.findViewById(R.id.main_container));
        View chapter = rv.getChildAt(index);
        chapter.findViewById(R.id.outline_name).performClick();
        layout(summary.getWindow().getDecorView());
        return chapter;
    }

    /** Starts the quiz of the section row: the quiz screen once its paper is shown. */
    static Activity startQuiz(Activity summary, View section) throws Exception {
        // The start is asynchronous; the summary must finish once the quiz screen is started, and
        // the quiz counts as ready once the flipper has an adapter.
        section.findViewById(R.id.outline_edit).performClick();
        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        Activity quiz = next(summary);
        assertTrue(quiz instanceof TestQuestionsActivity);
        assertTrue(summary.isFinishing());
        waitFor(() -> ((AdapterViewFlipper) quiz.findViewById(R.id.question_flipper)).getAdapter() != null);
        return quiz;
    }

    /** The row of the student's quiz attempts of a section. */
    static JsonObject achieve(long outlineId) {
        // Looks through user 2's testAchieves rows for the section's outlineId and returns null
        // when that section was never attempted.
        for (JsonObject row : backend.store.where("testAchieves", "userId", 2)) {
            if (row.get("outlineId").getAsLong() == outlineId) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void studentTakesAQuizAndSeesTheAnalysis() throws Exception {
        // the teacher adds a question of two blanks and lets the quiz draw all seven
        JsonObject twoBlanks = backend.store.find("questions", "questionId", 6).deepCopy();
        // The copy gets a new questionId so both rows stay in the table; blanks are split by
        // "#options#", answers by "#answer#", and "#or#" gives a blank a second accepted answer.
        twoBlanks.addProperty("questionId", 100);
        twoBlanks.addProperty("options", "传输层#options#应用层");
        twoBlanks.addProperty("answer", "传输层#answer#应用层#or#application");
        backend.store.table("questions").add(twoBlanks);
        // questionSum 7 makes the quiz draw seven questions, the six stored before plus this copy.
        backend.store.find("outlines", "id", 2).addProperty("questionSum", 7);
        Activity summary = shortcut(home(0), "2");
        View chapter = quizChapter(summary, 0);
        View open = section(chapter, 0);
        assertEquals("第1节 计算机网络的组成与分类", text(open, R.id.outline_name));
        // Before this run the section shows 1 of 3 attempts used and a best score of 3 out of 7.
        assertEquals("测验次数/总次数：1/3", text(open, R.id.test_name));
        assertEquals("测验分数/总分数：3/7", text(open, R.id.test_score));
        assertEquals(View.VISIBLE, open.findViewById(R.id.outline_edit).getVisibility());
        // The second section is not open: it shows no attempts, shows the not_opened label and
        // hides the start button.
        View closed = section(chapter, 1);
        assertEquals("测验次数/总次数：无", text(closed, R.id.test_name));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.not_opened).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.outline_edit).getVisibility());

        Activity quiz = startQuiz(summary, open);
        AdapterViewFlipper flipper = quiz.findViewById(R.id.question_flipper);
        List<JsonObject> questions = paper(backend.store.where("testPapers", "userId", 2).get(0), "questions");
        assertEquals(questions.size(), flipper.getAdapter().getCount());
        ViewGroup numbers = quiz.findViewById(R.id.btn_list);
        assertEquals(questions.size(), numbers.getChildCount());
        // Moves forward with the next button only, checking that each page shows the number one
        // above its index; the first question is answered wrong and the rest right.
        for (int i = 0; i < questions.size(); i++) {
            assertEquals(i, flipper.getDisplayedChild());
            assertEquals((i + 1) + "", text(flipper.getCurrentView(), R.id.tv_exam_title_num));
            // the first question is answered wrong, the others right
            answer(flipper, questions.get(i), i > 0);
            if (i < questions.size() - 1) {
                quiz.findViewById(R.id.tv_exam_next_question).performClick();
            }
        }
        // back to the fill-in question by its number: its blanks keep their own answers
        assertEquals(7, questions.size());
        // Jumping to 0 and back to 6 rebuilds the page, and each blank must still hold its own
        // text, so an answer typed in one blank is not copied into the other.
        numbers.getChildAt(0).performClick();
        numbers.getChildAt(6).performClick();
        layout(flipper.getRootView());
        ViewGroup blanks = (ViewGroup) ((ViewGroup) flipper.getCurrentView().findViewById(R.id.que_chooses)).getChildAt(0);
        assertEquals("传输层", ((EditText) ((ViewGroup) blanks.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("application", ((EditText) ((ViewGroup) blanks.getChildAt(1)).getChildAt(1)).getText().toString());

        // a second tap before the reply sends nothing more
        quiz.findViewById(R.id.tv_exam_submit).performClick();
        quiz.findViewById(R.id.tv_exam_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog result = ShadowDialog.getLatestDialog();
        // 6 of 7 right gives 6 points; the attempt row counts a second attempt and raises the best
        // score from 3 to 6.
        assertEquals("6分", text(result.findViewById(android.R.id.content), R.id.test_total_score));
        assertEquals("提交成功", latestToast());
        JsonObject stored = achieve(2);
        assertEquals(2, stored.get("testTimes").getAsInt());
        assertEquals(6, stored.get("maxScore").getAsInt());
        // every open quiz of the course taken; the homework (2 of 7) still keeps the exam locked
        JsonObject taken = backend.store.find("studentCourses", "id", 1);
        // Quiz completion reaches 100, while homework at 2 of 7 tasks rounds 28.57 up to 29, below
        // the 80 % the exam unlock needs, so unlockExam stays 0.
        assertEquals("100", taken.get("testRate").getAsString());
        assertEquals("29", taken.get("taskRate").getAsString());
        assertEquals(0, taken.get("unlockExam").getAsInt());

        // Opening the analysis closes the result dialog; question 0, answered wrong, shows its
        // correct answer, and question 1 shows as right.
        result.findViewById(R.id.test_analysis).performClick();
        assertFalse(result.isShowing());
        numbers.getChildAt(0).performClick();
        layout(flipper.getRootView());
        ViewGroup verdict = flipper.getCurrentView().findViewById(R.id.que_chooses);
        assertEquals("回答错误", ((TextView) verdict.getChildAt(1)).getText().toString());
        assertEquals("正确答案：" + questions.get(0).get("answer").getAsString(), ((TextView) verdict.getChildAt(2)).getText().toString());
        numbers.getChildAt(1).performClick();
        layout(flipper.getRootView());
        assertEquals("回答正确", ((TextView) ((ViewGroup) flipper.getCurrentView().findViewById(R.id.que_chooses)).getChildAt(1)).getText().toString());

        // after the analysis, back leaves for the summary at once
        quiz.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(quiz.isFinishing());
        Activity again = next(quiz);
        assertTrue(again instanceof TestSummaryActivity);
        View updated = section(quizChapter(again, 0), 0);
        waitFor(() -> text(updated, R.id.test_name).equals("测验次数/总次数：2/3"));
    }

    @Test
    public void aQuizStartIsRefusedWhenItsAttemptsAreUsedUpOrItCoolsDown() throws Exception {
        // the last attempt was a minute ago; the course lets a quiz be retaken after 10 minutes
        achieve(2).addProperty("lastDate", System.currentTimeMillis() - 60_000);
        Activity home = home(0);
        Activity summary = shortcut(home, "2");
        View section = section(quizChapter(summary, 0), 0);
        section.findViewById(R.id.outline_edit).performClick();
        awaitToast("测验冷却中，请9分钟后再试");

        // At 3 of 3 attempts the start button is hidden, and tapping the row's text is refused by
        // a toast without starting a screen or writing a testPapers row.
        achieve(2).addProperty("testTimes", 3);
        Activity again = shortcut(home, "2");
        View usedUp = section(quizChapter(again, 0), 0);
        assertEquals("测验次数/总次数：3/3", text(usedUp, R.id.test_name));
        assertEquals(View.GONE, usedUp.findViewById(R.id.outline_edit).getVisibility());
        usedUp.findViewById(R.id.test_name).performClick();
        awaitToast("测验次数已用完");
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(backend.store.table("testPapers").isEmpty());
        // once their toasts have gone, the refusals leave no thread in a looper
        advance(3500);
        waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("TestSummaryAdapter")));
    }

    @Test
    public void eachQuizTappedBeforeTheFirstReplyOpensItsOwnSection() throws Exception {
        // Giving outline 3 an open date makes the second section startable as well.
        backend.store.find("outlines", "id", 3).addProperty("testOpenDate", 1568592000000L);
        // Each paper reply is held for 300 ms, so both taps are sent before the first reply
        // arrives.
        backend.route("/android/course/getTestPaper", req -> {
            Thread.sleep(300);
            return Backend.ok("");
        });
        Activity summary = shortcut(home(0), "2");
        View chapter = quizChapter(summary, 0);
        section(chapter, 0).findViewById(R.id.outline_edit).performClick();
        section(chapter, 1).findViewById(R.id.outline_edit).performClick();
        // the replies come 0.3 s apart, in the order of the taps
        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so the second wait sees the second start;
        // the outlineIds must come in tap order, 2 then 3.
        assertEquals(2, shadowOf(summary).getNextStartedActivity().getIntExtra("outlineId", 0));
        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        assertEquals(3, shadowOf(summary).getNextStartedActivity().getIntExtra("outlineId", 0));
    }

    @Test
    public void studentGivesUpAQuizAndItCountsAsAnAttemptOfNoScore() throws Exception {
        Activity summary = shortcut(home(0), "2");
        Activity quiz = startQuiz(summary, section(quizChapter(summary, 0), 0));
        quiz.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling the give-up dialog must close it and keep the quiz running.
        assertEquals("退出将会放弃测验（记0分）,确定要退出吗?", text(confirm.findViewById(android.R.id.content), R.id.test_dialog));
        confirm.findViewById(R.id.tv_dialog_grade_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(quiz.isFinishing());

        quiz.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_grade_submit).performClick();
        waitFor(() -> "已放弃测验".equals(latestToast()));
        // Giving up adds an attempt (1 to 2) but keeps the best score at 3, since a 0 does not
        // lower it, and removes the drawn paper.
        assertEquals(2, achieve(2).get("testTimes").getAsInt());
        assertEquals(3, achieve(2).get("maxScore").getAsInt());
        assertTrue(backend.store.table("testPapers").isEmpty());
        // The quiz finishes after a delay and returns to the summary.
        advance(1000);
        assertTrue(quiz.isFinishing());
        assertTrue(next(quiz) instanceof TestSummaryActivity);
    }
}
