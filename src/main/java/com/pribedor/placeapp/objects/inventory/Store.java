/*
 * Serializable store entry with a location, a description, a site id, an error message and its
 * list of Inventory items.
 */
package com.pribedor.placeapp.objects.inventory;

import java.io.Serializable;
import java.util.ArrayList;

public class Store implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String					location;
	private String					description;
	private String					siteId;
	private String					errorMessage;
	/**
	 * Kept by reference: setInventories stores the caller's list and getInventories hands back the
	 * same one, so edits through either side change this store. It is null until set.
	 */
	private ArrayList<Inventory>	inventories;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public ArrayList<Inventory> getInventories() {
		return inventories;
	}

	public void setInventories(ArrayList<Inventory> inventories) {
		this.inventories = inventories;
	}
}
