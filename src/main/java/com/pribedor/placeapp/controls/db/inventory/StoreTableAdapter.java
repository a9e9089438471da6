/*
 * Keeps one row per store location in the store table, reading and writing it through the app's
 * content resolver at ContentProviderDB.CONTENT_URI with the table name appended, which every
 * method rebuilds. A lazily created singleton holds the application context used for all resolver
 * calls. Reads turn rows into Store objects with getStoreFromCursor, and the list methods attach
 * each store's inventories by calling InventoryTableAdapter.getByLocation with its location.
 * Several methods pick stores by whether the inventory table has a row for that store code with
 * the updated flag equal to 1. clearNotUpdatedStore clears inventories before deleting the
 * matching store rows.
 */
package com.pribedor.placeapp.controls.db.inventory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.inventory.Store;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class StoreTableAdapter {
	public static final String TABLE_NAME = "store";
	/**
	 * Created on the first getInstance call; later calls return the same object and ignore the
	 * context they pass.
	 */
	private static StoreTableAdapter mInstance;
	private Context mContext;

	// Columns
	public static String COL_LOCATION = "location";
	public static String COL_DESCRIPTION = "description";
	public static String COL_SITE_ID = "site_id";
	public static String COL_ERROR_MESSAGE = "error";

	/**
	 * Location is the primary key, so the table holds at most one row per location; addOrUpdate
	 * and the location lookups rely on that.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COL_LOCATION + " text primary key, "
			+ COL_DESCRIPTION + " text, " + COL_SITE_ID + " text, "
			+ COL_ERROR_MESSAGE + " text)";

	private StoreTableAdapter(Context context) {
		mContext = context;
	}

	public static StoreTableAdapter getInstance(Context context) {
		if (mInstance == null)
			mInstance = new StoreTableAdapter(context.getApplicationContext());
		return mInstance;
	}

	/**
	 * Add or update store in local
	 * 
	 * @param store
	 */
	public void addOrUpdate(Store store) {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		ContentValues values = new ContentValues();
		values.put(COL_LOCATION, store.getLocation());
		values.put(COL_DESCRIPTION, store.getDescription());
		values.put(COL_SITE_ID, store.getSiteId());
		values.put(COL_ERROR_MESSAGE, store.getErrorMessage());

		// Checks first whether a row with this location exists, then either rewrites all four
		// columns of that row or inserts a new one. For example, saving location "A" twice leaves
		// one row holding the second call's description, site id and error.
		Cursor cursor = mContext.getContentResolver().query(mUri,
				new String[] { COL_LOCATION }, COL_LOCATION + "=?",
				new String[] { store.getLocation() }, null);
		if (cursor.moveToFirst())
			mContext.getContentResolver().update(mUri, values,
					COL_LOCATION + "=?",
					new String[] { store.getLocation() });
		else
			mContext.getContentResolver().insert(mUri, values);
		// The cursor is closed only after the write, once its moveToFirst result has been used.
		cursor.close();
	}

	/**
	 * Update the error message of the specified store
	 * 
	 * @param storeCode
	 * @param errorMessage
	 */
	public void updateError(String storeCode, String errorMessage) {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		ContentValues values = new ContentValues();
		values.put(COL_ERROR_MESSAGE, errorMessage);

		// Only the error column changes, and storeCode is matched against the location column; if
		// no store has that location, nothing is written and nothing is reported.
		mContext.getContentResolver().update(mUri, values,
				COL_LOCATION + "=?", new String[] { storeCode });
	}

	/**
	 * Check if the store exists or not
	 * 
	 * @param storeCode
	 * @return
	 */
	public boolean isExist(String storeCode) {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(mUri,
				new String[] { COL_LOCATION }, COL_LOCATION + "=?",
				new String[] { storeCode }, null);
		// moveToFirst returns true when the query returned at least one row, so an unknown code
		// gives false.
		boolean isExist = cursor.moveToFirst();
		cursor.close();
		return isExist;
	}

	/**
	 * Clear all stores
	 * 
	 * @return
	 */
	public boolean clear() {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// A null selection deletes every row; the result is true only if at least one row was
		// removed, so clearing an empty table returns false.
		int value = mContext.getContentResolver().delete(mUri, null, null);
		return value > 0 ? true : false;
	}

	/**
	 * Remove specified store from local
	 * 
	 * @param storeCode
	 * @return
	 */
	public boolean remove(String storeCode) {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// Returns false when no store had this location.
		int value = mContext.getContentResolver().delete(mUri,
				COL_LOCATION + "=?", new String[] { storeCode });
		return value > 0 ? true : false;
	}

	/**
	 * Get available stores list
	 * 
	 * @return
	 */
	public ArrayList<Store> getAll() {
		ArrayList<Store> arrays = new ArrayList<Store>();

		Uri mIntUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		// A null projection returns every column, which getStoreFromCursor needs; rows come sorted
		// by location.
		Cursor cursor = mContext.getContentResolver().query(mIntUri, null, null,
				null, COL_LOCATION);
		while (cursor.moveToNext()) {
			Store store = this.getStoreFromCursor(cursor);
			// Runs one extra inventory lookup per store to fill its inventory list.
			store.setInventories(InventoryTableAdapter.getInstance(mContext)
					.getByLocation(store.getLocation()));
			arrays.add(store);
		}
		cursor.close();

		return arrays;
	}

	/**
	 * Get available stores locations
	 * 
	 * @return
	 */
	public Set<String> getLocations() {
		// LinkedHashSet keeps the location order from the sorted query while dropping repeats.
		Set<String> locations = new LinkedHashSet<String>();

		Uri mIntUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		Cursor cursor = mContext.getContentResolver().query(mIntUri,
				new String[] { COL_LOCATION }, null, null, COL_LOCATION);
		while (cursor.moveToNext()) {
			locations.add(cursor.getString(0));
		}
		cursor.close();

		return locations;
	}

	/**
	 * Clear not updated stores
	 */
	public void clearNotUpdatedStore() {
		// Matches stores that have no inventory row with the updated flag at 1, including stores
		// with no inventory at all. For example, with inventory rows (S1, updated 1) and (S2,
		// updated 0), store S2 is matched and S1 is not.
		String selection = COL_LOCATION + " NOT IN (SELECT DISTINCT "
				+ InventoryTableAdapter.COL_STORE_CODE + " FROM inventory WHERE "
				+ InventoryTableAdapter.COL_IS_UPDATED + "=1)";

		Uri mIntUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		Cursor cursor = mContext.getContentResolver().query(mIntUri,
				new String[] { COL_LOCATION }, selection, null, COL_LOCATION);
		// Each matched store's inventories are cleared by store code before the store rows
		// themselves go.
		while (cursor.moveToNext()) {
			InventoryTableAdapter.getInstance(mContext).clear(
					cursor.getString(0));
		}
		cursor.close();

		// The delete reuses the same selection as the query above, so the rows it removes are
		// picked by the same rule.
		mContext.getContentResolver().delete(mIntUri, selection, null);
	}

	/**
	 * Get updated stores list
	 * 
	 * @return
	 */
	public ArrayList<Store> getUpdatedStores() {
		ArrayList<Store> arrays = new ArrayList<Store>();

		// The opposite rule to clearNotUpdatedStore: only stores with at least one inventory row
		// whose updated flag is 1.
		String selection = COL_LOCATION + " IN (SELECT DISTINCT "
				+ InventoryTableAdapter.COL_STORE_CODE + " FROM inventory WHERE "
				+ InventoryTableAdapter.COL_IS_UPDATED + "=1)";

		Uri mIntUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		Cursor cursor = mContext.getContentResolver().query(mIntUri, null,
				selection, null, COL_LOCATION);
		while (cursor.moveToNext()) {
			Store store = this.getStoreFromCursor(cursor);
			store.setInventories(InventoryTableAdapter.getInstance(mContext)
					.getByLocation(store.getLocation()));
			arrays.add(store);
		}
		cursor.close();

		return arrays;
	}

	/**
	 * Get stores with error
	 * 
	 * @return
	 */
	public ArrayList<Store> getErrorStores() {
		ArrayList<Store> arrays = new ArrayList<Store>();

		Uri mIntUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// Needs both a non-null error and an updated inventory row; an empty-string error counts
		// as not null and is included.
		Cursor cursor = mContext.getContentResolver().query(
				mIntUri,
				null,
				COL_ERROR_MESSAGE
						+ " IS NOT NULL AND "
						+ COL_LOCATION
						+ " IN (SELECT DISTINCT "
						+ InventoryTableAdapter.COL_STORE_CODE
						+ " FROM inventory WHERE "
						+ InventoryTableAdapter.COL_IS_UPDATED + "=1)", null,
				COL_LOCATION);

		while (cursor.moveToNext()) {
			Store mStore = this.getStoreFromCursor(cursor);
			mStore.setInventories(InventoryTableAdapter.getInstance(mContext)
					.getByLocation(mStore.getLocation()));
			arrays.add(mStore);
		}
		cursor.close();

		return arrays;
	}

	/**
	 * Get store from cursor
	 * 
	 * @param cursor
	 * @return
	 */
	public Store getStoreFromCursor(Cursor cursor) {
		// Looks up all four columns by name, so the cursor must include them all; a cursor from
		// getLocations, which selects only location, would not do.
		Store object = new Store();
		object.setLocation(cursor.getString(cursor
				.getColumnIndex(StoreTableAdapter.COL_LOCATION)));
		object.setDescription(cursor.getString(cursor
				.getColumnIndex(StoreTableAdapter.COL_DESCRIPTION)));
		object.setSiteId(cursor.getString(cursor
				.getColumnIndex(StoreTableAdapter.COL_SITE_ID)));
		object.setErrorMessage(cursor.getString(cursor
				.getColumnIndex(StoreTableAdapter.COL_ERROR_MESSAGE)));
		return object;
	}
}
