/*
 * Serializable report within a tour. It holds a local id, tour and report codes, a date, and
 * begin/end positions, each a float with a separate string. It also holds descriptions, several
 * code strings, two pictures as name/path pairs, origin ids, three update flags, and lists of
 * CardLife and Element children. Every accessor is plain, so callers keep the flags, and the child
 * lists are shared by reference. Serializing a Report also serializes both lists, whose element
 * types are Serializable.
 */
package com.pribedor.placeapp.objects.tournee;

import java.io.Serializable;
import java.util.List;

public class Report implements Serializable {
	private static final long	serialVersionUID	= 1L;

	/**
	 * localId reads 0 until set. CardLife carries a localReportId of the same long type, and that
	 * number is the only link between them.
	 */
	private long			localId;
	private String			tourCode;
	private String			reportCode;
	/**
	 * A bare long with no unit fixed here; it is 0 until set.
	 */
	private long			reportDate;
	/**
	 * Each end has a float PK and a separate String Y; the two are set independently and are never
	 * converted into each other here.
	 */
	private float			beginPK;
	private String			beginY;
	private float			endPK;
	private String			endY;
	private String			description;
	private String			longDescription;
	private String			domainCode;
	private String			lineCode;
	private String			wayCode;
	private String			createCode;
	private String			receptionCode;
	private String			urgentCode;
	/**
	 * Two fixed picture slots, each a name plus a path; both stay null until their setters run.
	 */
	private String			picture1Name;
	private String			picture1Path;
	private String			picture2Name;
	private String			picture2Path;
	private String			multiId;
	private String			origRecordId;
	/**
	 * woclass and origSiteId are plain strings carried along; nothing here matches woclass against
	 * Tour's field of the same name.
	 */
	private String			woclass;
	private String			origSiteId;
	/**
	 * updatedPic1 and updatedPic2 flag each picture slot apart from updated. A changed picture can
	 * be marked without marking the whole report, or the reverse; all three start false.
	 */
	private boolean			updatedPic1;
	private boolean			updatedPic2;
	private boolean			updated;
	/**
	 * Declared as the List interface, so writing this Report out needs the stored list object
	 * itself to be serializable; ArrayList is, but a subList view of one is not.
	 */
	private List<CardLife>	cardLifes;
	/**
	 * Same reference rule as cardLifes: getElements returns the stored list itself, so adding to
	 * it changes this report. It is null until set.
	 */
	private List<Element>	elements;

	public long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public String getTourCode() {
		return tourCode;
	}

	public void setTourCode(String tourCode) {
		this.tourCode = tourCode;
	}

	public String getReportCode() {
		return reportCode;
	}

	public void setReportCode(String reportCode) {
		this.reportCode = reportCode;
	}

	public long getReportDate() {
		return reportDate;
	}

	public void setReportDate(long reportDate) {
		this.reportDate = reportDate;
	}

	public float getBeginPK() {
		return beginPK;
	}

	public void setBeginPK(float beginPK) {
		this.beginPK = beginPK;
	}

	public String getBeginY() {
		return beginY;
	}

	public void setBeginY(String beginY) {
		this.beginY = beginY;
	}

	public float getEndPK() {
		return endPK;
	}

	public void setEndPK(float endPK) {
		this.endPK = endPK;
	}

	public String getEndY() {
		return endY;
	}

	public void setEndY(String endY) {
		this.endY = endY;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getDomainCode() {
		return domainCode;
	}

	public void setDomainCode(String domainCode) {
		this.domainCode = domainCode;
	}

	public String getLineCode() {
		return lineCode;
	}

	public void setLineCode(String lineCode) {
		this.lineCode = lineCode;
	}

	public String getWayCode() {
		return wayCode;
	}

	public void setWayCode(String wayCode) {
		this.wayCode = wayCode;
	}

	public String getCreateCode() {
		return createCode;
	}

	public void setCreateCode(String createCode) {
		this.createCode = createCode;
	}

	public String getReceptionCode() {
		return receptionCode;
	}

	public void setReceptionCode(String receptionCode) {
		this.receptionCode = receptionCode;
	}

	public String getUrgentCode() {
		return urgentCode;
	}

	public void setUrgentCode(String urgentCode) {
		this.urgentCode = urgentCode;
	}

	public String getPicture1Name() {
		return picture1Name;
	}

	public void setPicture1Name(String picture1Name) {
		this.picture1Name = picture1Name;
	}

	public String getPicture1Path() {
		return picture1Path;
	}

	public void setPicture1Path(String picture1Path) {
		this.picture1Path = picture1Path;
	}

	public String getPicture2Name() {
		return picture2Name;
	}

	public void setPicture2Name(String picture2Name) {
		this.picture2Name = picture2Name;
	}

	public String getPicture2Path() {
		return picture2Path;
	}

	public void setPicture2Path(String picture2Path) {
		this.picture2Path = picture2Path;
	}

	public String getMultiId() {
		return multiId;
	}

	public void setMultiId(String multiId) {
		this.multiId = multiId;
	}

	public String getOrigRecordId() {
		return origRecordId;
	}

	public void setOrigRecordId(String origRecordId) {
		this.origRecordId = origRecordId;
	}

	public String getWoclass() {
		return woclass;
	}

	public void setWoclass(String woclass) {
		this.woclass = woclass;
	}

	public String getOrigSiteId() {
		return origSiteId;
	}

	public void setOrigSiteId(String origSiteId) {
		this.origSiteId = origSiteId;
	}

	public boolean isUpdatedPic1() {
		return updatedPic1;
	}

	public void setUpdatedPic1(boolean updatedPic1) {
		this.updatedPic1 = updatedPic1;
	}

	public boolean isUpdatedPic2() {
		return updatedPic2;
	}

	public void setUpdatedPic2(boolean updatedPic2) {
		this.updatedPic2 = updatedPic2;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	public List<CardLife> getCardLifes() {
		return cardLifes;
	}

	public void setCardLifes(List<CardLife> cardLifes) {
		this.cardLifes = cardLifes;
	}

	public List<Element> getElements() {
		return elements;
	}

	public void setElements(List<Element> elements) {
		this.elements = elements;
	}
}
