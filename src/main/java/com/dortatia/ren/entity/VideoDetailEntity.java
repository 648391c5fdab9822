/*
 * Serializable data holder for one live or recorded video session: ids, name, state, owner,
 * channel, start and end times, playback address, a review flag, a cover id and an abstract. Every
 * field is reached only through a plain getter and setter that neither checks nor converts values.
 */
package com.dortatia.ren.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 视频详情Entity
 */
public class VideoDetailEntity implements Serializable{
	
	private String LiveId;
	
	private String LiveName;
	
	/**
	 * Plain int. The meaning of each state value is set by the code that fills and reads this
	 * entity.
	 */
	private int LiveState;
	
	private long LiveUserId;
	
	private String LiveUserName;
	
	private String LiveChannel;
	
	/**
	 * BeginTime and EndTime hold the Date objects passed to the setters. The getters return those
	 * same objects, so changing a returned Date changes this entity.
	 */
	private Date BeginTime;
	
	private Date EndTime;
	
	private String LiveVideoURL;//直播地址或者录播地址
	
	/**
	 * Held as an int rather than a boolean, so callers must use whatever values the rest of the
	 * program gives it.
	 */
	private int CouldReview;//录播是否能回看
	
	private String CoverAnyId;
	
	private String LiveAbstract;

	public String getLiveId() {
		return LiveId;
	}

	public void setLiveId(String liveId) {
		LiveId = liveId;
	}

	public String getLiveName() {
		return LiveName;
	}

	public void setLiveName(String liveName) {
		LiveName = liveName;
	}

	public int getLiveState() {
		return LiveState;
	}

	public void setLiveState(int liveState) {
		LiveState = liveState;
	}

	public long getLiveUserId() {
		return LiveUserId;
	}

	public void setLiveUserId(long liveUserId) {
		LiveUserId = liveUserId;
	}

	public String getLiveUserName() {
		return LiveUserName;
	}

	public void setLiveUserName(String liveUserName) {
		LiveUserName = liveUserName;
	}

	public String getLiveChannel() {
		return LiveChannel;
	}

	public void setLiveChannel(String liveChannel) {
		LiveChannel = liveChannel;
	}

	public Date getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(Date beginTime) {
		BeginTime = beginTime;
	}

	public Date getEndTime() {
		return EndTime;
	}

	public void setEndTime(Date endTime) {
		EndTime = endTime;
	}

	public String getLiveVideoURL() {
		return LiveVideoURL;
	}

	public void setLiveVideoURL(String liveVideoURL) {
		LiveVideoURL = liveVideoURL;
	}

	public int getCouldReview() {
		return CouldReview;
	}

	public void setCouldReview(int couldReview) {
		CouldReview = couldReview;
	}

	public String getCoverAnyId() {
		return CoverAnyId;
	}

	public void setCoverAnyId(String coverAnyId) {
		CoverAnyId = coverAnyId;
	}

	public String getLiveAbstract() {
		return LiveAbstract;
	}

	public void setLiveAbstract(String liveAbstract) {
		LiveAbstract = liveAbstract;
	}

}
