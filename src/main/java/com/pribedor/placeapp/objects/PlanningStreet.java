/*
 * Names a street and the planning group it belongs to; only the id has no getter.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class PlanningStreet implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	id;
	private long	groupId;
	private String	name;

	public void setId(long id) {
		this.id = id;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the bare name, so the street's text form is just its name; this is null until
	 * setName is called.
	 */
	@Override
	public String toString() {
		return name;
	}
}
