/*
 * Holds one loyalty gift: a long id, the points it takes as an int, and title, location,
 * description and logo strings. Not Serializable; values stay 0 or null until their setters run.
 */
package com.pribedor.placeapp.objects;

public class LoyaltyGift {
	private long	ID;
	/**
	 * An int count, 0 until setPoint runs.
	 */
	private int	point;
	private String	title;
	private String	location;
	private String	description;
	private String	logo;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
