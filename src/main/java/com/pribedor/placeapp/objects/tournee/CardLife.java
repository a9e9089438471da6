/*
 * Serializable entry tied to a report through localReportId. It has its own localId, a code, a
 * date, short and long descriptions, and an updated flag.
 */
package com.pribedor.placeapp.objects.tournee;

import java.io.Serializable;

public class CardLife implements Serializable {
	private static final long	serialVersionUID	= 1L;

	/**
	 * localId and localReportId read 0 until set, so 0 cannot be told apart from an unassigned id.
	 */
	private long	localId;
	/**
	 * Linked to a report only by this number; nothing in this class checks it.
	 */
	private long	localReportId;
	private String	lifeCode;
	private long	date;
	private String	description;
	private String	longDescription;
	/**
	 * Left to callers; it stays false until setUpdated(true) runs.
	 */
	private boolean	updated;

	public long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public long getLocalReportId() {
		return localReportId;
	}

	public void setLocalReportId(long localReportId) {
		this.localReportId = localReportId;
	}

	public String getLifeCode() {
		return lifeCode;
	}

	public void setLifeCode(String lifeCode) {
		this.lifeCode = lifeCode;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
}
