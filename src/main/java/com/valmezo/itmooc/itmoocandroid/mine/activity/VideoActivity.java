/*
 * Shows a paged, searchable list of videos fetched from the server and plays a chosen one in an
 * overlay. getVideoList posts page, size and title with the session cookie and CSRF header, and
 * its OkHttp callback forwards the parsed JSON to msgHandler. The handler appends each page to the
 * shared videos list, then either builds the adapter (page 1) or refreshes it. The scroll listener
 * requests the next page when the list rests on its last item, page is below totlePage and
 * isLoading is clear; a search clears the list and restarts at page 1. getVideoId builds an
 * AliPlayer for the id in a view's tag and fetches a play auth, then playVideo binds the source
 * and surface; Back tears the player down before it will close the activity.
 */
package com.valmezo.itmooc.itmoocandroid.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.VidAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.bean.VideoBean;
import com.valmezo.itmooc.itmoocandroid.mine.adapter.VideoListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity {

    /**
     * Supplies the app root URL, session id and CSRF token, read afresh for each request.
     */
    private MyApplication myApplication;

    private RecyclerView videoListRecyclerView = null;
    private VideoListAdapter videoListAdapter;
    /**
     * Holds only the page most recently parsed by the handler; the accumulated list is videos.
     */
    private List<VideoBean> videoBeans;
    private List <String> videoCategorys;
    private LinearLayout video_kinds;
    private EditText find_video_name;
    private TextView all_category;
    /**
     * Sent as the "title" form field; stays empty until a search runs or the search box holds
     * text.
     */
    private String find_title = "";

    private PopupWindow playWindow;

    /**
     * Every loaded page is appended here, and the adapter is built over this same list, so addAll
     * followed by notifyDataSetChanged is enough to show a new page.
     */
    private List<VideoBean> videos;

    //视频控件
    private AliPlayer aliyunVodPlayer;
    private SurfaceView surfaceView;
    private ImageView startImg;
    private ImageView stopImg;
    private ImageView startImg_view;
    /**
     * True means the next tap on the surface shows the controls; each tap flips it.
     */
    private TextView viewTime;
    private boolean display = true;
    //各种View
    private RelativeLayout controller_view;
    private RelativeLayout player_view;
    //判断视频是否播放
    private boolean isPlaying = false;



    long mExitTime = 0;

    //分页
    LinearLayoutManager linearLayoutManager;
    Handler handler;
    /**
     * Updated on every scroll from linearLayoutManager; compared with the adapter's item count to
     * detect the bottom.
     */
    int lastVisibleItem;
    /**
     * 1-based page number sent to the server; raised before a next-page request and lowered again
     * by what 2 if that request fails.
     */
    int page = 1;
    /**
     * Recomputed from "count" in each page reply; it is 0 before the first reply, so page <
     * totlePage is false until then.
     */
    int totlePage;
    /**
     * Set by the scroll listener before a next-page request so that only one such request is in
     * flight at a time.
     */
    boolean isLoading = false;
    /**
     * Page size sent to the server and used to work out totlePage.
     */
    int size = 10;
    /**
     * Footer that shows "loading more", "no more videos" or an empty first page; text_top is shown
     * while a new search waits for its page 1.
     */
    private TextView text_bottom;
    private TextView text_top;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videolist);
        myApplication = (MyApplication) getApplication();
        find_video_name = findViewById(R.id.find_video_name);
        videoListRecyclerView = findViewById(R.id.video_list);
        text_bottom = findViewById(R.id.text_bottom);
        text_top = findViewById(R.id.text_top);

        videos = new ArrayList<>();

        player_view = findViewById(R.id.player_view);


        // Order matters little here, because getVideoList only enqueues a request; its reply
        // arrives later through msgHandler, which builds the adapter.
        getFindTitle();

        getVideoList();

        scrollListener();
    }


    /**
     * 获取搜索视频名称
     */
    public void getFindTitle(){
        // On the keyboard's search action the list restarts: videos cleared, page reset to 1 and
        // text_top shown until the handler's page-1 branch rebuilds the adapter.
        find_video_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    find_title = find_video_name.getText().toString().trim();
                    Log.v("搜索",find_title);
                    videos.clear();
                    text_bottom.setVisibility(View.GONE);
                    text_top.setVisibility(View.VISIBLE);
                    page = 1;
                    getVideoList();

                    InputMethodManager manager = (InputMethodManager) find_video_name.getContext()
                            .getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard after a search; returning true marks the action as
                    // handled, while other actions return false for default handling.
                    manager.hideSoftInputFromWindow((getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    return true;
                }


                return false;
            }
        });
    }

    /**
     * 获取视频列表
     */
    public void getVideoList(){


        // A non-empty box refreshes find_title, so later pages keep using the current text; an
        // empty box leaves find_title as the last search set it.
        if(!find_video_name.getText().toString().trim().equals("")){
            find_title = find_video_name.getText().toString().trim();
        }

        // A new client is built for each request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        RequestBody requestBody = new FormBody.Builder()
                .add("page",page + "")
                .add("size",size + "")
                .add("title",find_title)
                .build();

        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();

        Request request = new Request.Builder()
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/mine/videoPageList")
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the call off the main thread, so both callbacks hand their results to
        // msgHandler rather than touching views.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败了
                Log.v("请求失败",e.toString());
                // Reports the failure as what 2 so that a next-page request can roll back its page
                // number.
                msgHandler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed whatever the HTTP status; a body that is not JSON lands in
                // the catch and is reported as what 2.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message videoMsg = new Message();
                    videoMsg.obj = jsonObject;
                    videoMsg.what = 0;
                    msgHandler.sendMessage(videoMsg);


                } catch (JSONException e) {
                    Log.v("响应异常",e.toString());
                    msgHandler.sendEmptyMessage(2);
                }
            }
        });
    }


    /**
     * Called for each page-1 reply, so every new search gets a fresh adapter over videos; the
     * manager is kept in linearLayoutManager because onScrolled reads positions from it.
     */
    private void listVideos(){
        videoListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        linearLayoutManager = new LinearLayoutManager(this);
        videoListRecyclerView.setLayoutManager(linearLayoutManager);
        videoListAdapter = new VideoListAdapter(videos,this);
        videoListAdapter.notifyDataSetChanged();
        videoListRecyclerView.setAdapter(videoListAdapter);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views; what 0 carries a video page, what 1 carries the
     * category reply and what 2 says a page did not come.
     */
    private Handler msgHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 0://视频
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // The reply is nested: "message" is itself a JSON string, whose "result"
                        // is the JSON array of videos for this page and whose "count" is the total
                        // number of matches.
                        String message = jsonObject.getString("message");
                        JSONObject jsonMap = new JSONObject(message);
                        String resurt = jsonMap.getString("result");
                        int count = jsonMap.getInt("count");
                        Gson gson = new Gson();
                        videoBeans = gson.fromJson(resurt, new TypeToken<List<VideoBean>>(){}.getType());
                        if (videoBeans != null) {
                            // Ceiling division: count 25 with size 10 gives 25 % 10 = 5 > 0, so 2
                            // + 1 = 3 pages; count 20 gives exactly 2; count 0 gives 0.
                            if (count % size > 0) {
                                totlePage = count / size + 1;
                            }else {
                                totlePage = count / size;
                            }
                            // Cleared when a reply parses into a non-null list (or by what 2 when
                            // the page did not come), which is what lets the scroll listener ask
                            // for another page.
                            isLoading = false;
                            videos.addAll(videoBeans);
                            // Page 1 needs the adapter built; later pages only need the existing
                            // adapter told that the list has grown.
                            if (page == 1) {
                                text_top.setVisibility(View.GONE);
                                listVideos();
                            }else {
                                videoListAdapter.notifyDataSetChanged();
                            }
                        }
                        // A search with no matches leaves the list empty, so the footer is shown
                        // in its place.
                        if (videoBeans != null && videoBeans.isEmpty() && page == 1) {
                            text_bottom.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Posted to this same handler, so it is handled as a separate what-2
                        // message after this one returns.
                        sendEmptyMessage(2);
                    }
                    break;
                // The category reply is only logged.
                case 1:
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String message = jsonObject.getString("message");
                        Log.v("视屏分类：",message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2://下一页加载失败：页码退回，底部提示收起，滑到底可再次加载
                    // Only a next-page request sets isLoading, so a failed page-1 or search
                    // request leaves page at 1. Example: a failed page-2 request takes page back
                    // to 1, and the next rest at the bottom asks for page 2 again.
                    if (isLoading) {
                        isLoading = false;
                        page --;
                        text_bottom.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public void scrollListener(){
        videoListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The bottom is reached when the last visible index plus one equals the item
                // count, e.g. index 9 of 10 items, and only once scrolling has stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == videoListAdapter.getItemCount() && !isLoading){
                    if (page < totlePage){
                        Log.e("duanlian","onScrollStateChanged: 进来了");
                        isLoading = true;
                        // Scroll callbacks already run on the main thread, so runOnUiThread runs
                        // this block at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                text_bottom.setText("正在加载更多...");
                                text_bottom.setVisibility(View.VISIBLE);
                                // Raised before the request so getVideoList sends the new page
                                // number; the reply then takes the handler's non-page-1 branch.
                                page ++;
                                getVideoList();
                            }
                        });

                    }else {
                        text_bottom.setText("没有其他视频了");
                        text_bottom.setVisibility(View.VISIBLE);
                    }
                }
                // Resting above the bottom with no load in flight hides any leftover footer text.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 < videoListAdapter.getItemCount() && !isLoading){
                    text_bottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Depends on listVideos having set linearLayoutManager before the list can scroll.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }


    public void getVideoId(View view){



        // 100 is on the 0–255 alpha scale of the overlay's background drawable.
        player_view.getBackground().setAlpha(100);//设置透明度为0.4，即40%
        player_view.setVisibility(View.VISIBLE);
        // From here Back closes the overlay and releases the player instead of finishing the
        // activity.
        isPlaying = true;
        // The video id travels in the tapped view's tag.
        String videoId = view.getTag().toString().trim();
        Log.v("VideoId",videoId);

        surfaceView = findViewById(R.id.video_player);
        startImg = findViewById(R.id.play_start);
        stopImg = findViewById(R.id.play_stop);
        startImg_view = findViewById(R.id.img_start);

        viewTime = findViewById(R.id.play_time);
        controller_view = findViewById(R.id.controller_view);

        //创建player对象
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(this);
        // With autoplay on, playback begins as soon as prepare completes, without a call to start.
        aliyunVodPlayer.setAutoPlay(true);

        //监听视频播放状态
        //播放完成事件
        aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {

            @Override
            public void onCompletion() {
                aliyunVodPlayer.stop();
            }
        });

        //出错事件
        aliyunVodPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {

            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });

        //准备成功事件
        aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {

            @Override
            public void onPrepared() {
            }
        });

        // Each tap on the picture toggles the control bar, using display to remember the current
        // state.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (display){
                    controller_view.setVisibility(View.VISIBLE);
                    display = false;
                }else {
                    controller_view.setVisibility(View.GONE);
                    display = true;
                }
            }
        });

        // Pausing swaps the stop icon for both start icons; playStart swaps them back.
        stopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliyunVodPlayer.pause();
                stopImg.setVisibility(View.GONE);
                startImg.setVisibility(View.VISIBLE);
                startImg_view.setVisibility(View.VISIBLE);
            }
        });

        aliyunVodPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    Log.d("time", "" + infoBean.getExtraValue());
                    // The position is treated as milliseconds and cut to whole seconds: 83500
                    // becomes 83, shown as "01:23".
                    int playNowTime = (int)infoBean.getExtraValue() / 1000;

                    String time = progressToTime(playNowTime);

                    viewTime.setText(time);

                }
            }
        });


        // Called last, so every listener is in place before the source is set in playVideo.
        getPlayAuth(videoId);
    }

    /**
     * Needs a player from getVideoId; after Back the field is null.
     */
    public void playStart(View view){
        aliyunVodPlayer.start();
        stopImg.setVisibility(View.VISIBLE);
        startImg.setVisibility(View.GONE);
        startImg_view.setVisibility(View.GONE);
        controller_view.setVisibility(View.GONE);
    }


    //获取播放凭证
    public void getPlayAuth(String videoId){
        // The reply's "message" field is the play auth string; a failed request is only logged,
        // leaving the overlay open with no source.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        RequestBody requestBody = new FormBody.Builder()
                .add("VideoId",videoId)
                .build();

        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();


        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/teacher/getPlayAuth")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败了
                Log.v("请求失败",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String playAuth = jsonObject.getString("message");

                    // playVideo works on the player and the surface, so it is moved from OkHttp's
                    // thread to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playVideo(videoId,playAuth);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 播放视频
     */
    public void playVideo(String videoId,String playAuth){
        // Pairs the video id with its play auth as the player's data source.
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(videoId);
        vidAuth.setPlayAuth(playAuth);

        aliyunVodPlayer.setDataSource(vidAuth);
        // With autoplay set in getVideoId, preparing is enough to start playback.
        aliyunVodPlayer.prepare();
        aliyunVodPlayer.redraw();
        aliyunVodPlayer.enableLog(false);

        SurfaceHolder holder = surfaceView.getHolder();
        // The player draws on the holder's current surface; the callback below covers the surface
        // going away.
        aliyunVodPlayer.setSurface(holder.getSurface());
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {


            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // The null check matters because Back may already have released the player and
                // cleared the field.
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.stop();
                    aliyunVodPlayer.release();
                    aliyunVodPlayer.setDisplay(null);
                }
            }
        });
    }


    /**
     * 获取视频分类
     */
    public void getVideoCategorys(){
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // Empty form: the request sends only the cookie and CSRF header, and its reply goes to the
        // handler as what 1.
        RequestBody requestBody = new FormBody.Builder()
                .build();

        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();


        Request request = new Request.Builder()
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/mine/videoCategoryList")
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败了
                Log.v("请求失败",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 1;
                    msgHandler.sendMessage(msg);
                } catch (JSONException e) {
                    Log.v("响应异常",e.toString());
                }
            }
        });
    }



    /**
     * Closes the activity whether or not a video is playing.
     */
    public void goback(View v){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is up, Back hides it and stops and releases the player; returning true
        // consumes the key so the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isPlaying)
        {
            player_view.setVisibility(View.GONE);
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
            aliyunVodPlayer.setDisplay(null);
            // Released: the surface callback, called when the hidden overlay's surface goes,
            // finds no player to stop again.
            aliyunVodPlayer = null;
            isPlaying = false;
            mExitTime = System.currentTimeMillis();
            return true;
        }else if ((keyCode == KeyEvent.KEYCODE_BACK) && !isPlaying){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将秒数换成时分秒格式
     */
    public String progressToTime(int progress){
        // Formats seconds as mm:ss, or h:mm:ss once an hour is reached: 0 gives "00:00", 83 gives
        // "01:23", and 3725 gives 1 hour, 125 % 60 = 5 seconds, 125 / 60 = 2 minutes, so
        // "1:02:05". Hours are not zero-padded.
        if (progress == 0){
            return "00:00";
        }else {
            int hour = progress / 3600;
            int tempProgress = progress % 3600;
            int min = tempProgress / 60;
            int sec = tempProgress % 60;

            String str = null;

            if (hour > 0) {
                str = hour + ":" + ((min > 9) ? min : ("0" + min)) + ":" + ((sec > 9) ? sec : ("0" + sec));
            } else {
                str =  ((min > 9) ? min : ("0" + min)) + ":" + ((sec > 9) ? sec : ("0" + sec));
            }

            return str;
        }
    }


}
