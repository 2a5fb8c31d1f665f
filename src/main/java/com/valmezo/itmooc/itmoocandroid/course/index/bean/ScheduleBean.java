package com.valmezo.itmooc.itmoocandroid.course.index.bean;

/**
 * Course-wide percentages for the grade rings. Each is numeric text parsed with Float.valueOf, so
 * it defaults to "0".
 */
public class ScheduleBean {
    private String passRate = "0";       //及格率
    private String finishRate = "0";     //完成率
    private String unlockRate = "0";     //解锁考试率
    private String excellentRate = "0";  //优秀率

    public String getPassRate() {
        return passRate;
    }
    public String getFinishRate() {
        return finishRate;
    }
    public String getUnlockRate() {
        return unlockRate;
    }
    public String getExcellentRate() {
        return excellentRate;
    }
}
