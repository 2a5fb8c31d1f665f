/*
 * Shows a student's course home page. courseIndex posts the courseId from the launching Intent
 * with the session cookie and CSRF header read from MyApplication, and a Handler on the main
 * thread parses the reply into the title, mode badge, total time, date range, last-studied unit
 * name and a chapter outline list. onCreate must bind the views and read the tokens before the
 * first courseIndex call, and onRestart repeats the request. jumpPage maps a button's tag to a
 * target screen, passing courseId, or for tag "5" the lastUnitId kept from the last parsed reply.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.DateUtil;
import com.valmezo.itmooc.itmoocandroid.course.activity.CourseFileActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.ExamMessageActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.ScoreActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudyActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.index.adapter.StudentCourseIndexAdapter;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.CourseBean;
import com.valmezo.itmooc.itmoocandroid.course.task.activity.TaskSummaryActivity;
import com.valmezo.itmooc.itmoocandroid.course.test.activity.TestSummaryActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Student course home page: one request in onCreate (again on return) fills the course summary
 * and chapter outline, and jumpPage routes the shortcut buttons.
 */
public class StudentCourseIndexActivity extends AppCompatActivity {

    //上次学到的小节名称
    private TextView indexLastUnitName;

    //内容容器，用于计算列表的top位置
    private RelativeLayout contentBox;

    //首页内容列表
    private RecyclerView recyclerView;

    /**
     * Both this header title and courseName below are set to the same CourseBean course name when
     * a reply is parsed.
     */
    private TextView courseTiele;
    private TextView courseName;
    private TextView courseType;
    private TextView totalTime;
    private TextView closeDate;

    //LinearLayoutManager
    private LinearLayoutManager mManager;

    /**
     * Read once in onCreate and sent on every courseIndex request, sessionId as the JSESSIONID
     * cookie and csrfToken as the X-CSRF-TOKEN header.
     */
    private String csrfToken;
    private String sessionId;

    private MyApplication myApplication;

    //scroll_views
    private ScrollView scrollViews;

    //课程id
    private long courseId=0;

    //用户ID
    private long userId=0;

    //最后一节小节id
    private long lastUnitId;

    /**
     * findview runs before courseIndex because the Handler writes into the bound views. courseId
     * defaults to 0 when the Intent carries no "courseId" extra, and is then still sent as "0".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_course_index);

        //绑定控件
        findview();

        // The tokens are copied into fields here, so a later change of them in MyApplication is
        // not seen by this activity's requests.
        myApplication = (MyApplication) getApplication();
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
        //绑定课程id
        courseId = this.getIntent().getLongExtra("courseId", 0);

        //获取课程的首页
        courseIndex();

    }

    /**
     * onRestart fires when the activity comes back from being stopped, for example after returning
     * from StudyActivity. The page is requested again so that the last-studied name and lastUnitId
     * are current.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        //返回时刷新上次学习
        courseIndex();
    }

    /**
     * Only looks views up, so it must run after setContentView, or every lookup finds nothing and
     * returns null.
     */
    public void findview(){
        //全部视图
        scrollViews=findViewById(R.id.scroll_views);
        //首页课程昵称
        courseTiele=findViewById(R.id.course_title);
        //课程名称
        courseName = findViewById(R.id.courseName);
        //课程类型（自主模式或随堂模式）
        courseType = findViewById(R.id.courseType);
        //课程总用时时间
        totalTime = findViewById(R.id.totalTime);
        //课程起止时间
        closeDate = findViewById(R.id.closeDate);

        //上次学到的小节名称
        indexLastUnitName = findViewById(R.id.indexLastUnitName);
        // Its top is read each time a reply is parsed and is passed to the outline adapter
        // together with scrollViews.
        contentBox = findViewById(R.id.content_box);
        //内容视图列表
        recyclerView = findViewById(R.id.main_container);
    }

