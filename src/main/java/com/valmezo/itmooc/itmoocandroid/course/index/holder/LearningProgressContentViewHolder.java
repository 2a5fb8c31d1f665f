/*
 * Holds the text views of one learning-progress row: user name, student number, test count, task
 * count and exam state. The constructor finds all five once within itemView. Binding code then
 * sets their text through the getters each time the holder is reused. Setters swap only the cached
 * reference.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class LearningProgressContentViewHolder extends RecyclerView.ViewHolder {

    /**
     * 姓名
     */
    private TextView mTvUserName;

    /**
     * 用户学号
     */
    private TextView mTvStudentId;

    /**
     * 测试个数
     */
    private TextView mTvTestNums;

    /**
     * 任务个数
     */
    private TextView mTvTastNums;

    /**
     * 考试状态
     */
    private TextView mTvExamState;

    /**
     * Unlike the exam holders, these lookups use short unprefixed ids such as userName and
     * studentId. The row layout must define exactly those ids, and any that are missing leave the
     * matching field null.
     */
    public LearningProgressContentViewHolder(View itemView) {

        super(itemView);
        mTvUserName = itemView.findViewById(R.id.userName);
        mTvStudentId = itemView.findViewById(R.id.studentId);
        mTvTestNums = itemView.findViewById(R.id.testNums);
        mTvTastNums = itemView.findViewById(R.id.tastNums);
        mTvExamState = itemView.findViewById(R.id.examState);

    }

    public TextView getmTvUserName() {
        return mTvUserName;
    }

    public void setmTvUserName(TextView mTvUserName) {
        this.mTvUserName = mTvUserName;
    }

    public TextView getmTvStudentId() {
        return mTvStudentId;
    }

    public void setmTvStudentId(TextView mTvStudentId) {
        this.mTvStudentId = mTvStudentId;
    }

    public TextView getmTvTestNums() {
        return mTvTestNums;
    }

    public void setmTvTestNums(TextView mTvTestNums) {
        this.mTvTestNums = mTvTestNums;
    }

    public TextView getmTvTastNums() {
        return mTvTastNums;
    }

    public void setmTvTastNums(TextView mTvTastNums) {
        this.mTvTastNums = mTvTastNums;
    }

    public TextView getmTvExamState() {
        return mTvExamState;
    }

    public void setmTvExamState(TextView mTvExamState) {
        this.mTvExamState = mTvExamState;
    }
}
