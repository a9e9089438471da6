/*
 * Serializable element of a tour report, keyed by tourCode, reportCode and its own code. It has a
 * parentCode link, four paired code/description levels N1 to N4, a serial number, manufacture,
 * voiceCode and a begin/end float pair. Each value is set and read on its own; nothing here builds
 * the levels from one another or from parentCode.
 */
package com.pribedor.placeapp.objects.tournee;

import java.io.Serializable;

public class Element implements Serializable {
	/**
	 * Kept at 1L. Report's elements list serializes these objects, so an incompatible field change
	 * here also breaks deserializing a Report that holds elements.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * tourCode and reportCode tie the element to its tour and report by value only; the setters
	 * check neither.
	 */
	private String	tourCode;
	private String	reportCode;
	private String	code;
	/**
	 * Names another element's code as text only; no object reference is kept and no cycle is
	 * checked.
	 */
	private String	parentCode;
	/**
	 * codeN1 to codeN4 pair with descriptionN1 to descriptionN4 by index; keeping each pair in
	 * step is up to the caller.
	 */
	private String	codeN1;
	private String	codeN2;
	private String	codeN3;
	private String	codeN4;
	private String	descriptionN1;
	private String	descriptionN2;
	private String	descriptionN3;
	private String	descriptionN4;
	private String	serialNumber;
	private String	manufacture;
	private String	voiceCode;
	/**
	 * beginPK and endPK read 0.0 until set, and nothing requires beginPK <= endPK.
	 */
	private float	beginPK;
	private float	endPK;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getCodeN1() {
		return codeN1;
	}

	public void setCodeN1(String codeN1) {
		this.codeN1 = codeN1;
	}

	public String getCodeN2() {
		return codeN2;
	}

	public void setCodeN2(String codeN2) {
		this.codeN2 = codeN2;
	}

	public String getCodeN3() {
		return codeN3;
	}

	public void setCodeN3(String codeN3) {
		this.codeN3 = codeN3;
	}

	public String getCodeN4() {
		return codeN4;
	}

	public void setCodeN4(String codeN4) {
		this.codeN4 = codeN4;
	}

	public String getDescriptionN1() {
		return descriptionN1;
	}

	public void setDescriptionN1(String descriptionN1) {
		this.descriptionN1 = descriptionN1;
	}

	public String getDescriptionN2() {
		return descriptionN2;
	}

	public void setDescriptionN2(String descriptionN2) {
		this.descriptionN2 = descriptionN2;
	}

	public String getDescriptionN3() {
		return descriptionN3;
	}

	public void setDescriptionN3(String descriptionN3) {
		this.descriptionN3 = descriptionN3;
	}

	public String getDescriptionN4() {
		return descriptionN4;
	}

	public void setDescriptionN4(String descriptionN4) {
		this.descriptionN4 = descriptionN4;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getManufacture() {
		return manufacture;
	}

	public void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	public String getVoiceCode() {
		return voiceCode;
	}

	public void setVoiceCode(String voiceCode) {
		this.voiceCode = voiceCode;
	}

	public float getBeginPK() {
		return beginPK;
	}

	public void setBeginPK(float beginPK) {
		this.beginPK = beginPK;
	}

	public float getEndPK() {
		return endPK;
	}

	public void setEndPK(float endPK) {
		this.endPK = endPK;
	}
}
