package com.valmezo.itmooc.itmoocandroid.course.index.bean;

/**
 * A lecturer of a course's team. id 0 marks the main lecturer. ioc is the avatar path, "" for the
 * default avatar.
 */
public class OtherTeacherBean {
    private long id = 0;         //讲师id，0为主讲讲师
    private String name = "";    //姓名
    private String ioc = "";     //头像路径

    public long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getIoc() {
        return ioc;
    }
}
