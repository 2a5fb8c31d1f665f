/*
 * Node of the course outline tree. Each node has an id, its parent's id in fatherId, a type, a
 * name, a sort position, opening times, and task, question and lab counts. Children sit in two
 * separate lists, chapterSubs and sectionSubs, both starting empty, so a full tree walk must
 * descend into both. The stage-test result in testAchieve starts null and stays null until set.
 */
package com.valmezo.itmooc.itmoocandroid.course.bean;

import java.util.ArrayList;
import java.util.List;

public class OutlineBean {
	/**
	 * Boxed, unlike fatherId, so setId can store null; getId then returns null, and unboxing that
	 * into a long throws NullPointerException.
	 */
	private Long id = 0L;
	private long fatherId = 0L;   //父节点
	private int type = 0; //类型
	private String name = ""; //名称
	private int orderBy = 0; //排序
	private long studyOpenDate = 0L; //在线学习开放时间
	private long testOpenDate = 0L; //阶段测试开放时间
	private int examRange = 0; //是否范围考试
	private int questionSum = 0; //题目总数
	private int taskSum = 0; //在线学习任务总数
	private List<OutlineBean> chapterSubs = new ArrayList<OutlineBean>();  //子章节
	private List<OutlineBean> sectionSubs = new ArrayList<OutlineBean>();  //子节
	/**
	 * Paired with taskSum; nothing here keeps the finished count at or below that total.
	 */
	private int taskFinishSum = 0; //在线学习任务完成数
	private int labSum = 0; //实验总数
	private int labFinishSum = 0; //实验完成数
	private TestAchieveBean testAchieve = null; //阶段测试信息
	
	public Long getId() {
		return id;
	}
	
	public long getFatherId() {
		return fatherId;
	}
	public void setFatherId(long fatherId) {
		this.fatherId = fatherId;
	}
	public void setId(Long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public long getStudyOpenDate() {
		return studyOpenDate;
	}
	public void setStudyOpenDate(long studyOpenDate) {
		this.studyOpenDate = studyOpenDate;
	}

	public long getTestOpenDate() {
		return testOpenDate;
	}
	public void setTestOpenDate(long testOpenDate) {
		this.testOpenDate = testOpenDate;
	}

	public int getExamRange() {
		return examRange;
	}
	public void setExamRange(int examRange) {
		this.examRange = examRange;
	}

	public int getQuestionSum() {
		return questionSum;
	}
	public void setQuestionSum(int questionSum) {
		this.questionSum = questionSum;
	}

	public int getTaskSum() {
		return taskSum;
	}
	public void setTaskSum(int taskSum) {
		this.taskSum = taskSum;
	}

	public List<OutlineBean> getChapterSubs() {
		return chapterSubs;
	}
	/**
	 * Replaces the list reference rather than copying entries into the existing list.
	 */
	public void setChapterSubs(List<OutlineBean> chapterSubs) {
		this.chapterSubs = chapterSubs;
	}

	public List<OutlineBean> getSectionSubs() {
		return sectionSubs;
	}
	public void setSectionSubs(List<OutlineBean> sectionSubs) {
		this.sectionSubs = sectionSubs;
	}

	public int getTaskFinishSum() {
		return taskFinishSum;
	}
	public void setTaskFinishSum(int taskFinishSum) {
		this.taskFinishSum = taskFinishSum;
	}

	public int getLabSum() {
		return labSum;
	}
	public void setLabSum(int labSum) {
		this.labSum = labSum;
	}

	public int getLabFinishSum() {
		return labFinishSum;
	}
	public void setLabFinishSum(int labFinishSum) {
		this.labFinishSum = labFinishSum;
	}

	public TestAchieveBean getTestAchieve() {
		return testAchieve;
	}
	public void setTestAchieve(TestAchieveBean testAchieve) {
		this.testAchieve = testAchieve;
	}

}
