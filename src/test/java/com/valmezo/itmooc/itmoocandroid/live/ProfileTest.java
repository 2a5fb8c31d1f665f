/*
 * Tests of the bottom bar and the profile screens. They cover switching between the course, live
 * and profile tabs for a teacher and a student, the profile with its pull-to-refresh, signing out,
 * and the edit screen with avatar picking and cropping. They also cover screens running while the
 * application holds no user, and the teacher's video library with paging, search and playback.
 * Screens are reached through tab and next, and a screen started for a result has its result
 * handed back by hand with receiveResult. Touch input is built from synthetic MotionEvents (pull,
 * drag). The backend store is edited or rerouted to set up each case, and synchronized (backend)
 * blocks hold replies back while screens are torn down.
 */
package com.valmezo.itmooc.itmoocandroid.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.LoginActivity;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.CourseListActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudentCourseListActivity;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveListActivity;
import com.valmezo.itmooc.itmoocandroid.mine.activity.AboutUsActivity;
import com.valmezo.itmooc.itmoocandroid.mine.activity.LegalNoticesActivity;
import com.valmezo.itmooc.itmoocandroid.mine.activity.MyselfActivity;
import com.valmezo.itmooc.itmoocandroid.mine.activity.MyselfMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Inherits tab, text, tap, layout and the live-list steps from LiveSteps, together with the
 * sign-in, waits and backend of the base test class.
 */
public class ProfileTest extends LiveSteps {

    private static void doubleBack(Activity screen) {
        // One ACTION_DOWN event is reused for both presses, each sent straight to onKeyDown.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出博睿慕课", ShadowToast.getTextOfLatestToast());
        // The first press only shows a toast and keeps the screen; the second finishes it with
        // result code 204.
        assertFalse(screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());
        assertEquals(204, shadowOf(screen).getResultCode());
    }

    @Test
    public void teacherBottomBarJoinsCoursesLivesAndProfile() throws Exception {
        // tab asserts that the screen it leaves is finishing, so each switch replaces the screen
        // instead of stacking it.
        Activity live = tab(signIn("teacher", "teacher123"), R.id.live_bottom_pic);
        assertTrue(live instanceof LiveListActivity);
        Activity me = tab(live, R.id.my_bottom_pic);
        assertTrue(me instanceof MyselfActivity);
        Activity courses = tab(me, R.id.course_bottom_pic);
        // A teacher's courses tab opens CourseListActivity.
        assertTrue(courses instanceof CourseListActivity);
        me = tab(courses, R.id.my_bottom_pic);
        live = tab(me, R.id.live_bottom_pic);
        courses = tab(live, R.id.course_bottom_pic);
        assertTrue(courses instanceof CourseListActivity);
        me = tab(courses, R.id.my_bottom_pic);
        // the screen's own tab stays
        ((View) me.findViewById(R.id.my_bottom_pic).getParent()).performClick();
        // Tapping the tab of the screen already shown does not finish it.
        assertFalse(me.isFinishing());
        doubleBack(me);
    }

    @Test
    public void studentBottomBarLeadsBackToTheirCourses() throws Exception {
        Activity live = tab(signIn("student", "student123"), R.id.live_bottom_pic);
        Activity courses = tab(live, R.id.course_bottom_pic);
        // A student's courses tab opens StudentCourseListActivity instead.
        assertTrue(courses instanceof StudentCourseListActivity);
        Activity me = tab(courses, R.id.my_bottom_pic);
        // a student has no video library
        assertEquals("学生", text(me, R.id.myself_type));
        // For a student the video library entry is hidden.
        assertEquals(View.GONE, me.findViewById(R.id.video_database).getVisibility());
        courses = tab(me, R.id.course_bottom_pic);
        assertTrue(courses instanceof StudentCourseListActivity);
        live = tab(courses, R.id.live_bottom_pic);
        ((View) live.findViewById(R.id.live_bottom_pic).getParent()).performClick();
        assertFalse(live.isFinishing());
        doubleBack(live);
    }

    /** The teacher's profile, from the course list's bottom bar. */
    private static Activity profile() throws Exception {
        return tab(signIn("teacher", "teacher123"), R.id.my_bottom_pic);
    }

