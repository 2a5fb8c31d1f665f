/*
 * Caches the text views of one student-mark row: name, student number, task, test, exam and
 * overall mark. The constructor looks up all six once, so binding many rows reuses the references
 * instead of searching the tree again. Getters return the cached views, and setters replace a
 * reference without touching the layout.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class StudentMarkContentViewHolder extends RecyclerView.ViewHolder {

    /**
     * 姓名
     */
    private TextView mTvName;

    /**
     * 学号
     */
    private TextView mTvStudentId;

    /**
     * 任务
     */
    private TextView mTvTask;

    /**
     * 测试
     */
    private TextView mTvTest;

    /**
     * 考试
     */
    private TextView mTvExam;

    /**
     * 总评
     */
    private TextView mTvTotal;

    /**
     * Each id carries the tv_markcontent_ prefix and is searched only within itemView, so the
     * inflated row must contain all six. A missing id leaves its field null until a setter
     * supplies a view.
     */
    public StudentMarkContentViewHolder(View itemView) {

        super(itemView);
        mTvName = itemView.findViewById(R.id.tv_markcontent_name);
        mTvStudentId = itemView.findViewById(R.id.tv_markcontent_studentId);
        mTvTask = itemView.findViewById(R.id.tv_markcontent_task);
        mTvTest = itemView.findViewById(R.id.tv_markcontent_test);
        mTvExam = itemView.findViewById(R.id.tv_markcontent_exam);
        mTvTotal = itemView.findViewById(R.id.tv_markcontent_total);

    }

    public TextView getmTvName() {
        return mTvName;
    }

    public void setmTvName(TextView mTvName) {
        this.mTvName = mTvName;
    }

    public TextView getmTvStudentId() {
        return mTvStudentId;
    }

    public void setmTvStudentId(TextView mTvStudentId) {
        this.mTvStudentId = mTvStudentId;
    }

    public TextView getmTvTask() {
        return mTvTask;
    }

    public void setmTvTask(TextView mTvTask) {
        this.mTvTask = mTvTask;
    }

    public TextView getmTvTest() {
        return mTvTest;
    }

    public void setmTvTest(TextView mTvTest) {
        this.mTvTest = mTvTest;
    }

    public TextView getmTvExam() {
        return mTvExam;
    }

    public void setmTvExam(TextView mTvExam) {
        this.mTvExam = mTvExam;
    }

    public TextView getmTvTotal() {
        return mTvTotal;
    }

    public void setmTvTotal(TextView mTvTotal) {
        this.mTvTotal = mTvTotal;
    }
}
