/*
 * Holds one coupon: a numeric ID, a title, text, a photo value, and start and end dates as longs.
 * It is Serializable with a fixed version, so it can travel whole in a Bundle.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class Coupon implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	ID;
	private String	title;
	private String	text;
	private String	photo;
	/**
	 * Both dates are plain longs, and nothing here keeps the start before the end.
	 */
	private long	startDate;
	private long	endDate;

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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
}
