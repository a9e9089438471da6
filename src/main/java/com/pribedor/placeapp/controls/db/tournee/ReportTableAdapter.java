/*
 * Stores and reads reports in the report table through the app's content provider, using the same
 * base URI plus table name scheme as the element table. Each row has an autoincrement id that
 * Report carries as its local id, plus a tour code and report code that serve as a second key.
 * addOrUpdate writes a report and maintains the isUpdated flag; the image updates set that flag to
 * 1 and the setSubmitted methods set it back to 0. Reads through getByTourCode and getByLocalId
 * also attach the report's card lives, looked up by local id, and its elements, looked up by tour
 * and report code.
 */
package com.pribedor.placeapp.controls.db.tournee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.tournee.Element;
import com.pribedor.placeapp.objects.tournee.Report;

import java.util.ArrayList;

public class ReportTableAdapter {

    /**
     * Set lazily by getInstance and reused for the life of the process.
     */
    private static ReportTableAdapter	        mInstance = null;

    public static final String                  TABLE_NAME              = "report";
    public static String                        COL_ID                  = "id"; 
    public static String                        COL_TOUR_CODE           = "tour_code"; 
    public static String                        COL_CODE                = "code"; 
    public static String                        COL_BEGIN_PK            = "beginPK";
    public static String                        COL_END_PK              = "endPK";
    public static String                        COL_BEGIN_Y             = "beginY";
    public static String                        COL_END_Y               = "endY";
    public static String                        COL_DESCRIPTION         = "description";
    public static String                        COL_LONG_DESCRIPTION    = "longDescription";
    public static String                        COL_DOMAIN_CODE         = "domainCode";
    public static String                        COL_LINE_CODE           = "lineCode";
    public static String                        COL_WAY_CODE            = "wayCode";
    public static String                        COL_CREATE_CODE         = "createCode";
    public static String                        COL_RECEPTION_CODE      = "receptionCode";
    public static String                        COL_URGENT_CODE         = "urgentCode";
    public static String                        COL_REPORT_DATE         = "reportDate";
    public static String                        COL_PICTURE1_NAME      	= "picture1Name";
    public static String                        COL_PICTURE1_PATH       = "picture1Path";
    public static String                        COL_IS_UPDATED_PIC1     = "is_updated_pic1";
    public static String                        COL_PICTURE2_NAME       = "picture2Name";
    public static String                        COL_PICTURE2_PATH       = "picture2Path";
    public static String                        COL_IS_UPDATED_PIC2     = "is_updated_pic2";
    public static String                        COL_MULTI_ID            = "multi_id";
    public static String                        COL_IS_UPDATED          = "isUpdated";
    public static String                        COL_ORIG_RECORD_ID      = "orig_record";
    public static String                        COL_ORIG_WOCLASS        = "orig_woclass";
    public static String                        COL_ORIG_SITE_ID        = "orig_site_id";
    
    /**
     * Schema text for the table. The id column is the local id handed back by insert. The three
     * flag columns are integers holding 0 or 1 that default to 0, and reportDate is an integer
     * defaulting to 0.
     */
    public static final String                  CREATE_TABLE            =   "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                                                                            + COL_ID + " integer primary key autoincrement, " 
                                                                            + COL_CODE + " text, "
                                                                            + COL_TOUR_CODE + " text, "
                                                                            + COL_BEGIN_PK + " float default 0, "
                                                                            + COL_END_PK + " float default 0, "
                                                                            + COL_BEGIN_Y + " text, "
                                                                            + COL_END_Y + " text, "
                                                                            + COL_DESCRIPTION + " text, "
                                                                            + COL_LONG_DESCRIPTION + " text, "
                                                                            + COL_DOMAIN_CODE + " text, "
                                                                            + COL_LINE_CODE + " text, "
                                                                            + COL_WAY_CODE + " text, "
                                                                            + COL_CREATE_CODE + " text, "
                                                                            + COL_RECEPTION_CODE + " text,"
                                                                            + COL_URGENT_CODE + " text,"
                                                                            + COL_REPORT_DATE + " integer default 0,"
                                                                            + COL_PICTURE1_NAME + " text,"
                                                                            + COL_PICTURE1_PATH + " text," 
                                                                            + COL_IS_UPDATED_PIC1 + " integer default 0,"
                                                                            + COL_PICTURE2_NAME + " text," 
                                                                            + COL_PICTURE2_PATH + " text," 
                                                                            + COL_IS_UPDATED_PIC2 + " integer default 0," 
                                                                            + COL_MULTI_ID + " text," 
                                                                            + COL_ORIG_RECORD_ID + " text," 
                                                                            + COL_ORIG_WOCLASS + " text," 
                                                                            + COL_ORIG_SITE_ID + " text," 
                                                                            + COL_IS_UPDATED + " integer default 0"
                                                                            + ")";

