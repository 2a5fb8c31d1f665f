/*
 * Holds one student's enrollment record for a course as plain mutable fields: ids, the last unit
 * studied, counts, scores, dates, integer flags, the nested CourseBean and three rate strings.
 * Each field starts from a fixed default (0, an empty string, "0", or null for the course), so a
 * new instance returns no null string until a setter stores one. The getters and setters pass
 * values through unchanged. They do no checking, conversion or derivation, so callers own every
 * rule about the values.
 */
package com.valmezo.itmooc.itmoocandroid.course.bean;

import com.valmezo.itmooc.itmoocandroid.course.index.bean.CourseBean;

/**
 * 这个bean专门用来展示已经学习回来的course
 */
public class StudentCourseBean {
    private long id =0;
    private long userId =0;
    private long courseId =0;
    private long lastUnitId =0;
    /**
     * Starts as an empty string rather than null, so text code can read it before any setter runs.
     */
    private String lastUnitName ="";
    private int taskSum =0;
    private int testSum =0;
    private int unlockExam =0;
    /**
     * Kept as a raw long; this class neither converts nor compares it.
     */
    private long unlockDate =0;
    private int maxScore =0;
    /**
     * Kept as a raw long like the other dates here; nothing in the class relates it to createDate
     * or unlockDate.
     */
    private long lastDate =0;
    private int examTimes =0;
    private int taskScore =0;
    private int testScore =0;
    private int finalScore =0;
    private long createDate =0;
    /**
     * An int rather than a boolean, so any integer the setter receives is stored as is.
     */
    private int deleted =0;
    private int joinType =0;
    private int certificate =0;
    private int certificateApply =0;
    /**
     * The only reference field without a non-null default, so code that reads getCourse() before
     * setCourse() gets null.
     */
    private CourseBean course =null;
    /**
     * The three rates are kept as text with "0" as the default. Code that needs a number must
     * parse whatever string was last stored.
     */
    private String taskRate ="0";
    private String testRate ="0";
    private String labRate ="0";

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public long getUserId() {
        return userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }
    public long getCourseId() {
        return courseId;
    }
    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }
    public long getLastUnitId() {
        return lastUnitId;
    }
    public void setLastUnitId(long lastUnitId) {
        this.lastUnitId = lastUnitId;
    }
    public String getLastUnitName() {
        return lastUnitName;
    }
    public void setLastUnitName(String lastUnitName) {
        this.lastUnitName = lastUnitName;
    }
    public int getTaskSum() {
        return taskSum;
    }
    public void setTaskSum(int taskSum) {
        this.taskSum = taskSum;
    }
    public int getTestSum() {
        return testSum;
    }
    public void setTestSum(int testSum) {
        this.testSum = testSum;
    }
    public int getUnlockExam() {
        return unlockExam;
    }
    public void setUnlockExam(int unlockExam) {
        this.unlockExam = unlockExam;
    }
    public long getUnlockDate() {
        return unlockDate;
    }
    public void setUnlockDate(long unlockDate) {
        this.unlockDate = unlockDate;
    }
    public int getMaxScore() {
        return maxScore;
    }
    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }
    public long getLastDate() {
        return lastDate;
    }
    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }
    public int getExamTimes() {
        return examTimes;
    }
    public void setExamTimes(int examTimes) {
        this.examTimes = examTimes;
    }
    public int getTaskScore() {
        return taskScore;
    }
    public void setTaskScore(int taskScore) {
        this.taskScore = taskScore;
    }
    public int getTestScore() {
        return testScore;
    }
    public void setTestScore(int testScore) {
        this.testScore = testScore;
    }
    public int getFinalScore() {
        return finalScore;
    }
    public void setFinalScore(int finalScore) {
        this.finalScore = finalScore;
    }
    public long getCreateDate() {
        return createDate;
    }
    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
    public int getDeleted() {
        return deleted;
    }
    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
    public int getJoinType() {
        return joinType;
    }
    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }
    public int getCertificate() {
        return certificate;
    }
    public void setCertificate(int certificate) {
        this.certificate = certificate;
    }
    public int getCertificateApply() {
        return certificateApply;
    }
    public void setCertificateApply(int certificateApply) {
        this.certificateApply = certificateApply;
    }
    public CourseBean getCourse() {
        return course;
    }
    /**
     * Stores the reference passed in, so later changes to that CourseBean show through
     * getCourse().
     */
    public void setCourse(CourseBean course) {
        this.course = course;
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
    public String getLabRate() {
        return labRate;
    }
    public void setLabRate(String labRate) {
        this.labRate = labRate;
    }
}
