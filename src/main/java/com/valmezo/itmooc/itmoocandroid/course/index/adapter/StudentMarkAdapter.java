/*
 * Binds one row per student mark record into a RecyclerView, showing the name, the student number
 * and the task, quiz, exam and total scores; the list can be replaced through a setter.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.StudentMarkBean;
import com.valmezo.itmooc.itmoocandroid.course.index.holder.StudentMarkContentViewHolder;

import java.util.List;

public class StudentMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StudentMarkBean> studentMarkBeanList;

    public StudentMarkAdapter(List<StudentMarkBean> studentMarkBeanList) {
        this.studentMarkBeanList = studentMarkBeanList;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same row.
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new StudentMarkContentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_studentmark_content, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StudentMarkContentViewHolder studentMarkContentViewHolder = (StudentMarkContentViewHolder) holder;
        final StudentMarkBean studentMarkBean = studentMarkBeanList.get(position);
        studentMarkContentViewHolder.getmTvName().setText(studentMarkBean.getName());//学生姓名
        studentMarkContentViewHolder.getmTvStudentId().setText(studentMarkBean.getStudentId());//学号
        // Appending "" turns each score into text for setText; an int passed straight in would be
        // taken as a string resource id instead.
        studentMarkContentViewHolder.getmTvTask().setText(studentMarkBean.getTask()+"");//任务
        studentMarkContentViewHolder.getmTvTest().setText(studentMarkBean.getTest()+"");//测验
        studentMarkContentViewHolder.getmTvExam().setText(studentMarkBean.getExam()+"");//考试
        studentMarkContentViewHolder.getmTvTotal().setText(studentMarkBean.getTotal()+"");//总成绩
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return studentMarkBeanList == null ? 0 : studentMarkBeanList.size();
    }

    /**
     * Swaps only the list reference; the caller must notify the adapter, for example with
     * notifyDataSetChanged, before the shown rows change.
     */
    public void setStudentMarkBeanList(List<StudentMarkBean> studentMarkBeanList) {
        this.studentMarkBeanList = studentMarkBeanList;
    }
}
