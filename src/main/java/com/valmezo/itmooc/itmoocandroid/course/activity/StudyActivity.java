/*
 * Shows the units of a course outline as swipeable pages, with a side drawer of unit names, and
 * holds the click handlers that the unit pages use: video playback, in-video questions, task
 * lists, answer submission and entering a live room. onCreate reads the outline id, then
 * getUnitsData loads the units, builds one StudyUnitFragment per unit, opens the unit whose id
 * matches and reports each selected unit through updateStudyUnit. startPlayVideo opens a
 * full-screen player popup and asks for a play auth; playVideo then builds an AliPlayer that, once
 * prepared, fetches checkpoint seconds so bindPlayerChange can pause at each one and show a
 * question. The fields aliyunVodPlayer, surface, playWindow and taskWindow are shared by these
 * callbacks and hold only the latest instance. Each server call posts with the session cookie and
 * CSRF token from MyApplication, and most expect JSON whose "result" is "1" on success and whose
 * "message" carries the payload or an error text.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.VidAuth;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mylhyl.circledialog.res.values.CircleDimen;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.HtmlUtil;
import com.valmezo.itmooc.itmoocandroid.course.adapter.StudyAdapter;
import com.valmezo.itmooc.itmoocandroid.course.adapter.StudyVideoTaskAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.ElementBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.fragment.StudyUnitFragment;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveRoomActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CancelAdapt marks this activity so the AutoSize library leaves its screen density unadapted,
 * which keeps the pixel sizes computed below as raw device pixels.
 */
public class StudyActivity extends AppCompatActivity implements CancelAdapt {

    static {
        // DIALOG_RADIUS is a static field of the dialog library, so this value applies to every
        // CircleDialog the process builds after this class is loaded, not only dialogs opened
        // here.
        CircleDimen.DIALOG_RADIUS = 20;
    }

    private MyApplication myApplication;
    /**
     * Sent as the "outlineId" parameter and also compared with each unit's id to choose the first
     * page shown.
     */
    private long outlineId;
    private Gson gson;
    private SlidingTabLayout unitList;
    private ViewPager viewPager;

    /**
     * Stays null until getUnitsData succeeds; its positions match the pages in fragments and the
     * titles in unitNameList, and updateStudyUnit indexes into it by page position.
     */
    private List<OutlineBean> outlineBeanList = null;
    private ArrayList<Fragment> fragments;
    private String[] unitNameList;//单元名称，作为分页标题

    /**
     * Built once by initUnitList after the units arrive; selectUnitName reads its rows.
     */
    private PopupWindow unitWindow;
    /**
     * Holds the task popup opened most recently, either an in-video question or a task list;
     * pageBack and the "继续" button in submitTask dismiss whichever one it points to.
     */
    private PopupWindow taskWindow;
    /**
     * Replaced on each startPlayVideo; changePlayBtn finds the play button inside its content
     * view.
     */
    private PopupWindow playWindow;
    /**
     * Pixel width captured once in onCreate; it sets the video height and is passed to
     * StudyAdapter.
     */
    private int screenWidth;
    private TextureView textureView;
    /**
     * Set when the video texture becomes available and cleared when it is destroyed; playVideo
     * hands whatever it holds at that moment to the new player.
     */
    private Surface surface;
    private AliPlayer aliyunVodPlayer;
    /**
     * Highest whole second reported so far for the current video; bindPlayerChange resets it to 0.
     */
    private long currentPosition = 0;

    private List<ElementBean> taskList;//课程随堂作业

    /**
     * Created by initLiveClick and handed to every StudyUnitFragment built in getUnitsData.
     */
    private View.OnClickListener liveClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("进入页面", "单元学习");
        // The unit pages are built anew once getUnitsData answers (StudyUnitFragment has no
        // no-argument constructor), so the saved state is not passed on to restore them.
        super.onCreate(null);
        setContentView(R.layout.activity_study);
        myApplication = (MyApplication) getApplication();
        // Defaults to 0 when the intent has no "outlineId" extra; then page 0 opens unless a unit
        // has id 0.
        outlineId = getIntent().getLongExtra("outlineId", 0);

        gson = new Gson();
        unitList = findViewById(R.id.unit_list);
        viewPager = findViewById(R.id.unit_pages);
        fragments = new ArrayList<Fragment>();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Read once; the video height and the adapters use this value for the life of this
        // instance.
        screenWidth = dm.widthPixels;
        /**
         *创建完所有视图后再获取单元数据，否则页面滑动事件会被覆盖
         * **/
        getUnitsData();

