/*
 * Stores project team members in the project_team table through the ContentResolver, using one
 * cached instance built on the application context. A member is tied to a project only by its
 * project_id column. getByProjectId reads members back sorted by name without regard to case.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.ProjectTeam;

import java.util.ArrayList;
import java.util.List;

public class ProjectTeamTableAdapter {

	private Context mContext;
	private static ProjectTeamTableAdapter mInstance;
	
	public final static String TABLE_NAME = "project_team";
	
	public static String COL_ID = "id";
	public static String COL_PROJECT_ID = "project_id";
	public static String COL_NAME = "name";
	public static String COL_TEL = "tel";
	public static String COL_EMAIL = "email";
	
	/**
	 * id is not declared a primary key, so the table can hold several rows with the same id.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			COL_ID + " integer, " + 
			COL_PROJECT_ID + " integer, " +
			COL_NAME + " text, " + 
			COL_TEL + " text, " + 
			COL_EMAIL + " text)";
	
	private ProjectTeamTableAdapter(Context context) {
		mContext = context;
	}

	public static ProjectTeamTableAdapter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ProjectTeamTableAdapter(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Inserts every member in one bulkInsert with no existence check, so adding a member already
	 * stored creates a second row.
	 */
	public int add(List<ProjectTeam> list) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		ContentValues[] contentValuesArray = new ContentValues[list.size()];
		for (int i=0; i<list.size(); i++) {
			ProjectTeam item = list.get(i);
			ContentValues contentValues = new ContentValues();
			
			contentValues.put(COL_ID, item.getId());
			contentValues.put(COL_PROJECT_ID, item.getProjectId());
			contentValues.put(COL_NAME, item.getName());
			contentValues.put(COL_TEL, item.getTel());
			contentValues.put(COL_EMAIL, item.getEmail());
			
			contentValuesArray[i] = contentValues;
		}
		ContentResolver contentResolver = mContext.getContentResolver();
		return contentResolver.bulkInsert(uri, contentValuesArray);
	}
	
	/**
	 * Checks for a row with this id and then updates or inserts. Because ids are not unique here,
	 * the update rewrites every row sharing the id. The returned id is the item's own, unchanged.
	 */
	public long addOrUpdate(ProjectTeam item) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(COL_ID, item.getId());
		contentValues.put(COL_PROJECT_ID, item.getProjectId());
		contentValues.put(COL_NAME, item.getName());
		contentValues.put(COL_TEL, item.getTel());
		contentValues.put(COL_EMAIL, item.getEmail());
		
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] {COL_ID}, COL_ID + "=" + item.getId(), null, null);
		if (cursor.moveToFirst()) {
			mContext.getContentResolver().update(uri, contentValues, COL_ID + "=" + item.getId(), null);
		} else {
			mContext.getContentResolver().insert(uri, contentValues);
		}
			
		cursor.close();
		
		return item.getId();
	}
	
	/**
	 * Deletes all rows; returns false when the table was already empty.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return value > 0;
	}

	public ArrayList<ProjectTeam> getByProjectId(long projectId) {
		ArrayList<ProjectTeam> list = new ArrayList<ProjectTeam>();
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, COL_PROJECT_ID + "=" + projectId, null, "UPPER(" + COL_NAME + ") ASC");
		while (cursor.moveToNext()) {
			ProjectTeam object = new ProjectTeam();
			object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
			// The project id comes from the argument rather than the cursor, which is equivalent
			// because the query filters on that same value.
			object.setProjectId(projectId);
			object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
			object.setTel(cursor.getString(cursor.getColumnIndex(COL_TEL)));
			object.setEmail(cursor.getString(cursor.getColumnIndex(COL_EMAIL)));
			list.add(object);
		}
		
		cursor.close();
		
		return list;
	}
	
}
