package com.valmezo.itmooc.itmoocandroid.course.index.bean;

/**
 * One student's study progress in a course. The values are shown as they come, so they are kept
 * as strings; the rates default to "0".
 */
public class LearningProgressBean {
    private String name = "";         //姓名
    private String studentId = "";    //学号
    private String testRate = "0";    //阶段测试完成情况
    private String taskRate = "0";    //在线学习完成情况
    private String examStatus = "";   //考试状态

    public String getName() {
        return name;
    }
    public String getStudentId() {
        return studentId;
    }
    public String getTestRate() {
        return testRate;
    }
    public String getTaskRate() {
        return taskRate;
    }
    public String getExamStatus() {
        return examStatus;
    }
}