        // getUnitsData only sends a request, and its handler runs later on the main thread, so
        // liveClickListener is already set when the fragments are created there.
        initLiveClick();

        //返回按钮
        ImageView backPage = findViewById(R.id.page_back);
        backPage.setOnClickListener(v -> {
            // Closing the activity leads to onDestroy, which releases the current player.
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player of the last video is only stopped when its page closes; it is released here.
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.release();
        }
    }

    /**
     * Loads the units of the outline, builds the tab pages and the drawer, and registers the page
     * listener. An empty list only shows a toast, so no pages, drawer or toggle handler are set
     * up.
     */
    public void getUnitsData() {
        RequestParams params = new RequestParams();
        params.put("outlineId", outlineId);
        AsyncHttpClient client = new AsyncHttpClient();
        // Each request builds its own client and copies the session id and CSRF token current at
        // call time, so later changes in MyApplication apply from the next request on.
        client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());//保持jsession
        client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
        String url = myApplication.getAppRoot() + "/android/course/getStudyUnits";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                String result = new String(responseBody);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    // getString throws if a key is missing; the catch below only logs it, so the
                    // user sees nothing.
                    String dataResult = resultObject.getString("result");
                    String dataMsg = resultObject.getString("message");
                    if (dataResult.equals("1")) {
                        // The message field is itself a JSON text holding the array, which Gson
                        // turns into OutlineBean objects.
                        outlineBeanList = gson.fromJson(dataMsg, new TypeToken<List<OutlineBean>>() {
                        }.getType());
                        if (outlineBeanList.size() == 0) {//没有单元数据
                            Toast toast = Toast.makeText(StudyActivity.this, "没有单元数据", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            Log.d("单元个数", "" + outlineBeanList.size());
                            unitNameList = new String[outlineBeanList.size()];
                            // i is the running page index; j keeps the index of the unit whose id
                            // equals outlineId, stays 0 when none match, and takes the last match
                            // if several do. For unit ids 11, 12, 13 and outlineId 12, j ends as
                            // 1.
                            int i = 0, j = 0;
                            for (OutlineBean outline : outlineBeanList) {
                                StudyUnitFragment unitFragment = new StudyUnitFragment(StudyActivity.this, outline.getId(), outline.getName(), liveClickListener);
                                fragments.add(unitFragment);
                                unitNameList[i] = outline.getName();
                                if (outlineId == outline.getId()) {
                                    j = i;
                                }
                                i++;
                            }
                            // Titles and fragments must be in the same order and of equal length,
                            // which the loop guarantees.
                            unitList.setViewPager(viewPager, unitNameList, StudyActivity.this, fragments);
                            // Page 0 is already current after setViewPager, so a jump is only made
                            // for later pages.
                            if (j > 0) {//如果不是第一个，跳转到指定位置
                                viewPager.setCurrentItem(j);
                            }
                            // The page listener is attached after this jump, so the starting unit
                            // is reported here.
                            updateStudyUnit(j);
                            // Must run after the loop because it builds one drawer row per entry
                            // of unitNameList.
                            initUnitList();
                            //需要在创建分页后设置才有效，否则会清空
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {

                                    // Fires only when the selected page changes, so each newly
                                    // selected unit is reported once per change.
                                    updateStudyUnit(position);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                    //0：什么都没做。
                                    // 1：开始滑动。
                                    // 2：滑动结束。
                                }

                            });
                        }
                    } else {//参数不对
                        // Any result other than "1" shows the server's message text as the error.
                        Toast toast = Toast.makeText(StudyActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    // A malformed reply only logs the error and leaves the page without units.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the throwable's message is shown; the status code and body are not used.
                Toast toast = Toast.makeText(StudyActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Builds the right-hand drawer listing the units and wires the toggle button to open and close
     * it. Each row's tag is its Integer index, the form showUnit casts back to an int.
     */
    public void initUnitList() {
        //页面根视图
        View parent = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        View popView = View.inflate(this, R.layout.page_unit_list, null);
        LinearLayout linearLayout = popView.findViewById(R.id.unit_names);
        // The layout is freshly inflated, so this clears any children it declares before the unit
        // rows are added.
        linearLayout.removeAllViews();
        for (int i = 0; i < unitNameList.length; i++) {
            View unitView = LayoutInflater.from(this).inflate(R.layout.item_study_unit_name, null);
            unitView.setTag(i);
            TextView textView = unitView.findViewById(R.id.unit_name);
            // The leading space offsets the name slightly from the row edge.
            textView.setText(" " + unitNameList[i]);
            linearLayout.addView(unitView);
        }
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        // The drawer is 226/360 of the screen width, e.g. 1080 * 226 / 360 = 678 px. Multiplying
        // first keeps integer division from losing precision.
        unitWindow = new PopupWindow(popView, width * 226 / 360, MATCH_PARENT);
        //加载动画
        unitWindow.setAnimationStyle(R.style.set_right_anim);
        // With focus, a background drawable and outside touch enabled, both the back key and a tap
        // outside close the drawer.
        unitWindow.setFocusable(true);
        unitWindow.setOutsideTouchable(true);
        // 解决popupwind点击外部，或者返回键无法退出的问题：
        ColorDrawable dw = new ColorDrawable(0x30000000);
        unitWindow.setBackgroundDrawable(dw);
        unitWindow.setOnDismissListener(() -> {//恢复透明度
            // Undoes the dimming to 0.5 that the toggle applies before showing the drawer.
            setBackgroundAlpha(1f);
        });
        Button unitToggle = findViewById(R.id.units_toggle);
        unitToggle.setOnClickListener(v -> {
            // Read at click time so the drawer highlights whichever page is showing now.
            int index = viewPager.getCurrentItem();
            if (unitWindow != null) {
                if (unitWindow.isShowing()) {
                    unitWindow.dismiss();
                } else {
                    setBackgroundAlpha(0.5f);
                    // Gravity.END with zero offsets pins the drawer to the right edge at full
                    // height.
                    unitWindow.showAtLocation(parent, Gravity.END, 0, 0);
                    //选中当前单元
                    selectUnitName(index);
                }
            }
        });
    }

    //切换页面同步刷新单元状态
    public void updateStudyUnit(int position) {
        // position must be a valid page index into outlineBeanList. Both handlers are empty, so
        // the reply and any failure are ignored.
        OutlineBean outlineBean = outlineBeanList.get(position);
        long unitId = outlineBean.getId();
        RequestParams params = new RequestParams();
        params.put("unitId", unitId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());//保持jsession
        client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
        String url = myApplication.getAppRoot() + "/android/course/updateStudyUnit";

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    //滑动到指定单元页面
    public void showUnit(View view) {
        // The clicked view must carry an Integer tag, as the rows built by initUnitList do.
        int index = (int) view.getTag();
        // Changing the page triggers onPageSelected, which reports the unit; the drawer stays
        // open.
        viewPager.setCurrentItem(index);
        //选中效果应放在PopupWindow视图里，而不是父级
        selectUnitName(index);
    }

    //设置被选择的单元名称
    private void selectUnitName(int index) {
        // Searches inside the drawer's own content, so initUnitList must have run; each row's root
        // must be a LinearLayout for the cast below.
        LinearLayout linearLayout = unitWindow.getContentView().findViewById(R.id.unit_names);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            LinearLayout unitView = (LinearLayout) linearLayout.getChildAt(i);
            if (i == index) {
                unitView.setBackgroundColor(getResources().getColor(R.color.colorForbidden));
            } else {
                unitView.setBackground(null);
            }
        }
    }

    //关闭弹出页面
    public void pageBack(View view) {
        // Does nothing when no task popup exists or it is already closed; closing an in-video
        // question resumes playback through its dismiss listener.
        if (taskWindow != null) {
            if (taskWindow.isShowing()) {
                taskWindow.dismiss();
            }
        }
    }

    //开始播放视频
    public void startPlayVideo(View view) {
        // The clicked view's tag must be the video id String; its grandparent must be a
        // LinearLayout holding ele_header, whose tag is the ElementBean.
        String vid = (String) view.getTag();
        RelativeLayout eleHeader = (RelativeLayout) ((LinearLayout) view.getParent().getParent()).findViewById(R.id.ele_header);
        ElementBean elementBean = (ElementBean) eleHeader.getTag();
        // Captured now because the later callbacks need it for the durations and video task
        // requests.
        long elementId = elementBean.getId();
        //页面根视图
        View parent = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        View popView = View.inflate(this, R.layout.page_video_palyer, null);
        textureView = popView.findViewById(R.id.play_view);
        // Height is three quarters of the screen width, a 4:3 box; with 1080 px it is 1080 * 3 / 4
        // = 810 px. Multiplying first avoids truncating 3 / 4 to 0.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth * 3 / 4);
        textureView.setLayoutParams(llp);
        //设置屏幕常亮
        textureView.setKeepScreenOn(true);
        // A new popup replaces the field on every call; the player callbacks then update this one.
        playWindow = new PopupWindow(popView, MATCH_PARENT, MATCH_PARENT);
        //加载动画
        playWindow.setAnimationStyle(R.style.set_right_anim);
        playWindow.setFocusable(true);
        playWindow.setOutsideTouchable(true);
        // Shown before the auth request, so the player page is visible while the auth is fetched.
        playWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
        playWindow.setOnDismissListener(() -> {
            //关闭页面时停止播放
            if (aliyunVodPlayer != null) {
                // Stops whichever player is current at dismiss time, whether closed by
                // closeVideoPage, the back key or an outside touch.
                aliyunVodPlayer.stop();
            }
        });

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Stored in the field so a player created later by playVideo can still receive it.
                surface = new Surface(surfaceTexture);
                //可以在此surface上绘制了
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                //TextureView缓冲区大小发生改变时回调（纯视频画面，不包含控制栏等）
                Log.d(width + ":" + height, "onSurfaceTextureSizeChanged: ");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Cleared so a later playVideo hands the player null rather than a surface of a
                // destroyed texture.
                surface = null;
                if (aliyunVodPlayer != null) {
                    // Playback stops because there is no longer a surface to draw on.
                    aliyunVodPlayer.stop();
                }
                return true;//返回true表示surfaceTexture在此之后被释放
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                //TextureView的surfaceTexture任何时候更新时都会回调，比如play运行时画面一直更新
            }

        });

        RequestParams params = new RequestParams();
        params.put("VideoId", vid);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());//保持jsession
        client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
        // On success the message field holds the play auth string for this video.
        String url = myApplication.getAppRoot() + "/teacher/getPlayAuth";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String dataResult = resultObject.getString("result");
                    String dataMsg = resultObject.getString("message");
                    if (dataResult.equals("1")) {
                        // Passes the auth string with the video id and the element id captured
                        // above.
                        playVideo(vid, dataMsg, elementId);
                    } else {
                        Toast toast = Toast.makeText(StudyActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast toast = Toast.makeText(StudyActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Builds and starts a player for one video using vid and its play auth, and links the player's
     * state to the play button and to the checkpoint questions.
     */
    public void playVideo(String vid, String authInfo, long elementId) {
        // Each call creates a new player and stores it in the field, after releasing the one the
        // last video used. The dismiss listener, surface callbacks, playChange and
        // bindPlayerChange all act on the latest one.
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.release();
        }
        // Created with the application context rather than the activity.
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(getApplicationContext());
        aliyunVodPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                //newState：播放器状态。IDLE 0空闲、Initialized 1初始化完成、Prepared 2准备就绪、Started 3播放中、Paused 4暂停中、Stopped 5停止、
                //Completion 6播放结束、Error 7错误状态、Unknow 8未知状态
                //根据状态改变按钮状态
                if (newState == 3) {
                    changePlayBtn(1);
                } else {
                    changePlayBtn(0);
                }
                // Each time the player reaches Prepared, the checkpoint seconds of this element
                // are fetched and a new info listener replaces the previous one.
                if (newState == 2) {
                    RequestParams params = new RequestParams();
                    params.put("elementId", elementId);
                    AsyncHttpClient client = new AsyncHttpClient();
                    client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());//保持jsession
                    client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
                    String url = myApplication.getAppRoot() + "/browse/getDurations";
                    client.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String result = new String(responseBody);
                            try {
                                // This reply is a bare JSON array of seconds, not the result and
                                // message wrapper the other requests use.
                                JSONArray jsonArray = new JSONArray(result);
                                bindPlayerChange(jsonArray, elementId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast toast = Toast.makeText(StudyActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(vid);
        vidAuth.setPlayAuth(authInfo);
        // May still be null when the texture is not ready; onSurfaceTextureAvailable then attaches
        // the surface once it exists.
        aliyunVodPlayer.setSurface(surface);
        // With autoplay on, playback starts after Prepared without a call to start.
        aliyunVodPlayer.setAutoPlay(true);
        aliyunVodPlayer.setDataSource(vidAuth);
        // Prepares without blocking; the state listener above drives the button and the checkpoint
        // fetch.
        aliyunVodPlayer.prepare();
    }

    /**
     * Pauses playback at each listed second and, if the server says the question there is not
     * finished, shows it in taskWindow. Any earlier info listener on the player is replaced.
     */
    public void bindPlayerChange(JSONArray timeList, long elementId) {
        // Reset so checkpoints of the new video are matched from its start.
        currentPosition = 0;
        aliyunVodPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Other info codes, such as buffering updates, are ignored.
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    // The extra value is in milliseconds; integer division floors it, so 12 999 ms
                    // becomes second 12.
                    long currentTime = infoBean.getExtraValue() / 1000;
                    //时间只能逐秒逐秒增长，不允许出现跳跃的情况
                    if (currentTime > currentPosition) {
                        // Positions 12.3 s and 12.9 s both floor to 12, so second 12 is checked
                        // once; after reaching 30, seeking back to 15 matches nothing until
                        // playback passes 30 again. Only seconds that are actually reported are
                        // compared with timeList.
                        currentPosition = currentTime;
                        if (arraySearch(timeList, currentTime)) {//当前时间在时间点数组里就触发事件
                            RequestParams params = new RequestParams();
                            params.put("elementId", elementId);
                            // The matched checkpoint second is sent as the duration of the
                            // question to fetch.
                            params.put("duration", currentTime);
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());//保持jsession
                            client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
                            String url = myApplication.getAppRoot() + "/android/course/getVideoTask";
                            client.post(url, params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String result = new String(responseBody);
                                    try {
                                        JSONObject resultObject = new JSONObject(result);
                                        String dataResult = resultObject.getString("result");
                                        String dataMsg = resultObject.getString("message");
                                        if (dataResult.equals("1")) {
                                            ElementBean element = gson.fromJson(dataMsg, new TypeToken<ElementBean>() {
                                            }.getType());
                                            // A finishDate of 0 pauses playback and shows the
                                            // question; any other value lets playback continue
                                            // unchanged. submitTask sets finishDate when an answer
                                            // is correct.
                                            if (element.getFinishDate() == 0) {
                                                //暂停播放
                                                aliyunVodPlayer.pause();
                                                //弹出考题
                                                List<ElementBean> tasks = new ArrayList<ElementBean>();
                                                // A one-item list so the question can reuse the
                                                // StudyAdapter row layout.
                                                tasks.add(element);

                                                View parent = ((ViewGroup) StudyActivity.this.findViewById(android.R.id.content)).getChildAt(0);
                                                View popView = View.inflate(StudyActivity.this, R.layout.page_study_task, null);
                                                ListView queListView = popView.findViewById(R.id.unit_listView);
                                                StudyAdapter taskAdapter = new StudyAdapter(StudyActivity.this, tasks, screenWidth, null, null);
                                                queListView.setAdapter(taskAdapter);

                                                // Replaces taskWindow, so pageBack and the continue
                                                // button in submitTask act on this question popup.
                                                taskWindow = new PopupWindow(popView, MATCH_PARENT, MATCH_PARENT);
                                                //加载动画
                                                taskWindow.setAnimationStyle(R.style.set_right_anim);
                                                taskWindow.setFocusable(true);
                                                taskWindow.setOutsideTouchable(true);
                                                // 解决popupwind点击外部，或者返回键无法退出的问题：
                                                ColorDrawable dw = new ColorDrawable(0x30000000);
                                                taskWindow.setBackgroundDrawable(dw);
                                                // Playback resumes on every dismissal, whether or
                                                // not the question was answered.
                                                taskWindow.setOnDismissListener(() -> {
                                                    //关闭考题后继续播放
                                                    aliyunVodPlayer.start();
                                                });
                                                // Full screen from the top-left corner, covering the
                                                // player popup.
                                                taskWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
                                            }
                                        } else {
                                            // For any result other than "1" the message is shown
                                            // and playback continues.
                                            Toast toast = Toast.makeText(StudyActivity.this, dataMsg, Toast.LENGTH_LONG);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    Toast toast = Toast.makeText(StudyActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    //弹框出现时让界面背景变暗
    public void setBackgroundAlpha(float bgAlpha) {
        // Alpha applies to the activity's own window, from 0 transparent to 1 opaque; popups are
        // separate windows and keep their own opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //设置透明度
        getWindow().setAttributes(lp);
    }

    //显示视频课对应随堂作业
    public void viewVideoQuestion(View view) {
        //防止重复点击
        Button button = (Button) view;
        // Stays disabled until a reply arrives; both handlers enable it again.
        button.setEnabled(false);
        // The button's parent must be a LinearLayout holding ele_header, whose tag is the
        // ElementBean.
        RelativeLayout relativeLayout = (RelativeLayout) ((LinearLayout) view.getParent()).findViewById(R.id.ele_header);
        ElementBean elementBean = (ElementBean) relativeLayout.getTag();
        RequestParams params = new RequestParams();
        params.put("elementId", elementBean.getId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());//保持jsession
        client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
        String url = myApplication.getAppRoot() + "/android/course/totalTask";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String dataResult = resultObject.getString("result");
                    String dataMsg = resultObject.getString("message");
                    if (dataResult.equals("1")) {
                        // The message text goes through HtmlUtil.getTextFromHtml before Gson
                        // parses it as a list.
                        dataMsg = HtmlUtil.getTextFromHtml(dataMsg);
                        // Kept in the field as the list behind the popup's adapter.
                        taskList = gson.fromJson(dataMsg, new TypeToken<List<ElementBean>>() {
                        }.getType());
                        if (taskList.size() == 0) {//没有随堂作业
                            Toast toast = Toast.makeText(StudyActivity.this, "暂未设置随堂作业", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            //页面根视图
                            View parent = ((ViewGroup) StudyActivity.this.findViewById(android.R.id.content)).getChildAt(0);
                            View popView = View.inflate(StudyActivity.this, R.layout.page_study_video_question, null);
                            ListView queListView = popView.findViewById(R.id.unit_listView);
                            StudyVideoTaskAdapter taskAdapter = new StudyVideoTaskAdapter(StudyActivity.this, taskList);
                            queListView.setAdapter(taskAdapter);

                            // Replaces taskWindow; this popup has no dismiss listener, so closing
                            // it leaves the player as it is.
                            taskWindow = new PopupWindow(popView, MATCH_PARENT, MATCH_PARENT);
                            //加载动画
                            taskWindow.setAnimationStyle(R.style.set_pop_anim);
                            taskWindow.setFocusable(true);
                            taskWindow.setOutsideTouchable(true);
                            // 解决popupwind点击外部，或者返回键无法退出的问题：
                            ColorDrawable dw = new ColorDrawable(0x30000000);
                            taskWindow.setBackgroundDrawable(dw);
                            taskWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
                        }
                    } else {
                        Toast toast = Toast.makeText(StudyActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after either branch and after a parse failure, so the button is always
                // enabled again.
                button.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast toast = Toast.makeText(StudyActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                button.setEnabled(true);
            }
        });
    }

    //提交随堂或课后作业
    public void submitTask(View view) {
        Log.d("submitTask", "submitTask: ");
        // The button's grandparent is the question box holding ele_header, whose tag is the
        // ElementBean, and que_chooses with the inputs. The answer is built according to the
        // question's pattern and posted; the reply updates the bean and the box.
        LinearLayout queBox = (LinearLayout) view.getParent().getParent();
        RelativeLayout relativeLayout = queBox.findViewById(R.id.ele_header);
        ElementBean element = (ElementBean) relativeLayout.getTag();
        LinearLayout queChooses = queBox.findViewById(R.id.que_chooses);
        String answer = "";
        //解析作答结果
        switch (element.getPattern()) {
            // None checked gives id -1; findViewById(-1) returns null and indexOfChild(null)
            // returns -1, which triggers the prompt.
            case 0://单选
                RadioGroup singleGroup = (RadioGroup) queChooses.getChildAt(0);
                int id = singleGroup.getCheckedRadioButtonId();//获取被选中的RadioButton的id
                int index = singleGroup.indexOfChild(singleGroup.findViewById(id));//获取选中选项的索引
                if (index == -1) {
                    Toast toast = Toast.makeText(this, "请选择答案", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // The index becomes a letter, so index 2 is sent as "C".
                answer = (String) parseN(index);
                break;
            case 1://多选
                List<String> answers = new ArrayList<>();
                // Each child must be a CheckBox; the letters of checked boxes are joined in order,
                // so A and C checked give "A#answer#C".
                LinearLayout checkLayout = (LinearLayout) queChooses.getChildAt(0);
                for (int i = 0; i < checkLayout.getChildCount(); i++) {
                    CheckBox checkBox = (CheckBox) checkLayout.getChildAt(i);
                    if (checkBox.isChecked()) {
                        answers.add((String) parseN(i));
                    }
                }
                answer = TextUtils.join("#answer#", answers);
                // Empty only when no box is checked.
                if (TextUtils.isEmpty(answer)) {
                    Toast toast = Toast.makeText(this, "请选择答案", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                break;
            case 2://判断
                // Index 0 sends "正确" and 1 sends "错误"; no selection, or any other index, shows the
                // prompt.
                RadioGroup judgeGroup = (RadioGroup) queChooses.getChildAt(0);
                int judgeId = judgeGroup.getCheckedRadioButtonId();//获取被选中的RadioButton的id
                int judgeIndex = judgeGroup.indexOfChild(judgeGroup.findViewById(judgeId));//获取选中选项的索引
                if (judgeIndex == 0) {
                    answer = "正确";
                } else if (judgeIndex == 1) {
                    answer = "错误";
                } else {
                    Toast toast = Toast.makeText(this, "请选择答案", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                break;
            case 3://填空
                // Each blank's trimmed text is kept in order, empty ones included, so blanks "x",
                // "" and "y" give "x#answer##answer#y".
                LinearLayout blankLayout = (LinearLayout) queChooses.getChildAt(0);
                for (int i = 0; i < blankLayout.getChildCount(); i++) {
                    if (i > 0) {
                        answer += "#answer#";
                    }
                    RelativeLayout layout = (RelativeLayout) blankLayout.getChildAt(i);
                    EditText choiceInput = layout.findViewById(R.id.choice_input);
                    String text = choiceInput.getText().toString().trim();
                    answer += text;
                }
                // Checked with separators removed, so all blanks empty is rejected while one
                // filled blank is enough.
                if (TextUtils.isEmpty(answer.replace("#answer#", ""))) {
                    Toast toast = Toast.makeText(this, "请输入答案", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // Quotes, straight and curly, become &quot; only after the emptiness check. An
                // answer made only of quotes is therefore still sent.
                answer = answer.replaceAll("'|\"|“|”|‘|’", "&quot;");//这些符号有可能破坏字符串往数组里填充的规则
                break;
            // Any other pattern sends an empty answer.
            default:
        }
        //提交作答结果
        Button btn = (Button) view;
        // Label and disabled state show that a request is pending.
        btn.setText("提交中");
        btn.setEnabled(false);

        RequestParams params = new RequestParams();
        params.put("elementId", element.getId());
        params.put("answer", answer);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());//保持jsession
        client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
        String url = myApplication.getAppRoot() + "/android/course/submitTask";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String dataResult = resultObject.getString("result");
                    TextView queExplain = queBox.findViewById(R.id.que_explain);
                    TextView answerResult = queBox.findViewById(R.id.answer_result);
                    // The element's content must be JSON; it is parsed before the result is
                    // checked, so invalid content ends in the catch below, and correct answers
                    // need its "explain" field.
                    JSONObject question = new JSONObject(element.getContent());
                    if (dataResult.equals("1")) {
                        // Codes: 0 records the answer time as now with status 2; 1 means correct;
                        // 2 means correct and an exam unlocked; any other value is taken as a time
                        // in seconds, so 90 is stored as 90 000 ms with status 3.
                        long dataMsg = resultObject.getLong("message");
                        switch ((int) dataMsg) {
                            case 0:
                                element.setAnswerTime(System.currentTimeMillis());
                                element.setStatus(2);
                                break;
                            case 1:
                                answerResult.setText("回答正确");
                                break;
                            case 2:
                                answerResult.setText("回答正确！恭喜，您还解锁了考试！");
                                break;
                            default:
                                element.setAnswerTime(dataMsg * 1000);
                                element.setStatus(3);
                        }
                        // Both correct codes stamp finishDate, which tells bindPlayerChange not to
                        // show this question again, and reveal the explanation in green.
                        if (dataMsg == 1 || dataMsg == 2) {
                            element.setFinishDate(System.currentTimeMillis());
                            queExplain.setText(question.getString("explain"));
                            answerResult.setVisibility(View.VISIBLE);
                            answerResult.setTextColor(getResources().getColor(R.color.colorGreen));
                            if (element.getTaskType() > 0) {
                                // Task types above 0 come from the question popup, so the button
                                // turns into a continue button that closes taskWindow, which also
                                // resumes a paused video.
                                btn.setText("继续");
                                btn.setEnabled(true);
                                btn.setOnClickListener(v -> {
                                    if (taskWindow != null) {
                                        if (taskWindow.isShowing()) {
                                            taskWindow.dismiss();
                                        }
                                    }
                                });
                            } else {
                                // Other task types show inline, so the submit button is simply
                                // hidden.
                                view.setVisibility(View.GONE);
                            }
                        } else {
                            //更新状态
                            View taskView;
                            // Status changes made on the bean show up only after the StudyAdapter
                            // behind the visible list is notified. That list is the popup for
                            // taskType > 0 and the list holding this question otherwise.
                            if (element.getTaskType() > 0) {
                                taskView = taskWindow.getContentView();
                            } else {
                                // The box's parent must be, or contain, the unit_listView list
                                // holding this question.
                                taskView = (View) queBox.getParent();
                            }
                            ListView queListView = taskView.findViewById(R.id.unit_listView);
                            StudyAdapter studyAdapter = (StudyAdapter) queListView.getAdapter();
                            // The cast requires that list's adapter to be a StudyAdapter.
                            studyAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The same button is enabled again so the answer can be resubmitted.
                        view.setEnabled(true);
                        String dataMsg = resultObject.getString("message");
                        Toast toast = Toast.makeText(StudyActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Enabled again after a network failure for a retry.
                view.setEnabled(true);
                Toast toast = Toast.makeText(StudyActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    //初始化直播点击监听
    public void initLiveClick() {
        // Expects a String tag "elementId,unitName"; split makes ids[0] the element id and ids[1]
        // the text up to the next comma. It asks the server for the live server and, when one is
        // assigned, opens LiveRoomActivity.
        liveClickListener = (View v) -> {
            String[] ids = ((String) v.getTag()).split(",");
            String elementId = ids[0];
            String unitName = ids[1];
            //获取服务器信息
            RequestParams params = new RequestParams();
            params.put("elementId", elementId);

            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId());//保持jsession
            client.addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken());
            String url = myApplication.getAppRoot() + "/teacher/getServerMessage";
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String result = new String(responseBody);
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        String dataResult = resultObject.getString("result");
                        String dataMsg = resultObject.getString("message");
                        if (dataResult.equals("1")) {
                            JSONObject server = new JSONObject(dataMsg);
                            // A serverId of 0 means the live session has not started.
                            long serverId = server.getLong("serverId");
                            String serverIp = server.getString("serverIp");
                            if (serverId == 0) {
                                Toast toast = Toast.makeText(StudyActivity.this, "直播未开始，请耐心等待！", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                Intent it = new Intent();
                                it.setClass(StudyActivity.this, LiveRoomActivity.class);
                                it.putExtra("elementId", elementId);
                                it.putExtra("unitName", unitName);
                                // Both ids are passed to the live room as Strings.
                                it.putExtra("serverId", String.valueOf(serverId));
                                it.putExtra("serverIp", serverIp);
                                startActivity(it);
                                // This activity closes after launching the live room, and its
                                // onDestroy releases any player.
                                finish();
                            }
                        } else {
                            // Any result other than "1" shows the same not-started message, not
                            // the server's text.
                            Toast toast = Toast.makeText(StudyActivity.this, "直播未开始，请耐心等待！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast toast = Toast.makeText(StudyActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

        };
    }

    //根据下标获取答案的英文字母 Integer
    //根据英文字母获取答案下标 String
    public static Object parseN(Object value) {
        // An Integer becomes its letter, 0 to "A" and 2 to "C"; positions outside 0 to 25 make
        // substring throw. Any other value is matched as text: "C" gives 2, and a text not found
        // gives null.
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (value instanceof Integer) {
            int position = (int) value;
            return letters.substring(position, position + 1);
        } else if (letters.contains(value.toString())) {
            return letters.indexOf(value.toString());
        } else {
            return null;
        }
    }

    //关闭视频页面
    public void closeVideoPage(View view) {
        // Dismissing the popup stops playback through the dismiss listener set in startPlayVideo.
        if (playWindow != null) {
            if (playWindow.isShowing()) {
                playWindow.dismiss();
            }
        }
    }

    //播放暂停切换
    public void playChange(View view) {
        ImageView imageView = (ImageView) view;
        // The tag is the 0 or 1 written by changePlayBtn: 0 means not playing, so the click
        // starts; 1 means playing, so it pauses.
        int status = (int) imageView.getTag();
        if (status == 0) {
            aliyunVodPlayer.start();
        } else {
            aliyunVodPlayer.pause();
        }
    }

    //改变播放按钮状态 type 0 停止，其他 播放
    public void changePlayBtn(int type) {
        // Needs playWindow to exist, which startPlayVideo ensures before any player is created.
        // The tag written here is what playChange reads.
        ImageView imageView = playWindow.getContentView().findViewById(R.id.play_start);
        if (type == 0) {
            imageView.setBackgroundResource(R.mipmap.icon_play_start);
            imageView.setTag(0);
        } else {
            imageView.setBackgroundResource(R.mipmap.icon_play_stop);
            imageView.setTag(1);
        }
    }

    //判断数据在数组里是否存在
    private boolean arraySearch(JSONArray jsonArray, long data) {
        // Linear scan that returns at the first match; an empty array gives false. getLong also
        // accepts numeric strings, and any other entry throws, is logged and is skipped.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                long obj = jsonArray.getLong(i);
                if (obj == data) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
