/*
 * Keeps each project's documents in a local table reached through the app's content provider,
 * keyed by a text id. The one shared instance, built on the application object, writes Document
 * objects as rows in bulk or one at a time with an upsert, deletes by id, by project or
 * everything, and reads a project's documents back oldest first. Every read goes through a single
 * private method that turns the current cursor row into a Document.
 */
package com.pribedor.placeapp.controls.db.crmclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.objects.crmclient.Document;

import java.util.ArrayList;
import java.util.List;

public class DocumentTableAdapter {

    public static final String TABLE_NAME = "document";

    public static String COL_ID = "id";
    public static String COL_PROJECT_ID = "project_id";
    public static String COL_DATE = "created_date";
    public static String COL_TITLE = "title";
    public static String COL_FILE = "file_name";

    /**
     * The date column is an integer defaulting to 0, but that default only applies when an insert
     * omits the column, and both writers here always include it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COL_ID + " text primary key, " +
            COL_PROJECT_ID + " text, "+
            COL_DATE + " integer default 0, " +
            COL_TITLE + " text, " +
            COL_FILE + " text)";

    private Context mContext;
    private static DocumentTableAdapter mInstance = null;

    private DocumentTableAdapter(Context context){
        mContext = context;
    }

    /**
     * The first call creates the instance with the application object as its context; later calls
     * reuse it.
     */
    public static DocumentTableAdapter getInstance(){
        if(mInstance == null){
            mInstance = new DocumentTableAdapter(IApplication.getInstance());
        }
        return mInstance;
    }

    /**
     * Deletes by a numeric id placed directly in the selection, unlike addOrUpdate and the project
     * methods, which bind their values as arguments.
     */
    public void delete(long id){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().delete(uri, COL_ID+"="+id, null);
    }

    /**
     * Each document becomes one value set at the same index, and the array goes to the provider in
     * one bulkInsert; the result is the provider's count of inserted rows.
     */
    public int add(List<Document> docs){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        ContentValues[] contentValues = new ContentValues[docs.size()];

        for (int i=0; i<docs.size(); i++){
            Document doc = docs.get(i);
            ContentValues values = new ContentValues();
            values.put(COL_ID, doc.getId());
            values.put(COL_PROJECT_ID, doc.getProjectId());
            values.put(COL_DATE, doc.getDate());
            values.put(COL_FILE, doc.getFile());
            values.put(COL_TITLE, doc.getTitle());

            contentValues[i] = values;
        }

        return mContext.getContentResolver().bulkInsert(uri, contentValues);
    }

    /**
     * Gathers the five column values once so the insert and the update branch write the same data.
     */
    public String addOrUpdate(Document doc){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        ContentValues values = new ContentValues();
        values.put(COL_ID, doc.getId());
        values.put(COL_PROJECT_ID, doc.getProjectId());
        values.put(COL_DATE, doc.getDate());
        values.put(COL_FILE, doc.getFile());
        values.put(COL_TITLE, doc.getTitle());

        // the id is a text key, so it is bound as an argument
        String[] idArgs = new String[]{String.valueOf(doc.getId())};
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID + "=?", idArgs, null);
        // An empty result means the id is not stored yet, so the row is inserted; otherwise it is
        // updated in place. The document's id is returned in either case.
        if(cursor.getCount() == 0){
            mContext.getContentResolver().insert(uri, values);
        }
        else{
            mContext.getContentResolver().update(uri, values, COL_ID + "=?", idArgs);
        }
        cursor.close();
        return doc.getId();
    }

    /**
     * Deletes only the rows of one project and returns true if at least one was removed.
     */
    public boolean clear(String projectId){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, COL_PROJECT_ID + "=?", new String[]{projectId});
        return value>0;
    }

    /**
     * Deletes every document row; an already empty table returns false.
     */
    public boolean clear(){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, null, null);
        return value>0;
    }

    public ArrayList<Document> getByProjectById(String projectId) {
        ArrayList<Document> results = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Ascending date order puts the oldest first, so dates 300, 100 and 200 are returned as
        // 100, 200, 300.
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_PROJECT_ID + "=?", new String[]{projectId}, COL_DATE + " ASC");
        while (cursor.moveToNext()) {
            Document result = getDocumentFromCursor(cursor);
            results.add(result);
        }
        cursor.close();
        return results;
    }

    //--------------------------Fill object

    private Document getDocumentFromCursor(Cursor cursor){
        // The cursor must sit on a row fetched with all columns, since every field is read by
        // column name through getColumnIndex.
        Document object = new Document();

        object.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
        object.setProjectId(cursor.getString(cursor.getColumnIndex(COL_PROJECT_ID)));
        object.setDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
        object.setFile(cursor.getString(cursor.getColumnIndex(COL_FILE)));
        object.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));

        return object;
    }
}
