/*
 * Holds one task as a serializable bean. It has ids for itself, its project, project action, team
 * and next step, a status, three dates, an hour and minute, and text for the action, comment and
 * display names, plus an optional Project object. Each accessor stores and returns its value as
 * given.
 */
package com.pribedor.placeapp.objects.crm;

import java.io.Serializable;

public class Task implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	id;
	/**
	 * Stored separately from the project field below. Unlike Project's id getters, getProjectId
	 * never reads from the attached object, so the two can name different projects.
	 */
	private long	projectId;
	private int		status;
	private long	actionDate;
	/**
	 * hour and minute are ints kept apart from actionDate, beginDate and endDate; they have no
	 * range check and read 0 when unset.
	 */
	private int		hour;
	private int		minute;
	private String	action;
	private long	beginDate;
	private long	endDate;
	private long	projectActionId;
	/**
	 * projectName and companyName are plain strings, not taken from the project field.
	 */
	private String	projectName;
	private String	companyName;
	private long	teamId;
	private String	teamName;
	private String	comment;
	/**
	 * Reads 0 until setNextStepId is called.
	 */
	private long	nextStepId;
	private Project	project;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getActionDate() {
		return actionDate;
	}

	public void setActionDate(long actionDate) {
		this.actionDate = actionDate;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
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

	public long getProjectActionId() {
		return projectActionId;
	}

	public void setProjectActionId(long projectActionId) {
		this.projectActionId = projectActionId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public long getTeamId() {
		return teamId;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getNextStepId() {
		return nextStepId;
	}

	public void setNextStepId(long nextStepId) {
		this.nextStepId = nextStepId;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}
}
