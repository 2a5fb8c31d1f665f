/*
 * Lists only a course's unmarked answer sheets: ExamTotalFragment's code run with type 1 and its
 * own layout and list view.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.fragment;

import android.app.Activity;

import com.valmezo.itmooc.itmoocandroid.R;

/**
 * 未阅答卷：课程中尚未批阅的答卷（type=1），列表与行点击同 ExamTotalFragment。
 */
public class ExamMarkFragment extends ExamTotalFragment {

    public ExamMarkFragment(long courseId, Activity activity) {
        super(courseId, activity, R.layout.fragment_exammark, R.id.exammark_content, 1);
    }
}
