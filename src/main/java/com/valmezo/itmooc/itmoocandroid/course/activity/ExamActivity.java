/*
 * Runs one exam for the course whose id arrives in the intent. It posts that id to beginExam with
 * the stored session cookie and CSRF token, then fills an AdapterViewFlipper with the questions
 * and builds a row of numbered buttons on the main thread. Swipes, the numbered buttons and the
 * next control all go through chooseBtn, which shows one page and highlights its button. answerMap
 * is handed to the adapter and read by question index when submitExam joins the answers and posts
 * them with the validCode from the first reply. Each of the three requests parses its reply with
 * Gson on an OkHttp thread and passes it to a Handler, so UI work runs on the main thread.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;

import com.valmezo.itmooc.itmoocandroid.common.vo.AjaxRetrunVo;
import com.valmezo.itmooc.itmoocandroid.course.adapter.ExamAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.ExamQuestionBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.QuestionBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExamActivity extends AppCompatActivity {

    /**
     * Aliases for the activity, used inside anonymous listeners and handlers where a bare this
     * would be the inner object.
     */
    private Activity activity = this;
    private Context context = this;

    /**
     * Buttons in question order, so a button's list position equals the flipper child it selects.
     * Rebuilt by each initBtnList call.
     */
    private List<Button> btnList;
    /**
     * Stays 0 when the intent carries no courseId extra, and that 0 is what beginExam receives.
     */
    private long courseId;

    private MyApplication myApplication;
    private String sessionId;
    private String csrfToken;

    private Button setBtn;
    private FlexboxLayout btnBox;
    private ScrollView svBtnList;
    private AdapterViewFlipper viewFlipper;
    private TextView nextQuestion;
    private TextView submitExam;
    /**
     * Null until beginExam returns a non-empty paper. onTouchEvent checks it, and the next and
     * submit listeners are attached only after it is set.
     */
    private List<QuestionBean> questionBeanList;

    /**
     * Question index (zero-based) to answer text. It is passed to ExamAdapter, and submitExam
     * reads it for indices 0 to size-1.
     */
    private Map<Integer, String> answerMap;

    /**
     * Taken from the beginExam reply and sent back unchanged as the validCode field of submitExam.
     */
    private String validCode;

    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a
     * horizontal swipe.
     */
    private float startX;

    private TextView loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);

        Intent intent = getIntent();
        // The default of 0 applies when the extra is absent.
        courseId = intent.getLongExtra("courseId",0);

        //获取sessionId和csrfToken
        myApplication = (MyApplication) getApplication();
        sessionId = myApplication.getSessionId();
        csrfToken = myApplication.getCsrfToken();

        btnBox = findViewById(R.id.btn_list);
        setBtn = findViewById(R.id.toggle_btn);
        viewFlipper = findViewById(R.id.question_flipper);
        svBtnList = findViewById(R.id.sv_btnlist);
        nextQuestion = findViewById(R.id.tv_exam_next_question);
        submitExam = findViewById(R.id.tv_exam_submit);
        loading = findViewById(R.id.tv_exam_loading);

        //初始化答案表
        answerMap = new HashMap<Integer, String>();
        //加载数据
        initData();

        //点击返回
        ImageView backPage = findViewById(R.id.page_back);
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               giveUpExamConfirm();
            }
        });

    }

    //初始化数据
    private void initData(){

        // Created here, on the main thread from onCreate, so handleMessage runs on the main thread
        // even though the OkHttp callback sends from a worker thread. The message carries nothing;
        // the data travels through questionBeanList and validCode, which are set before
        // sendMessage.
        final Handler initBtnListHandler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                ExamAdapter examAdapter = new ExamAdapter(ExamActivity.this,questionBeanList
                        ,questionBeanList.size(),activity,answerMap);
                examAdapter.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
                nextQuestion.setVisibility(View.VISIBLE);
                viewFlipper.setAdapter(examAdapter);
                viewFlipper.setVisibility(View.VISIBLE);
                // Builds the buttons and selects question 0, which shows the first page and
                // highlights button "1".
                initBtnList(0);

                // Listeners for the toggle, next and submit controls are attached only from here,
                // so they cannot act before questionBeanList exists.
                toggleBtnClick();
            }
        };

        /*通过okhttp获取考试题目，异步请求*/
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // 新建一个请求对象，传入post表单
        String para = "courseId=" + courseId;
        // The form body is the single field courseId, as a plain long.
        RequestBody requestBody =  RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),para);
        Request request = new Request
                // 创建post的请求
                .Builder()
                .post(requestBody)
                // 设置Cookie
                .addHeader("Cookie","JSESSIONID="+sessionId)
                // 设置CSRFtoken
                .addHeader("X-CSRF-TOKEN",csrfToken)
                .url(myApplication.getAppRoot()+"/android/course/beginExam")
                .build();
        // 创建一个call对象，参数就是Request请求对象
        Call call = okHttpClient.newCall(request);
        // 执行请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the loading text stays visible and nothing else changes.
                String err = e.getMessage();
                // 请求失败执行的方法
                Log.d("beginExam请求失败",String.valueOf(err));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求响应执行的方法
                String result = response.body().string();//获取相应请求体的内容

                Gson gson = new Gson();
                ExamQuestionBean examQuestionBean = null;
                try {
                    examQuestionBean = gson.fromJson(result, new TypeToken<ExamQuestionBean>() {}.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // An error page or an empty body gives no paper, and a refusal a paper without
                // questions. Either is only logged, as a failed request is.
                if (examQuestionBean == null || examQuestionBean.getExamQuestionList().isEmpty()) {
                    Log.d("beginExam请求失败", result);
                    return;
                }
                // These fields are written on the OkHttp thread before the message is sent, so the
                // handler reads filled values.
                questionBeanList = examQuestionBean.getExamQuestionList();
                validCode = examQuestionBean.getValidCode();

                Log.d("questionBeanList size",questionBeanList.size()+"");

                Message msg = new Message();
                initBtnListHandler.sendMessage(msg);


            }
        });

    }

    /**
     * Rebuilds the question-number buttons from questionBeanList and, when selectedIndex is zero
     * or more, selects that question. Must run after questionBeanList is set, and before any
     * chooseBtn call, because chooseBtn walks btnList.
     */
    public void initBtnList(int selectedIndex){

        btnBox.clearAnimation();
        // Clearing the box first keeps repeated calls from adding a second set of buttons.
        btnBox.removeAllViews();
        btnBox.invalidate();

        btnList = new ArrayList<Button>();

        // Sizes scale with the toggle button's height using integer division. Example: a height of
        // 80 gives 66-pixel square buttons with margins 26, 20, 26 and 14.
        int btnHeight = setBtn.getHeight();
        int btnSize = btnHeight * 33/40;
        LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(btnSize,btnSize);
        viewLp.setMargins(13*btnHeight/40,10*btnHeight/40,13*btnHeight/40,7*btnHeight/40);

        Log.d("initBtnList长度",""+btnBox.getChildCount());
        for (int i=0;i<questionBeanList.size();i++){
            Button button = new Button(this);
            button.setText(String.valueOf((i+1)));
            // The tag holds the zero-based index used by chooseBtn, while the label shows the
            // one-based number. For example, button "3" carries tag 2.
            button.setTag(i);
            button.setLayoutParams(viewLp);
            button.setPadding(0, 0, 0, 0);
            button.setElevation(4);
            btnList.add(button);
            btnBox.addView(button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    chooseBtn(index);
                }
            });


        }

        // A negative selectedIndex builds the buttons without moving the flipper or highlighting
        // any button.
        if(selectedIndex>=0){
            chooseBtn(selectedIndex);
        }

    }

    /**
     * Shows flipper child index and repaints every button: the one at index gets the green
     * background and white text, all others white with black text. It relies on btnList having one
     * button per flipper page in the same order.
     */
    public void chooseBtn(int index){

        viewFlipper.setDisplayedChild(index);

        for(int i = 0;i<btnList.size();i++){
            Button btn = btnList.get(i);
            if(index==i){
                btn.setBackground(getResources().getDrawable(R.drawable.btn_circle_green));
                btn.setTextColor(getResources().getColor(R.color.colorWhite));
            }else{
                btn.setTextColor(getResources().getColor(R.color.colorBlack));
                btn.setBackground(getResources().getDrawable(R.drawable.btn_circle_white));
            }

        }

    }

    /**
     * Detects a horizontal swipe on the activity's own touch events and keeps the button highlight
     * in step with the page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (questionBeanList == null){
            // Before questions load, events are declined so the empty flipper is never moved.
            return false;
        }
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A move of more than 100 pixels left shows the next page, and more than 100 right
                // shows the previous one. Example: down at 400, up at 250 gives 150, so the
                // flipper moves to the next page. A shorter move changes nothing, but the current
                // button is still re-highlighted below.
                if (startX-event.getX()>100){
                    viewFlipper.showNext();
                }
                if (event.getX()-startX>100){
                    viewFlipper.showPrevious();
                }
                // Reads the index back from the flipper rather than counting, so the highlight
                // matches whatever page the flipper actually shows.
                int index = viewFlipper.getDisplayedChild();
                chooseBtn(index);
                break;
            default:break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Attaches listeners to the toggle, next and submit controls. It is called once, after the
     * questions have loaded.
     */
    public void toggleBtnClick(){

        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The scroll view that holds the buttons is given a height of 600 pixels when
                // opened and 0 when closed. Visibility of btnBox decides which state applies.
                if (btnBox.getVisibility()   ==   View.GONE)   {
                    LinearLayout.LayoutParams svPara = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,600);
                    svBtnList.setLayoutParams(svPara);
                    btnBox.setVisibility(View.VISIBLE);
                }   else   {
                    LinearLayout.LayoutParams svPara = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,0);
                    svBtnList.setLayoutParams(svPara);
                    btnBox.setVisibility(View.GONE);
                }

            }
        });

        nextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the flipper, then reads its index so the highlighted button follows.
                viewFlipper.showNext();
                int index = viewFlipper.getDisplayedChild();
                chooseBtn(index);
            }
        });


        submitExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Submission happens only after this confirmation dialog. Cancel just dismisses
                // it.
                final Dialog dialog = new Dialog(context,R.style.Dialog);
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_exam_submit,null);
                dialog.setContentView(dialogView);
                dialog.show();

                TextView cancel = dialogView.findViewById(R.id.tv_dialog_exam_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                TextView submit = dialogView.findViewById(R.id.tv_dialog_exam_submit);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the request starts, so it is gone
                        // whatever the reply.
                        dialog.dismiss();
                        submitExam();
                    }
                });

            }
        });


    }

    private void submitExam(){

        String submitAnswer = "";
        for(int i=0;i<questionBeanList.size();i++){

            String answer = answerMap.get(i);
            if(answer==null){
                if(i==questionBeanList.size()-1){
                    // With the space, the final slot still holds one character after the trailing
                    // separator is cut, so "A" and none gives "A#@answer# ".
                    submitAnswer += " #@answer#";
                }else {
                    submitAnswer += "#@answer#";
                }
            }else {
                submitAnswer += answer + "#@answer#";
            }
        }
        //去掉最后一个分隔符
        submitAnswer = submitAnswer.substring(0,submitAnswer.length()-9);
        Log.d("submit answer",submitAnswer);

        final Handler submitExamHandler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Never null here, because the response callback substitutes an empty AjaxRetrunVo
                // when parsing fails.
                AjaxRetrunVo ajaxRetrunVo = (AjaxRetrunVo) msg.obj;
                Toast toast;
                // Result "0" shows the server's message and keeps the exam open so the user can
                // retry. Any other result counts as accepted: message "0" shows a plain success
                // toast, and any other message shows a success toast that also says the paper
                // awaits the instructor's grading.
                if(ajaxRetrunVo.getResult().equals("0")){
                    toast = Toast.makeText(context,ajaxRetrunVo.getMessage(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else {
                    if(ajaxRetrunVo.getMessage().equals("0")){
                        toast = Toast.makeText(context,"提交成功", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {
                        toast = Toast.makeText(context,"提交成功，等待讲师评分", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    // The activity finishes 1000 ms later, after the toast has been shown. This
                    // only happens on the accepted branch.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //结束答题页面
                            activity.finish();
                        }
                    },1000);
                }

            }
        };

        /*通过okhttp提交答案，异步请求*/
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();


        // 新建一个请求对象，传入post表单（答案需编码，避免其中的&、+等字符破坏表单）
        String para = "&answer="+ Uri.encode(submitAnswer)+"&validCode="+validCode;
        RequestBody requestBody =  RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),para);
        Request request = new Request
                // 创建post的请求
                .Builder()
                .post(requestBody)
                // 设置Cookie
                .addHeader("Cookie","JSESSIONID="+sessionId)
                // 设置CSRFtoken
                .addHeader("X-CSRF-TOKEN",csrfToken)
                .url(myApplication.getAppRoot()+"/android/course/submitExam")
                .build();
        // 创建一个call对象，参数就是Request请求对象
        Call call = okHttpClient.newCall(request);
        // 执行请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String err = e.getMessage();
                // 请求失败执行的方法
                Log.d("submitExam请求失败",String.valueOf(err));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求响应执行的方法
                String result = response.body().string();//获取相应请求体的内容

                Gson gson = new Gson();
                AjaxRetrunVo ajaxRetrunVo = null;
                try {
                    ajaxRetrunVo = gson.fromJson(result, new TypeToken<AjaxRetrunVo>() {}.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Only a received response reaches the handler. A network failure is just logged,
                // and the exam stays on screen.
                Message message = new Message();
                // An error page or an empty body is taken as a refusal (result "0").
                message.obj = ajaxRetrunVo != null ? ajaxRetrunVo : new AjaxRetrunVo();
                submitExamHandler.sendMessage(message);

            }
        });


    }


    /**
     * Handles hardware keys for the exam screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key is consumed so that it asks for
        // confirmation instead of closing the exam. All other keys return false without calling
        // super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            giveUpExamConfirm();
            return true;
        }
        return false;
    }

    /**
     * Shows a confirmation dialog. Cancel only dismisses it, and confirm posts giveUpExam with an
     * empty form body. The reply is handled like a submission: result "0" shows the server message
     * and stays; any other result shows an abandoned-exam toast and finishes 1000 ms later. Both
     * the back icon and the back key call this.
     */
    public void giveUpExamConfirm(){
        final Dialog dialog = new Dialog(this,R.style.Dialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exam_back,null);
        dialog.setContentView(dialogView);
        dialog.show();

        TextView cancel = dialogView.findViewById(R.id.tv_dialog_grade_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView submit = dialogView.findViewById(R.id.tv_dialog_grade_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Built inside the click listener, which runs on the main thread, so its messages
                // are handled there.
                final Handler giveUpHandler = new Handler(){
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        AjaxRetrunVo ajaxRetrunVo = (AjaxRetrunVo) msg.obj;
                        Toast toast;
                        if(ajaxRetrunVo.getResult().equals("0")){
                            toast = Toast.makeText(context,ajaxRetrunVo.getMessage(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }else {
                            toast = Toast.makeText(context,"已放弃考试", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //结束答题页面
                                    activity.finish();
                                }
                            },1000);
                        }

                    }
                };

                /*通过okhttp放弃考试，异步请求*/
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();


                // 新建一个请求对象，传入post表单
                String para = "";
                RequestBody requestBody =  RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),para);
                Request request = new Request
                        // 创建post的请求
                        .Builder()
                        .post(requestBody)
                        // 设置Cookie
                        .addHeader("Cookie","JSESSIONID="+sessionId)
                        // 设置CSRFtoken
                        .addHeader("X-CSRF-TOKEN",csrfToken)
                        .url(myApplication.getAppRoot()+"/android/course/giveUpExam")
                        .build();
                // 创建一个call对象，参数就是Request请求对象
                Call call = okHttpClient.newCall(request);
                // 执行请求
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String err = e.getMessage();
                        // 请求失败执行的方法
                        Log.d("giveUpExam请求失败",String.valueOf(err));
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //请求响应执行的方法

                        dialog.dismiss();

                        String result = response.body().string();//获取相应请求体的内容

                        Gson gson = new Gson();
                        AjaxRetrunVo ajaxRetrunVo = null;
                        try {
                            ajaxRetrunVo = gson.fromJson(result, new TypeToken<AjaxRetrunVo>() {}.getType());
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        Message message = new Message();
                        // An error page or an empty body is taken as a refusal (result "0").
                        message.obj = ajaxRetrunVo != null ? ajaxRetrunVo : new AjaxRetrunVo();
                        giveUpHandler.sendMessage(message);

                    }
                });

            }
        });
    }

}
