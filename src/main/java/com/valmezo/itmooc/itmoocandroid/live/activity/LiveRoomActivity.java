/*
 * Runs a live class room screen: it plays the teacher's stream in a SurfaceView, carries the room
 * chat over a WebSocket and shows timed exercises pushed through that chat. onCreate reads the
 * session from MyApplication and the room ids from the Intent, then fires OkHttp requests whose
 * callbacks hand their results to Handlers on the main thread. The viewer id reply opens the
 * socket, and the stream reply builds the player. Incoming socket text goes through markHandler to
 * settlement, which acts on the message type. Several threads share state here, among it clients,
 * mMediaPlayer, viewerId, pattern and the tags kept on forbidden and submitBtn.
 */
package com.valmezo.itmooc.itmoocandroid.live.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.LoginActivity;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.DateUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.live.adapter.LiveChatAdapter;
import com.valmezo.itmooc.itmoocandroid.live.bean.LiveChatBean;
import com.valmezo.itmooc.itmoocandroid.live.bean.LiveRoomBean;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Holds one viewer's stay in one room. The lifecycle callbacks and the exit paths stop the player
 * and close the socket; onStop does so only when another app comes to the front.
 */
public class LiveRoomActivity extends AppCompatActivity {

    /**
     * Host of the live server, taken from the Intent. getServerObject, checkWSocket, speechStatus
     * and the socket URL are built on it, while getLiveViewer, teacherInfo and getServerMessage
     * use the application root instead.
     */
    private String serverIp;
    private String serverId;
    private SurfaceView mSurfaceView;
    private IjkMediaPlayer mMediaPlayer;
    private ProgressBar pb_progressbar;
    /**
     * Set from the getServerObject reply. mCallback.surfaceCreated starts playback only when this
     * is non-null and non-empty, so a surface that appears before the reply plays nothing until
     * initPlayer calls surfaceCreated itself.
     */
    private String playerUrl;
    private Button btn_play_video,btn_full_screen,btn_video_back;
    /**
     * Tracks whether the player has been started, so that btn_play_video toggles between pause and
     * start. PreparedListener sets it to true once the stream begins.
     */
    private boolean ISPLAYING = false;
    /**
     * True while the video fills a landscape screen. The back key, the back button and an incoming
     * exercise (type 21) each leave full screen before doing anything else.
     */
    private boolean ISFULLSCREEN = false;
    private FrameLayout fl_group;
    private String elementId;
    private String sessionId;
    private String csrfToken;
    private TextView countDownTime;
    private TextView countDown1;
    private TextView countDown2;
    private TextView countDown3;
    private TextView countDown4;
    private ImageView teacherIcon;
    private TextView liveRoomChapter;
    private TextView liveRoomUnit;
    private String courseUnit;
    private TextView unreadInfo;
    /**
     * Read from the user bean in onCreate. It is compared with each chat message's userId, so the
     * user's own lines always scroll the list down and clear a pending chatSent.
     */
    private long userId = 0;
    private int userType;
    /**
     * Filled from the getLiveViewer reply and used in the socket path and in checkWSocket. It
     * stays 0 until that reply has been parsed.
     */
    private int viewerId;
    private EditText chatEditText;
    private ListView chatList;
    private LiveChatBean LiveChat;
    /**
     * Backing list of the adapter built in onCreate. Only settlement appends to it, and it then
     * calls notifyDataSetChanged; both run on the main thread through markHandler.
     */
    private  List<LiveChatBean> LiveChaList = new ArrayList<>();
    /**
     * The current chat socket, or null until the viewer id arrives. websocketConnect replaces it,
     * and sendChat, submitAnswer, mReconnectTask, onStop and the exit paths all read it.
     */
    private WebSocketClient clients = null;
    private MyApplication myApplication;
    private String nickName;
    private Toast toast;
    private RelativeLayout chatInput;
    private LinearLayout forbidden;
    private LinearLayout teacherCourse;
    private LinearLayout liveExercise;
    private ScrollView exercise;
    private TextView submitBtn;
    /**
     * Exercise payload of the latest type 21 message. Its pattern picks the answer view to build,
     * and its elementId names the element that the answer is sent for.
     */
    private JSONObject content;
    private String explain;
    /**
     * Seconds left to answer, taken from the type 21 message. The countdown task takes one off
     * each second, and a type 32 message raises its toast only while this is above 0.
     */
    private int answerUseTime;
    /**
     * The running countdown, kept so that a new exercise and onDestroy can cancel it.
     */
    private Timer exerciseTimer;
    //题库
    private List<CheckBox> checkBoxList = new ArrayList<>();
    /**
     * Holds the text boxes of the current fill exercise, one per option and in option order, just
     * as checkBoxList holds the boxes of a multiple choice exercise. submitAnswer walks both lists
     * in that order.
     */
    private List<EditText> EditTextList = new ArrayList<>();
    /**
     * Labels options by position: option 0 is shown as "A. …" and tagged A, and option 2 as "C. …"
     * tagged C. The tag, not the shown text, is what submitAnswer sends.
     */
    private String[] letterArr = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    //判断、单选、多选、填空值
    private String question;
    private String answer;
    /**
     * Exercise kind from the type 21 message. Value 0 builds radio options, 1 builds check boxes,
     * 2 builds a right/wrong pair and 3 builds text boxes. The type 31 branch and submitAnswer
     * switch on the same values.
     */
    private int pattern;
    /**
     * elementId of the exercise being answered, sent back inside every answer message.
     */
    private String exerElementId;
    private RadioGroup rgJudgementAnswer;
    private LinearLayout judgementView;
    private TextView tvJudgementNum;
    private TextView tvJudgementTitle;

    private RadioGroup rgSingleChoiceAnswer;
    private LinearLayout singleView;
    private TextView tvSingleChoiceNum;
    private TextView tvSingleChoiceTitle;

    private LinearLayout llManyChoiceAnswer;
    private LinearLayout manyView;
    private TextView tvManyChoiceNum;
    private TextView tvManyChoiceTitle;

    private LinearLayout fillView;
    private TextView tvFillNum;
    private TextView tvFillTitle;
    private RadioGroup rgFillAnswer;
    /**
     * Looked up in the type 21 branch once the exercise layout is attached, hidden there, and
     * shown by the type 31 branch together with tvRightAnswer.
     */
    private TextView tvAnswerResult;
    private TextView tvRightAnswer;