    /** A pull down on the view, as a finger would. */
    private static void pull(View view) {
        // All events share the down time t, and their event times step by 50 ms.
        long t = SystemClock.uptimeMillis();
        // At x 300 the finger goes down at y 100 and moves to 140, 300 and 500, a 400 px drag
        // downward.
        float[] ys = {100, 140, 300, 500};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 300, ys[i], 0));
        }
        // The finger lifts at t + 250 at the last position, y 500.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 300, 500, 0));
    }

    @Test
    public void profileShowsTheUserRefreshesAndOpensItsPages() throws Exception {
        Activity me = profile();
        assertEquals("王老师", text(me, R.id.myself_name));
        assertEquals("讲师", text(me, R.id.myself_type));
        assertEquals("网络工程讲师", text(me, R.id.myself_introduce));
        assertEquals(View.VISIBLE, me.findViewById(R.id.myself_sex).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.video_database).getVisibility());
        // changed elsewhere, seen after a pull
        backend.store.find("users", "userId", 1).addProperty("nickName", "王明老师");
        // The screen is laid out first, so the touch events reach the refresh layout through
        // measured bounds.
        layout(me);
        pull(me.findViewById(R.id.refresh_layout));
        // The refresh toast marks the reply as handled, and the name is checked only after it.
        waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("王明老师", text(me, R.id.myself_name));
        // Each of the two rows opens its own screen, whose text is checked and whose 返回 finishes
        // it.
        tap(me, "法律声明");
        Activity notices = next(me);
        assertTrue(notices instanceof LegalNoticesActivity);
        assertTrue(shows(notices, "著作权"));
        tap(notices, "返回");
        assertTrue(notices.isFinishing());
        tap(me, "关于我们");
        Activity about = next(me);
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(shows(about, "在线课程平台"));
        tap(about, "返回");
        assertTrue(about.isFinishing());
    }

    @Test
    public void signingOutAfterConfirmingLeadsToSignInNextTime() throws Exception {
        Activity me = profile();
        tap(me, "退出登录");
        // Idling the main looper lets the confirmation dialog show before its 确定 button is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(me.isFinishing());
        assertTrue(next(me) instanceof LoginActivity);
        assertTrue(app().getUserBean() == null);
        // The screen after the splash is the sign-in one again, so the sign-out holds for the next
        // launch.
        assertTrue(afterSplash() instanceof LoginActivity);
    }

    /** The seed's default avatar, written where a picker or the crop screen would leave a picture. */
    private static Uri picture(File file) throws Exception {
        // Copies the class-path resource image/defaultUser.jpg into the file, reading it whole
        // with readAllBytes, and returns the file's URI.
        try (InputStream in = ProfileTest.class.getClassLoader().getResourceAsStream("image/defaultUser.jpg");
             FileOutputStream out = new FileOutputStream(file)) {
            out.write(in.readAllBytes());
        }
        return Uri.fromFile(file);
    }

    @Test
    public void editedProfileIsSavedAndShownOnTheProfile() throws Exception {
        Activity me = profile();
        View header = (View) me.findViewById(R.id.myself_pic).getParent();
        header.performClick();
        // 取消 returns no result, and the row opens the edit screen again
        ShadowActivity.IntentForResult cancelled = shadowOf(me).peekNextStartedActivityForResult();
        Activity first = next(me);
        tap(first, "取消");
        assertTrue(first.isFinishing());
        // The canceled screen's result is handed back by hand, and after it the header must open
        // the editor again.
        shadowOf(me).receiveResult(cancelled.intent, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
        header.performClick();
        ShadowActivity.IntentForResult editing = shadowOf(me).peekNextStartedActivityForResult();
        Activity edit = next(me);
        // the user name and the real name are locked
        assertFalse(edit.findViewById(R.id.change_userName).isFocusable());
        edit.findViewById(R.id.change_userName).performClick();
        assertEquals("用户名无法修改", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.add_trueName).performClick();
        assertEquals("真实姓名无法修改", ShadowToast.getTextOfLatestToast());
        // A nickname of a single space is refused on save.
        type(edit, R.id.change_nickName, " ");
        tap(edit, "保存");
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.change_nickName, "王明老师");
        type(edit, R.id.self_introduction, "计算机网络与 Linux 讲师");
        ((View) edit.findViewById(R.id.select_sex).getParent()).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        // The chosen sex shows on the edit screen at once.
        assertEquals("女", text(edit, R.id.select_sex));
        // a new avatar from the album (storage allowed), cropped, then uploaded
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Permissions are granted before the avatar dialog opens, so choosing the album starts
        // ACTION_PICK straight away.
        edit.findViewById(R.id.change_pic).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选择");
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is written to the files dir first and returned as the pick's data.
        Uri picked = picture(new File(app().getFilesDir(), "picked.jpg"));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The crop request names its output file in EXTRA_OUTPUT; writing the picture there before
        // the RESULT_OK answer acts as a finished crop.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
        // the screen keeps the uploaded avatar's path once the reply is in
        waitFor(() -> !((String) ReflectionHelpers.getField(edit, "imgUri")).isEmpty());
        tap(edit, "保存");
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The avatar is kept as /image/avatar/1.jpg, with 1 the teacher's userId, both on the
        // application's user and as a file in the store.
        assertEquals("/image/avatar/1.jpg", app().getUserBean().getUserIco());
        assertTrue(backend.store.file("/image/avatar/1.jpg") != null);
        // back to the profile, which shows the changes
        tap(edit, "返回");
        assertTrue(edit.isFinishing());
        shadowOf(me).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("王明老师", text(me, R.id.myself_name));
        assertEquals("计算机网络与 Linux 讲师", text(me, R.id.myself_introduce));
        // Choosing 女 shows the icon_women resource on the profile's sex view.
        assertEquals(R.mipmap.icon_women, shadowOf(me.findViewById(R.id.myself_sex).getBackground()).getCreatedFromResId());
    }

    /** Picks the picture from the album and answers the crop screen, with a picture or without one. */
    private static void pickAvatar(Activity edit, boolean cropped) throws Exception {
        edit.findViewById(R.id.change_pic).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选择");
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picked picture is written to the files dir and passed back as the pick's data, which
        // leads the screen to start the crop request.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(new File(app().getFilesDir(), "picked.jpg"))));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Without cropped, nothing is written at EXTRA_OUTPUT, so RESULT_OK reaches the screen
        // with no picture to upload.
        if (cropped) {
            picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        }
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void avatarIsNotTakenWithoutTheCameraOrAPicture() throws Exception {
        Activity me = profile();
        ((View) me.findViewById(R.id.myself_pic).getParent()).performClick();
        Activity edit = next(me);
        // storage allowed but the camera refused: the camera does not open
        edit.findViewById(R.id.change_pic).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        // Choosing 拍照 asks for permissions with request code 6.
        assertEquals(6, shadowOf(edit).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The answer grants storage and denies CAMERA; every activity started afterwards is
        // drained, and none may be the image capture.
        edit.onRequestPermissionsResult(6, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        for (Intent started = shadowOf(edit).getNextStartedActivity(); started != null; started = shadowOf(edit).getNextStartedActivity()) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction()));
        }
        // the crop screen left no picture: nothing is uploaded
        pickAvatar(edit, false);
        assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
        // After the failed upload imgUri stays empty, so a save would send no avatar path.
        assertTrue(((String) ReflectionHelpers.getField(edit, "imgUri")).isEmpty());
    }

    @Test
    public void profileWorksWhenTheAppHoldsNoUser() throws Exception {
        Activity courses = signIn("teacher", "teacher123");
        // as when the system brings the app back on these screens: the application holds no user
        app().setUserBean(null);
        Activity me = tab(courses, R.id.my_bottom_pic);
        ((View) me.findViewById(R.id.myself_pic).getParent()).performClick();
        ShadowActivity.IntentForResult editing = shadowOf(me).peekNextStartedActivityForResult();
        Activity edit = next(me);
        // no user to upload the avatar for, and back leaves the blank screen
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        pickAvatar(edit, true);
        assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
        // Back from the edit screen still finishes it and gives a result the profile can take.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        shadowOf(me).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // a pull brings the user, and the courses tab opens the list of the user's type
        layout(me);
        // The pull reloads the user, after which the profile shows the name and the courses tab
        // picks the list for the user's type.
        pull(me.findViewById(R.id.refresh_layout));
        waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("王老师", text(me, R.id.myself_name));
        Activity list = tab(me, R.id.course_bottom_pic);
        assertTrue(list instanceof CourseListActivity);
        // once more with no user: a save on the edit screen reaches the profile
        app().setUserBean(null);
        me = tab(list, R.id.my_bottom_pic);
        ((View) me.findViewById(R.id.myself_pic).getParent()).performClick();
        editing = shadowOf(me).peekNextStartedActivityForResult();
        edit = next(me);
        // With no user in the application, the save must still succeed and its result must still
        // change the profile's name.
        type(edit, R.id.change_nickName, "王明老师");
        tap(edit, "保存");
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        tap(edit, "返回");
        shadowOf(me).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("王明老师", text(me, R.id.myself_name));
    }

    @Test
    public void repliesThatComeAfterTheProfileScreensAreLeftAreKept() throws Exception {
        Activity courses = signIn("teacher", "teacher123");
        ((View) courses.findViewById(R.id.my_bottom_pic).getParent()).performClick();
        // Built with its own controller from the started intent, so the test can destroy the
        // profile screen itself.
        ActivityController<MyselfActivity> meScreen =
                Robolectric.buildActivity(MyselfActivity.class, shadowOf(courses).getNextStartedActivity()).setup();
        Activity me = meScreen.get();
        // saved, then back before the reply: the reply still reaches the app (the stand-in answers
        // one request at a time, so holding it keeps the reply back until the screen is gone)
        ((View) me.findViewById(R.id.myself_pic).getParent()).performClick();
        ActivityController<MyselfMessageActivity> editScreen =
                Robolectric.buildActivity(MyselfMessageActivity.class, shadowOf(me).getNextStartedActivity()).setup();
        Activity edit = editScreen.get();
        // Everything in the block runs while the save's reply is held back: typing, save, the back
        // key, then destroy; the reply is handled only after the block ends.
        synchronized (backend) {
            type(edit, R.id.change_nickName, "王明老师");
            tap(edit, "保存");
            edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            editScreen.pause().stop().destroy();
        }
        // The application's user takes the new nickname even though the edit screen is gone.
        waitFor(() -> "王明老师".equals(app().getUserBean().getNickName()));
        // pulled, then another tab before the reply
        synchronized (backend) {
            layout(me);
            pull(me.findViewById(R.id.refresh_layout));
            tab(me, R.id.course_bottom_pic);
            meScreen.pause().stop().destroy();
        }
        waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Drags the list up (a drag, then the fling it gives) until the footer says the text. */
    private static void dragUntil(Activity screen, RecyclerView list, String footer) {
        // The footer is checked before each drag, so no drag is done once it already says the
        // text; more than 10 drags fail the test.
        for (int drags = 0; !text(screen, R.id.text_bottom).equals(footer); drags++) {
            assertTrue("the footer never said " + footer, drags < 10);
            drag(screen, list);
        }
        // The footer must also be visible, not just holding the text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_bottom).getVisibility());
    }

    private static void drag(Activity screen, RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        // Down at y 300, then ten moves of 25 px up, 100 ms apart, ending at y 50 after one
        // second.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 200, 300 - i * 25, 0));
        }
        // The finger lifts at the same spot, y 50, 500 ms after the last move.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 200, 50, 0));
        // After advance(2000), the screen is laid out at a height of 600, so only part of the list
        // fits and the footer can be read in place.
        advance(2000);
        layout(screen, 600);
    }

    @Test
    public void videoPageThatDidNotComeIsAskedForAgain() throws Exception {
        Activity me = profile();
        me.findViewById(R.id.video_database).performClick();
        Activity videos = next(me);
        RecyclerView list = videos.findViewById(R.id.video_list);
        // The first page holds 10 videos.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        layout(videos, 600);
        // the next page fails (a reply that is no JSON, then a refusal): the footer goes
        View footer = videos.findViewById(R.id.text_bottom);
        AtomicInteger asked = new AtomicInteger();
        // The next-page route now answers HTML, which is no JSON; asked counts the requests.
        backend.route("/android/mine/videoPageList", req -> {
            asked.incrementAndGet();
            return "<html>error</html>";
        });
        waitFor(() -> {
            drag(videos, list);
            return asked.get() > 0;
        });
        // After the unreadable page the footer is hidden again.
        waitFor(() -> footer.getVisibility() == View.GONE);
        // Second failure: the route throws, so the request itself fails.
        backend.route("/android/mine/videoPageList", req -> {
            asked.incrementAndGet();
            throw new IllegalStateException("busy");
        });
        // The count so far is kept, so the next wait needs a new request and not the earlier one.
        int once = asked.get();
        waitFor(() -> {
            drag(videos, list);
            return asked.get() > once;
        });
        waitFor(() -> footer.getVisibility() == View.GONE);
        // once the server answers, the next drag brings the second page
        backend.reset();
        // After backend.reset(), a drag must bring the list to 17 items, 7 more than the first
        // page's 10.
        waitFor(() -> {
            drag(videos, list);
            return list.getAdapter().getItemCount() == 17;
        });
    }

    @Test
    public void teacherVideoLibraryPagesSearchesAndPlays() throws Exception {
        Activity me = profile();
        me.findViewById(R.id.video_database).performClick();
        Activity videos = next(me);
        RecyclerView list = videos.findViewById(R.id.video_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // text_top stays hidden on the first page.
        assertEquals(View.GONE, videos.findViewById(R.id.text_top).getVisibility());
        layout(videos, 600);
        View newest = list.getChildAt(0);
        assertEquals("Wireshark 抓包演示", text(newest, R.id.video_name));
        assertEquals("实验演示", text(newest, R.id.video_category));
        // The size is shown with two decimals and MB.
        assertEquals("30.01MB", text(newest, R.id.video_size));
        // the end of the first page loads the next, the end of the last says so
        dragUntil(videos, list, "正在加载更多...");
        // Loading the next page brings the list to 17 items.
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        layout(videos, 600);
        dragUntil(videos, list, "没有其他视频了");
        // At the end of the list the last item is the last visible one.
        assertEquals(list.getAdapter().getItemCount() - 1, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        // search by title
        EditText find = videos.findViewById(R.id.find_video_name);
        // the box the user typed in has the focus (Robolectric keeps it apart)
        shadowOf(videos).setCurrentFocus(find);
        // Searching tcp matches 4 videos, including titles with TCP in capitals, and the first of
        // them is the one checked below.
        find.setText("tcp");
        // The search runs from the IME search action, on the box that was given the focus just
        // above.
        find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        layout(videos, 600);
        assertEquals("UDP 与 TCP 的区别", text(list.getChildAt(0), R.id.video_name));
        // play, pause, play on, close
        list.getChildAt(0).findViewById(R.id.video_pic).performClick();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.player_view).getVisibility());
        // Each poll moves on a second until the play time leaves 00:00, which shows playback has
        // started.
        waitFor(() -> {
            advance(1000);
            return !text(videos, R.id.play_time).equals("00:00");
        });
        videos.findViewById(R.id.video_player).performClick();
        // After pausing, img_start is shown, and the play time stays the same over the next 3
        // seconds.
        videos.findViewById(R.id.play_stop).performClick();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.img_start).getVisibility());
        String paused = text(videos, R.id.play_time);
        advance(3000);
        assertEquals(paused, text(videos, R.id.play_time));
        // img_start resumes playback; 3 seconds later the play time has moved on.
        videos.findViewById(R.id.img_start).performClick();
        assertEquals(View.VISIBLE, videos.findViewById(R.id.play_stop).getVisibility());
        advance(3000);
        assertFalse(paused.equals(text(videos, R.id.play_time)));
        // Back while the player is open is consumed (onKeyDown returns true) and only hides the
        // player; the 返回 tap then finishes the screen.
        assertTrue(videos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, videos.findViewById(R.id.player_view).getVisibility());
        tap(videos, "返回");
        assertTrue(videos.isFinishing());
    }
}
