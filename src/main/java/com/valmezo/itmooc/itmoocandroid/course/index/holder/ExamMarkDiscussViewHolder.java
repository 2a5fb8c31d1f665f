/*
 * Holds the views of one discussion-question row in an exam-marking list: question number,
 * question text, the student's answer, total score, awarded score and grade. The constructor
 * resolves all six views from itemView once. Binding code then reads them through the getters
 * every time the holder is reused for another position. Setters replace only the stored reference,
 * not the view that sits in the layout.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class ExamMarkDiscussViewHolder extends RecyclerView.ViewHolder{

    /**
     * 题目编号
     */
    private TextView mTvDiscussNum;

    /**
     * 题目内容
     */
    private TextView mTvDiscussTitle;

    /**
     * 学生答案
     */
    private TextView mTvDiscussAnswer;

    /**
     * 总分数
     */
    private TextView mTvDiscussTotalScore;

    /**
     * 真实分数
     */
    private TextView mTvDiscussScore;

    /**
     * 等级
     */
    private TextView mTvDiscussGrade;

    /**
     * The super call gives itemView to RecyclerView, which keeps it as this holder's row. Every
     * lookup after it is scoped to that row, so the layout must carry all six ids; a missing id
     * leaves its field null.
     */
    public ExamMarkDiscussViewHolder(View itemView) {

        super(itemView);
        mTvDiscussNum = itemView.findViewById(R.id.tv_discuss_num);
        mTvDiscussTitle = itemView.findViewById(R.id.tv_discuss_title);
        mTvDiscussAnswer = itemView.findViewById(R.id.tv_discuss_answer);
        // Total and awarded score use the unprefixed ids tv_total_score and tv_score, unlike the
        // other four. The discussion layout must define exactly these names.
        mTvDiscussTotalScore = itemView.findViewById(R.id.tv_total_score);
        mTvDiscussScore = itemView.findViewById(R.id.tv_score);
        mTvDiscussGrade = itemView.findViewById(R.id.tv_exam_discuss_grade);

    }

    public TextView getmTvDiscussNum() {
        return mTvDiscussNum;
    }

    public void setmTvDiscussNum(TextView mTvDiscussNum) {
        this.mTvDiscussNum = mTvDiscussNum;
    }

    public TextView getmTvDiscussTitle() {
        return mTvDiscussTitle;
    }

    public void setmTvDiscussTitle(TextView mTvDiscussTitle) {
        this.mTvDiscussTitle = mTvDiscussTitle;
    }

    public TextView getmTvDiscussAnswer() {
        return mTvDiscussAnswer;
    }

    public void setmTvDiscussAnswer(TextView mTvDiscussAnswer) {
        this.mTvDiscussAnswer = mTvDiscussAnswer;
    }

    public TextView getmTvDiscussTotalScore() {
        return mTvDiscussTotalScore;
    }

    public void setmTvDiscussTotalScore(TextView mTvDiscussTotalScore) {
        this.mTvDiscussTotalScore = mTvDiscussTotalScore;
    }

    public TextView getmTvDiscussScore() {
        return mTvDiscussScore;
    }

    public void setmTvDiscussScore(TextView mTvDiscussScore) {
        this.mTvDiscussScore = mTvDiscussScore;
    }

    public TextView getmTvDiscussGrade() {
        return mTvDiscussGrade;
    }

    public void setmTvDiscussGrade(TextView mTvDiscussGrade) {
        this.mTvDiscussGrade = mTvDiscussGrade;
    }
}
