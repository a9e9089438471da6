/*
 * Holds one event as a plain serializable bean. Each field has a getter and setter that store and
 * return the value unchanged, with no validation, defaults or links between fields, so keeping
 * dates, shown times and place data consistent is up to whoever fills the object.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * An event. Dates are in ms; hour, minute, endhour and endmin are the shown times. home marks an event of the home list;
 * categoryId is the event category it was stored under, 0 when it has none.
 */
public class Event implements Serializable {
	/**
	 * Java serialization compares this value on read; a mismatch makes reading previously
	 * serialized instances fail with InvalidClassException.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * Named ID in upper case, so the accessors are getID and setID rather than getId and setId.
	 */
	private long	ID;
	private String	title;
	private String	description;
	/**
	 * The two dates are separate from hour, minute, endhour and endmin, and setting one leaves the
	 * others as they were; nothing here compares endDate with startDate.
	 */
	private long	startDate;
	private long	endDate;
	private long	categoryId;
	private String	photo;
	private String	photoUrl;
	private String	address;
	/**
	 * A plain int with no range check and no codes defined in this class; it reads 0 until set.
	 */
	private int	addressType;
	private String	city;
	private String	zip;
	private String	location;
	private String	locationBillet;
	/**
	 * Latitude and longitude read 0.0 until their setters are called.
	 */
	private double	latitude;
	private double	longitude;
	private String	sound;
	private String	url;
	private String	video;
	/**
	 * The shown times are stored as given, so values outside 0-23 or 0-59 are kept; an unset time
	 * reads as 0 and 0, that is 00:00.
	 */
	private int	hour;
	private int	minute;
	private int	endhour;
	private int	endmin;
	/**
	 * False until setHome(true) is called.
	 */
	private boolean	home;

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

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAddressType() {
		return addressType;
	}

	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocationBillet() {
		return locationBillet;
	}

	public void setLocationBillet(String locationBillet) {
		this.locationBillet = locationBillet;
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

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getEndhour() {
		return endhour;
	}

	public void setEndhour(int endhour) {
		this.endhour = endhour;
	}

	public int getEndmin() {
		return endmin;
	}

	public void setEndmin(int endmin) {
		this.endmin = endmin;
	}

	public boolean isHome() {
		return home;
	}

	public void setHome(boolean home) {
		this.home = home;
	}
}
