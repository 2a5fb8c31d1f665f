/*
 * Tests the live list for a teacher and a student: tab titles with their counts, row contents and
 * states, the countdown that turns a preview into an on-air row, opening a room, and what happens
 * when the counts fail, the activity is recreated or the list is left. `liveListController` builds
 * the list with its own controller so tests can recreate or destroy it. `loopingReplies` takes a
 * snapshot of OkHttp threads held in a Looper loop, which lets a test wait until the reply that
 * showed a toast has finished.
 */
package com.valmezo.itmooc.itmoocandroid.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveListActivity;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveRoomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LiveListTest extends LiveSteps {

    /** The live list reached from the course list's bottom bar, with its lifecycle at hand. */
    private static ActivityController<LiveListActivity> liveListController(String user, String password) throws Exception {
        Activity courses = signIn(user, password);
        ((View) courses.findViewById(R.id.live_bottom_pic).getParent()).performClick();
        ActivityController<LiveListActivity> controller =
                Robolectric.buildActivity(LiveListActivity.class, shadowOf(courses).getNextStartedActivity()).setup();
        SlidingTabLayout tabs = controller.get().findViewById(R.id.tablayout_examlist);
        // The list is ready once both tabs exist.
        waitFor(() -> tabs.getTabCount() == 2);
        return controller;
    }

    /** The threads of replies held in a message loop (a toast shown from a reply). */
    private static Set<Thread> loopingReplies() {
        Set<Thread> threads = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            // A thread counts when its stack has both an okhttp3 frame and `Looper.loop`, that is,
            // a reply callback that is running a message loop.
            if (Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith("okhttp3"))
                    && Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals("android.os.Looper")
                    && frame.getMethodName().equals("loop"))) {
                threads.add(thread);
            }
        });
        return threads;
    }

    @Test
    public void teacherSeesAllAndOwnLivesWithTheirState() throws Exception {
        // the preview of unit 网络的基本概念 starts in a minute
        JsonObject preview = backend.store.find("elements", "id", 9);
        // Sixty seconds ahead, so this unit shows as a preview with a running countdown.
        preview.addProperty("startTime", System.currentTimeMillis() + 60_000);
        Activity live = liveList("teacher", "teacher123");
        SlidingTabLayout tabs = live.findViewById(R.id.tablayout_examlist);
        // The counts follow the tab name after two spaces.
        assertEquals("全部  (3)", tabs.getTitleView(0).getText().toString());
        assertEquals("我的  (3)", tabs.getTitleView(1).getText().toString());
        RecyclerView rows = liveRows(live, R.id.livetotal_content, 3);
        View onAir = rows.getChildAt(0);
        assertEquals("OSI 参考模型", text(onAir, R.id.live_unit));
        assertEquals("东方理工大学", text(onAir, R.id.live_schoolName));
        assertEquals("第一教学楼 301", text(onAir, R.id.live_chapter));
        assertEquals("直播中", text(onAir, R.id.live_status));
        assertEquals("0人学习", text(onAir, R.id.live_studyNum));
        View soon = rows.getChildAt(1);
        assertEquals("预告", text(soon, R.id.live_status));
        // The countdown is hh:mm:ss; starting from 60 s it reads "00:01:00" and a tick later
        // "00:00:59", hence the choice of 0 or 1 minutes.
        assertTrue(text(soon, R.id.live_createDate).matches("00:0[01]:\\d\\d"));
        assertEquals(View.GONE, soon.findViewById(R.id.liveHot).getVisibility());
        assertEquals("预告", text(rows.getChildAt(2), R.id.live_status));
        // A preview that is further off shows its date instead of a countdown.
        assertTrue(text(rows.getChildAt(2), R.id.live_createDate).matches("\\d{4}-\\d\\d-\\d\\d"));
        // not started: its toast
        Set<Thread> looping = loopingReplies();
        soon.performClick();
        waitFor(() -> "直播未开始，请耐心等待！".equals(ShadowToast.getTextOfLatestToast()));
        // the countdown runs out
        advance(61_000);
        // the reply that gave the toast is over
        await(() -> looping.containsAll(loopingReplies()));
        // With the countdown over, the row turns on air and shows its hot marker.
        assertEquals("直播中", text(soon, R.id.live_status));
        assertEquals(View.VISIBLE, soon.findViewById(R.id.liveHot).getVisibility());
        // an on-air row opens its room
        onAir.performClick();
        assertTrue(nextWhenStarted(live) instanceof LiveRoomActivity);
    }

    @Test
    public void studentSeesTheLivesOfTheCoursesTaken() throws Exception {
        Activity live = liveList("student2", "student123");
        SlidingTabLayout tabs = live.findViewById(R.id.tablayout_examlist);
        assertEquals("全部  (3)", tabs.getTitleView(0).getText().toString());
        assertEquals("已选修  (2)", tabs.getTitleView(1).getText().toString());
        // The student's second tab lists the lives of the courses taken, two here.
        tabs.setCurrentTab(1);
        RecyclerView rows = liveRows(live, R.id.livemark_content, 2);
        assertEquals("OSI 参考模型", text(rows.getChildAt(0), R.id.live_unit));
        assertEquals("网络的基本概念", text(rows.getChildAt(1), R.id.live_unit));
        // a row not on air gives its toast and opens nothing
        Set<Thread> looping = loopingReplies();
        rows.getChildAt(1).performClick();
        waitFor(() -> "直播未开始，请耐心等待！".equals(ShadowToast.getTextOfLatestToast()));
        // The clock moves on before the wait for the reply threads to fall back to the snapshot.
        advance(4000);
        await(() -> looping.containsAll(loopingReplies()));
    }

    @Test
    public void theListsComeWithoutTheirCounts() throws Exception {
        // The count request fails, so the titles come without counts; the rows still load.
        backend.route("/android/live/queryLiveNum", req -> {
            throw new IllegalStateException("统计失败");
        });
        Activity live = liveList("teacher", "teacher123");
        SlidingTabLayout tabs = live.findViewById(R.id.tablayout_examlist);
        assertEquals("全部", tabs.getTitleView(0).getText().toString());
        assertEquals("我的", tabs.getTitleView(1).getText().toString());
        liveRows(live, R.id.livetotal_content, 3);
    }

    @Test
    public void theListIsBuiltAnewWhenRecreated() throws Exception {
        ActivityController<LiveListActivity> controller = liveListController("student2", "student123");
        // The new instance builds its tabs and counts again, and the wait below runs on it.
        controller.recreate();
        Activity live = controller.get();
        SlidingTabLayout tabs = live.findViewById(R.id.tablayout_examlist);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("已选修  (2)", tabs.getTitleView(1).getText().toString());
        liveRows(live, R.id.livetotal_content, 3);
    }

    @Test
    public void leavingTheListStopsItsCountdowns() throws Exception {
        JsonObject preview = backend.store.find("elements", "id", 9);
        preview.addProperty("startTime", System.currentTimeMillis() + 60_000);
        ActivityController<LiveListActivity> controller = liveListController("teacher", "teacher123");
        View soon = liveRows(controller.get(), R.id.livetotal_content, 3).getChildAt(1);
        assertEquals("预告", text(soon, R.id.live_status));
        // to the course list, and the list is gone
        ((View) controller.get().findViewById(R.id.course_bottom_pic).getParent()).performClick();
        controller.pause().stop().destroy();
        // The time passes the preview's start, but the row keeps "预告", so its countdown stopped
        // with the activity.
        advance(61_000);
        assertEquals("预告", text(soon, R.id.live_status));
    }
}
