package com.valmezo.itmooc.itmoocandroid.mine.bean;

/**
 * One school of the sign-in school list.
 */
public class SchoolVoBean {
    private long schoolId = 0;        //学校id
    private String schoolName = "";   //学校名称

    public long getSchoolId() {
        return schoolId;
    }
    public String getSchoolName() {
        return schoolName;
    }
}
