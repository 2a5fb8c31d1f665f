package com.valmezo.itmooc.itmoocandroid.course.index.bean;

/**
 * One exam answer sheet in the teacher's marking list. Strings default to "" and numbers to 0.
 */
public class ExamMarkBean {
    private String resultId = "";     //答卷id
    private String name = "";         //学生姓名
    private String studentId = "";    //学号
    private long createTime = 0;      //开始答卷时间（毫秒）
    private int status = 0;           //状态 -1答卷中 0未阅 1已阅
    private int examTimes = 0;        //第几次考试

    public String getResultId() {
        return resultId;
    }
    public String getName() {
        return name;
    }
    public String getStudentId() {
        return studentId;
    }
    public long getCreateTime() {
        return createTime;
    }
    public int getStatus() {
        return status;
    }
    public int getExamTimes() {
        return examTimes;
    }
}
