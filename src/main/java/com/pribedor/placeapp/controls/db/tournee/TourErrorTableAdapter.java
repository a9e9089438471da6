/*
 * Records failed tour submissions in a table behind the app's content provider and reads them back
 * as TourError objects. Each row holds a tour code, a request body, a server response and a submit
 * timestamp. A single instance, built from the application context, comes from getInstance. Every
 * method rebuilds the table URI by appending the table name to ContentProviderDB.CONTENT_URI and
 * then calls the content resolver.
 */
package com.pribedor.placeapp.controls.db.tournee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.tournee.TourError;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class TourErrorTableAdapter {

    public static final String TABLE_NAME = "error";

    public static String COL_CODE_TOUR = "code";

    public static String COL_BODY = "body";

    public static String COL_RESPONSE = "response";

    /**
     * This column name is the same string as the table name, so SQL built from it refers to a
     * column called error inside the table error.
     */
    public static String COL_SUBMIT_DATE = "error";



    /**
     * The body column is the primary key, so two errors with identical bodies cannot exist as
     * separate rows. The submit date falls back to 0 when a row is inserted without it.
     */
    public static final String CREATE_TABLE =

            "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("

                    +COL_BODY+" text primary key, "

                    +COL_CODE_TOUR+" text, "

                    +COL_RESPONSE+" text, "

                    +COL_SUBMIT_DATE+" integer default 0)";



    /**
     * Created on the first getInstance call and reused afterwards, so any Context passed on later
     * calls is ignored.
     */
    private static TourErrorTableAdapter mInstance;

    private Context mContext;



    private TourErrorTableAdapter(Context context) {

        mContext = context;

    }



    public static TourErrorTableAdapter getInstance(Context context) {

        // The application context is kept rather than the caller's, so the long-lived singleton
        // does not hold on to an activity.
        if(mInstance == null) mInstance = new TourErrorTableAdapter(context.getApplicationContext());

        return mInstance;

    }

    /**
     * Inserts one row through the provider. submitDate goes into the integer column and is read
     * back with getLong in getTourFromCursor.
     */
    public void add(String tourCode, String body, String response, long submitDate) {
        
        
        Uri contentUri = null;
        
        contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, 
        
        TABLE_NAME);
        
        ContentValues values = new ContentValues();
        
        values.put(COL_CODE_TOUR, tourCode);
        
        values.put(COL_BODY, body);
        
        values.put(COL_RESPONSE, response);
        
        values.put(COL_SUBMIT_DATE, submitDate);
        
        mContext.getContentResolver().insert(contentUri, values);
        
    }



    /**
     * A null selection deletes every row. The method returns true only if at least one row was
     * removed, so an already empty table yields false.
     */
    public boolean clear() {
        
        
        
        Uri contentUri = null;
        
        contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, 
        
                TABLE_NAME);
        
        int value = mContext.getContentResolver().delete(contentUri, null, null);
        
        return value > 0;
        
    }



    /**
     * Deletes the rows whose tour code equals tourCode, using a bound argument. Returns false when
     * no row matched.
     */
    public boolean remove(String tourCode) {
        
        Uri contentUri = null;
        
        contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, 
        
                TABLE_NAME);
        
        int value = 0; 
        
        value = mContext.getContentResolver().delete(contentUri, COL_CODE_TOUR+"=?", new String[]{
        
                tourCode
        
        });
        
        return value > 0;
        
    }

    /**
     * Reads every row, sorted by body, into TourError objects and closes the cursor after the
     * loop. An empty table gives an empty list.
     */
    public ArrayList<TourError> getAll() {



        ArrayList<TourError> results = new ArrayList<TourError>();



		Uri contentUri = null;

		contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, 

				TABLE_NAME);

        Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, COL_BODY);



        while (cursor.moveToNext()) {

            TourError store = getTourFromCursor(cursor);

            results.add(store);

        }

        cursor.close();



        return results;

    }



    /**
     * Collects the body column, not the tour code, of every row, sorted by body. The LinkedHashSet
     * keeps that sorted insertion order.
     */
    public Set<String> getCodes() {

        Set<String> results = new LinkedHashSet<String>();



		Uri contentUri = null;

		contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, 

				TABLE_NAME);

		

        Cursor cursor = mContext.getContentResolver().query(contentUri, new String[]{COL_BODY}, null, null, COL_BODY);



        while (cursor.moveToNext()) {

            results.add(cursor.getString(0));

        }

        cursor.close();



        return results;

    }



    /**
     * Looks up each column by name, so the cursor may have any projection that includes all four
     * columns. It must already be positioned on a row.
     */
    public TourError getTourFromCursor(Cursor cursor){

        TourError object = new TourError();



        object.setTourCode(cursor.getString(cursor.getColumnIndex(COL_CODE_TOUR)));

        object.setBody(cursor.getString(cursor.getColumnIndex(COL_BODY)));

        object.setDate(cursor.getLong(cursor.getColumnIndex(COL_SUBMIT_DATE)));

        object.setReponse(cursor.getString(cursor.getColumnIndex(COL_RESPONSE)));



        return object;

    }

}
