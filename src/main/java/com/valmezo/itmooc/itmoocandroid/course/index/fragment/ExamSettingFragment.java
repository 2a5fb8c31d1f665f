/*
 * Shows a course's quiz and exam rules: attempt limits, cool-downs, unlock rates, the outline the
 * quizzes cover and, when questions are not fixed, the count and score of each question type.
 * onCreateView inflates the layout once and calls getCourse, which posts the course ID with the
 * session cookie and CSRF header. The response JSON is handed to msgHandler, which parses the
 * nested courseSetting and courseOutline strings with Gson and fills the views.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.adapter.ExamMessageAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.CourseSettingBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//考试设置Fragment
public class ExamSettingFragment extends Fragment {
    /**
     * Inflated once and reused by later onCreateView calls, together with the views looked up from
     * it.
     */
    private View mView;//需要一个View对象
    private MyApplication myApplication;
    private long courseId;
    private Context context;

    private TextView exam_way;//考试方式
    private TextView test_setting;//测验设置
    private TextView exam_setting;//考试设置
    private TextView unlock_way;//解锁方式
    private RecyclerView exam_range;//测验/作业范围
    private LinearLayout exam_type;//考试题型设置
    private TextView exam_type1;//单选题
    private TextView exam_type2;//多选题
    private TextView exam_type3;//判断题
    private TextView exam_type4;//填空题
    private TextView exam_type5;//简答题

    /**
     * The given context is used for the list's layout manager and adapter.
     */
    public ExamSettingFragment(MyApplication myApplication, long courseId, Context context) {
        this.myApplication = myApplication;
        this.courseId = courseId;
        this.context=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            // Inflated with no parent, so the layout's own size rules apply without a container.
            mView = inflater.inflate(R.layout.fragment_examsetting, null);
            exam_way=mView.findViewById(R.id.exam_way);
            test_setting= mView.findViewById(R.id.test_setting);
            exam_setting=mView.findViewById(R.id.exam_setting);
            unlock_way=mView.findViewById(R.id.unlock_way);
            exam_range=mView.findViewById(R.id.exam_range);
            exam_type=mView.findViewById(R.id.exam_type);
            exam_type1=mView.findViewById(R.id.exam_type1);
            exam_type2=mView.findViewById(R.id.exam_type2);
            exam_type3=mView.findViewById(R.id.exam_type3);
            exam_type4=mView.findViewById(R.id.exam_type4);
            exam_type5=mView.findViewById(R.id.exam_type5);
        }
        // Fetches on every onCreateView, so each return to the fragment reloads the settings.
        getCourse();
        return mView;
    }

    /**
     * 获取课程设置
     */
    public void getCourse() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        RequestBody requestBody = new FormBody.Builder()
                .add("courseId", ""+courseId)
                .build();
        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();

        // Same session cookie and CSRF header as the other course requests; the form carries only
        // courseId.
        Request request = new Request.Builder().addHeader("Cookie", "JSESSIONID=" + sessionId).addHeader("X-CSRF-TOKEN", csrfToken).url(myApplication.getAppRoot() + "/android/course/getCourseSetting").post(requestBody).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("请求失败", e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's worker thread, so the parsed JSON goes to msgHandler; a body
                // that is not JSON is only logged.
                String result = response.body().string();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    Message message=new Message();
                    message.obj=jsonObject;
                    msgHandler.sendMessage(message);
                } catch (JSONException e) {
                    Log.v("响应异常",e.toString());
                }
            }
        });
    }

    /**
     * Tied to the looper of the thread that built the fragment, so the view updates below run
     * there.
     */
    private Handler msgHandler = new Handler(){
        //handleMessage为处理消息的方法
        public void handleMessage(Message msg){
            try {
                JSONObject courseSettingOutline = (JSONObject) msg.obj;
                // The "message" field is a JSON string holding "courseSetting" and
                // "courseOutline", which are JSON strings in turn.
                JSONObject jsonMap = new JSONObject(courseSettingOutline.getString("message"));
                String courseSetting=jsonMap.getString("courseSetting");
                String courseOutline=jsonMap.getString("courseOutline");
                Gson gson = new Gson();
                CourseSettingBean courseSettingBean=gson.fromJson(courseSetting,CourseSettingBean.class);
                // The TypeToken keeps the element type, so Gson builds a list of OutlineBean
                // rather than of maps.
                List<OutlineBean> outlineBeans=gson.fromJson(courseOutline,new TypeToken<List<OutlineBean>>(){}.getType());
                //测验、考试设置
                test_setting.setText("最多"+courseSettingBean.getTestMaxTimes()+"次,冷却时间"+courseSettingBean.getTestCool()+"分钟");
                // Both lines read alike: 3 attempts with a 30 minute cool-down give
                // "最多3次,冷却时间30分钟".
                exam_setting.setText("最多"+courseSettingBean.getExamMaxTimes()+"次,冷却时间"+courseSettingBean.getExamCool()+"分钟");
                //解锁方式
                unlock_way.setText("作业完成"+courseSettingBean.getTaskUnlockRate()+"%,测验完成"+courseSettingBean.getTestUnlockRate()+"%");
                //测验、作业范围
                exam_range.setLayoutManager(new LinearLayoutManager(context));
                // A new layout manager and adapter are attached on each response, replacing the
                // previous list.
                ExamMessageAdapter examMessageAdapter=new ExamMessageAdapter(outlineBeans,context);
                exam_range.setAdapter(examMessageAdapter);
                //考试题型设置
                if(courseSettingBean.getQuestionType()==1){
                    // Type 1 means a fixed paper: exam_way says so and the per-type block is
                    // hidden. Any other value shows the block and leaves exam_way with its layout
                    // text.
                    exam_way.setText("固定出题");
                    exam_type.setVisibility(View.GONE);
                }else{
                    exam_type.setVisibility(View.VISIBLE);
                }
                // Each type is "count,score", e.g. "10,2" gives "单选题10个,每题2分". A null value, or
                // one without both parts (e.g. empty or without a comma), leaves the layout text.
                if(courseSettingBean.getSingle()!=null) {
                    String s[] = courseSettingBean.getSingle().split(",");
                    // Only the first two parts are used, so "5,1,9" reads as 5 and 1. "10," splits
                    // to one part because trailing empty parts are dropped, so that text is left
                    // as is.
                    if (s.length > 1) {
                        exam_type1.setText("单选题" + s[0] + "个," + "每题" + s[1] + "分");
                    }
                }
                if(courseSettingBean.getMultiterm()!=null) {
                    String s[] = courseSettingBean.getMultiterm().split(",");
                    if (s.length > 1) {
                        exam_type2.setText("多选题" + s[0] + "个," + "每题" + s[1] + "分");
                    }
                }
                if(courseSettingBean.getJudge()!=null) {
                    String s[] = courseSettingBean.getJudge().split(",");
                    if (s.length > 1) {
                        exam_type3.setText("判断题" + s[0] + "个," + "每题" + s[1] + "分");
                    }
                }
                if(courseSettingBean.getFillBlank()!=null) {
                    String s[] = courseSettingBean.getFillBlank().split(",");
                    if (s.length > 1) {
                        exam_type4.setText("填空题" + s[0] + "个," + "每题" + s[1] + "分");
                    }
                }
                if(courseSettingBean.getEssayQuestion()!=null) {
                    String s[] = courseSettingBean.getEssayQuestion().split(",");
                    if (s.length > 1) {
                        exam_type5.setText("简答题" + s[0] + "个," + "每题" + s[1] + "分");
                    }
                }
            } catch (JSONException e) {
                // Only JSON errors are caught here; anything else thrown while filling the views,
                // such as from a null bean, is not caught in this method.
                Log.v("返回数据异常",e.toString());
            }
        }
    };

}
