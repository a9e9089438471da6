/*
 * Serializable tour holding a code and description, line and way codes with their descriptions, a
 * site id, an error string, begin and end dates and positions, two flags, and ArrayLists of
 * Counter and Report. It is the top of a tree in which reports hold CardLife and Element children,
 * with counter readings kept beside the reports. Serializing a Tour writes that whole tree.
 */
package com.pribedor.placeapp.objects.tournee;

import java.io.Serializable;
import java.util.ArrayList;

public class Tour implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String				code;
	private String				description;
	private String				woclass;
	private String				lineCode;
	private String				lineDescription;
	private String				wayCode;
	private String				wayDescription;
	private String				siteId;
	/**
	 * A plain string the caller fills in; no method here sets it from a failure.
	 */
	private String				error;
	private long				beginDate;
	/**
	 * beginDate and endDate, like beginPK and endPK, are not checked for order; unset values read
	 * 0.
	 */
	private long				endDate;
	private float				beginPK;
	private float				endPK;
	private boolean				updated;
	/**
	 * A caller-set flag, independent of endDate; a tour can have endDate set while end stays
	 * false.
	 */
	private boolean				end;
	/**
	 * Both lists are kept by reference and are null until set, so readers must check before
	 * iterating.
	 */
	private ArrayList<Counter>	counters;
	private ArrayList<Report>	reports;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWoclass() {
		return woclass;
	}

	public void setWoclass(String woclass) {
		this.woclass = woclass;
	}

	public String getLineCode() {
		return lineCode;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	public String getLineDescription() {
		return lineDescription;
	}

	public void setLineDescription(String lineDescription) {
		this.lineDescription = lineDescription;
	}

	public String getWayCode() {
		return wayCode;
	}

	public void setWayCode(String wayCode) {
		this.wayCode = wayCode;
	}

	public String getWayDescription() {
		return wayDescription;
	}

	public void setWayDescription(String wayDescription) {
		this.wayDescription = wayDescription;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long beginDate) {
		this.beginDate = beginDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public float getBeginPK() {
		return beginPK;
	}

	public void setBeginPK(float beginPK) {
		this.beginPK = beginPK;
	}

	public float getEndPK() {
		return endPK;
	}

	public void setEndPK(float endPK) {
		this.endPK = endPK;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public ArrayList<Counter> getCounters() {
		return counters;
	}

	public void setCounters(ArrayList<Counter> counters) {
		this.counters = counters;
	}

	public ArrayList<Report> getReports() {
		return reports;
	}

	public void setReports(ArrayList<Report> reports) {
		this.reports = reports;
	}
}
