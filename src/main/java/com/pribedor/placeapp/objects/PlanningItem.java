/*
 * Holds one planning slot: the ids of its service and group, a week, a number, a day as text and a
 * position. The begin and the end are each split into a date long plus separate hour and minute
 * ints. The id, category, hour and minute fields have setters but no getters in this class.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * One collection slot of a planning service for a street group.
 */
public class PlanningItem implements Serializable {
	/**
	 * A fixed stream class id; a different value makes items serialized earlier unreadable.
	 */
	private static final long	serialVersionUID	= 1L;

	private long	id;
	private long	serviceId;
	private long	groupId;
	private long	category;
	private int	number;
	private int	week;
	private String	planingDay;
	private int	position;
	/**
	 * The date and the time of day are kept apart: beginDate, beginHour and beginMinute are set by
	 * separate calls, and nothing checks that hours stay within 0 to 23 or minutes within 0 to 59.
	 */
	private long	beginDate;
	private int	beginHour;
	private int	beginMinute;
	private long	endDate;
	private int	endHour;
	private int	endMinute;

	public void setId(long id) {
		this.id = id;
	}

	public long getServiceId() {
		return serviceId;
	}

	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setCategory(long category) {
		this.category = category;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getPlaningDay() {
		return planingDay;
	}

	public void setPlaningDay(String planingDay) {
		this.planingDay = planingDay;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long beginDate) {
		this.beginDate = beginDate;
	}

	public void setBeginHour(int beginHour) {
		this.beginHour = beginHour;
	}

	public void setBeginMinute(int beginMinute) {
		this.beginMinute = beginMinute;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}
}
