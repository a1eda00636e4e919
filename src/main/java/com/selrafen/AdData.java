/*
 * Mutable record for one ad: its content, landing link, size, title, and the scheduling values
 * (id, show time, remaining turns, type, last position, URI) that AdQueue changes and the ad views
 * load. There are only plain setters and getters, with no checks on the values.
 */
package com.selrafen;

import java.text.SimpleDateFormat;

public final class AdData {
	
	private String content;
	private String landingUrl;
	/**
	 * A width and height of 0 make WebAd wrap its content instead of setting a fixed pixel size.
	 */
	private int width = 0;
	private int height = 0;
	private long timestamp;
	private boolean active;
	private String title;
	/**
	 * AdQueue.dequeue lowers turns by one on each hand-out and drops the ad once it reaches 0 or
	 * below.
	 */
	private int lastPosition,adId,showTime,turns,adType;
	private String uri;

	public final boolean isActive() {
		return active;
	}
	public final long getTimestamp() {
		return timestamp;
	}
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public final int getWidth() {
		return width;
	}
	public final void setWidth(int width) {
		this.width = width;
	}
	public final int getHeight() {
		return height;
	}
	public final void setHeight(int height) {
		this.height = height;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final String getContent() {
		return content;
	}
	public final void setContent(String content) {
		this.content = content;
	}

	public final String getLandingUrl() {
		return landingUrl;
	}
	public final void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}
	public final void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}
	public final int getLastPosition() {
		return this.lastPosition;
	}
	public final void setAdId(int adId) {
		this.adId = adId;
	}
	public final int getAdId() {
		return this.adId;
	}
	public final void setShowTime(int showTime) {
		this.showTime = showTime;
	}
	public final int getShowTime() {
		return this.showTime;
	}
	public final void setTurns(int turns) {
		this.turns = turns;
	}
	public final int getTurns() {
		return this.turns;
	}
	public final void setAdType(int adType) {
		this.adType = adType;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}
	public final String getUri() {
		return this.uri;
	}
	
	/**
	 * Lists only the scheduling fields, one per line; an unset uri prints as "null".
	 */
	@Override
	public final String toString() {
		String str = "AdId:" + String.valueOf(this.adId) + "\n" +
				"ShowTime:" + String.valueOf(this.showTime) + "\n" +
				"Turns:" + String.valueOf(this.turns) + "\n" +
				"AdType:" + String.valueOf(this.adType) + "\n" + 
				"LastPosition:" + String.valueOf(this.lastPosition)  + "\n" +
				"Uri:" + this.uri;
		return str;
	}
	/**
	 * Shared formatter using a year-month-day hour:minute:second pattern.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
