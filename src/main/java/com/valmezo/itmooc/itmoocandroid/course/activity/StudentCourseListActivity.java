/*
 * Shows the signed-in student's courses by filling CourseListActivity's hooks: createAdapter
 * supplies the adapter, listPath names the request path, and showCourses turns the server's JSON
 * array text into StudentCourseBean rows. showCourses uses the adapter that createAdapter stored,
 * so createAdapter must run first. A row click opens that course's student home.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.adapter.StudentCourseListAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.StudentCourseBean;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.StudentCourseIndexActivity;

import java.util.List;

/**
 * The student's course list: the courses the signed-in student takes, each with its school,
 * teacher and last studied unit.
 */
public class StudentCourseListActivity extends CourseListActivity {

    private StudentCourseListAdapter studentCourseListAdapter;

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter() {
        // Starts with a null list; showCourses supplies the real one.
        studentCourseListAdapter = new StudentCourseListAdapter(null, this, myApplication);
        return studentCourseListAdapter;
    }

    @Override
    protected boolean showCourses(String courses) {
        List<StudentCourseBean> studentCourseBeans = new Gson().fromJson(courses,
                new TypeToken<List<StudentCourseBean>>(){}.getType());
        studentCourseListAdapter.setStudentCourseBean(studentCourseBeans);
        studentCourseListAdapter.notifyDataSetChanged();
        // True only when the array held at least one course, so "[]" gives false.
        return !studentCourseBeans.isEmpty();
    }

    @Override
    protected String listPath() {
        return "queryStuCourseList";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs the inherited initData again each time the activity restarts, such as when the
        // student comes back from a course home.
        initData();
    }

    /**
     * A row opens the student's home of its course.
     */
    @Override
    public void openCourse(View view) {
        Intent intent = new Intent(this, StudentCourseIndexActivity.class);
        // The row's tag must hold the course id as a Long; the cast unboxes it.
        intent.putExtra("courseId", (long) view.getTag());
        startActivity(intent);
        overridePendingTransition(R.anim.anim_page_right_in, R.anim.anim_pop_exit);
    }
}
