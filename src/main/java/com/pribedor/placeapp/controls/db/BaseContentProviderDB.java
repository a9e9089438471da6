package com.pribedor.placeapp.controls.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The module providers (tournee, inventory, crmclient), after crm.ContentProviderDB: one SQLite
 * database each, created from the tables' CREATE_TABLE statements; the last path segment of the
 * URI is the table name. Inserts replace a row with the same primary key.
 */
public abstract class BaseContentProviderDB extends ContentProvider {

    private final String mDatabaseName;
    private final String[] mCreateTables;
    private SQLiteOpenHelper mDbHelper;

    protected BaseContentProviderDB(String databaseName, String... createTables) {
        mDatabaseName = databaseName;
        mCreateTables = createTables;
    }

    @Override
    public boolean onCreate() {
        // onCreate runs only for a new database file; with the version fixed at 1, onUpgrade is
        // never called.
        mDbHelper = new SQLiteOpenHelper(getContext(), mDatabaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : mCreateTables)
                    db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The database itself opens lazily, on the first query or write.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The table comes from the URI, e.g. ".../task" queries task; no group by or having.
        return mDbHelper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The returned URI ends with the new row id, which some adapters read back as the local id. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // On failure rowID is -1, and the URI below ends with it.
        long rowID = mDbHelper.getWritableDatabase().insertWithOnConflict(uri.getLastPathSegment(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Uri rowUri = ContentUris.withAppendedId(uri, rowID);
        // Observers of this row, and of parent URIs registered for descendants, are told of the
        // new row.
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    /** All rows in one transaction: either all are stored or none (then 0 is returned). */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values)
                if (db.insertWithOnConflict(uri.getLastPathSegment(), null, value, SQLiteDatabase.CONFLICT_REPLACE) != -1)
                    count++;
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            // The exception skips setTransactionSuccessful, so endTransaction rolls back every row
            // stored so far.
            count = 0;
        } finally {
            db.endTransaction();
        }
        // Unlike insert, bulkInsert, update and delete send no change notification.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDbHelper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        // A null where deletes every row of the table.
        return mDbHelper.getWritableDatabase().delete(uri.getLastPathSegment(), where, selectionArgs);
    }
}
