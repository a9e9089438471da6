/*
 * Mutable record of one document, attached to a project through projectId. file holds a string
 * reference, and every field is set and read on its own.
 */
package com.pribedor.placeapp.objects.crmclient;

public class Document {
	private String	id;
	private String	projectId;
	private String	title;
	private String	file;
	/**
	 * No unit is fixed for date here; unset, it reads 0, which cannot be told apart from a real
	 * zero.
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
