package com.valmezo.itmooc.itmoocandroid.course.index.bean;

/**
 * How many exam answer sheets a course has, in all and still unmarked.
 */
public class ExamCountBean {
    private int total = 0;    //答卷总数
    private int unMark = 0;   //未阅答卷数

    public int getTotal() {
        return total;
    }
    public int getUnMark() {
        return unMark;
    }
}
