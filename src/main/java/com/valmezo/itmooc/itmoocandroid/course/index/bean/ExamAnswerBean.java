package com.valmezo.itmooc.itmoocandroid.course.index.bean;

/**
 * One question of a student's exam answer sheet, as the teacher marks it. Strings default to ""
 * and numbers to 0. showTag is not sent by the server: the marking screen sets it to show (1) or
 * fold (0) the row.
 */
public class ExamAnswerBean {
    private long answerId = 0;        //答案id
    private int type = 0;             //题型 0单选 1多选 2判断 3填空 4简答
    private String title = "";        //题干
    private String options = "";      //选项，以"#options#"分隔
    private String answer = "";       //正确答案
    private String stuAnswer = "";    //学生答案
    private int isRight = 0;          //是否正确 0错误
    private int score = 0;            //本题分值
    private int goal = 0;             //得分
    private int showTag = 0;          //是否展开显示

    public long getAnswerId() {
        return answerId;
    }
    public int getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public String getOptions() {
        return options;
    }
    public String getAnswer() {
        return answer;
    }
    public String getStuAnswer() {
        return stuAnswer;
    }
    public int getIsRight() {
        return isRight;
    }
    public int getScore() {
        return score;
    }
    public int getGoal() {
        return goal;
    }
    public void setGoal(int goal) {
        this.goal = goal;
    }
    public int getShowTag() {
        return showTag;
    }
    public void setShowTag(int showTag) {
        this.showTag = showTag;
    }
}
