/*
 * Shows the signed-in teacher's courses. onCreate marks the course tab green in the bottom bar,
 * attaches the adapter from createAdapter to the list, then calls initData, which posts the user
 * id to /android/course/ plus listPath() with the session cookie and CSRF header. The OkHttp
 * callback runs on a background thread, so a reply whose result is "1" goes to courseHandler,
 * which runs showCourses on the main thread and shows the empty notice when no course came back.
 * createAdapter, showCourses and listPath are protected, so a subclass can swap the adapter and
 * the endpoint while keeping this flow.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.MainActivity;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.adapter.CourseAdapter;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.CourseIndexActivity;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.CourseBean;
import com.valmezo.itmooc.itmoocandroid.live.activity.LiveListActivity;
import com.valmezo.itmooc.itmoocandroid.mine.activity.MyselfActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The teacher's course list: the signed-in teacher's courses, with the bottom bar of the main
 * screens. StudentCourseListActivity shows the student's the same way.
 */
public class CourseListActivity extends AppCompatActivity {

    protected MyApplication myApplication;
    private TextView noCourse;
    private CourseAdapter courseAdapter;
    private long mExitTime;
    private boolean isExit;

    /**
     * Built without a Looper, so it posts to the thread that creates the activity, the main
     * thread; views may only be touched there.
     */
    private final Handler courseHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // msg.obj is the reply's message value, and String.valueOf gives back its JSON text
            // for Gson. The notice is hidden when there are courses and shown when the list is
            // empty.
            noCourse.setVisibility(showCourses(String.valueOf(msg.obj)) ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        // Must come before createAdapter, which hands myApplication to the adapter.
        myApplication = (MyApplication) getApplication();

        ImageView courseBottomPic = findViewById(R.id.course_bottom_pic);
        TextView courseBottomText = findViewById(R.id.course_bottom_text);
        courseBottomPic.setBackgroundResource(R.mipmap.course_green);
        courseBottomText.setTextColor(getResources().getColor(R.color.colorMoocGreen));

        noCourse = findViewById(R.id.no_course);
        RecyclerView courseRecyclerView = findViewById(R.id.course_list);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set before initData, so courseAdapter is not null by the time a reply
        // reaches showCourses.
        courseRecyclerView.setAdapter(createAdapter());
        initData();
    }

    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        // Starts with no list; showCourses fills it once the reply arrives.
        courseAdapter = new CourseAdapter(null, this, myApplication);
        return courseAdapter;
    }

    /**
     * Shows the courses of the reply's message; false when there are none.
     */
    protected boolean showCourses(String courses) {
        List<CourseBean> courseBeanList = new Gson().fromJson(courses,
                new TypeToken<List<CourseBean>>(){}.getType());
        courseAdapter.setCourseBeanList(courseBeanList);
        courseAdapter.notifyDataSetChanged();
        // An empty list ("[]") gives false, which makes the handler show the no-course view.
        return !courseBeanList.isEmpty();
    }

    /**
     * The list's endpoint under /android/course/.
     */
    protected String listPath() {
        return "queryCourseList";
    }

    protected void initData() {
        // Needs a signed-in user, since MyApplication holds a null UserBean when signed out.
        String para = "userId=" + myApplication.getUserBean().getUserId();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"), para);
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + myApplication.getSessionId())
                .addHeader("X-CSRF-TOKEN", myApplication.getCsrfToken())
                .url(myApplication.getAppRoot() + "/android/course/" + listPath())
                .build();
        // Each load builds its own client. onFailure only logs, so a failed request leaves the
        // list empty and the notice as the layout set it.
        new OkHttpClient.Builder().build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(listPath() + "请求失败", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject resultJson = new JSONObject(response.body().string());
                    // Any result other than "1" is dropped without a message to the user.
                    if (resultJson.getString("result").equals("1")) {
                        Message message = new Message();
                        // get keeps the raw JSON value (the course array), not a string.
                        message.obj = resultJson.get("message");
                        courseHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A row's main view carries its course id as its tag.
     */
    public void openCourse(View view) {
        Intent intent = new Intent(this, CourseIndexActivity.class);
        // The tag must be a Long; an Integer tag cannot be cast to long here.
        intent.putExtra("courseId", (long) view.getTag());
        startActivity(intent);
        overridePendingTransition(R.anim.anim_page_right_in, R.anim.anim_pop_exit);
    }

    /**
     * The bottom bar: tag 0 the lives, 1 this list, 2 the profile.
     */
    public void bottomClick(View view) {
        // Going through String.valueOf accepts a tag given as either a number or text.
        int tag = Integer.valueOf(String.valueOf(view.getTag()));
        if (tag == 1) {
            return;
        }
        // Every tag other than 0 and 1 opens the profile. This screen finishes, so the main
        // screens do not pile up on the back stack.
        Intent it = new Intent(this, tag == 0 ? LiveListActivity.class : MyselfActivity.class);
        startActivity(it);
        overridePendingTransition(R.anim.anim_page_right_in, R.anim.anim_pop_exit);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the auto-repeat of a held key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Exit();
            // isExit true means a first press, which is consumed; otherwise Exit has already
            // finished the activity.
            if (isExit) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A second press within 2000 ms finishes with result code 204.
     */
    public void Exit() {
        // mExitTime starts at 0, so the first press always counts as first. Presses at t and
        // t+1500 ms give 1500, which is not above 2000, so the activity finishes.
        isExit = System.currentTimeMillis() - mExitTime > 2000;
        if (isExit) {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            this.setResult(204, intent);
            this.finish();
        }
    }
}
