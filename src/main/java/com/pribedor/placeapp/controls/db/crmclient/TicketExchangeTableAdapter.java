/*
 * Stores ticket exchange entries in the "ticket_exchange" table through the app's content provider
 * and tags each row with the project id the caller passes in. Entries arrive either as one bulk
 * insert or one at a time, where a lookup by id is followed by an insert or an update. They are
 * read back per project and ticket in date order. The project id comes from the caller, not from
 * the TicketExchange, and getExchangeFromCursor does not copy it back, so each write must supply
 * it. One lazily created shared instance on the application context serves all callers.
 */
package com.pribedor.placeapp.controls.db.crmclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.objects.crmclient.TicketExchange;

import java.util.ArrayList;
import java.util.List;

public class TicketExchangeTableAdapter
{
    public static final String TABLE_NAME="ticket_exchange";
    public static String COL_ID="id";
    public static String COL_PROJECT_ID="project_id";
    public static String COL_TICKET_ID="ticket_id";
    public static String COL_TYPE="type";
    /**
     * Creation time stored as an integer, defaulting to 0; it sets the read order in
     * getByProjectById.
     */
    public static String COL_DATE="created_date";
    public static String COL_CREATOR="creator";
    public static String COL_CONTENT="message_content";
    public static String COL_FILE="file_name";

    public static final String CREATE_TABLE="CREATE TABLE IF NOT EXISTS " +
        TABLE_NAME+" ("+
            COL_ID+" text primary key, "+
            COL_TICKET_ID+" text, "+
            COL_PROJECT_ID+" text, "+
            COL_TYPE+" text, "+
            COL_DATE+" integer default 0, "+
            COL_CONTENT+" text, "+
            COL_CREATOR+" text, "+
            COL_FILE+" text)";

    private static TicketExchangeTableAdapter mInstance  = null;
    private Context mContext;

    private TicketExchangeTableAdapter(Context context)
    {
        mContext = context;
    }

    /**
     * The first call creates the instance on the application context; later calls reuse it.
     */
    public static TicketExchangeTableAdapter getInstance()
    {
        if( mInstance == null )
        {
            mInstance = new TicketExchangeTableAdapter(IApplication.getInstance());
        }

        return mInstance;
    }

    // Selection on the text id column, with the id quoted as a literal
    private static String idSelection(String id)
    {
        // Example: the id e'1 gives id='e''1'.
        return COL_ID + "=" + (id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id));
    }

    public void delete(long id)
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().delete(tableUri, COL_ID + "="+id, null);
    }

    /**
     * Each row takes the projectId argument rather than a value from the exchange, so the whole
     * list lands under one project. All rows go to the provider in one bulkInsert, and its
     * reported count is returned. No lookup runs first, so the provider decides what happens to
     * ids that are already stored.
     */
    public int add(List<TicketExchange> exchanges, String projectId)
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        ContentValues[] values = new ContentValues[exchanges.size()];
        for(int i=0; i<exchanges.size(); i++)
        {
            TicketExchange t = exchanges.get(i);
            ContentValues v = new ContentValues();
            v.put(COL_ID, t.getId());
            v.put(COL_TICKET_ID, t.getTicketId());
            v.put(COL_DATE, t.getDate());
            v.put(COL_TYPE, t.getType());
            v.put(COL_CREATOR, t.getCreator());
            v.put(COL_FILE, t.getFile());
            v.put(COL_CONTENT, t.getContent());
            v.put(COL_PROJECT_ID, projectId);

            values[i] = v;
        }

        return mContext.getContentResolver().bulkInsert(tableUri, values);
    }

    /**
     * Writes the same columns as add, keyed by the text id. With no row for the id it inserts;
     * otherwise it overwrites that row, which also moves the row to the given projectId.
     */
    public String addOrUpdate(TicketExchange ticketExchange, String projectId)
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );

        ContentValues v = new ContentValues();
        v.put(COL_ID, ticketExchange.getId());
        v.put(COL_TICKET_ID, ticketExchange.getTicketId());
        v.put(COL_TYPE, ticketExchange.getType());
        v.put(COL_DATE, ticketExchange.getDate());
        v.put(COL_CREATOR, ticketExchange.getCreator());
        v.put(COL_FILE, ticketExchange.getFile());
        v.put(COL_CONTENT, ticketExchange.getContent());
        v.put(COL_PROJECT_ID, projectId);

        Cursor c = mContext.getContentResolver().query(tableUri, null, idSelection(ticketExchange.getId()), null,null);
        if( c.getCount() == 0)
        {
            mContext.getContentResolver().insert(tableUri, v);
        }
        else
        {
            mContext.getContentResolver().update(tableUri, v, idSelection(ticketExchange.getId()), null);
        }

        c.close();

        return ticketExchange.getId();
    }

    public boolean clear()
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int deletedRow = mContext.getContentResolver().delete(tableUri, null, null);

        return deletedRow > 0;
    }

    /**
     * The project id goes in as a bound argument, so it needs no quoting; returns true only when
     * at least one row of that project was removed.
     */
    public boolean clear(String projectId)
    {
        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int deletedRow = mContext.getContentResolver().delete(tableUri, COL_PROJECT_ID+"=?", new String[]{projectId});

        return deletedRow > 0;
    }

    /**
     * Both ids must match. Rows come back oldest first by created_date: dates 200 and 100 are
     * returned as 100, then 200.
     */
    public ArrayList<TicketExchange> getByProjectById(String projectId, String ticketId)
    {
        ArrayList<TicketExchange> exchanges = new ArrayList<TicketExchange>();

        Uri tableUri = Uri.withAppendedPath( ContentProviderDB.CONTENT_URI, TABLE_NAME );
        String where = TicketExchangeTableAdapter.COL_PROJECT_ID+"=? AND "+TicketExchangeTableAdapter.COL_TICKET_ID+"=?";
        String[] whereArgs = new String[]{projectId, ticketId};

        Cursor cur = mContext.getContentResolver().query(tableUri, null, where, whereArgs, COL_DATE+" ASC");
        while (cur.moveToNext())
        {
            TicketExchange t = getExchangeFromCursor(cur);
            exchanges.add(t);
        }

        cur.close();

        return exchanges;
    }

    /**
     * Fills the id, ticket id, date, creator, file, content and type; project_id stays in the
     * table only.
     */
    private TicketExchange getExchangeFromCursor(Cursor c)
    {
        TicketExchange t = new TicketExchange();
        t.setId(c.getString(c.getColumnIndex(COL_ID)));
        t.setTicketId(c.getString(c.getColumnIndex(COL_TICKET_ID)));
        t.setDate(c.getLong(c.getColumnIndex(COL_DATE)));
        t.setCreator(c.getString(c.getColumnIndex(COL_CREATOR)));
        t.setFile(c.getString(c.getColumnIndex(COL_FILE)));
        t.setContent(c.getString(c.getColumnIndex(COL_CONTENT)));
        t.setType(c.getString(c.getColumnIndex(COL_TYPE)));

        return t;
    }

}
