/*
 * Lists a course's exam answer sheets for marking. onAttach reads the CSRF token and session id
 * from MyApplication, and onCreateView inflates the layout and calls initData. initData posts
 * courseId and type to queryExamList, and OkHttp answers on a background thread. The reply goes
 * through a Handler back to the thread that called initData, which switches between the list and
 * the empty view and hands the parsed ExamMarkBean list to initRv. The layout, list view id and
 * type come from the constructor, so a subclass can list another kind of sheet with the same code.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.adapter.ExamMarkAdapter;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.ExamMarkBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 全部答卷：课程的所有答卷（type=0）。行点击由 ExamMarkAdapter 交给 activity（ExamListActivity），
 * 以请求码 666 打开阅卷页。ExamMarkFragment 以 type=1 列出未阅答卷。
 */
public class ExamTotalFragment extends Fragment {
    private View view;
    private Context context;
    private RecyclerView examTotalRecyclerView;
    private LinearLayout noExam;
    private List<ExamMarkBean> examMarkBeanList;
    private ExamMarkAdapter examMarkAdapter;
    private MyApplication myApplication;
    private String csrfToken;
    private String sessionId;
    private long courseId;
    private Activity activity;
    /**
     * Layout resource, RecyclerView id and the type sent to the server, all fixed at construction.
     */
    private final int layout;
    private final int list;
    private final int type;

    /**
     * Lists every sheet: type 0 with the examtotal layout.
     */
    public ExamTotalFragment(long courseId, Activity activity) {
        this(courseId, activity, R.layout.fragment_examtotal, R.id.examtotal_content, 0);
    }

    protected ExamTotalFragment(long courseId, Activity activity, int layout, int list, int type) {
        this.courseId = courseId;
        this.activity = activity;
        this.layout = layout;
        this.list = list;
        this.type = type;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Credentials are copied once here; onAttach comes before onCreateView, so initData has
        // them for its first request.
        myApplication = (MyApplication) getActivity().getApplication();
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(layout, null);
        examTotalRecyclerView = view.findViewById(list);
        noExam = view.findViewById(R.id.no_exam);
        initData();
        return view;
    }

    private void initRv() {
        // The first load sets up the layout manager and adapter; later loads only swap the list
        // in, so refreshData keeps the same adapter.
        if (examMarkAdapter == null) {
            examTotalRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            examMarkAdapter = new ExamMarkAdapter(examMarkBeanList, context, activity);
            examTotalRecyclerView.setAdapter(examMarkAdapter);
        } else {
            examMarkAdapter.setExamMarkBeanList(examMarkBeanList);
        }
        examMarkAdapter.notifyDataSetChanged();
    }

    /**
     * 重新请求答卷列表（阅卷返回后由 ExamListActivity 调用）
     */
    public void refreshData() {
        initData();
    }

    private void initData() {
        // The Handler is bound to the looper of the thread running initData, so handleMessage
        // touches the views on that thread rather than on OkHttp's callback thread.
        final Handler markHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        noExam.setVisibility(View.VISIBLE);
                        examTotalRecyclerView.setVisibility(View.GONE);
                        // An empty list rather than null, so initRv still gets a list to show.
                        examMarkBeanList = new ArrayList<>();
                        break;
                    case 1:
                        noExam.setVisibility(View.GONE);
                        examTotalRecyclerView.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        // msg.obj holds the "message" value; String.valueOf turns it back into
                        // JSON array text for Gson.
                        examMarkBeanList = gson.fromJson(String.valueOf(msg.obj),
                                new TypeToken<List<ExamMarkBean>>(){}.getType());
                        break;
                }
                initRv();
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build(); // 生成OkHttp
        // Form body, e.g. courseId=42&type=1 for the unmarked sheets of course 42.
        String para = "courseId=" + courseId + "&type=" + type; // 设置要交互的参数
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/queryExamList")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Only logged: no message is sent, so the views keep whatever they showed.
                Log.d("queryExamList请求失败", String.valueOf(e.getMessage())); // 得到错误消息
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                try {
                    // A reply without a "message" key throws JSONException, which is caught below;
                    // then no message is sent and the screen is left as it was.
                    JSONObject msg = new JSONObject(result);//得到消息体返回的json文本
                    // 空数组 "[]" 长度为 2，表示没有答卷
                    if (msg.get("message").toString().length() <= 2) {
                        message.what = 0;
                    } else {
                        message.what = 1;
                        message.obj = msg.get("message");
                    }
                    // Sent from the callback thread; handleMessage then runs on the Handler's
                    // thread.
                    markHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
