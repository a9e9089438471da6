/*
 * Stores card life entries for local reports in the cardLife table through the app's content
 * resolver, reached by a lazily created singleton that holds the application context. addOrUpdate
 * picks among three paths: update by local row id, update by report id plus code, or insert, which
 * writes the new row id back into the object. The isUpdated column marks entries changed locally,
 * and setSubmitted resets it for one report and replaces null codes with an empty string. Reads
 * build CardLife objects with getCardLifeFromCursor, which also carries the row id, so objects
 * read back take the id path on their next save.
 */
package com.pribedor.placeapp.controls.db.tournee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.tournee.CardLife;

import java.util.ArrayList;

public class CardLifeTableAdapter {
	public static final String TABLE_NAME = "cardLife";
	private static CardLifeTableAdapter mInstance;
	private Context mContext;

	// Columns
	public static String COL_ID = "id";
	public static String COL_LOCAL_REPORT_ID = "local_reportId";
	public static String COL_CODE = "code";
	public static String COL_DESCRIPTION = "description";
	public static String COL_LONG_DESCRIPTION = "longDescription";
	public static String COL_UPDATED_DATE = "updatedDate";
	public static String COL_IS_UPDATED = "isUpdated";

	/**
	 * Only id is unique; nothing stops two rows sharing a report id and code, so the
	 * report-and-code update in addOrUpdate can change several rows. The date and flag default to
	 * 0.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + COL_ID
			+ " integer primary key autoincrement, " + COL_LOCAL_REPORT_ID
			+ " integer, " + COL_CODE + " text, " + COL_DESCRIPTION + " text,"
			+ COL_LONG_DESCRIPTION + " text," + COL_UPDATED_DATE
			+ " integer default 0, " + COL_IS_UPDATED + " integer default 0)";

	private CardLifeTableAdapter(Context context) {
		mContext = context;
	}

	public static CardLifeTableAdapter getInstance(Context context) {
		if (mInstance == null)
			mInstance = new CardLifeTableAdapter(context.getApplicationContext());
		return mInstance;
	}

	/**
	 * Add or update card life
	 * 
	 * @param cardLife
	 */
	public void addOrUpdate(CardLife cardLife) {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		ContentValues values = new ContentValues();
		values.put(COL_CODE, cardLife.getLifeCode());
		values.put(COL_DESCRIPTION, cardLife.getDescription());
		values.put(COL_LONG_DESCRIPTION, cardLife.getLongDescription());
		values.put(COL_LOCAL_REPORT_ID, cardLife.getLocalReportId());
		values.put(COL_UPDATED_DATE, cardLife.getDate());

		// A nonzero local id means the object came from this table; that row is updated by id and
		// always marked as updated.
		if (cardLife.getLocalId() != 0) {
			values.put(COL_IS_UPDATED, 1);
			mContext.getContentResolver().update(mUri, values,
					COL_ID + "= " + cardLife.getLocalId(), null);
		} else {
			// On the report-and-code path, only entries without a code get the flag set; for
			// others the flag column is not written, so a matched row keeps its value and a new
			// row gets the default 0.
			if (cardLife.getLifeCode() == null)
				values.put(COL_IS_UPDATED, 1);
			int value = mContext.getContentResolver().update(
					mUri,
					values,
					COL_LOCAL_REPORT_ID + "=? AND " + COL_CODE + "=?",
					new String[] {
							String.valueOf(cardLife.getLocalReportId()),
							cardLife.getLifeCode() });

			// When no row matched, the entry is inserted and the last segment of the returned URI
			// is parsed as the new id; for example, a URI ending in /42 sets local id 42, so the
			// next save takes the id path.
			if (value == 0) {
				Uri uri = mContext.getContentResolver().insert(mUri, values);
				cardLife.setLocalId(Long.parseLong(uri.getLastPathSegment()));
			}
		}
	}

	/**
	 * Clear all cardLife
	 * 
	 * @return
	 */
	public boolean clear() {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		int value = mContext.getContentResolver().delete(mUri, null, null);
		return value > 0 ? true : false;
	}

	/**
	 * Set cardLife as submitted
	 * 
	 * @param localReportId
	 */
	public void setSubmitted(long localReportId) {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		ContentValues contentValues = new ContentValues();
		// The first update clears the flag on every row of the report.
		contentValues.put(COL_IS_UPDATED, 0);
		mContext.getContentResolver().update(mUri, contentValues,
				COL_LOCAL_REPORT_ID + "=" + localReportId, null);

		// give an empty code to the entries that have none
		contentValues.put(COL_CODE, "");
		mContext.getContentResolver().update(
				mUri,
				contentValues,
				COL_LOCAL_REPORT_ID + "=" + localReportId + " AND " + COL_CODE
						+ " IS NULL", null);
	}

	/**
	 * Remove cardLife associated to the localReport
	 * 
	 * @param localReportId
	 * @return
	 */
	public boolean remove(long localReportId) {
		Uri mUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);
		// The long report id is joined into the selection text, so no selection arguments are
		// needed.
		int value = mContext.getContentResolver().delete(mUri,
				COL_LOCAL_REPORT_ID + "=" + localReportId, null);
		return value > 0 ? true : false;
	}

	/**
	 * Get all life cards
	 * 
	 * @return
	 */
	public ArrayList<CardLife> getAll() {
		ArrayList<CardLife> arrays = new ArrayList<CardLife>();

		Uri mIntUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				TABLE_NAME);

		// No sort order is given, so rows come back in whatever order the provider returns.
		Cursor cursor = mContext.getContentResolver().query(mIntUri, null,
				null, null, null);
		while (cursor.moveToNext()) {
			arrays.add(getCardLifeFromCursor(cursor));
		}
		cursor.close();

		return arrays;
	}

	/**
	 * Get all life cards associated to local report specified
	 * 
	 * @param localReportId
	 * @return
	 */
	public ArrayList<CardLife> getAll(long localReportId) {
		ArrayList<CardLife> arrays = new ArrayList<CardLife>();

		Uri mIntUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,
				CardLifeTableAdapter.TABLE_NAME);

		// Rows of one report come back sorted by code.
		Cursor cursor = mContext.getContentResolver().query(mIntUri, null,
				COL_LOCAL_REPORT_ID + "=" + localReportId, null, COL_CODE);
		while (cursor.moveToNext()) {
			CardLife cardLife = getCardLifeFromCursor(cursor);
			arrays.add(cardLife);
		}
		cursor.close();

		return arrays;
	}

	/**
	 * Get cardLife instance from cursor element
	 * 
	 * @param cursor
	 * @return
	 */
	public CardLife getCardLifeFromCursor(Cursor cursor) {
		CardLife object = new CardLife();
		object.setLocalId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
		object.setLifeCode(cursor.getString(cursor.getColumnIndex(COL_CODE)));
		object.setLocalReportId(cursor.getLong(cursor
				.getColumnIndex(COL_LOCAL_REPORT_ID)));
		object.setDescription(cursor.getString(cursor
				.getColumnIndex(COL_DESCRIPTION)));
		object.setLongDescription(cursor.getString(cursor
				.getColumnIndex(COL_LONG_DESCRIPTION)));
		object.setDate(cursor.getLong(cursor.getColumnIndex(COL_UPDATED_DATE)));
		// Only a stored value of exactly 1 counts as updated; 0 or any other value gives false.
		object.setUpdated(cursor.getInt(cursor.getColumnIndex(COL_IS_UPDATED)) == 1);
		return object;
	}
}
