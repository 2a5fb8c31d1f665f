/*
 * Declares an empty class that has no members or behaviour.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.adapter;

public class ClassListAdapter {
}
