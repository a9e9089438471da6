/*
 * Maps ProjectStep objects to and from rows of the project_step table through the app's content
 * provider, using ContentProviderDB.CONTENT_URI with the table name appended. A lazily created
 * single instance keeps the application context. Writes turn getters into ContentValues, and reads
 * rebuild each ProjectStep from a cursor row through one private mapper. Both list queries sort on
 * the ord column ascending, so callers get steps in their stored order.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.ProjectStep;

import java.util.ArrayList;
import java.util.List;

public class ProjectStepTableAdapter {
	public static final String TABLE_NAME = "project_step";
	public static String COL_ID = "id";
	public static String COL_STATUS = "status";
	public static String COL_NAME = "name";
	/**
	 * ORDER is an SQL keyword, so a column of that name would need quoting in CREATE_TABLE and in
	 * the sort clauses below; ord avoids that.
	 */
	public static String COL_ORDER = "ord";
	
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+TABLE_NAME
			+" ("+COL_ID+" integer primary key, "
			+ COL_STATUS + " integer, "
			+ COL_NAME + " text, "
			+ COL_ORDER + " integer"
			+ ")";
	private static ProjectStepTableAdapter mInstance;
	private Context mContext;
	
	private ProjectStepTableAdapter(Context context){
		mContext = context;
	}
	/**
	 * Creates the instance on the first call from the application context; later calls return it
	 * and ignore their argument.
	 */
	public static ProjectStepTableAdapter getInstance(Context context){
		if(mInstance==null){
			mInstance = new ProjectStepTableAdapter(context.getApplicationContext());
		}
		return mInstance;
	}
	/**
	 * Sends every step in one bulkInsert and returns the count the provider reports. Ids are not
	 * checked for existing rows first.
	 */
	public int add(List<ProjectStep> items) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

		ContentValues[] contentValues = new ContentValues[items.size()];
		for (int i = 0; i < items.size(); i++) {
			ProjectStep item = items.get(i);

			ContentValues val = new ContentValues();
			val.put(COL_ID, item.getId());
			val.put(COL_NAME, item.getName());
			val.put(COL_STATUS, item.getStatus());
			val.put(COL_ORDER, item.getOrder());
			contentValues[i] = val;
		}
		
		int rows = mContext.getContentResolver().bulkInsert(uri, contentValues);
		return rows;
	}
	
	public long addOrUpdate(ProjectStep item) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		ContentValues val = new ContentValues();
		val.put(COL_ID, item.getId());
		val.put(COL_NAME, item.getName());
		val.put(COL_STATUS, item.getStatus());
		val.put(COL_ORDER, item.getOrder());
		
		// The single id column is enough to tell whether a row exists: a first row leads to an
		// update by id, no row leads to an insert.
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{COL_ID}, COL_ID+"="+item.getId(), null, null);
		if(cursor.moveToFirst()){
			mContext.getContentResolver().update(uri, val, COL_ID+"="+item.getId(), null);
		}else{
			mContext.getContentResolver().insert(uri, val);
		}
		cursor.close();
		// The step's own id is returned whichever branch ran.
		return item.getId();
	}
	
	public boolean clear(){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// True only if some row was deleted, so clearing an empty table returns false.
		int value = mContext.getContentResolver().delete(uri, null, null);
		return (value>0);
	}
	
	/**
	 * Null when no step has this id.
	 */
	public ProjectStep getById(long id){
		ProjectStep object = null;
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID+"="+id, null, null);
		if(cursor.moveToFirst()){
			object = getProjectStepByCursor(cursor);
		}
		
		cursor.close();
		return object;
	}
	public ArrayList<ProjectStep> getAll (){
		ArrayList<ProjectStep> results = new ArrayList<ProjectStep>();
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A null selection returns all steps, sorted by ord from lowest to highest.
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, COL_ORDER+" ASC");
		
		while(cursor.moveToNext()){
			ProjectStep object = getProjectStepByCursor(cursor);
			results.add(object);
		}
		cursor.close();
		
		return results;
	}
	public ArrayList<ProjectStep> getByStatus(int status){
		ArrayList<ProjectStep> results = new ArrayList<ProjectStep>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Only steps whose status equals the argument are returned, still sorted by ord. No match
		// gives an empty list.
		Cursor cursor = mContext.getContentResolver().query(uri, null, COL_STATUS+"="+status, null, COL_ORDER+" ASC");
		
		while(cursor.moveToNext()){
			ProjectStep object = getProjectStepByCursor(cursor);
			results.add(object);
		}
		cursor.close();
		
		return results;
	}
	
	
	
	/**
	 * The cursor must contain all four columns, as it does when the callers query with a null
	 * projection. Status and ord are read as ints and id as a long.
	 */
	private ProjectStep getProjectStepByCursor(Cursor cursor){
		ProjectStep object = new ProjectStep();
		object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
		object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
		object.setStatus(cursor.getInt(cursor.getColumnIndex(COL_STATUS)));
		object.setOrder(cursor.getInt(cursor.getColumnIndex(COL_ORDER)));
		return object;
	}

	
}
