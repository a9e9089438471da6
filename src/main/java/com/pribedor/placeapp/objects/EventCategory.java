/*
 * A Serializable holder for an event category's numeric id, title and logo value. The setters
 * store values unchecked.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class EventCategory implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	id;
	private String	title;
	private String	logo;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
