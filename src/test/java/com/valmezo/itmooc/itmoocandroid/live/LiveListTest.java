package com.valmezo.itmooc.itmoocandroid.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveRoomActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LiveListTest extends LiveSteps {

    @Test
    public void teacherSeesAllAndOwnLivesWithTheirState() throws Exception {
        // the preview of unit 网络的基本概念 starts in a minute
        JsonObject preview = backend.store.find("elements", "id", 9);
        preview.addProperty("startTime", System.currentTimeMillis() + 60_000);
        Activity live = liveList("teacher", "teacher123");
        SlidingTabLayout tabs = live.findViewById(R.id.tablayout_examlist);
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
        assertTrue(text(soon, R.id.live_createDate).matches("00:0[01]:\\d\\d"));
        assertEquals(View.GONE, soon.findViewById(R.id.liveHot).getVisibility());
        assertEquals("预告", text(rows.getChildAt(2), R.id.live_status));
        assertTrue(text(rows.getChildAt(2), R.id.live_createDate).matches("\\d{4}-\\d\\d-\\d\\d"));
        // not started: its toast
        soon.performClick();
        waitFor(() -> "直播未开始，请耐心等待！".equals(ShadowToast.getTextOfLatestToast()));
        // the countdown runs out
        advance(61_000);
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
        tabs.setCurrentTab(1);
        RecyclerView rows = liveRows(live, R.id.livemark_content, 2);
        assertEquals("OSI 参考模型", text(rows.getChildAt(0), R.id.live_unit));
        assertEquals("网络的基本概念", text(rows.getChildAt(1), R.id.live_unit));
        // a row not on air gives its toast and opens nothing
        rows.getChildAt(1).performClick();
        waitFor(() -> "直播未开始，请耐心等待！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
