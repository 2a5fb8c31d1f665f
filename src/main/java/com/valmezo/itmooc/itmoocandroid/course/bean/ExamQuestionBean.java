/*
 * Pairs a validation code, starting as "0", with the exam question list. The list starts empty and
 * is replaced whole by setExamQuestionList rather than merged.
 */
package com.valmezo.itmooc.itmoocandroid.course.bean;

import java.util.ArrayList;
import java.util.List;

public class ExamQuestionBean {
	private String validCode = "0"; //验证码
	private List<QuestionBean> examQuestionList = new ArrayList<QuestionBean>(); //测试题目列表
	
	public String getValidCode() {
		return validCode;
	}
	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}
	public List<QuestionBean> getExamQuestionList() {
		return examQuestionList;
	}
	public void setExamQuestionList(List<QuestionBean> examQuestionList) {
		this.examQuestionList = examQuestionList;
	}
	
}
