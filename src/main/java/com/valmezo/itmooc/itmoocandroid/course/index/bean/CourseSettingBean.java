/*
 * Holds a per-course settings record as twenty-five plain fields. A single all-argument
 * constructor fills them, and each field then has one getter and one setter. Nothing here computes
 * grades, checks limits or parses values, so each value comes back exactly as it was stored. A
 * CourseBean can hold the same instance by reference, so changes made through these setters are
 * visible from that course.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.bean;

public class CourseSettingBean {

    /**
     * CourseSetting
     */
    private Long courseId = 0L;
    /**
     * As with every other field, the constructor overwrites this initial value, so a null argument
     * is stored as null.
     */
    private String gradeRule = "";
    /**
     * Attempt counts, unlock rates and sums are ints with no range check, so zero or negative
     * values are accepted and stored unchanged.
     */
    private int testMaxTimes = 0;
    private long testCool = 0L;
    /**
     * examOpenDate is a long that this class never compares with any clock or with the other
     * dates.
     */
    private long examOpenDate = 0L;
    private int examMaxTimes = 0;
    /**
     * examCool is initialised with the int literal 0, which Java widens to long, giving the same
     * value as the 0L used for testCool.
     */
    private long examCool = 0;
    private int taskUnlockRate = 0;
    private int taskSum = 0;
    private int testUnlockRate = 0;
    private int testSum = 0;
    /**
     * single, multiterm, judge, fillBlank, essayQuestion and lab start as the text "0,0", two
     * comma-separated parts, but the constructor replaces that with its arguments. This class
     * never splits these strings, so whatever reads them must parse both parts and handle a
     * missing comma or non-numeric text.
     */
    private String single = "0,0";
    private String multiterm = "0,0";
    private String judge = "0,0";
    private String fillBlank = "0,0";
    private String essayQuestion = "0,0";
    private String lab = "0,0";
    private int questionType = 0;
    /**
     * taskScoreRate, testScoreRate and examScoreRate are stored independently, and nothing here
     * checks that they add up to any total.
     */
    private int taskScoreRate = 0;
    private int testScoreRate = 0;
    private int examScoreRate = 0;
    private int testTotalScore = 0;
    private int examTotalScore = 0;
    /**
     * passScore and excellentScore have no enforced order, so an excellentScore below passScore is
     * stored as given.
     */
    private int passScore = 0;
    private int excellentScore = 0;

    /**
     * Takes twenty-five positional arguments with long same-type runs: six Strings from single to
     * lab, then eight ints from questionType to excellentScore. A slip in argument order therefore
     * compiles and quietly misplaces values.
     */
    public CourseSettingBean(Long courseId, String gradeRule, int testMaxTimes, long testCool, long examOpenDate, int examMaxTimes, long examCool, int taskUnlockRate, int taskSum, int testUnlockRate, int testSum, String single, String multiterm, String judge, String fillBlank, String essayQuestion, String lab, int questionType, int taskScoreRate, int testScoreRate, int examScoreRate, int testTotalScore, int examTotalScore, int passScore, int excellentScore) {
        this.courseId = courseId;
        this.gradeRule = gradeRule;
        this.testMaxTimes = testMaxTimes;
        this.testCool = testCool;
        this.examOpenDate = examOpenDate;
        this.examMaxTimes = examMaxTimes;
        this.examCool = examCool;
        this.taskUnlockRate = taskUnlockRate;
        this.taskSum = taskSum;
        this.testUnlockRate = testUnlockRate;
        this.testSum = testSum;
        this.single = single;
        this.multiterm = multiterm;
        this.judge = judge;
        this.fillBlank = fillBlank;
        this.essayQuestion = essayQuestion;
        this.lab = lab;
        this.questionType = questionType;
        this.taskScoreRate = taskScoreRate;
        this.testScoreRate = testScoreRate;
        this.examScoreRate = examScoreRate;
        this.testTotalScore = testTotalScore;
        this.examTotalScore = examTotalScore;
        this.passScore = passScore;
        this.excellentScore = excellentScore;
    }

    /**
     * set
     */
    public void setCourseId(Long courseId) {
        // courseId is a boxed Long and can be set to null, and no setter in this class validates
        // its argument.
        this.courseId = courseId;
    }

    public void setGradeRule(String gradeRule) {
        this.gradeRule = gradeRule;
    }

    public void setTestMaxTimes(int testMaxTimes) {
        this.testMaxTimes = testMaxTimes;
    }

    public void setTestCool(long testCool) {
        this.testCool = testCool;
    }

    public void setExamOpenDate(long examOpenDate) {
        this.examOpenDate = examOpenDate;
    }

    public void setExamMaxTimes(int examMaxTimes) {
        this.examMaxTimes = examMaxTimes;
    }

    public void setExamCool(long examCool) {
        this.examCool = examCool;
    }

    public void setTaskUnlockRate(int taskUnlockRate) {
        this.taskUnlockRate = taskUnlockRate;
    }

    public void setTaskSum(int taskSum) {
        this.taskSum = taskSum;
    }

    public void setTestUnlockRate(int testUnlockRate) {
        this.testUnlockRate = testUnlockRate;
    }

    public void setTestSum(int testSum) {
        this.testSum = testSum;
    }

    public void setSingle(String single) {
        this.single = single;
    }

    public void setMultiterm(String multiterm) {
        this.multiterm = multiterm;
    }

    public void setJudge(String judge) {
        this.judge = judge;
    }

    public void setFillBlank(String fillBlank) {
        this.fillBlank = fillBlank;
    }

    public void setEssayQuestion(String essayQuestion) {
        this.essayQuestion = essayQuestion;
    }

    public void setLab(String lab) {
        this.lab = lab;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public void setTaskScoreRate(int taskScoreRate) {
        this.taskScoreRate = taskScoreRate;
    }

    public void setTestScoreRate(int testScoreRate) {
        this.testScoreRate = testScoreRate;
    }

    public void setExamScoreRate(int examScoreRate) {
        this.examScoreRate = examScoreRate;
    }

    public void setTestTotalScore(int testTotalScore) {
        this.testTotalScore = testTotalScore;
    }

    public void setExamTotalScore(int examTotalScore) {
        this.examTotalScore = examTotalScore;
    }

    public void setPassScore(int passScore) {
        this.passScore = passScore;
    }

    public void setExcellentScore(int excellentScore) {
        this.excellentScore = excellentScore;
    }

    /**
     * get
     */
    public Long getCourseId() {
        // Returns null when null was stored, and unboxing that result into a long then throws
        // NullPointerException.
        return courseId;
    }

    public String getGradeRule() {
        return gradeRule;
    }

    public int getTestMaxTimes() {
        return testMaxTimes;
    }

    public long getTestCool() {
        return testCool;
    }

    public long getExamOpenDate() {
        return examOpenDate;
    }

    public int getExamMaxTimes() {
        return examMaxTimes;
    }

    public long getExamCool() {
        return examCool;
    }

    public int getTaskUnlockRate() {
        return taskUnlockRate;
    }

    public int getTaskSum() {
        return taskSum;
    }

    public int getTestUnlockRate() {
        return testUnlockRate;
    }

    public int getTestSum() {
        return testSum;
    }

    public String getSingle() {
        return single;
    }

    public String getMultiterm() {
        return multiterm;
    }

    public String getJudge() {
        return judge;
    }

    public String getFillBlank() {
        return fillBlank;
    }

    public String getEssayQuestion() {
        return essayQuestion;
    }

    public String getLab() {
        return lab;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getTaskScoreRate() {
        return taskScoreRate;
    }

    public int getTestScoreRate() {
        return testScoreRate;
    }

    public int getExamScoreRate() {
        return examScoreRate;
    }

    public int getTestTotalScore() {
        return testTotalScore;
    }

    public int getExamTotalScore() {
        return examTotalScore;
    }

    public int getPassScore() {
        return passScore;
    }

    public int getExcellentScore() {
        return excellentScore;
    }
}
