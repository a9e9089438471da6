/*
 * Holds one loyalty program's settings as plain values: ids of the program and its app, an int
 * type, duration and slice longs, a label, a condition text, an int NB and an expiry time. All
 * start at 0 or null and change only through their setters.
 */
package com.pribedor.placeapp.objects;

public class LoyaltyProgram {
	private long	ID;
	private long	appID;
	private int	type;
	/**
	 * duration, slice and dateExpire are longs whose units this class does not fix.
	 */
	private long	duration;
	private long	slice;
	private String	label;
	private String	condition;
	private int	NB;
	private long	dateExpire;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getAppID() {
		return appID;
	}

	public void setAppID(long appID) {
		this.appID = appID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getSlice() {
		return slice;
	}

	public void setSlice(long slice) {
		this.slice = slice;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getNB() {
		return NB;
	}

	public void setNB(int NB) {
		this.NB = NB;
	}

	public long getDateExpire() {
		return dateExpire;
	}

	public void setDateExpire(long dateExpire) {
		this.dateExpire = dateExpire;
	}
}
