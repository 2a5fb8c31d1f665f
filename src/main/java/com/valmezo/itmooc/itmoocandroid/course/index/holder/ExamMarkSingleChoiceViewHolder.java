/*
 * Caches the views of one single-answer question in a marked exam. These are its list number,
 * question text, right-or-wrong result, correct answer, the RadioGroup of options and the root
 * layout. The constructor resolves all six once inside itemView. Binding code reuses them through
 * the getters for each position the holder is bound to. Because the options are in a RadioGroup,
 * checking one RadioButton in the group unchecks any other. The setters change only what the
 * getters return.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class ExamMarkSingleChoiceViewHolder extends RecyclerView.ViewHolder{

    /**
     * 题目列表编号
     */
    private TextView mTvSingleChoiceNum;

    /**
     * 题目内容
     */
    private TextView mTvSingleChoiceTitle;

    /**
     * 答案结果——正确或错误
     */
    private TextView mTvAnswerResult;

    /**
     * 正确答案
     */
    private TextView mTvRightAnswer;

    /**
     * 互动单选题的选项
     */
    private RadioGroup mGrSingleChoiceAnswer;

    /**
     * 整个互动单选题布局
     */

    private LinearLayout mLlRoot;


    /**
     * The ids tv_answer_result and tv_right_answer are shared with the other question holders.
     * This is harmless, because each lookup is scoped to this row's itemView. The other four ids
     * belong to the single-choice layout and must be present there, or their fields end up null.
     */
    public ExamMarkSingleChoiceViewHolder(View itemView) {
        super(itemView);
        mTvSingleChoiceNum = itemView.findViewById(R.id.tv_single_choice_num);
        mTvSingleChoiceTitle = itemView.findViewById(R.id.tv_single_choice_title);
        mTvAnswerResult = itemView.findViewById(R.id.tv_answer_result);
        mTvRightAnswer = itemView.findViewById(R.id.tv_right_answer);
        // The group's RadioButtons come from the layout or from whoever fills the group. This
        // holder only keeps the reference.
        mGrSingleChoiceAnswer = itemView.findViewById(R.id.rg_single_choice_answer);
        mLlRoot = itemView.findViewById(R.id.ll_single_choice_root);
    }

    public TextView getmTvSingleChoiceNum() {
        return mTvSingleChoiceNum;
    }

    public void setmTvSingleChoiceNum(TextView mTvSingleChoiceNum) {
        this.mTvSingleChoiceNum = mTvSingleChoiceNum;
    }

    public TextView getmTvSingleChoiceTitle() {
        return mTvSingleChoiceTitle;
    }

    public void setmTvSingleChoiceTitle(TextView mTvSingleChoiceTitle) {
        this.mTvSingleChoiceTitle = mTvSingleChoiceTitle;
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

    public RadioGroup getmGrSingleChoiceAnswer() {
        return mGrSingleChoiceAnswer;
    }

    public void setmGrSingleChoiceAnswer(RadioGroup mGrSingleChoiceAnswer) {
        this.mGrSingleChoiceAnswer = mGrSingleChoiceAnswer;
    }

    public LinearLayout getmLlRoot() {
        return mLlRoot;
    }

    public void setmLlRoot(LinearLayout mLlRoot) {
        this.mLlRoot = mLlRoot;
    }
}
