/*
 * Shows one student's exam attempt so a teacher can add a comment and finish marking it. onCreate
 * reads the result id and the student details from the intent and fills the header. initData then
 * posts the result id to the answer-list endpoint, and a main-thread handler binds the answers,
 * the comment and the score. After that it calls finishMarkExam to wire the comment dialog. The
 * expand and collapse buttons switch showTag on every answer that is not type 4 and rebind the
 * list. Submitting posts the result id and the URL-encoded comment to markExamFinish. A result of
 * "1" updates the comment and score and closes the screen two seconds later.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valmezo.itmooc.itmoocandroid.common.util.DateUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.EmojiExcludeFilter;
import com.valmezo.itmooc.itmoocandroid.common.vo.AjaxRetrunVo;
import com.valmezo.itmooc.itmoocandroid.course.index.adapter.ExamMarkingAdapter;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.ExamAnswerBean;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.ExamAnswerMarkBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MarkExamActivity extends AppCompatActivity {
    private Context context = this;
    private Activity activity = this;
    // 传值部分变量
    private String resultId;
    /**
     * This is a timestamp as text. initMessage parses it with Long.valueOf, so it must be a plain
     * integer.
     */
    private String createDate;
    private String studentId;
    private String name;
    private String examTimes;
    /**
     * Written by the answer-list reply on the OkHttp thread, then read on the main thread by the
     * handler and the comment dialog. It is null until that reply parses.
     */
    private ExamAnswerMarkBean examAnswerMarkBean;
    /**
     * The answer list taken from examAnswerMarkBean. loadMore and unloadMore change showTag on its
     * items in place and then rebuild the adapter over it.
     */
    private List<ExamAnswerBean> examAnswerBeanList;
    private MyApplication myApplication;
    private ExamMarkingAdapter adapter;
    private String sessionId;
    private String csrfToken;
    /**
     * Holds the last markExamFinish reply. It is written on the network thread and assigned again
     * on the main thread from the message.
     */
    private AjaxRetrunVo ajaxRetrunVo;
    // 界面部分变量
    private TextView mTvMsg;
    private TextView mTvExamTimes;
    private TextView mTvCreateDate;
    private TextView mTvComment;
    private TextView mTvScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markexam);
        myApplication = (MyApplication) getApplication();
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
        // 获取传递过来的参数
        resultId = getIntent().getStringExtra("resultId");
        createDate = getIntent().getStringExtra("createDate");
        studentId = getIntent().getStringExtra("studentId");
        name = getIntent().getStringExtra("name");
        examTimes = getIntent().getStringExtra("examTimes");
        // 初始化界面信息
        initMessage();
        initData();
        ImageView backPage = findViewById(R.id.page_back);
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化界面信息
     */
    private void initMessage() {
        mTvMsg = findViewById(R.id.tv_markexam_msg);
        mTvExamTimes = findViewById(R.id.tv_markexam_examtimes);
        mTvCreateDate = findViewById(R.id.tv_markexam_createdate);
        mTvComment = findViewById(R.id.tv_exam_comment);
        mTvScore = findViewById(R.id.tv_exam_score);
        // Only an exactly empty name drops the parentheses. For example, studentId "s01" with name
        // "abc" shows "s01(abc)". A null name is not equal to "" and takes the else branch.
        if ("".equals(name)) {
            mTvMsg.setText(studentId);
        } else {
            mTvMsg.setText(studentId + "(" + name + ")");
        }
        // For example, examTimes "3" is shown as "3次".
        mTvExamTimes.setText(examTimes + "次");
        // Long.valueOf throws NumberFormatException when createDate is null or not an integer, so
        // the intent must supply it as digits.
        mTvCreateDate.setText(DateUtil.stampToDate(Long.valueOf(createDate)));
    }

    /**
     * 请求网络资源刷新数据
     */
    private void initData() {
        // Runs on the main thread, and only after the reply parsed into a non-null bean.
        final Handler adapterHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                RecyclerView rvContainer = findViewById(R.id.rv_subjectlist);
                rvContainer.setLayoutManager(new LinearLayoutManager(context));
                adapter = new ExamMarkingAdapter(examAnswerBeanList, context, activity);
                rvContainer.setAdapter(adapter);
                //设置评语
                String comment = examAnswerMarkBean.getComment();
                // An empty comment shows a red placeholder. The red colour stays until a
                // successful submit sets the text colour to gray.
                if ("".equals(comment)) {
                    mTvComment.setText("讲师暂未填写评语");
                    mTvComment.setTextColor(getResources().getColor(R.color.colorRed));
                } else {
                    mTvComment.setText(comment);
                }
                mTvScore.setText(examAnswerMarkBean.getScore());
                //设置按钮事件
                finishMarkExam();
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // The body is the single form field resultId, for example resultId=17. The value is sent
        // as given, without encoding.
        String para = "resultId=" + resultId;
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        final Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/queryExamAnswerList")
                .build();
        Call call = okHttpClient.newCall(request);
        // A failure is only logged. The list stays empty and the Finish button gets no listener.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("queryClassByCourse请求失败", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Gson gson = new Gson();
                try {
                    examAnswerMarkBean = gson.fromJson(result, new TypeToken<ExamAnswerMarkBean>() {}.getType());
                } catch (JsonSyntaxException e) {
                    examAnswerMarkBean = null;
                }
                // An empty or non-JSON reply (an error page) ends as a failed request does.
                if (examAnswerMarkBean == null) {
                    return;
                }
                //获得列表
                examAnswerBeanList = examAnswerMarkBean.getExamAnswerBeanList();
                Message message = new Message();
                adapterHandler.sendMessage(message);
            }
        });
    }


    /**
     * 展开全部题目
     */
    public void loadMore(View view) {
        // Public with a single View parameter, the signature an XML onClick handler needs.
        // Does nothing until examAnswerBeanList is loaded. Type 4 answers are never toggled here or
        // in unloadMore; only the other answers are shown and counted.
        if (examAnswerBeanList == null) {
            return;
        }
        // Counts the answers made visible. For example, answer types [1, 4, 2] set showTag to 1 on
        // two items, so counter is 2.
        int counter = 0;
        for (ExamAnswerBean examAnswerBean : examAnswerBeanList) {
            if (examAnswerBean.getType() != 4) {
                examAnswerBean.setShowTag(1);
                counter++;
            }
        }
        // When the list is empty or every answer is type 4, counter stays 0. A toast is shown, and
        // the buttons and the list are left unchanged.
        if (counter == 0) {
            Toast toast = Toast.makeText(this, "该次考试没有非简答题", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // Swaps the buttons so the collapse control replaces the expand control.
        LinearLayout unloadMore = findViewById(R.id.unload_more);
        unloadMore.setVisibility(View.VISIBLE);
        LinearLayout loadMore = findViewById(R.id.load_more);
        loadMore.setVisibility(View.GONE);
        RecyclerView rvContainer = findViewById(R.id.rv_subjectlist);
        rvContainer.setLayoutManager(new LinearLayoutManager(context));
        // A fresh adapter over the same list rebinds every row, so each row reflects its changed
        // showTag.
        adapter = new ExamMarkingAdapter(examAnswerBeanList, context, activity);
        rvContainer.setAdapter(adapter);
    }

    /**
     * 收起题目
     */
    public void unloadMore(View view) {
        // Reverses loadMore by showing the expand control again and hiding the collapse control.
        LinearLayout unloadMore = findViewById(R.id.unload_more);
        unloadMore.setVisibility(View.GONE);
        LinearLayout loadMore = findViewById(R.id.load_more);
        loadMore.setVisibility(View.VISIBLE);
        // Answers that are not type 4 go back to showTag 0. Type 4 answers keep whatever value
        // they had.
        for (ExamAnswerBean examAnswerBean : examAnswerBeanList) {
            if (examAnswerBean.getType() != 4) {
                examAnswerBean.setShowTag(0);
            }
        }
        RecyclerView rvContainer = findViewById(R.id.rv_subjectlist);
        rvContainer.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ExamMarkingAdapter(examAnswerBeanList, context, activity);
        rvContainer.setAdapter(adapter);
    }

    /**
     * 点击完成时出现评语弹框
     */
    private void finishMarkExam() {
        //获得控件
        final TextView mTvScore = findViewById(R.id.tv_exam_score);
        final TextView mTvComment = findViewById(R.id.tv_exam_comment);

        //设置评语
        final Dialog dialog = new Dialog(context, R.style.Dialog);//创建Dialog并设置样式主题
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_comment, null);//获取自定义布局
        dialog.setContentView(dialogView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getResources().getDimensionPixelOffset(R.dimen.dialog_comment_widht);
        lp.height = getResources().getDimensionPixelOffset(R.dimen.dialog_comment_height);
        dialog.getWindow().setAttributes(lp);//设置宽高
        // The dialog is built once per successful load and this listener only shows it. Cancel
        // merely dismisses it, so text that was typed but not submitted is still there the next
        // time it opens.
        final TextView mTvFinish = findViewById(R.id.tv_finish);

        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        //设置"取消"按钮
        TextView cancel = dialogView.findViewById(R.id.tv_dialog_comment_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("cancel", "cencel");
                dialog.dismiss();
            }
        });
        //添加输入过滤器,过滤不合法输入
        final EditText mEtComment = dialogView.findViewById(R.id.et_exam_discuss_comment);
        //加入表情过滤器
        mEtComment.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
        // Prefills the editor with the loaded comment and puts the cursor after its last
        // character.
        if (!examAnswerMarkBean.getComment().equals("")) {
            mEtComment.setText(examAnswerMarkBean.getComment());
            mEtComment.setSelection(mEtComment.getText().length());
        }
        //设置"提交"按钮
        TextView submit = dialogView.findViewById(R.id.tv_dialog_comment_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent. The editor text is still read
                // afterwards, because dismissing the dialog does not clear it.
                dialog.dismiss();
                final String comment = mEtComment.getText().toString();
                // Created inside the click listener, which runs on the main thread, so
                // scoreHandler also handles its messages on the main thread.
                final Handler scoreHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        ajaxRetrunVo = (AjaxRetrunVo) msg.obj;
                        // Only a result of "1" counts as success. The score shown afterwards is
                        // taken from the reply's message field.
                        if ("1".equals(ajaxRetrunVo.getResult())) {
                            //改变界面数据
                            mTvComment.setText(comment);
                            mTvComment.setTextColor(getResources().getColor(R.color.colorGray));
                            mTvScore.setText(ajaxRetrunVo.getMessage());
                            Toast toast = Toast.makeText(context, "阅卷完成，2秒后跳转试卷列表", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // postDelayed is this handler's own method, so activity.finish runs on
                            // the main thread 2000 ms later, matching the two seconds announced in
                            // the toast.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //返回到上个界面
                                    activity.finish();
                                }
                            }, 2000);
                        } else {
                            Toast toast = Toast.makeText(context, msg.obj + "", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                };
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                String encodedComment = comment;
                try {
                    // Encoding keeps the comment inside one form field. For example, "a&b=c"
                    // becomes "a%26b%3Dc", and a space becomes "+". If encoding throws, the raw
                    // text from the line above is sent instead.
                    encodedComment = URLEncoder.encode(comment, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported
                }
                // Only the comment is encoded; resultId is joined as it stands.
                String para = "resultId=" + resultId + "&comment=" + encodedComment;
                RequestBody requestBody = RequestBody.create(
                        MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
                final Request request = new Request.Builder()
                        .post(requestBody)
                        .addHeader("Cookie", "JSESSIONID=" + sessionId)
                        .addHeader("X-CSRF-TOKEN", csrfToken)
                        .url(myApplication.getAppRoot() + "/android/course/markExamFinish")
                        .build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failure is only logged. The dialog is already closed and no toast
                        // appears.
                        Log.d("markExam请求失败", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.d("markExamFinish请求结果", result);
                        Gson gson = new Gson();
                        try {
                            ajaxRetrunVo = gson.fromJson(result, new TypeToken<AjaxRetrunVo>() {}.getType());
                        } catch (JsonSyntaxException e) {
                            ajaxRetrunVo = null;
                        }
                        Message message = new Message();
                        // An empty or non-JSON reply (an error page) is a refusal without a message.
                        message.obj = ajaxRetrunVo == null ? new AjaxRetrunVo() : ajaxRetrunVo;
                        scoreHandler.sendMessage(message);
                    }
                });
            }
        });
    }

}
