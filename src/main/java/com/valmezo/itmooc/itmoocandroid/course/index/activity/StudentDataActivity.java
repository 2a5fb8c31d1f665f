/*
 * Hosts three tabbed pages for one course. onCreate reads courseId from the Intent, builds the
 * course-data, learning-progress and student-mark fragments with that id, and hands them with
 * three titles to the SlidingTabLayout, which binds them to the ViewPager. The back icon only
 * finishes the activity.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.CourseDataFragment;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.LearningProgressFragment;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.StudentMrakFragment;

import java.util.ArrayList;

/**
 * 课程数据页面（课程数据、学习进度、学员成绩）
 */
public class StudentDataActivity extends AppCompatActivity {
    //sessionId
    private String sessionId;
    //csrfToken
    private String csrfToken;
    //全局共享变量
    private MyApplication myApplication;
    private SlidingTabLayout slidingTabLayout;
    private Context context = StudentDataActivity.this;
    private CourseDataFragment courseDataFragment;
    private LearningProgressFragment learningProgressFragment;
    private StudentMrakFragment studentMrakFragment;
    //ViewPager内数据
    private ArrayList<Fragment> fragments;
    //ViewPager
    private ViewPager viewPager;

    //选择的课程id
    private long courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments take their arguments through constructors and are built anew below, so the
        // system is not asked to restore (re-instantiate) them after rotation or process death.
        super.onCreate(null);
        setContentView(R.layout.activity_studentdata);
        // 获取传递参数“courseId”
        courseId = this.getIntent().getLongExtra("courseId", 0);
        //绑定布局
        slidingTabLayout = findViewById(R.id.tablayout_studentdata);
        //全局共享变量
        myApplication = (MyApplication) getApplication();
        csrfToken = myApplication.getCsrfToken();
        sessionId = myApplication.getSessionId();
        //ViewPager及其Fragment
        viewPager = findViewById(R.id.vp_studentdata);
        // The list order sets the tab order: index 0 is course data, 1 is learning progress and 2
        // is student marks. CourseDataFragment and LearningProgressFragment also receive this
        // activity, while StudentMrakFragment gets only the course id.
        fragments = new ArrayList<>();
        //课程数据
        courseDataFragment = new CourseDataFragment(this, courseId);
        fragments.add(courseDataFragment);
        //学习进度
        learningProgressFragment = new LearningProgressFragment(this, courseId);
        fragments.add(learningProgressFragment);
        //学生成绩
        studentMrakFragment = new StudentMrakFragment(courseId);
        fragments.add(studentMrakFragment);

        //Tab栏
        slidingTabLayout.setViewPager(viewPager, new String[]{"课程数据", "学习进度", "学员成绩"}, this, fragments);

        ImageView backPage = findViewById(R.id.page_back);
        backPage.setOnClickListener(new View.OnClickListener() {// 监听点击事件，当点击事件发生时
            @Override
            public void onClick(View view) {
                // The back icon closes this screen without overriding the transition, unlike
                // backPage on the course home screen.
                finish();
            }
        });

    }
}
