/*
 * Tests of the live room screen under Robolectric. Each test signs in, opens the live list, enters
 * the first row's room and then drives it through clicks, admin pushes and extra WebSocket
 * clients. It checks views, toasts and the rows kept in backend.store. The helpers room and
 * roomController share the way into the room: room also waits until the admin report counts one
 * online chat connection, while roomController returns the ActivityController so a test can pause,
 * stop or destroy the screen itself. Most waits go through await, which idles the main looper and
 * polls for up to 40 seconds, because the room depends on network replies and its own timers.
 */
package com.valmezo.itmooc.itmoocandroid.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.LoginActivity;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveListActivity;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveRoomActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Inherits the screen steps from LiveSteps (liveList, liveRows, tap, text, await, admin), and
 * through it the sign-in and backend of the base test class.
 */
public class LiveRoomTest extends LiveSteps {

    /** The on-air room (unit OSI 参考模型), entered from the live list's first row. */
    private static Activity room(String user, String password) throws Exception {
        Activity live = liveList(user, password);
        // liveRows waits until the page holds exactly 3 rows, so the click always lands on a
        // filled list; a seed with another row count would time out here.
        liveRows(live, R.id.livetotal_content, 3).getChildAt(0).performClick();
        Activity room = nextWhenStarted(live);
        // A non-empty chapter label shows that the room has filled its header from its reply, and
        // callers read header views right after this returns.
        await(() -> text(room, R.id.liveRoom_chapter).length() > 0);
        // its chat is open
        await(() -> admin("/admin/live/room?serverId=1").contains("\"online\":1"));
        return room;
    }

    /** The on-air room entered from the live list's first row, with its lifecycle at hand. */
    private static ActivityController<LiveRoomActivity> roomController(String user, String password) throws Exception {
        Activity live = liveList(user, password);
        liveRows(live, R.id.livetotal_content, 3).getChildAt(0).performClick();
        // Unlike room, the started intent is peeked and then taken for Robolectric.buildActivity,
        // so the test owns this activity's lifecycle and setup() has already run create, start and
        // resume on it.
        await(() -> shadowOf(live).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(LiveRoomActivity.class, shadowOf(live).getNextStartedActivity()).setup();
    }

    /** Another device in the room: a chat connection of the user as a new viewer. */
    private static WebSocketClient viewer(Activity room, long userId) throws Exception {
        JsonObject viewer = new JsonObject();
        // The viewer row is inserted directly with a fresh viewerId and kicked 0, so the socket
        // path below names a viewer the server knows; userId decides whose account the connection
        // counts for.
        viewer.addProperty("viewerId", backend.store.nextId("liveViewers", "viewerId"));
        viewer.addProperty("serverId", 1);
        viewer.addProperty("userId", userId);
        viewer.addProperty("kicked", 0);
        backend.store.table("liveViewers").add(viewer);
        // The host is the serverIp extra of the room's own intent, so this client reaches the same
        // chat server as the room; the path carries the new viewerId.
        String url = "wss://" + room.getIntent().getStringExtra("serverIp") + "/chatWsocket/" + viewer.get("viewerId") + "/WX";
        // All callbacks are empty: the client is only used to send lines or to make its connection
        // count, and nothing it receives is checked.
        WebSocketClient client = new WebSocketClient(new URI(url)) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        // connectBlocking waits for the handshake and returns false if it fails, which fails the
        // test instead of handing back a dead client.
        assertTrue(client.connectBlocking());
        return client;
    }

    private static void say(Activity room, String line) {
        ((EditText) room.findViewById(R.id.chat_editText)).setText(line);
        tap(room, "发送");
    }

    private static int chatLines(Activity room) {
        // Counts adapter entries instead of laid-out children, so lines are counted even before
        // the list is measured.
        return ((ListView) room.findViewById(R.id.chat_list)).getAdapter().getCount();
    }

    @Test
    public void roomShowsItsHeaderAndPlaysTheStream() throws Exception {
        Activity room = room("teacher", "teacher123");
        assertEquals("OSI 参考模型", text(room, R.id.liveRoom_unit));
        assertEquals("第一教学楼 301", text(room, R.id.liveRoom_chapter));
        // The progress bar turning GONE marks the stream as prepared, and the play-button checks
        // below depend on that.
        await(() -> room.findViewById(R.id.pb_progressbar).getVisibility() == View.GONE);
        // the prepared stream plays at once
        View play = room.findViewById(R.id.btn_play_video);
        // The button state is read from the resource its background was created from: smallpause
        // while playing, smallplay while paused, so each click flips between the two.
        assertEquals(R.mipmap.smallpause, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.mipmap.smallplay, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.mipmap.smallpause, shadowOf(play.getBackground()).getCreatedFromResId());
        // Full screen requests landscape and hides the chat input; the second click restores
        // portrait and shows the input again.
        room.findViewById(R.id.btn_full_video).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
        assertEquals(View.GONE, room.findViewById(R.id.chat_input).getVisibility());
        room.findViewById(R.id.btn_full_video).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.getRequestedOrientation());
        assertEquals(View.VISIBLE, room.findViewById(R.id.chat_input).getVisibility());
    }

