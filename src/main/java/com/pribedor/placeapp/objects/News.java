/*
 * Holds one news item as a serializable record: a long id, title, description, a date as a long,
 * photo, video and URL strings, and a newsTextPublish string.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class News implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	ID;
	private String	title;
	private String	description;
	/**
	 * 0 until setDate runs; the code fixes no unit.
	 */
	private long	date;
	private String	photo;
	/**
	 * photo, video and url are independent; any of them may be null while the others are set.
	 */
	private String	video;
	private String	url;
	private String	newsTextPublish;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNewsTextPublish() {
		return newsTextPublish;
	}

	public void setNewsTextPublish(String newsTextPublish) {
		this.newsTextPublish = newsTextPublish;
	}
}
