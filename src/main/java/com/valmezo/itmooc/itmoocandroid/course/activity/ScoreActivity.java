/*
 * Shows a course's score summary and per-chapter scores. onCreate reads the courseId extra and the
 * session credentials, binds the views, then calls init. init posts courseId to the courseScore
 * endpoint with the session cookie and CSRF header. The callback parses the JSON body into a
 * ScoreBean with Gson on OkHttp's thread and logs and drops a reply that yields no bean. Otherwise
 * it sends the bean to a UI-thread Handler that sets the four score texts and the formula line and
 * fills the chapter list through ScoreAdapter.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;

import com.valmezo.itmooc.itmoocandroid.course.adapter.ScoreAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.ScoreBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ScoreActivity extends AppCompatActivity {


    private Context context = this;

    private MyApplication myApplication;
    private String sessionId;
    private String csrfToken;

    private TextView mTvFinishScore;
    private TextView mTvExamScore;
    private TextView mTvTaskScore;
    private TextView mTvTestScore;
    private TextView mTvScoreContent;
    private RecyclerView mRvScoreContainer;

    /**
     * Taken from the intent extra; 0 when the extra is missing, and still posted as is.
     */
    private long courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);

        myApplication = (MyApplication) getApplication();
        courseId = getIntent().getLongExtra("courseId", 0);
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
        mTvFinishScore = findViewById(R.id.tv_finish_score);
        mTvExamScore = findViewById(R.id.tv_exam_score);
        mTvTaskScore = findViewById(R.id.tv_task_score);
        mTvTestScore = findViewById(R.id.tv_test_score);
        mTvScoreContent = findViewById(R.id.tv_score_content);
        mRvScoreContainer = findViewById(R.id.rv_score_container);

        init();

        ImageView backPage = findViewById(R.id.page_back);
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScoreActivity.this.finish();
            }
        });
    }

    private void init() {
        // Built on the main thread from onCreate, so handleMessage can update views; the OkHttp
        // callbacks run on a background thread.
        final Handler scoreHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ScoreBean scoreBean = (ScoreBean) msg.obj;
                mTvFinishScore.setText(scoreBean.getFinalScore());
                mTvExamScore.setText(scoreBean.getExamScore());
                mTvTaskScore.setText(scoreBean.getTaskScore());
                mTvTestScore.setText(scoreBean.getTestScore());
                // The three weights are inserted as the server sends them. With task 30, test 20
                // and exam 50, the line reads total = task score/task total×30 + test score/test
                // total×20 + best exam score/paper total×50.
                mTvScoreContent.setText(
                        "总分 = 作业得分/作业总分×" + scoreBean.getTaskScoreRate() +
                        " + 测验得分/测验总分×" + scoreBean.getTestScoreRate() +
                        " + 考试最高分/试卷总分×" + scoreBean.getExamScoreRate());

                List<OutlineBean> outlineBeanList = scoreBean.getChapters();
                // Layout manager and adapter are set only once the chapter list has arrived.
                mRvScoreContainer.setLayoutManager(new LinearLayoutManager(ScoreActivity.this));
                ScoreAdapter scoreAdapter = new ScoreAdapter(outlineBeanList, context);
                mRvScoreContainer.setAdapter(scoreAdapter);
            }
        };

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // Form body with one field, for example courseId=42.
        String para = "courseId=" + courseId;
        RequestBody requestBody = RequestBody.create(MediaType
                .parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        final Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/courseScore")
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String err = e.getMessage();
                // A network failure is only logged, and the views keep their layout defaults.
                Log.d("courseScore请求失败", String.valueOf(err));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as one string before parsing.
                String result = response.body().string();
                Gson gson = new Gson();
                ScoreBean scoreBean = null;
                try {
                    scoreBean = gson.fromJson(result,
                            new TypeToken<ScoreBean>(){}.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // An error page or an empty body gives no bean. It is only logged, as a failed
                // request is.
                if (scoreBean == null) {
                    Log.d("courseScore请求失败", result);
                    return;
                }

                // Handoff to the UI thread; the bean travels in message.obj and is cast back in
                // handleMessage.
                Message message = new Message();
                message.obj = scoreBean;
                scoreHandler.sendMessage(message);

            }

        });
    }
}
