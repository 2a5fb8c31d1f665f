/*
 * Holds a course's score summary: the chapter outline, the final, exam, online-study and
 * stage-test scores, and the weight rate of each part. All scores and rates are text starting at
 * "0". finalScore is only stored here and is not computed from the parts.
 */
package com.valmezo.itmooc.itmoocandroid.course.bean;

import java.util.ArrayList;
import java.util.List;

public class ScoreBean {
	/**
	 * Package-private and starting empty, so getChapters returns a list even if setChapters is
	 * never called.
	 */
	List<OutlineBean> chapters = new ArrayList<OutlineBean>();  //章节
	private String finalScore = "0";     //最终得分
	private String examScore = "0";     //考试成绩
	private String taskScore = "0";     //在线学习成绩
	private String testScore = "0";     //阶段成绩
	private String taskScoreRate = "0";  //在线学习成绩占比
	private String testScoreRate = "0"; //阶段成绩占比
	private String examScoreRate = "0";  //考试成绩占比
	
	public List<OutlineBean> getChapters() {
		return chapters;
	}
	public void setChapters(List<OutlineBean> chapters) {
		this.chapters = chapters;
	}
	public String getExamScore() {
		return examScore;
	}
	public void setExamScore(String examScore) {
		this.examScore = examScore;
	}
	public String getTaskScore() {
		return taskScore;
	}
	public void setTaskScore(String taskScore) {
		this.taskScore = taskScore;
	}
	public String getTestScore() {
		return testScore;
	}
	public void setTestScore(String testScore) {
		this.testScore = testScore;
	}
	public String getTaskScoreRate() {
		return taskScoreRate;
	}
	public void setTaskScoreRate(String taskScoreRate) {
		this.taskScoreRate = taskScoreRate;
	}
	public String getTestScoreRate() {
		return testScoreRate;
	}
	public void setTestScoreRate(String testScoreRate) {
		this.testScoreRate = testScoreRate;
	}
	public String getExamScoreRate() {
		return examScoreRate;
	}
	public void setExamScoreRate(String examScoreRate) {
		this.examScoreRate = examScoreRate;
	}
	public String getFinalScore() {
		return finalScore;
	}
	public void setFinalScore(String finalScore) {
		this.finalScore = finalScore;
	}

}
