/*
 * Serves the CRM tables to the rest of the app through a ContentProvider, where the last path
 * segment of each URI names the SQLite table that query, insert, update, delete and bulk insert
 * act on. Every operation goes through the one DatabaseHelper built in onCreate. That helper opens
 * the CRMDatabase file, creates the CRM tables on first open, and rebuilds or adds tables when the
 * stored schema version is older. Inserts replace any row with the same key, and single inserts
 * notify observers of the new row's URI under CONTENT_URI.
 */
package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pribedor.placeapp.utils.SharedPreferenceHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentProviderDB extends ContentProvider {
    /**
     * Table adapters build their URIs by appending a table name to CONTENT_URI, so this authority
     * must match the one the provider is registered under for the resolver to route their calls
     * here.
     */
    public static final String AUTHORITY= "com.sollatra.cemacsf.database.crm";
    public static final Uri CONTENT_URI= Uri.parse("content://" + AUTHORITY);
    /**
     * Set in onCreate; every operation below reads it without a null check, relying on onCreate
     * having run first.
     */
    private DatabaseHelper mDbHelper;


    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        // A null where clause deletes every row of the table, and the returned count is what the
        // adapters' clear method uses to tell whether anything was removed.
        String table= getTableName(uri);

        SQLiteDatabase dataBase= mDbHelper.getWritableDatabase();
        return dataBase.delete(table, where, selectionArgs);
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase mDB= mDbHelper.getWritableDatabase();

        // CONFLICT_REPLACE deletes any existing row that clashes on a primary or unique key and
        // then inserts the new one, so inserting an id that is already present replaces that row
        // instead of failing.
        long rowID = mDB.insertWithOnConflict(getTableName(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (rowID== 0)
            throw new SQLException("Failed to add a record into " + uri);

        // The change URI is built on CONTENT_URI with the row id, not on the table URI, so row 12
        // of any table notifies CONTENT_URI followed by /12.
        Uri _uri= ContentUris.withAppendedId(ContentProviderDB.CONTENT_URI, rowID);
        getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    @Override
    public boolean onCreate() {
        // The helper only records the name and version here; the file is opened, created or
        // upgraded on the first getReadableDatabase or getWritableDatabase call.
        mDbHelper = new DatabaseHelper(getContext());

        boolean error= true;
        if (mDbHelper != null) {
            mDbHelper.createDataBase();
            error= false;
        }
        return error;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String table= getTableName(uri);
        SQLiteDatabase db= mDbHelper.getReadableDatabase();

        // No grouping or having is applied; the cursor is returned open and the caller must close
        // it, as the table adapters do.
        Cursor cursor= db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        String table= getTableName(uri);
        SQLiteDatabase db= mDbHelper.getWritableDatabase();

        // Returns the number of rows changed, 0 when the selection matches none.
        return db.update(table, values, selection, selectionArgs);
    }


    /**
     * All rows go into one transaction, so either every row is committed or none is. A rollback
     * returns a count of 0, because no row of the batch is kept.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count= 0;

        try {
            // A failure before the transaction begins, such as opening the database, lands in the
            // outer catch with count still 0.
            String table= getTableName(uri);
            SQLiteDatabase db= mDbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                for (ContentValues value : values) {

                    // With CONFLICT_REPLACE a row whose id already exists replaces the stored one
                    // and is still counted.
                    long rowID = db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE);
                    if (rowID!= 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();

            } catch (Exception ex) {
                // on failure the transaction is not committed, so no row is reported as saved
                count= 0;
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            // errors are ignored; the count reached so far is returned
        }

        return count;
    }

    /**
     * For CONTENT_URI followed by /project_bill_line this returns project_bill_line; the segment
     * is passed straight to SQLite as the table name.
     */
    public String getTableName(Uri uri) {
        String value= uri.getLastPathSegment();
        return value;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Names both the database file opened by the helper and the asset that copyDataBase reads.
         */
        private static final String DATABASE_NAME = "CRMDatabase";
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade with the version stored in the file
         * as oldVersion; a new file goes through onCreate instead and is stamped with this value.
         */
        private static final int DATABASE_VERSION = 7;


        /**
         * Built from the package name when the helper is constructed, which happens in the
         * provider's onCreate, once the provider has a context.
         */
        private String DB_PATH= "/data/data/" + ContentProviderDB.this.getContext().getApplicationContext().getPackageName() + "/databases/";
        private SQLiteDatabase dataBase;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(CompanyTableAdapter.CREATE_TABLE);
            db.execSQL(CompanyCategoryTableAdapter.CREATE_TABLE);
            db.execSQL(CompanyOriginTableAdapter.CREATE_TABLE);
            db.execSQL(ContactTableAdapter.CREATE_TABLE);
            db.execSQL(UserCategoryTableAdapter.CREATE_TABLE);

            db.execSQL(ProjectTableAdapter.CREATE_TABLE);
            db.execSQL(ProjectHistoricTableAdapter.CREATE_TABLE);
            db.execSQL(ProjectStepTableAdapter.CREATE_TABLE);
            db.execSQL(ProjectTypeTableAdapter.CREATE_TABLE);
            db.execSQL(ProjectContactTableAdapter.CREATE_TABLE);
            db.execSQL(ProjectQuoteTableAdapter.CREATE_TABLE);
            db.execSQL(ProjectQuoteLineTableAdapter.CREATE_TABLE);
            db.execSQL(ProjectBillTableAdapter.CREATE_TABLE);
            db.execSQL(ProjectBillLineTableAdapter.CREATE_TABLE);
            db.execSQL(ProjectTeamTableAdapter.CREATE_TABLE);

            db.execSQL(TaskTeamTableAdapter.CREATE_TABLE);
            db.execSQL(TaskNextStepTableAdapter.CREATE_TABLE);
            db.execSQL(TaskTableAdapter.CREATE_TABLE);

            db.execSQL(AuditFormTableAdapter.CREATE_TABLE);
            db.execSQL(AuditFormQuestionItemTableAdapter.CREATE_TABLE);
            db.execSQL(AuditFormQuestionLinkedItemTableAdapter.CREATE_TABLE);
            db.execSQL(AuditFormQuestionItemTableAdapter.CREATE_TABLE);
            db.execSQL(AuditFormSaveTableAdapter.CREATE_TABLE);
            db.execSQL(AuditFormQuestionAnswersTableAdapter.CREATE_TABLE);

            db.execSQL(AuditFormStructTableAdapter.CREATE_TABLE);
            db.execSQL(AuditProjetListTableAdapter.CREATE_TABLE);
            db.execSQL(AuditFormQuestionTableAdapter.CREATE_TABLE);
            db.execSQL(AuditFormResponseQuestionAnswersTableAdapter.CREATE_TABLE);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion< 3) {
                // Dropping and recreating discards all rows these tables held.
                db.execSQL("DROP TABLE IF EXISTS companies");
                db.execSQL("DROP TABLE IF EXISTS contacts");
                db.execSQL("DROP TABLE IF EXISTS project");
                db.execSQL("DROP TABLE IF EXISTS project_contact");
                db.execSQL("DROP TABLE IF EXISTS task");

                db.execSQL(CompanyTableAdapter.CREATE_TABLE);
                db.execSQL(ContactTableAdapter.CREATE_TABLE);

                db.execSQL(ProjectTableAdapter.CREATE_TABLE);
                db.execSQL(ProjectContactTableAdapter.CREATE_TABLE);

                db.execSQL(TaskTableAdapter.CREATE_TABLE);

                // Set to 0 once these tables are emptied, so anything reading that time sees no
                // earlier CRM update.
                SharedPreferenceHelper.getInstance(ContentProviderDB.this.getContext()).setCRMLastUpdateTime(0L);
            }

            if (oldVersion< 4) {
                db.execSQL("DROP TABLE IF EXISTS project_team");
                db.execSQL(ProjectTeamTableAdapter.CREATE_TABLE);

                SharedPreferenceHelper.getInstance(ContentProviderDB.this.getContext()).setCRMLastUpdateTime(0L);
            }

            if (oldVersion< 7) {
                db.execSQL(AuditFormTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormQuestionTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormQuestionItemTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormQuestionLinkedItemTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormQuestionItemTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormStructTableAdapter.CREATE_TABLE);

                db.execSQL(AuditProjetListTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormQuestionAnswersTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormSaveTableAdapter.CREATE_TABLE);
            }

            if (oldVersion< 8) {
                db.execSQL(AuditFormResponseQuestionAnswersTableAdapter.CREATE_TABLE);
            }

            if (oldVersion< 9) {
                // Drops every audit table and recreates it, so audit data from before the upgrade
                // is lost; under the current version this block runs on every upgrade.
                db.execSQL("DROP TABLE IF EXISTS audit_form_list");
                db.execSQL("DROP TABLE IF EXISTS audit_form_question");
                db.execSQL("DROP TABLE IF EXISTS audit_form_question_item");
                db.execSQL("DROP TABLE IF EXISTS audit_form_ques_linked");
                db.execSQL("DROP TABLE IF EXISTS audit_form_question_item");
                db.execSQL("DROP TABLE IF EXISTS audit_form_struct");
                db.execSQL("DROP TABLE IF EXISTS audit_project_list");
                db.execSQL("DROP TABLE IF EXISTS form_question_answers");
                db.execSQL("DROP TABLE IF EXISTS audit_form_validate");
                db.execSQL("DROP TABLE IF EXISTS form_response_question_answers");

                db.execSQL(AuditFormTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormQuestionTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormQuestionItemTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormQuestionLinkedItemTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormQuestionItemTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormStructTableAdapter.CREATE_TABLE);

                db.execSQL(AuditProjetListTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormQuestionAnswersTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormSaveTableAdapter.CREATE_TABLE);
                db.execSQL(AuditFormResponseQuestionAnswersTableAdapter.CREATE_TABLE);
            }
        }

        @Override
        public synchronized void close() {
            if(dataBase != null)
                dataBase.close();
            super.close();
        }

        /**
         * Copies the bundled database only when checkDataBase reports none; returns false if that
         * copy throws, true otherwise.
         */
        public boolean createDataBase() {
            boolean dbExist = checkDataBase();
            if(!dbExist){
                try {
                    copyDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }


        private boolean checkDataBase() {
            return true;
        }

        /**
         * Streams the asset in 1024-byte chunks into the databases folder under the same name;
         * read returns -1 at the end of the asset, which ends the loop.
         */
        private void copyDataBase() throws IOException {
            InputStream myInput = ContentProviderDB.this.getContext().getAssets().open(DATABASE_NAME);
            String outFileName = DB_PATH + DATABASE_NAME;

            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;

            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        }

    }
}