    /**
     * Becomes false when onStop finds another app on top. onResume then refreshes the room status
     * and reconnects, but only after such a trip to the background.
     */
    private Boolean isActive = true;
    /**
     * Whether the list is following the newest line. A new message scrolls the list to the bottom
     * only while this is true or when the message is the user's own.
     */
    private Boolean isVisible  = true;
    /**
     * Set when scrolling stops short of the last row. While it is set, onScroll watches for the
     * bottom to come back into view so it can hide the unread notice.
     */
    private Boolean isScroll  = false;
    /**
     * Last row index recorded when the user stopped scrolling away from the bottom, and 0 while at
     * the bottom. The unread notice can appear only while this is non-zero.
     */
    private int scrollPosition = 0;
    private int lastVisiblePosition;
    /**
     * Index of the last chat row, that is the row count minus 1. onScroll updates it on every
     * scroll callback.
     */
    private int totalItemNUm;
    /**
     * Main-thread Handler that runs mReconnectTask. chatWebsocket creates a new one on each call.
     */
    private Handler chatHandler = null;
    /**
     * Text captured at the last send tap. It is kept so that mReconnectTask can still send it
     * after the socket reopens.
     */
    private String chatEditTexts = "";
    /**
     * False while chatEditTexts waits for a reconnect. settlement sets it back to true when a type
     * 1 message carrying the user's own id arrives.
     */
    private Boolean chatSent  = true;
    /**
     * Portrait height of the video frame, measured once before the first draw. Leaving full screen
     * through the key or a button restores this height, while the type 21 branch uses a fixed
     * 200dp.
     */
    private int videoHeights = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.v("进入直播间","进入直播间");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room);
        // The user bean's fields are read directly here, so a user bean must already be present
        // when the room opens.
        myApplication = (MyApplication) this.getApplication();
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
        userId = myApplication.getUserBean().getUserId();
        nickName = myApplication.getUserBean().getNickName();
        userType = myApplication.getUserBean().getUserType();
        // Keeps the display from sleeping while this window is showing, so the stream plays on
        // without touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent liveInte = getIntent();
        elementId = liveInte.getStringExtra("elementId");
        courseUnit = liveInte.getStringExtra("unitName");
        serverIp = liveInte.getStringExtra("serverIp");
        serverId = liveInte.getStringExtra("serverId");
        // findView runs first because the adapter, the click listeners and the later Handlers all
        // write into these views.
        findView();
        // The first socket is opened only after this request's reply has set viewerId; if the
        // reply fails, viewerId stays 0 and no socket is made.
        getLiveViewer();
        // The adapter draws from LiveChaList itself, which is why settlement only appends to the
        // list and notifies the adapter.
        LiveChatAdapter adapter = new LiveChatAdapter(LiveRoomActivity.this,R.layout.item_chat,LiveChaList);
        chatList.setAdapter(adapter);
        btn_full_screen.setOnClickListener(new fullListener());
        btn_play_video.setOnClickListener(new fullListener());
        btn_video_back.setOnClickListener(new fullListener());
        // These requests run at the same time on OkHttp threads, and their replies may come back
        // in any order. Each reply updates only its own views or state.
        teacherInfo();
        getServerObject();
        speechStatus();
        getServerMessage();
        // The four exercise layouts are inflated once and left detached. settlement puts one of
        // them into the exercise ScrollView for each exercise, and findViewById reaches their
        // children only after that.
        LayoutInflater inflater = LayoutInflater.from(LiveRoomActivity.this);
        judgementView =  inflater.inflate(R.layout.item_judgement, null).findViewById(R.id.ll_judgement_root);
        singleView =  inflater.inflate(R.layout.item_single_choice, null).findViewById(R.id.ll_single_choice_root);
        manyView =  inflater.inflate(R.layout.item_many_choice, null).findViewById(R.id.ll_many_choice_root);
        fillView =  inflater.inflate(R.layout.item_fill, null).findViewById(R.id.ll_fill_root);
        // Reads the frame's laid-out height once, before the first draw, then removes the listener
        // so that later size changes such as full screen do not overwrite videoHeights.
        fl_group.getViewTreeObserver().addOnPreDrawListener(
             new ViewTreeObserver.OnPreDrawListener() {
                 @Override
                 public boolean onPreDraw() {
                     fl_group.getViewTreeObserver().removeOnPreDrawListener(this);
                     videoHeights = fl_group.getMeasuredHeight();
                     Log.d("heights", String.valueOf(videoHeights));
                     return true;
                 }
             }
        );
    }

    /**
     * Binds the view fields from live_room. onCreate calls it once, before anything else touches
     * these views.
     */
    public void findView(){
        btn_full_screen = findViewById(R.id.btn_full_video);
        btn_play_video = findViewById(R.id.btn_play_video);
        btn_video_back = findViewById(R.id.btn_video_back);
        pb_progressbar = findViewById(R.id.pb_progressbar);
        fl_group = findViewById(R.id.fl_group);
        mSurfaceView = findViewById(R.id.surface_view);
        countDownTime = findViewById(R.id.count_down_time);
        countDown1 = findViewById(R.id.count_down1);
        countDown2 = findViewById(R.id.count_down2);
        countDown3 = findViewById(R.id.count_down3);
        countDown4 = findViewById(R.id.count_down4);
        teacherIcon = findViewById(R.id.teacher_icon);
        liveRoomChapter = findViewById(R.id.liveRoom_chapter);
        liveRoomUnit = findViewById(R.id.liveRoom_unit);
        chatEditText = findViewById(R.id.chat_editText);
        chatList = findViewById(R.id.chat_list);
        teacherCourse = findViewById(R.id.teacher_course);
        unreadInfo = findViewById(R.id.unread_info);
        chatInput = findViewById(R.id.chat_input);
        forbidden = findViewById(R.id.forbidden);
        liveExercise = findViewById(R.id.live_exercise);
        exercise = findViewById(R.id.exercise);
        submitBtn = findViewById(R.id.submit_btn);
    }

    //请求直播观众
    public void getLiveViewer(){
        // This Handler is created on the main thread, so websocketConnect runs there when the
        // OkHttp callback posts to it. The message carries nothing, because viewerId is already
        // stored in its field by then.
        @SuppressLint("HandlerLeak") Handler LiveViewerHandler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                websocketConnect();
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // Form body naming the room server and the user, for example serverId=3&userId=42.
        String para = "serverId=" + serverId + "&userId=" + userId;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        // The session cookie and the CSRF header from MyApplication are added to each of the six
        // requests this class makes.
        Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrfToken).url(myApplication.getAppRoot()  + "/android/live/getLiveViewer").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged, so viewerId stays 0 and no socket is opened.
                Log.d("getLiveViewer请求失败", String.valueOf(e.getMessage()));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d("getLiveViewer请求成功", result);
                try {
                    JSONObject res = new JSONObject(result);
                    // A reply without viewerId throws JSONException, which is caught, and then the
                    // Handler is never messaged.
                    viewerId = Integer.valueOf(res.get("viewerId").toString());
                    Message message = new Message();
                    LiveViewerHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取服务器对象
    private void getServerObject(){
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        String para = "serverId=" + serverId;
        Log.d("serverIp: ", serverIp);
        Log.d("serverId: ", serverId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        // Asks the live server itself, over https on serverIp, for the stream. The reply's message
        // field is a JSON string holding playUrl, hence the second parse.
        Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrfToken).url("https://" + serverIp + "/browse/getServerObject").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("getServerObject请求失败", String.valueOf(e.getMessage()));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.v("getServerObject请求成功", result);
                try {
                    JSONObject res = new JSONObject(result);
                    JSONObject msg= new JSONObject(String.valueOf(res.get("message")));
                    playerUrl = String.valueOf(msg.get("playUrl"));
                    // This runs on the OkHttp thread. initPlayer prepares the stream at once;
                    // a surface created later prepares it again.
                    initPlayer();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //初始化播放器
    @SuppressLint("HandlerLeak")
    private void initPlayer() {
        // Each call makes a new player and stores it in mMediaPlayer. The options are set on it
        // here, before playVideo gives it the data source.
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        // mCallback is registered so that later surface events reach it. surfaceCreated is then
        // called directly, because a surface created before the callback was added would never
        // report that event to it.
        mSurfaceView.getHolder().addCallback(mCallback);
        mCallback.surfaceCreated(mSurfaceView.getHolder());
        // Hides the overlay buttons three seconds from now, through mHandler's message 100.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(100), 3000);
    }

    //检查是否在其他地方登录
    private void checkWSocket(){
        // Called from the socket's onClose and asks the live server about this viewer. Only a
        // result of 1 acts: it warns that the account is logged in elsewhere, releases the player
        // and logs the user out 3s later.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // Form body naming the viewer and the client, for example viewerId=57&client=WX. The
        // client value matches the WX suffix of the socket path.
        String para = "viewerId=" + viewerId + "&client=WX";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),para);
        Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID="+sessionId).addHeader("X-CSRF-TOKEN", csrfToken).url("https://" + serverIp + "/browse/checkWSocket").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("checkWSocket请求失败", String.valueOf(e.getMessage()));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.v("checkWSocket请求成功", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Any result other than 1 does nothing here, and the room stays as it is.
                    if(Integer.valueOf(String.valueOf(object.get("result"))) == 1){
                        // Toast needs a Looper on the calling thread. This OkHttp worker thread
                        // gets one here and stays inside Looper.loop() until it quits.
                        Looper.prepare();
                        toast = Toast.makeText(LiveRoomActivity.this, "您的账号已经在其他地方登录！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        // Here release runs on the OkHttp thread, so the stream stops while the
                        // toast is still showing.
                        release();
                        // The logout runs on this Timer's own thread 3s later, after the toast has
                        // had time to show.
                        Timer timers=new Timer();
                        timers.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                emptyMessage();
                            }
                        }, 3000);
                        // The loop quits once the toast has come and gone, giving the OkHttp thread back.
                        new Handler().postDelayed(() -> Looper.myLooper().quit(), 4000);
                        Looper.loop();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //退出登录,清空缓存
    public void emptyMessage(){
        // Logs the user out by clearing the user bean and the saved usermsg entry, then replaces
        // this screen with LoginActivity. It is reached from checkWSocket's timer and from
        // onResume when the user bean is gone.
        Log.v("退出登录","退出登录");
        myApplication.setUserBean(null);
        SharedPreferences sp =getSharedPreferences("moocsp", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("usermsg","");
        // commit writes synchronously, so the entry is already empty when LoginActivity starts.
        editor.commit();
        Intent it = new Intent();
        it.setClass(LiveRoomActivity.this, LoginActivity.class);
        startActivity(it);
        finish();
    }

    //获取主播信息
    private void teacherInfo(){
        // Runs on the main thread and fills the header. The reply's message object gives
        // coursePic, shown through ImgUtil.showImg, and roomName.
        @SuppressLint("HandlerLeak")  Handler teacherInfoHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                try {
                    JSONObject res = new JSONObject(String.valueOf(msg.obj));
                    ImgUtil.showImg(teacherIcon, String.valueOf(res.get("coursePic")), 72);
                    liveRoomChapter.setText(String.valueOf(res.get("roomName")));
                    // The unit name comes from the Intent, not from the reply.
                    liveRoomUnit.setText(courseUnit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        String para = "elementId=" + elementId;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrfToken).url(myApplication.getAppRoot()  + "/teacher/wxLiveMessage").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("wxLiveMessage请求失败", String.valueOf(e.getMessage()));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject msg= new JSONObject(result);
                    Message message = new Message();
                    // message.obj holds the inner JSON value, which the Handler parses again from
                    // its string form.
                    message.obj = msg.get("message");
                    teacherInfoHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //发送聊天信息
    public void sendChat(View view){
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window's decor exists, hence the check before
        // hiding the keyboard.
        View v = getWindow().peekDecorView();
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        chatEditTexts = String.valueOf(chatEditText.getText());
        // forbidden's tag is the mute flag, read as text and parsed to a number: 0 means everyone
        // is muted, and 1 means chat is open. speechStatus and the type 10 and 11 messages set it.
        if(Integer.valueOf(String.valueOf(forbidden.getTag())) == 0){
            toast = Toast.makeText(LiveRoomActivity.this,"管理员开启全员禁言！",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            return;
        }
        // Only the exact empty string is refused, so text made of spaces still goes out.
        if (chatEditTexts.equals("")){
            toast = Toast.makeText(LiveRoomActivity.this,"不能发送空白信息！",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        }else if(clients == null || !clients.isOpen()){
            // chatSent = false marks the text in chatEditTexts as waiting to be sent. mReconnectTask
            // sends it once the socket is open again (or first opens, when the viewer request has
            // not answered yet). The input box is not cleared on this path.
            chatSent = false;
            chatWebsocket();
        }else{
            chatEditText.setText("");
            // Outgoing chat is type 0 and carries the sender's id, nickname, user type and text.
            // Nothing is added to the list here; the list grows only from incoming type 1
            // messages.
            JSONObject chatText = new JSONObject();
            try {
                chatText.put("type",0);
                chatText.put("userId",userId);
                chatText.put("nickName",nickName);
                chatText.put("content",chatEditTexts);
                chatText.put("userType",userType);
                clients.send(String.valueOf(chatText));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //websocket连接
    public void websocketConnect(){
        try {
            clients = new WebSocketClient(new URI("wss://" + serverIp + "/chatWsocket/" + viewerId + "/WX")) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    System.out.println("websocket连接成功");
                }
                @Override
                public void onMessage(String msg) {
                    // The socket delivers its callbacks on its own thread, so each text frame is
                    // handed to markHandler and handled on the main thread.
                    Message message = new Message();
                    message.obj = msg;
                    markHandler.sendMessage(message);
                }
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    super.onWebsocketPong(conn, f);
                }
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Every close, whether local or remote, runs checkWSocket, including the
                    // closes that onStop, onDestroy and the exit paths make themselves.
                    checkWSocket();
                    System.out.println("websocket连接关闭");
                }
                @Override
                public void onError(Exception e) {
                    System.out.println("websocket连接出错");
                }
                @Override
                public void onMessage(ByteBuffer bytes) {
                    System.out.println("websocket返回的字节流消息");
                }
            };
            // connect returns before the handshake ends and onOpen fires later, so
            // clients.isOpen() is still false right after this call. mReconnectTask polls for
            // that.
            clients.connect();
        } catch (Exception ignored) {

        }
    }

    //消息结算
    @SuppressLint("HandlerLeak") Handler markHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // markHandler is built with the activity on the main thread, so settlement and every
            // view change it makes run there.
            settlement(String.valueOf(msg.obj));
        }
    };
    /**
     * Parses one socket message and acts on its integer type: 1 adds a chat line, 10 and 11 mute
     * and unmute, 21 shows an exercise, 31 shows the answer result, 32 toasts about a repeat
     * answer and 666 calls liveEnd. The types are checked one after another rather than as
     * else-ifs, and an unknown type matches none of them. A missing key ends in the catch, and the
     * steps already taken stay done.
     */
    public void settlement(String message){
        try {
            JSONObject data = new JSONObject(message);
            if((Integer) data.get("type") == 1){
                // The line is shown as the nickname followed by a full-width colon, then the text.
                LiveChat = new LiveChatBean(data.get("nickName") + "：",data.get("content").toString());
                // A new scroll listener replaces the old one on each chat message. Only the shared
                // fields carry the scroll state from one listener to the next.
                chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // When scrolling stops above the last row, scrollPosition remembers the
                        // last index. For example, with 10 rows and row 6 as the last one visible,
                        // isScroll becomes true and scrollPosition 9.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (lastVisiblePosition < totalItemNUm) {
                                isScroll = true;
                                scrollPosition = totalItemNUm;
                            }else{
                                isScroll = false;
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        lastVisiblePosition = chatList.getLastVisiblePosition();
                        // The last index is one less than the row count, so 10 rows give 9.
                        totalItemNUm = totalItemCount - 1 ;
                        // While the user is away from the bottom, reaching the last row again
                        // turns following back on, hides the notice and resets scrollPosition to
                        // 0.
                        if (isScroll ) {
                            if (lastVisiblePosition < totalItemNUm) {
                                isVisible = false;
                            }else{
                                isVisible = true;
                                isScroll = false;
                                unreadInfo.setVisibility(View.GONE);
                                scrollPosition = 0;
                            }
                        }
                    }
                });
                // The new line is added before the scroll decision below, so totalItemNUm from the
                // previous scroll lags one row behind the list.
                LiveChaList.add(LiveChat);
                LiveChatAdapter liveChatAdapter = (LiveChatAdapter)chatList.getAdapter();
                liveChatAdapter.notifyDataSetChanged();
                // A message from this user while a send is pending means the queued text got
                // through. chatSent turns true again, and mReconnectTask will not send it a second
                // time.
                if(userId == Integer.valueOf(data.get("userId").toString()) && !chatSent){
                    chatSent = true;
                }
                // The list jumps to the bottom while it is following or when the line is the
                // user's own. Otherwise the unread notice appears if the user stopped away from
                // the bottom, for example with scrollPosition 9 and last index 12.
                if(isVisible || userId == Integer.valueOf(data.get("userId").toString())){
                    chatList.setSelection(chatList.getBottom());
                }else if(scrollPosition != 0 && scrollPosition <= totalItemNUm){
                    unreadInfo.setVisibility(View.VISIBLE);
                }
            }
            // Type 10 shows the mute banner and sets tag 0, so sendChat refuses to send. Type 11
            // hides the banner and sets tag 1.
            if((Integer) data.get("type") == 10){
                forbidden.setVisibility(View.VISIBLE);
                forbidden.setTag(0);
            }
            if((Integer) data.get("type") == 11){
                forbidden.setVisibility(View.GONE);
                forbidden.setTag(1);
            }
            // Type 21 resets the submit button to tag 0, meaning not yet sent, and enables it. It
            // also leaves full screen and swaps the chat and teacher panels for the exercise
            // panel.
            if((Integer) data.get("type") == 21){
                submitBtn.setTag(0);
                submitBtn.setClickable(true);
                submitBtn.setEnabled(true);
                submitBtn.setText("提交");
                submitBtn.setBackgroundResource(R.drawable.corner_cyan);
                if(ISFULLSCREEN){
                    ISFULLSCREEN = false;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // On this path the frame height is 200dp through dp2px, while the key and
                    // button exits from full screen use videoHeights.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,dp2px(this,200));
                    btn_full_screen.setBackground(getResources().getDrawable(R.mipmap.fullscreen));
                    fl_group.setLayoutParams(lp);
                }
                chatInput.setVisibility(View.GONE);
                unreadInfo.setVisibility(View.GONE);
                teacherCourse.setVisibility(View.GONE);
                liveExercise.setVisibility(View.VISIBLE);
                // content is a JSON string. Its pattern and elementId are read here, and its inner
                // content string is mapped by Gson to LiveRoomBean for the question, the
                // explanation and the options.
                content = new JSONObject(String.valueOf(data.get("content")));
                pattern = (int) content.get("pattern");
                exerElementId = String.valueOf(content.get("elementId"));
                Log.v("content",String.valueOf(content));
                Gson gson = new Gson();
                LiveRoomBean liveRoomBean = gson.fromJson(String.valueOf(content.get("content")),new TypeToken<LiveRoomBean>() {}.getType());
                question = liveRoomBean.getQuestion();
                explain = liveRoomBean.getExplain();
                // answerUseTime comes from the outer message, not from the exercise content, and
                // countDownTimes starts counting it down at once.
                answerUseTime = (int) data.get("answerUseTime");
                countDownTimes();
                tvJudgementTitle = findViewById(R.id.tv_judgement_title);
                rgJudgementAnswer = findViewById(R.id.rg_judgement_answer);
                // Each case empties the ScrollView, attaches the matching inflated layout and then
                // finds its children. Clearing the answer container drops the options left from
                // the previous exercise of the same kind.
                switch (pattern){
                    case 0:
                        exercise.removeAllViews();
                        exercise.addView(singleView);
                        tvSingleChoiceNum = findViewById(R.id.tv_single_choice_num);
                        tvSingleChoiceTitle = findViewById(R.id.tv_single_choice_title);
                        tvSingleChoiceTitle.setText(question);
                        rgSingleChoiceAnswer = findViewById(R.id.rg_single_choice_answer);
                        // The check is cleared before the old buttons are removed, so no earlier
                        // choice stays selected in the group.
                        rgSingleChoiceAnswer.clearCheck();
                        rgSingleChoiceAnswer.removeAllViews();
                        // Each option row is 60px high with a 20px bottom margin, and one
                        // LayoutParams object is shared by all rows.
                        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,60);
                        layoutParams.setMargins(0, 0, 0, 20);
                        // Option i becomes a RadioButton labelled and tagged with letterArr[i].
                        // For example, the options 3 and 4 give "A. 3" tagged A and "B. 4" tagged
                        // B.
                        for(int i = 0; i < liveRoomBean.getOptions().length; i++){
                            RadioButton choice = new RadioButton(LiveRoomActivity.this);
                            choice.setText(letterArr[i] + ". " + liveRoomBean.getOptions()[i]);
                            choice.setTag(letterArr[i]);
                            choice.setButtonDrawable(R.drawable.radio_btn_style);
                            choice.setPadding(20,0,20,0);
                            choice.setLayoutParams(layoutParams);
                            rgSingleChoiceAnswer.addView(choice);
                        }
                        break;
                    case 1:
                        exercise.removeAllViews();
                        exercise.addView(manyView);
                        tvManyChoiceNum = findViewById(R.id.tv_many_choice_num);
                        tvManyChoiceTitle = findViewById(R.id.tv_many_choice_title);
                        tvManyChoiceTitle.setText(question);
                        llManyChoiceAnswer = findViewById(R.id.ll_many_choice_answer);
                        llManyChoiceAnswer.removeAllViews();
                        // The list is cleared so that submitAnswer reads only this exercise's
                        // boxes.
                        checkBoxList.clear();
                        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,60);
                        flp.setMargins(0, 0, 0, 20);
                        for(int i = 0; i < liveRoomBean.getOptions().length; i++){
                            CheckBox choice = new CheckBox(LiveRoomActivity.this);
                            choice.setText(letterArr[i] + ". " + liveRoomBean.getOptions()[i]);
                            choice.setTag(letterArr[i]);
                            choice.setButtonDrawable(R.drawable.checkbox_btn_style);
                            choice.setPadding(20,0,20,0);
                            choice.setLayoutParams(flp);
                            llManyChoiceAnswer.addView(choice);
                            checkBoxList.add(choice);
                        }
                        break;
                    case 2:
                        exercise.removeAllViews();
                        exercise.addView(judgementView);
                        tvJudgementNum = findViewById(R.id.tv_judgement_num);
                        tvJudgementTitle = findViewById(R.id.tv_judgement_title);
                        tvJudgementTitle.setText(question);
                        rgJudgementAnswer = findViewById(R.id.rg_judgement_answer);
                        rgJudgementAnswer.clearCheck();
                        rgJudgementAnswer.removeAllViews();
                        RadioGroup.LayoutParams jLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,60);
                        jLayoutParams.setMargins(0, 0, 0, 20);
                        // A judgement always gets the same two buttons, labelled A and B. The tag
                        // text 正确 or 错误 (right or wrong) is itself the answer that gets sent.
                        RadioButton  judgement1 = new RadioButton(LiveRoomActivity.this);
                        RadioButton judgement2 = new RadioButton(LiveRoomActivity.this);
                        judgement1.setText(letterArr[0] + ". 正确");
                        judgement1.setTag( "正确");
                        judgement1.setButtonDrawable(R.drawable.radio_btn_style);
                        judgement1.setPadding(20,0,20,0);
                        judgement1.setLayoutParams(jLayoutParams);
                        judgement2.setText(letterArr[1] + ". 错误");
                        judgement2.setTag("错误");
                        judgement2.setButtonDrawable(R.drawable.radio_btn_style);
                        judgement2.setPadding(20,0,20,0);
                        judgement2.setLayoutParams(jLayoutParams);
                        rgJudgementAnswer.addView(judgement1);
                        rgJudgementAnswer.addView(judgement2);
                        break;
                    case 3:
                        exercise.removeAllViews();
                        exercise.addView(fillView);
                        tvFillNum = findViewById(R.id.tv_fill_num);
                        tvFillTitle = findViewById(R.id.tv_fill_title);
                        tvFillTitle.setText(question);
                        rgFillAnswer = findViewById(R.id.rg_fill_answer);
                        rgFillAnswer.removeAllViews();
                        EditTextList.clear();
                        // One empty single-line box is added per option, and the option text
                        // itself is not shown, so the number of options sets the number of blanks.
                        for(int i = 0; i < liveRoomBean.getOptions().length; i++){
                            EditText choice = new EditText(LiveRoomActivity.this);
                            choice.setWidth(720);
                            choice.setSingleLine();
                            rgFillAnswer.addView(choice);
                            EditTextList.add(choice);
                        }
                        break;
                }
                // The result views are found after the layout is attached and stay hidden until a
                // type 31 message arrives.
                tvAnswerResult = findViewById(R.id.tv_answer_result);
                tvRightAnswer = findViewById(R.id.tv_right_answer);
                tvAnswerResult.setVisibility(View.GONE);
                tvRightAnswer.setVisibility(View.GONE);
            }
            // Type 31 shows whether the answer was right, where isRight 0 means wrong, and shows
            // the correct answer formatted for the current pattern.
            if((Integer) data.get("type") == 31){
                tvAnswerResult.setVisibility(View.VISIBLE);
                tvRightAnswer.setVisibility(View.VISIBLE);
                if(Integer.valueOf(String.valueOf(data.get("isRight"))) == 0){
                    tvAnswerResult.setText("回答错误");
                    tvAnswerResult.setTextSize(12);
                    tvAnswerResult.setTextColor(getResources().getColor(R.color.colorRed));
                }else{
                    tvAnswerResult.setText("回答正确");
                    tvAnswerResult.setTextSize(12);
                    tvAnswerResult.setTextColor(getResources().getColor(R.color.colorGreen));
                }
                switch (pattern){
                    case 0:
                        tvRightAnswer.setText("正确答案：" + data.get("content"));
                        break;
                    case 1:
                        // Multiple choice answers arrive joined by #answer#, so A#answer#C is
                        // shown as A、C.
                        tvRightAnswer.setText("正确答案：" + data.get("content").toString().replace("#answer#","、"));
                        break;
                    case 2:
                        tvRightAnswer.setText("正确答案：" + data.get("content"));
                        break;
                    case 3:
                        // Each fill answer goes on its own line, and #or# alternatives become 或.
                        // For example, x#or#y#answer#z shows x或y on one line and z on the next.
                        String answerContent = data.get("content").toString().replace("#answer#","\n").replace("#or#","或");
                        tvRightAnswer.setText("正确答案：" + answerContent);
                        break;
                }
            }
            // Type 32 raises its toast only while answer time remains; after the countdown has run
            // out, it is silent.
            if((Integer) data.get("type") == 32){
                if(answerUseTime > 0){
                    toast = Toast.makeText(LiveRoomActivity.this,"请勿重复作答！",Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            }
            if((Integer) data.get("type") == 666){
                liveEnd();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //未读消息
    public void unreadInfoView(View view){
        // Jumps the list to the bottom. The onScroll that follows hides the notice once the last
        // row is visible.
        chatList.setSelection(chatList.getBottom());
    }

    //倒计时
    public void countDownTimes(){
        // The countdown of an earlier exercise is stopped, so only one timer counts down.
        if (exerciseTimer != null) {
            exerciseTimer.cancel();
        }
        // A new Timer is made for each exercise and stored in exerciseTimer, so the next exercise
        // or onDestroy can cancel it.
        Timer timer=new Timer();
        exerciseTimer = timer;
        // settlement creates this Handler on the main thread, so the digit updates and the
        // automatic submit run there even though the Timer ticks on its own thread.
        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            @SuppressLint("SetTextI18n")
            public void handleMessage(Message msg) {
                if (msg.what==1) {
                    // Characters 1, 2, 4 and 5 of the text fill the four digit boxes, and index 3
                    // (the colon) is skipped. The boxes depend on DateUtil.formatTime returning
                    // text of that fixed shape.
                    char[] downTime = DateUtil.formatTime(answerUseTime).toCharArray();
                    // countDownTime shows the raw seconds, while the four boxes show the formatted
                    // digits.
                    countDownTime.setText(String.valueOf(answerUseTime));
                    countDown1.setText(String.valueOf(downTime[1]));
                    countDown2.setText(String.valueOf(downTime[2]));
                    countDown3.setText(String.valueOf(downTime[4]));
                    countDown4.setText(String.valueOf(downTime[5]));
                    // At 1 second or less the exercise closes. An unsent answer (tag 0) is
                    // submitted, the panels swap back 3s later and this timer stops. Starting from
                    // 30, tick k leaves 30−k, so the close comes on tick 29, after about 29
                    // seconds.
                    if(answerUseTime <= 1){
                        int autoTag = Integer.valueOf(submitBtn.getTag().toString());
                        Log.v("autoTag",String.valueOf(autoTag));
                        if (autoTag == 0) {
                            submitAnswer();
                        }
                        @SuppressLint("HandlerLeak") Handler liveDisplayHandler = new Handler() {
                            @Override
                            public void handleMessage(@NonNull Message msg) {
                                super.handleMessage(msg);
                                chatInput.setVisibility(View.VISIBLE);
                                teacherCourse.setVisibility(View.VISIBLE);
                                liveExercise.setVisibility(View.GONE);
                            }
                        };
                        Timer delayTimers=new Timer();
                        delayTimers.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 1;
                                liveDisplayHandler.sendMessage(message);
                            }
                        }, 3000);
                        // Cancelling here stops any further ticks; a tick already posted to the
                        // Handler can still arrive once.
                        timer.cancel();
                    }
                }
            };
        };
        TimerTask task = new TimerTask(){
            public void run() {
                // The decrement happens on the Timer thread and the display on the main thread.
                // The first tick comes 1s after scheduling, then one more every second.
                answerUseTime --;
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    //提交作答
    public void submitClick(View view){
        // The tag guards against a second submission: 0 means unsent. After a tap it becomes 1 and
        // the button turns grey, and the countdown sees tag 1 and skips its automatic submit.
        int subTag = Integer.valueOf(view.getTag().toString());
        if(subTag == 0){
            submitBtn.setText("已提交");
            submitBtn.setClickable(false);
            submitBtn.setEnabled(false);
            submitBtn.setBackgroundResource(R.drawable.corner_gray);
            submitBtn.setTag(1);
            submitAnswer();
        }
    }

    /**
     * Builds a type 3 answer for the current pattern, carrying the chosen content, exerElementId
     * and userId, and sends it on clients. Nothing is sent when no option is chosen or every box
     * is empty. It reads the views built by the type 21 branch, so an exercise must already have
     * been shown.
     */
    public void submitAnswer(){
        switch (pattern){
            case 0:
                int indexBtn = rgSingleChoiceAnswer.getCheckedRadioButtonId();
                // getCheckedRadioButtonId gives -1 when nothing is checked, so a positive id means
                // a choice exists. That button's letter tag is what gets sent.
                if (indexBtn > 0){
                    RadioButton singleCheck = findViewById(indexBtn);
                    JSONObject singleAnswer = new JSONObject();
                    String singleContent = singleCheck.getTag().toString();
                    try {
                        singleAnswer.put("type",3);
                        singleAnswer.put("content",singleContent);
                        singleAnswer.put("elementId",exerElementId);
                        singleAnswer.put("userId",userId);
                        clients.send(String.valueOf(singleAnswer));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v("singleAnswer",String.valueOf(singleAnswer));
                }
                break;
            case 1:
                String manyContent = "";
                for (CheckBox checkbox:checkBoxList) {
                    if(checkbox.isChecked()){
                        // Checked boxes are joined in option order with #answer#, and the trailing
                        // separator is cut off, so A and C give A#answer#C.
                        manyContent = manyContent + checkbox.getTag().toString() + "#answer#";
                    }
                }
                if (!TextUtils.isEmpty(manyContent)){
                    JSONObject manyAnswer = new JSONObject();
                    try {
                        manyAnswer.put("type",3);
                        manyAnswer.put("content",manyContent.substring(0,manyContent.lastIndexOf("#answer#")));
                        manyAnswer.put("elementId",exerElementId);
                        manyAnswer.put("userId",userId);
                        clients.send(String.valueOf(manyAnswer));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v("manyAnswer",String.valueOf(manyAnswer));
                }
                break;
            case 2:
                int JudgementIndex = rgJudgementAnswer.getCheckedRadioButtonId();
                if (JudgementIndex > 0){
                    RadioButton JudgementCheck = findViewById(JudgementIndex);
                    JSONObject JudgementAnswer = new JSONObject();
                    String JudgementContent = JudgementCheck.getTag().toString();
                    // The tag is either 正确 or 错误, set when the pair was built, so this check
                    // passes for both buttons.
                    if (!TextUtils.isEmpty(JudgementContent)){
                        try {
                            JudgementAnswer.put("type",3);
                            JudgementAnswer.put("content",JudgementContent);
                            JudgementAnswer.put("elementId",exerElementId);
                            JudgementAnswer.put("userId",userId);
                            clients.send(String.valueOf(JudgementAnswer));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.v("JudgementAnswer",String.valueOf(JudgementAnswer));
                    }
                }
                break;
            case 3:
                String fillContent = "";
                for (EditText editText : EditTextList) {
                    // Empty boxes are skipped rather than kept as blanks, so the boxes x, empty
                    // and z give x#answer#z.
                    if (!TextUtils.isEmpty(editText.getText())){
                        fillContent = fillContent + editText.getText().toString() + "#answer#";
                    }
                }
                if (!TextUtils.isEmpty(fillContent)){
                    JSONObject fillAnswer = new JSONObject();
                    try {
                        fillAnswer.put("type",3);
                        fillAnswer.put("content",fillContent.substring(0,fillContent.lastIndexOf("#answer#")));
                        fillAnswer.put("elementId",exerElementId);
                        fillAnswer.put("userId",userId);
                        clients.send(String.valueOf(fillAnswer));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v("fillAnswer",String.valueOf(fillAnswer));
                }
                break;
        }
    }

    //发言情况
    private void speechStatus(){
        // A reply message of 0 opens the chat (banner hidden, tag 1). Any other value mutes it
        // (banner shown, tag 0), the same states that type 11 and type 10 set.
        @SuppressLint("HandlerLeak") Handler liveSpeechHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if(Integer.parseInt(String.valueOf(msg.obj)) == 0){
                    forbidden.setVisibility(View.GONE);
                    forbidden.setTag(1);
                }else{
                    forbidden.setVisibility(View.VISIBLE);
                    forbidden.setTag(0);
                }
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        String para = "";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrfToken).url("https://" + serverIp + "/browse/speechStatus").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("wxLiveMessage请求失败", String.valueOf(e.getMessage()));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject msg= new JSONObject(result);
                    Message message = new Message();
                    message.obj = msg.get("message");
                    liveSpeechHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //直播状态
    private void getServerMessage(){
        // The live counts as ended only when the reply gives serverId 0 together with an empty
        // serverIp, and then liveEnd leaves the room. onCreate calls this request, and onResume
        // calls it again after each return from the background.
        @SuppressLint("HandlerLeak") Handler liveServerHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                try {
                    JSONObject serverObj = new JSONObject(String.valueOf(msg.obj));
                    // For example, serverId 0 with serverIp "" ends the room, while serverId 0
                    // with any non-empty serverIp leaves it open.
                    if(Integer.parseInt(String.valueOf(serverObj.get("serverId"))) == 0 && serverObj.get("serverIp").equals("")){
                        liveEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        String para = "elementId=" + elementId;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrfToken).url(myApplication.getAppRoot()  + "/teacher/getServerMessage").build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("wxLiveMessage请求失败", String.valueOf(e.getMessage()));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject msg= new JSONObject(result);
                    Message message = new Message();
                    message.obj = msg.get("message");
                    liveServerHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //直播结束
    public void liveEnd(){
        // Called from a type 666 message or from getServerMessage, in both cases on the main
        // thread, which the toast needs.
        toast = Toast.makeText(LiveRoomActivity.this,"直播已结束！",Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
        // The list activity held in the static field (none when the room was opened from a study
        // page) is finished here and started fresh after 2s, so it reloads its list.
        if (LiveListActivity.liveActivity != null) LiveListActivity.liveActivity.finish();
        // After 2s, on the Timer thread, a fresh list screen is started, this screen finishes and
        // the player is released.
        Timer timers=new Timer();
        timers.schedule(new TimerTask() {
            public void run() {
                Intent liveEnd = new Intent();
                liveEnd.setClass(LiveRoomActivity.this,LiveListActivity.class);
                startActivity(liveEnd);
                finish();
                release();
            }
        }, 2000);
    }

    //点击返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen, back only restores the portrait layout and consumes the key. Otherwise
        // the room is left: the screen finishes, the player is released, the socket is closed, and
        // then the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(ISFULLSCREEN){
                ISFULLSCREEN = false;
                teacherCourse.setVisibility(View.VISIBLE);
                chatInput.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,videoHeights);
                btn_full_screen.setBackground(getResources().getDrawable(R.mipmap.fullscreen));
                fl_group.setLayoutParams(lp);
                return true;
            }else{
                finish();
                release();
                if(clients != null && clients.isOpen()){
                    clients.close();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //dp转换px
    public static int dp2px(Context context, float dpValue){
        // Rounds to the nearest pixel: 200dp at density 2.75 gives 200 × 2.75 + 0.5 = 550.5, which
        // the cast truncates to 550.
        float scale=context.getResources().getDisplayMetrics().density;
        return (int) (dpValue*scale+0.5f);
    }

    //播放器的回调函数
    SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Each surface creation starts playVideo on a new thread. So a surface that is
            // destroyed and created again, as after a trip to the background, prepares the stream
            // again.
            if (playerUrl != null && !"".equals(playerUrl)) {
                new Thread() {
                    @Override
                    public void run() {
                        playVideo();
                    }
                }.start();
            }
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Each change of surface size or format attaches the player to the holder again.
            mMediaPlayer.setDisplay(holder);
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Losing the surface stops a playing stream and shows the spinner again, until the
            // next prepare completes and hides it.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                pb_progressbar.setVisibility(View.VISIBLE);
            }
        }
    };

    //live点击监听事件
    class fullListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener serves all three overlay buttons, and they are told apart by view id.
            switch (v.getId()) {
                case R.id.btn_full_video:
                    // Entering full screen hides the keyboard and the side panels, forces
                    // landscape and lets the frame fill its parent. Leaving brings back portrait
                    // and the measured videoHeights.
                    if (ISFULLSCREEN) {
                        ISFULLSCREEN = false;
                        teacherCourse.setVisibility(View.VISIBLE);
                        chatInput.setVisibility(View.VISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,videoHeights);
                        btn_full_screen.setBackground(getResources().getDrawable(R.mipmap.fullscreen));
                        fl_group.setLayoutParams(lp);
                    } else {
                        ISFULLSCREEN = true;
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        View vp = getWindow().peekDecorView();
                        if (vp != null) {
                            imm.hideSoftInputFromWindow(vp.getWindowToken(), 0);
                        }
                        teacherCourse.setVisibility(View.GONE);
                        chatInput.setVisibility(View.GONE);
                        liveExercise.setVisibility(View.GONE);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        btn_full_screen.setBackground(getResources().getDrawable(R.mipmap.smallscreen));
                        fl_group.setLayoutParams(lp);
                    }
                    break;
                case R.id.btn_play_video:
                    // Pause and start toggle on ISPLAYING. Until a player exists, taps on this
                    // button do nothing.
                    if (ISPLAYING && mMediaPlayer != null) {//正在播放
                        mMediaPlayer.pause();
                        ISPLAYING = false;
                        btn_play_video.setBackground(getResources().getDrawable(R.mipmap.smallplay));
                    } else if (mMediaPlayer != null) {//停止播放
                        btn_play_video.setBackground(getResources().getDrawable(R.mipmap.smallpause));
                        mMediaPlayer.start();
                        ISPLAYING = true;
                    }
                    break;
                case R.id.btn_video_back:
                    // The back button first leaves full screen. A second tap leaves the room the
                    // same way the back key does.
                    if (ISFULLSCREEN) {
                        ISFULLSCREEN = false;
                        teacherCourse.setVisibility(View.VISIBLE);
                        chatInput.setVisibility(View.VISIBLE);
                        liveExercise.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,videoHeights);
                        btn_full_screen.setBackground(getResources().getDrawable(R.mipmap.fullscreen));
                        fl_group.setLayoutParams(lp);
                    } else {
                        finish();
                        release();
                        if(clients != null && clients.isOpen()){
                            clients.close();
                        }
                    }
                    break;
            }
        }
    }

    //播放视频
    protected void playVideo() {
        try {
            // reset clears the previous source, so the same player can be prepared again each time
            // a surface is created. prepareAsync returns at once, and PreparedListener starts
            // playback.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(playerUrl);
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.setOnPreparedListener(new LiveRoomActivity.PreparedListener());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("IOException", e.toString());
        }
    }

    /**
     * Implements both listener interfaces, but playVideo registers it only as the IMediaPlayer
     * listener.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener, IMediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer mp) {
            pb_progressbar.setVisibility(View.GONE);
            btn_play_video.setBackgroundResource(R.mipmap.smallpause);
            if (mMediaPlayer != null) {
                ISPLAYING = true;
                mMediaPlayer.start();
                // Once playback starts, the overlay buttons hide after 3s.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(100), 3000);
            }
        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // start-on-prepared is off (initPlayer), so the prepared stream is started here.
            pb_progressbar.setVisibility(View.GONE);
            btn_play_video.setBackgroundResource(R.mipmap.smallpause);
            if (mMediaPlayer != null) {
                ISPLAYING = true;
                mMediaPlayer.start();
                mHandler.sendMessageDelayed(mHandler.obtainMessage(100), 3000);
            }
        }
    }

    //延时隐藏播放、全屏、直播控制按钮
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 100 hides the three overlay buttons. Touches and the start of playback
            // schedule it 3s ahead.
            if (msg.what == 100) {
                btn_full_screen.setVisibility(View.GONE);
                btn_play_video.setVisibility(View.GONE);
                btn_video_back.setVisibility(View.GONE);
            }
        }
    };

    //显示播放、全屏、直播控制按钮
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach this method. A press shows the overlay buttons
        // and schedules them to hide 3s later.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            btn_video_back.setVisibility(View.VISIBLE);
            btn_play_video.setVisibility(View.VISIBLE);
            btn_full_screen.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(100, 3000);
        }
        return true;
    }

    //释放视频资源
    private void release() {
        // Stops and frees the player, then nulls the field so later checks see no player. A second
        // call skips this part.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        IjkMediaPlayer.native_profileEnd();
    }

    //判断app是否在前台
    public static boolean isForeground(Context context) {
        // Compares the package of the newest task's top activity with this app's package.
        // getRunningTasks(1) asks for only that one task.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    //点击回到主页方法（主动触发）
    @Override
    protected void onStop() {
        super.onStop();
        // Only when another app is on top are the socket closed and the player stopped; stopping
        // for a screen of this app keeps both. isActive false tells onResume to rebuild the
        // connection later.
        if(!isForeground(LiveRoomActivity.this)){
            if(clients != null && clients.isOpen()){
                Log.v("后台断开websocket","后台断开websocket");
                clients.close();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                mMediaPlayer.stop();
            }
            Log.v("切换到后台","切换到后台");
            isActive = false;
        }
    }

    //点击回到主页方法（监听验证）
    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a real trip to the background. Room status and mute state are fetched
        // again, a missing user bean sends the user to login, and otherwise a closed socket is
        // reopened through chatWebsocket.
        if (!isActive) {
            Log.d("切换到前台","切换到前台");
            // The icon shows pause. Playback itself resumes through mCallback and playVideo when
            // the surface is created again.
            btn_play_video.setBackground(getResources().getDrawable(R.mipmap.smallpause));
            getServerMessage();
            speechStatus();
            if(myApplication.getUserBean() == null){
                emptyMessage();
            }else{
                if(clients == null || !clients.isOpen()){
                    chatWebsocket();
                    Log.d("前台websokcet断开重连","前台websokcet断开重连");
                }else{
                    Log.d("前台websokcet连接中","前台websokcet连接中");
                }
                isActive = true;
            }
            chatEditText.clearFocus();
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View vp = getWindow().peekDecorView();
            if (vp != null) {
                imm.hideSoftInputFromWindow(vp.getWindowToken(), 0);
            }
        }
    }

    //websocket 重连机制
    private Runnable mReconnectTask = new Runnable() {
        public void run() {
            // Polls once a second on chatHandler's looper until the socket is open. Then a pending
            // chat line, with chatSent false and text present, is sent once, and the polling
            // stops.
            if (clients == null || !clients.isOpen()) {
                // A new client is made only once the previous one has closed: one still connecting
                // is left to finish, and none is made before the viewer request has answered.
                if (clients != null && clients.isClosed()) {
                    websocketConnect();
                }
                chatHandler.postDelayed(this, 1000);
            }else{
                // chatSent stays false after this send, until settlement sees the user's own
                // message arrive.
                if(!chatSent && chatEditTexts != ""){
                    chatEditText.setText("");
                    JSONObject chatText = new JSONObject();
                    try {
                        chatText.put("type",0);
                        chatText.put("userId",userId);
                        chatText.put("nickName",nickName);
                        chatText.put("content",chatEditTexts);
                        chatText.put("userType",userType);
                        clients.send(String.valueOf(chatText));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This clears any other scheduled run; this branch does not post itself again,
                // which ends the polling.
                chatHandler.removeCallbacks(mReconnectTask);
            }
        }
    };

    //websocket出现中断
    private void chatWebsocket(){
        // This is called from the main thread (sendChat, onResume), so the retry task runs on the
        // main looper. A retry task already waiting is replaced, so only one runs.
        if (chatHandler != null) {
            chatHandler.removeCallbacks(mReconnectTask);
        }
        // The Handler binds to the calling thread's looper, and the first check comes 1s later.
        chatHandler = new Handler();
        chatHandler.postDelayed(mReconnectTask, 1000);
    }

    //释放websocket
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the socket here also fires onClose, which sends one more checkWSocket request.
        release();
        if(clients != null && clients.isOpen()){
            clients.close();
        }
        // A retry task still waiting would open the chat again for the closed room.
        if (chatHandler != null) {
            chatHandler.removeCallbacks(mReconnectTask);
        }
        // A countdown still running would send its answer through the closed chat.
        if (exerciseTimer != null) {
            exerciseTimer.cancel();
        }
    }

}
