/*
 * Holds one team member of a project, with name, phone and email strings, and projectId linking
 * the member to its project.
 */
package com.pribedor.placeapp.objects.crm;

public class ProjectTeam {
	private long	id;
	private long	projectId;
	private String	name;
	/**
	 * The phone number is a String, so its formatting is kept and not checked.
	 */
	private String	tel;
	private String	email;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