    @Test
    public void playWaitsForTheStream() throws Exception {
        // Every stream lookup now fails, so the room never gets a stream to prepare.
        backend.route("/browse/getServerObject", req -> {
            throw new IllegalStateException("直播未开始或已结束");
        });
        Activity room = room("teacher", "teacher123");
        View play = room.findViewById(R.id.btn_play_video);
        play.performClick();
        // Without a prepared stream the click leaves the button on smallplay.
        assertEquals(R.mipmap.smallplay, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRoomWhoseChatFailedStillCloses() throws Exception {
        // The viewer request fails, so the room has no viewer for its chat, while its header still
        // loads.
        backend.route("/android/live/getLiveViewer", req -> {
            throw new IllegalStateException("直播未开始或已结束");
        });
        ActivityController<LiveRoomActivity> controller = roomController("teacher", "teacher123");
        Activity room = controller.get();
        await(() -> text(room, R.id.liveRoom_chapter).length() > 0);
        // Back must finish the screen, and the full teardown after it must run without an
        // exception even though the chat never started.
        room.findViewById(R.id.btn_video_back).performClick();
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aLineSentBeforeTheChatOpensGoesOnceItIs() throws Exception {
        // the viewer request answers only after the line is sent
        CountDownLatch sent = new CountDownLatch(1);
        backend.route("/android/live/getLiveViewer", req -> {
            // The handler blocks on the latch for up to 30 seconds, so the viewer reply is held
            // until countDown below; it then inserts a viewer row the way viewer() does and
            // answers result 1 with the new id.
            sent.await(30, TimeUnit.SECONDS);
            JsonObject viewer = new JsonObject();
            viewer.addProperty("viewerId", backend.store.nextId("liveViewers", "viewerId"));
            viewer.addProperty("serverId", 1);
            viewer.addProperty("userId", req.userId());
            viewer.addProperty("kicked", 0);
            backend.store.table("liveViewers").add(viewer);
            return "{\"result\":\"1\",\"message\":\"\",\"viewerId\":" + viewer.get("viewerId") + "}";
        });
        Activity live = liveList("teacher", "teacher123");
        liveRows(live, R.id.livetotal_content, 3).getChildAt(0).performClick();
        Activity room = nextWhenStarted(live);
        // Said while the viewer request is still held, so the line is sent before any chat
        // connection exists.
        say(room, "同学们好");
        sent.countDown();
        // Each poll calls advance(1000) before counting; the line must show exactly once, neither
        // dropped nor sent twice.
        await(() -> {
            advance(1000);
            return chatLines(room) == 1;
        });
    }

    @Test
    public void aChatReopenedSlowlyIsOpenedOnce() throws Exception {
        ActivityController<LiveRoomActivity> controller = roomController("teacher", "teacher123");
        Activity room = controller.get();
        await(() -> admin("/admin/live/room?serverId=1").contains("\"online\":1"));
        // the app goes to the background, which closes the chat, and comes back
        controller.pause().stop();
        // Waiting for online 0 makes sure the reopening below starts from a closed chat, not from
        // the old connection.
        await(() -> admin("/admin/live/room?serverId=1").contains("\"online\":0"));
        controller.restart().resume();
        // the retries come faster than the chat opens
        advance(1000);
        advance(1000);
        advance(1000);
        say(room, "回来了");
        await(() -> {
            advance(1000);
            return chatLines(room) == 1;
        });
        // one connection: the account was not taken for signed in elsewhere
        assertTrue(backend.store.where("liveViewers", "userId", 1).stream().noneMatch(v -> v.get("kicked").getAsInt() == 1));
    }

    @Test
    public void chatLinesGoToTheRoomUnlessEmptyOrMuted() throws Exception {
        Activity room = room("teacher", "teacher123");
        // An empty line is refused on the device with a toast and adds nothing to the chat count.
        say(room, "");
        assertEquals("不能发送空白信息！", ShadowToast.getTextOfLatestToast());
        say(room, "同学们好");
        await(() -> chatLines(room) == 1);
        WebSocketClient student = viewer(room, 2);
        // The second client, as user 2, sends a type 0 message as raw JSON; the room must show it
        // as its second line.
        student.send("{\"type\":0,\"userId\":2,\"nickName\":\"小李\",\"content\":\"老师好\",\"userType\":0}");
        await(() -> chatLines(room) == 2);
        ListView chat = room.findViewById(R.id.chat_list);
        // getView(1, null, chat) builds the student's row straight from the adapter, so the check
        // does not depend on layout.
        View line = chat.getAdapter().getView(1, null, chat);
        // The nick name is shown with a full-width colon appended.
        assertEquals("小李：", text(line, R.id.chat_nick_name));
        assertEquals("老师好", text(line, R.id.chat_content));
        admin("/admin/live/mute?serverId=1&on=1");
        // The forbidden banner turning VISIBLE shows the room has received the mute before the
        // next send is tried.
        await(() -> room.findViewById(R.id.forbidden).getVisibility() == View.VISIBLE);
        say(room, "还能说话吗");
        // While muted the send is refused with this toast.
        assertEquals("管理员开启全员禁言！", ShadowToast.getTextOfLatestToast());
        admin("/admin/live/mute?serverId=1&on=0");
        await(() -> room.findViewById(R.id.forbidden).getVisibility() == View.GONE);
        // The extra client is closed at the end of the test.
        student.close();
    }

    @Test
    public void singleChoiceIsJudgedAndARepeatRefused() throws Exception {
        Activity room = room("student", "student123");
        // elementId 22 is the single-choice exercise, with 60 seconds to answer.
        admin("/admin/live/exercise?serverId=1&elementId=22&answerUseTime=60");
        await(() -> room.findViewById(R.id.live_exercise).getVisibility() == View.VISIBLE);
        // While the exercise panel is shown, the chat input is hidden.
        assertEquals(View.GONE, room.findViewById(R.id.chat_input).getVisibility());
        assertEquals("TCP 属于哪一层的协议？", text(room, R.id.tv_single_choice_title));
        // When count_down4 first reads 9, count_down3 reads 5, as 59 seconds left split into
        // digits would.
        await(() -> text(room, R.id.count_down4).equals("9"));
        assertEquals("5", text(room, R.id.count_down3));
        RadioGroup options = room.findViewById(R.id.rg_single_choice_answer);
        assertEquals("C. 传输层", ((RadioButton) options.getChildAt(2)).getText().toString());
        // Option index 2, shown as C, is the answer judged right below.
        options.check(options.getChildAt(2).getId());
        room.findViewById(R.id.submit_btn).performClick();
        // The label turns to 已提交 at once on click, before the judged result arrives.
        assertEquals("已提交", text(room, R.id.submit_btn));
        await(() -> room.findViewById(R.id.tv_answer_result).getVisibility() == View.VISIBLE);
        assertEquals("回答正确", text(room, R.id.tv_answer_result));
        assertEquals("正确答案：C", text(room, R.id.tv_right_answer));
        // the same exercise again: the answer is refused
        admin("/admin/live/exercise?serverId=1&elementId=22&answerUseTime=60");
        // Pushing the same element again resets the button to 提交; a second answer by the same
        // student is then refused with the toast below.
        await(() -> text(room, R.id.submit_btn).equals("提交"));
        options.check(options.getChildAt(1).getId());
        room.findViewById(R.id.submit_btn).performClick();
        await(() -> "请勿重复作答！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Pushes the exercise and waits for its panel. */
    private static void exercise(Activity room, int elementId, int seconds) throws Exception {
        admin("/admin/live/exercise?serverId=1&elementId=" + elementId + "&answerUseTime=" + seconds);
        // All three must hold together, so a panel left over from an earlier exercise in the same
        // test is not taken for the new one.
        await(() -> room.findViewById(R.id.live_exercise).getVisibility() == View.VISIBLE
                && text(room, R.id.submit_btn).equals("提交") && room.findViewById(R.id.tv_answer_result).getVisibility() == View.GONE);
    }

    private static void submitAndAwaitResult(Activity room) throws Exception {
        // The result label appears only after the answer has been judged, so callers can read it
        // right after this returns.
        room.findViewById(R.id.submit_btn).performClick();
        await(() -> room.findViewById(R.id.tv_answer_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void multipleTrueFalseAndFillInAnswersAreJudged() throws Exception {
        Activity room = room("student", "student123");
        exercise(room, 23, 60);
        ViewGroup boxes = room.findViewById(R.id.ll_many_choice_answer);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(3)).setChecked(true);
        // Boxes 0 and 3 are A and D; the expected answer joins the letters with 、.
        submitAndAwaitResult(room);
        assertEquals("回答正确", text(room, R.id.tv_answer_result));
        assertEquals("正确答案：A、D", text(room, R.id.tv_right_answer));

        // elementId 24 is a true/false exercise, and choosing 正确 is judged wrong.
        exercise(room, 24, 60);
        RadioGroup judgement = room.findViewById(R.id.rg_judgement_answer);
        assertEquals("A. 正确", ((RadioButton) judgement.getChildAt(0)).getText().toString());
        judgement.check(judgement.getChildAt(0).getId());
        submitAndAwaitResult(room);
        assertEquals("回答错误", text(room, R.id.tv_answer_result));
        assertEquals("正确答案：错误", text(room, R.id.tv_right_answer));

        exercise(room, 25, 60);
        RadioGroup blanks = room.findViewById(R.id.rg_fill_answer);
        // The fill-in exercise has two blanks; the children of this RadioGroup are EditTexts, one
        // per blank.
        assertEquals(2, blanks.getChildCount());
        ((EditText) blanks.getChildAt(0)).setText("3");
        ((EditText) blanks.getChildAt(1)).setText("80");
        submitAndAwaitResult(room);
        assertEquals("回答正确", text(room, R.id.tv_answer_result));
        // Each blank's accepted answers take one line, with alternatives joined by 或; the typed 3
        // matches the second alternative of the first blank.
        assertEquals("正确答案：三或3\n80", text(room, R.id.tv_right_answer));
    }

    @Test
    public void aNewExerciseRestartsTheCountdown() throws Exception {
        Activity room = room("student", "student123");
        exercise(room, 22, 60);
        // 59 means the first countdown has ticked once.
        await(() -> text(room, R.id.count_down_time).equals("59"));
        // Wall-clock time is taken because the countdown runs on real seconds.
        long pushed = System.nanoTime();
        admin("/admin/live/exercise?serverId=1&elementId=23&answerUseTime=60");
        // a second a second, as the first exercise's countdown no longer runs
        await(() -> Integer.parseInt(text(room, R.id.count_down_time)) <= 57);
        // From the restarted 60, reaching 57 takes three ticks, about 3 seconds; requiring at
        // least 2.5 seconds would fail if a second countdown still running made it tick faster.
        assertTrue(System.nanoTime() - pushed >= TimeUnit.MILLISECONDS.toNanos(2500));
    }

    @Test
    public void leavingDuringAnExerciseSendsNothingLater() throws Exception {
        ActivityController<LiveRoomActivity> controller = roomController("student", "student123");
        Activity room = controller.get();
        await(() -> admin("/admin/live/room?serverId=1").contains("\"online\":1"));
        // Three seconds to answer, with option C chosen below but never submitted.
        exercise(room, 22, 3);
        RadioGroup options = room.findViewById(R.id.rg_single_choice_answer);
        options.check(options.getChildAt(2).getId());
        room.findViewById(R.id.btn_video_back).performClick();
        // The whole teardown runs before the countdown ends, so any send at zero would have to
        // come from a destroyed screen.
        controller.pause().stop().destroy();
        // past the countdown's end
        Thread.sleep(3500);
        advance(1000);
        // No stored answer for element 22 shows that nothing was submitted after the screen was
        // gone.
        assertEquals(0, backend.store.where("liveAnswers", "elementId", 22).size());
    }

    @Test
    public void anUnsubmittedAnswerIsSentAtZero() throws Exception {
        Activity room = room("student", "student123");
        exercise(room, 22, 3);
        RadioGroup options = room.findViewById(R.id.rg_single_choice_answer);
        // Option A is chosen but not submitted; at zero it is sent and judged wrong, so the result
        // appears without a click.
        options.check(options.getChildAt(0).getId());
        await(() -> room.findViewById(R.id.tv_answer_result).getVisibility() == View.VISIBLE);
        assertEquals("回答错误", text(room, R.id.tv_answer_result));
        // the panel gives way to the chat again
        await(() -> room.findViewById(R.id.live_exercise).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, room.findViewById(R.id.chat_input).getVisibility());
        // the exercise again, left blank: 提交 with nothing chosen and zero send nothing
        exercise(room, 22, 3);
        // Submitting with nothing chosen still turns the label to 已提交.
        room.findViewById(R.id.submit_btn).performClick();
        assertEquals("已提交", text(room, R.id.submit_btn));
        await(() -> room.findViewById(R.id.live_exercise).getVisibility() == View.GONE);
        // Exactly one row for element 22, the answer sent at zero the first time; the blank
        // attempt stored nothing.
        assertEquals(1, backend.store.where("liveAnswers", "elementId", 22).size());
    }

    @Test
    public void theEndOfTheLiveLeadsBackToTheList() throws Exception {
        Activity room = room("student", "student123");
        // Ending the live of server 1 makes the room show its toast and then start the live list.
        admin("/admin/live/end?serverId=1");
        await(() -> "直播已结束！".equals(ShadowToast.getTextOfLatestToast()));
        Activity list = nextWhenStarted(room);
        assertTrue(list instanceof LiveListActivity);
        // After the end the list has 2 rows instead of 3, and liveRows waits for that count.
        liveRows(list, R.id.livetotal_content, 2);
    }

    @Test
    public void signingInElsewhereSendsBackToSignIn() throws Exception {
        Activity room = room("teacher", "teacher123");
        say(room, "在吗");
        // A line is sent and shown first, so the room's own chat connection is known to be open.
        await(() -> chatLines(room) == 1);
        // A second connection for user 1, the teacher's account, makes the room's session count as
        // signed in elsewhere.
        viewer(room, 1);
        await(() -> "您的账号已经在其他地方登录！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(nextWhenStarted(room) instanceof LoginActivity);
        // The room starts the sign-in screen, and the application no longer holds a user.
        assertTrue(app().getUserBean() == null);
    }
}
