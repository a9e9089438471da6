/*
 * Holds one contact entry with address, phone, web and social links, a position given as latitude
 * and longitude strings, a category name and a distance. Not Serializable.
 */
package com.pribedor.placeapp.objects;

/**
 * Title, name, email and website start empty, because the contact search lower-cases them.
 */
public class MyContact {
	private String	id;
	private String	title	= "";
	private String	name	= "";
	/**
	 * address, tel, facebook and twitter start null, unlike the four fields the class comment
	 * names, so code lower-casing them must check for null first.
	 */
	private String	address;
	private String	email	= "";
	private String	tel;
	private String	website	= "";
	private String	facebook;
	private String	twitter;
	/**
	 * Strings, so a caller needing numbers must parse them and handle null or bad text itself.
	 */
	private String	latitude;
	private String	longitude;
	private String	categoryName;
	private double	distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Passing null here, or to setName, setEmail or setWebsite, replaces the empty default with
	 * null.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
