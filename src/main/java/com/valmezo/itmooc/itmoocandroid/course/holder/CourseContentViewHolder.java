/*
 * Caches the views of one course card in a RecyclerView row. It looks up the name, image,
 * start-time text and main layout once in the constructor, so the adapter binding code can reuse
 * them on each bind without calling findViewById again.
 */
package com.valmezo.itmooc.itmoocandroid.course.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class CourseContentViewHolder extends RecyclerView.ViewHolder {
    private TextView mCourseName;
    private ImageView mPic;
    private TextView mStartDate;
    private PercentRelativeLayout courseMain;

    public CourseContentViewHolder(View itemView) {
        // If the inflated layout lacks one of these ids, findViewById returns null and that getter
        // returns null.
        super(itemView);
        mCourseName = itemView.findViewById(R.id.course_name);
        mPic = itemView.findViewById(R.id.course_image);
        mStartDate = itemView.findViewById(R.id.course_time);
        courseMain = itemView.findViewById(R.id.course_main);
    }

    public TextView getmCourseName() {
        return mCourseName;
    }

    /**
     * Like each setter here, this replaces only the held reference; the view tree of the item is
     * unchanged.
     */
    public void setmCourseName(TextView mCourseName) {
        this.mCourseName = mCourseName;
    }

    public ImageView getmPic() {
        return mPic;
    }

    public void setmPic(ImageView mPic) {
        this.mPic = mPic;
    }

    public TextView getmStartDate() {
        return mStartDate;
    }

    public void setmStartDate(TextView mStartDate) {
        this.mStartDate = mStartDate;
    }

    public PercentRelativeLayout getCourseMain() {
        return courseMain;
    }

    public void setCourseMain(PercentRelativeLayout courseMain) {
        this.courseMain = courseMain;
    }
}
