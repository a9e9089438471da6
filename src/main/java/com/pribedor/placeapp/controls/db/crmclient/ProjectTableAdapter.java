/*
 * Keeps Project records in the "project" table behind the app's content provider, building the
 * table URI from ContentProviderDB.CONTENT_URI on each call. Writes go through addOrUpdate, which
 * looks the row up by its text id and then inserts or updates it. Reads turn cursor rows back into
 * Project objects through getProjectByCursor. addOrUpdate writes the current version counters and
 * the 0/1 flags, while only the separate update methods change the old_* version columns, so the
 * two groups can change at different times. A single shared instance, created lazily on the
 * application context, serves every caller.
 */
package com.pribedor.placeapp.controls.db.crmclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.objects.crmclient.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectTableAdapter
{
    public static final String TABLE_NAME="project";
    public static String COL_ID="id";
    public static String COL_NAME="name";
    public static String COL_DATE_BEGIN="date_begin";

    /**
     * Current version counters for each kind, written from the Project on each addOrUpdate; new
     * rows start at 0.
     */
    public static String COL_MESSAGE_VERSION="message_version";
    public static String COL_BILL_VERSION="bill_version";
    public static String COL_TICKET_VERSION="ticket_version";
    public static String COL_DOCUMENT_VERSION="document_version";

    /**
     * Previously stored version counters, defaulting to -1, below the 0 default of the current
     * counters; addOrUpdate never writes them.
     */
    public static String COL_OLD_MESSAGE_VERSION="old_message_version";
    public static String COL_OLD_BILL_VERSION="old_bill_version";
    public static String COL_OLD_TICKET_VERSION="old_ticket_version";
    public static String COL_OLD_DOCUMENT_VERSION="old_document_version";

    /**
     * Feature flags stored as the integers 1 or 0; a row inserted without them has every flag on.
     */
    public static String COL_IS_QUOTE="is_quote";
    public static String COL_IS_BILL="is_bill";
    public static String COL_IS_TICKET="is_ticket";
    public static String COL_IS_DOC="is_doc";
    public static String COL_IS_MESSAGE="is_message";

    /**
     * IF NOT EXISTS makes the statement do nothing on a table that already exists, and that
     * includes leaving its column list as it is.
     */
    public static final String CREATE_TABLE="CREATE TABLE IF NOT EXISTS " +
        TABLE_NAME+" ("+
            COL_ID+" text primary key, "+
            COL_NAME+" text, "+
            COL_DATE_BEGIN+" integer default 0, "+
            COL_MESSAGE_VERSION+" integer default 0, "+
            COL_TICKET_VERSION+" integer default 0, "+
            COL_DOCUMENT_VERSION+" integer default 0, "+
            COL_BILL_VERSION+" integer default 0, "+
            COL_OLD_MESSAGE_VERSION+" integer default -1, "+
            COL_OLD_BILL_VERSION+" integer default -1, "+
            COL_OLD_TICKET_VERSION+" integer default -1, "+
            COL_OLD_DOCUMENT_VERSION+" integer default -1, "+
            COL_IS_QUOTE+" integer default 1, "+
            COL_IS_BILL+" integer default 1, "+
            COL_IS_TICKET+" integer default 1, "+
            COL_IS_DOC+" integer default 1, "+
            COL_IS_MESSAGE+" integer default 1)";

    private static ProjectTableAdapter mInstance  = null;
    private Context mContext;

    private ProjectTableAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * The first call creates the instance with the application object from IApplication as its
     * context; every later call returns that same instance.
     */
    public static ProjectTableAdapter getInstance()
    {
        if( mInstance == null )
        {
            mInstance = new ProjectTableAdapter(IApplication.getInstance());
        }

        return mInstance;
    }

    // Selection on the text id column, with the id quoted as a literal
    private static String idSelection(String id)
    {
        // Example: the id a'b gives the selection id='a''b', so a quote inside an id cannot end
        // the literal early.
        return COL_ID + "=" + (id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id));
    }


    public void delete(long id)
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().delete(tableUri, COL_ID + "="+id, null);
    }
    /**
     * Sets old_ticket_version to newId on each row whose old_ticket_version equals oldId; the
     * number is concatenated straight into the selection.
     */
    public void updateContactId(long oldId,long newId){
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        ContentValues values = new ContentValues();
        values.put(COL_OLD_TICKET_VERSION, newId);
        mContext.getContentResolver().update(tableUri,values,COL_OLD_TICKET_VERSION + "=" + oldId,null);

    }
    /**
     * Works like the method above but on old_message_version: each row holding oldId there gets
     * newId.
     */
    public void updateCompanyId(long oldId,long newId){
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        ContentValues values = new ContentValues();
        values.put(COL_OLD_MESSAGE_VERSION, newId);
        mContext.getContentResolver().update(tableUri,values,COL_OLD_MESSAGE_VERSION + "=" + oldId,null);

    }

    /**
     * Stores the projects one at a time through addOrUpdate, so projects already present are
     * updated rather than added twice; the result is the constant 1 whatever the list size.
     */
    public int add(List<Project> items)
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        ContentValues[] values = new ContentValues[items.size()];
        for(int i=0;i<items.size();i++){
            addOrUpdate(items.get(i));

        }

        return 1;
    }

    /**
     * v holds the name, begin date, current versions and flags but no old_* column, so an update
     * keeps the stored old versions and an insert leaves them at the table default. Returns the
     * project's own id.
     */
    public String addOrUpdate(Project project)
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        ContentValues v = new ContentValues();
        v.put(COL_ID, project.getId());
        v.put(COL_NAME, project.getName());
        v.put(COL_DATE_BEGIN, project.getBeginDate());
        v.put(COL_MESSAGE_VERSION,project.getMessageVersion());
        v.put(COL_TICKET_VERSION,project.getTicketVersion());
        v.put(COL_DOCUMENT_VERSION,project.getDocumentVersion()) ;
        v.put(COL_BILL_VERSION,project.getBillVersion());
        v.put(COL_IS_QUOTE,project.isQuote()?1:0);
        v.put(COL_IS_BILL,project.isBill()?1:0);
        v.put(COL_IS_TICKET,project.isTicket()?1:0);
        v.put(COL_IS_DOC,project.isDoc()?1:0);
        v.put(COL_IS_MESSAGE,project.isMessage()?1:0);

        Cursor c = mContext.getContentResolver().query(tableUri, null, idSelection(project.getId()), null,null);
        // With no row for this id yet the project is inserted; otherwise every row matching the id
        // is overwritten with v.
        if( c.getCount() == 0)
        {
            mContext.getContentResolver().insert(tableUri, v);
        }
        else
        {
            mContext.getContentResolver().update(tableUri, v, idSelection(project.getId()), null);
        }
        c.close();

        return project.getId();
    }

    public boolean clear()
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // A null selection removes every row; returns true only when at least one row was deleted.
        int deletedRow = mContext.getContentResolver().delete(tableUri, null, null);
        return deletedRow > 0;
    }

    public ArrayList<Project> getAll()
    {
        ArrayList<Project> list = new ArrayList<Project>();
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );

        // Sorting on UPPER(name) ignores case. The names alpha and Beta compare as ALPHA and BETA,
        // so alpha comes first, while a plain sort would put Beta first because B sorts before a.
        Cursor cur = mContext.getContentResolver().query(tableUri, null, null, null, "UPPER("+COL_NAME+") ASC");
        while (cur.moveToNext())
        {
            Project t = getProjectByCursor(cur);
            list.add(t);
        }
        cur.close();

        return list;
    }

    /**
     * Each updateOld*Version method writes one old_* column on the row with the given text id and
     * leaves the other columns untouched; an id with no row changes nothing.
     */
    public void updateOldMessageVersion(String id,long newversion){
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        ContentValues values = new ContentValues();
        values.put(COL_OLD_MESSAGE_VERSION, newversion);
        mContext.getContentResolver().update(tableUri,values,idSelection(id),null);
    }
    public void updateOldDocumentVersion(String id,long newversion){
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        ContentValues values = new ContentValues();
        values.put(COL_OLD_DOCUMENT_VERSION, newversion);
        mContext.getContentResolver().update(tableUri,values,idSelection(id),null);
    }
    public void updateOldTicketVersion(String id,long newversion){
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        ContentValues values = new ContentValues();
        values.put(COL_OLD_TICKET_VERSION, newversion);
        mContext.getContentResolver().update(tableUri,values,idSelection(id),null);
    }
    public void updateOldBillVersion(String id,long newversion){
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        ContentValues values = new ContentValues();
        values.put(COL_OLD_BILL_VERSION, newversion);
        mContext.getContentResolver().update(tableUri,values,idSelection(id),null);
    }

    /**
     * Returns the project built from the first matching row, or null when no row matches.
     */
    public Project getProjectById(long id){
        Project project=null;
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );

        Cursor cur = mContext.getContentResolver().query(tableUri,null,COL_ID + "=" + id,null,null);
        if(cur.moveToFirst()){
            project=getProjectByCursor(cur);
        }
        cur.close();

        return project;
    }


    /**
     * Columns are found by name with getColumnIndex, so the order they come back in does not
     * matter; each flag is true only when its stored value is exactly 1.
     */
    private Project getProjectByCursor(Cursor c)
    {
        Project p = new Project();
        p.setId(c.getString(c.getColumnIndex(COL_ID)));
        p.setName(c.getString(c.getColumnIndex(COL_NAME)));
        p.setBeginDate(c.getLong(c.getColumnIndex(COL_DATE_BEGIN)));
        p.setMessageVersion(c.getLong(c.getColumnIndex(COL_MESSAGE_VERSION)));
        p.setTicketVersion(c.getLong(c.getColumnIndex(COL_TICKET_VERSION)));
        p.setDocumentVersion(c.getLong(c.getColumnIndex(COL_DOCUMENT_VERSION)));
        p.setBillVersion(c.getLong(c.getColumnIndex(COL_BILL_VERSION)));
        p.setOldBillVersion(c.getLong(c.getColumnIndex(COL_OLD_BILL_VERSION)));
        p.setOldDocumentVersion(c.getLong(c.getColumnIndex(COL_OLD_DOCUMENT_VERSION)));
        p.setOldMessageVersion(c.getLong(c.getColumnIndex(COL_OLD_MESSAGE_VERSION)));
        p.setOldTicketVersion(c.getLong(c.getColumnIndex(COL_OLD_TICKET_VERSION)));
        p.setQuote(c.getInt(c.getColumnIndex(COL_IS_QUOTE))==1?true:false);
        p.setBill(c.getInt(c.getColumnIndex(COL_IS_BILL))==1?true:false);
        p.setTicket(c.getInt(c.getColumnIndex(COL_IS_TICKET))==1?true:false);
        p.setMessage(c.getInt(c.getColumnIndex(COL_IS_MESSAGE))==1?true:false);
        p.setDoc(c.getInt(c.getColumnIndex(COL_IS_DOC))==1?true:false);

        return p;
    }

}
