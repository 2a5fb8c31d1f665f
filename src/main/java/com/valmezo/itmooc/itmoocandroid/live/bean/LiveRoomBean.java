package com.valmezo.itmooc.itmoocandroid.live.bean;

/**
 * The question of an in-class exercise pushed during a live. options is a JSON array of strings
 * (one entry per blank for fill-in questions) and starts empty.
 */
public class LiveRoomBean {
    private String question = "";          //题干
    private String explain = "";           //解析
    private String[] options = new String[0];  //选项

    public String getQuestion() {
        return question;
    }
    public String getExplain() {
        return explain;
    }
    public String[] getOptions() {
        return options;
    }
}
