/*
 * Holds a theme's code, title, position as latitude and longitude, the ID of its theme category, a
 * sort order and a language string. toString gives only the title, so the object can be shown
 * directly as its name. Unlike many objects in this package, it is not Serializable.
 */
package com.pribedor.placeapp.objects;

public class Theme {
	private String	code;
	private String	title;
	private double	latitude;
	private double	longitude;
	private long	themeCategoryID;
	/**
	 * An int sort value; nothing in this class sorts by it.
	 */
	private int	order;
	private String	language;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getThemeCategoryID() {
		return themeCategoryID;
	}

	public void setThemeCategoryID(long themeCategoryID) {
		this.themeCategoryID = themeCategoryID;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public String toString() {
		return title;
	}
}
