package com.valmezo.itmooc.itmoocandroid.mine.bean;

/**
 * The signed-in user (also each assistant teacher of a course). Strings default to "", so a key
 * missing from the JSON reads as empty; an explicit JSON null still gives null.
 */
public class UserBean {
    private long userId = 0;           //用户id
    private String userName = "";      //用户名
    private String nickName = "";      //昵称
    private String trueName = "";      //真实姓名
    private int userType = 0;          //用户类型 0学生 其他为讲师
    private int sex = 0;               //性别 0保密 1男 2女
    private String userIco = "";       //头像路径，""为默认头像
    private String description = "";   //个人简介
    private long registerDate = 0;     //注册时间（毫秒）

    /**
     * Gson builds the bean through this constructor, so the defaults above apply.
     */
    public UserBean() {
    }

    public long getUserId() {
        return userId;
    }
    public String getUserName() {
        return userName;
    }
    public String getNickName() {
        return nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getTrueName() {
        return trueName;
    }
    public int getUserType() {
        return userType;
    }
    public int getSex() {
        return sex;
    }
    public void setSex(int sex) {
        this.sex = sex;
    }
    public String getUserIco() {
        return userIco;
    }
    public void setUserIco(String userIco) {
        this.userIco = userIco;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public long getRegisterDate() {
        return registerDate;
    }
}
