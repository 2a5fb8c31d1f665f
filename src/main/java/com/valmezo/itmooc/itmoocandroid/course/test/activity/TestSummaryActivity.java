/*
 * Shows a course's tests as a list by chaining two form POSTs on the session cookie and CSRF
 * header taken from the application object. onCreate reads the course id and calls getCourse,
 * which stores the course's testMaxTimes setting and only then calls getOutlineData.
 * getOutlineData's callbacks post their outcome to messageHanlder, which turns the response into
 * OutlineBean items and attaches a TestSummaryAdapter. returnTop scrolls the loaded list back to
 * its first item.
 */
package com.valmezo.itmooc.itmoocandroid.course.test.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.test.adapter.TestSummaryAdapter;

import java.io.IOException;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TestSummaryActivity extends AppCompatActivity implements CancelAdapt {

    /**
     * Set to the running instance in onCreate so other code can reach this screen statically; it
     * is never cleared here.
     */
    public static TestSummaryActivity myActivity = null;
    private List<OutlineBean> outlineBeanList;

    // 获取 SESSIONID、CsrfToken
    private MyApplication myApplication;
    private String sessionId;
    private String csrfToken;
    private long userId;
    // 列表
    private RecyclerView recyclerView;
    private LinearLayoutManager mManager;
    // 课程id
    private long courseId;
    private TextView testLoading;
    // 消息提示框
    private Toast toast;
    /**
     * Filled by getCourse before getOutlineData runs, and handed to the adapter; it stays empty if
     * the course request fails.
     */
    private String testMaxTimes="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_summary);

        // 获取 SESSIONID
        myApplication = (MyApplication) this.getApplication();
        // These credentials go into every request below as the JSESSIONID cookie and the
        // X-CSRF-TOKEN header.
        sessionId = myApplication.getSessionId();
        csrfToken = myApplication.getCsrfToken();
        userId = myApplication.getUserBean().getUserId();

        // 获取课程id
        courseId = getIntent().getLongExtra("courseId", 0);

        // 获取列表
        recyclerView = findViewById(R.id.main_container);
        testLoading = findViewById(R.id.test_loading);

        // getCourse must run after the fields above are set, because both requests read sessionId,
        // csrfToken, courseId and userId.
        myActivity = this;
        // 获取课程设置，成功后再获取测验列表
        getCourse();
    }

    /**
     * Created during construction, so it binds to the looper of the thread that builds the
     * activity, the main thread. That lets OkHttp's background callbacks hand results over to code
     * that may touch views.
     */
    final Handler messageHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When the failure text is null, String.valueOf yields "null", and that is what the
            // toast shows.
            String resultString = String.valueOf(msg.obj);
            // what 0 carries a network error message to show, and what 1 carries the raw JSON body
            // from getOutlineData.
            switch (msg.what) {
                case 0:
                    // 提示信息
                    toast = Toast.makeText(TestSummaryActivity.this, resultString, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case 1:
                    // The body must look like {"result":"1","message":"[...]"}, where message is a
                    // JSON array in string form; a missing key throws JSONException, which is only
                    // printed.
                    try {
                        // 提取result
                        JSONObject resultObject = new JSONObject(resultString);
                        // 获取result的内容
                        String dataResult = resultObject.getString("result");
                        // 获取message的内容
                        String dataMsg = resultObject.getString("message");
                        // 请求成功
                        if (dataResult.equals("1")) {
                            Log.d("获取测验成功", dataMsg);
                            Gson gson = new Gson();

                            // 隐藏加载提示
                            testLoading.setVisibility(View.GONE);

                            // 构造 TestSummaryAdapter
                            mManager = new LinearLayoutManager(TestSummaryActivity.this);
                            // The TypeToken keeps the generic List<OutlineBean> type so Gson can
                            // build the element objects.
                            outlineBeanList = gson.fromJson(dataMsg, new TypeToken<List<OutlineBean>>(){}.getType());
                            recyclerView.setLayoutManager(mManager);
                            // testMaxTimes is already set here because getCourse calls
                            // getOutlineData only after storing it.
                            TestSummaryAdapter adapter = new TestSummaryAdapter(outlineBeanList, TestSummaryActivity.this,testMaxTimes,courseId,myApplication);
                            recyclerView.setAdapter(adapter);
                        }
                        // 请求失败
                        else {
                            Log.d("获取测验数据失败", dataMsg);
                            // 提示信息
                            toast = Toast.makeText(TestSummaryActivity.this, dataMsg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }  catch (JSONException e) {
                        // If parsing fails, the loading view stays visible and no list is shown.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // 获取测验列表
    public void getOutlineData() {
        // 发起请求获取列表
        // 获取OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // 设置请求内容
        String para = "courseId=" + courseId + "&userId=" + userId;
        // Parameters are joined without URL encoding; both are numbers, so with courseId 12 and
        // userId 5 the body is "courseId=12&userId=5".
        RequestBody requestBody = RequestBody.create (MediaType.parse ("application/x-www-form-urlencoded;charset=utf-8"), para);
        // 发出请求
        Request request = new Request.Builder ()
                .post (requestBody)
                .addHeader ("Cookie", "JSESSIONID=" + sessionId)
                .addHeader ("X-CSRF-TOKEN", csrfToken)
                .url (myApplication.getAppRoot() + "/android/course/getTaskfinishRate")
                .build ();
        // The callbacks below run on an OkHttp worker thread, so they must not touch views and
        // instead send Messages to the handler.
        Call call = okHttpClient.newCall (request);
        // 回调结果
        call.enqueue (new okhttp3.Callback () {
            @Override
            public void onFailure(Call call, IOException e) {
                String err = e.getMessage();
                // 创建message
                Message errMessage = new Message();
                errMessage.what = 0;
                errMessage.obj = err;
                messageHanlder.sendMessage(errMessage);
                // 输出失败信息
                Log.d("获取测验请求失败", String.valueOf(err));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body can be read only once, so it is read into a string here and the string is
                // passed on.
                String result = response.body ().string ();
                Log.d("获取测验请求成功", result);
                // 创建message
                Message message = new Message();
                message.obj = result;
                message.what = 1;
                messageHanlder.sendMessage(message);
            }
        });
    }

    // 获取课程信息
    public void getCourse() {
        // 获取OkHttpClient对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // 设置请求内容
        String para = "courseId=" + courseId;
        RequestBody requestBody = RequestBody.create (MediaType.parse ("application/x-www-form-urlencoded;charset=utf-8"), para);
        // 发出请求
        Request request = new Request.Builder ()
                .post (requestBody)
                .addHeader ("Cookie", "JSESSIONID=" + sessionId)
                .addHeader ("X-CSRF-TOKEN", csrfToken)
                .url (myApplication.getAppRoot() + "/android/course/getCourse")
                .build ();
        Call call = okHttpClient.newCall (request);
        // 回调结果
        call.enqueue (new okhttp3.Callback () {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed course request is only logged: no toast appears, the loading text
                // stays, and no test list is requested.
                String err = e.getMessage();
                // 输出失败信息
                Log.d("获取课程对象请求失败", String.valueOf(err));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.v("获取课程对象请求成功", result);
                try {
                    // 提取result
                    JSONObject resultObject = new JSONObject(result);
                    // 获取result的内容
                    String dataResults = resultObject.getString("result");
                    // 获取message的内容
                    final String dataMsgs = resultObject.getString("message");

                    // 请求成功
                    if (dataResults.equals("1")) {
                        JSONObject msg = new JSONObject(dataMsgs);
                        // Passing the value through String.valueOf and reparsing it accepts
                        // courseSetting either as a nested object or as a JSON string.
                        JSONObject courseSettingOoj = new JSONObject(String.valueOf(msg.get("courseSetting")));
                        // toString keeps the value's text form, so a number 3 becomes "3".
                        testMaxTimes = courseSettingOoj.get("testMaxTimes").toString();
                        // The second request starts from this worker thread; it is asynchronous
                        // too, so that is fine.
                        getOutlineData();
                    }
                    // 请求失败
                    else {
                        // Unlike the handler path, this branch is already off the main thread, so
                        // the toast is posted through runOnUiThread.
                        Log.d("获取课程数据失败", dataMsgs);
                        // 提示信息（回调不在主线程，需切回主线程显示）
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast = Toast.makeText(TestSummaryActivity.this, dataMsgs, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A parse error stops the chain here, so the test list is never requested.
                    e.printStackTrace();
                }
            }
        });
    }

    // 返回上一页
    public void testBackPage(View view) {
        finish();
        // The transition has to be set right after finish to replace the default exit animation.
        overridePendingTransition(R.anim.anim_page_left_in, R.anim.anim_pop_exit);
    }

    /**
     * Click handler that smoothly scrolls the list back to position 0.
     */
    public void returnTop(View view) {
        // 列表尚未加载
        if (mManager == null) {
            // mManager is assigned only when a test list loads successfully, so a click before
            // that does nothing.
            return;
        }
        TopSmoothScroller mScroller = new TopSmoothScroller(TestSummaryActivity.this);
        mScroller.setTargetPosition(0);
        mManager.startSmoothScroll(mScroller);
    }

    /**
     * LinearLayoutManager 返回顶部用到的内容
     */
    public static class TopSmoothScroller extends LinearSmoothScroller {
        /**
         * Package-private constructor for use by returnTop; the context is passed to
         * LinearSmoothScroller.
         */
        TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // SNAP_TO_START aligns the target item with the list's start edge instead of scrolling
            // only until it is visible, so item 0 lands exactly at the top.
            return SNAP_TO_START;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }
}
