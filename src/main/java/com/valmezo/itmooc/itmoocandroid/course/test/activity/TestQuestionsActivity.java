/*
 * Runs one course test: it loads a test paper for an outline, shows its questions in a flipper
 * with numbered jump buttons, submits the answers and shows the score, or lets the user give up.
 * Each of the three server calls runs on OkHttp's background thread and passes the reply to a
 * Handler made on the main thread, whose handleMessage then touches the views. onCreate reads the
 * session and extras and starts the paper request. The buttons and click listeners are wired only
 * after the paper arrives. questionBeanList, answerMap and validCode link loading to submitting,
 * and canSubmitExam and confirmGiveUp decide what a submit tap or a back press does.
 */
package com.valmezo.itmooc.itmoocandroid.course.test.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterViewFlipper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.vo.AjaxRetrunVo;
import com.valmezo.itmooc.itmoocandroid.course.bean.AnswerBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.QuestionBean;
import com.valmezo.itmooc.itmoocandroid.course.test.adapter.TestQuestionsAdapter;
import com.valmezo.itmooc.itmoocandroid.course.test.bean.TestPaperBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CancelAdapt opts this screen out of the AndroidAutoSize density adaptation, so the pixel sizes
 * worked out below are raw device pixels.
 */
public class TestQuestionsActivity extends AppCompatActivity implements CancelAdapt{

    /**
     * Read from the launching Intent, where it defaults to 0, and sent as the outlineId form field
     * when the paper is requested.
     */
    private int outlineId = 0;
    /**
     * Stays null until the paper reply is parsed. A question's index here is also its flipper
     * child index, its button tag and its key in answerMap.
     */
    private List<QuestionBean> questionBeanList = null;
    /**
     * Question index to answer text. The same map is handed to the adapter, and on submit any
     * index with no entry is sent as a single space.
     */
    private Map<Integer, String> answerMap;
    /**
     * Rebuilt on each initBtnList call. chooseBtn walks it by index to repaint every button.
     */
    private List<Button> btnList;
    private String sessionId;
    private String csrfToken;
    private long userId;
    /**
     * Both fields hold this activity, so the anonymous listeners and runnables can reach it
     * without a qualified this.
     */
    private Activity activity = this;
    private Context context = this;
    private long courseId;

    //定义需要的全局变量
    private AdapterViewFlipper viewFlipper;
    private FlexboxLayout btnBox;
    private Button toggleBtn;
    private TextView nextQuestion,submitExam;
    private ScrollView svBtnList;
    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a swipe.
     */
    private float startX;
    private TextView testLoading;
    /**
     * Taken from the loaded paper and sent back unencoded with the submitted answers.
     */
    private String validCode;
    private Toast toast ;
    /**
     * Gate for the submit button, which is cleared by the first tap; see the notes in the submit
     * listener.
     */
    private Boolean canSubmitExam =true;
    /**
     * While true, back shows the give-up dialog. Opening the answer analysis sets it false, so
     * back then returns straight to the summary.
     */
    private Boolean confirmGiveUp =true;

