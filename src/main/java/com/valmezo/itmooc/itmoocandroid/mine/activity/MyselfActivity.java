/*
 * Personal-center screen that shows the logged-in user's profile from the application's UserBean
 * and can refresh it from the server on pull-down. Refresh posts with the session cookie and CSRF
 * header. The OkHttp callback, which runs off the main thread, parses the reply and passes it to
 * msgHandler. msgHandler updates the application user, redraws the views and caches the raw JSON
 * in the "moocsp" preferences. The edit screen is launched for result with request code 1024, and
 * the fields it returns are applied in onActivityResult. Bottom-tab clicks open another screen and
 * finish this one, logout blanks stored login data and opens LoginActivity, and two back presses
 * within 2 seconds finish with result 204.
 */
package com.valmezo.itmooc.itmoocandroid.mine.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baoyz.widget.PullRefreshLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.mylhyl.circledialog.CircleDialog;
import com.valmezo.itmooc.itmoocandroid.LoginActivity;
import com.valmezo.itmooc.itmoocandroid.MainActivity;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.GlideRoundImage;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.course.activity.CourseListActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudentCourseListActivity;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveListActivity;
import com.valmezo.itmooc.itmoocandroid.mine.bean.UserBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyselfActivity extends AppCompatActivity {

    /**
     * Null when the application has no user at start. bottomClick reads its user type for tab 1.
     */
    private UserBean userBean;
    private TextView myself_name;//用户名
    private ImageView myself_pic;//头像
    private TextView myself_type;//身份
    private ImageView myself_sex;//性别图标
    private TextView sex_biaomi;//性别未知隐藏的图标
    private TextView myself_introduce;//个人简介
    /**
     * Blocks a second launch of the edit screen until that screen returns.
     */
    private boolean isJump = false;
    private MyApplication myApplication;
    /**
     * Set to "|" by every setMessage call.
     */
    private TextView person_line;
    /**
     * Hidden together with videos_line for user type 0 and shown for any other type.
     */
    private LinearLayout video_database;
    private TextView videos_line;
    private PullRefreshLayout refreshLayout; //刷新布局
    /**
     * Time in milliseconds of the last back press treated as the first of a pair. It starts at 0,
     * so the first press after launch is always a first press.
     */
    private long mExitTime;
    /**
     * True when the latest back press was taken as the first of a pair and the toast was shown.
     */
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself);
        myApplication = (MyApplication) getApplication();
        myself_pic = findViewById(R.id.myself_pic);
        myself_name = findViewById(R.id.myself_name);
        myself_type = findViewById(R.id.myself_type);
        myself_sex = findViewById(R.id.myself_sex);
        myself_introduce = findViewById(R.id.myself_introduce);
        person_line = findViewById(R.id.person_line);
        video_database = findViewById(R.id.video_database);
        videos_line = findViewById(R.id.videos_line);
        sex_biaomi = findViewById(R.id.sex_biaomi);
        refreshLayout = findViewById(R.id.refresh_layout);
        ImageView liveBottomPic = findViewById(R.id.my_bottom_pic);
        TextView liveBottomText = findViewById(R.id.my_bottom_text);
        // Shows this screen's bottom-bar entry in the selected green style.
        liveBottomPic.setBackgroundResource(R.mipmap.people_green);
        liveBottomText.setTextColor(getResources().getColor(R.color.colorMoocGreen));
        userBean = myApplication.getUserBean();
        // With no user, the views keep their layout defaults until a refresh succeeds.
        if (userBean != null)
            setMessage(userBean);
        // Only installs the pull listener; opening the screen sends no request.
        refresh();

    }

    /**
     * Created on the main thread, so handleMessage runs there even though getUserMessage posts
     * from an OkHttp thread. msg.obj must be a JSONObject whose "result" is "1" on success, with
     * "message" holding the user as a JSON string. A missing key throws JSONException, which is
     * only printed, so no toast appears.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject jsonObject = (JSONObject) msg.obj;
                String result = jsonObject.getString("result");
                if (result.equals("1")) {
                    String message = jsonObject.getString("message");
                    Log.v("user", message);
                    Gson gson = new Gson();
                    UserBean user = gson.fromJson(message, UserBean.class);
                    myApplication.setUserBean(user);
                    userBean = user;
                    // A reply that arrives after the screen was left shows nothing on it.
                    if (!isFinishing() && !isDestroyed())
                        setMessage(user);
                    // Keeps the raw user JSON under "usermsg". commit writes synchronously on the
                    // main thread.
                    SharedPreferences sp = getSharedPreferences("moocsp", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("usermsg", message);
                    edit.commit();
                    Toast.makeText(MyselfActivity.this, "刷新成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyselfActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //设置用户信息
    public void setMessage(UserBean userBean) {
        // User type 0 hides the video library entry; every other value shows it.
        if (userBean.getUserType() == 0) {
            video_database.setVisibility(View.GONE);
            videos_line.setVisibility(View.GONE);
        } else {
            video_database.setVisibility(View.VISIBLE);
            videos_line.setVisibility(View.VISIBLE);
        }
        //填充用户数据
        //如果头像为空则用默认头像
        String useIco;
        // Expects a non-null icon string; an empty one selects defaultUser.jpg under the app root
        // instead of a path built by ImgUtil.
        if (userBean.getUserIco().equals("")) {
            useIco = myApplication.getAppRoot() + "/image/defaultUser.jpg";
        } else {
            //头像地址跟上图片根路径
            useIco = ImgUtil.getImgUrl(userBean.getUserIco());
        }
        Log.v("userIco", useIco);
        Log.v("userName", userBean.getUserName());
        //图片缓存问题
        Glide.with(this).load(useIco)
                .transform(new CenterCrop(this), new GlideRoundImage(this, 50))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(myself_pic);
        person_line.setText("|");
        //填充姓名
        myself_name.setText(userBean.getNickName());
//        填充用户类型
        String type = "";
        // 0 is labelled 学生 and every other value 讲师, matching the video-library rule above.
        if (userBean.getUserType() == 0) {
            type = "学生";
        } else {
            type = "讲师";
        }
        myself_type.setText(type);
//        填充性别信息
        if (userBean.getSex() == 1) {
            sex_biaomi.setVisibility(View.GONE);
            myself_sex.setVisibility(View.VISIBLE);
            myself_sex.setBackgroundResource(R.mipmap.icon_man);
        } else if (userBean.getSex() == 2) {
            sex_biaomi.setVisibility(View.GONE);
            myself_sex.setVisibility(View.VISIBLE);
            myself_sex.setBackgroundResource(R.mipmap.icon_women);
        } else {
            myself_sex.setVisibility(View.GONE);
            sex_biaomi.setVisibility(View.VISIBLE);
        }
//        个人简介
        myself_introduce.setText(userBean.getDescription());
    }

    //查询用户的真实数据
    public void getUserMessage() {
        //创建okhttp客户端
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        final RequestBody body = new FormBody.Builder()
                .build();
        //获取csrf
        String csrf = myApplication.getCsrfToken();
        //获取sessionID
        String sessionId = myApplication.getSessionId();
        Request request = new Request.Builder().addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrf)
                .url(myApplication.getAppRoot() + "/android/mine/postMyselfMessage")
                .post(body).build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, so UI work must
        // go through runOnUiThread or msgHandler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                //回调在子线程，提示需切回主线程
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MyselfActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Reads the whole body as a string. A reply that is not JSON is only logged, so
                // the user sees neither a success nor a failure toast.
                final String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message userMsg = new Message();
                    userMsg.obj = jsonObject;
                    userMsg.what = 0;
                    // Hands the parsed object to the main thread; what is 0 and is not checked by
                    // the handler.
                    msgHandler.sendMessage(userMsg);
                } catch (JSONException e) {
                    Log.v("json异常", e.toString());
                }
            }
        });
    }

    //下拉刷新
    public void refresh() {
        //设置刷新的样式
        refreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_RING);
        // setRefreshing(false) runs right after the request is queued, so the ring stops before
        // the reply arrives; the outcome is shown only by toast.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 执行刷新操作
                getUserMessage();
                //结束刷新状态
                refreshLayout.setRefreshing(false);
            }
        });
        // 初始不显示刷新状态
        refreshLayout.setRefreshing(false);
    }

    //跳到编辑个人信息
    public void jumpMyselfMessage(View view) {
        // isJump stays true until onActivityResult sees request code 1024, so repeated taps open
        // one edit screen.
        if (isJump == true)
            return;
        isJump = true;
        Intent it = new Intent();
        it.setClass(MyselfActivity.this, MyselfMessageActivity.class);
        startActivityForResult(it, 1024);
    }

    //跳转到讲师个人的视频库
    public void jumpVideos(View view) {
        Intent it = new Intent();
        it.setClass(MyselfActivity.this, VideoActivity.class);
        startActivity(it);
    }

    //跳转关于我们信息
    public void jumpAbuotUs(View view) {
        Intent it = new Intent();
        it.setClass(MyselfActivity.this, AboutUsActivity.class);
        startActivity(it);
    }

    //跳转法律条款
    public void jumpClause(View view) {
        Intent it = new Intent();
        it.setClass(MyselfActivity.this, LegalNoticesActivity.class);
        startActivity(it);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resets for any result code, including a cancelled edit, so the edit screen can be opened
        // again.
        if (requestCode == 1024)
            isJump = false;
        // Only result codes 1006 and 1004 carry edited fields, and for them data must be non-null.
        // A missing "sex" extra becomes 0 and shows as unknown.
        if (requestCode == 1024 && (resultCode == 1006 || resultCode == 1004)) {
            String ico = data.getStringExtra("userIco");
            String nickName = data.getStringExtra("name");
            String description = data.getStringExtra("description");
            int sex = data.getIntExtra("sex", 0);
            // Edits the application's user, which the edit screen has just returned (and, after a
            // save there, replaced). The edits are not written to SharedPreferences.
            userBean = myApplication.getUserBean();
            userBean.setUserIco(ico);
            userBean.setNickName(nickName);
            userBean.setDescription(description);
            userBean.setSex(sex);
            setMessage(userBean);
        }
    }

    //用户退出按钮
    public void personExit(View view) {
        //退出
        CircleDialog.Builder builder = new CircleDialog.Builder();
        builder.setWidth(0.7f);
        builder.setTitle("退出");
        builder.setText("确定要退出当前用户吗？");
        builder.setNegative("取消", null);
        // Only the confirm button logs out; cancel passes no listener.
        builder.setPositive("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyMessage();
            }
        });
        builder.show(getSupportFragmentManager());
    }

    //清空用户数据跳转到登录
    public void emptyMessage() {
        // Clears the application user and sets four preference keys to empty strings rather than
        // removing them. commit completes before the login screen starts.
        myApplication.setUserBean(null);
        SharedPreferences sp = getSharedPreferences("moocsp", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("usermsg", "");
        edit.putString("p", "");
        edit.putString("loginType", "");
        edit.putString("schoolId", "");
        edit.commit();
        // finish does not end this method, so the login screen is still started below.
        finish();
        Intent it = new Intent();
        it.setClass(MyselfActivity.this, LoginActivity.class);
        startActivity(it);
    }

    //底部处理点击事件
    public void bottomClick(View view) {
        // The clicked view's tag must be a decimal integer, or Integer.valueOf throws
        // NumberFormatException. Tag 0 opens the live list, 1 opens a course list chosen by user
        // type, and anything else returns with no navigation.
        int tag = Integer.valueOf(String.valueOf(view.getTag()));
        Intent it = new Intent();
        Class c = null;
        switch (tag) {
            case 0:
                //跳转到直播列表
                c = LiveListActivity.class;
                break;
            case 1:
                //跳转到学习
                if (userBean.getUserType() == 0)
                    c = StudentCourseListActivity.class;
                else
                    c = CourseListActivity.class;
                break;
            case 2:
                //跳转到个人中心不处理
            default:
                return;
        }
        it.setClass(MyselfActivity.this, c);
        startActivity(it);
        // The slide animation applies to this switch. The current screen then finishes, so tabs
        // replace each other instead of stacking.
        overridePendingTransition(R.anim.anim_page_left_in, R.anim.anim_pop_exit);
        finish();
    }

    //实现按两次返回退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press counts (repeat count 0); repeats from holding
        // the key go straight to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Exit();
            // A first press is consumed here. On a second press Exit has already called finish,
            // and the event still goes on to super.
            if (isExit) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //退出
    public void Exit() {
        // Worked example: with mExitTime 0, any press gives a difference over 2000, so the toast
        // shows and the time is stored, say 10000. A press at 11500 gives 1500, which is not over
        // 2000, so the activity finishes with 204. A press at 13000 gives 3000, so it counts as a
        // new first press and resets the time.
        isExit = (System.currentTimeMillis() - mExitTime) > 2000;
        Log.d("time", (System.currentTimeMillis() - mExitTime) + "");
        if (isExit) {
            Toast.makeText(this, "再按一次退出博睿慕课", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            //返回结果并关闭页面
            Intent intent = new Intent(MyselfActivity.this, MainActivity.class);
            // Result 204 reaches a caller only if this screen was started for result. The intent
            // naming MainActivity is just the result data and does not start MainActivity.
            setResult(204, intent);
            finish();
        }
    }

}
