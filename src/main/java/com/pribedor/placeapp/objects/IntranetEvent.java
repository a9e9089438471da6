/*
 * Serializable value object for one intranet event: ids, title, photo and file references, begin
 * and end dates as longs, hour and minute as text, a description, a category name, and group and
 * profile type.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class IntranetEvent implements Serializable{
	/**
	 * Changing this value makes events serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 6790904658938800838L;
	private String eventId;
	private String eventCatId;
	private String title;
	private String photo;
	private String file;
	/**
	 * No unit or time zone is applied to the dates here; they are stored exactly as given.
	 */
	private long dateBegin;
	private long dateEnd;
	/**
	 * Hour and minute are plain strings, so nothing here parses them or checks their range.
	 */
	private String eventHour;
	private String eventMin;
	private String eventDesc;
	private String eventCategoryName;
	private String groupID;
	private String profileType;
	public String getProfileType() {
		return profileType;
	}

	public void setProfileType(String profileType) {
		this.profileType = profileType;
	}

	/**
	 * Leaves every String field null and both dates 0 for the setters to fill.
	 */
	public IntranetEvent(){
		
	}
	
	/**
	 * Sets eleven fields but not groupID or profileType, which stay null until their setters run;
	 * the eventName argument goes into eventCategoryName, not title.
	 */
	public IntranetEvent(String eventID, String categoryID, String title,
			String photo, String file, long dateBegin, long dateEnd, String eventHour, 
			String eventMin, String eventDesc, String eventName) {

		this.eventId        = eventID;
		this.eventCatId     = categoryID;
		this.title          = title;
		this.photo          = photo;
		this.file           = file;
		this.dateBegin      = dateBegin;
		this.dateEnd        = dateEnd;
		this.eventHour      = eventHour;
		this.eventMin       = eventMin;
		this.eventDesc      = eventDesc;
		this.eventCategoryName = eventName;
		
	}
	
	
	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventCatId() {
		return eventCatId;
	}

	public void setEventCatId(String eventCatId) {
		this.eventCatId = eventCatId;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public long getDateBegin() {
		return dateBegin;
	}
	public void setDateBegin(long dateBegin) {
		this.dateBegin = dateBegin;
	}
	public long getDateEnd() {
		return dateEnd;
	}
	public void setDateEnd(long dateEnd) {
		this.dateEnd = dateEnd;
	}
	public String getEventHour() {
		return eventHour;
	}
	public void setEventHour(String eventHour) {
		this.eventHour = eventHour;
	}
	public String getEventMin() {
		return eventMin;
	}
	public void setEventMin(String eventMin) {
		this.eventMin = eventMin;
	}
	public String getEventDesc() {
		return eventDesc;
	}
	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}
	public String getEventCategoryName() {
		return eventCategoryName;
	}
	public void setEventCategoryName(String eventCategoryName) {
		this.eventCategoryName = eventCategoryName;
	}
}
