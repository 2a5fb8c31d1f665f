package com.valmezo.itmooc.itmoocandroid.course.index.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A student's exam answer sheet with the teacher's comment and the total score. score is text
 * because it is shown as it comes. The answer list starts empty.
 */
public class ExamAnswerMarkBean {
    private String comment = "";   //评语
    private String score = "0";    //总分
    private List<ExamAnswerBean> examAnswerBeanList = new ArrayList<ExamAnswerBean>();  //答案列表

    public String getComment() {
        return comment;
    }
    public String getScore() {
        return score;
    }
    public List<ExamAnswerBean> getExamAnswerBeanList() {
        return examAnswerBeanList;
    }
}
