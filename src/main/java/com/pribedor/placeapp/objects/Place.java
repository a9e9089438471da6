/*
 * Holds one place record as plain mutable fields, each with a getter and a setter, except the
 * local row id, which has only a setter. Every field is a primitive or a String, so Java
 * serialization can write the whole object with no custom code. Nothing is validated: numbers read
 * 0 and strings read null until they are set.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * A place. ID is the local row id, articleID the server id.
 */
public class Place implements Serializable {
	/**
	 * A fixed stream class id; changing it makes places serialized under the old value fail to
	 * read back with InvalidClassException.
	 */
	private static final long	serialVersionUID	= 1L;

	private long	ID;
	private long	articleID;
	private String	title;
	private String	introduce;
	/**
	 * Latitude and longitude are stored exactly as given, with no range check, and both read 0.0
	 * until set.
	 */
	private double	latitude;
	private double	longitude;
	private String	phone;
	private String	email;
	private String	address;
	private String	image;
	/**
	 * groupID, groupTitle and groupLogo are set by separate calls, and nothing keeps the title and
	 * logo in step with the id.
	 */
	private long	groupID;
	private String	groupTitle;
	private String	groupLogo;
	private long	placeCatelogyID;
	/**
	 * A plain long with no comparison logic in this class; it reads 0 until set.
	 */
	private long	version;
	private String	cityName;
	private String	cityCP;

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getArticleID() {
		return articleID;
	}

	public void setArticleID(long articleID) {
		this.articleID = articleID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getGroupID() {
		return groupID;
	}

	public void setGroupID(long groupID) {
		this.groupID = groupID;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getGroupLogo() {
		return groupLogo;
	}

	public void setGroupLogo(String groupLogo) {
		this.groupLogo = groupLogo;
	}

	public long getPlaceCatelogyID() {
		return placeCatelogyID;
	}

	public void setPlaceCatelogyID(long placeCatelogyID) {
		this.placeCatelogyID = placeCatelogyID;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCP() {
		return cityCP;
	}

	public void setCityCP(String cityCP) {
		this.cityCP = cityCP;
	}
}
