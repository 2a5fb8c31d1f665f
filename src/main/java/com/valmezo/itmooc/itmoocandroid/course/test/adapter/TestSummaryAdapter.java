/*
 * Binds a course outline to RecyclerView rows that show each chapter's or section's quiz score and
 * attempt count and let the user start a quiz. Chapter rows (type 0) collapse or expand a nested
 * RecyclerView that is driven by another instance of this adapter over the chapter's sub-outlines,
 * so section rows (type 1) go through the same binding code. Tapping an enabled row posts the
 * outline id and user id to the server's getTestPaper endpoint, sending the session cookie and
 * CSRF token held by MyApplication. A result of 0 shows the server's message in a toast; any other
 * result opens TestQuestionsActivity. The attempt limit stays a string, is handed unchanged to
 * nested adapters, and is parsed only when compared.
 */
package com.valmezo.itmooc.itmoocandroid.course.test.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.test.activity.TestQuestionsActivity;
import com.valmezo.itmooc.itmoocandroid.course.test.holder.TestSummaryHolder;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:TestSummaryAdapter  RecyclerView对应的适配器类
 *
 */
public class TestSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Toast toast;
    private MyApplication myApplication;
    /**
     * Rebuilt on every bind. Each bound view keeps the instance it was given, so replacing the
     * field does not change listeners already attached.
     */
    private View.OnClickListener taskJump;

    //章节数据
    private List<OutlineBean> outlineBeanList;

    //要查看的章节Id
    private int sectionSubId = 0;

    //最大测验次数
    private String testMaxTimes = "";
    /**
     * Attempt count for the row being bound. It is set in the open-with-record branch of
     * onBindViewHolder and read again in the section branch of the same bind.
     */
    private int testTimes = 0;
    //课程ID
    private long courseId = 0;

    /**
     * maxTime must parse as an integer once a row with an open quiz and an achievement record is
     * bound, or Integer.valueOf throws NumberFormatException.
     */
    public TestSummaryAdapter(List<OutlineBean> outlineBeanList, Context context, String maxTime, long courseId, MyApplication myApplication) {
        this.outlineBeanList = outlineBeanList;
        this.context = context;
        this.testMaxTimes = maxTime;
        this.courseId = courseId;
        this.myApplication = myApplication;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. RecyclerView then reuses a
        // holder only for the position it was created for, so listeners, visibilities and layout
        // changes never carry over between rows.
        return position;
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new TestSummaryHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_test_summary, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TestSummaryHolder testSummaryHolder = (TestSummaryHolder) holder;
        final OutlineBean outlineBean = outlineBeanList.get(position);
        LinearLayout content = testSummaryHolder.getContent();
        View leftEmpty = testSummaryHolder.getLeftEmpty();
        ImageButton toggleBtn = testSummaryHolder.getToggleBtn();
        final TextView outlineName = testSummaryHolder.getOutlineName();
        ImageButton outlineEdit = testSummaryHolder.getOutlineBtn();
        TextView notOpened = testSummaryHolder.getNotOpened();
        RecyclerView recyclerView = testSummaryHolder.getRecyclerView();
        View viewLine = testSummaryHolder.getViewLine();
        final TextView testName = testSummaryHolder.getTestName();
        final TextView testScore = testSummaryHolder.getTestScore();
        //章节类型
        final int type = outlineBean.getType();
        content.setTag(outlineBean);
        //生成子章节动态显示隐藏单击事件
        View.OnClickListener toggleShow = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nested list's visibility decides the direction. If it is visible, the detail
                // lines and the list collapse; if it is GONE or INVISIBLE, they expand. The toggle
                // icon follows either way.
                Integer status = recyclerView.getVisibility();
                if (status == View.VISIBLE) {
                    testName.setVisibility(View.GONE);
                    testScore.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    toggleBtn.setBackgroundResource(R.mipmap.triangle_right);
                } else {
                    testName.setVisibility(View.VISIBLE);
                    testScore.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    toggleBtn.setBackgroundResource(R.mipmap.triangle_down);
                }
            }
        };
        //生成进入测验的单击事件

        testName.setTag(outlineBean.getId());
        // The outline id is stored as the tag of each clickable view so that taskJump can tell
        // which outline was tapped.
        testScore.setTag(outlineBean.getId());
        outlineEdit.setTag(outlineBean.getId());
        taskJump = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag goes to a String and then to an Integer: a tag of 12 becomes "12" and
                // then 12. A null tag becomes "null", which throws NumberFormatException.
                sectionSubId = Integer.valueOf(String.valueOf(v.getTag()));
                // The field is overwritten by the next tap, so the reply opens the outline kept here.
                final int outlineId = sectionSubId;
                // A new client is built for each tap. enqueue runs the request and its callback
                // off the main thread.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

                // Form body, for example outlineId=12&userId=3.
                final String para = "outlineId=" + sectionSubId + "&userId=" + myApplication.getUserBean().getUserId();

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
                Request request = new Request.Builder()
                        .post(requestBody)
                        .addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId())
                        .addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken())
                        .url(myApplication.getAppRoot() + "/android/course/getTestPaper")
                        .build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failures are only logged and the user sees nothing.
                        Log.d("beginExam\u8bf7\u6c42\u5931\u8d25", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads and closes the body, so it can be read only once.
                        String result = response.body().string();
                        Log.d("beginExam\u8bf7\u6c42\u54cd\u5e94", result);

                        try {
                            JSONObject resObj = new JSONObject(result);
                            // Going through String.valueOf accepts "result" as either a number or
                            // a string. A missing key makes get throw JSONException, which is
                            // caught below.
                            int res = Integer.valueOf(String.valueOf(resObj.get("result")));
                            //系统错误
                            if (res == 0) {
                                // A Toast needs a Looper on the calling thread. loop() keeps this
                                // callback thread running it until the looper quits, 3.5 s on (a
                                // long toast's time), when this short toast has gone.
                                Looper.prepare();
                                toast = Toast.makeText(context, resObj.get("message").toString(), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                final Looper looper = Looper.myLooper();
                                new Handler(looper).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        looper.quit();
                                    }
                                }, 3500);
                                Looper.loop();
                            }
                            //请求成功，跳转到考试页面
                            else {
                                // Runs on the OkHttp callback thread. It uses outlineId, the local
                                // copy taken at tap time, rather than the field.
                                Intent it = new Intent();
                                it.putExtra("outlineId", outlineId);
                                it.putExtra("courseId", courseId);
                                it.setClass(context, TestQuestionsActivity.class);
                                context.startActivity(it);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing field ends here with only a stack trace.
                            e.printStackTrace();
                        }
                    }
                });


            }
        };

        //如果此章节未开放测验
        if (outlineBean.getTestOpenDate() <= 0) {
            // Not opened: both summary lines show their fixed labels with no figures, the
            // not-opened marker appears, and the start button is hidden. This branch attaches no
            // click listener.
            testScore.setText("\u6d4b\u9a8c\u5206\u6570/\u603b\u5206\u6570\uff1a\u65e0");
            testName.setText("\u6d4b\u9a8c\u6b21\u6570/\u603b\u6b21\u6570\uff1a\u65e0");
            notOpened.setVisibility(View.VISIBLE);
            outlineEdit.setVisibility(View.GONE);
        } else {
            //测验信息存在
            if (outlineBean.getTestAchieve() != null) {
                // getTestTimes must hold a valid integer. The parsed value stays in the field for
                // the section check below.
                testTimes = Integer.valueOf(outlineBean.getTestAchieve().getTestTimes());
                testScore.setText("\u6d4b\u9a8c\u5206\u6570/\u603b\u5206\u6570\uff1a" + outlineBean.getTestAchieve().getMaxScore() + "/" + outlineBean.getQuestionSum());
                // With 2 attempts and a limit of "3", the attempt line ends "2/3". The score line
                // shows the best score over the question count.
                testName.setText("\u6d4b\u9a8c\u6b21\u6570/\u603b\u6b21\u6570\uff1a" + testTimes + "/" + testMaxTimes);
                //如果测验次数已经超出或达到最大次数，隐藏进入测验页面的按钮
                if (testTimes >= Integer.valueOf(testMaxTimes)) {
                    // Only the button is hidden at the limit. The two text lines still get
                    // taskJump below, so tapping them still sends the request.
                    outlineEdit.setVisibility(View.GONE);
                }
                //添加点击事件，进入测验
                outlineEdit.setOnClickListener(taskJump);
                testName.setOnClickListener(taskJump);
                testScore.setOnClickListener(taskJump);
            } else {
                // With no achievement record yet, both counts show 0 and all three views start the
                // quiz.
                testScore.setText("\u6d4b\u9a8c\u5206\u6570/\u603b\u5206\u6570\uff1a" + "0" + "/" + outlineBean.getQuestionSum());
                testName.setText("\u6d4b\u9a8c\u6b21\u6570/\u603b\u6b21\u6570\uff1a" + "0" + "/" + testMaxTimes);
                outlineEdit.setOnClickListener(taskJump);
                testName.setOnClickListener(taskJump);
                testScore.setOnClickListener(taskJump);
            }
        }

        //章节类型为0，章标题占用整行显示
        if (type == 0) {
            // The height of 15 is in pixels, not dp. It gives chapter rows a 15-pixel band in the
            // background colour.
            viewLine.getLayoutParams().height = 15;
            viewLine.setBackgroundResource(R.color.colorBackground);
            // Only chapter rows get the toggle. Numbering uses position + 1, so the first chapter
            // in the list is numbered 1.
            outlineName.setOnClickListener(toggleShow);
            //显示章节标题以及序号
            outlineName.setText("\u7b2c" + (position + 1) + "\u7ae0 " + outlineBean.getName());
            outlineName.setTextColor(context.getResources().getColor(R.color.colorBlack));

            //获取该章节下的小节（如果有）并显示
            List<OutlineBean> sectionBeanList = outlineBean.getChapterSubs();
            // With no sub-outlines, the nested list gets no layout manager or adapter and stays
            // empty.
            if (sectionBeanList.size() > 0) {
                //设置为纵向线性布局
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                //添加适配器
                TestSummaryAdapter adapter = new TestSummaryAdapter(sectionBeanList, context, testMaxTimes, courseId, myApplication);
                // The nested adapter gets the same limit, course and application, so section rows
                // reach the same endpoint with the same session.
                recyclerView.setAdapter(adapter);
            }
        }
        //章节类型为1，节标题显示在左侧，进入测验的按钮显示在右侧
        else if (type == 1) {
            Log.v("getTestOpenDate", String.valueOf(outlineBean.getTestOpenDate()));
            testScore.setVisibility(View.VISIBLE);
            // The cast requires leftEmpty's parent to be a RelativeLayout. The indent is twice the
            // layout's 12dp, set outright so a rebind of the same holder gives the same indent.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftEmpty.getLayoutParams();
            // At density 2.0, each 12dp becomes (int)(24 + 0.5) = 24 px, so the indent is 48 px.
            params.width = 2 * (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
            leftEmpty.setLayoutParams(params);
            // Sections are numbered from 1 within their chapter, because each chapter's nested
            // adapter starts its positions at 0.
            outlineName.setText("\u7b2c" + (position + 1) + "\u8282 " + outlineBean.getName());
            outlineName.setTextSize(13);
            outlineName.setTextColor(context.getResources().getColor(R.color.colorVeryBlack));
            testName.setVisibility(View.VISIBLE);
            // Sections have no children, so the toggle is hidden.
            toggleBtn.setVisibility(View.GONE);

            // Hidden when the quiz is not open or its attempts are used up (testTimes was set above).
            if (outlineBean.getTestOpenDate() <= 0 || outlineBean.getTestAchieve() != null && testTimes >= Integer.valueOf(testMaxTimes)) {
                outlineEdit.setVisibility(View.GONE);
            } else {
                // The visible state is set explicitly as well, so a section's button ends up in
                // the state this check decides.
                outlineEdit.setVisibility(View.VISIBLE);
            }


        }


    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return outlineBeanList == null ? 0 : outlineBeanList.size();
    }


}
