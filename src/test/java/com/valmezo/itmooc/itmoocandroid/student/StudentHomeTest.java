/*
 * Tests a student's course home, the screens its shortcuts open and the scores screen. Tags "0" to
 * "4" on the home open the file, homework, quiz, exam information and scores screens with the
 * courseId, and tag "5" opens the last studied unit. Most checks read the intents Robolectric
 * records through started, so the screens are not run; next and returnTo carry a screen forward
 * and back where its effect on the home matters.
 */
package com.valmezo.itmooc.itmoocandroid.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.DateUtil;
import com.valmezo.itmooc.itmoocandroid.course.activity.CourseFileActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.ExamMessageActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.ScoreActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudyActivity;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.StudentCourseIndexActivity;
import com.valmezo.itmooc.itmoocandroid.course.task.activity.TaskSummaryActivity;
import com.valmezo.itmooc.itmoocandroid.course.test.activity.TestSummaryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StudentHomeTest extends StudentTest {

    @Test
    public void scoresShowTheGradeBreakdownPerChapter() throws Exception {
        Activity scores = shortcut(home(0), "4");
        // Shortcut "4" opens the scores screen for course 1.
        RecyclerView rv = rows(scores, scores.findViewById(R.id.rv_score_container));
        // homework 2 of 7 tasks, quizzes 3 of 5 points, the best exam 88 of 100: 30 %, 30 % and 40 %
        assertEquals("61.8", text(scores, R.id.tv_finish_score));
        assertEquals("88", text(scores, R.id.tv_exam_score));
        assertEquals("3", text(scores, R.id.tv_test_score));
        assertEquals("2", text(scores, R.id.tv_task_score));
        assertEquals("总分 = 作业得分/作业总分×30 + 测验得分/测验总分×30 + 考试最高分/试卷总分×40", text(scores, R.id.tv_score_content));
        View chapter = rv.getChildAt(0);
        assertEquals("第1章 计算机网络概述", text(chapter, R.id.tv_score_title));
        RecyclerView sections = chapter.findViewById(R.id.rv_score_container);
        // A chapter's section list starts collapsed, and the same toggle opens and closes it.
        assertEquals(View.GONE, sections.getVisibility());
        chapter.findViewById(R.id.ll_score_title_toggle).performClick();
        assertEquals(View.VISIBLE, sections.getVisibility());
        layout(scores.getWindow().getDecorView());
        View section = sections.getChildAt(0);
        assertEquals("第1节 计算机网络的组成与分类", text(section, R.id.tv_score_title));
        assertEquals("测验得分 : 3", text(section, R.id.tv_score_test));
        assertEquals("作业得分 : 1", text(section, R.id.tv_score_task));
        chapter.findViewById(R.id.ll_score_title_toggle).performClick();
        assertEquals(View.GONE, sections.getVisibility());
    }

    @Test
    public void scoresAnsweredByAnErrorPageOrAnEmptyBodyAreLeftBlank() throws Exception {
        Activity home = home(0);
        String[] replies = {"<html>error</html>", ""};
        for (int i = 0; i < replies.length; i++) {
            String reply = replies[i];
            int failures = i + 1;
            // Both bad bodies must leave the score text empty and the list with no adapter, with
            // one more log entry per round, as ShadowLog keeps all of them for the test.
            backend.route("/android/course/courseScore", req -> reply);
            Activity scores = shortcut(home, "4");
            // taken as a failed request: logged, and the screen stays as laid out
            waitFor(() -> ShadowLog.getLogsForTag("courseScore请求失败").size() == failures);
            // Idling runs any posted UI work before the views are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", text(scores, R.id.tv_finish_score));
            assertNull(((RecyclerView) scores.findViewById(R.id.rv_score_container)).getAdapter());
        }
    }

    /** The screen the app started last from the activity: its class, without starting it. */
    private static Intent started(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so consecutive calls
        // match consecutive clicks, and it throws if the class name differs.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void studentOpensACourseHomeWithItsOutline() throws Exception {
        // the student last studied the unit "OSI 参考模型" of the second section of chapter 1
        JsonObject taken = backend.store.find("studentCourses", "id", 1);
        // The home must show this unit as the last one studied and expand its chapter.
        taken.addProperty("lastUnitId", 6);
        taken.addProperty("lastUnitName", "OSI 参考模型");
        Activity home = home(0);
        waitFor(() -> text(home, R.id.courseName).equals("计算机网络"));
        assertEquals("计算机网络", text(home, R.id.course_title));
        assertEquals("自主模式", text(home, R.id.courseType));
        assertEquals("48", text(home, R.id.totalTime));
        // The course period is both dates formatted by DateUtil and joined by "——".
        assertEquals(DateUtil.stampToTime(1567296000000L) + "——" + DateUtil.stampToTime(1893427200000L), text(home, R.id.closeDate));
        assertEquals("OSI 参考模型", text(home, R.id.indexLastUnitName));
        View scroll = home.findViewById(R.id.scroll_views);
        // The scroll view is measured and laid out at 1080×400 so it can scroll; course_top must
        // bring it back to 0 once time has advanced and computeScroll has applied the scroll.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 400);
        scroll.scrollTo(0, 30);
        assertEquals(30, scroll.getScrollY());
        home.findViewById(R.id.course_top).performClick();
        advance(1000);
        scroll.computeScroll();
        assertEquals(0, scroll.getScrollY());

        RecyclerView outline = rows(home, home.findViewById(R.id.main_container));
        View first = outline.getChildAt(0);
        View second = outline.getChildAt(1);
        assertEquals("第1章 计算机网络概述", text(first, R.id.outline_name));
        // the chapter of the last unit starts expanded
        assertEquals(View.VISIBLE, first.findViewById(R.id.section_container).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.section_container).getVisibility());
        // Both toggle_btn and the chapter name toggle the section list, so these two taps open and
        // close it.
        second.findViewById(R.id.toggle_btn).performClick();
        assertEquals(View.VISIBLE, second.findViewById(R.id.section_container).getVisibility());
        second.findViewById(R.id.outline_name).performClick();
        assertEquals(View.GONE, second.findViewById(R.id.section_container).getVisibility());

        // A section closed to study shows its label, answers a tap with a toast and starts
        // nothing.
        View closed = section(first, 1);
        assertEquals("第2节 网络体系结构", text(closed, R.id.outline_name));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.outline_opened).getVisibility());
        assertEquals("不开放学习", text(closed, R.id.outline_opened));
        closed.findViewById(R.id.outline_name).performClick();
        assertEquals("未开放学习~~", latestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        View open = section(first, 0);
        assertEquals(View.GONE, open.findViewById(R.id.outline_opened).getVisibility());
        open.findViewById(R.id.outline_name).performClick();
        // The name and the edit button both open StudyActivity with the section's id 2, while tag
        // "5" passes the last unit's id, 6.
        assertEquals(2L, started(home, StudyActivity.class).getLongExtra("outlineId", 0));
        open.findViewById(R.id.outline_edit).performClick();
        assertEquals(2L, started(home, StudyActivity.class).getLongExtra("outlineId", 0));
        home.getWindow().getDecorView().findViewWithTag("5").performClick();
        assertEquals(6L, started(home, StudyActivity.class).getLongExtra("outlineId", 0));
        // the unit a section opens on is the one studied: the home and the list show it on return
        open.findViewById(R.id.outline_name).performClick();
        Activity study = next(home);
        // Opening the study screen makes the server store unit 4 as the last one studied.
        waitFor(() -> taken.get("lastUnitId").getAsLong() == 4);
        // On return the home reloads, and tag "5" then opens unit 4.
        returnTo(home, study);
        waitFor(() -> text(home, R.id.indexLastUnitName).equals("网络的基本概念"));
        home.getWindow().getDecorView().findViewWithTag("5").performClick();
        assertEquals(4L, started(home, StudyActivity.class).getLongExtra("outlineId", 0));

        ((StudentCourseIndexActivity) home).backPage(null);
        assertTrue(home.isFinishing());
        returnTo(courseList, home);
        RecyclerView courses = courseList.findViewById(R.id.course_list);
        waitFor(() -> {
            layout(courses);
            return text(courses.getChildAt(0), R.id.lastUnitName).equals("上次学习：网络的基本概念");
        });
    }

    @Test
    public void theHomeShortcutsOpenTheCourseScreens() throws Exception {
        Activity home = home(1);
        waitFor(() -> text(home, R.id.courseType).equals("随堂模式"));
        assertEquals("无", text(home, R.id.indexLastUnitName));
        // Indexed by tag: the shortcut with tag n must start screens[n].
        Class<?>[] screens = {CourseFileActivity.class, TaskSummaryActivity.class, TestSummaryActivity.class,
                ExamMessageActivity.class, ScoreActivity.class};
        for (int tag = 0; tag < screens.length; tag++) {
            home.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
            @SuppressWarnings("unchecked")
            Intent intent = started(home, (Class<? extends Activity>) screens[tag]);
            // home(1) is course 2, so every shortcut must pass courseId 2.
            assertEquals(2L, intent.getLongExtra("courseId", 0));
        }
    }

    @Test
    public void aStudentWhoHasNotStudiedYetSeesTheHome() throws Exception {
        // a server that has no last chapter or unit for the student sends nulls
        backend.route("/android/course/courseIndex", req -> "{\"lastChapterId\":null,\"lastUnitId\":null,\"lastUnitName\":null,"
                + "\"course\":" + backend.store.find("courses", "courseId", 2) + ",\"chapters\":[]}");
        Activity home = home(1);
        waitFor(() -> text(home, R.id.courseName).equals("Linux 系统管理"));
        assertEquals("无", text(home, R.id.indexLastUnitName));
    }
}
