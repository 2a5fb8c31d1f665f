/*
 * Caches the views of one row in a student's course list: course name, picture, school name,
 * teacher name, last unit name and the main layout. The constructor looks each one up once, so the
 * adapter only reads the getters when it binds a row. Setters swap the cached reference and leave
 * the row layout as it is.
 */
package com.valmezo.itmooc.itmoocandroid.course.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;

public class StudentCourseListHolder extends RecyclerView.ViewHolder {
    private TextView mCourseName, mSchoolName, mTeacherName, mLastUnitName;
    private ImageView mPic;
    private PercentRelativeLayout courseMain;

    public StudentCourseListHolder(View itemView) {
        super(itemView);
        mCourseName = itemView.findViewById(R.id.course_name);
        mPic = itemView.findViewById(R.id.course_image);
        mSchoolName = itemView.findViewById(R.id.school_name);
        mTeacherName = itemView.findViewById(R.id.teacher_name);
        // This id uses camel case (lastUnitName) unlike the other ids, so a layout edit must keep
        // this exact spelling or the field becomes null.
        mLastUnitName = itemView.findViewById(R.id.lastUnitName);
        courseMain = itemView.findViewById(R.id.course_main);
    }

    public TextView getmCourseName() {
        return mCourseName;
    }

    public void setmCourseName(TextView mCourseName) {
        this.mCourseName = mCourseName;
    }

    public ImageView getmPic() {
        return mPic;
    }

    public void setmPic(ImageView mPic) {
        this.mPic = mPic;
    }

    public TextView getmSchoolName() {
        return mSchoolName;
    }

    public void setmSchoolName(TextView mSchoolName) {
        this.mSchoolName = mSchoolName;
    }

    public TextView getmTeacherName() {
        return mTeacherName;
    }

    public void setmTeacherName(TextView mTeacherName) {
        this.mTeacherName = mTeacherName;
    }

    public TextView getmLastUnitName() {
        return mLastUnitName;
    }

    public void setmLastUnitName(TextView mLastUnitName) {
        this.mLastUnitName = mLastUnitName;
    }

    /**
     * A PercentRelativeLayout from the androidx percent library, so the row layout must use that
     * class at this id for the assignment to work.
     */
    public PercentRelativeLayout getCourseMain() {
        return courseMain;
    }

    public void setCourseMain(PercentRelativeLayout courseMain) {
        this.courseMain = courseMain;
    }
}
