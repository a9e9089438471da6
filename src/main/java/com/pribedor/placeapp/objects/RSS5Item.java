/*
 * Holds one feed entry's title, link, guid and description strings plus a publish date as a long;
 * guid has only a setter.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class RSS5Item implements Serializable {
	/**
	 * A fixed stream class id for serialization.
	 */
	private static final long	serialVersionUID	= 1L;

	private String	title;
	private String	link;
	/**
	 * Stored without conversion; 0 until set.
	 */
	private long	publishDate;
	private String	guid;
	private String	description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
