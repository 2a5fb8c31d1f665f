package com.valmezo.itmooc.itmoocandroid.course.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON content of a question element: {"question", "answer", "explain", "options": [...],
 * "image": [...]}. Strings default to "" and both lists start empty.
 */
public class QuestionVoBean {
    private String question = "";   //题干
    private String answer = "";     //答案
    private String explain = "";    //解析
    private List<String> options = new ArrayList<String>();          //选项
    private List<ImageVoBean> image = new ArrayList<ImageVoBean>();  //图片

    public String getQuestion() {
        return question;
    }
    public String getAnswer() {
        return answer;
    }
    public String getExplain() {
        return explain;
    }
    public List<String> getOptions() {
        return options;
    }
    public List<ImageVoBean> getImage() {
        return image;
    }
}
