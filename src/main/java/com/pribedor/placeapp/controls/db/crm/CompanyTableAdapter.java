/*
 * Maps Company objects to and from rows of a companies table, reached through a content URI built
 * from ContentProviderDB.CONTENT_URI plus the table name. Callers share one instance obtained from
 * getInstance. Writes copy every Company field into ContentValues under the COL_ names, and reads
 * turn each cursor row back into a Company through getCompanyFromCursor. Ids double as a marker:
 * addOrUpdate gives a company saved with id 0 a negative id below the current minimum, and
 * getCompanyToSubmit later selects the rows whose id is below zero.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.Company;

import java.util.ArrayList;
import java.util.List;

public class CompanyTableAdapter {

    /**
     * TABLE_NAME is appended to the provider URI in every method, so it serves both as the SQL
     * table name and as the URI path segment.
     */
    public static final String TABLE_NAME = "companies";

    /**
     * These names are used in CREATE_TABLE, in selection strings and as ContentValues keys.
     * CREATE_TABLE is built once when the class loads, so it reflects their values at that moment.
     */
    public static String COL_ID = "id";
    public static String COL_NAME = "name";
    public static String COL_CAT_ID = "category_id";
    public static String COL_ORIGIN_ID = "origin_id";
    public static String COL_CAT_NAME = "category_name";
    public static String COL_ADDRESS = "address";
    public static String COL_ZIP = "zip";
    public static String COL_VILLE = "ville";
    public static String COL_TEL = "tel";
    public static String COL_EMAIL = "email";
    public static String COL_COUNTRY = "country";

    /**
     * id is the integer primary key and must be unique. Rows hold either ids supplied by callers
     * or the negative local ids that addOrUpdate creates.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + COL_ID + " integer primary key, "
            + COL_NAME + " text, "
            + COL_CAT_ID + " integer, "
            + COL_ORIGIN_ID + " integer, "
            + COL_CAT_NAME + " text, "
            + COL_ADDRESS + " text, "
            + COL_ZIP + " text, "
            + COL_VILLE + " text, "
            + COL_COUNTRY + " text, "
            + COL_TEL + " text, "
            + COL_EMAIL + " text)";

    /**
     * Created lazily on the first getInstance call; any context passed on later calls is ignored.
     */
    private static CompanyTableAdapter mInstance;
    private Context mContext;

    private CompanyTableAdapter(Context context) {
        mContext = context;
    }

    public static CompanyTableAdapter getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored rather than the caller's, so the long-lived
            // singleton does not hold on to an Activity.
            mInstance = new CompanyTableAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Add new companies in DB.
     *
     * @param companies : list of companies that must be added
     * @return : > 0 : number of row inserted
     * 0 : insertion failed
     */
    public int add(List<Company> companies) {
        // Builds one ContentValues per company in list order and sends them all in a single
        // bulkInsert, returning the resolver's row count. An empty list sends an empty array.
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues[] contentValues = new ContentValues[companies.size()];
        Company company;
        ContentValues values;
        for (int i = 0; i < companies.size(); i++) {
            company = companies.get(i);
            values = new ContentValues();
            values.put(COL_ID, company.getId());
            values.put(COL_NAME, company.getName());
            values.put(COL_CAT_ID, company.getCategoryId());
            values.put(COL_ORIGIN_ID, company.getOriginId());
            values.put(COL_CAT_NAME, company.getCategoryName());
            values.put(COL_ADDRESS, company.getAddress());
            values.put(COL_ZIP, company.getZip());
            values.put(COL_VILLE, company.getVille());
            values.put(COL_COUNTRY, company.getCountry());
            values.put(COL_TEL, company.getTel());
            values.put(COL_EMAIL, company.getEmail());
            contentValues[i] = values;
        }
        return mContext.getContentResolver().bulkInsert(CONTENT_URI, contentValues);
    }

    /**
     * Delete selected company from DB.
     *
     * @param id : the company id
     */
    public void delete(long id) {
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Deletes by exact id match. An unknown id deletes nothing, and because the row count is
        // discarded the caller gets no signal.
        mContext.getContentResolver().delete(CONTENT_URI, COL_ID + "=" + id, null);
    }

    /**
     * Add or update a company in DB.
     * A company without id gets a new negative local id.
     *
     * @param company : company that must be added or updated
     * @return : the company id
     */
    public long addOrUpdate(Company company) {
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values;
        values = new ContentValues();
        values.put(COL_ID, company.getId());
        values.put(COL_NAME, company.getName());
        values.put(COL_CAT_ID, company.getCategoryId());
        values.put(COL_ORIGIN_ID, company.getOriginId());
        values.put(COL_CAT_NAME, company.getCategoryName());
        values.put(COL_ADDRESS, company.getAddress());
        values.put(COL_ZIP, company.getZip());
        values.put(COL_VILLE, company.getVille());
        values.put(COL_COUNTRY, company.getCountry());
        values.put(COL_TEL, company.getTel());
        values.put(COL_EMAIL, company.getEmail());
        // A nonzero id is kept as given: the row is updated if one with that id exists, otherwise
        // it is inserted under that id.
        if (company.getId() != 0) {
            Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, new String[]{COL_ID}, COL_ID + "=" + company.getId(), null, null);
            if (cursor.moveToFirst()) {
                mContext.getContentResolver().update(CONTENT_URI, values, COL_ID + "=" + company.getId(), null);
            } else {
                mContext.getContentResolver().insert(CONTENT_URI, values);
            }
            cursor.close();
        } else {
            long id = -1;
            // A zero id means the company has no row yet, so min(id) over the whole table is read
            // to place the new local id below every existing one.
            Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, new String[]{"min(" + COL_ID + ")"}, null, null, null);
            if (cursor.moveToFirst()) {
                // On an empty table min is NULL, which reads as 0, so the id becomes -1. A minimum
                // of 5 gives 4, which is clamped to -1. A minimum of -3 gives -4, so new local ids
                // keep going further below zero.
                id = cursor.getLong(0) - 1;
                if (id >= 0)
                    id = -1;
            }
            cursor.close();
            values.put(COL_ID, id);
            // The new id is written back into the caller's Company, so the object and the return
            // value match the stored row.
            company.setId(id);
            mContext.getContentResolver().insert(CONTENT_URI, values);
            company.setId(id);
        }
        // For a nonzero input this is the id passed in, whether the row was updated or inserted.
        return company.getId();
    }

    /**
     * Add a new company in DB.
     *
     * @param company : company that must be added
     * @return : company id
     */
    public Long add(Company company) {
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put(COL_ID, company.getId());
        values.put(COL_NAME, company.getName());
        values.put(COL_CAT_NAME, company.getCategoryName());
        values.put(COL_CAT_ID, company.getCategoryId());
        values.put(COL_ORIGIN_ID, company.getOriginId());
        values.put(COL_ADDRESS, company.getAddress());
        values.put(COL_ZIP, company.getZip());
        values.put(COL_VILLE, company.getVille());
        values.put(COL_COUNTRY, company.getCountry());
        values.put(COL_TEL, company.getTel());
        values.put(COL_EMAIL, company.getEmail());

        // Unlike addOrUpdate, the id put into values is used as it is. Afterwards the company's id
        // is replaced by the value parsed from the last path segment of the URI that the insert
        // returns.
        Uri uri = mContext.getContentResolver().insert(CONTENT_URI, values);
        company.setId(Long.parseLong(uri.getLastPathSegment()));

        return company.getId();
    }

    /**
     * Delete all companies from DB.
     *
     * @return : > 0 : everything is ok
     * <= 0 : delete failed
     */
    public boolean clear() {
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Deletes every row and returns true only if at least one row was removed, so clearing an
        // empty table returns false.
        int value = mContext.getContentResolver().delete(CONTENT_URI, null, null);
        return (value > 0);
    }

    /**
     * Get all companies stored DB.
     *
     * @return the list of company stored DB
     */
    public ArrayList<Company> getAll() {
        ArrayList<Company> results = new ArrayList<>();
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Sorting on the upper-cased name makes the order ignore letter case; each row becomes a
        // Company in that order.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, null, null, "UPPER(" + COL_NAME + ") ASC");
        while (cursor.moveToNext()) {
            results.add(getCompanyFromCursor(cursor));
        }
        cursor.close();
        return results;
    }

    /**
     * Get the company by its server id.
     *
     * @param serverId : the company server id
     * @return : the matching company or null
     */
    public Company getCompanyByServerId(long serverId) {
        Company result = null;
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Matches on the id column with the same selection getById uses, so both methods return
        // the same row for the same number. Only the first match is read.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, COL_ID + "=" + serverId, null, null);

        if (cursor.moveToFirst()) {
            result = getCompanyFromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Get the company by its id.
     *
     * @param id : the company id
     * @return : the company correspond to the id or null
     */
    public Company getById(long id) {
        Company result = null;
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, COL_ID + "=" + id, null, null);
        if (cursor.moveToFirst()) {
            result = getCompanyFromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Get all the companies who were created offline.
     *
     * @return a list of companies
     */
    public ArrayList<Company> getCompanyToSubmit() {
        ArrayList<Company> results = new ArrayList<>();
        Uri CONTENT_URI = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Selects rows with negative ids, such as those addOrUpdate creates for companies saved
        // with id 0.
        Cursor cursor = mContext.getContentResolver().query(CONTENT_URI, null, COL_ID + "<0", null, null);
        while (cursor.moveToNext()) {
            Company company = getCompanyFromCursor(cursor);
            results.add(company);
        }
        cursor.close();
        return results;
    }

    private Company getCompanyFromCursor(Cursor cursor) {
        Company object = new Company();
        // Columns are looked up by name, so the cursor must contain all of them, as the null
        // projections used in this class provide. NULL integer columns read as 0 and NULL text
        // columns as null.
        object.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
        object.setName(cursor.getString(cursor.getColumnIndex(COL_NAME)));
        object.setCategoryId(cursor.getLong(cursor.getColumnIndex(COL_CAT_ID)));
        object.setOriginId(cursor.getLong(cursor.getColumnIndex(COL_ORIGIN_ID)));
        object.setCategoryName(cursor.getString(cursor.getColumnIndex(COL_CAT_NAME)));
        object.setAddress(cursor.getString(cursor.getColumnIndex(COL_ADDRESS)));
        object.setZip(cursor.getString(cursor.getColumnIndex(COL_ZIP)));
        object.setVille(cursor.getString(cursor.getColumnIndex(COL_VILLE)));
        object.setCountry(cursor.getString(cursor.getColumnIndex(COL_COUNTRY)));
        object.setTel(cursor.getString(cursor.getColumnIndex(COL_TEL)));
        object.setEmail(cursor.getString(cursor.getColumnIndex(COL_EMAIL)));
        return object;
    }
}
