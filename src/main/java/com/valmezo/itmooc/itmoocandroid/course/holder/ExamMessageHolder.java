/*
 * Caches the root layout, title text and nested RecyclerView of an exam-message row. It does the
 * lookups once in the constructor for the adapter that binds the row.
 */
package com.valmezo.itmooc.itmoocandroid.course.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class ExamMessageHolder extends RecyclerView.ViewHolder{
    private TextView mTvTitle;
    /**
     * A nested RecyclerView shows nothing until the binding code gives it a LayoutManager and an
     * adapter; this holder sets neither.
     */
    private RecyclerView mRvContainer;
    private LinearLayout mLlRoot;
    public ExamMessageHolder(View view) {
        super(view);
        mLlRoot = view.findViewById(R.id.ll_exam_message_root);
        mTvTitle = view.findViewById(R.id.tv_exam_message_title);
        mRvContainer = view.findViewById(R.id.rv_exam_message_container);
    }

    public TextView getmTvTitle() {
        return mTvTitle;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public RecyclerView getmRvContainer() {
        return mRvContainer;
    }

    /**
     * Replacing the reference does not move or replace the view inside the row layout.
     */
    public void setmRvContainer(RecyclerView mRvContainer) {
        this.mRvContainer = mRvContainer;
    }

    public LinearLayout getmLlRoot() {
        return mLlRoot;
    }

    public void setmLlRoot(LinearLayout mLlRoot) {
        this.mLlRoot = mLlRoot;
    }
}