    private Context                             mContext        = null;

    private ReportTableAdapter( Context context ){
        mContext = context;
    }

    /**
     * Returns the shared adapter, creating it on the first call from the caller's application
     * context; the context passed on later calls is ignored.
     */
    public static ReportTableAdapter getInstance(Context context){
        if( mInstance == null ) {
            mInstance = new ReportTableAdapter( context.getApplicationContext() );
        }

        return mInstance;
    }

    /**
     * Saves the report with every column except id taken from the object, with the picture flags
     * stored as 1 or 0. A report with a nonzero local id is updated by id and always flagged as
     * updated. Otherwise the row is matched on tour code and report code, and a miss inserts a new
     * row.
     */
    public void addOrUpdate(Report report){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();

        values.put( COL_TOUR_CODE, report.getTourCode() );
        values.put( COL_CODE, report.getReportCode() );
        values.put( COL_BEGIN_PK, report.getBeginPK() );
        values.put( COL_END_PK, report.getEndPK() );
        values.put( COL_BEGIN_Y, report.getBeginY() );
        values.put( COL_END_Y, report.getEndY() );
        values.put( COL_DESCRIPTION, report.getDescription() );
        values.put( COL_LONG_DESCRIPTION, report.getLongDescription() );
        values.put( COL_DOMAIN_CODE, report.getDomainCode() );
        values.put( COL_LINE_CODE, report.getLineCode() );
        values.put( COL_WAY_CODE, report.getWayCode() );
        values.put( COL_CREATE_CODE, report.getCreateCode() );
        values.put( COL_RECEPTION_CODE, report.getReceptionCode() );
        values.put( COL_URGENT_CODE, report.getUrgentCode() );
        values.put( COL_REPORT_DATE, report.getReportDate() );
        values.put( COL_PICTURE1_NAME, report.getPicture1Name() );
        values.put( COL_PICTURE1_PATH, report.getPicture1Path() );
        values.put( COL_PICTURE2_NAME, report.getPicture2Name() );
        values.put( COL_PICTURE2_PATH, report.getPicture2Path() );
        values.put( COL_MULTI_ID, report.getMultiId() );
        values.put( COL_ORIG_RECORD_ID, report.getOrigRecordId() );
        values.put( COL_ORIG_WOCLASS, report.getWoclass() );
        values.put( COL_ORIG_SITE_ID, report.getOrigSiteId() );
        values.put( COL_IS_UPDATED_PIC1, report.isUpdatedPic1()? 1 : 0 );
        values.put( COL_IS_UPDATED_PIC2, report.isUpdatedPic2()? 1 : 0 );
        
        // A local id of 0 means the report has no stored row yet, since SQLite autoincrement ids
        // start at 1.
        if( report.getLocalId() != 0 ){
        	values.put( COL_IS_UPDATED, 1 );
        	// The numeric id is concatenated into the selection, so no selection arguments are
        	// needed. If no row has that id, nothing is written and no insert follows.
        	mContext.getContentResolver().update(uri, values, COL_ID +"= "+ report.getLocalId(), null);
        } else {
        	// A report without a code gets isUpdated 1 on both the update and the insert. With a
        	// code, the flag is left out of values, so an existing row keeps its flag and a newly
        	// inserted row gets the default 0.
        	if( report.getReportCode() == null ){
        		values.put( COL_IS_UPDATED, 1 );
        	}
            if( mContext.getContentResolver().update(uri, values, COL_TOUR_CODE + "=? AND " + COL_CODE + "=?", 
                    new String[]{report.getTourCode(),report.getReportCode()}) == 0 ) {
                Uri returnUri = mContext.getContentResolver().insert(uri, values);
                // The new id is parsed from the last segment of the URI returned by insert, so the
                // provider must answer with a URI ending in the row id. For a returned URI whose
                // last segment is 42, the local id becomes 42.
                report.setLocalId( Long.parseLong(returnUri.getLastPathSegment()) );
            }  
        }
    }
    
    /**
     * Deletes every report row; returns true when at least one was removed.
     */
    public boolean clear(){
    	Uri uri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
    	int value = mContext.getContentResolver().delete(uri, null, null);
    	return value > 0;
    }
    
