/*
 * Holds one project as a serializable bean with a start date, status, step, priority and type
 * numbers, display names for company, contact, function and manager, and optional Company and
 * Contact objects. Plain accessors store values as given. The two id getters check whether the
 * matching object is set, so the order of setCompanyId and setCompany calls does not change the
 * result: an attached object always wins.
 */
package com.pribedor.placeapp.objects.crm;

import java.io.Serializable;

/**
 * getContactId and getCompanyId follow the attached contact / company when there is one: projects read
 * from the DB only get setContact / setCompany.
 */
public class Project implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	id;
	private String	name;
	private long	dateBegin;
	private int		status;
	private long	stepId;
	private long	priorityLevel;
	private String	projectComment;
	private long	companyId;
	/**
	 * The names are never read from the attached objects: getCompanyName and getContactName return
	 * only what their setters stored.
	 */
	private String	companyName;
	private long	contactId;
	private String	contactName;
	private String	functionName;
	private String	managerName;
	private long	projectType;
	private Company	company;
	private Contact	contact;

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

	public long getDateBegin() {
		return dateBegin;
	}

	public void setDateBegin(long dateBegin) {
		this.dateBegin = dateBegin;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getStepId() {
		return stepId;
	}

	public void setStepId(long stepId) {
		this.stepId = stepId;
	}

	public long getPriorityLevel() {
		return priorityLevel;
	}

	public void setPriorityLevel(long priorityLevel) {
		this.priorityLevel = priorityLevel;
	}

	public String getProjectComment() {
		return projectComment;
	}

	public void setProjectComment(String projectComment) {
		this.projectComment = projectComment;
	}

	public long getCompanyId() {
		// Example: after setCompanyId(5) and setCompany(c) with c.getId() == 9 this returns 9;
		// after setCompany(null) it returns 5 again, because the stored companyId is never
		// overwritten.
		return company != null ? company.getId() : companyId;
	}

	/**
	 * Only stores the id; while a company object is attached, this value is not what getCompanyId
	 * returns.
	 */
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public long getContactId() {
		// Same rule as getCompanyId: a contact with id 12 hides a stored contactId of 3, and
		// clearing the contact brings 3 back.
		return contact != null ? contact.getId() : contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public long getProjectType() {
		return projectType;
	}

	public void setProjectType(long projectType) {
		this.projectType = projectType;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
