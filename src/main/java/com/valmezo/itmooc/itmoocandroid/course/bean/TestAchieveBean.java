package com.valmezo.itmooc.itmoocandroid.course.bean;

/**
 * A student's results in one section test. Every value is a string that defaults to "0";
 * testTimes is parsed with Integer.valueOf, so it must hold a whole number.
 */
public class TestAchieveBean {
    private String id = "0";         //测验成绩id
    private String maxScore = "0";   //最高分
    private String testTimes = "0";  //已测验次数

    public String getId() {
        return id;
    }
    public String getMaxScore() {
        return maxScore;
    }
    public String getTestTimes() {
        return testTimes;
    }
}
