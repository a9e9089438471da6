/*
 * Holds one intranet group as serializable state: id, name, description, seven show flags, type
 * and access type, and several int version counters. The flags and strings can be read back; the
 * type and access rules named in the class comment are not applied anywhere in this class, so
 * callers must apply them.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * An intranet group. Type "SP" cannot be opened; access type "LC" or "FR" is read-only.
 */
public class IntranetGroup implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	id;
	/**
	 * The version counters are ints that start at 0 until their setters run.
	 */
	private int	groupVersion;
	/**
	 * Each show flag is a plain boolean that defaults to false, so a group built without calling
	 * these setters reports every section as off.
	 */
	private boolean	showForm;
	private boolean	showDocument;
	private boolean	showEvent;
	private boolean	showMember;
	private boolean	showMessage;
	private boolean	showPhoto;
	private boolean	showSurvey;
	private String	name;
	private String	description;
	private int	formVerion;
	private int	surveyVersion;
	private int	documentVersion;
	private int	photoVersion;
	/**
	 * Both type and accessType are free strings with no check on set, so any code, or null, is
	 * stored as given.
	 */
	private String	type;
	private String	accessType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setGroupVersion(int groupVersion) {
		this.groupVersion = groupVersion;
	}

	public boolean isShowForm() {
		return showForm;
	}

	public void setShowForm(boolean showForm) {
		this.showForm = showForm;
	}

	public boolean isShowDocument() {
		return showDocument;
	}

	public void setShowDocument(boolean showDocument) {
		this.showDocument = showDocument;
	}

	public boolean isShowEvent() {
		return showEvent;
	}

	public void setShowEvent(boolean showEvent) {
		this.showEvent = showEvent;
	}

	public boolean isShowMember() {
		return showMember;
	}

	public void setShowMember(boolean showMember) {
		this.showMember = showMember;
	}

	public boolean isShowMessage() {
		return showMessage;
	}

	public void setShowMessage(boolean showMessage) {
		this.showMessage = showMessage;
	}

	public boolean isShowPhoto() {
		return showPhoto;
	}

	public void setShowPhoto(boolean showPhoto) {
		this.showPhoto = showPhoto;
	}

	public boolean isShowSurvey() {
		return showSurvey;
	}

	public void setShowSurvey(boolean showSurvey) {
		this.showSurvey = showSurvey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFormVerion(int formVerion) {
		this.formVerion = formVerion;
	}

	public void setSurveyVersion(int surveyVersion) {
		this.surveyVersion = surveyVersion;
	}

	public void setDocumentVersion(int documentVersion) {
		this.documentVersion = documentVersion;
	}

	public void setPhotoVersion(int photoVersion) {
		this.photoVersion = photoVersion;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccessType() {
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}
}
