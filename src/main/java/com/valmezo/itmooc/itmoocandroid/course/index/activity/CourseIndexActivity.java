/*
 * Loads one course's summary from the server and displays it, then lets the user open the course's
 * exam, end the course, or move to its detail screens. onCreate binds the views and reads the
 * session id, CSRF token and user id from MyApplication before requesting the course, because both
 * the request headers and the response handling depend on them. The openExam and openCourse views
 * carry integer tags as state: 0 means the exam is open and 1 that it can be opened; 2 means the
 * course has ended and 3 that it can still be ended. The load sets these tags, and the confirm
 * methods read and update them. Confirmed actions are posted with OkHttp, and each reply is passed
 * back to the main thread through a Handler before any view is touched.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.CourseFileActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.OutlineEditActivity;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseIndexActivity extends AppCompatActivity {

    private TextView courseName; // 课程名称
    private TextView courseTiele; // 标题
    private TextView courseType; // 课程类型
    private TextView totalTime; // 课程时长
    private TextView closeDate; // 课程时间段
    private TextView openExam; // 开启考试
    private TextView openCourse; // 结束课程

    /**
     * Course id from the launching intent, 0 when the extra is absent. It is sent with every
     * request and forwarded to each page opened by jumpPage.
     */
    long courseId = 0;

    /**
     * Current user's id from MyApplication, sent with the exam-open and close-course requests.
     */
    long userId = 0;

    String sessionId; // session
    String csrfToken; // csrf
    private MyApplication myApplication;
    /**
     * Holds the most recent toast shown by this screen; each new message replaces the reference.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_index);

        // Views must be bound before the request starts, since its success handler writes into
        // them.
        findview();

        // The application object must be read before initialConten, which uses its app root for
        // the URL and its session values for the headers.
        myApplication = (MyApplication) getApplication();
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
        // getUserBean must return a user here, or this line throws before the course is ever
        // requested.
        userId = myApplication.getUserBean().getUserId();
        Intent intent = getIntent();
        courseId = intent.getLongExtra("courseId", 0);
        initialConten(String.valueOf(courseId));

    }


    public void findview(){
        courseTiele = findViewById(R.id.course_title);
        courseName = findViewById(R.id.courseName);
        courseType = findViewById(R.id.courseType);
        totalTime = findViewById(R.id.totalTime);
        closeDate = findViewById(R.id.closeDate);
        openExam = findViewById(R.id.openExam);
        openCourse = findViewById(R.id.openCourse);

    }

    /**
     * 初始化数据
     */
    public void initialConten(String courseId){

        // courseId travels as a form parameter. The session cookie and CSRF header, the same ones
        // the later OkHttp calls use, identify the user.
        RequestParams params = new RequestParams();
        params.put("courseId", courseId);

        // Plain HTTP on port 80 and HTTPS on 443; a new client is created for each call.
        final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.addHeader("Cookie","JSESSIONID=" + sessionId);
        client.addHeader("X-CSRF-TOKEN", csrfToken);
        String url= myApplication.getAppRoot() +"/android/course/getCourse";
        // AsyncHttpResponseHandler delivers its callbacks on the thread that created it, here the
        // main thread, so views can be set directly inside them.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String result = new String(responseBody);
                try {
                    Log.d("jieguo","shuju");
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply is an object with result and message. When result is the text 1,
                    // message holds the course and is parsed as JSON; otherwise message is an
                    // error text that is shown in a toast.
                    String dataResult = jsonObject.getString("result");
                    String dataMsg = jsonObject.getString("message");


                    if (dataResult.equals("1")){

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        JSONObject courses = new JSONObject(dataMsg);

                        courseName.setText(String.valueOf(courses.get("courseName")));

                        courseTiele.setText(String.valueOf(courses.get("courseName")));

                        // courseType must be an integer: 0 selects the 自主模式 label and style, and
                        // any other value selects 随堂模式.
                        int type = (int) courses.get("courseType");
                        if (type == 0){
                            courseType.setText("自主模式");
                            courseType.setBackgroundResource(R.drawable.fillet_autonomy);
                        } else {

                            courseType.setText("随堂模式");
                            courseType.setBackgroundResource(R.drawable.fillet_chapel);

                        }

                        totalTime.setText(String.valueOf(courses.get("totalTime")));


                        // DateFormat.format treats a Number as epoch milliseconds, so startDate
                        // and endDate are expected as numeric timestamps. The range is shown as
                        // start——end, each date in yyyy-MM-dd form.
                        closeDate.setText( simpleDateFormat.format(courses.get("startDate"))+ "——" +  simpleDateFormat.format(courses.get("endDate")));

                        // courseSetting is read through its string form and parsed again, so it
                        // may arrive either as a nested object or as JSON text.
                        JSONObject courseSetting = new JSONObject(String.valueOf(courses.get("courseSetting")));

                        // Only the length of examOpenDate's text is checked. Text longer than one
                        // character counts as set, which shows the exam as open in grey with tag
                        // 0; otherwise the darker label invites opening it and tag 1 lets the
                        // click through.
                        int examOpen = courseSetting.get("examOpenDate").toString().length();
                        if (examOpen > 1) {
                            openExam.setText("考试已开启");
                            openExam.setTextColor(Color.parseColor("#999999"));
                            openExam.setTag(0);
                        }else{
                            openExam.setText("开启考试");
                            openExam.setTextColor(Color.parseColor("#3a3b3a"));
                            openExam.setTag(1);
                        }

                        // closeDate follows the same length rule, with tag 2 for an ended course
                        // and tag 3 for one that can still be ended.
                        int curseClose = courses.get("closeDate").toString().length();

                        if (curseClose > 1){
                            openCourse.setText("课程已结束");
                            openCourse.setTextColor(Color.parseColor("#999999"));
                            openCourse.setTag(2);
                        }else{
                            openCourse.setText("结束课程");
                            openCourse.setTextColor(Color.parseColor("#3a3b3a"));
                            openCourse.setTag(3);
                        }

                    } else {
                        toast = Toast.makeText(CourseIndexActivity.this, dataMsg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }


                } catch (JSONException e) {
                    // A malformed or incomplete reply stops filling at the failing key. Views
                    // filled before it stay, and any tag not yet reached stays null, which both
                    // confirm methods treat as nothing to do.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP-status failure the error is only shown in a toast; the tags
                // stay null, so both action views remain inert.
                Log.d(error.getMessage(), "onFailure: " + String.valueOf(responseBody));
                toast = Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        });

    }

    // 开启考试
    public void OpenExamsConfirm(View view){

        // No tag means the course did not load: like an open exam, the click then does nothing.
        int open = view.getTag() == null ? 0 : (int)view.getTag();

        if (open == 0){
            return;
        }

        // The shared confirm-dialog layout is reused, and its text is replaced for this action.
        final Dialog dialog = new Dialog(this, R.style.Dialog);

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_exam_back, null);

        dialog.setContentView(v);
        dialog.show();
        TextView content = v.findViewById(R.id.test_dialog);
        content.setText("确认开启考试吗？");
        // 取消按钮
        TextView cancelBtn = v.findViewById(R.id.tv_dialog_grade_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okBtn = v.findViewById(R.id.tv_dialog_grade_submit);
        // The request goes out only after the user confirms; cancel just closes the dialog.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 请求
                //主线程Handle数据
                @SuppressLint("HandlerLeak") Handler openExamHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        try {
                            // result arrives as a string and is parsed to an int. A value of 1
                            // marks the exam open and sets tag 0, so later clicks return early;
                            // any other value shows the server's message and leaves the tag as it
                            // was.
                            JSONObject jsonData = new JSONObject(String.valueOf(msg.obj));
                            int res = Integer.parseInt((String) jsonData.get("result"));
                            String msgObj = (String) jsonData.get("message");
                            if (res == 1) {

                                openExam.setText("考试已开启");
                                openExam.setTextColor(Color.parseColor("#999999"));
                                openExam.setTag(0);
                                toast = Toast.makeText(CourseIndexActivity.this, "考试开启成功", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                            } else {
                                toast = Toast.makeText(CourseIndexActivity.this, msgObj, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            // The dialog closes only once a parsable reply arrives; after a
                            // network failure or malformed JSON it stays open.
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                };

                // The Handler above was created during a click on the main thread, so it is bound
                // to the main looper. OkHttp runs callbacks on its own threads, which is why the
                // reply is relayed through that Handler instead of being applied in the callback.
                // Each press of OK builds a new client, Handler and request, so two presses send
                // two requests.
                OkHttpClient okHttpClient = new OkHttpClient();

                // Multipart form carrying the course and user ids as decimal text.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("courseId", String.valueOf(courseId))
                        .addFormDataPart("userId", String.valueOf(userId))
                        .build();
                final Request request = new Request.Builder()
                        .addHeader("Cookie", "JSESSIONID=" + sessionId)
                        .addHeader("X-CSRF-TOKEN", csrfToken)
                        .url(myApplication.getAppRoot() + "/android/course/examOpen")
                        .post(requestBody)
                        .build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.v("请求失败", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on OkHttp's thread and handed over raw as the
                        // message object.
                        String result = response.body().string();
                        Message message = new Message();
                        message.obj = result;
                        openExamHandler.sendMessage(message);
                    }
                });


            }
        });


    }
    // 关闭课程
    public void closeCourseConfirm(View view){

        // No tag means the course did not load: like an ended course, the click then does nothing.
        int open = view.getTag() == null ? 2 : (int)view.getTag();

        if (open == 2){
            return;
        }

        // Follows the same flow as OpenExamsConfirm, using the close-course endpoint; state codes
        // 2 and 3 take the place of 0 and 1.
        final Dialog dialog = new Dialog(this, R.style.Dialog);

        final View v = LayoutInflater.from(this).inflate(R.layout.dialog_exam_back, null);

        dialog.setContentView(v);
        dialog.show();
        TextView content = v.findViewById(R.id.test_dialog);
        content.setText("确认结束该课程吗？");
        // 取消按钮
        TextView cancelBtn = v.findViewById(R.id.tv_dialog_grade_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okBtn = v.findViewById(R.id.tv_dialog_grade_submit);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("确定","ddd");
                //主线程Handle数据
                @SuppressLint("HandlerLeak") Handler openCourseHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        try {
                            JSONObject jsonData = new JSONObject(String.valueOf(msg.obj));
                            int res = Integer.parseInt((String) jsonData.get("result"));
                            String msgObj = (String) jsonData.get("message");

                            if (res == 1) {

                                openCourse.setText("课程已结束");
                                openCourse.setTextColor(Color.parseColor("#999999"));
                                // Tag 2 makes any further click return before a dialog is built.
                                openCourse.setTag(2);
                                toast = Toast.makeText(CourseIndexActivity.this, "课程关闭成功", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                            } else {
                                toast = Toast.makeText(CourseIndexActivity.this, msgObj, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            // As with the exam, a failed request or an unreadable reply leaves the
                            // dialog open.
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                };

                OkHttpClient okHttpClient = new OkHttpClient();

                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("courseId",String.valueOf(courseId))
                        .addFormDataPart("userId",String.valueOf(userId))
                        .build();
                final Request request = new Request.Builder()
                        .addHeader("Cookie", "JSESSIONID=" + sessionId)
                        .addHeader("X-CSRF-TOKEN", csrfToken)
                        .url(myApplication.getAppRoot() + "/android/course/closeCourse")
                        .post(requestBody)
                        .build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.v("请求失败", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = new Message();
                        message.obj = result;
                        openCourseHandler.sendMessage(message);
                    }
                });

                }
        });



    }
    // 页面跳转
    public void jumpPage(View view){
        // The clicked view's tag must be a String: a null tag throws NullPointerException at the
        // switch, and any other type throws ClassCastException. Tags 0 to 4 each select a
        // destination class; any other text leaves the intent with no target class.
        String tag = (String) view.getTag();
        Intent it = new Intent();
        switch(tag){
            case "0":
                it.setClass(this,CourseSettingActivity.class);
                break;
            case "1":
                it.setClass(this,OutlineEditActivity.class);
                break;
            case "2":
                it.setClass(this,CourseFileActivity.class);
                break;
            case "3":
                it.setClass(this, StudentDataActivity.class);
                break;
            case "4":
                it.setClass(this, ExamListActivity.class);
                break;
        }
        // Every destination receives the course id as a long extra, matching the getLongExtra read
        // in CourseSettingActivity.
        it.putExtra("courseId", courseId);
        startActivity(it);
        // overridePendingTransition must follow startActivity directly to replace the default
        // animation for this transition.
        overridePendingTransition(R.anim.anim_page_right_in, R.anim.anim_pop_exit);

    }


    public void courseBackPage(View view){
        finish();
        // Called right after finish so the exit uses these animations instead of the default ones.
        overridePendingTransition(R.anim.anim_page_left_in, R.anim.anim_pop_exit);
    }
}
