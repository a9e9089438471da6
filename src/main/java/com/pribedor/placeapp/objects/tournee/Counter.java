/*
 * Serializable counter reading for a tour, keyed by tourCode and counterCode. It holds a
 * description, a value kept as text, a date and a begin/end pair of float positions.
 */
package com.pribedor.placeapp.objects.tournee;

import java.io.Serializable;

public class Counter implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	tourCode;
	private String	counterCode;
	private String	description;
	/**
	 * A String, so numbers are neither parsed nor checked here.
	 */
	private String	value;
	private long	date;
	/**
	 * beginPK and endPK are floats that read 0.0 until set; no order between them is enforced.
	 */
	private float	beginPK;
	private float	endPK;

	public String getTourCode() {
		return tourCode;
	}

	public void setTourCode(String tourCode) {
		this.tourCode = tourCode;
	}

	public String getCounterCode() {
		return counterCode;
	}

	public void setCounterCode(String counterCode) {
		this.counterCode = counterCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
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
