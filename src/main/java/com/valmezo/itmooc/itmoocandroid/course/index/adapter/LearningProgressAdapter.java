/*
 * Lists each student's learning progress in a RecyclerView, one row per LearningProgressBean. Each
 * row shows the name, the student id, the test and task rates, and the exam status as text.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.LearningProgressBean;
import com.valmezo.itmooc.itmoocandroid.course.index.holder.LearningProgressContentViewHolder;

import java.util.List;

public class LearningProgressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<LearningProgressBean> studyMarkBeanList;

    public LearningProgressAdapter(List<LearningProgressBean> studyMarkBeanList) {
        this.studyMarkBeanList = studyMarkBeanList;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports its own view type, so a recycled view is only reused for the same
        // position.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new LearningProgressContentViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_learning_progress, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
        LearningProgressContentViewHolder learningProgressContentViewHolder=(LearningProgressContentViewHolder) holder;
        LearningProgressBean studyMarkBean=studyMarkBeanList.get(position);

        learningProgressContentViewHolder.getmTvUserName().setText(studyMarkBean.getName());
        learningProgressContentViewHolder.getmTvStudentId().setText(studyMarkBean.getStudentId());

        // The rates are turned into text by string concatenation, shown as they are with no
        // formatting.
        learningProgressContentViewHolder.getmTvTestNums().setText(""+studyMarkBean.getTestRate());
        learningProgressContentViewHolder.getmTvTastNums().setText(""+studyMarkBean.getTaskRate());

        learningProgressContentViewHolder.getmTvExamState().setText(""+studyMarkBean.getExamStatus());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return studyMarkBeanList == null ? 0 : studyMarkBeanList.size();
    }

    /**
     * This only swaps the list reference; the RecyclerView redraws only when one of the adapter's
     * notify methods is called.
     */
    public void setStudyMarkBeanList(List<LearningProgressBean> studyMarkBeanList) {
        this.studyMarkBeanList = studyMarkBeanList;
    }
}
