/*
 * Binds a student's enrolled courses to RecyclerView rows: cover image, course, school and teacher
 * names from the nested course object, and the last studied unit when one exists. The course id is
 * stored as the tag of the row's main view so a click handler can read it from the view.
 */
package com.valmezo.itmooc.itmoocandroid.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.course.bean.StudentCourseBean;
import com.valmezo.itmooc.itmoocandroid.course.holder.StudentCourseListHolder;

import java.util.List;

public class StudentCourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private List<StudentCourseBean> studentCourseBean;
	private Context context;
	private MyApplication myApplication;

	public StudentCourseListAdapter(List<StudentCourseBean> studentCourseBean, Context context, MyApplication myApplication) {
		super();
		this.studentCourseBean = studentCourseBean;
		this.context = context;
		this.myApplication = myApplication;
	}

	@Override
	public int getItemViewType(int position) {

		// One view type per position means a holder is only rebound to its own position, so any
		// text left from an earlier bind belongs to the same item.
		return position;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_student_course, viewGroup, false);
		return new StudentCourseListHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
		StudentCourseListHolder studentCourseListHolder = (StudentCourseListHolder) holder;

		StudentCourseBean studentCourse = studentCourseBean.get(i);

		// getCourse() must be non-null for every bean; the 6 is passed straight to
		// ImgUtil.showImg.
		ImgUtil.showImg(studentCourseListHolder.getmPic(), studentCourse.getCourse().getPic(), 6);


		studentCourseListHolder.getmCourseName().setText(studentCourse.getCourse().getCourseName());
		studentCourseListHolder.getmSchoolName().setText(studentCourse.getCourse().getSchoolName());
		studentCourseListHolder.getmTeacherName().setText(studentCourse.getCourse().getTeacherName());

		// A null or empty last unit name leaves the field as inflated instead of showing a bare
		// prefix.
		if(!TextUtils.isEmpty(studentCourse.getLastUnitName())) {
			studentCourseListHolder.getmLastUnitName().setText("上次学习：" + studentCourse.getLastUnitName());
		}

		// Stores the id rather than the bean, so a listener on this view gets the course id
		// directly.
		studentCourseListHolder.getCourseMain().setTag(studentCourse.getCourseId());
	}

	@Override
	public int getItemCount() {
		return studentCourseBean==null?0: studentCourseBean.size();
	}

	/**
	 * Only swaps the list; the caller must notify the adapter, e.g. with notifyDataSetChanged,
	 * before the RecyclerView shows the new items.
	 */
	public void setStudentCourseBean(List<StudentCourseBean> studentCourseBean) {
		this.studentCourseBean = studentCourseBean;
	}
}
