package com.valmezo.itmooc.itmoocandroid.course.index.bean;

/**
 * A class (group of students) of a course.
 */
public class ClassBean {
    private long classId = 0;         //班级id
    private String className = "";    //班级名称

    public long getClassId() {
        return classId;
    }
    public String getClassName() {
        return className;
    }
}
