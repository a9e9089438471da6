/*
 * Mutable record of one bill, tied to a project only by the projectId string. Every value is set
 * and read through plain accessors, and nothing is validated or derived.
 */
package com.pribedor.placeapp.objects.crmclient;

public class Bill {
	private String	id;
	private String	projectId;
	private String	title;
	private String	url;
	private String	deviceSigle;
	/**
	 * The total is kept as text, not as a number, so any formatting or parsing is left to the
	 * caller; it is null until set.
	 */
	private String	totalTtc;
	private String	reference;
	/**
	 * A bare long with no unit fixed in this class; it reads 0 until setDate runs.
	 */
	private long	date;
	/**
	 * A raw int with no named values in this class; it reads 0 until set.
	 */
	private int		status;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDeviceSigle() {
		return deviceSigle;
	}

	public void setDeviceSigle(String deviceSigle) {
		this.deviceSigle = deviceSigle;
	}

	public String getTotalTtc() {
		return totalTtc;
	}

	public void setTotalTtc(String totalTtc) {
		this.totalTtc = totalTtc;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
