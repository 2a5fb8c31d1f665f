/*
 * Holds one admin account record as twenty-one plain fields. A single all-argument constructor
 * fills them once, and each field then has one getter and one setter. No method checks, converts
 * or combines values: each setter overwrites its field, and each getter returns the stored value
 * or reference as is. The object is mutable and has no locking, so an instance shared between
 * threads needs outside coordination.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.bean;

public class AdminBean {

    /**
     * Admin
     */
    private Long userId = 0L;
    /**
     * The one constructor assigns every field from its arguments, so these initial values never
     * survive construction, and a null String argument stays null rather than falling back to the
     * empty string.
     */
    private String userName = "";
    private String nickName = "";
    private String trueName = "";
    private String idCard = "";
    private String password = "";
    private String payPassword = "";
    /**
     * money and score are plain ints, and neither the constructor nor the setters check their
     * range, so negative values are kept exactly as given.
     */
    private int money = 0;
    private int score = 0;
    private long schoolId = 0L;
    private String schoolName = "";
    private int enable = 0;
    private int userType = 0;
    private String phoneNumber = "";
    private String email = "";
    /**
     * registerDate and lastLoginTime are longs that this class never reads, compares or formats,
     * so their unit is fixed only by whoever fills the object.
     */
    private long registerDate = 0L;
    private int isOnline = 0;
    private long lastLoginTime = 0L;
    private String userIco = "";
    private String description = "";
    private int deleted = 0;

    /**
     * Argument order must match the parameter list exactly. Several neighbours share a type, such
     * as the six Strings userName, nickName, trueName, idCard, password and payPassword in a row,
     * so swapped arguments compile without error and land in the wrong fields.
     */
    public AdminBean(Long userId, String userName, String nickName, String trueName, String idCard, String password, String payPassword, int money, int score, long schoolId, String schoolName, int enable, int userType, String phoneNumber, String email, long registerDate, int isOnline, long lastLoginTime, String userIco, String description, int deleted) {
        this.userId = userId;
        this.userName = userName;
        this.nickName = nickName;
        this.trueName = trueName;
        this.idCard = idCard;
        this.password = password;
        this.payPassword = payPassword;
        this.money = money;
        this.score = score;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.enable = enable;
        this.userType = userType;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.registerDate = registerDate;
        this.isOnline = isOnline;
        this.lastLoginTime = lastLoginTime;
        this.userIco = userIco;
        this.description = description;
        this.deleted = deleted;
    }
    /**
     * set
     */
    public void setUserId(Long userId) {
        // userId is a boxed Long, the only boxed field in this class, so it can hold null. Like
        // every setter here, this one does no validation.
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRegisterDate(long registerDate) {
        this.registerDate = registerDate;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setUserIco(String userIco) {
        this.userIco = userIco;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
    /**
     * get
     */
    public Long getUserId() {
        // May return null when null was passed in, and unboxing that result into a long throws
        // NullPointerException.
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getPassword() {
        return password;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public int getMoney() {
        return money;
    }

    public int getScore() {
        return score;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getEnable() {
        return enable;
    }

    public int getUserType() {
        return userType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public long getRegisterDate() {
        return registerDate;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public String getUserIco() {
        return userIco;
    }

    public String getDescription() {
        return description;
    }

    public int getDeleted() {
        return deleted;
    }
}
