/*
 * Keeps the list of project types in the project_type table through the ContentResolver, using one
 * cached instance built on the application context. Types are written one at a time with
 * addOrUpdate or in bulk with add, and getAll reads them back sorted by name without regard to
 * case.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.ProjectType;

import java.util.ArrayList;
import java.util.List;

public class ProjectTypeTableAdapter {

	private Context mContext;
	private static ProjectTypeTableAdapter mInstance;
	
	public final static String TABLE_NAME = "project_type";
	
	public static String COL_ID = "id";
	public static String COL_NAME = "name";
	
	/**
	 * id is the primary key, so each type id names at most one row.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			COL_ID + " integer primary key, " + 
			COL_NAME + " text)";

	private ProjectTypeTableAdapter(Context context) {
		mContext = context;
	}

	public static ProjectTypeTableAdapter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ProjectTypeTableAdapter(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Writes each type's id and name unchanged in one bulkInsert, and returns the inserted-row
	 * count that bulkInsert reports.
	 */
	public int add(List<ProjectType> list) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		ContentValues[] contentValuesArray = new ContentValues[list.size()];
		for (int i=0; i<list.size(); i++) {
			ProjectType item = list.get(i);
			ContentValues contentValues = new ContentValues();
			
			contentValues.put(COL_ID, item.getId());
			contentValues.put(COL_NAME, item.getName());
			
			contentValuesArray[i] = contentValues;
		}
		ContentResolver contentResolver = mContext.getContentResolver();
		return contentResolver.bulkInsert(uri, contentValuesArray);
	}
	
	/**
	 * Looks up the id first, then updates the existing row or inserts a new one. The id is never
	 * changed, so the returned value always equals the argument's id.
	 */
	public long addOrUpdate(ProjectType category) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(COL_ID, category.getId());
		contentValues.put(COL_NAME, category.getName());
		
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] {COL_ID}, COL_ID + "=" + category.getId(), null, null);
		if (cursor.moveToFirst()) {
			mContext.getContentResolver().update(uri, contentValues, COL_ID + "=" + category.getId(), null);
		} else {
			mContext.getContentResolver().insert(uri, contentValues);
		}
		
		cursor.close();
		
		return category.getId();
	}
	
	/**
	 * Empties the table; true only if at least one row was removed.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return value > 0;
	}

	public ArrayList<ProjectType> getAll() {
		ArrayList<ProjectType> list = new ArrayList<ProjectType>();
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, "UPPER(" + COL_NAME + ") ASC");
		while (cursor.moveToNext()) {
			ProjectType object = new ProjectType();
			object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
			object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
			list.add(object);
		}
		
		cursor.close();
		
		return list;
	}
	
}
