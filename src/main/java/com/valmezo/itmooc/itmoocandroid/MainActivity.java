/*
 * Shows a splash screen with a three-second countdown, refreshes the session id and CSRF token in
 * the background, and tries a silent login with saved credentials before choosing the next screen.
 * startTokenThread schedules getSessionIdAndToken, which stores the new values in MyApplication
 * and, while the splash is still up, calls autoLogin. autoLogin fills userBean on success. When
 * the countdown ends, jumpPage opens LoginActivity if userBean is still null, or a course list
 * chosen by user type, and this activity finishes once that screen returns.
 */
package com.valmezo.itmooc.itmoocandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.common.util.TimeTask;
import com.valmezo.itmooc.itmoocandroid.course.activity.CourseListActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudentCourseListActivity;
import com.valmezo.itmooc.itmoocandroid.mine.bean.UserBean;

import java.io.IOException;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity  extends AppCompatActivity {

    private MyApplication myApplication;

    private UserBean userBean;

    private TimeTask task;

    private TextView timeText;

    /**
     * Stays 0 while the splash is showing. jumpPage sets it to 1 on its first run, so later
     * jumpPage calls do nothing and token refreshes stop calling autoLogin.
     */
    private int switchTag = 0;

    private int lastTime = 3;

    private String loginType = "";

    private String schoolId = "";

    private String p = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("进入页面","main");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myApplication = (MyApplication) getApplication();

        timeText = findViewById(R.id.last_time);

        // Runs for lastTime*1000 = 3000 ms with a tick every 1000 ms. It is created on the main
        // thread, so onTick and onFinish can update timeText directly.
        CountDownTimer countDownTimer = new CountDownTimer(lastTime*1000 , 1000) { // 总时长 ,间隔时间

            @Override
            public void onTick(long millisUntilFinished) {   // 每次倒数都会调用此方法
                // The value is shown before it is decremented, so the first tick shows 3 and the
                // next shows 2.
                timeText.setText(String.valueOf(lastTime));
                lastTime--;
            }

            @Override
            public void onFinish() {
                // userBean is set only if the asynchronous auto-login has already finished by now;
                // otherwise the login screen opens.
                jumpPage();
                timeText.setText(null);
            }
        };

        countDownTimer.start();

        startTokenThread();

    }

    private void startTokenThread(){
        //启动定时器
        task = new TimeTask(10 * 60 * 1000, new TimerTask() {
            @Override
            public void run() {
                getSessionIdAndToken();
            }
        });

        task.start();
    }

    /**
     * Requests a fresh CSRF token and session id from /browse/csrfToken, sending the current
     * session id as the JSESSIONID cookie. Both values are stored in MyApplication for the
     * requests that follow.
     */
    private void getSessionIdAndToken(){
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        Request request = new Request.Builder()
                .url(myApplication.getAppRoot() + "/browse/csrfToken")
                .get()
                .addHeader("Cookie","JSESSIONID=" + myApplication.getSessionId())
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("token请求失败",String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultString = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(resultString);

                    String csrfToken = jsonObject.getString("csrfToken");
                    String sessionId = jsonObject.getString("sessionId");

                    Log.d("定时sessionId:","已刷新");

                    myApplication.setCsrfToken(csrfToken);
                    myApplication.setSessionId(sessionId);

                    if (switchTag == 0){
                        autoLogin();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Reads loginType, schoolId and p from the "moocsp" preferences. It posts them as a form to
     * /android/mine/androidLogin, with the current session cookie and the CSRF token header.
     */
    private void autoLogin(){
        SharedPreferences sp = getSharedPreferences("moocsp", Context.MODE_PRIVATE);
        p = sp.getString("p", "");
        loginType =  sp.getString("loginType", "");
        schoolId = sp.getString("schoolId", "");

        // If nothing is saved under "p", there is no stored login, so no request is made and
        // userBean stays null.
        if (p.equals("")){
            return;
        }

        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();

        MediaType FORM = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");

        String requestBodyString = "type="+loginType +
                "&schoolId="+schoolId +
                "&p="+p;

        RequestBody requestBody = RequestBody.create(FORM, requestBodyString);

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        //定义请求对象
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie","JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN",csrfToken)
                .url(myApplication.getAppRoot() + "/android/mine/androidLogin")
                .build();

        //定义执行对象
        Call call = okHttpClient.newCall(request);

        //异步方法中的请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("登录失败",String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d("登录结果",result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String dataResult = resultJson.getString("result");
                    String dataMsg = resultJson.getString("message");

                    // "1" means success. The message is the user JSON: it is kept raw under
                    // "usermsg" and parsed into userBean, which jumpPage reads.
                    if (dataResult.equals("1")){
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("usermsg", dataMsg);
                        editor.commit();

                        Gson gson=new Gson();
                        userBean = gson.fromJson(dataMsg, new TypeToken<UserBean>(){}.getType());
                        myApplication.setUserBean(userBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens the next screen only once. Every branch uses request code 100, so onActivityResult
     * finishes this splash when whichever screen was opened returns.
     */
    private void jumpPage(){
        if (switchTag == 0){
            switchTag = 1;
            if (userBean == null){
                Intent it = new Intent();
                it.setClass(this, LoginActivity.class);
                startActivityForResult(it,100);
                overridePendingTransition(R.anim.anim_fade_out, R.anim.anim_fade_in);//淡入淡出
            }else{
                Intent it = new Intent();
                // User type 0 goes to the student course list; any other value goes to
                // CourseListActivity.
                if(userBean.getUserType() == 0){
                    it.setClass(this, StudentCourseListActivity.class);
                    startActivityForResult(it,100);
                    overridePendingTransition(R.anim.anim_fade_out, R.anim.anim_fade_in);//淡入淡出
                }else {
                    it.setClass(this, CourseListActivity.class);
                    startActivityForResult(it,100);
                    overridePendingTransition(R.anim.anim_fade_out, R.anim.anim_fade_in);//淡入淡出
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            this.finish();
        }
    }



}
