/*
 * Records one history entry of a project: a name, a user name, a description, a trackDate long,
 * and projectServerId, which links the entry to its project.
 */
package com.pribedor.placeapp.objects.crm;

public class ProjectHistoric {
	private long	id;
	private String	name;
	private String	userName;
	/**
	 * A long stored without conversion.
	 */
	private long	trackDate;
	private String	description;
	/**
	 * projectServerId is separate from id; both are longs and read 0 until set.
	 */
	private long	projectServerId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getTrackDate() {
		return trackDate;
	}

	public void setTrackDate(long trackDate) {
		this.trackDate = trackDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getProjectServerId() {
		return projectServerId;
	}

	public void setProjectServerId(long projectServerId) {
		this.projectServerId = projectServerId;
	}
}
