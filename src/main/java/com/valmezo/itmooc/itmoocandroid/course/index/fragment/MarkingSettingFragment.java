/*
 * Fetches a course's grading settings and shows its grade rule and the weights of homework,
 * quizzes and exams. onCreateView inflates the view once and keeps it, then calls getCourse on
 * every call. getCourse posts the course id, and its callback parses the body as a JSONObject on
 * the OkHttp thread and passes it to msgHandler. msgHandler unwraps the nested JSON and fills the
 * two TextViews.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.CourseSettingBean;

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

public class MarkingSettingFragment extends Fragment {
    private long courseId;
    private MyApplication myApplication;
    private View mView;
    private TextView mark_rule;
    private TextView mark_form;
    public MarkingSettingFragment(MyApplication myApplication, long courseId) {
        this.myApplication = myApplication;
        this.courseId = courseId;
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * handleMessage sets TextViews, so that thread must be the main thread.
     */
    private Handler msgHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // The reply is nested: "message" holds a JSON string, and its "courseSetting"
                // value, taken as a string, is given to Gson.
                String message = ((JSONObject) msg.obj).getString("message");
                String courseSetting = new JSONObject(message).getString("courseSetting");
                Gson gson = new Gson();
                CourseSettingBean courseSettingBean = gson.fromJson(courseSetting, CourseSettingBean.class);
                // An empty grade rule leaves the layout's existing text in place.
                if (!courseSettingBean.getGradeRule().equals("")) {
                    mark_rule.setText(courseSettingBean.getGradeRule());
                }
                // For rates 30, 20 and 50, this shows "作业30%,测验20%,考试50%".
                mark_form.setText("作业" + courseSettingBean.getTaskScoreRate() + "%,测验" + courseSettingBean.getTestScoreRate() + "%,考试" + courseSettingBean.getExamScoreRate() + "%");
            } catch (JSONException e) {
                Log.v("返回数据异常", e.toString());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view and TextViews are reused when the view is created again, while getCourse
        // still runs each time to refresh them.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_markingsetting, null);
            mark_rule = mView.findViewById(R.id.mark_rule);
            mark_form = mView.findViewById(R.id.mark_form);
        }
        getCourse();
        return mView;
    }

    public void getCourse() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        RequestBody requestBody = new FormBody.Builder()
                .add("courseId", courseId+"")
                .build();
        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();

        Request request = new Request.Builder().addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/getCourseSetting").post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("请求失败", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    // Only the outer parse happens here; the nested parsing is done on the main
                    // thread in msgHandler.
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


}
