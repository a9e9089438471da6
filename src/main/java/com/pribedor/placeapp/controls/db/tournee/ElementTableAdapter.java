/*
 * Stores and reads tour elements in the element table through the app's content provider,
 * addressed by the provider's base URI with the table name appended. A single shared instance,
 * created on the first getInstance call and bound to the application context, issues every query.
 * Callers write with addOrUpdate, delete with clear or remove, and read lists filtered by tour and
 * report code. Each read walks the returned cursor, turns every row into an Element with
 * getElementFromCursor, and closes the cursor before returning the list. The table has no primary
 * key, so rows are told apart only by the tour code, report code and code triple that addOrUpdate
 * matches on.
 */
package com.pribedor.placeapp.controls.db.tournee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.tournee.Element;

import java.util.ArrayList;

public class ElementTableAdapter {

    /**
     * Set lazily by getInstance and then reused for the life of the process.
     */
    private static ElementTableAdapter	        mInstance = null;

    /**
     * Appended to the provider's base URI in every method, so the provider has to route this path
     * segment to the table described by CREATE_TABLE.
     */
    public static final String                  TABLE_NAME              = "element";
    public static String                        COL_TOUR_CODE           = "tour_code"; 
    public static String                        COL_REPORT_CODE         = "report_code"; 
    public static String                        COL_CODE                = "code";
    public static String                        COL_PARENT_CODE         = "parent_code";
    public static String                        COL_BEGIN_PK            = "beginPK";
    public static String                        COL_END_PK              = "endPK";
    public static String                        COL_CODE_N1             = "codeN1";
    public static String                        COL_DES_N1              = "descriptionN1";
    public static String                        COL_CODE_N2             = "codeN2";
    public static String                        COL_DES_N2              = "descriptionN2";
    public static String                        COL_CODE_N3             = "codeN3";
    public static String                        COL_DES_N3              = "descriptionN3";
    public static String                        COL_CODE_N4             = "codeN4";
    public static String                        COL_DES_N4              = "descriptionN4";
    public static String                        COL_SERIAL_NUMBER       = "serialNumber";
    public static String                        COL_MANUFACTURE         = "manufacture";
    public static String                        COL_VOICE_CODE          = "voiceCode";
    
    /**
     * Schema text for the table. IF NOT EXISTS makes running it again a no-op. The two PK columns
     * are floats defaulting to 0 and every other column is text. No key or unique constraint is
     * declared, so the table itself allows duplicate rows; addOrUpdate avoids creating them by
     * updating before it inserts.
     */
    public static final String                  CREATE_TABLE            =   "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                                                                            + COL_TOUR_CODE + " text, " 
                                                                            + COL_REPORT_CODE + " text, "
                                                                            + COL_CODE + " text, "
                                                                            + COL_PARENT_CODE + " text, "
                                                                            + COL_BEGIN_PK + " float default 0,"
                                                                            + COL_END_PK + " float default 0,"
                                                                            + COL_CODE_N1 + " text, "
                                                                            + COL_DES_N1 + " text, "
                                                                            + COL_CODE_N2 + " text, "
                                                                            + COL_DES_N2 + " text, "
                                                                            + COL_CODE_N3 + " text, "
                                                                            + COL_DES_N3 + " text, "
                                                                            + COL_CODE_N4 + " text, "
                                                                            + COL_DES_N4 + " text, "
                                                                            + COL_SERIAL_NUMBER + " text,"
                                                                            + COL_MANUFACTURE + " text, "
                                                                            + COL_VOICE_CODE + " text" 
                                                                            + ")";

    /**
     * Application context taken from getInstance, used only to reach the ContentResolver.
     */
    private Context                             mContext        = null;

    private ElementTableAdapter( Context context ){
        mContext = context;
    }

    /**
     * Returns the shared adapter, creating it on the first call from the caller's application
     * context; on later calls the context argument is ignored. Keeping the application context
     * rather than the caller's own context means the singleton does not hold a screen in memory.
     */
    public static ElementTableAdapter getInstance(Context context){
        if( mInstance == null ) {
            mInstance = new ElementTableAdapter( context.getApplicationContext() );
        }

        return mInstance;
    }

    /**
     * Upsert keyed on tour code, report code and code. Every column is written from elt, and the
     * update runs first against rows matching that triple; only when it touches zero rows is a new
     * row inserted with the same values. If two rows already share the triple, both are
     * overwritten with the same values.
     */
    public void addOrUpdate(Element elt){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put( COL_TOUR_CODE, elt.getTourCode() );
        values.put( COL_REPORT_CODE, elt.getReportCode() );
        values.put( COL_CODE, elt.getCode() );
        values.put( COL_PARENT_CODE, elt.getParentCode() );
        values.put( COL_BEGIN_PK, elt.getBeginPK() );
        values.put( COL_END_PK, elt.getEndPK() );
        values.put( COL_CODE_N1, elt.getCodeN1() );
        values.put( COL_DES_N1, elt.getDescriptionN1() );
        values.put( COL_CODE_N2, elt.getCodeN2() );
        values.put( COL_DES_N2, elt.getDescriptionN2() );
        values.put( COL_CODE_N3, elt.getCodeN3() );
        values.put( COL_DES_N3, elt.getDescriptionN3() );
        values.put( COL_CODE_N4, elt.getCodeN4() );
        values.put( COL_DES_N4, elt.getDescriptionN4() );
        values.put( COL_SERIAL_NUMBER, elt.getSerialNumber() );
        values.put( COL_MANUFACTURE, elt.getManufacture() );
        values.put( COL_VOICE_CODE, elt.getVoiceCode() );
        
        if( mContext.getContentResolver().update(uri, values, COL_TOUR_CODE + "=? AND " + COL_REPORT_CODE + "=? AND " + COL_CODE + "=?", 
        		new String[]{elt.getTourCode(), elt.getReportCode(), elt.getCode()}) == 0 ) {
        	mContext.getContentResolver().insert(uri, values);
        }  
    }
    