    private MyApplication myApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_questions);
        //设定application属性
        myApplication = (MyApplication) getApplication();
        // Session values are read once. Every request below sends them as the JSESSIONID cookie
        // and the X-CSRF-TOKEN header.
        sessionId = myApplication.getSessionId();
        csrfToken = myApplication.getCsrfToken();
        userId = myApplication.getUserBean().getUserId();

        outlineId = getIntent().getIntExtra("outlineId", 0);
        courseId = getIntent().getLongExtra("courseId",0);
        // Finishes the summary screen through its static reference. Each way out of this screen
        // starts a fresh TestSummaryActivity with courseId, so the back stack holds one summary at
        // a time.
        TestSummaryActivity.myActivity.finish();
         //为定义的全局变量赋值
        btnBox = findViewById(R.id.btn_list);
        toggleBtn = findViewById(R.id.toggle_btn); //显示/隐藏题目列表按钮
        viewFlipper = findViewById(R.id.question_flipper);//包含所有项目
        svBtnList = findViewById(R.id.sv_btnlist); //题目数字列表（选择题号框）
        nextQuestion = findViewById(R.id.tv_exam_next_question);//下一题按钮
        submitExam = findViewById(R.id.tv_exam_submit);//提交试卷按钮

        answerMap = new HashMap<>();
        testLoading = findViewById(R.id.test_loading); //加载文字

        // Only starts the request. Buttons and listeners are set up later, in the reply handler.
        initData();
    }

    //获取习题信息
    private void initData() {
        // Created on the main thread during onCreate, so handleMessage runs there even though the
        // message comes from OkHttp's callback thread.
        final Handler initBtnListHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    Log.v("aaa",String.valueOf(msg.obj));
                    JSONObject res = new JSONObject(String.valueOf(msg.obj));
                    // A result of 0 means the server refused. Its message is shown as a toast, the
                    // loading text stays and no listeners are attached. Otherwise "message" holds
                    // the paper as a JSON string, which Gson parses again.
                    if(Integer.valueOf(res.get("result").toString()) == 0)
                    {
                        toast = Toast.makeText(TestQuestionsActivity.this,res.get("message").toString(),Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }else
                    {
                        Gson gson = new Gson();
                        testLoading.setVisibility(View.GONE);//设置文字加载中消失
                        TestPaperBean testPaperBean = gson.fromJson(res.get("message").toString(), new TypeToken<TestPaperBean>(){}.getType());
                        questionBeanList = testPaperBean.getQuestions();
                        validCode = String.valueOf(testPaperBean.getValidCode());
                        Log.d("questionBeanList",""+testPaperBean.getQuestions());
                        // The adapter gets the questions, their count, this activity and the
                        // shared answerMap that the submit step reads.
                        TestQuestionsAdapter testQuestionsAdapter = new TestQuestionsAdapter(TestQuestionsActivity.this,
                                questionBeanList,
                                questionBeanList.size(),
                                activity,
                                answerMap);
                        testQuestionsAdapter.notifyDataSetChanged();
                        viewFlipper.setAdapter(testQuestionsAdapter);
                        // Builds the number buttons and selects question 0. Next, submit and
                        // toggle listeners are attached only now, so taps on them before the paper
                        // loads do nothing.
                        initBtnList(0);
                        toggleBtnClick();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        OkHttpClient.Builder  builder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = builder.build();

        // Both values are numbers, so the form body is concatenated without URL encoding.
        String para = "outlineId=" + outlineId + "&userId=" + userId;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        Request request = new Request.Builder().post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/getTestPaper").build();
        Call call = okHttpClient.newCall(request);

        // onFailure only logs, so after a network error the loading text stays and no questions
        // appear.
        call.enqueue(new okhttp3.Callback(){

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d( "beginExam请求失败", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread and handed over as a plain string in
                // msg.obj.
                String result = response.body().string();
                Message msg = new Message();
                msg.obj = result;
                initBtnListHandler.sendMessage(msg);
            }
        });

    }

    // 方法1 初始化/重建题目选择列表
    public void initBtnList(int selectedIndex){
        // Empties the box before refilling it, so repeated calls never duplicate buttons.
        btnBox.clearAnimation();//清1下动画
        btnBox.removeAllViews();//删除所有子元素
        btnBox.invalidate();//更新视图
        btnList = new ArrayList<Button>();
        // Sizes scale with the toggle button's measured height. For a height of 80 the button is
        // 66 px square, with margins of 26 left and right, 20 on top and 14 below.
        int height = toggleBtn.getHeight();
        int btnSize = height*33/40;
        LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(btnSize, btnSize);
        viewLp.setMargins(height*13/40,height*10/40,height*13/40,height*7/40);//按钮之间间隔

        Log.d("initBtnList长度", "" + btnBox.getChildCount());
        for (int i = 0; i < questionBeanList.size(); i++) {
            final Button button = new Button(this);
            button.setText(String.valueOf(i+1));
            // The tag carries the zero-based index that the click listener passes to chooseBtn,
            // while the label shows index plus one.
            button.setTag(i);
            button.setLayoutParams(viewLp);
            button.setPadding(0,0,0,0);
            button.setElevation(4);//设置控件的z轴阴影
            btnList.add(button);
            btnBox.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    chooseBtn(index);
                }
            });
        }
        // A negative index rebuilds the buttons without moving the flipper or highlighting one.
        if(selectedIndex >= 0){
            chooseBtn(selectedIndex);
        }
    }

    //方法2 选择题号事件
    public void chooseBtn(int index){
        // Moves the flipper first, then repaints every button: the chosen one green with white
        // text, all others white with black text.
        viewFlipper.setDisplayedChild(index);
        for(int i=0;i<btnList.size();i++){
            Button btn = btnList.get(i);
            if(index == i){
                btn.setBackground(getResources().getDrawable(R.drawable.btn_circle_green));
                btn.setTextColor(getResources().getColor(R.color.colorWhite));
            }
            else{
                btn.setTextColor(getResources().getColor(R.color.colorBlack));
                btn.setBackground(getResources().getDrawable(R.drawable.btn_circle_white));
            }

        }
    }

    //判断左右滑方法，此方法为在题目界面可以滑动切换题目的滑动监听器
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //如果题目为空，则不进行滑动
        if(questionBeanList == null) return false;
        // onTouchEvent is reached only for touches the window itself did not consume; see
        // dispatchTouchEvent below.
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A swipe must travel more than 100 px. At most one of the two checks can be true,
                // and the buttons are resynced even when neither fires.
                if(startX - event.getX() > 100){//下一题
                    viewFlipper.showNext();
                }
                if(event.getX() - startX > 100){//上一题
                    viewFlipper.showPrevious();
                }
                int index = viewFlipper.getDisplayedChild();
                chooseBtn(index);
                break;
        }
        return super.onTouchEvent(event);
    }

    public void toggleBtnClick(){
        //显示隐藏题目选择区域
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scroll view's height switches between 600 px and 0 together with the box's
                // visibility, so a hidden list takes no space.
                if(btnBox.getVisibility() == View.GONE){
                    LinearLayout.LayoutParams svPara = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            600);
                    svBtnList.setLayoutParams(svPara);
                    btnBox.setVisibility(View.VISIBLE);
                }
                else{
                    LinearLayout.LayoutParams svPara = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            0);
                    svBtnList.setLayoutParams(svPara);
                    btnBox.setVisibility(View.GONE);
                }
            }
        });
        //显示下一题
        nextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances the flipper, then reads the child it actually shows and highlights that
                // button.
                viewFlipper.showNext();
                int index = viewFlipper.getDisplayedChild();
                chooseBtn(index);
            }
        });
        //提交试卷
        submitExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared on the first tap, so taps made before the reply send nothing. A failed
                // request sets it back and lets the answers be sent again.
                if(!canSubmitExam) return;
                canSubmitExam =false;
                // Each answer is followed by the 9-character separator "#@answer#", and the final
                // one is cut off. For three questions with only the second unanswered: "A#@answer#
                // #@answer#C".
                String submitAnswer = "";
                for(int i = 0 ;i<questionBeanList.size();i++)
                {
                    String answer = answerMap.get(i);
                    if(answer==null)
                    {
                        submitAnswer+= " #@answer#";
                    }
                    else
                        {
                    submitAnswer+=answer+"#@answer#";
                       }
                }
                submitAnswer=submitAnswer.substring(0,submitAnswer.length()-9);
                Log.d("submit answer",submitAnswer);

                // Built inside the click, which runs on the main thread, so the score dialog is
                // created on the UI thread.
                final Handler submitExamHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        try {
                            // The reply must carry "score" and "AnswerDetails". If parsing fails,
                            // no dialog appears and the gate stays closed.
                            final JSONObject msgObj = new JSONObject(String.valueOf(msg.obj));
                            final Dialog dialogs = new Dialog(TestQuestionsActivity.this,R.style.Dialog);
                            View dialogViews = LayoutInflater.from(TestQuestionsActivity.this).inflate(R.layout.dialog_test,null);
                            dialogs.setContentView(dialogViews);
                            // Touches outside the dialog do not close it. Only its own exit or
                            // analysis buttons do.
                            dialogs.setCanceledOnTouchOutside(false);
                            dialogs.show();
                            TextView testTotalScore = dialogViews.findViewById(R.id.test_total_score);//获取分数
                            testTotalScore.setText(msgObj.get("score")+"分");
                            toast = Toast.makeText(TestQuestionsActivity.this,"提交成功",Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            TextView testExit = dialogViews.findViewById(R.id.test_exit);
                            testExit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                Runnable backToSummary =new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogs.dismiss();
                                    Intent it = new Intent();
                                    it.putExtra("courseId",courseId);
                                    it.setClass(context,TestSummaryActivity.class);
                                    context.startActivity(it);
                                    activity.finish();
                                    activity.finish();
                                    }
                                };
                                // postDelayed here is submitExamHandler's method, since the click
                                // listener has none. The runnable runs on the main thread one
                                // second after the tap.
                                postDelayed(backToSummary, 1000);
                                }
                            });

                            TextView testAnalysis = dialogViews.findViewById(R.id.test_analysis);
                            testAnalysis.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                dialogs.dismiss();
                                Gson gson = new Gson();
                                    try {
                                        // Set before parsing, so back skips the give-up dialog
                                        // even if parsing fails.
                                        confirmGiveUp = false;
                                    List<AnswerBean> answerBeans =gson.fromJson(String.valueOf(msgObj.get("AnswerDetails")), new TypeToken<List<AnswerBean>>(){}.getType());
                                       for(int i=0;i < answerBeans.size();i++)
                                       {
                                           AnswerBean answerBean = answerBeans.get(i);

                                          // Entries are matched to questions by position alone. An
                                          // isCorrect of 0 stores 2 in the question's score and
                                          // anything else stores 1, and then the adapter is told
                                          // to redraw.
                                          if(answerBean.getIsCorrect() ==0)
                                           {
                                               questionBeanList.get(i).setScore(2);
                                           }else
                                              {
                                                  questionBeanList.get(i).setScore(1);
                                                }
                                       }
                                       TestQuestionsAdapter queAdapter =(TestQuestionsAdapter) viewFlipper.getAdapter();
                                       queAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                Log.v("点击查看题目解析","查看题目解析");
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                };
                OkHttpClient.Builder  builder = new OkHttpClient.Builder();
                OkHttpClient okHttpClient = builder.build();

                // 答案为用户输入，需编码后再放入表单
                String encodedAnswer;
                try {
                    encodedAnswer = URLEncoder.encode(submitAnswer, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    encodedAnswer = submitAnswer;
                }
                String para = "answer=" + encodedAnswer + "&validCode="+validCode;
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),
                        para);
                Request request = new Request.Builder().post(requestBody)
                        .addHeader("Cookie", "JSESSIONID=" + sessionId)
                        .addHeader("X-CSRF-TOKEN", csrfToken)
                        .url(myApplication.getAppRoot() + "/browse/sumitTestAnswer").build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new okhttp3.Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String err = e.getMessage();
                        canSubmitExam =true;
                        Log.d( "sumitTestAnswer请求失败", String.valueOf(err));
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The HTTP status is not checked. Any reply body is forwarded to the
                        // handler to be parsed as the score JSON.
                        String result = response.body().string();
                        Message message = new Message();
                        message.obj = result;
                        submitExamHandler.sendMessage(message);
                        // Already cleared by the tap; set again from OkHttp's background thread,
                        // after the handler message has been queued.
                        canSubmitExam =false;
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes to the give-up flow and is consumed. Every other key returns false,
        // reporting it as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            giveUpExamConfirm();
            return true;
        }
        return false;
    }
    // method 3 放弃测验确认
    public void giveUpExamConfirm() {
        // After the analysis has been viewed, leaving needs no confirmation and no give-up
        // request.
        if(!confirmGiveUp)
        {
            Intent it = new Intent();
            it.putExtra("courseId",courseId);
            it.setClass(TestQuestionsActivity.this,TestSummaryActivity.class);
            startActivity(it);
            this.finish();
        }
        else
            {
        //放弃考试的弹窗
        final Dialog dialog = new Dialog(TestQuestionsActivity.this,R.style.Dialog);
        View dialogView = LayoutInflater.from(TestQuestionsActivity.this).inflate(R.layout.dialog_exam_back,null); //找到布局id
        dialog.setContentView(dialogView);
        // The dialog closes only through its cancel or confirm button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView dialogTitle = dialogView.findViewById(R.id.test_dialog);//返回提示
        dialogTitle.setText("退出将会放弃测验（记0分）,确定要退出吗?");
        TextView cancel = dialogView.findViewById(R.id.tv_dialog_grade_cancel); //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView submit = dialogView.findViewById(R.id.tv_dialog_grade_submit);//提交
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Made inside the confirm click on the main thread. Its postDelayed below posts
                // the return to the summary with a one-second delay, after the toast.
                final Handler giveUpHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        AjaxRetrunVo ajaxRetrunVo = (AjaxRetrunVo) msg.obj;
                        // The result is compared as the string "0", unlike the paper reply, which
                        // parses it as an integer.
                        if(ajaxRetrunVo.getResult().equals("0"))
                        {
                            toast = Toast.makeText(context,ajaxRetrunVo.getMessage(),Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                        }else
                        {
                            toast = Toast.makeText(context,"已放弃测验",Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();
                            Runnable backToSummary =new Runnable() {
                                @Override
                                public void run() {
                                Intent it = new Intent();
                                it.putExtra("courseId",courseId);
                                it.setClass(TestQuestionsActivity.this,TestSummaryActivity.class);
                                startActivity(it);
                                TestQuestionsActivity.this.finish();
                                }
                            };
                            postDelayed(backToSummary, 1000);
                        }
                    }
                };
                OkHttpClient.Builder  builder = new OkHttpClient.Builder();
                OkHttpClient okHttpClient = builder.build();

                // Only userId is sent. The server identifies the test from it and the session
                // cookie.
                String para = "userId="+ userId;
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),
                        para);
                Request request = new Request.Builder().post(requestBody)
                        .addHeader("Cookie", "JSESSIONID=" + sessionId)
                        .addHeader("X-CSRF-TOKEN", csrfToken)
                        .url(myApplication.getAppRoot() + "/browse/giveUpTest").build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new okhttp3.Callback(){
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed request only logs, and the confirmation dialog stays open.
                        Log.d( "giveUpExam请求失败", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The reply is parsed into AjaxRetrunVo on the background thread, and the
                        // object itself travels in msg.obj.
                        dialog.dismiss();
                        String result = response.body().string();
                        Log.d("markExam请求结果",result);
                        Gson gson = new Gson();
                        AjaxRetrunVo ajaxRetrunVo = gson.fromJson(result,new TypeToken<AjaxRetrunVo>(){}.getType());
                        Message message = new Message();
                        message.obj = ajaxRetrunVo;
                        giveUpHandler.sendMessage(message);
                    }
                });
            }
        });
            }
    }
    // method 4 标题栏返回按钮
    public void testBackPage(View view){
        // Its View parameter matches the signature for a layout onClick handler. The slide
        // transition is applied after giveUpExamConfirm, whether it finished the screen or only
        // opened the dialog.
        giveUpExamConfirm();
        overridePendingTransition(R.anim.anim_page_left_in, R.anim.anim_pop_exit);
    }

    //方法5 全局键盘隐藏与显示
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, the keyboard is hidden if an EditText has focus and the touch falls
        // outside it, and then the normal dispatch runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions skip Activity's own dispatch: the window gets the event first, and only an
        // unconsumed event reaches the swipe logic in onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    private boolean isShouldHideInput(View view, MotionEvent ev) {
        if (view != null && (view instanceof EditText)) {
            // Focus is cleared whenever an EditText is focused, even when the touch lands inside
            // it and the keyboard stays.
            view.clearFocus();
            int[] leftTop = {0, 0};
            view.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The touch is tested against the field's on-screen box. A 200 by 50 field at (100,
            // 300) spans x 100 to 300 and y 300 to 350, so a touch at (50, 320) returns true.
            return ev.getX() < left || ev.getX() > right || ev.getY() < top || ev.getY() > bottom;
        }
        return false;
    }
}
