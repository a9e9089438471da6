/*
 * Holds one project quote as a serializable bean: reference, status, two long dates, creator,
 * contact, language and category names, money unit, condition strings and totals. Each field is
 * stored and returned unchanged by its accessor.
 */
package com.pribedor.placeapp.objects.crm;

import java.io.Serializable;

public class ProjectQuote implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	id;
	private String	reference;
	/**
	 * validateDate and sendDate are longs that read 0 when never set.
	 */
	private long	validateDate;
	/**
	 * An int whose codes are not defined in this class; it reads 0 until set.
	 */
	private int		status;
	private String	creatorName;
	private String	moneyUnit;
	private String	categoryName;
	private String	condition;
	/**
	 * Both totals are kept as strings, so no arithmetic or formatting happens here; a caller that
	 * computes with them must parse them and handle text that is not a number.
	 */
	private String	totalHT;
	private String	totalTTC;
	private String	payCondition;
	private long	sendDate;
	/**
	 * Linked to its project only by id, with no Project object, so the project has to be looked up
	 * separately.
	 */
	private long	projectId;
	private String	contactName;
	private String	languageName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public long getValidateDate() {
		return validateDate;
	}

	public void setValidateDate(long validateDate) {
		this.validateDate = validateDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getMoneyUnit() {
		return moneyUnit;
	}

	public void setMoneyUnit(String moneyUnit) {
		this.moneyUnit = moneyUnit;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getTotalHT() {
		return totalHT;
	}

	public void setTotalHT(String totalHT) {
		this.totalHT = totalHT;
	}

	public String getTotalTTC() {
		return totalTTC;
	}

	public void setTotalTTC(String totalTTC) {
		this.totalTTC = totalTTC;
	}

	public String getPayCondition() {
		return payCondition;
	}

	public void setPayCondition(String payCondition) {
		this.payCondition = payCondition;
	}

	public long getSendDate() {
		return sendDate;
	}

	public void setSendDate(long sendDate) {
		this.sendDate = sendDate;
	}

	public long getProjectId() {
		return projectId;
	}

	public void setProjectId(long projectId) {
		this.projectId = projectId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}
}
