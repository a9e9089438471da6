/*
 * Mutable profile of a CRM client user: identity and contact strings, the linked client and CRM
 * ids, a project name, six long version counters, the project begin date and four boolean flags.
 * CRMClientConfigsHelper.saveUserInfo reads only id and name from it and persists those two;
 * nothing else in this object is stored by that helper. Unlike Project, this class is not
 * Serializable.
 */
package com.pribedor.placeapp.objects.crmclient;

public class UserInfo {
	/**
	 * This is the value CRMClientConfigsHelper stores as user_id and later returns from getUserId.
	 */
	private String	id;
	private String	name;
	private String	email;
	private String	clientId;
	private String	crmId;
	private String	projectName;
	/**
	 * templateVersion and projectVersion have no counterpart in Project; the four other counters
	 * match Project's current counters by name only, with no link in code.
	 */
	private long	templateVersion;
	private long	projectVersion;
	private long	messageVersion;
	private long	billVersion;
	private long	ticketVersion;
	private long	documentVersion;
	/**
	 * Like every long field here, projectBegin reads 0 until set.
	 */
	private long	projectBegin;
	/**
	 * Four flags, each false until set; unlike Project, there is no quote flag.
	 */
	private boolean	bill;
	private boolean	ticket;
	private boolean	message;
	private boolean	doc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getCrmId() {
		return crmId;
	}

	public void setCrmId(String crmId) {
		this.crmId = crmId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public long getTemplateVersion() {
		return templateVersion;
	}

	public void setTemplateVersion(long templateVersion) {
		this.templateVersion = templateVersion;
	}

	public long getProjectVersion() {
		return projectVersion;
	}

	public void setProjectVersion(long projectVersion) {
		this.projectVersion = projectVersion;
	}

	public long getMessageVersion() {
		return messageVersion;
	}

	public void setMessageVersion(long messageVersion) {
		this.messageVersion = messageVersion;
	}

	public long getBillVersion() {
		return billVersion;
	}

	public void setBillVersion(long billVersion) {
		this.billVersion = billVersion;
	}

	public long getTicketVersion() {
		return ticketVersion;
	}

	public void setTicketVersion(long ticketVersion) {
		this.ticketVersion = ticketVersion;
	}

	public long getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(long documentVersion) {
		this.documentVersion = documentVersion;
	}

	public long getProjectBegin() {
		return projectBegin;
	}

	public void setProjectBegin(long projectBegin) {
		this.projectBegin = projectBegin;
	}

	public boolean isBill() {
		return bill;
	}

	public void setBill(boolean bill) {
		this.bill = bill;
	}

	public boolean isTicket() {
		return ticket;
	}

	public void setTicket(boolean ticket) {
		this.ticket = ticket;
	}

	public boolean isMessage() {
		return message;
	}

	public void setMessage(boolean message) {
		this.message = message;
	}

	public boolean isDoc() {
		return doc;
	}

	public void setDoc(boolean doc) {
		this.doc = doc;
	}
}
