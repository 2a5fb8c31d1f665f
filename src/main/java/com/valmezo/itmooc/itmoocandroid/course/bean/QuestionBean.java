package com.valmezo.itmooc.itmoocandroid.course.bean;

/**
 * A question of the question bank, a test or an exam. options holds the choices joined by
 * "#options#" and is "" when absent, so it can always be split. Strings default to "" and numbers
 * to 0.
 */
public class QuestionBean {
    private long questionId = 0;        //题目id
    private long outlineId = 0;         //所属节id
    private int type = 0;               //题型 0单选 1多选 2判断 3填空 4简答
    private String title = "";          //题干
    private String description = "";    //解析
    private String options = "";        //选项
    private String answer = "";         //答案
    private String imageContent = "";   //图片内容
    private int score = 0;              //分值

    public long getQuestionId() {
        return questionId;
    }
    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }
    public void setOutlineId(long outlineId) {
        this.outlineId = outlineId;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getOptions() {
        return options;
    }
    public void setOptions(String options) {
        this.options = options;
    }
    public String getAnswer() {
        return answer;
    }
    public void setAnswer(String answer) {
        this.answer = answer;
    }
    public String getImageContent() {
        return imageContent;
    }
    /**
     * Also used by the test screen as a marker after submitting: 2 for a wrong answer, 1 for a
     * right one.
     */
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }
}
