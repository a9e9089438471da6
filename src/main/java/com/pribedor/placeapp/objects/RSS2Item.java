/*
 * Holds one feed entry: title, description, image URL, link and type as strings, plus a publish
 * date kept as a long rather than a Date, which leaves parsing and formatting to callers.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class RSS2Item implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	title;
	private String	description;
	/**
	 * Reads 0 until set; the long is stored without conversion, in whatever unit the caller
	 * passed.
	 */
	private long	publishDate;
	private String	imageUrl;
	private String	link;
	private String	type;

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

	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
