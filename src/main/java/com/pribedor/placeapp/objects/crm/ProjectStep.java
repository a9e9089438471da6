/*
 * Describes one project step by id, name, status and order, and holds the list of Project objects
 * in that step.
 */
package com.pribedor.placeapp.objects.crm;

import java.util.ArrayList;

public class ProjectStep {
	private long				id;
	private String				name;
	private int					status;
	private int					order;
	/**
	 * Null until setProjects is called; setProjects keeps the caller's own list, so later changes
	 * to that list show through getProjects.
	 */
	private ArrayList<Project>	projects;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public ArrayList<Project> getProjects() {
		return projects;
	}

	public void setProjects(ArrayList<Project> projects) {
		this.projects = projects;
	}
}
