/*
 * Describes one theme entry by its ID, title, logo string and the ID of a parent theme, each with
 * a getter and a setter.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * An ads theme or sub-theme.
 */
public class SubTheme implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	ID;
	private String	title;
	private String	logo;
	/**
	 * The parent link, stored as a long; it reads 0 until setThemeID is called.
	 */
	private long	themeID;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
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

	public long getThemeID() {
		return themeID;
	}

	public void setThemeID(long themeID) {
		this.themeID = themeID;
	}
}
