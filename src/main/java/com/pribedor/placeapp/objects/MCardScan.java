/*
 * Holds the result of one card scan: a code, a title and an expiry time kept as a long.
 */
package com.pribedor.placeapp.objects;

public class MCardScan {
	private String	code;
	private String	title;
	/**
	 * 0 until setDateExpired runs.
	 */
	private long	dateExpired;

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDateExpired() {
		return dateExpired;
	}

	public void setDateExpired(long dateExpired) {
		this.dateExpired = dateExpired;
	}
}
