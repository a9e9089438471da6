/*
 * Holds a survey's string id, title, description and logo, plus the eng flag, all readable and
 * settable.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * A survey; eng is true while the user can still take part.
 */
public class Survey implements Serializable {
	private static final long	serialVersionUID	= 1L;

	/**
	 * The id is a String, so compare values with equals, not with ==.
	 */
	private String	id;
	private String	title;
	/**
	 * False until setEng(true) is called.
	 */
	private boolean	eng;
	private String	description;
	private String	logo;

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

	public boolean isEng() {
		return eng;
	}

	public void setEng(boolean eng) {
		this.eng = eng;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
