/*
 * Pairs a language id with its title; the no-argument constructor leaves both null, the
 * two-argument one sets both at once.
 */
package com.pribedor.placeapp.objects;

public class Language {
	private String	ID;
	private String	title;

	public Language() {
	}

	public Language(String ID, String title) {
		this.ID = ID;
		this.title = title;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
