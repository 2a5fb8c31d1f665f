/*
 * Hosts the course settings screen as four swipeable tabs bound to a ViewPager. onCreate reads the
 * course id from the intent and passes it to each fragment's constructor, together with the
 * application object and, for three of the fragments, this activity. It then hands the fragment
 * list and the title array to the sliding tab layout, which pairs them by position.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.CourseBean;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.CourseSettingFragment;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.ExamSettingFragment;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.MarkingSettingFragment;
import com.valmezo.itmooc.itmoocandroid.course.index.fragment.TeamSettingsFragment;

import java.util.ArrayList;

public class CourseSettingActivity extends AppCompatActivity {

    private SlidingTabLayout slidingTabLayout;//定义Tab导航
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragments;
    private MyApplication myApplication;
    private long courseId; // 课程id
    private CourseBean courseBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments take their arguments through constructors and are built anew below, so the
        // system is not asked to restore (re-instantiate) them after rotation or process death.
        super.onCreate(null);
        setContentView(R.layout.activity_course_settings_index);
        Intent intent = getIntent();
        // A missing extra yields 0, which is then passed to every fragment.
        courseId = intent.getLongExtra("courseId", 0);
        slidingTabLayout = findViewById(R.id.tl_main);
        mViewPager = findViewById(R.id.vp_main);
        myApplication = (MyApplication) getApplication();
        mFragments = new ArrayList<>();
        CourseSettingFragment courseSettingFragment = new CourseSettingFragment(myApplication, courseId, this);
        mFragments.add(courseSettingFragment);// 课程设置
        ExamSettingFragment examSettingFragment = new ExamSettingFragment(myApplication, courseId, this);
        mFragments.add(examSettingFragment); // 考试设置
        MarkingSettingFragment markingSettingFragment = new MarkingSettingFragment(myApplication, courseId);
        mFragments.add(markingSettingFragment);// 评分设置
        TeamSettingsFragment teamSettingsFragment = new TeamSettingsFragment(myApplication, this, courseId);
        mFragments.add(teamSettingsFragment);// 团队设置
        // Titles are matched to fragments by index, so this array and mFragments have to stay in
        // step: adding a tab means adding both, in the same position.
        String[] title = {"课程介绍", "考试设置", "评分规则","团队设置"};
        slidingTabLayout.setViewPager(mViewPager, title, this, mFragments);

    }

    // 返回上一页面
    public void settingBack(View view){
        // Ends this activity without setting a result for the caller.
        finish();
    }

}
