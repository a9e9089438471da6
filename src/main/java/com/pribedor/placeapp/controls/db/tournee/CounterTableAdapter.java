/*
 * Stores counter rows for tours in the counter table through the app's content resolver, reached
 * by a lazily created singleton holding the application context. Writes only ever insert, while
 * remove deletes every counter of one tour code and clear empties the table. getByTourCode reads a
 * tour's counters sorted by code and builds each one with getCounterFromCursor.
 */
package com.pribedor.placeapp.controls.db.tournee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.tournee.Counter;

import java.util.ArrayList;

public class CounterTableAdapter {
	public static final String TABLE_NAME = "counter";
	private static CounterTableAdapter mInstance;
	private Context mContext;

	// Columns
	public static String COL_TOUR_CODE = "tour_code";
	public static String COL_CODE = "code";
	public static String COL_DESCRIPTION = "description";
	public static String COL_BEGIN_PK = "beginPK";
	public static String COL_END_PK = "endPK";
	public static String COL_DATE = "date";
	public static String COL_VALUE = "value";

	/**
	 * The table has no primary key or unique column, so identical rows can coexist. beginPK and
	 * endPK default to 0 and date to 0.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COL_CODE + " text, " + COL_TOUR_CODE
			+ " text, " + COL_DESCRIPTION + " text, "
			+ COL_BEGIN_PK + " float default 0,"
			+ COL_END_PK + " float default 0,"
			+ COL_DATE + " integer default 0,"
			+ COL_VALUE + " text)";

	private CounterTableAdapter(Context context) {
		mContext = context;
	}

	public static CounterTableAdapter getInstance(Context context) {
		if (mInstance == null)
			mInstance = new CounterTableAdapter(context.getApplicationContext());
		return mInstance;
	}

	/**
	 * Add counter
	 * 
	 * @param counter
	 */
	public void addOrUpdate(Counter counter) {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		ContentValues values = new ContentValues();
		values.put(COL_TOUR_CODE, counter.getTourCode());
		values.put(COL_CODE, counter.getCounterCode());
		values.put(COL_DESCRIPTION, counter.getDescription());
		values.put(COL_DATE, counter.getDate());
		values.put(COL_VALUE, counter.getValue());
		values.put(COL_BEGIN_PK, counter.getBeginPK());
		values.put(COL_END_PK, counter.getEndPK());
		// Always inserts, whatever rows already exist, so saving the same counter twice leaves two
		// rows until remove or clear deletes them.
		mContext.getContentResolver().insert(mUri, values);
	}

	/**
	 * Clear all counter
	 * 
	 * @return
	 */
	public boolean clear() {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Returns true only when at least one row was deleted, so an empty table gives false.
		int value = mContext.getContentResolver().delete(mUri, null, null);
		return value > 0 ? true : false;
	}

	/**
	 * Remove the counter associated to the specified tour code
	 * 
	 * @param tourCode
	 * @return
	 */
	public boolean remove(String tourCode) {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Deletes all counters with this tour code; false when there were none.
		int value = mContext.getContentResolver().delete(mUri, COL_TOUR_CODE + "=?", new String[] { tourCode });
		return value > 0 ? true : false;
	}

	/**
	 * Get counter list associated to the specified tour code
	 * 
	 * @param countCode
	 * @return
	 */
	public ArrayList<Counter> getByTourCode(String countCode) {
		ArrayList<Counter> arrays = new ArrayList<Counter>();

		Uri mIntUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		// The countCode argument is matched against the tour code column, and the tour's counters
		// come back sorted by counter code.
		Cursor cursor = mContext.getContentResolver().query(mIntUri, null,
				COL_TOUR_CODE + "=?", new String[] { countCode }, COL_CODE);
		while (cursor.moveToNext()) {
			Counter count = getCounterFromCursor(cursor);
			arrays.add(count);
		}
		cursor.close();

		return arrays;
	}

	/**
	 * Get counter instance from cursor element
	 * 
	 * @param cursor
	 * @return
	 */
	public Counter getCounterFromCursor(Cursor cursor) {
		// Reads all seven columns by name, so the cursor must include every one; the queries here
		// pass a null projection, which returns them all.
		Counter object = new Counter();
		object.setTourCode(cursor.getString(cursor.getColumnIndex(COL_TOUR_CODE)));
		object.setCounterCode(cursor.getString(cursor.getColumnIndex(COL_CODE)));
		object.setDescription(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
		object.setDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
		object.setValue(cursor.getString(cursor.getColumnIndex(COL_VALUE)));
		// Both PK values are read back as floats, matching the float columns they were stored in.
		object.setBeginPK(cursor.getFloat(cursor.getColumnIndex(COL_BEGIN_PK)));
		object.setEndPK(cursor.getFloat(cursor.getColumnIndex(COL_END_PK)));
		return object;
	}
}
