/*
 * Stores Contact objects in a contacts table through a content URI built from
 * ContentProviderDB.CONTENT_URI plus the table name, with callers sharing one instance from
 * getInstance. Each contact row keeps its own copy of the company id, name, address, ville and
 * zip. On writes these come from the attached Company object when there is one, and from the
 * contact's flat fields otherwise. Reads build a Contact with getContactFromCursor, and getAll,
 * getContactById and getContactToSubmit then load the linked Company through CompanyTableAdapter
 * whenever company_id is nonzero. As with companies, addOrUpdate gives a contact saved with id 0 a
 * new negative id, and getContactToSubmit returns the rows whose id is below zero.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactTableAdapter {

    /**
     * Appended to the provider URI in every method, so it serves both as the SQL table name and as
     * the URI path segment.
     */
    public static final String TABLE_NAME = "contacts";

    /**
     * COL_COMPANY_ID holds the id of a row in the companies table. The readers treat 0 as no
     * linked company.
     */
    public static String COL_ID = "id";
    public static String COL_CIVILITE = "civilite";
    public static String COL_FIRST_NAME = "first_name";
    public static String COL_LAST_NAME = "last_name";
    public static String COL_EMAIL = "email";
    public static String COL_TEL = "tel";
    public static String COL_TEL2 = "tel2";
    public static String COL_COMPANY_ID = "company_id";
    public static String COL_COMPANY_NAME = "company_name";
    public static String COL_FUNCTION_NAME = "function_name";
    public static String COL_COMPANY_ADDRESS = "company_address";
    public static String COL_COMPANY_VILLE = "company_ville";
    public static String COL_COMPANY_ZIP = "company_zip";
    public static String COL_USER_CATEGORY_ID = "user_category_id";

    /**
     * company_id and user_category_id default to 0, so a row inserted without them reads back with
     * 0 in both, which the readers treat as no company.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + COL_ID + " integer primary key, "
            + COL_CIVILITE + " text, "
            + COL_FIRST_NAME + " text, "
            + COL_LAST_NAME + " text, "
            + COL_EMAIL + " text, "
            + COL_TEL + " text, "
            + COL_TEL2 + " text, "
            + COL_COMPANY_ID + " integer default 0, "
            + COL_COMPANY_NAME + " text, "
            + COL_FUNCTION_NAME + " text, "
            + COL_COMPANY_ADDRESS + " text, "
            + COL_COMPANY_VILLE + " text, "
            + COL_COMPANY_ZIP + " text,"
            + COL_USER_CATEGORY_ID + " integer default 0)";

    /**
     * Created lazily on the first getInstance call; any context passed on later calls is ignored.
     */
    private static ContactTableAdapter mInstance;
    private Context mContext;

    private ContactTableAdapter(Context context) {
        mContext = context;
    }

    public static ContactTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored so the long-lived singleton does not hold on to an
            // Activity.
            mInstance = new ContactTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Add new contact in DB.
     *
     * @param items : list of contacts that must be added
     * @return : > 0 : number of row inserted
     * 0 : insertion failed
     */
    public int add(List<Contact> items) {
        // Uses the same field mapping as addOrUpdate. All rows go in one bulkInsert and the
        // resolver's count is returned; an empty list sends an empty array.
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI , TABLE_NAME);
        ContentValues[] contentValues = new ContentValues[items.size()];
        Contact contact;
        ContentValues values;
        for(int i = 0 ; i < items.size() ; i++) {
            contact = items.get(i);
            values = new ContentValues();
            values.put(COL_ID, contact.getId());
            values.put(COL_CIVILITE, contact.getCilvilite());
            values.put(COL_FIRST_NAME, contact.getFirstName());
            values.put(COL_LAST_NAME, contact.getLastName());
            values.put(COL_EMAIL, contact.getEmail());
            values.put(COL_TEL, contact.getTel());
            values.put(COL_TEL2, contact.getTel2());
            // When a Company is attached, its values replace the contact's own company fields, so
            // the stored copies reflect that object as it was at save time.
            if(contact.getCompany() != null){
                values.put(COL_COMPANY_ID, contact.getCompany().getId());
                values.put(COL_COMPANY_NAME, contact.getCompany().getName());
                values.put(COL_COMPANY_ADDRESS, contact.getCompany().getAddress());
                values.put(COL_COMPANY_VILLE, contact.getCompany().getVille());
                values.put(COL_COMPANY_ZIP, contact.getCompany().getZip());
            }else{
                values.put(COL_COMPANY_ID, contact.getCompanyId());
                values.put(COL_COMPANY_NAME, contact.getCompanyName());
                values.put(COL_COMPANY_ADDRESS, contact.getCompanyAddress());
                values.put(COL_COMPANY_VILLE, contact.getCompanyVille());
                values.put(COL_COMPANY_ZIP, contact.getCompanyZip());
            }
            values.put(COL_FUNCTION_NAME, contact.getFunctionName());
            values.put(COL_USER_CATEGORY_ID, contact.getUserCategoryId());
            contentValues[i] = values;
        }
        return mContext.getContentResolver().bulkInsert(CONTENT_URI, contentValues);
    }

    /**
     * Delete selected contact from DB.
     *
     * @param id : the contact id
     */
    public void delete(long id) {
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI , TABLE_NAME);
        // Deletes by exact id and discards the row count; deleteById does the same delete but
        // reports whether any row matched.
        mContext.getContentResolver().delete(CONTENT_URI, COL_ID + "=" + id, null);
    }

    /**
     * Replace a company id by another one in all related contacts.
     *
     * @param oldId previous company id
     * @param newId new company id
     */
    public void updateCompanyId(long oldId, long newId) {
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI , TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(COL_COMPANY_ID, newId);
        // Rewrites company_id in every contact row that holds oldId. Only the id changes, so the
        // copied company name, address, ville and zip keep their old values. This lets a negative
        // local company id be replaced by another id across all linked contacts.
        mContext.getContentResolver().update(CONTENT_URI, values, COL_COMPANY_ID + "=" + oldId, null);
    }

    /**
     * Add or update a contact stored in DB.
     *
     * @param contact : contact that must be added or updated
     * @return : the contact id
     */
    public long addOrUpdate(Contact contact) {
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI , TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(COL_ID, contact.getId());
        values.put(COL_CIVILITE, contact.getCilvilite());
        values.put(COL_FIRST_NAME, contact.getFirstName());
        values.put(COL_LAST_NAME, contact.getLastName());
        values.put(COL_EMAIL, contact.getEmail());
        values.put(COL_TEL, contact.getTel());
        values.put(COL_TEL2, contact.getTel2());
        if(contact.getCompany() != null){
            values.put(COL_COMPANY_ID, contact.getCompany().getId());
            values.put(COL_COMPANY_NAME, contact.getCompany().getName());
            values.put(COL_COMPANY_ADDRESS, contact.getCompany().getAddress());
            values.put(COL_COMPANY_VILLE, contact.getCompany().getVille());
            values.put(COL_COMPANY_ZIP, contact.getCompany().getZip());
        }else{
            values.put(COL_COMPANY_ID, contact.getCompanyId());
            values.put(COL_COMPANY_NAME, contact.getCompanyName());
            values.put(COL_COMPANY_ADDRESS, contact.getCompanyAddress());
            values.put(COL_COMPANY_VILLE, contact.getCompanyVille());
            values.put(COL_COMPANY_ZIP, contact.getCompanyZip());
        }
        values.put(COL_FUNCTION_NAME, contact.getFunctionName());
        values.put(COL_USER_CATEGORY_ID, contact.getUserCategoryId());

        // Id 0 means the contact has no row yet, so the new id is set one below the current
        // min(id). On an empty table NULL reads as 0, giving -1. A minimum of 7 gives 6, which is
        // clamped to -1. A minimum of -2 gives -3.
        if(contact.getId() == 0) {
            long id = -1;
            Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, new String[]{"min(" + COL_ID + ")"}, null, null, null);
            if(cursor.moveToFirst()){
                id = cursor.getLong(0) - 1;
                if(id >= 0)
                    id = -1;
            }
            values.put(COL_ID, id);
            // The new id is written into the caller's Contact before the insert, so the return
            // value matches the stored row.
            contact.setId(id);
            mContext.getContentResolver().insert(CONTENT_URI, values);
            cursor.close();
        }else {
            // A nonzero id is checked first: the row is updated if it exists, otherwise it is
            // inserted under that same id.
            Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, new String[]{COL_ID}, COL_ID + "=" + contact.getId(), null, null);
            if (cursor.moveToFirst()) {
                mContext.getContentResolver().update(CONTENT_URI, values, COL_ID + "=" + contact.getId(), null);
            } else {
                mContext.getContentResolver().insert(CONTENT_URI, values);
            }
            cursor.close();
        }
        return contact.getId();
    }

    /**
     * Delete all contacts from DB.
     *
     * @return : > 0 : everything is ok
     *          <= 0 : delete failed
     */
    public boolean clear() {
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI , TABLE_NAME);
        // Deletes every row and returns true only if at least one row was removed, so clearing an
        // empty table returns false.
        int value = mContext.getContentResolver().delete(CONTENT_URI, null, null);
        return (value > 0);
    }

    /**
     * Delete contacts by its id in DB.
     *
     * @return : > 0 : everything is ok
     *          <= 0 : delete failed
     */
    public boolean deleteById(long id) {
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI , TABLE_NAME);
        // Same delete as delete(long), but returns whether any row matched, so an unknown id gives
        // false.
        int value = mContext.getContentResolver().delete(CONTENT_URI, COL_ID + "=" + id, null);
        return (value > 0);
    }

    /**
     * Get all contacts stored DB, sorted by name.
     *
     * @return the list of contacts stored DB
     */
    public ArrayList<Contact> getAll() {
        ArrayList<Contact> results = new ArrayList<>();
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI , TABLE_NAME);
        // Sorts case-insensitively by first name and then by last name. The explicit ASC applies
        // to the second key; the first key uses the default ascending order.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, "UPPER(" + COL_FIRST_NAME + "), UPPER(" + COL_LAST_NAME + ") ASC");
        while (cursor.moveToNext()) {
            Contact contact = getContactFromCursor(cursor);
            // company_id is read separately here to load the linked Company.
            long companyId = cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID));
            if(companyId != 0){
                // getById returns null when no company row has this id, so a contact with a
                // nonzero company_id can still end up with a null Company.
                contact.setCompany(CompanyTableAdapter.getInstance(mContext).getById(companyId));
            }
            results.add(contact);
        }
        cursor.close();
        return results;
    }

    /**
     * Reads the contact with this id and attaches its Company when company_id is nonzero; returns
     * null when no row matches.
     */
    public Contact getContactById(long id) {
        Contact result = null;
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI , TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, COL_ID + "=" + id, null, null);
        if(cursor.moveToFirst()) {
            result = getContactFromCursor(cursor);
            long companyId = cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID));
            if(companyId != 0){
                result.setCompany(CompanyTableAdapter.getInstance(mContext).getById(companyId));
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns every contact whose company_id equals companyId, with no sort order. Unlike the
     * other readers it does not attach a Company, so only the flat company fields are set. Passing
     * 0 returns the contacts that have no company.
     */
    public ArrayList<Contact> getContactByCompanyId(long companyId) {
        ArrayList<Contact> results = new ArrayList<>();
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI , TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, COL_COMPANY_ID + "=" + companyId, null, null);
        while (cursor.moveToNext()) {
            results.add(getContactFromCursor(cursor));
        }
        cursor.close();
        return results;
    }

    /**
     * Get all the contacts created offline.
     *
     * @return a list of contacts
     */
    public ArrayList<Contact> getContactToSubmit() {
        ArrayList<Contact> results = new ArrayList<>();
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI , TABLE_NAME);
        // Selects rows with negative ids, such as those addOrUpdate gives to contacts saved with
        // id 0, and attaches each linked Company the same way getAll does.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, COL_ID + "<0", null, null);
        while (cursor.moveToNext()) {
            Contact contact = getContactFromCursor(cursor);
            long companyId = cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID));
            if(companyId != 0){
                contact.setCompany(CompanyTableAdapter.getInstance(mContext).getById(companyId));
            }
            results.add(contact);
        }
        cursor.close();
        return results;
    }

    /**
     * The Company object is left unset here, and callers fill it in when
     * needed. NULL integer columns read as 0.
     */
    private Contact getContactFromCursor(Cursor cursor){
        Contact object = new Contact();
        // Every column is looked up by name, so the cursor must contain all of them, as the null
        // projections used by the readers provide.
        object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
        object.setCilvilite(cursor.getString(cursor.getColumnIndex(COL_CIVILITE)));
        object.setFirstName(cursor.getString(cursor.getColumnIndex(COL_FIRST_NAME)));
        object.setLastName(cursor.getString(cursor.getColumnIndex(COL_LAST_NAME)));
        object.setEmail(cursor.getString(cursor.getColumnIndex(COL_EMAIL)));
        object.setTel(cursor.getString(cursor.getColumnIndex(COL_TEL)));
        object.setTel2(cursor.getString(cursor.getColumnIndex(COL_TEL2)));
        object.setCompanyId(cursor.getLong(cursor.getColumnIndex(COL_COMPANY_ID)));
        object.setCompanyName(cursor.getString(cursor.getColumnIndex(COL_COMPANY_NAME)));
        object.setFunctionName(cursor.getString(cursor.getColumnIndex(COL_FUNCTION_NAME)));
        object.setCompanyAddress(cursor.getString(cursor.getColumnIndex(COL_COMPANY_ADDRESS)));
        object.setCompanyVille(cursor.getString(cursor.getColumnIndex(COL_COMPANY_VILLE)));
        object.setCompanyZip(cursor.getString(cursor.getColumnIndex(COL_COMPANY_ZIP)));
        object.setUserCategoryId(cursor.getLong(cursor.getColumnIndex(COL_USER_CATEGORY_ID)));
        return object;
    }
}
