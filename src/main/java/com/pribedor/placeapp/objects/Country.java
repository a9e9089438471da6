/*
 * Holds a country's string ID and its title.
 */
package com.pribedor.placeapp.objects;

public class Country {
	private String	ID;
	private String	title;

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

	/**
	 * Returns the title so that adapters which call toString show the country's name. Returns null
	 * when no title has been set.
	 */
	@Override
	public String toString() {
		return title;
	}
}
