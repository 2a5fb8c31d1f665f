/*
 * Keeps references to the views of one fill-in-the-blank question in a marked exam. These are its
 * number, the question text, the right-or-wrong result, the correct answer, a RadioGroup for the
 * user's answer and the row's root layout. All six are found once in the constructor and then
 * served unchanged by the getters to whatever code binds the row. The setters overwrite a cached
 * reference only and leave the displayed layout as inflated.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class ExamMarkFillViewHolder extends RecyclerView.ViewHolder{


    /**
     * 题目编号
     */
    private TextView mTvFillNum;

    /**
     * 题目内容
     */
    private TextView mTvFillTitle;

    /**
     * 答案结果——正确或错误
     */
    private TextView mTvAnswerResult;

    /**
     * 正确答案
     */
    private TextView mTvRightAnswer;

    /**
     * 填空用户选择答案
     */
    private RadioGroup mRgFillAnswer;

    /**
     * Root LinearLayout of the question row, found through the ll_fill_root id inside itemView.
     */
    private LinearLayout mLlRoot;




    public ExamMarkFillViewHolder(View itemView) {
        super(itemView);
        mTvFillNum = itemView.findViewById(R.id.tv_fill_num);
        mTvFillTitle = itemView.findViewById(R.id.tv_fill_title);
        // tv_answer_result and tv_right_answer are also used by the judgement, single-choice and
        // many-choice holders. findViewById searches only this itemView, so each row resolves its
        // own copies and the holders never share a view.
        mTvAnswerResult = itemView.findViewById(R.id.tv_answer_result);
        mTvRightAnswer = itemView.findViewById(R.id.tv_right_answer);
        mRgFillAnswer = itemView.findViewById(R.id.rg_fill_answer);
        mLlRoot = itemView.findViewById(R.id.ll_fill_root);

    }

    public LinearLayout getmLlRoot() {
        return mLlRoot;
    }

    public void setmLlRoot(LinearLayout mLlRoot) {
        this.mLlRoot = mLlRoot;
    }

    public TextView getmTvFillNum() {
        return mTvFillNum;
    }

    public void setmTvFillNum(TextView mTvFillNum) {
        this.mTvFillNum = mTvFillNum;
    }

    public TextView getmTvFillTitle() {
        return mTvFillTitle;
    }

    public void setmTvFillTitle(TextView mTvFillTitle) {
        this.mTvFillTitle = mTvFillTitle;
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

    public RadioGroup getmRgFillAnswer() {
        return mRgFillAnswer;
    }

    public void setmRgFillAnswer(RadioGroup mRgFillAnswer) {
        this.mRgFillAnswer = mRgFillAnswer;
    }
}
