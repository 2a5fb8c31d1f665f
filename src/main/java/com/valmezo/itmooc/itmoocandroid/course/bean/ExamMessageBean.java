/*
 * Holds a course's exam status: the chapter outline, the online-study and stage-test score rates,
 * their unlock conditions, the exam open time, and attempt counts. Every scalar is kept as text
 * and starts at "0", so each getter returns "0" until a setter replaces it. Callers must parse
 * values before comparing them as numbers.
 */
package com.valmezo.itmooc.itmoocandroid.course.bean;

import java.util.ArrayList;
import java.util.List;

public class ExamMessageBean {
	/**
	 * Package-private, unlike the other fields, and starts as an empty list, so getChapters
	 * returns a list unless setChapters was given null.
	 */
	List<OutlineBean> chapters = new ArrayList<OutlineBean>();  //章节
	private String maxScore = "0"; //最高成绩
	private String taskRate = "0"; //在线学习成绩百分比
	private String testRate = "0"; //阶段测试成绩百分比
	private String taskUnlockRate = "0";  //在线学习成绩解锁条件
	private String testUnlockRate = "0";  //阶段测试成绩解锁条件
	private String examOpenDate = "0";  //考试开放时间
	private String unlockExam = "0";    //解锁考试条件
	private String examTimes = "0";     //考试次数
	private String examMaxTimes = "0";  //最大考试次数
	private String hasCache = "0";     //是否有缓存
	
	public List<OutlineBean> getChapters() {
		return chapters;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getChapters.
	 */
	public void setChapters(List<OutlineBean> chapters) {
		this.chapters = chapters;
	}
	public String getMaxScore() {
		return maxScore;
	}
	public void setMaxScore(String maxScore) {
		this.maxScore = maxScore;
	}
	public String getTaskRate() {
		return taskRate;
	}
	public void setTaskRate(String taskRate) {
		this.taskRate = taskRate;
	}
	public String getTestRate() {
		return testRate;
	}
	public void setTestRate(String testRate) {
		this.testRate = testRate;
	}
	public String getTaskUnlockRate() {
		return taskUnlockRate;
	}
	public void setTaskUnlockRate(String taskUnlockRate) {
		this.taskUnlockRate = taskUnlockRate;
	}
	public String getTestUnlockRate() {
		return testUnlockRate;
	}
	public void setTestUnlockRate(String testUnlockRate) {
		this.testUnlockRate = testUnlockRate;
	}
	public String getExamOpenDate() {
		return examOpenDate;
	}
	public void setExamOpenDate(String examOpenDate) {
		this.examOpenDate = examOpenDate;
	}
	public String getUnlockExam() {
		return unlockExam;
	}
	public void setUnlockExam(String unlockExam) {
		this.unlockExam = unlockExam;
	}
	public String getExamTimes() {
		return examTimes;
	}
	public void setExamTimes(String examTimes) {
		this.examTimes = examTimes;
	}
	public String getExamMaxTimes() {
		return examMaxTimes;
	}
	public void setExamMaxTimes(String examMaxTimes) {
		this.examMaxTimes = examMaxTimes;
	}
	public String getHasCache() {
		return hasCache;
	}
	public void setHasCache(String hasCache) {
		this.hasCache = hasCache;
	}

}
