/*
 * Wraps a header row for RecyclerView and caches no child views, so everything it shows comes from
 * its inflated layout.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class StudentMarkHeaderViewHolder extends RecyclerView.ViewHolder{
    public StudentMarkHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
