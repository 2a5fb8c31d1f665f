/*
 * Feeds a list of CourseBean items to a RecyclerView. Each row is inflated from item_course and
 * filled through CourseContentViewHolder with the course picture, name and formatted start date,
 * and the row's main view carries the course id as its tag. The list is kept by reference, so
 * after setCourseBeanList swaps it the rows change only once the adapter is notified. A null list
 * shows no rows.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.DateUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.course.holder.CourseContentViewHolder;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.CourseBean;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CourseBean> courseBeanList;
    private Context context;
    private MyApplication myApplication;

    public CourseAdapter(List<CourseBean> courseBeanList, Context context, MyApplication myApplication) {
        this.courseBeanList = courseBeanList;
        this.context = context;
        this.myApplication = myApplication;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, so RecyclerView only
        // reuses a holder for that same position.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with false applies its layout params without attaching the view;
        // RecyclerView attaches it itself.
        return new CourseContentViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_course, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        CourseContentViewHolder courseContentViewHolder = (CourseContentViewHolder) viewHolder;
        CourseBean course = courseBeanList.get(i);

        ImgUtil.showImg(courseContentViewHolder.getmPic(),course.getPic(), 6);
        courseContentViewHolder.getmCourseName().setText(course.getCourseName());

        courseContentViewHolder.getmStartDate().setText(DateUtil.stampToTime(course.getStartDate()));
        courseContentViewHolder.getCourseMain().setTag(course.getCourseId());
    }

    @Override
    public int getItemCount() {
        return courseBeanList == null ? 0 : courseBeanList.size();
    }

    public void setCourseBeanList(List<CourseBean> courseBeanList) {
        this.courseBeanList = courseBeanList;
    }
}
