package com.valmezo.itmooc.itmoocandroid.course.bean;

/**
 * The instructions of a lab. Every field is text and defaults to "".
 */
public class LabDocBean {
    private String description = "";  //实验描述
    private String target = "";       //实验目的
    private String environment = "";  //实验环境
    private String utils = "";        //实验工具
    private String knowledge = "";    //知识点，以"@#"分隔
    private String steps = "";        //实验步骤（HTML）

    public String getDescription() {
        return description;
    }
    public String getTarget() {
        return target;
    }
    public String getEnvironment() {
        return environment;
    }
    public String getUtils() {
        return utils;
    }
    public String getKnowledge() {
        return knowledge;
    }
    public String getSteps() {
        return steps;
    }
}
