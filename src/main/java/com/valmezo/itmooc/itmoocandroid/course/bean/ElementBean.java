package com.valmezo.itmooc.itmoocandroid.course.bean;

/**
 * One element of a unit (text, question, image, video, live, lab ...), or an in-video task when
 * taskType is set. content is text whose form depends on elementType (HTML, question JSON, image
 * path, video JSON, live JSON). Strings default to "" and numbers to 0.
 */
public class ElementBean {
    private long id = 0;               //元素id
    private OutlineBean unit = null;   //所属单元，可能为null
    private int elementType = 0;       //元素类型
    private int pattern = 0;           //题目类型 0单选 1多选 2判断 3填空
    private String title = "";         //标题
    private String content = "";       //内容
    private int orderBy = 0;           //排序
    private long taskType = 0;         //>0为视频随堂任务（所属视频元素id）
    private long duration = 0;         //视频任务出现时间（秒）
    /**
     * Times are epoch milliseconds.
     */
    private long startTime = 0;        //直播开始时间
    private long endTime = 0;          //直播结束时间
    private long finishDate = 0;       //答对时间，0为未答对
    private long answerTime = 0;       //上次作答时间
    private int status = 0;            //作答状态

    public long getId() {
        return id;
    }
    public OutlineBean getUnit() {
        return unit;
    }
    public int getElementType() {
        return elementType;
    }
    public int getPattern() {
        return pattern;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public int getOrderBy() {
        return orderBy;
    }
    public long getTaskType() {
        return taskType;
    }
    public long getDuration() {
        return duration;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    public long getStartTime() {
        return startTime;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public long getEndTime() {
        return endTime;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public long getFinishDate() {
        return finishDate;
    }
    public void setFinishDate(long finishDate) {
        this.finishDate = finishDate;
    }
    public long getAnswerTime() {
        return answerTime;
    }
    public void setAnswerTime(long answerTime) {
        this.answerTime = answerTime;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
