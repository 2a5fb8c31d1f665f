package com.valmezo.itmooc.itmoocandroid.course.bean;

/**
 * The result of one answered test question, in question order.
 */
public class AnswerBean {
    private int isCorrect = 0;  //是否正确 0错误

    public int getIsCorrect() {
        return isCorrect;
    }
}
