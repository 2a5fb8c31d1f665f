/*
 * Lists the exams of one course in two tabs, all exams and unmarked ones, each titled with a count
 * from the server. onCreate reads the course id from the intent and the session cookie and CSRF
 * token from the application, then initData posts the course id to the exam-count endpoint. The
 * OkHttp callback parses the reply into an ExamCountBean on a background thread and passes it to a
 * Handler on the main thread, which creates both tab fragments and binds them to the pager. When a
 * screen started with request code 666 returns, both fragments reload and the counts are fetched
 * again so that only the tab titles change.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.ExamCountBean;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.ExamMarkFragment;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.ExamTotalFragment;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExamListActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    // 传值部分变量
    private long courseId;
    private MyApplication myApplication;
    private String sessionId;
    private String csrfToken;
    /**
     * Holds the two tab fragments in tab order, all exams first and unmarked second. Only the
     * first count reply fills it, so it stays empty if that request fails.
     */
    private ArrayList<Fragment> fragments;
    private FragmentActivity fragmentActivity;
    private ExamTotalFragment examTotalFragment;
    private ExamMarkFragment examMarkFragment;
    /**
     * The same object as this, handed to both fragment constructors from inside the anonymous
     * handler.
     */
    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // null: the tab fragments take their course in the constructor and are built anew when
        // the counts arrive, so the system must not restore (re-instantiate) them.
        super.onCreate(null);
        setContentView(R.layout.activity_examlist);
        // 获取传递过来的参数
        courseId = getIntent().getLongExtra("courseId", 0);
        // 获取tab布局对象
        slidingTabLayout = findViewById(R.id.tablayout_examlist);
        // 获取全局变量
        myApplication = (MyApplication) getApplication();
        // Read once here and sent with every count request, including the refreshes in
        // onActivityResult.
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
        //设置fragmentActivity
        fragmentActivity = ExamListActivity.this;
        // 获取viewpager对象
        viewPager = findViewById(R.id.vp_examlist);
        // 获取存放Fragment对象的数组
        fragments = new ArrayList<>();
        // 初始化界面与数据
        initData();
        ImageView backPage = findViewById(R.id.page_back);
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化Fragment和数据
     */
    private void initData() {
        // The handler is created on the main thread during onCreate, so handleMessage runs there.
        // The OkHttp callback runs on a background thread, so it must pass the parsed counts
        // through this handler before any view or fragment is touched.
        final Handler examCountHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ExamCountBean examCountBean = (ExamCountBean) msg.obj;
                //设置显示的Fragment
                examTotalFragment = new ExamTotalFragment(courseId, activity);
                fragments.add(examTotalFragment);
                examMarkFragment = new ExamMarkFragment(courseId, activity);
                fragments.add(examMarkFragment);
                // For example, a total of 12 and unMark of 3 give the titles "全部  (12)" and "未阅
                // (3)". The order of the titles must match the fragments list.
                slidingTabLayout.setViewPager(viewPager, new String[]{"全部  (" + examCountBean.getTotal() + ")", "未阅  (" + examCountBean.getUnMark() + ")"}, fragmentActivity, fragments);
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // The body is the single form field courseId, for example courseId=42. A value of 0 is
        // sent when the intent carried no courseId.
        String para = "courseId=" + courseId;
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        final Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/queryExamCount")
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, so the screen shows an empty tab bar until this reply arrives.
        // A network failure is only logged, and the tabs are then never built.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("queryClassByCourse请求失败", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so it is read into a string before
                // parsing.
                String result = response.body().string();
                Gson gson = new Gson();
                ExamCountBean examCountBean = null;
                try {
                    examCountBean = gson.fromJson(result, new TypeToken<ExamCountBean>() {}.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // An empty or non-JSON reply (an error page) ends as a failed request does.
                if (examCountBean == null) {
                    return;
                }
                Message message = new Message();
                message.obj = examCountBean;
                examCountHandler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 666 triggers a refresh, and other codes are ignored. resultCode and
        // data are not inspected. Before the counts arrive there are no tabs to refresh: they are
        // built from fresh data when the counts come.
        if (requestCode == 666 && examMarkFragment != null) {
            //刷新Fragment
            examMarkFragment.refreshData();
            // Each fragment reloads its own list. The count request below is separate and only
            // changes the titles.
            examTotalFragment.refreshData();
            //刷新data
            final Handler examCountHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    ExamCountBean examCountBean = (ExamCountBean) msg.obj;
                    // Only new titles are passed, with no fragment list, so the fragments created
                    // by the first reply keep their places. A failed or unparsable reply leaves
                    // the old counts in the titles.
                    slidingTabLayout.setViewPager(viewPager, new String[]{"全部  (" + examCountBean.getTotal() + ")", "未阅  (" + examCountBean.getUnMark() + ")"});
                }
            };
            OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
            String para = "courseId=" + courseId;
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
            final Request request = new Request.Builder()
                    .post(requestBody)
                    .addHeader("Cookie", "JSESSIONID=" + sessionId)
                    .addHeader("X-CSRF-TOKEN", csrfToken)
                    .url(myApplication.getAppRoot() + "/android/course/queryExamCount")
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("queryClassByCourse请求失败", String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Gson gson = new Gson();
                    ExamCountBean examCountBean = null;
                    try {
                        examCountBean = gson.fromJson(result, new TypeToken<ExamCountBean>() {}.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // An empty or non-JSON reply (an error page) ends as a failed request does.
                    if (examCountBean == null) {
                        return;
                    }
                    Message message = new Message();
                    message.obj = examCountBean;
                    examCountHandler.sendMessage(message);
                }
            });
        }
    }
}
