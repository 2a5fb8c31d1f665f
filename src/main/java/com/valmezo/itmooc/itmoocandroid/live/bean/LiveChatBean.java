package com.valmezo.itmooc.itmoocandroid.live.bean;

/**
 * One chat line of a live room, built from a websocket message. nickName already ends with the
 * full-width colon.
 */
public class LiveChatBean {
    private String nickName;  //昵称（含"："）
    private String content;   //聊天内容

    public LiveChatBean(String nickName, String content) {
        this.nickName = nickName;
        this.content = content;
    }

    public String getNickName() {
        return nickName;
    }
    public String getContent() {
        return content;
    }
}
