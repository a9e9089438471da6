/*
 * Carries one feed entry's title, description, link and image URL as independent strings, each
 * null until set. It is Serializable, so whole entries can pass through Java serialization.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class RSS1Item implements Serializable {
	/**
	 * A fixed stream class id, kept for serialization compatibility.
	 */
	private static final long	serialVersionUID	= 1L;

	private String	title;
	private String	description;
	private String	link;
	private String	imageUrl;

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

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
