/*
 * Stores tours in a table behind the app's content provider and maps rows to and from Tour
 * objects. Each tour carries dates, PK positions, line and way data, a site id, an updated flag,
 * an ended flag and an error message. The singleton from getInstance holds the application
 * context, and every method rebuilds the table URI from ContentProviderDB.CONTENT_URI. addOrUpdate
 * and setUpdated maintain the updated flag. getUpdatedTour and clearNotUpdatedTour combine that
 * flag with the report and cardLife tables to decide which tours are kept and which are deleted.
 * All reads go through getTourFromCursor.
 */
package com.pribedor.placeapp.controls.db.tournee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.tournee.Tour;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class TourTableAdapter {



    public static final String TABLE_NAME = "tour";



    public static String COL_CODE = "code";

    public static String COL_DESCRIPTION = "description";

    public static String COL_BEGIN_DATE = "beginDate";

    public static String COL_END_DATE = "endDate";

    public static String COL_BEGIN_PK = "beginPK";

    public static String COL_END_PK = "endPK";

    public static String COL_WOCLASS = "woclass";

    public static String COL_LINE_CODE = "lineCode";

    public static String COL_LINE_DESCRIPTION = "lineDescription";

    public static String COL_WAYCODE = "wayCode";

    public static String COL_WAY_DESCRIPTION = "wayDescription";

    public static String COL_SITE_ID = "site_id";

    public static String COL_IS_UPDATED = "is_updated";

    public static String COL_IS_END = "is_end";

    public static String COL_ERROR = "error_message";





    /**
     * The code column is the primary key. Dates, PKs and both flags default to 0, and the flags
     * are stored as integers that getTourFromCursor treats as true only when equal to 1.
     */
    public static final String CREATE_TABLE =

            "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("

                    +COL_CODE+" text primary key, "

                    +COL_DESCRIPTION+" text, "

                    +COL_BEGIN_DATE+" integer default 0,"

                    +COL_END_DATE+" integer default 0,"

                    +COL_BEGIN_PK+" float default 0,"

                    +COL_END_PK+" float default 0,"

                    +COL_WOCLASS+" text,"

                    +COL_LINE_CODE+" text,"

                    +COL_LINE_DESCRIPTION+" text,"

                    +COL_WAYCODE+" text,"

                    +COL_WAY_DESCRIPTION+" text,"

                    +COL_SITE_ID+" text, "

                    +COL_IS_UPDATED+" integer default 0, "

                    +COL_IS_END+" integer default 0, "

                    +COL_ERROR+" text)";







    /**
     * Created lazily by getInstance and shared afterwards; later Context arguments are ignored.
     */
    private static TourTableAdapter mInstance;

    private Context mContext;



    private TourTableAdapter(Context context) {

        mContext = context;

    }



    public static TourTableAdapter getInstance(Context context) {

        // Keeps the application context, so the shared instance does not retain an activity.
        if(mInstance == null) mInstance = new TourTableAdapter(context.getApplicationContext());

        return mInstance;

    }

    /**
     * Writes a tour as an upsert keyed by its code. An update is tried first on the row with the
     * same code, and an insert happens only when that update matched zero rows. A tour with an
     * existing code therefore overwrites the stored row instead of adding a second one.
     */
    public void addOrUpdate(Tour tour) {
        
        
        Uri contentUri = null;
        
        contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, 
        
                TABLE_NAME);
        
        ContentValues values = new ContentValues();
        
        values.put(COL_CODE, tour.getCode());
        
        values.put(COL_DESCRIPTION, tour.getDescription());
        
        values.put(COL_BEGIN_DATE, tour.getBeginDate());
        
        values.put(COL_END_DATE, tour.getEndDate());
        
        values.put(COL_BEGIN_PK, tour.getBeginPK());
        
        values.put(COL_END_PK, tour.getEndPK());
        
        values.put(COL_WOCLASS, tour.getWoclass());
        
        values.put(COL_LINE_CODE, tour.getLineCode());
        
        values.put(COL_LINE_DESCRIPTION, tour.getLineDescription());
        
        values.put(COL_WAYCODE, tour.getWayCode());
        
        values.put(COL_WAY_DESCRIPTION, tour.getWayDescription());
        
        values.put(COL_SITE_ID, tour.getSiteId());
        
        values.put(COL_ERROR, tour.getError());
        
        // The boolean is read back by getTourFromCursor as an int and compared with 1.
        values.put(COL_IS_END, tour.isEnd());
        
        

        // is_updated is only ever set here, never cleared. Saving a tour that is not flagged
        // updated leaves an existing row's flag as it was, and a new row gets the default 0.
        // Within this class, only setUpdated can reset the flag.
        if(tour.isUpdated()) values.put(COL_IS_UPDATED, 1);
        
        

        // update returns the number of matched rows; 0 means no tour with this code is stored yet.
        int updatedRows = mContext.getContentResolver().update(contentUri, values, COL_CODE+"=?", new String[]{
        
                tour.getCode()
        
        });
        
        

        if(updatedRows==0) mContext.getContentResolver().insert(contentUri, values);
        
        else mContext.getContentResolver().update(contentUri, values, COL_CODE+"=?", new String[]{
        
                tour.getCode()
        
        });
        
    }

    /**
     * Changes only is_updated for the tour with this code, writing 1 or 0. An unknown code matches
     * nothing, and nothing changes.
     */
    public void setUpdated(String tourCode, boolean isUpdated) {
        
        Uri contentUri = null;
        
        contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, 
        
                TABLE_NAME);
        
        

        ContentValues values = new ContentValues();
        
        values.put(COL_IS_UPDATED, isUpdated ? 1 : 0);
        
        

        mContext.getContentResolver().update(contentUri, values, COL_CODE+"=?", new String[]{
        
                tourCode
        
        });
        
    }



    /**
     * Replaces only the error message. Passing null clears it, which drops the tour from
     * getErrorTours, since that query selects non-null errors.
     */
    public void updateError(String tourCode, String error) {
        
        Uri contentUri = null;
        
        contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, 
        
                TABLE_NAME);
        
        

        ContentValues values = new ContentValues();
        
        values.put(COL_ERROR, error);
        
        

        mContext.getContentResolver().update(contentUri, values, COL_CODE+"=?", new String[]{
        
                tourCode
        
        });
        
    }



    /**
     * Deletes every tour. Returns true only if at least one row existed.
     */
    public boolean clear() {
        
        
        
        Uri contentUri = null;
        
        contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, 
        
                TABLE_NAME);
        
        int value = mContext.getContentResolver().delete(contentUri, null, null);
        
        return value > 0;
        
    }



    /**
     * Deletes the tour with this code. Returns false when none matched.
     */
    public boolean remove(String tourCode) {
        
        Uri contentUri = null;
        
        contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, 
        
                TABLE_NAME);
        
        int value = 0; 
        
        value = mContext.getContentResolver().delete(contentUri, COL_CODE+"=?", new String[]{
        
                tourCode
        
        });
        
        return value > 0;
        
    }
    

    /**
     * All tours sorted by code. The cursor is closed once every row is mapped.
     */
    public ArrayList<Tour> getAll() {



        ArrayList<Tour> results = new ArrayList<Tour>();



		Uri contentUri = null;

		contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,

				TABLE_NAME);

        Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, COL_CODE);



        while (cursor.moveToNext()) {

            Tour store = getTourFromCursor(cursor);

            results.add(store);

        }

        cursor.close();



        return results;

    }



    /**
     * Reads only the code column, sorted by code. The LinkedHashSet keeps that order, and since
     * code is the primary key, entries stay distinct.
     */
    public Set<String> getCodes() {

        Set<String> results = new LinkedHashSet<String>();



		Uri contentUri = null;

		contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,

				TABLE_NAME);



        Cursor cursor = mContext.getContentResolver().query(contentUri, new String[]{COL_CODE}, null, null, COL_CODE);



        while (cursor.moveToNext()) {

            results.add(cursor.getString(0));

        }

        cursor.close();



        return results;

    }



    /**
     * Selects tours whose error message is not null, sorted by code. An empty-string error still
     * counts here.
     */
    public ArrayList<Tour> getErrorTours() {

        ArrayList<Tour> results = new ArrayList<Tour>();



		Uri contentUri = null;

		contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,

				TABLE_NAME);

        Cursor cursor = mContext.getContentResolver().query(contentUri, null, COL_ERROR+" IS NOT NULL", null, COL_CODE);



        while (cursor.moveToNext()) {

            Tour store = getTourFromCursor(cursor);

            results.add(store);

        }

        cursor.close();



        return results;

    }



    /**
     * Deletes the tours flagged not updated, unless one of three kinds of report references them.
     * The report may itself be updated, or may have a null code. Or its id may be the local report
     * id of a cardLife row that is updated or has a null code.
     */
    public ArrayList<Tour> clearNotUpdatedTour(){

        ArrayList<Tour> results = new ArrayList<Tour>();



        // Worked example: tour T1 has is_updated 0, and its only report has tour code T1,
        // is_updated 0, code R1, and no cardLife rows, so T1 is deleted. If that report's code
        // were null, T1 would be kept. The subquery must stay identical to the one in
        // getUpdatedTour, so the kept and deleted sets remain complementary.
        String where = COL_IS_UPDATED+"=0 AND "+TourTableAdapter.COL_CODE+" NOT IN (SELECT DISTINCT "+ReportTableAdapter.COL_TOUR_CODE+" FROM report " +

                "WHERE "+ReportTableAdapter.COL_IS_UPDATED+"=1 OR "+ReportTableAdapter.COL_CODE+" IS NULL " +

                "OR "+ReportTableAdapter.COL_ID+" IN (SELECT DISTINCT "+CardLifeTableAdapter.COL_LOCAL_REPORT_ID+" FROM cardLife " +

                "WHERE "+CardLifeTableAdapter.COL_IS_UPDATED+"=1 OR "+CardLifeTableAdapter.COL_CODE+" IS NULL))";

		Uri contentUri = null;

		contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,

				TABLE_NAME);

        mContext.getContentResolver().delete(contentUri, where, null);



        return results;

    }



    /**
     * Returns the tours that clearNotUpdatedTour keeps: those flagged updated, or referenced by a
     * qualifying report, using the same nested subquery. No sort order is given, so row order is
     * whatever the provider returns.
     */
    public ArrayList<Tour> getUpdatedTour(){

        ArrayList<Tour> results = new ArrayList<Tour>();



        String where = COL_IS_UPDATED+"=1 OR "+COL_CODE+" IN (SELECT DISTINCT "+ReportTableAdapter.COL_TOUR_CODE+" FROM report " +

                "WHERE "+ReportTableAdapter.COL_IS_UPDATED+"=1 OR "+ReportTableAdapter.COL_CODE+" IS NULL " +

                "OR "+ReportTableAdapter.COL_ID+" IN (SELECT DISTINCT "+CardLifeTableAdapter.COL_LOCAL_REPORT_ID+" FROM cardLife " +

                "WHERE "+CardLifeTableAdapter.COL_IS_UPDATED+"=1 OR "+CardLifeTableAdapter.COL_CODE+" IS NULL))";

		Uri contentUri = null;

		contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,

				TABLE_NAME);

        Cursor cursor = mContext.getContentResolver().query(contentUri, null, where, null, null);



        while (cursor.moveToNext()) {

            Tour tour = getTourFromCursor(cursor);

            results.add(tour);

        }

        cursor.close();

        return results;

    }



    /**
     * A begin date above the column default 0 marks a started tour, and is_end 0 marks it not
     * ended. Results are unordered.
     */
    public ArrayList<Tour> getNotEndedTour(){

        ArrayList<Tour> results = new ArrayList<Tour>();



		Uri contentUri = null;

		contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI,

				TABLE_NAME);

        Cursor cursor = mContext.getContentResolver().query(contentUri, null,

                COL_BEGIN_DATE+">0 AND "+COL_IS_END+"==0", null, null);



        while (cursor.moveToNext()) {

            Tour tour = getTourFromCursor(cursor);

            results.add(tour);

        }

        cursor.close();

        return results;

    }



    /**
     * Maps the current cursor row to a Tour by column name, so the projection must contain every
     * column read here. PKs are read as floats and dates as longs.
     */
    public Tour getTourFromCursor(Cursor cursor) {
        
        Tour object = new Tour();
        
        

        object.setCode(cursor.getString(cursor.getColumnIndex(COL_CODE)));
        
        object.setDescription(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
        
        object.setBeginDate(cursor.getLong(cursor.getColumnIndex(COL_BEGIN_DATE)));
        
        object.setEndDate(cursor.getLong(cursor.getColumnIndex(COL_END_DATE)));
        
        object.setBeginPK(cursor.getFloat(cursor.getColumnIndex(COL_BEGIN_PK)));
        
        object.setEndPK(cursor.getFloat(cursor.getColumnIndex(COL_END_PK)));
        
        object.setWoclass(cursor.getString(cursor.getColumnIndex(COL_WOCLASS)));
        
        object.setLineCode(cursor.getString(cursor.getColumnIndex(COL_LINE_CODE)));
        
        object.setLineDescription(cursor.getString(cursor.getColumnIndex(COL_LINE_DESCRIPTION)));
        
        object.setWayCode(cursor.getString(cursor.getColumnIndex(COL_WAYCODE)));
        
        object.setWayDescription(cursor.getString(cursor.getColumnIndex(COL_WAY_DESCRIPTION)));
        
        object.setSiteId(cursor.getString(cursor.getColumnIndex(COL_SITE_ID)));
        
        

        // Any stored value other than 1, including the default 0, reads as false.
        object.setUpdated(cursor.getInt(cursor.getColumnIndex(COL_IS_UPDATED))==1);
        
        object.setEnd(cursor.getInt(cursor.getColumnIndex(COL_IS_END))==1);
        
        // Null when no error has been recorded or after updateError cleared it.
        object.setError(cursor.getString(cursor.getColumnIndex(COL_ERROR)));

        
        
        return object;
        
    }

}
