/*
 * Holds one notification theme: its id, title and an email, all null until set. Not Serializable.
 */
package com.pribedor.placeapp.objects;

public class NotifyTheme {
	private String	id;
	private String	title;
	private String	email;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