    /**
     * Deletes all reports of one tour, the same delete that remove performs. The elements and card
     * lives of those reports are not touched here.
     */
    public boolean clear(String tourCode){
    	Uri uri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
    	String whereClause = COL_TOUR_CODE + "=?";
    	int value = mContext.getContentResolver().delete(uri, whereClause, new String[]{tourCode});
    	return value > 0;
    }
    
    public boolean remove(String tourCode){
    	Uri uri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
    	String whereClause = COL_TOUR_CODE + "=?";
    	int value = mContext.getContentResolver().delete(uri, whereClause, new String[]{tourCode});
    	return value > 0;
    }
    
    /**
     * Clears the isUpdated flag of one report, found by local id, and replaces its code with an
     * empty string. Afterwards the code is no longer null, so addOrUpdate's null-code branch does
     * not apply to the report, and lookups by code use the empty string.
     */
    public void setSubmitted(long reportLocalId){
    	Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    	ContentValues values = new ContentValues();
    	values.put( COL_IS_UPDATED, 0 );
    	values.put( COL_CODE, "" );
        mContext.getContentResolver().update(uri, values, COL_ID+"= "+ reportLocalId, null);
    }
    
    /**
     * Records picture 1's name and path for a report found by local id, and raises both that
     * picture's flag and the report's isUpdated flag. Picture 2 and all other columns keep their
     * values.
     */
    public void updateImage1(long reportLocalId, String picName, String picPath){
    	Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    	ContentValues values = new ContentValues();
    	values.put( COL_PICTURE1_NAME, picName );
    	values.put( COL_PICTURE1_PATH, picPath );
    	values.put( COL_IS_UPDATED, 1 );
    	values.put( COL_IS_UPDATED_PIC1, 1 );
        mContext.getContentResolver().update(uri, values, COL_ID+"=" + reportLocalId, null);
    }
    
    /**
     * Same as updateImage1, but for the second picture's name, path and flag.
     */
    public void updateImage2(long reportLocalId, String picName, String picPath){
    	Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    	ContentValues values = new ContentValues();
    	values.put( COL_PICTURE2_NAME, picName );
    	values.put( COL_PICTURE2_PATH, picPath );
    	values.put( COL_IS_UPDATED_PIC2, 1 );
    	values.put( COL_IS_UPDATED, 1 );
        mContext.getContentResolver().update(uri, values, COL_ID+ "=" + reportLocalId, null);
    }

    /*
     * get reportList of a tour
     */
    public ArrayList<Report> getByTourCode(String tourCode){
        // Each report row triggers two further queries, one for card lives and one for elements,
        // so the cost grows with the number of reports in the tour. Reports come back sorted by
        // report code.
        ArrayList<Report> reports = new ArrayList<Report>();
        Uri uri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        String whereClause = COL_TOUR_CODE + "=?";
        String orderBy = COL_CODE;
        Cursor cursor = mContext.getContentResolver().query(uri, null, whereClause, new String[] {tourCode}, orderBy);
        while( cursor.moveToNext() ){
            Report rpt = getReportFromCursor(cursor);
            rpt.setCardLifes(CardLifeTableAdapter.getInstance(mContext).getAll(rpt.getLocalId()));
            // The element lookup uses the tour code and the report's own code; a new report has
            // no code yet, and no elements. The tour code returned here is the same one passed in.
            ArrayList<Element> eltList = ElementTableAdapter.getInstance(mContext).getAll(tourCode, rpt.getReportCode() == null ? "" : rpt.getReportCode());
            rpt.setElements(eltList);
            reports.add( rpt );
        }
        cursor.close();
        return reports;
    } 
    
