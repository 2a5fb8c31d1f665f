/*
 * Holds the test paper data for one quiz attempt: the achievement record id, the questions and an
 * answers list, the course, chapter and section the paper belongs to, a check code, and two int
 * flags. It has no logic; every field is a plain getter and setter pair. questions, course,
 * chapter and section start null, answers starts as an empty ArrayList, isFirstOpen starts at 1,
 * and isUnlockExam starts at 0.
 */
package com.valmezo.itmooc.itmoocandroid.course.test.bean;

import com.valmezo.itmooc.itmoocandroid.course.bean.AnswerBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;
import com.valmezo.itmooc.itmoocandroid.course.bean.QuestionBean;
import com.valmezo.itmooc.itmoocandroid.course.index.bean.CourseBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 【功能说明】获取试卷信息相关信息
 */
public class TestPaperBean {
    //测验成绩ID
    private long testAchieveId = 0;
    //问题
    private List<QuestionBean> questions = null;
    //验证码
    private long validCode = 0;
    //课程
    private CourseBean course = null;
    //章
    private OutlineBean chapter = null;
    //节
    private OutlineBean section = null;
    //是否第一次开查
    private int isFirstOpen = 1;
    //是否可以解锁考试
    private int isUnlockExam = 0;
    //答案集
    private List<AnswerBean> answers = new ArrayList<>();

    public long getTestAchieveId() {
        return testAchieveId;
    }

    public void setTestAchieveId(long testAchieveId) {
        this.testAchieveId = testAchieveId;
    }

    public List<QuestionBean> getQuestions() {
        // Returns the stored reference itself, which is null until setQuestions is called.
        return questions;
    }

    public void setQuestions(List<QuestionBean> questions) {
        this.questions = questions;
    }

    public long getValidCode() {
        return validCode;
    }

    public void setValidCode(long validCode) {
        this.validCode = validCode;
    }

    public CourseBean getCourse() {
        return course;
    }

    public void setCourse(CourseBean course) {
        this.course = course;
    }

    public OutlineBean getChapter() {
        return chapter;
    }

    public void setChapter(OutlineBean chapter) {
        this.chapter = chapter;
    }

    public OutlineBean getSection() {
        return section;
    }

    public void setSection(OutlineBean section) {
        this.section = section;
    }

    public int getIsFirstOpen() {
        return isFirstOpen;
    }

    public void setIsFirstOpen(int isFirstOpen) {
        // Any int is accepted; the class itself attaches no meaning to values other than its
        // default of 1.
        this.isFirstOpen = isFirstOpen;
    }

    public int getIsUnlockExam() {
        return isUnlockExam;
    }

    public void setIsUnlockExam(int isUnlockExam) {
        this.isUnlockExam = isUnlockExam;
    }

    public List<AnswerBean> getAnswers() {
        // Since answers starts empty, callers can read or add to it before any setter call.
        // setAnswers replaces the reference, and a null argument is accepted.
        return answers;
    }

    public void setAnswers(List<AnswerBean> answers) {
        this.answers = answers;
    }
}
