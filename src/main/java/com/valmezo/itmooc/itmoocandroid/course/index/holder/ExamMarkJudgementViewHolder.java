/*
 * Caches the views of one true/false (judgement) question in a marked exam. These are its list
 * number, question text, right-or-wrong result, correct answer, the RadioGroup holding the answer
 * options and the row's root layout. The constructor looks them all up once from itemView. Binding
 * code then reads them through the getters whenever RecyclerView attaches the holder to a
 * position. The setters replace only the cached field, not the view in the hierarchy.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class ExamMarkJudgementViewHolder extends RecyclerView.ViewHolder{

    /**
     * 题目列表编号
     */
    private TextView mTvJudgementNum;

    /**
     * 题目的内容
     */
    private TextView mTvJudgementTitle;

    /**
     * 答案结果——正确或错误
     */
    private TextView mTvAnswerResult;

    /**
     * 正确答案
     */
    private TextView mTvRightAnswer;

    /**
     * 互动判断题的选项
     */
    private RadioGroup mGrJudgementAnswer;

    /**
     * 整个互动判断题选择题布局
     */

    private LinearLayout mLlRoot;


    /**
     * The lookups assume the judgement row layout. If another question type's layout were passed
     * in, the shared ids tv_answer_result and tv_right_answer would still resolve, but
     * rg_judgement_answer and ll_judgement_root would not, leaving those fields null.
     */
    public ExamMarkJudgementViewHolder(View itemView) {
        super(itemView);
        mTvJudgementNum = itemView.findViewById(R.id.tv_judgement_num);
        mTvJudgementTitle = itemView.findViewById(R.id.tv_judgement_title);
        mTvAnswerResult = itemView.findViewById(R.id.tv_answer_result);
        mTvRightAnswer = itemView.findViewById(R.id.tv_right_answer);
        mGrJudgementAnswer = itemView.findViewById(R.id.rg_judgement_answer);
        mLlRoot = itemView.findViewById(R.id.ll_judgement_root);

    }

    public LinearLayout getmLlRoot() {
        return mLlRoot;
    }

    /**
     * Only this holder's reference changes. getmLlRoot returns the new object from then on, while
     * itemView still contains the original layout.
     */
    public void setmLlRoot(LinearLayout mLlRoot) {
        this.mLlRoot = mLlRoot;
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

    public TextView getmTvJudgementNum() {
        return mTvJudgementNum;
    }

    public void setmTvJudgementNum(TextView mTvJudgementNum) {
        this.mTvJudgementNum = mTvJudgementNum;
    }

    public TextView getmTvJudgementTitle() {
        return mTvJudgementTitle;
    }

    public void setmTvJudgementTitle(TextView mTvJudgementTitle) {
        this.mTvJudgementTitle = mTvJudgementTitle;
    }

    public RadioGroup getmGrJudgementAnswer() {
        return mGrJudgementAnswer;
    }

    public void setmGrJudgementAnswer(RadioGroup mGrJudgementAnswer) {
        this.mGrJudgementAnswer = mGrJudgementAnswer;
    }
}
