/*
 * Holds one itinerary as a serializable record of string fields: title, description, time, level
 * and three visu flags.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * An itinerary. visu1 to visu3 are "true" when the matching tab is shown.
 */
public class Itinary implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	id;
	private String	title;
	private String	description;
	/**
	 * time and level are free strings, so no number or format is enforced on them.
	 */
	private String	time;
	private String	level;
	/**
	 * Stored as any string, so a caller testing them must compare text; null and any other text
	 * are kept exactly as given.
	 */
	private String	visu1;
	private String	visu2;
	private String	visu3;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getVisu1() {
		return visu1;
	}

	public void setVisu1(String visu1) {
		this.visu1 = visu1;
	}

	public String getVisu2() {
		return visu2;
	}

	public void setVisu2(String visu2) {
		this.visu2 = visu2;
	}

	public String getVisu3() {
		return visu3;
	}

	public void setVisu3(String visu3) {
		this.visu3 = visu3;
	}
}
