/*
 * Holds one photo posted in a group as a serializable record: creator, name, image URL, time,
 * description and creator name. Each field stays null, or 0 for photoDate, until set.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class GroupPhoto implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	id;
	private String	creatorId;
	private String	name;
	private String	photoUrl;
	/**
	 * A long with no unit fixed by this class, kept the same way as createdDate in GroupDocument.
	 */
	private long	photoDate;
	private String	photoDesc;
	private String	creatorName;
	private String	groupID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public long getPhotoDate() {
		return photoDate;
	}

	public void setPhotoDate(long photoDate) {
		this.photoDate = photoDate;
	}

	public String getPhotoDesc() {
		return photoDesc;
	}

	public void setPhotoDesc(String photoDesc) {
		this.photoDesc = photoDesc;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getGroupID() {
		return groupID;
	}
}
