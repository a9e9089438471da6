/*
 * Fixes an id, an icon int and a title at construction; with no setters, the values cannot change
 * afterwards.
 */
package com.pribedor.placeapp.objects.crm;

public class MenuItem {
	private int		id;
	private int		icon;
	private String	title;

	public MenuItem(int id, int icon, String title) {
		this.id = id;
		this.icon = icon;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
