/*
 * Carries one row of a live-session list: cover picture, online count, school and room names, an
 * int isMyLive flag and the linked ElementBean. The fragments in this package fill lists of it
 * from the server's JSON with Gson, and read the element when a row is tapped.
 */
package com.valmezo.itmooc.itmoocandroid.live.bean;

import com.valmezo.itmooc.itmoocandroid.course.bean.ElementBean;

public class LiveMarkBean {
    private String coursePic = "";
    private int onlineNum = 0;
    /**
     * Stays null unless the JSON supplies it; the fragments' click handlers read its content, unit
     * and id without a null check.
     */
    private ElementBean element  = null;
    private String schoolName  = "";
    private String roomName = "";
    private int isMyLive = 0;

    public String getCoursePic() {
        return coursePic;
    }

    public void setCoursePic(String coursePic) {
        this.coursePic = coursePic;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public ElementBean getElement() {
        return element;
    }

    public void setElement(ElementBean element) {
        this.element = element;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getIsMyLive() {
        return isMyLive;
    }

    public void setIsMyLive(int isMyLive) {
        this.isMyLive = isMyLive;
    }
}
