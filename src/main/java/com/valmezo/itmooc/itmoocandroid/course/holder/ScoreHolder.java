/*
 * Caches the views of one score row: the root layout, a title row with a toggle button, a content
 * area with test and task score texts, and a nested RecyclerView. The constructor finds each view
 * once by id, so the binding code can fill them without more lookups. This class attaches no
 * listeners, so whatever the toggle does is wired by the code that uses the holder.
 */
package com.valmezo.itmooc.itmoocandroid.course.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class ScoreHolder extends RecyclerView.ViewHolder{
    private TextView mTvTitle,mTvTestScore,mTvTaskScore;
    private RecyclerView mRvContainer;
    /**
     * mLlToggle is the title row and mLlScoreContent the area holding the two score texts. Both
     * are set up by binding code outside this class.
     */
    private LinearLayout mLlRoot,mLlScoreContent,mLlToggle;
    private ImageButton mIbToggle;
    public ScoreHolder(View view) {
        super(view);
        mLlRoot = view.findViewById(R.id.ll_score_root);
        mLlToggle = view.findViewById(R.id.ll_score_title_toggle);
        mTvTitle = view.findViewById(R.id.tv_score_title);
        mLlScoreContent = view.findViewById(R.id.ll_score_content);
        mTvTestScore = view.findViewById(R.id.tv_score_test);
        mTvTaskScore = view.findViewById(R.id.tv_score_task);
        mRvContainer = view.findViewById(R.id.rv_score_container);
        // R.id.toggle_btn is also the id used by OutlineHolder. Each holder searches only inside
        // its own item view, so the shared id does not mix the rows.
        mIbToggle = view.findViewById(R.id.toggle_btn);
    }

    public TextView getmTvTitle() {
        return mTvTitle;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    /**
     * The nested list stays empty until a layout manager and an adapter are attached to it.
     */
    public RecyclerView getmRvContainer() {
        return mRvContainer;
    }

    public void setmRvContainer(RecyclerView mRvContainer) {
        this.mRvContainer = mRvContainer;
    }

    public LinearLayout getmLlRoot() {
        return mLlRoot;
    }

    public void setmLlRoot(LinearLayout mLlRoot) {
        this.mLlRoot = mLlRoot;
    }

    public TextView getmTvTestScore() {
        return mTvTestScore;
    }

    public void setmTvTestScore(TextView mTvTestScore) {
        this.mTvTestScore = mTvTestScore;
    }

    public TextView getmTvTaskScore() {
        return mTvTaskScore;
    }

    public void setmTvTaskScore(TextView mTvTaskScore) {
        this.mTvTaskScore = mTvTaskScore;
    }

    public LinearLayout getmLlScoreContent() {
        return mLlScoreContent;
    }

    public void setmLlScoreContent(LinearLayout mLlScoreContent) {
        this.mLlScoreContent = mLlScoreContent;
    }

    public LinearLayout getmLlToggle() {
        return mLlToggle;
    }

    public void setmLlToggle(LinearLayout mLlToggle) {
        this.mLlToggle = mLlToggle;
    }

    public ImageButton getmIbToggle() {
        return mIbToggle;
    }

    public void setmIbToggle(ImageButton mIbToggle) {
        this.mIbToggle = mIbToggle;
    }
}
