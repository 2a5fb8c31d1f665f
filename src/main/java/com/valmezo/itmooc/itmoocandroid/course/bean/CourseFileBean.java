package com.valmezo.itmooc.itmoocandroid.course.bean;

/**
 * A downloadable course file. Strings default to "" and numbers to 0.
 */
public class CourseFileBean {
    private long id = 0;             //文件id
    private String title = "";       //文件名（不含扩展名）
    private String category = "";    //分类
    private String type = "";        //扩展名
    private long size = 0;           //大小（字节）

    public long getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public String getCategory() {
        return category;
    }
    public String getType() {
        return type;
    }
    public long getSize() {
        return size;
    }
}