    //获取课程首页内容
    public void courseIndex(){
        //请求结果处理
        final Handler handler = new Handler(){
            // Runs on the thread that created this Handler, the main thread because courseIndex is
            // called from onCreate and onRestart, while onResponse runs on an OkHttp worker thread.
            @Override
            public void handleMessage(Message msg) {
                // onResponse only ever sends what 0, so this branch handles every reply that
                // arrives.
                if(msg.what==0){
                    // Expects an object with lastChapterId, lastUnitId, "course", "chapters" and
                    // "lastUnitName". A null lastChapterId or lastUnitId (a student who has not
                    // studied yet) reads as 0. A missing "course" or "chapters" throws
                    // JSONException, which is only printed, so the page stays unfilled.
                    try {
                        //解析课程首页的json返回值
                        JSONObject jsCourseIndex = new JSONObject(String.valueOf(msg.obj));
                        //获取“lastChapterId”、“lastUnitId”、“course”、“chapters”参数的结果
                        int lastChapterId = jsCourseIndex.optInt("lastChapterId");
                        // Stored in a field so that jumpPage tag "5" can open StudyActivity on
                        // this unit. It keeps the latest parsed value until the next reply
                        // replaces it.
                        lastUnitId = jsCourseIndex.optLong("lastUnitId");

                        Gson gson = new Gson();
                        //获取内容容器的top位置
                        int top = contentBox.getTop();

                        //解析“course”中的json，转换为CourseBean实体
                        CourseBean courseBean = gson.fromJson(String.valueOf(jsCourseIndex.get("course")), new TypeToken<CourseBean>() {}.getType());
                        //解析“chapters”中的json，转换为OutlineBean实体组成的List
                        List<OutlineBean> outlineBeans = gson.fromJson(String.valueOf(jsCourseIndex.get("chapters")), new TypeToken<List<OutlineBean>>() {}.getType());

                        // A new layout manager and adapter are built for each reply, so a refresh
                        // from onRestart replaces the whole list rather than updating the rows in
                        // place.
                        mManager=new LinearLayoutManager(StudentCourseIndexActivity.this);
                        recyclerView.setLayoutManager(mManager);

                        StudentCourseIndexAdapter studentCourseIndexAdapter = new StudentCourseIndexAdapter(outlineBeans, StudentCourseIndexActivity.this,lastChapterId,scrollViews,top);

                        //将数据加到控件上
                        recyclerView.setAdapter(studentCourseIndexAdapter);

                        //首页课程名称
                        courseTiele.setText(courseBean.getCourseName());
                        //课程名称
                        courseName.setText(courseBean.getCourseName());
                        //课程类型（0表示自主模式，其他表示随堂模式）
                        if(courseBean.getCourseType()==0){
                            courseType.setText("自主模式");
                            courseType.setBackgroundResource(R.drawable.fillet_autonomy);

                        }else{
                            courseType.setText("随堂模式");
                            courseType.setBackgroundResource(R.drawable.fillet_chapel);
                        }
                        //课程总用时
                        totalTime.setText(String.valueOf(courseBean.getTotalTime()));
                        //课程起止时间
                        closeDate.setText(DateUtil.stampToTime(courseBean.getStartDate())+"——"+DateUtil.stampToTime(courseBean.getEndDate()));

                        //显示上次学到的名称
                        if(jsCourseIndex.isNull("lastUnitName") || TextUtils.isEmpty(jsCourseIndex.get("lastUnitName").toString())){
                            // An empty or null lastUnitName shows the placeholder "无".
                            indexLastUnitName.setText("无");
                        }else{
                            indexLastUnitName.setText(jsCourseIndex.get("lastUnitName").toString());

                        }




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        // A new client with its own default settings is built on each courseIndex call.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        //请求参数
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("courseId", String.valueOf(courseId))
                .build();

        // The request is a multipart form POST to the app root from MyApplication plus
        // /android/course/courseIndex.
        Request request = new Request.Builder()
                .addHeader("Cookie", "JSESSIONID="+sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/courseIndex")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, so
        // courseIndex never blocks the caller.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged and no message is sent, so the page keeps what
                // it showed before, which is blank on the first load.
                Log.v("courseIndex请求失败", String.valueOf(e.getMessage()));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取课程首页json
                String jsonCourseIndex = response.body().string();
                // The body is read on the worker thread and handed to the main-thread Handler as
                // msg.obj, because views may only be touched from the main thread. The HTTP status
                // is not looked at, so any body goes to the parser.
                Message message = new Message();
                message.what = 0;
                message.obj = jsonCourseIndex;
                handler.sendMessage(message);
            }
        });
    }


    /**
     * 根据控件的tag（"0"~"5"）跳转页面，分别为课程资料、任务、测验、考试信息、成绩、上次学到
     * @param view
     */
    public void jumpPage(View view) {
        //获取值
        String selectResource = (String) view.getTag();
        // A tag outside "0" to "5" leaves page at -1.
        int page = -1;
        Intent it = new Intent();

        // Java在switch中支持String
        switch (selectResource) {
            case "0":
                page = 0;
                break;
            case "1":
                page = 1;
                break;
            case "2":
                page = 2;
                break;
            case "3":
                page = 3;
                break;
            case "4":
                page = 4;
                break;
            case "5":
                page = 5;
                break;
        }

        // Cases 0 to 4 pass courseId to the target screen. Case 5 passes lastUnitId as "outlineId"
        // instead, and that value stays 0 until a reply with a non-null lastUnitId has been
        // parsed.
        switch (page) {
            case 0:
                //课程资料
                it.setClass(this, CourseFileActivity.class);
                it.putExtra("courseId", courseId);
                break;
            case 1:
                //课程任务
                it.setClass(this, TaskSummaryActivity.class);
                it.putExtra("courseId", courseId);
                break;
            case 2:
                //课程测验
                it.setClass(this, TestSummaryActivity.class);
                it.putExtra("courseId", courseId);
                break;
            case 3:
                //考试信息
                it.setClass(this, ExamMessageActivity.class);
                it.putExtra("courseId", courseId);
                break;
            case 4:
                //成绩
                it.setClass(this, ScoreActivity.class);
                it.putExtra("courseId", courseId);
                break;
            case 5:
                //继续学习上次学到的小节
                it.setClass(this, StudyActivity.class);
                it.putExtra("outlineId", lastUnitId);

                break;
            default:
                break;

        }

        // The transition is set right after startActivity so that it applies to this launch.
        startActivity(it);

        //页面切换动画
        overridePendingTransition(R.anim.anim_page_right_in, R.anim.anim_pop_exit);

    }

    //返回页面
    public void backPage(View view){
        //页面切换动画
        overridePendingTransition(R.anim.anim_page_left_in, R.anim.anim_pop_exit);
        finish();
    }

    /**
     * fullScroll(FOCUS_UP) jumps scrollViews to its top edge and may move focus to the topmost
     * focusable view.
     */
    public void returnTop(View view){
        //滚动到最上方
        scrollViews.fullScroll(ScrollView.FOCUS_UP);
    }
}
