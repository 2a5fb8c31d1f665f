/*
 * Caches the views of one multiple-answer question in a marked exam. These are its number,
 * question text, the container of answer options, the right-or-wrong result, the correct answer
 * and the root layout. Each view is found once in the constructor from the row that RecyclerView
 * inflated. The getters then return those cached references for binding, which avoids repeated
 * findViewById searches as rows scroll. Setters merely swap a cached reference.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class ExamMarkManyChoiceViewHolder extends RecyclerView.ViewHolder{

    /**
     * 题目列表编号
     */
    private TextView mTvManyChoiceNum;

    /**
     * 题目内容
     */
    private TextView mTvManyChoiceTitle;
    /**
     * 互动多选题的选项
     */
    private LinearLayout mLlCheckboxLayout;

    /**
     * 答案结果——正确或错误
     */
    private TextView mTvAnswerResult;

    /**
     * 正确答案
     */
    private TextView mTvRightAnswer;

    /**
     * 整个互动多选题布局
     */

    private LinearLayout mLlRoot;


    /**
     * All six ids must exist in the row layout. A missing one leaves its field null, while a null
     * itemView would make the super call throw.
     */
    public ExamMarkManyChoiceViewHolder(View itemView) {
        super(itemView);
        mTvManyChoiceNum = itemView.findViewById(R.id.tv_many_choice_num);
        mTvManyChoiceTitle = itemView.findViewById(R.id.tv_many_choice_title);
        // Here the options sit in a plain LinearLayout rather than a RadioGroup. A RadioGroup
        // keeps at most one RadioButton checked, but this question type needs several answers
        // selected at once.
        mLlCheckboxLayout = itemView.findViewById(R.id.ll_many_choice_answer);
        mTvAnswerResult = itemView.findViewById(R.id.tv_answer_result);
        mTvRightAnswer = itemView.findViewById(R.id.tv_right_answer);
        mLlRoot = itemView.findViewById(R.id.ll_many_choice_root);
    }

    public TextView getmTvManyChoiceNum() {
        return mTvManyChoiceNum;
    }

    public void setmTvManyChoiceNum(TextView mTvManyChoiceNum) {
        this.mTvManyChoiceNum = mTvManyChoiceNum;
    }

    public TextView getmTvManyChoiceTitle() {
        return mTvManyChoiceTitle;
    }

    public void setmTvManyChoiceTitle(TextView mTvManyChoiceTitle) {
        this.mTvManyChoiceTitle = mTvManyChoiceTitle;
    }

    public LinearLayout getmLlCheckboxLayout() {
        return mLlCheckboxLayout;
    }

    public void setmLlCheckboxLayout(LinearLayout mLlCheckboxLayout) {
        this.mLlCheckboxLayout = mLlCheckboxLayout;
    }

    public TextView getmTvAnswerResult() {
        return mTvAnswerResult;
    }

    public void setmTvAnswerResult(TextView mTvAnswerResult) {
        this.mTvAnswerResult = mTvAnswerResult;
    }

    public TextView getmTvRightAnswer() {
        return mTvRightAnswer;
    }

    public void setmTvRightAnswer(TextView mTvRightAnswer) {
        this.mTvRightAnswer = mTvRightAnswer;
    }

    public LinearLayout getmLlRoot() {
        return mLlRoot;
    }

    public void setmLlRoot(LinearLayout mLlRoot) {
        this.mLlRoot = mLlRoot;
    }
}
