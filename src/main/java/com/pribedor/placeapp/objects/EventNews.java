/*
 * Carries one slider entry between screens; being Serializable, it can go whole into a Bundle or
 * Intent extra. The class never reads type itself, so telling events from news, and choosing which
 * URL field applies, is left to the callers.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * A home slider entry: type "EV" is an event, anything else a news item.
 */
public class EventNews implements Serializable {
	private static final long	serialVersionUID	= 1L;

	/**
	 * A String here, unlike the long ids of the other object classes.
	 */
	private String	id;
	private String	title;
	private String	description;
	private long	dateStart;
	private long	dateEnd;
	private String	photo;
	/**
	 * Hour and minute are kept apart from dateStart as plain ints with no range check, so
	 * combining them is left to the caller.
	 */
	private int	hour;
	private int	minute;
	private String	videoUrl;
	private String	newsUrl;
	private String	newsTextPublish;
	private String	type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getDateStart() {
		return dateStart;
	}

	public void setDateStart(long dateStart) {
		this.dateStart = dateStart;
	}

	public long getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(long dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getNewsTextPublish() {
		return newsTextPublish;
	}

	public void setNewsTextPublish(String newsTextPublish) {
		this.newsTextPublish = newsTextPublish;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
