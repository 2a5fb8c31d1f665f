package com.valmezo.itmooc.itmoocandroid.course.index.bean;

/**
 * One student's row of a course grade sheet. Scores are shown as they come, so they are kept as
 * strings that default to "0".
 */
public class StudentMarkBean {
    private String name = "";        //姓名
    private String studentId = "";   //学号
    private String task = "0";       //在线学习成绩
    private String test = "0";       //阶段测试成绩
    private String exam = "0";       //考试成绩
    private String total = "0";      //总成绩

    public String getName() {
        return name;
    }
    public String getStudentId() {
        return studentId;
    }
    public String getTask() {
        return task;
    }
    public String getTest() {
        return test;
    }
    public String getExam() {
        return exam;
    }
    public String getTotal() {
        return total;
    }
}
