/*
 * Holds one feed entry with a time span, a begin date and an end date as longs, next to title,
 * description, image URL and link strings.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class RSS3Item implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	title;
	private String	description;
	/**
	 * beginDate and endDate are set by separate calls, and no order between them is enforced; both
	 * read 0 until set.
	 */
	private long	beginDate;
	private long	endDate;
	private String	imageUrl;
	private String	link;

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

	public long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long beginDate) {
		this.beginDate = beginDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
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
}
