package com.valmezo.itmooc.itmoocandroid.course.bean;

/**
 * A video of the video library, also the JSON content of a video element. Strings default to ""
 * and numbers to 0.
 */
public class VideoBean {
    private String videoId = "";     //视频id
    private String title = "";       //标题
    private String category = "";    //分类
    private String coverUrl = "";    //封面路径
    private long uploadDate = 0;     //上传时间（毫秒）
    private long size = 0;           //大小（字节）
    private long duration = 0;       //时长（秒）

    public String getVideoId() {
        return videoId;
    }
    public String getTitle() {
        return title;
    }
    public String getCategory() {
        return category;
    }
    public String getCoverUrl() {
        return coverUrl;
    }
    public long getUploadDate() {
        return uploadDate;
    }
    public long getSize() {
        return size;
    }
    public long getDuration() {
        return duration;
    }
}
