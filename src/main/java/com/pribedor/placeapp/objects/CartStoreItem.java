package com.pribedor.placeapp.objects;

/**
 * A store item in the cart, with the quantity ordered.
 */
public class CartStoreItem extends StoreItem {
	private static final long	serialVersionUID	= 1L;

	/**
	 * count is 0 until set, and setCount accepts any int, including 0 or negative values.
	 */
	private int					count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
