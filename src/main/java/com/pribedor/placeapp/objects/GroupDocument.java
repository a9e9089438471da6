/*
 * Holds one document shared in a group as a serializable record: who created it, its name, file
 * name and URL, a description and a creation time. Fields stay null, or 0 for createdDate, until
 * their setters run.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class GroupDocument implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	id;
	private String	creatorID;
	private String	name;
	private String	fileName;
	private String	fileUrl;
	/**
	 * A long; the code fixes no unit or epoch for it, so read it the same way as whoever sets it.
	 */
	private long	createdDate;
	private String	description;
	private String	creatorName;
	private String	groupID;
	private String	profileType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreatorID() {
		return creatorID;
	}

	public void setCreatorID(String creatorID) {
		this.creatorID = creatorID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getProfileType() {
		return profileType;
	}
}
