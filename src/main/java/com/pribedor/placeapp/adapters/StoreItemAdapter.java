package com.pribedor.placeapp.adapters;

import android.content.Context;

import com.pribedor.placeapp.objects.StoreItem;

import java.util.List;

/**
 * Store items of a sub-category, as list rows (item_store_item) or grid cells (the layout given);
 * bound like the linked items.
 */
public class StoreItemAdapter extends StoreLinkedItemAdapter {

	/**
	 * All binding comes from StoreLinkedItemAdapter, which picks the layout here.
	 */
	public StoreItemAdapter(Context context, List<StoreItem> items) {
		super(context, items);
	}

	/**
	 * resId is the layout inflated for each cell, such as a grid cell.
	 */
	public StoreItemAdapter(Context context, List<StoreItem> items, int resId) {
		super(context, items, resId);
	}
}
