/*
 * Mutable record of one message in a project, linked by projectId, with a creator, the text, a
 * file string and a long date.
 */
package com.pribedor.placeapp.objects.crmclient;

public class Message {
	private String	id;
	private String	projectId;
	private String	creator;
	private String	message;
	/**
	 * Reads null unless setFile was called, so readers must handle a message that has no file.
	 */
	private String	file;
	/**
	 * No unit is fixed here; it is 0 until set.
	 */
	private long	date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
