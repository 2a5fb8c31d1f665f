package com.valmezo.itmooc.itmoocandroid.course.bean;

/**
 * One entry of a question element's "image" list. The app reads none of its keys: the list is
 * parsed and written back unchanged when a question is edited, so only keys declared here survive
 * that round trip. None are declared yet.
 */
public class ImageVoBean {
}
