/*
 * Checks the four tabs of the course settings screen (introduction with its video player, exam
 * settings, grading and teaching team) against the seeded backend data and against store edits
 * made before the screen opens. `settings(row)` reaches the screen through `CourseHomeTest.home`
 * and the "0" shortcut, then builds the activity itself from the started intent with a Robolectric
 * controller. Tests can therefore drive pause, stop, restart, recreate and destroy, and most of
 * them end by destroying it. `layout` and `tab` lay the window out at 1080x1920, so ViewPager
 * pages and RecyclerView rows exist before they are read.
 */
package com.valmezo.itmooc.itmoocandroid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valmezo.itmooc.itmoocandroid.home.CourseHomeTest.text;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.CourseSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

public class CourseSettingsTest extends AppTest {

    /**
     * Set by `settings`; it is null until that runs, and after `recreate` it hands out the new
     * instance.
     */
    private ActivityController<CourseSettingActivity> controller;

    /** The course's row in the list, then the home's settings shortcut. */
    private Activity settings(int row) throws Exception {
        Activity home = CourseHomeTest.home(row);
        CourseHomeTest.tap(home, "0");
        // `getNextStartedActivity` consumes the intent the shortcut started; `setup` takes the new
        // activity through create, start and resume.
        controller = Robolectric.buildActivity(CourseSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        layout(controller.get());
        return controller.get();
    }

    /** Lays the screen out as a 1080x1920 display would (pages and list rows appear). */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs give the window its full size, unlike `measure(0, 0)`, so pager pages and
        // list rows get real bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps the tab's title. */
    static void tab(Activity activity, int tab) {
        // The clickable tab is the parent of the title view. The assertion confirms the pager
        // moved to that page, and the relayout measures its views.
        SlidingTabLayout tabs = activity.findViewById(R.id.tl_main);
        ((View) tabs.getTitleView(tab).getParent()).performClick();
        assertEquals(tab, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
        layout(activity);
    }

    /** The two people of a team row: name, label, name, label. */
    static String row(RecyclerView list, int position) {
        // Each row holds two people. A row with only one gives an empty second half, so the result
        // ends in two spaces, as in `unsetSettingsKeepTheirDefaults`.
        View row = list.getChildAt(position);
        return text(row, R.id.model_teacher_name) + " " + text(row, R.id.model_teacher_type) + " "
                + text(row, R.id.model_teacher_name2) + " " + text(row, R.id.model_teacher_type2);
    }

    @Test
    public void introductionTabShowsTheCourseAndPlaysItsIntroVideo() throws Exception {
        Activity settings = settings(0);
        View surface = settings.findViewById(R.id.jieshao_play);
        // The tag is set once the course and its video data have been read, so the test uses it as
        // the sign that the introduction has loaded.
        waitFor(() -> surface.getTag() != null);
        assertEquals("计算机网络的基本原理与实践。", text(settings, R.id.jianjie_Detail));
        assertEquals("分层模型、TCP/IP、路由与交换", text(settings, R.id.gailan_Detail));
        assertEquals("每周3.0小时", text(settings, R.id.study_time));
        assertEquals("操作系统基础", text(settings, R.id.study_befor));

        // Starting playback swaps the cover image for the video surface.
        settings.findViewById(R.id.introduce_img_start).performClick();
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.introduce_videopic).getVisibility());
        // the play auth arrives, the player prepares and plays, reporting its position each second
        waitFor(() -> {
            // Moves the clock one second on each check, so the player's per-second position report
            // can run before the time is read again.
            advance(1000);
            return !text(settings, R.id.introduce_play_time).equals("00:00");
        });
        // Tapping the surface shows the controller, which holds the stop button.
        surface.performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.introduce_controller_view).getVisibility());
        settings.findViewById(R.id.introduce_play_stop).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.introduce_play_start).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.introduce_img_start).getVisibility());
        // While paused, three seconds pass with the shown position unchanged.
        String paused = text(settings, R.id.introduce_play_time);
        advance(3000);
        assertEquals(paused, text(settings, R.id.introduce_play_time));
        settings.findViewById(R.id.introduce_play_start).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.introduce_play_stop).getVisibility());
        // Resuming hides the controller again, and two more seconds move the position past the
        // paused value.
        assertEquals(View.GONE, settings.findViewById(R.id.introduce_controller_view).getVisibility());
        advance(2000);
        assertNotEquals(paused, text(settings, R.id.introduce_play_time));

        CourseHomeTest.described(settings, "返回").performClick();
        assertTrue(settings.isFinishing());
        // Takes the activity and its player through the rest of the lifecycle, so nothing keeps
        // running into the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void examGradingAndTeamTabs() throws Exception {
        Activity settings = settings(0);
        tab(settings, 1);
        // The exam tab loads its settings after it is shown.
        waitFor(() -> !text(settings, R.id.test_setting).isEmpty());
        assertEquals("最多3次,冷却时间10分钟", text(settings, R.id.test_setting));
        assertEquals("最多2次,冷却时间60分钟", text(settings, R.id.exam_setting));
        assertEquals("作业完成60%,测验完成60%", text(settings, R.id.unlock_way));
        assertEquals("随机出题", text(settings, R.id.exam_way));
        assertEquals("单选题10个,每题2分", text(settings, R.id.exam_type1));
        assertEquals("简答题2个,每题10分", text(settings, R.id.exam_type5));
        // the outline's chapters with their sections; a section out of the exam range is hidden
        RecyclerView range = settings.findViewById(R.id.exam_range);
        layout(settings);
        StringBuilder shown = new StringBuilder();
        // Each child of `range` is a chapter with a nested list of sections. Hidden sections are
        // written in parentheses, so the hidden second section of chapter 1 appears as "(第2节
        // 网络体系结构)".
        for (int i = 0; i < range.getChildCount(); i++) {
            View chapter = range.getChildAt(i);
            shown.append(text(chapter, R.id.tv_exam_message_title)).append(";");
            RecyclerView sections = chapter.findViewById(R.id.rv_exam_message_container);
            for (int j = 0; j < sections.getChildCount(); j++) {
                String title = text(sections.getChildAt(j), R.id.tv_exam_message_title);
                shown.append(sections.getChildAt(j).getVisibility() == View.VISIBLE ? title : "(" + title + ")").append(";");
            }
        }
        // The full string is passed as the message, so a failure prints what was shown.
        assertTrue(shown.toString(), shown.toString().startsWith("第1章 计算机网络概述;第1节 计算机网络的组成与分类;(第2节 网络体系结构);"));
        // The check starts at "章", leaving out the chapter number, so it does not depend on how
        // many chapters there are.
        assertTrue(shown.toString(), shown.toString().endsWith("章 物理层;第1节 数据通信基础;"));

        tab(settings, 2);
        waitFor(() -> !text(settings, R.id.mark_form).isEmpty());
        assertTrue(text(settings, R.id.mark_rule).startsWith("总评成绩"));
        assertEquals("作业30%,测验30%,考试40%", text(settings, R.id.mark_form));

        tab(settings, 3);
        RecyclerView teachers = settings.findViewById(R.id.teacher_team);
        RecyclerView assistants = settings.findViewById(R.id.assistant_team);
        waitFor(() -> teachers.getAdapter() != null && assistants.getAdapter() != null);
        layout(settings);
        // Two lecturers share one row, so one child holds the whole lecturer team.
        assertEquals(1, teachers.getChildCount());
        assertEquals("王明 主讲讲师 李强 参与讲师", row(teachers, 0));
        assertEquals("赵敏 助教 周婷 助教", row(assistants, 0));
        controller.pause().stop().destroy();
    }

    @Test
    public void unsetSettingsKeepTheirDefaults() throws Exception {
        // course 2: fixed questions, no grading rule, no prior knowledge, no intro video, one lecturer
        Activity settings = settings(1);
        // Course 2 has no intro video, but the surface tag still appears once its data is read.
        waitFor(() -> settings.findViewById(R.id.jieshao_play).getTag() != null);
        assertEquals("暂无设置", text(settings, R.id.study_befor));
        assertEquals("每周2.0小时", text(settings, R.id.study_time));
        waitFor(() -> !text(settings, R.id.test_setting).isEmpty());
        assertEquals("固定出题", text(settings, R.id.exam_way));
        // With fixed questions, the question-type block is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.exam_type).getVisibility());
        tab(settings, 2);
        waitFor(() -> !text(settings, R.id.mark_form).isEmpty());
        assertEquals("暂无评分规则", text(settings, R.id.mark_rule));
        tab(settings, 3);
        RecyclerView teachers = settings.findViewById(R.id.teacher_team);
        waitFor(() -> teachers.getAdapter() != null);
        layout(settings);
        assertEquals("王明 主讲讲师  ", row(teachers, 0));
    }

    /** Rotation or a restore after process death builds the four tabs anew, and they load again. */
    @Test
    public void recreatedSettingsLoadTheirTabsAgain() throws Exception {
        settings(0);
        // Recreate builds a new activity; `controller.get()` returns it, and views from the
        // earlier instance are no longer on screen.
        controller.recreate();
        Activity settings = controller.get();
        layout(settings);
        waitFor(() -> settings.findViewById(R.id.jieshao_play).getTag() != null);
        assertEquals("计算机网络的基本原理与实践。", text(settings, R.id.jianjie_Detail));
        tab(settings, 1);
        waitFor(() -> !text(settings, R.id.test_setting).isEmpty());
        assertEquals("最多3次,冷却时间10分钟", text(settings, R.id.test_setting));
        tab(settings, 3);
        RecyclerView teachers = settings.findViewById(R.id.teacher_team);
        waitFor(() -> teachers.getAdapter() != null);
        controller.pause().stop().destroy();
    }

    /** The start image tapped while the course is not there (here its reply is an error page) leaves the cover. */
    @Test
    public void introStartBeforeTheCourseKeepsTheCover() throws Exception {
        // The course and video request gets an HTML page instead of its expected reply.
        backend.route("/android/course/getCourseAndVideo", req -> "<html>error</html>");
        Activity settings = settings(0);
        settings.findViewById(R.id.introduce_img_start).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.introduce_img_start).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.introduce_videopic).getVisibility());
        controller.pause().stop().destroy();
    }

    /** A type without a "count,score" pair is left blank, and the types after it are still shown. */
    @Test
    public void aQuestionTypeWithoutItsScoreIsLeftBlank() throws Exception {
        // One type is emptied and the other keeps only a count; neither has a "count,score" pair.
        backend.store.find("courseSettings", "courseId", 1).addProperty("multiterm", "");
        backend.store.find("courseSettings", "courseId", 1).addProperty("judge", "10");
        Activity settings = settings(0);
        tab(settings, 1);
        waitFor(() -> !text(settings, R.id.exam_type5).isEmpty());
        assertEquals("单选题10个,每题2分", text(settings, R.id.exam_type1));
        // Concatenated so both views have to be empty.
        assertEquals("", text(settings, R.id.exam_type2) + text(settings, R.id.exam_type3));
        assertEquals("简答题2个,每题10分", text(settings, R.id.exam_type5));
        controller.pause().stop().destroy();
    }

    /** The intro video's surface goes with the window (another app in front); back on the screen it plays again. */
    @Test
    public void introVideoPlaysAgainAfterItsSurfaceWasGone() throws Exception {
        Activity settings = settings(0);
        SurfaceView surface = settings.findViewById(R.id.jieshao_play);
        waitFor(() -> surface.getTag() != null);
        settings.findViewById(R.id.introduce_img_start).performClick();
        waitFor(() -> {
            advance(1000);
            return !text(settings, R.id.introduce_play_time).equals("00:00");
        });
        // Stopping does not destroy the fake surface, so its callbacks are called by hand. The
        // list is copied first so a callback that unregisters itself cannot break the loop.
        controller.pause().stop();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        controller.restart().resume();
        // The position where playback stopped; after the restart it has to move past this.
        String left = text(settings, R.id.introduce_play_time);
        // The surface tap shows the controller, then stop and start play the video again on the
        // new surface.
        surface.performClick();
        settings.findViewById(R.id.introduce_play_stop).performClick();
        settings.findViewById(R.id.introduce_play_start).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.introduce_play_stop).getVisibility());
        waitFor(() -> {
            advance(1000);
            return !text(settings, R.id.introduce_play_time).equals(left);
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void longTeamsShowTheirPairsAgainAfterScrollingBack() throws Exception {
        // twelve more lecturers and assistants: seven rows in each list
        for (int k = 1; k <= 24; k++) {
            // User 71 serves as a template; `deepCopy` keeps the stored one unchanged. Odd k adds
            // a lecturer and even k an assistant, numbered (k+1)/2: k=3 gives "讲师2" and k=4 gives
            // "助教2". That makes twelve of each, which with the two already there gives fourteen
            // per list, or seven rows.
            JsonObject user = backend.store.find("users", "userId", 71).deepCopy();
            user.addProperty("userId", 900 + k);
            user.addProperty("trueName", (k % 2 == 1 ? "讲师" : "助教") + (k + 1) / 2);
            backend.store.table("users").add(user);
            JsonObject member = new JsonObject();
            member.addProperty("courseId", 1);
            member.addProperty("userId", 900 + k);
            member.addProperty("role", k % 2 == 1 ? "teacher" : "assistant");
            backend.store.table("teachingTeams").add(member);
        }
        Activity settings = settings(0);
        tab(settings, 3);
        RecyclerView teachers = settings.findViewById(R.id.teacher_team);
        RecyclerView assistants = settings.findViewById(R.id.assistant_team);
        waitFor(() -> teachers.getAdapter() != null && assistants.getAdapter() != null);
        layout(settings);
        for (RecyclerView list : new RecyclerView[]{teachers, assistants}) {
            // two rows on screen: down to the end and back up again
            int height = 2 * list.getChildAt(0).getHeight();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, height);
            // The distances are far past either end and are clamped by the list, which leaves it
            // back at the top.
            list.scrollBy(0, 100 * height);
            list.scrollBy(0, -100 * height);
        }
        assertEquals("王明 主讲讲师 李强 参与讲师", row(teachers, 0));
        // The second row must pair the first two added lecturers, as it did before the rows were
        // rebound.
        assertEquals("讲师1 参与讲师 讲师2 参与讲师", row(teachers, 1));
        assertEquals("赵敏 助教 周婷 助教", row(assistants, 0));
        assertEquals("助教1 助教 助教2 助教", row(assistants, 1));
        controller.pause().stop().destroy();
    }
}
