/*
 * Loads one lab's document and shows its sections. onCreate reads the labId extra, which defaults
 * to 0, and the session credentials, then init posts labId to the labDoc endpoint. The callback
 * parses the outer JSON with org.json into an AjaxRetrunVo that holds result and message, and
 * passes it to a UI-thread Handler. When result is "0" the message is shown as a toast; otherwise
 * the message is itself JSON for a LabDocBean, whose fields fill description, objective, scene,
 * tools, numbered knowledge points and steps converted from HTML.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import android.content.Context;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.HtmlUtil;

import com.valmezo.itmooc.itmoocandroid.common.vo.AjaxRetrunVo;
import com.valmezo.itmooc.itmoocandroid.course.bean.LabDocBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LabDocActivity extends AppCompatActivity {

    private Context context = this;
    private MyApplication myApplication;
    private String sessionId;
    private String csrfToken;

    private TextView mTvDescribe;
    private TextView mTvObjective;
    private TextView mTvScene;
    private TextView mTvTool;
    private TextView mTvPoint;
    private TextView mTvStep;
    private long labId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labdoc);
        myApplication  = (MyApplication) getApplication();
        sessionId = myApplication.getSessionId();
        csrfToken = myApplication.getCsrfToken();
        mTvDescribe = findViewById(R.id.tv_labdoc_describe);
        mTvObjective = findViewById(R.id.tv_labdoc_objective);
        mTvScene = findViewById(R.id.tv_labdoc_scene);
        mTvTool = findViewById(R.id.tv_labdoc_tool);
        mTvPoint = findViewById(R.id.tv_labdoc_point);
        mTvStep = findViewById(R.id.tv_labdoc_step);
        // A missing extra leaves 0, which is still posted to the server.
        labId = getIntent().getLongExtra("labId",0);

        init();

        ImageView backPage = findViewById(R.id.page_back);
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabDocActivity.this.finish();
            }
        });
    }

    private void init() {
        // Built on the main thread during onCreate, so the view updates in handleMessage run on
        // the UI thread.
        final Handler initMessageHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AjaxRetrunVo ajaxReturnVo = (AjaxRetrunVo) msg.obj;
                // With result "0" the message field holds the error text, which is shown as it is.
                if (ajaxReturnVo.getResult().equals("0")) {
                    Toast toast = Toast.makeText(context, ajaxReturnVo.getMessage(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Gson gson = new Gson();
                    // The reply is two-layered: message is a JSON string of its own, parsed here
                    // into the lab fields.
                    LabDocBean labDocBean = gson.fromJson(ajaxReturnVo.getMessage(),
                            new TypeToken<LabDocBean>(){}.getType());
                    mTvDescribe.setText(labDocBean.getDescription());
                    mTvObjective.setText(labDocBean.getTarget());
                    mTvScene.setText(labDocBean.getEnvironment());
                    mTvTool.setText(labDocBean.getUtils());
                    String point = "";
                    // Knowledge points arrive joined by "@#"; list them numbered
                    String pointArray[] = labDocBean.getKnowledge().split("@#");
                    // Each piece is numbered from 1 and followed by "; ", so "a@#b" becomes "1. a;
                    // 2. b; ".
                    for (int i = 0; i < pointArray.length; i++) {
                        point += (i + 1) +  ". " + pointArray[i] + "; ";
                    }
                    mTvPoint.setText(point);
                    // Steps arrive as HTML and are converted to displayable text before being set.
                    mTvStep.setText(HtmlUtil.getTextFromHtml(labDocBean.getSteps()));
                }
            }
        };

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        String para = "labId=" + labId;
        RequestBody requestBody = RequestBody.create(MediaType
                .parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        final Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/labDoc")
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String err = e.getMessage();
                // String.valueOf turns a null exception message into the text "null" for the log.
                Log.d("labDoc请求失败", String.valueOf(err));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // The raw reply is logged before parsing, which helps when the outer JSON is
                // malformed.
                Log.d("labDoc请求响应", result);
                // The vo is created before parsing, so it is sent even if parsing throws. A
                // JSONException after setResult leaves only result filled.
                AjaxRetrunVo ajaxRetrunVo = new AjaxRetrunVo();
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String dataResult = resultObject.getString("result");
                    String dataMsg = resultObject.getString("message");
                    ajaxRetrunVo.setResult(dataResult);
                    ajaxRetrunVo.setMessage(dataMsg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Handoff to the UI thread through message.obj, cast back in handleMessage.
                Message msg = new Message();
                msg.obj = ajaxRetrunVo;
                initMessageHandler.sendMessage(msg);

            }

        });

    }

}
