/*
 * Serializable value object for one form, carrying identifiers, text, version and status numbers,
 * response details, and its lists of exchanges and questions; setters store values without checks.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Form implements Serializable{
	/**
	 * Changing this value makes Form instances serialized before the change fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long	serialVersionUID	= 638862093545758921L;

	private long				id;
	private String				title;
	private String				type;
	private String				profileType;
	private String				responseId;
	private String				groupID;
	private String				logo;
	private String				description;
	private long				structId;
	private long				selectedStructId;
	private String				structName;
	private String				projectId;
	private int					pereID;
	private int					formVersion;
	private long				savedId;
	/**
	 * Starts at 0; nothing here limits which ints setStatus accepts.
	 */
	private int					status			= 0;
	private boolean				isEchange;
	private long				responseDate;
	private String				comment;
	private String				userName;
	private String				scanResult;

	/**
	 * Both lists are created empty in the constructor; for a Form to serialize, every element must
	 * itself be Serializable, or writeObject throws NotSerializableException.
	 */
	private ArrayList<FormExchange>	exchanges;
	private ArrayList<FormQuestion>	questions;

	public String getProfileType() {
		return profileType;
	}

	public void setProfileType(String profileType) {
		this.profileType = profileType;
	}

	/**
	 * Creates both lists so a new Form never returns null from getExchanges or getQuestions.
	 */
	public Form() {
		this.exchanges = new ArrayList<FormExchange>();
		this.questions = new ArrayList<FormQuestion>();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResponseId() {
		return responseId;
	}

	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}

	public String getScanResult() {
		return scanResult;
	}

	public void setScanResult(String scanResult) {
		this.scanResult = scanResult;
	}
	
	public long getSavedId() {
		return savedId;
	}

	public void setSavedId(long savedId) {
		this.savedId = savedId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isEchange() {
		return isEchange;
	}

	public void setEchange(boolean isEchange) {
		this.isEchange = isEchange;
	}

	public long getResponseDate() {
		return responseDate;
	}

	public void setResponseDate(long responseDate) {
		this.responseDate = responseDate;
	}

	/**
	 * Returns the live list, so adding to it changes this Form directly.
	 */
	public ArrayList<FormExchange> getExchanges() {
		return exchanges;
	}

	/**
	 * Empties and refills the existing list instead of replacing it, so a list obtained earlier
	 * from getExchanges sees the new elements; a null argument makes addAll throw
	 * NullPointerException.
	 */
	public void setExchanges(List<FormExchange> exchanges) {
		this.exchanges.clear();
		this.exchanges.addAll(exchanges);
	}
	
	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	
	public int getPereID() {
		return pereID;
	}

	public void setPereID(int pereID) {
		this.pereID = pereID;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getFormVersion() {
		return formVersion;
	}

	public void setFormVersion(int formVersion) {
		this.formVersion = formVersion;
	}

	public long getStructId() {
		return structId;
	}

	public void setStructId(long structId) {
		this.structId = structId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * Returns the live list; edits by the caller change this Form.
	 */
	public ArrayList<FormQuestion> getQuestions() {
		return questions;
	}

	/**
	 * Unlike setExchanges, keeps the caller's list itself, so later changes to it show up here,
	 * and null is stored as given, after which getQuestions returns null.
	 */
	public void setQuestions(ArrayList<FormQuestion> questions) {
		this.questions = questions;
	}

	public long getSelectedStructId() {
		return selectedStructId;
	}

	public void setSelectedStructId(long selectedStructId) {
		this.selectedStructId = selectedStructId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStructName() {
		return structName;
	}

	public void setStructName(String structName) {
		this.structName = structName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
