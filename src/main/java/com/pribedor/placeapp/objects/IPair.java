package com.pribedor.placeapp.objects;

/**
 * A key and value pair, such as one config entry or a cart order's id and number.
 */
public class IPair {
	/**
	 * Both items are untyped Objects, so readers must cast them and check for null.
	 */
	private Object	firstItem;
	private Object	secondItem;

	public Object getFirstItem() {
		return firstItem;
	}

	public void setFirstItem(Object firstItem) {
		this.firstItem = firstItem;
	}

	public Object getSecondItem() {
		return secondItem;
	}

	public void setSecondItem(Object secondItem) {
		this.secondItem = secondItem;
	}
}
