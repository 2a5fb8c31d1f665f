/*
 * Shows one course's introduction and plays its intro video with the Aliyun player. onCreateView
 * inflates the layout once and calls getCourse, which posts the course ID with the session cookie
 * and CSRF header. The parsed JSON goes through msgHandler, which fills the text and image views
 * and stores the course's video URL as the surface's tag. A tap on the start image runs
 * playCourseVideo, which builds a player, wires its listeners and controls, then calls
 * getPlayAuth; that response passes the tag value and the auth string to playVideo, which sets the
 * source and surface. playVideo relies on the player and videoId that playCourseVideo set first.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.VidAuth;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.GlideRoundImage;
import com.valmezo.itmooc.itmoocandroid.common.util.HtmlUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.course.bean.VideoBean;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.CourseBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//课程设置Fragment
public class CourseSettingFragment extends Fragment {

    /**
     * Inflated once and kept across view recreation, so later onCreateView calls reuse it and the
     * views already looked up from it.
     */
    private View mView;//需要一个View对象
    private Context context;
    private MyApplication myApplication;
    private long courseId;
    private TextView jianjie_detail, gailan_detail, study_time, study_befor;
    private ImageView course_pic,introduce_videopic;
    private SurfaceView play;
    private RelativeLayout introduce_controller_view;
    private ImageView introduce_img_start,introduce_play_start, introduce_play_stop;
    private TextView introduce_play_time;
    private CourseBean courseBean;
    private VideoBean videoBean;
    private String videoId;
    private String playAuth;
    /**
     * True while the controller overlay is hidden; each tap on the video surface flips it.
     */
    private boolean display = true;

    /**
     * The given context is kept and used for Glide and for creating the player, rather than the
     * fragment's own context.
     */
    public CourseSettingFragment(MyApplication myApplication, long courseId,Context context) {
        this.myApplication = myApplication;
        this.courseId = courseId;
        this.context=context;
    }

    //视频播放
    private AliPlayer aliyunVodPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Inflated with no parent; onDestroyView detaches it again so the same view can be
            // returned next time.
            mView = inflater.inflate(R.layout.fragment_coursesetting, null);
            jianjie_detail = mView.findViewById(R.id.jianjie_Detail);
            gailan_detail = mView.findViewById(R.id.gailan_Detail);
            course_pic = mView.findViewById(R.id.course_pic);
            play = mView.findViewById(R.id.jieshao_play);
            study_time = mView.findViewById(R.id.study_time);
            study_befor = mView.findViewById(R.id.study_befor);
            introduce_controller_view = mView.findViewById(R.id.introduce_controller_view);
            introduce_img_start = mView.findViewById(R.id.introduce_img_start);
            introduce_play_start = mView.findViewById(R.id.introduce_play_start);
            introduce_play_stop = mView.findViewById(R.id.introduce_play_stop);
            introduce_play_time = mView.findViewById(R.id.introduce_play_time);
            introduce_videopic = mView.findViewById(R.id.introduce_videopic);
        }
        // Runs on every onCreateView, so returning to this fragment fetches the course again and
        // refills the views.
        getCourse();

        // First-play listener; playCourseVideo replaces it with one that resumes the player it
        // already built.
        introduce_img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playCourseVideo();
            }
        });
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept view is taken out of its container so it has no parent when onCreateView hands
        // it back again.
        if (mView != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    /**
     * 获取课程数据
     */
    public void getCourse() {
        // A new client is built for each call, and the form carries only courseId.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        RequestBody requestBody = new FormBody.Builder()
                .add("courseId", String.valueOf(courseId))
                .build();

        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();

        // Session and CSRF values come from the application; this endpoint returns the course and
        // its video together.
        Request request = new Request.Builder().addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrfToken).url(myApplication.getAppRoot() + "/android/course/getCourseAndVideo").post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("请求失败", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's worker thread, so the parsed object is handed to msgHandler
                // instead of touching views here. A body that is not JSON is only logged, and the
                // views keep their layout contents.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message message = new Message();
                    message.obj = jsonObject;
                    msgHandler.sendMessage(message);
                } catch (JSONException e) {
                    Log.v("响应异常", e.toString());
                }
            }
        });
    }

    /**
     * Created with the fragment, so messages run on the looper of the thread that constructed it.
     * The response's "message" field is itself a JSON string holding "course" and "video" strings,
     * each parsed with Gson.
     */
    private Handler msgHandler = new Handler() {
        //handleMessage为处理消息的方法
        public void handleMessage(Message msg) {

            try {
                JSONObject courseVideo = (JSONObject) msg.obj;
                JSONObject jsonMap = new JSONObject(courseVideo.getString("message"));
                String course = jsonMap.getString("course");
                String video = jsonMap.getString("video");
                Gson gson = new Gson();
                courseBean = gson.fromJson(course, CourseBean.class);
                // An empty video string means no intro video: videoBean stays null and the video
                // cover is not loaded.
                if (!video.equals("")){
                    videoBean=gson.fromJson(video,VideoBean.class);
                    String img = ImgUtil.getImgUrl(videoBean.getCoverUrl());
                    Glide.with(context).load(img).into(introduce_videopic);
                }
                jianjie_detail.setText(courseBean.getDescription());
                gailan_detail.setText(HtmlUtil.delHTMLTag(courseBean.getContentPreview()));

                String img = ImgUtil.getImgUrl(courseBean.getPic());
                Glide.with(context).load(img).transform(new CenterCrop(context), new GlideRoundImage(context)).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(course_pic);
                // This tag is what playCourseVideo checks before playing and then reads as the
                // video ID.
                play.setTag(courseBean.getVideoUrl());
                // For example 3 shows "每周3小时"; zero or a negative value shows "暂无设置".
                if (courseBean.getTimePerWeek() > 0) {
                    study_time.setText("每周" + courseBean.getTimePerWeek() + "小时");
                } else {
                    study_time.setText("暂无设置");
                }
                // A null preKnowledge throws here and lands in the Throwable branch below, so this
                // text keeps its layout value.
                if (!courseBean.getPreKnowledge().equals("")) {
                    study_befor.setText(courseBean.getPreKnowledge());
                } else {
                    study_befor.setText("暂无设置");
                }

            } catch (JSONException e) {
                Log.v("返回数据异常", e.toString());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };

    /**
     * 播放视频
     */
    public void playCourseVideo() {
        // Until the course response has put a video URL on the surface's tag there is nothing to
        // play, and the tap leaves the screen as it is.
        if (play.getTag() == null) {
            return;
        }
        // Swaps the cover and the start image for the video surface before the player exists.
        introduce_videopic.setVisibility(View.GONE);
        introduce_img_start.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);
        // The tag holds a value here, set by the course response. trim drops surrounding
        // whitespace.
        videoId = mView.findViewById(R.id.jieshao_play).getTag().toString().trim();
        // Each call builds a new player and overwrites the field; the resume controls call this
        // only when the field is null.
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(context);

        // Playback begins as soon as preparation finishes, so playVideo never has to call start.
        aliyunVodPlayer.setAutoPlay(true);
        //视频播放时结束
        aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // At the end the player is stopped but kept; the start controls then call start on
                // it again.
                aliyunVodPlayer.stop();
            }
        });
        //视频播放出现错误
        aliyunVodPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {

            }
        });
        //准备完成时触发
        aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {

            }
        });

        aliyunVodPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // 信息码 2：当前播放进度（毫秒）
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    Log.d("time", infoBean.getExtraValue() + "");
                    // The extra value is in milliseconds and the cast binds before the division,
                    // so 65400 becomes 65 seconds and shows "01:05".
                    int playNowTime = (int) infoBean.getExtraValue()/1000;
                    String time=progressToTime(playNowTime);
                    introduce_play_time.setText(time);
                }
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap shows the controller overlay, the next hides it, and so on.
                if (display) {
                    introduce_controller_view.setVisibility(View.VISIBLE);
                    display = false;
                } else {
                    introduce_controller_view.setVisibility(View.GONE);
                    display = true;
                }
            }
        });

        introduce_play_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aliyunVodPlayer != null) {
                    // Pauses only; the player is kept so either start control can resume it, and
                    // both start controls are shown again.
                    aliyunVodPlayer.pause();
                }
                introduce_play_stop.setVisibility(View.GONE);
                introduce_play_start.setVisibility(View.VISIBLE);
                introduce_img_start.setVisibility(View.VISIBLE);
            }
        });

        introduce_play_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A player released with its surface is replaced by a new one, as on the first tap.
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.start();
                } else {
                    playCourseVideo();
                }
                introduce_play_stop.setVisibility(View.VISIBLE);
                introduce_img_start.setVisibility(View.GONE);
                introduce_play_start.setVisibility(View.GONE);
                introduce_controller_view.setVisibility(View.GONE);
            }
        });

        // Replaces the listener set in onCreateView, so a later tap on the big start image resumes
        // this player instead of building another.
        introduce_img_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A player released with its surface is replaced by a new one, as on the first tap.
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.start();
                } else {
                    playCourseVideo();
                }
                introduce_play_stop.setVisibility(View.VISIBLE);
                introduce_img_start.setVisibility(View.GONE);
                introduce_play_start.setVisibility(View.GONE);
                introduce_controller_view.setVisibility(View.GONE);
            }
        });
        // Comes after videoId and the player are set, since the auth response hands both on to
        // playVideo.
        getPlayAuth();
    }

    /**
     * 获取视频播放凭证
     */
    public void getPlayAuth() {
        // Posts the video ID read from the tag; the response's "message" field is the play auth
        // string.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        RequestBody requestBody = new FormBody.Builder()
                .add("VideoId", videoId)
                .build();

        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();
        Request request = new Request.Builder().post(requestBody).addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrfToken).url(myApplication.getAppRoot() + "/teacher/getPlayAuth").build();
        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("请求失败", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // playVideo is called from this OkHttp worker thread. A response that is not
                    // JSON or lacks "message" is only printed, and the player is left without a
                    // source.
                    playAuth = jsonObject.getString("message");
                    playVideo(videoId, playAuth);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 加载视频
     */
    public void playVideo(String videoId, String playAuth) {

        // Pairs the video ID with its play auth as the player's source; setDataSource has to come
        // before prepare.
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(videoId);
        vidAuth.setPlayAuth(playAuth);
        aliyunVodPlayer.setDataSource(vidAuth);

        //准备播放
        aliyunVodPlayer.prepare();
        aliyunVodPlayer.redraw();
        aliyunVodPlayer.enableLog(false);

        SurfaceView surfaceView;
        surfaceView = mView.findViewById(R.id.jieshao_play);

        SurfaceHolder holder = surfaceView.getHolder();
        // Binds the surface the holder has right now; the callback below releases the player when
        // that surface is destroyed.
        aliyunVodPlayer.setSurface(holder.getSurface());
        //播放器SurfaceView生命周期回调
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stop and release the player once its surface is gone. The field is cleared, so
                // the resume controls build a new player instead of calling the released one.
                if (aliyunVodPlayer != null) {
                    //停止播放
                    aliyunVodPlayer.stop();
                    //释放播放器
                    aliyunVodPlayer.release();
                    //置空播放器
                    aliyunVodPlayer.setDisplay(null);
                    aliyunVodPlayer = null;
                }
            }
        });
    }

    /**
     * 将秒转换为时分秒
     * @param progress
     * @return
     */
    public String progressToTime(int progress) {
        // Zero returns "00:00" at once. Hours appear only when nonzero and are not padded: 3725
        // gives 1 hour, rest 125, 2 minutes, 5 seconds, so "1:02:05"; 125 gives "02:05".
        if (progress == 0) {
            return "00:00";
        } else {
            int hour = progress / 3600;
            int rest = progress % 3600;
            int min = rest / 60;
            int sec = rest % 60;

            String timeText;
            if (hour > 0) {
                // Minutes and seconds under 10 get a leading zero; 9 becomes "09", while 10 is
                // written as is.
                timeText = hour + ":" + (min > 9 ? min : "0" + min) + ":" + (sec > 9 ? sec : "0" + sec);
            } else {
                timeText = (min > 9 ? min : "0" + min) + ":" + (sec > 9 ? sec : "0" + sec);
            }
            return timeText;
        }
    }


}
