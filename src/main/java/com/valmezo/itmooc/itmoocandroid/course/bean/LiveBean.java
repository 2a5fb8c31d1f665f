/*
 * Holds live-stream state: a status code, a recording state, an expiry time, the video id and the
 * stream name. Numbers start at zero and strings start empty, so no getter returns null until a
 * setter stores one.
 */
package com.valmezo.itmooc.itmoocandroid.course.bean;

public class LiveBean {
	private int status = 0;//直播状态
	private long saveStatus = 0L;//录制状态
	private long expiredTime = 0L; //直播过期时间
	private String videoId = "";//直播视频id
	private String streamName = "";//直播流名称
	private int posted = 0;
	
	public int getStatus() {
		return status;
	}
	public int getPosted() {
		return posted;
	}
	public void setPosted(int posted) {
		this.posted = posted;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getSaveStatus() {
		return saveStatus;
	}
	public void setSaveStatus(long saveStatus) {
		this.saveStatus = saveStatus;
	}
	public long getExpiredTime() {
		return expiredTime;
	}
	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public String getStreamName() {
		return streamName;
	}
	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}
	
}
