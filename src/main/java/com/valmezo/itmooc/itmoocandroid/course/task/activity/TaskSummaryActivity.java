/*
 * Shows each chapter of a course with its sections and how many tasks in each section are
 * finished. On create and again on every restart, it posts the course and user ids to the server
 * along with the session cookie and CSRF token. The OkHttp callback runs off the main thread, so
 * it wraps the result or error text in a Message for messageHanlder. That handler runs on the main
 * thread, parses the reply, and installs a fresh layout manager and TaskSummaryAdapter. returnTop
 * needs mManager, so it works only after one successful load.
 */
package com.valmezo.itmooc.itmoocandroid.course.task.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.valmezo.itmooc.itmoocandroid.course.task.adapter.TaskSummaryAdapter;

import java.io.IOException;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程作业总结
 */
public class TaskSummaryActivity extends AppCompatActivity implements CancelAdapt{

    /**
     * Stays null until a successful load, and is replaced on every later load.
     */
    private LinearLayoutManager mManager;
    private RecyclerView recyclerView;
    private TextView testLoading;

    /**
     * Supplies the session id, CSRF token, logged-in user and server root that the request needs.
     */
    private MyApplication myApplication;
    //sessionId
    private String sessionId;
    private String csrfToken;
    private long userId;
    private long courseId;

    /**
     * Parsed from the reply's message field. Each load replaces it, together with the adapter
     * built on it.
     */
    private List<OutlineBean> outlineBeanList;

    /**
     * Created while the activity is built on the main thread, so it is tied to that thread's
     * looper. That lets the branches below touch views that the network callback thread must not
     * touch.
     */
    final Handler messageHanlder = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the error text for code 0 and the raw response body for code 1.
            // String.valueOf turns a null error message into the text "null" instead of throwing.
            String resultString = String.valueOf(msg.obj);
            switch (msg.what) {
                // 连接失败
                case 0:
                    Toast.makeText(TaskSummaryActivity.this, resultString, Toast.LENGTH_SHORT).show();
                    break;
                // 获取大纲成功
                case 1:
                    try {
                        // The reply is expected to be a JSON object whose "result" and "message"
                        // are both read as strings. A missing key throws JSONException, which is
                        // only printed below.
                        JSONObject resultObject = new JSONObject(resultString);
                        String dataResult = resultObject.getString("result");
                        String dataMsg = resultObject.getString("message");
                        // Only the result "1" counts as success. Any other value shows the
                        // server's message as a long toast, and the current list and loading text
                        // stay as they are.
                        if (dataResult.equals("1")) {
                            Log.d("获取大纲成功", dataMsg);
                            Gson gson = new Gson();
                            testLoading.setVisibility(View.GONE);
                            // On success, message itself holds a JSON array of outline entries,
                            // which Gson parses into OutlineBean objects.
                            outlineBeanList = gson.fromJson(dataMsg, new TypeToken<List<OutlineBean>>(){}.getType());
                            // A new manager and adapter are made on every load, so a reload after
                            // onRestart rebuilds the list from scratch.
                            mManager = new LinearLayoutManager(TaskSummaryActivity.this);
                            recyclerView.setLayoutManager(mManager);
                            TaskSummaryAdapter adapter = new TaskSummaryAdapter(outlineBeanList, TaskSummaryActivity.this);
                            recyclerView.setAdapter(adapter);
                        }else{
                            Log.d("获取作业数据失败", dataMsg);
                            Toast.makeText(TaskSummaryActivity.this, dataMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_summary);

        myApplication = (MyApplication) getApplication();
        sessionId = myApplication.getSessionId();
        csrfToken = myApplication.getCsrfToken();
        userId = myApplication.getUserBean().getUserId();
        // A missing courseId extra falls back to 0, and that 0 is still sent to the server.
        courseId = getIntent().getLongExtra("courseId", 0);

        recyclerView = findViewById(R.id.main_container);
        testLoading = findViewById(R.id.test_loading);
        getOutlineData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading on restart brings back any task counts that changed while another screen, such
        // as the study page opened from the list, was in front.
        getOutlineData();
    }

    //获取大纲数据
    public void getOutlineData(){
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        //构造请求数据
        String para = "courseId=" + courseId + "&userId=" + userId;

        // The body is built by plain concatenation of two numeric ids, so it needs no URL
        // encoding.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        final Request request = new Request.Builder()
                .post(requestBody)
                //将session添加到header
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                //将csrf_token添加到header
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/getTaskfinishRate")
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and the two callbacks below later run on an OkHttp worker
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String err = e.getMessage();
                Message errMessage = new Message();
                errMessage.what = 0;
                errMessage.obj = err;
                messageHanlder.sendMessage(errMessage);
                // 服务器请求失败
                Log.d("获取作业请求失败", String.valueOf(err));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // response.body().string() reads the whole body into memory. Any HTTP status that
                // returns a body ends up here and is handed on as code 1.
                String result = response.body().string();
                Log.d("获取作业请求成功", result);

                Message message = new Message();
                message.obj = result;
                message.what = 1;
                messageHanlder.sendMessage(message);
            }
        });
    }

    /**
     * Called from the layout's back control. It plays its own exit animation instead of the
     * default transition.
     */
    public void taskBackPage(View v){
        this.finish();
        overridePendingTransition(R.anim.anim_page_left_in, R.anim.anim_pop_exit);
    }

    /**
     * Relies on mManager, which exists only once the outline has loaded successfully; before
     * that the tap does nothing.
     */
    public void returnTop(View view) {
        // 列表尚未加载
        if (mManager == null) {
            return;
        }
        //采用Android 提供的 SmoothScroller
        TopSmoothScroller mScroller = new TopSmoothScroller(this);
        // Position 0 is the first chapter row of the outer list.
        mScroller.setTargetPosition(0);
        mManager.startSmoothScroll(mScroller);
    }

    /**
     * A plain smooth scroll stops once the target is just visible. Snapping to the start puts the
     * target row's top edge at the list's top edge.
     */
    public static class TopSmoothScroller extends LinearSmoothScroller {
        TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }
    }
}
