/*
 * Maps Project objects to rows of the project table and back, going through the ContentResolver at
 * a URI formed by appending the table name to ContentProviderDB.CONTENT_URI. One cached instance,
 * built on the application context, serves all callers. Writes flatten a project's nested company
 * and contact into id and name columns. Reads fill the flat fields with getProjectByCursor, then
 * attach full objects from CompanyTableAdapter and ContactTableAdapter when company_id or
 * contact_id is non-zero. Items saved with id 0 get a negative local id, and getProjectToSubmit
 * returns every row whose id is below zero.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectTableAdapter {

	private Context mContext;
	private static ProjectTableAdapter mInstance;
	
	public final static String TABLE_NAME = "project";
	
	public static String COL_ID = "id";
	public static String COL_NAME = "name";
	public static String COL_DATE_BEGIN = "date_begin";
	public static String COL_STATUS = "status";
	public static String COL_MANAGER = "manager";
	public static String COL_STEP_ID = "step_id";
	public static String COL_PRIORITY_LEVEL = "priority_level";
	public static String COL_COMPANY_ID = "company_id";
	public static String COL_COMPANY_NAME = "company_name";
	public static String COL_CONTACT_ID = "contact_id";
	public static String COL_CONTACT_NAME = "contact_name";
	public static String COL_CONTACT_FUNCTION_NAME = "function_name";
	public static String COL_COMMENT = "comment";
	
	/**
	 * The integer link columns default to 0, and the read methods treat 0 as "no linked company or
	 * contact". The column order here differs from the constant order, but every read looks
	 * columns up by name through getColumnIndex, so the order does not matter.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		    COL_ID + " integer primary key, " + 
		    COL_NAME + " text, " + 
		    COL_DATE_BEGIN + " integer, " +
		    COL_STATUS + " integer default 0, " + 
		    COL_STEP_ID + " integer default 0, " +
		    COL_PRIORITY_LEVEL + " integer default 0, " +
		    COL_MANAGER + " text, " +
		    COL_COMPANY_ID + " integer default 0, " +
		    COL_COMPANY_NAME + " text, " +
		    COL_CONTACT_ID + " integer default 0, " +
		    COL_CONTACT_NAME + " text, " +
		    COL_COMMENT + " text, " +
		    COL_CONTACT_FUNCTION_NAME + " text)";
	
	private ProjectTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Only the first caller's context is used, and only its application context is kept. The
	 * cached instance therefore never holds a shorter-lived context such as an activity.
	 */
	public static ProjectTableAdapter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ProjectTableAdapter(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Removes at most the one row whose primary key equals itemId; an unknown id deletes nothing.
	 */
	public void delete(long itemId) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		mContext.getContentResolver().delete(uri, COL_ID + "=" + itemId, null);
	}
	
	/**
	 * Repoints every project row whose contact_id equals oldContactId. The stored contact_name and
	 * function_name columns are left as they were.
	 */
	public void updateContactId(long oldContactId, long newContactId) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		ContentValues contentValues = new ContentValues();
		contentValues.put(COL_CONTACT_ID, newContactId);
		mContext.getContentResolver().update(uri, contentValues, COL_CONTACT_ID + "=" + oldContactId, null);
	}
	
	/**
	 * Repoints every project row whose company_id equals oldCompanyId, leaving company_name
	 * unchanged.
	 */
	public void updateCompanyId(long oldCompanyId, long newCompanyId) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		ContentValues contentValues = new ContentValues();
		contentValues.put(COL_COMPANY_ID, newCompanyId);
		mContext.getContentResolver().update(uri, contentValues, COL_COMPANY_ID + "=" + oldCompanyId, null);
	}
	
	/**
	 * Builds one ContentValues per project in list order and hands them all to a single
	 * bulkInsert. Ids are written exactly as given, so unlike addOrUpdate no local id is assigned
	 * here.
	 */
	public int add(List<Project> list) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		ContentValues[] contentValuesArray = new ContentValues[list.size()];
		for (int i=0; i<list.size(); i++) {
			Project item = list.get(i);
			ContentValues contentValues = new ContentValues();
			
			contentValues.put(COL_ID, item.getId());
			contentValues.put(COL_NAME, item.getName());
			contentValues.put(COL_DATE_BEGIN, item.getDateBegin());
			contentValues.put(COL_STATUS, item.getStatus());
			contentValues.put(COL_STEP_ID, item.getStepId());
			contentValues.put(COL_PRIORITY_LEVEL, item.getPriorityLevel());
			contentValues.put(COL_MANAGER, item.getManagerName());
			contentValues.put(COL_COMMENT, item.getProjectComment());
			
			// A nested Company object takes priority over the item's flat companyId and
			// companyName. For example, company 42 named "Acme" is stored as 42/"Acme" even if the
			// flat fields hold something else.
			if (item.getCompany() != null) {
				contentValues.put(COL_COMPANY_ID, item.getCompany().getId());
				contentValues.put(COL_COMPANY_NAME, item.getCompany().getName());
			} else {
				contentValues.put(COL_COMPANY_ID, item.getCompanyId());
				contentValues.put(COL_COMPANY_NAME, item.getCompanyName());
			}
			
			// With a nested contact, the name column gets first name, a space, then last name,
			// such as "Ann Lee".
			if (item.getContact() != null) {
				contentValues.put(COL_CONTACT_ID, item.getContact().getId());
				contentValues.put(COL_CONTACT_FUNCTION_NAME, item.getContact().getFunctionName());
				contentValues.put(COL_CONTACT_NAME, item.getContact().getFirstName() + " " + item.getContact().getLastName());
			} else {
				contentValues.put(COL_CONTACT_ID, item.getContactId());
				contentValues.put(COL_CONTACT_FUNCTION_NAME, item.getFunctionName());
				if (item.getContact() != null && item.getContact().getFirstName() != null) {
					contentValues.put(COL_CONTACT_NAME, item.getContact().getFirstName() + " " + item.getContact().getLastName());
				}
			}
			contentValuesArray[i] = contentValues;
		}
		ContentResolver contentResolver = mContext.getContentResolver();
		// The result is the row count that bulkInsert reports for this table.
		return contentResolver.bulkInsert(uri, contentValuesArray);
	}
	
	/**
	 * Fills the same columns as add, then either creates a row with a fresh negative id or updates
	 * or inserts by the item's existing id. It returns the id the row ended up with.
	 */
	public long addOrUpdate(Project item) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		ContentValues contentValues = new ContentValues();
		
		contentValues.put(COL_ID, item.getId());
		contentValues.put(COL_NAME, item.getName());
		contentValues.put(COL_DATE_BEGIN, item.getDateBegin());
		contentValues.put(COL_STATUS, item.getStatus());
		contentValues.put(COL_STEP_ID, item.getStepId());
		contentValues.put(COL_PRIORITY_LEVEL, item.getPriorityLevel());
		contentValues.put(COL_MANAGER, item.getManagerName());
		contentValues.put(COL_COMMENT, item.getProjectComment());
		
		if (item.getCompany() != null) {
			contentValues.put(COL_COMPANY_ID, item.getCompany().getId());
			contentValues.put(COL_COMPANY_NAME, item.getCompany().getName());
		} else {
			contentValues.put(COL_COMPANY_ID, item.getCompanyId());
			contentValues.put(COL_COMPANY_NAME, item.getCompanyName());
		}
		
		if (item.getContact() != null) {
			contentValues.put(COL_CONTACT_ID, item.getContact().getId());
			contentValues.put(COL_CONTACT_FUNCTION_NAME, item.getContact().getFunctionName());
			contentValues.put(COL_CONTACT_NAME, item.getContact().getFirstName() + " " + item.getContact().getLastName());
		} else {
			contentValues.put(COL_CONTACT_ID, item.getContactId());
			contentValues.put(COL_CONTACT_FUNCTION_NAME, item.getFunctionName());
			if (item.getContact() != null && item.getContact().getFirstName() != null) {
				contentValues.put(COL_CONTACT_NAME, item.getContact().getFirstName() + " " + item.getContact().getLastName());
			}
		}
		
		// An id of 0 marks a project that has no id yet, so a local one below every stored id is
		// chosen.
		if (item.getId() == 0) {
			long id = -1;
			Cursor cursor = mContext.getContentResolver().query(uri, new String[] {"min(" + COL_ID + ")"}, null, null, null);
			if (cursor.moveToFirst()) {
				// One below the current minimum, forced to -1 when that would not be negative. Ids
				// {5, 12} give 4, which becomes -1. Ids {-3, 7} give -4.
				id = cursor.getLong(0) - 1;
				if (id >= 0) id = -1;
			}
			
			// Writing the id back into the caller's item makes the returned value and the item
			// agree, so later calls on the same object take the update branch.
			item.setId(id);
			cursor.close();
			
			contentValues.put(COL_ID, id);
			mContext.getContentResolver().insert(uri, contentValues);
			
		} else {
			
			// A lookup by id decides between update and insert, so a positive id not yet stored is
			// inserted with that exact id.
			Cursor cursor = mContext.getContentResolver().query(uri, new String[] {COL_ID}, COL_ID + "=" + item.getId(), null, null);
			if (cursor.moveToFirst()) {
				mContext.getContentResolver().update(uri, contentValues, COL_ID + "=" + item.getId(), null);
			} else {
				mContext.getContentResolver().insert(uri, contentValues);
			}
			
			cursor.close();
		}
		
		return item.getId();
	}
	
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return value > 0;
	}

	/**
	 * Sorted by UPPER(name), so names compare without regard to letter case.
	 */
	public ArrayList<Project> getAll() {
		ArrayList<Project> list = new ArrayList<Project>();
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, "UPPER(" + COL_NAME + ") ASC");
		while (cursor.moveToNext()) {
			
			Project item = getProjectByCursor(cursor);
			
			// getProjectByCursor does not read the link ids, so each lookup here is what attaches
			// the related company and contact objects.
			long companyId = cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID));
			if (companyId != 0) {
				item.setCompany(CompanyTableAdapter.getInstance(mContext).getById(companyId));
			}
			
			long contactId = cursor.getLong(cursor.getColumnIndex(COL_CONTACT_ID));
			if (contactId != 0) {
				item.setContact(ContactTableAdapter.getInstance(mContext).getContactById(contactId));
			}
			
			list.add(item);
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Matches the id column, the same lookup getProjectById performs.
	 */
	public Project getProjectByServerId(long serverId) {
		Project item = null;
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID + "=" + serverId, null, null);
		if (cursor.moveToFirst()) {
			
			item = getProjectByCursor(cursor);
			
			long companyId = cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID));
			if (companyId != 0) {
				item.setCompany(CompanyTableAdapter.getInstance(mContext).getById(companyId));
			}
			
			long contactId = cursor.getLong(cursor.getColumnIndex(COL_CONTACT_ID));
			if (contactId != 0) {
				item.setContact(ContactTableAdapter.getInstance(mContext).getContactById(contactId));
			}
		}
		cursor.close();
		
		return item;
	}
	
	public ArrayList<Project> getProjectByProjectStepId(long projectStepId) {
		ArrayList<Project> list = new ArrayList<Project>();
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		// Orders by the raw name column, so under SQLite's default binary collation uppercase
		// names sort before lowercase ones, unlike getAll.
		Cursor cursor = mContext.getContentResolver().query(uri, null, COL_STEP_ID + "=" + projectStepId, null, COL_NAME);
		while (cursor.moveToNext()) {
			Project item = getProjectByCursor(cursor);
			
			long companyId = cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID));
			if (companyId != 0) {
				item.setCompany(CompanyTableAdapter.getInstance(mContext).getById(companyId));
			}
			
			long contactId = cursor.getLong(cursor.getColumnIndex(COL_CONTACT_ID));
			if (contactId != 0) {
				item.setContact(ContactTableAdapter.getInstance(mContext).getContactById(contactId));
			}
			
			list.add(item);
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Returns the projects with the given status, each with its linked company and contact
	 * attached as in getAll.
	 */
	public ArrayList<Project> getProjectByStatus(int status) {
		ArrayList<Project> list = new ArrayList<Project>();
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, COL_STATUS + "=" + status, null, COL_NAME);
		while (cursor.moveToNext()) {
			Project item = getProjectByCursor(cursor);
			
			long companyId = cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID));
			if (companyId != 0) {
				item.setCompany(CompanyTableAdapter.getInstance(mContext).getById(companyId));
			}
			
			long contactId = cursor.getLong(cursor.getColumnIndex(COL_CONTACT_ID));
			if (contactId != 0) {
				item.setContact(ContactTableAdapter.getInstance(mContext).getContactById(contactId));
			}
			list.add(item);
		}
		cursor.close();
		
		return list;
	}
	
	public Project getProjectById(long projectId) {
		Project item = null;
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID + "=" + projectId, null, null);
		if (cursor.moveToFirst()) {
			
			item = getProjectByCursor(cursor);

			long companyId = cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID));
			if (companyId != 0) {
				item.setCompany(CompanyTableAdapter.getInstance(mContext).getById(companyId));
			}
			
			long contactId = cursor.getLong(cursor.getColumnIndex(COL_CONTACT_ID));
			if (contactId != 0) {
				item.setContact(ContactTableAdapter.getInstance(mContext).getContactById(contactId));
			}
		}
		cursor.close();
		
		return item;
	}
	
	/**
	 * Returns the rows with negative ids, which include every row addOrUpdate created from an item
	 * whose id was 0.
	 */
	public ArrayList<Project> getProjectToSubmit() {
		ArrayList<Project> list = new ArrayList<Project>();
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,  TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID + "<0", null, null);
		while (cursor.moveToNext()) {
			
			Project item = getProjectByCursor(cursor);
			
			long companyId = cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID));
			if (companyId != 0) {
				item.setCompany(CompanyTableAdapter.getInstance(mContext).getById(companyId));
			}
			
			long contactId = cursor.getLong(cursor.getColumnIndex(COL_CONTACT_ID));
			if (contactId != 0) {
				item.setContact(ContactTableAdapter.getInstance(mContext).getContactById(contactId));
			}
			
			
			list.add(item);
		}
		
		cursor.close();
		
		return list;
	}
	
	/**
	 * Copies only the flat columns. company_id and contact_id are not copied, so callers must
	 * attach the related objects themselves.
	 */
	private Project getProjectByCursor (Cursor cursor) {
		Project object = new Project();
		object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
		object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
		object.setDateBegin(cursor.getLong(cursor.getColumnIndex(COL_DATE_BEGIN)));
		object.setStatus(cursor.getInt(cursor.getColumnIndex(COL_STATUS)));
		object.setStepId(cursor.getLong(cursor.getColumnIndex(COL_STEP_ID)));
		object.setPriorityLevel(cursor.getLong(cursor.getColumnIndex(COL_PRIORITY_LEVEL)));
		object.setManagerName(cursor.getString(cursor.getColumnIndex(COL_MANAGER)));
		object.setCompanyName(cursor.getString(cursor.getColumnIndex(COL_COMPANY_NAME)));
		object.setContactName(cursor.getString(cursor.getColumnIndex(COL_CONTACT_NAME)));
		object.setFunctionName(cursor.getString(cursor.getColumnIndex(COL_CONTACT_FUNCTION_NAME)));
		object.setProjectComment(cursor.getString(cursor.getColumnIndex(COL_COMMENT)));
		return object;
	}
}
