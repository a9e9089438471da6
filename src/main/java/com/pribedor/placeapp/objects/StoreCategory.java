/*
 * Describes a store category by its own ID, the ID of the store it belongs to, a title, a logo
 * string and a sort position, each with a getter and a setter.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class StoreCategory implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	ID;
	private long	storeID;
	private String	title;
	private String	logo;
	/**
	 * A long sort value; nothing here sorts by it or checks for repeats between categories.
	 */
	private long	order;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getStoreID() {
		return storeID;
	}

	public void setStoreID(long storeID) {
		this.storeID = storeID;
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

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}
}
