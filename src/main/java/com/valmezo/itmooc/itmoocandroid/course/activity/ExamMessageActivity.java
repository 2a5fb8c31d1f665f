/*
 * Shows a course's exam status and lets the student try to enter the exam. onCreate reads the
 * courseId extra and the session id and CSRF token, binds the views, then calls initData and
 * initClick. initData posts courseId to the examMessage endpoint and parses the JSON reply with
 * Gson on OkHttp's background thread. It then passes the bean to a Handler built on the UI thread,
 * which fills the score, unlock and progress texts, picks a blocking notice or the begin button,
 * and lists the chapters. initClick makes the begin button post to checkExam; by the returned
 * codes it shows a toast or opens ExamActivity with the same courseId.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;

import com.valmezo.itmooc.itmoocandroid.common.vo.AjaxRetrunVo;
import com.valmezo.itmooc.itmoocandroid.course.adapter.ExamMessageAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.ExamMessageBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExamMessageActivity extends AppCompatActivity {

    /**
     * Holds the activity itself so that code inside the anonymous handlers and listeners, where
     * this means the inner class, can still pass a Context to toasts and the adapter.
     */
    private Context context = this;

    private MyApplication myApplication;
    /**
     * Session id and CSRF token are read once in onCreate, and both requests send them as the
     * JSESSIONID cookie and the X-CSRF-TOKEN header.
     */
    private String sessionId;
    private String csrfToken;

    private TextView mTvMaxScore;
    private TextView mTvUnlock;
    private TextView mTvFinish;
    private TextView mTvUnclick;
    private TextView mTvBegin;
    private RecyclerView mRvExamContainer;

    /**
     * Comes from the intent extra; a missing extra leaves 0, which is still posted to both
     * endpoints.
     */
    private long courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_message);
        myApplication = (MyApplication) getApplication();
        courseId = getIntent().getLongExtra("courseId", 0);
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();


        mTvMaxScore = findViewById(R.id.tv_exam_message_maxscore);
        mTvUnlock = findViewById(R.id.tv_exam_message_unlock);
        mTvFinish = findViewById(R.id.tv_exam_message_finish);
        mTvUnclick = findViewById(R.id.tv_exam_message_unclick);
        mTvBegin = findViewById(R.id.tv_exam_message_begin);
        mRvExamContainer = findViewById(R.id.rv_exam_container);

        // The views must be looked up before this point, because the handler in initData and the
        // listener in initClick write to these fields.
        initData();
        initClick();
        ImageView backPage = findViewById(R.id.page_back);
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamMessageActivity.this.finish();
            }
        });
    }


    private void initData () {
        // Built inside onCreate on the main thread, so handleMessage runs there; the OkHttp
        // callbacks below run on a background thread and must not touch views themselves.
        final Handler examMessageHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ExamMessageBean examMessageBean = (ExamMessageBean) msg.obj;
                mTvMaxScore.setText(examMessageBean.getMaxScore());
                mTvUnlock.setText("解锁要求:作业完成" + examMessageBean.getTaskUnlockRate() +
                        "%，测验完成" + examMessageBean.getTestUnlockRate() + "%");
                mTvFinish.setText("当前完成:作业完成" + examMessageBean.getTaskRate() +
                        "，测验完成" + examMessageBean.getTestRate());

                // The checks run in order and the first match wins: a closed exam shows the
                // not-open notice even if it is unlocked and attempts remain.
                if (examMessageBean.getExamOpenDate().equals("0")) {
                    mTvUnclick.setText("考试尚未开启");
                    mTvUnclick.setVisibility(View.VISIBLE);
                } else if (examMessageBean.getUnlockExam().equals("0")) {
                    mTvUnclick.setText("考试尚未解锁");
                    mTvUnclick.setVisibility(View.VISIBLE);
                } else if (Integer.valueOf(examMessageBean.getExamTimes()) >=
                        Integer.valueOf(examMessageBean.getExamMaxTimes()) &&
                        examMessageBean.getHasCache().equals("0")) {
                    mTvUnclick.setText("考试次数已用完");
                    mTvUnclick.setVisibility(View.VISIBLE);
                } else {
                    // Only this branch makes the begin button visible; the other three show the
                    // notice view instead.
                    mTvBegin.setVisibility(View.VISIBLE);
                }

                List<OutlineBean> outlineBeanList = examMessageBean.getChapters();
                // Layout manager and adapter are set here, once the chapter list exists, rather
                // than in onCreate.
                mRvExamContainer.setLayoutManager(new LinearLayoutManager(ExamMessageActivity.this));
                ExamMessageAdapter examMessageAdapter = new ExamMessageAdapter(outlineBeanList, context);
                mRvExamContainer.setAdapter(examMessageAdapter);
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
                .url(myApplication.getAppRoot() + "/android/course/examMessage")
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged, so the screen keeps its layout defaults and no
                // notice or begin button is shown.
                Log.d("examMessage请求失败", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as one string on OkHttp's thread before any parsing.
                String result = response.body().string();
                Gson gson = new Gson();
                ExamMessageBean examMessageBean = null;
                try {
                    examMessageBean = gson.fromJson(result,
                            new TypeToken<ExamMessageBean>(){}.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // An error page or an empty body gives no bean. It is only logged, as a failed
                // request is.
                if (examMessageBean == null) {
                    Log.d("examMessage请求失败", result);
                    return;
                }

                // Handoff to the UI thread; the bean travels in message.obj and is cast back in
                // handleMessage.
                Message message = new Message();
                message.obj = examMessageBean;
                examMessageHandler.sendMessage(message);

            }

        });
    }


    public void initClick () {

        mTvBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created inside onClick, which runs on the main thread, so this handler also
                // delivers on the UI thread; each click builds a fresh handler and a fresh
                // request.
                final Handler examHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        AjaxRetrunVo ajaxRetrunVo = (AjaxRetrunVo) msg.obj;
                        // A result of "0" means the check failed. Otherwise the message code
                        // decides: "2" means the exam is finished and awaits grading, "3" means no
                        // attempts remain, and any other code, such as "1", opens ExamActivity.
                        if (ajaxRetrunVo.getResult().equals("0")) {
                            Toast toast = Toast.makeText(context, "进入考试失败", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (ajaxRetrunVo.getMessage().equals("2")){
                            Toast toast = Toast.makeText(context, "考试已完成，请耐心等待讲师阅卷", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (ajaxRetrunVo.getMessage().equals("3")){
                            Toast toast = Toast.makeText(context, "考试次数已用完", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            Intent it = new Intent();
                            it.setClass(ExamMessageActivity.this, ExamActivity.class);
                            // ExamActivity gets the same courseId this screen was opened with.
                            it.putExtra("courseId", courseId);
                            startActivity(it);
                        }
                    }
                };

                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                String para = "courseId=" + courseId;
                RequestBody requestBody = RequestBody.create(MediaType
                        .parse("application/x-www-form-urlencoded;charset=utf-8"), para);
                final Request request = new Request.Builder()
                        .post(requestBody)
                        .addHeader("Cookie", "JSESSIONID=" + sessionId)
                        .addHeader("X-CSRF-TOKEN", csrfToken)
                        .url(myApplication.getAppRoot() + "/android/course/checkExam")
                        .build();
                final Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // As with the status request, a failure is only logged and the user sees
                        // no toast.
                        Log.d("checkExam请求失败", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Gson gson = new Gson();
                        AjaxRetrunVo ajaxRetrunVo = null;
                        try {
                            ajaxRetrunVo = gson.fromJson(result,
                                    new TypeToken<AjaxRetrunVo>(){}.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        Message message = new Message();
                        // An error page or an empty body is taken as a failed check (result "0").
                        message.obj = ajaxRetrunVo != null ? ajaxRetrunVo : new AjaxRetrunVo();
                        examHandler.sendMessage(message);

                    }

                });
            }

        });

    }

}
