/*
 * Holds one course record as twenty-five plain fields plus a reference to its CourseSettingBean. A
 * single all-argument constructor sets them once, and matching getters and setters then read or
 * replace them. No method derives or checks anything, so values pass through exactly as given. The
 * settings object is held by reference, so this course and any other holder of the same
 * CourseSettingBean see changes made through its setters.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.bean;

public class CourseBean {

    /**
     * Course
     */
    private Long courseId = 0L;
    /**
     * The constructor assigns every field, so these initial values never survive construction, and
     * passing null for a String field stores null.
     */
    private String courseName = "";
    private int selfManage = 0;
    private long subjectId = 0L;
    private long teacherId = 0L;
    private String teacherName = "";
    private int priceType = 0;
    /**
     * price and priceType are separate ints with no check tying them together, so this class
     * stores whatever pair the caller supplies.
     */
    private int price = 0;
    private long schoolId = 0L;
    private String schoolName = "";
    private int courseType = 0;
    private String description = "";
    private String contentPreview = "";
    private String pic = "";
    private String videoUrl = "";
    private int studySum = 0;
    /**
     * rate is kept as a String, not a number, so any numeric use requires the caller to parse it
     * and handle text that does not parse.
     */
    private String rate = "";
    /**
     * startDate, endDate, createDate and closeDate are longs with no ordering check, so an endDate
     * earlier than startDate is stored as given.
     */
    private long startDate = 0L;
    private long endDate = 0L;
    private long totalTime = 0L;
    private String preKnowledge = "";
    /**
     * timePerWeek is the only double field, so a fractional value such as 1.5 is kept, unlike the
     * int and long fields around it.
     */
    private double timePerWeek = 0.0;
    private long createDate = 0L;
    private long closeDate = 0L;
    private int deleted = 0;

    /**
     * Starts as null and is replaced by the constructor argument, which may itself be null, so
     * callers of getCourseSetting must handle null before reading settings.
     */
    private CourseSettingBean courseSetting = null;

    /**
     * Takes twenty-six positional arguments with same-type runs, such as startDate, endDate and
     * totalTime as three longs in a row, so arguments in the wrong order compile and silently go
     * to the wrong fields.
     */
    public CourseBean(Long courseId, String courseName, int selfManage, long subjectId, long teacherId, String teacherName, int priceType, int price, long schoolId, String schoolName, int courseType, String description, String contentPreview, String pic, String videoUrl, int studySum, String rate, long startDate, long endDate, long totalTime, String preKnowledge, double timePerWeek, long createDate, long closeDate, int deleted, CourseSettingBean courseSetting) {
        this.courseId = courseId;
        this.courseName = courseName;
        this.selfManage = selfManage;
        this.subjectId = subjectId;
        this.teacherId = teacherId;
        this.teacherName = teacherName;
        this.priceType = priceType;
        this.price = price;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.courseType = courseType;
        this.description = description;
        this.contentPreview = contentPreview;
        this.pic = pic;
        this.videoUrl = videoUrl;
        this.studySum = studySum;
        this.rate = rate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.totalTime = totalTime;
        this.preKnowledge = preKnowledge;
        this.timePerWeek = timePerWeek;
        this.createDate = createDate;
        this.closeDate = closeDate;
        this.deleted = deleted;
        this.courseSetting = courseSetting;
    }

    /**
     * set
     */
    public void setCourseId(Long courseId) {
        // courseId is a boxed Long and may be set to null, unlike the primitive subjectId,
        // teacherId and schoolId.
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setSelfManage(int selfManage) {
        this.selfManage = selfManage;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContentPreview(String contentPreview) {
        this.contentPreview = contentPreview;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setStudySum(int studySum) {
        this.studySum = studySum;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setPreKnowledge(String preKnowledge) {
        this.preKnowledge = preKnowledge;
    }

    public void setTimePerWeek(double timePerWeek) {
        this.timePerWeek = timePerWeek;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setCloseDate(long closeDate) {
        this.closeDate = closeDate;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
    public void setCourseSetting(CourseSettingBean courseSetting) {
        // Stores the given reference without copying, so later changes to that CourseSettingBean
        // show through getCourseSetting.
        this.courseSetting = courseSetting;
    }

    /**
     * get
     */
    public Long getCourseId() {
        // Can return null, and unboxing the result into a long then throws NullPointerException.
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public int getSelfManage() {
        return selfManage;
    }

    public long getSubjectId() {
        return subjectId;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public int getPriceType() {
        return priceType;
    }

    public int getPrice() {
        return price;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getCourseType() {
        return courseType;
    }

    public String getDescription() {
        return description;
    }

    public String getContentPreview() {
        return contentPreview;
    }

    public String getPic() {
        return pic;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getStudySum() {
        return studySum;
    }

    public String getRate() {
        return rate;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getPreKnowledge() {
        return preKnowledge;
    }

    public double getTimePerWeek() {
        return timePerWeek;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getCloseDate() {
        return closeDate;
    }

    public int getDeleted() {
        return deleted;
    }

    public CourseSettingBean getCourseSetting() {
        // Returns the stored object itself, so calling its setters changes the settings this
        // course holds.
        return courseSetting;
    }
}
