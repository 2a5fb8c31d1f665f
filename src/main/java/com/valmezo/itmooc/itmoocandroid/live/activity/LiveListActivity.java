/*
 * Shows the live course screen: it reads the session, user and role from the application object,
 * asks the server how many lives exist, and only then builds the two list fragments and binds
 * them, with titled tabs, to the view pager. The OkHttp callback runs off the main thread and
 * hands its result to a Handler made on the main thread, which is where the tabs are attached. The
 * bottom bar moves to the other main screens by finishing this one, and the back key needs two
 * presses within two seconds to leave.
 */
package com.valmezo.itmooc.itmoocandroid.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.valmezo.itmooc.itmoocandroid.MainActivity;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.CourseListActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudentCourseListActivity;
import com.valmezo.itmooc.itmoocandroid.live.fragment.LiveMarkFragment;
import com.valmezo.itmooc.itmoocandroid.live.fragment.LiveTotalFragment;
import com.valmezo.itmooc.itmoocandroid.mine.activity.MyselfActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live course list with two tabs, all lives and the user's own. The tab titles carry counts, so
 * the tabs are attached only after the count request answers (or fails: then without counts).
 */
public class LiveListActivity extends AppCompatActivity {

    private FragmentActivity fragmentActivity;
    private ArrayList<Fragment> fragments;
    private MyApplication myApplication;
    private long courseId;
    private SlidingTabLayout slidingTabLayout;
    private Context context;
    private ViewPager viewPager;
    private LiveTotalFragment liveTotalFragment;
    private LiveMarkFragment liveMarkFragment;
    private long userId;
    private long mExitTime;
    private boolean isExit;
    private String csrfToken;
    /**
     * Points at the most recently created instance; it is set in onCreate and not cleared here
     * when the screen finishes.
     */
    public static LiveListActivity liveActivity;
    private String sessionId;
    private int userType=0;
    private String postUrl="";
    private String liveNumName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are built anew after the count request (they have no no-argument
        // constructor), so the system is not given the saved state to restore them from.
        super.onCreate(null);
        setContentView(R.layout.live_list);
        myApplication=(MyApplication)getApplication();
        csrfToken=myApplication.getCsrfToken();
        sessionId=myApplication.getSessionId();
        userId=myApplication.getUserBean().getUserId();
        userType=myApplication.getUserBean().getUserType();
        liveActivity=this;
        // A student (type 0) queries queryStuLiveNum and labels the second tab 已选修; any other user
        // type queries queryLiveNum with the label 我的.
        if(userType==0){
            postUrl="queryStuLiveNum";
            liveNumName="已选修";
        }else{
            postUrl="queryLiveNum";
            liveNumName="我的";
        }
        ImageView liveBottomPic = findViewById(R.id.live_bottom_pic);
        TextView liveBottomText = findViewById(R.id.live_bottom_text);
        liveBottomPic.setBackgroundResource(R.mipmap.live_green);
        liveBottomText.setTextColor(getResources().getColor(R.color.colorMoocGreen));
        Intent it = this.getIntent();
        courseId=it.getLongExtra("courseId",0);
        slidingTabLayout = findViewById(R.id.tablayout_examlist);
        context = this;
        fragmentActivity = this;
        viewPager = findViewById(R.id.vp_examlist);
        fragments = new ArrayList<Fragment>();
        initData();
    }

    /**
     * Sends the count request and defers building the tabs to liveCountHandler. The Handler is
     * made without a looper argument while onCreate runs, so it belongs to the main thread and
     * handleMessage may touch views even though OkHttp calls back on its own worker threads.
     */
    private void initData() {
        // 获取直播课数量
        Handler liveCountHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reply (or failure) that comes after the screen has gone attaches nothing.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Stays empty when parsing fails: a failure message carries no obj, String.valueOf
                // turns that null into the text "null", the JSONObject constructor rejects it, and
                // the tabs get plain titles.
                JSONObject res = new JSONObject();
                try {
                    // msg.obj is the server's "message" value, turned back into JSON text. It
                    // contains totalLive and myLive unless the request failed or was refused.
                    res = new JSONObject(String.valueOf(msg.obj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //全部直播课
                liveTotalFragment = new LiveTotalFragment(userId);
                fragments.add(liveTotalFragment);
                //我的直播课
                liveMarkFragment = new LiveMarkFragment(userId);
                fragments.add(liveMarkFragment);
                // Title order must match the fragments list: all lives first, then the user's
                // own. Without the counts the tabs carry their names alone, and the lists still
                // load.
                slidingTabLayout.setViewPager(viewPager, res.has("totalLive") ? new String[]{"全部  ("+res.opt("totalLive")+")", liveNumName+"  ("+res.opt("myLive")+")"} : new String[]{"全部", liveNumName}, fragmentActivity, fragments);
            }
        };
        final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        String para="userId="+userId;
        // The only form field is userId, sent url-encoded; the session cookie and CSRF header
        // below carry the login taken from the application object.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot()+"/android/live/"+postUrl)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("queryClassByCourse请求失败", String.valueOf(e.getMessage()));
                // The tabs come without their counts.
                liveCountHandler.sendMessage(new Message());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body at once; the reply is expected to be a JSON object
                // whose "message" value holds the counts.
                String result = response.body().string();
                Log.d("请求直播列表", result);
                try {
                    JSONObject msg = new JSONObject(result);
                    Message message = new Message();
                    // get throws JSONException when "message" is missing, which falls into the
                    // catch below and sends an empty message instead.
                    message.obj = msg.get("message");
                    liveCountHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Not a JSON reply: the tabs come without their counts.
                    liveCountHandler.sendMessage(new Message());
                }
            }
        });
    }


    //底部栏跳转
    public void bottomClick(View view) {
        // The tag on the clicked bottom-bar view picks the target: 0 is this screen and does
        // nothing, 1 opens the course list that matches userType, 2 opens the user's own page.
        int tag = Integer.valueOf(String.valueOf(view.getTag()));
        Intent it = new Intent();
        if (tag == 0) {
            return;
        } else if (tag == 1) {
            if(userType==0){
                it.setClass(this,StudentCourseListActivity.class);
            }else{
                it.setClass(this, CourseListActivity.class);
            }

        } else if (tag == 2) {
            it.setClass(this, MyselfActivity.class);
        }
        startActivity(it);
        overridePendingTransition(R.anim.anim_page_right_in, R.anim.anim_pop_exit);
        // Finishing here makes the bottom-bar screens replace one another instead of piling up on
        // the back stack.
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//重写onKeyDown，当按下回退键调用Exit()方法退出系统
        // A repeat count of 0 skips the repeats sent while back is held, so one long press counts
        // as one press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // A first press is consumed; on a second press Exit has already finished the activity,
            // and the key then goes on to the default handling.
            Exit();            if (isExit) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void Exit() {
        // mExitTime starts at 0, so the first press gives a gap far above 2000 ms. Example: after
        // the toast at time t, a press at t+1500 gives 1500, not above 2000, so the activity
        // finishes with result 204; a press at t+2500 shows the toast again and restarts the
        // window.
        isExit = System.currentTimeMillis() - mExitTime > 2000;
        Log.d("time", "" + (System.currentTimeMillis() - mExitTime));
        if (isExit) {
            Toast.makeText(this, "再按一次退出博睿慕课", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            this.setResult(204, intent);
            this.finish();

        }
    }

}
