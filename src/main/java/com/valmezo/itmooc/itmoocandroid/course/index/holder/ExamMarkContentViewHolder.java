/*
 * Caches the child views of one exam-marking row so that binding code can fill in a name, student
 * number, creation date and status without searching the view tree for each row. The constructor
 * finds every view once, and the getters hand back those same references each time RecyclerView
 * reuses the holder for another position. The setters only swap the stored reference; they never
 * add, remove or move a view in the inflated layout.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class ExamMarkContentViewHolder extends RecyclerView.ViewHolder {

    /**
     * 姓名
     */
    private TextView mTvName;

    /**
     * 学号
     */
    private TextView mTvStudentId;

    /**
     * 创建日期
     */
    private TextView mTvCreateDate;

    /**
     * 状态
     */
    private TextView mTvStatus;

    /**
     * 整个Item布局
     */
    private LinearLayout rootLayout;

    /**
     * Each lookup searches only inside itemView, so the row layout passed in must contain all five
     * ids. Any id it lacks leaves that field null, and binding code would then fail the first time
     * it uses that view.
     */
    public ExamMarkContentViewHolder(View itemView) {
        super(itemView);
        mTvName = itemView.findViewById(R.id.tv_exammark_name);
        mTvStudentId = itemView.findViewById(R.id.tv_exammark_studentId);
        mTvCreateDate = itemView.findViewById(R.id.tv_exammark_createDate);
        mTvStatus = itemView.findViewById(R.id.tv_exammark_status);
        rootLayout = itemView.findViewById(R.id.item_exammark);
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

    public TextView getmTvCreateDate() {
        return mTvCreateDate;
    }

    public void setmTvCreateDate(TextView mTvCreateDate) {
        this.mTvCreateDate = mTvCreateDate;
    }

    public TextView getmTvStatus() {
        return mTvStatus;
    }

    public void setmTvStatus(TextView mTvStatus) {
        this.mTvStatus = mTvStatus;
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Storing a different LinearLayout here does not re-parent or replace the row's own layout.
     * Only later getRootLayout callers see the change.
     */
    public void setRootLayout(LinearLayout rootLayout) {
        this.rootLayout = rootLayout;
    }
}