    /**
     * Deletes every row of the table. Returns true when at least one row was removed, so an
     * already empty table gives false.
     */
    public boolean clear(){
    	Uri uri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
    	int value = mContext.getContentResolver().delete(uri, null, null);
    	return value > 0;
    }
    
    /**
     * Deletes all elements of one tour across every report code; returns false when the tour had
     * none.
     */
    public boolean remove(String tourCode){
    	Uri uri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
    	String whereClause = COL_TOUR_CODE + "=?";
    	int value = mContext.getContentResolver().delete(uri, whereClause, new String[]{tourCode});
    	return value > 0;
    }


    /**
     * Lists the elements of one report within a tour, sorted by parent code so that elements
     * sharing a parent come out next to each other. When nothing matches, an empty list comes
     * back, not null.
     */
    public ArrayList<Element> getAll(String tourCode, String reportCode){
        ArrayList<Element> elements = new ArrayList<Element>();
        Uri uri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        String whereClause = COL_TOUR_CODE + "=? AND " + COL_REPORT_CODE + "=?";
        String orderBy = COL_PARENT_CODE;
        Cursor cursor = mContext.getContentResolver().query( uri, null, whereClause, new String[]{tourCode,reportCode}, orderBy);
        while( cursor.moveToNext() ){
            Element elt = getElementFromCursor(cursor);
            elements.add( elt );
        }
        cursor.close();
        return elements;
    }
    
    /**
     * Same filter as getAll but sorted by code instead of parent code. For two elements with codes
     * B and A under one parent, getAll may give them in either order, while this method returns A
     * then B.
     */
    public ArrayList<Element> getByTourAndReportCode(String tourCode, String reportCode){
        ArrayList<Element> elements = new ArrayList<Element>();
        Uri uri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        String whereClause = COL_TOUR_CODE + "=? AND " + COL_REPORT_CODE + "=?";
        String orderBy = COL_CODE;
        Cursor cursor = mContext.getContentResolver().query( uri, null, whereClause, new String[]{tourCode,reportCode}, orderBy);
        while( cursor.moveToNext() ){
            Element elt = getElementFromCursor(cursor);
            elements.add( elt );
        }
        cursor.close();
        return elements;
    }

    /**
     * Builds an Element from the cursor's current row, looking each column up by name. The cursor
     * must therefore be positioned on a row and its projection must include every column read
     * here; the null projections used above return them all. The PK columns are read as floats to
     * match their schema type.
     */
    public Element getElementFromCursor(Cursor cursor) {
        Element object = new Element();

        object.setTourCode( cursor.getString(cursor.getColumnIndex(COL_TOUR_CODE)) );
        object.setReportCode( cursor.getString(cursor.getColumnIndex(COL_REPORT_CODE)) );
        object.setCode( cursor.getString(cursor.getColumnIndex(COL_CODE)) );
        object.setParentCode( cursor.getString(cursor.getColumnIndex(COL_PARENT_CODE)) );
        object.setBeginPK( cursor.getFloat(cursor.getColumnIndex(COL_BEGIN_PK)) );
        object.setEndPK( cursor.getFloat(cursor.getColumnIndex(COL_END_PK)) );
        object.setCodeN1( cursor.getString(cursor.getColumnIndex(COL_CODE_N1)) );
        object.setDescriptionN1( cursor.getString(cursor.getColumnIndex(COL_DES_N1)) );
        object.setCodeN2( cursor.getString(cursor.getColumnIndex(COL_CODE_N2)) );
        object.setDescriptionN2( cursor.getString(cursor.getColumnIndex(COL_DES_N2)) );
        object.setCodeN3( cursor.getString(cursor.getColumnIndex(COL_CODE_N3)) );
        object.setDescriptionN3( cursor.getString(cursor.getColumnIndex(COL_DES_N3)) );
        object.setCodeN4( cursor.getString(cursor.getColumnIndex(COL_CODE_N4)) );
        object.setDescriptionN4( cursor.getString(cursor.getColumnIndex(COL_DES_N4)) );
        object.setSerialNumber( cursor.getString(cursor.getColumnIndex(COL_SERIAL_NUMBER)) );
        object.setManufacture( cursor.getString(cursor.getColumnIndex(COL_MANUFACTURE)) );
        object.setVoiceCode( cursor.getString(cursor.getColumnIndex(COL_VOICE_CODE)) );
        return object;
    }
}