    /**
     * Loads one report by its autoincrement id with its card lives and elements attached, or
     * returns null when no row has that id. Unlike getByTourCode, the element lookup takes the
     * tour code from the stored row.
     */
    public Report getByLocalId(long localId){
    	Uri uri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID+ "=" + localId, null, COL_CODE);
        Report rpt = null;
        if( cursor.moveToNext() ){
            rpt = getReportFromCursor(cursor);
            rpt.setCardLifes(CardLifeTableAdapter.getInstance(mContext).getAll(rpt.getLocalId()));
            ArrayList<Element> eltList = ElementTableAdapter.getInstance(mContext).getAll(rpt.getTourCode(), rpt.getReportCode() == null ? "" : rpt.getReportCode());
            rpt.setElements(eltList);
            cursor.close();
        } else {
        	cursor.close();
        }
        return rpt;
    }

    /**
     * Returns the distinct way codes used by a tour's reports, sorted. It puts DISTINCT into the
     * single projected column and reads column 0. For reports with way codes B, A, B the result is
     * A, B; a null way code would come back as one null entry.
     */
    public ArrayList<String> getWayCode (String tourCode){
        ArrayList<String> wayCodes = new ArrayList<String>();
        Uri uri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        String whereClause = COL_TOUR_CODE + "=?";
        String orderBy = COL_WAY_CODE;
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"DISTINCT("+COL_WAY_CODE+ ")"}, whereClause, new String[] {tourCode},orderBy);
        while( cursor.moveToNext() ){
            wayCodes.add( cursor.getString(0) );
        }
        cursor.close();
        return wayCodes;
    } 
    
    /**
     * Clears the isUpdated flag of rows matching the tour and report code and keeps their code,
     * unlike the local-id overload, which also blanks the code.
     */
    public void setSubmitted(String tourCode, String reportCode){
    	Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    	ContentValues values = new ContentValues();
    	values.put( COL_IS_UPDATED, 0 );
        mContext.getContentResolver().update(uri, values, COL_TOUR_CODE + "=? AND " + COL_CODE + "=?", new String[]{tourCode,reportCode});
    }
    
    /**
     * Builds a Report from the cursor's current row by column name, so the cursor must sit on a
     * row and include every column read here. The three flags come back true only for a stored
     * value of 1, and reportDate is read as a long.
     */
    public Report getReportFromCursor(Cursor cursor) {
        Report object = new Report();

        object.setLocalId( cursor.getLong(cursor.getColumnIndex(COL_ID)) );
        object.setTourCode( cursor.getString(cursor.getColumnIndex(COL_TOUR_CODE)) );
        object.setReportCode( cursor.getString(cursor.getColumnIndex(COL_CODE)) );
        object.setBeginPK( cursor.getFloat(cursor.getColumnIndex(COL_BEGIN_PK)) );
        object.setEndPK( cursor.getFloat(cursor.getColumnIndex(COL_END_PK)) );
        object.setBeginY( cursor.getString(cursor.getColumnIndex(COL_BEGIN_Y)) );
        object.setEndY( cursor.getString(cursor.getColumnIndex(COL_END_Y)) );
        object.setDescription( cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)) );
        object.setLongDescription( cursor.getString(cursor.getColumnIndex(COL_LONG_DESCRIPTION)) );
        object.setDomainCode( cursor.getString(cursor.getColumnIndex(COL_DOMAIN_CODE)) );
        object.setLineCode( cursor.getString(cursor.getColumnIndex(COL_LINE_CODE)) );
        object.setWayCode( cursor.getString(cursor.getColumnIndex(COL_WAY_CODE)) );
        object.setCreateCode( cursor.getString(cursor.getColumnIndex(COL_CREATE_CODE)) );
        object.setReceptionCode( cursor.getString(cursor.getColumnIndex(COL_RECEPTION_CODE)) );
        object.setUrgentCode( cursor.getString(cursor.getColumnIndex(COL_URGENT_CODE)) );
        object.setReportDate( cursor.getLong(cursor.getColumnIndex(COL_REPORT_DATE)) );
        object.setPicture1Name( cursor.getString(cursor.getColumnIndex(COL_PICTURE1_NAME)) );
        object.setPicture1Path( cursor.getString(cursor.getColumnIndex(COL_PICTURE1_PATH)) );
        object.setPicture2Name( cursor.getString(cursor.getColumnIndex(COL_PICTURE2_NAME)) );
        object.setPicture2Path( cursor.getString(cursor.getColumnIndex(COL_PICTURE2_PATH)) );
        object.setMultiId( cursor.getString(cursor.getColumnIndex(COL_MULTI_ID)) );
        object.setOrigRecordId( cursor.getString(cursor.getColumnIndex(COL_ORIG_RECORD_ID)) );
        object.setWoclass( cursor.getString(cursor.getColumnIndex(COL_ORIG_WOCLASS)) );
        object.setOrigSiteId( cursor.getString(cursor.getColumnIndex(COL_ORIG_SITE_ID)) );
        object.setUpdatedPic1( cursor.getInt(cursor.getColumnIndex(COL_IS_UPDATED_PIC1)) == 1 );
        object.setUpdatedPic2( cursor.getInt(cursor.getColumnIndex(COL_IS_UPDATED_PIC2)) == 1 );
        object.setUpdated( cursor.getInt(cursor.getColumnIndex(COL_IS_UPDATED)) == 1 );
        
        return object;
    }

}
