/*
 * Stores and reads tickets in the local "ticket" table through the app's content provider rather
 * than a direct database handle: every method builds the table URI from
 * ContentProviderDB.CONTENT_URI and calls the ContentResolver of the context held by the
 * singleton. Writers turn a Ticket into ContentValues, storing the is_bloquant flag as 1 or 0, and
 * readers rebuild Tickets column by column by name. Reading a project's tickets also attaches each
 * ticket's exchanges by calling TicketExchangeTableAdapter, so that adapter is queried every time
 * tickets are listed.
 */
package com.pribedor.placeapp.controls.db.crmclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.objects.crmclient.Ticket;
import com.pribedor.placeapp.objects.crmclient.TicketExchange;

import java.util.ArrayList;
import java.util.List;

public class TicketTableAdapter {

    public static final String TABLE_NAME = "ticket";
    public static String COL_ID = "id";
    public static String COL_PROJECT_ID = "project_id";
    public static String COL_CATEGORY_NAME = "category_name";
    public static String COL_DATE = "created_date";
    public static String COL_IS_BLOUQUANT = "is_bloquant";
    public static String COL_TITLE = "title";
    public static String COL_DESCRIPTION = "description";
    public static String COL_CLOSE_DATE = "close_date";
    public static String COL_CODE = "ticket_code";
    public static String COL_STATUS = "ticket_status";
    public static String COL_FILE = "file_name";
    public static String COL_FILE1 = "file1_name";

    /**
     * Schema with id as the text primary key, so there is at most one row per ticket id; the two
     * date columns default to 0 and ticket_status defaults to 1 when an insert leaves them out.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + COL_ID + " text primary key, "
            + COL_PROJECT_ID + " text, "
            + COL_CATEGORY_NAME + " text, "
            + COL_DATE + " integer default 0, "
            + COL_IS_BLOUQUANT + " integer default 0, "
            + COL_TITLE + " text, "
            + COL_DESCRIPTION + " text, "
            + COL_CLOSE_DATE + " integer default 0, "
            + COL_CODE + " text, "
            + COL_STATUS + " integer default 1, "
            + COL_FILE + " text, "
            + COL_FILE1 + " text"
            + ")";

    private static TicketTableAdapter mInstance;
    private Context mContext;

    private TicketTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * Creates the single instance lazily on first call, bound to the context returned by
     * IApplication.getInstance(); every later call returns that same instance.
     */
    public static TicketTableAdapter getInstance() {
        if (mInstance == null) {
            mInstance = new TicketTableAdapter(IApplication.getInstance());
        }
        return mInstance;
    }

    /**
     * Removes the rows whose id matches the given number, which is written straight into the
     * selection text rather than bound as an argument; when no row matches, the table is left
     * unchanged.
     */
    public void delete(long id) {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().delete(destinationUri, COL_ID + "=" + id, null);
    }

    /**
     * Inserts every ticket in one bulkInsert call and returns the row count the resolver reports;
     * an empty list sends a zero-length array. Unlike addOrUpdate, it does not first look for ids
     * that already exist.
     */
    public int add(List<Ticket> tickets) {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues[] cvs = new ContentValues[tickets.size()];
        for (int i = 0; i < tickets.size(); i++) {
            Ticket ticket = tickets.get(i);
            ContentValues cv = new ContentValues();
            cv.put(COL_ID, ticket.getId());
            cv.put(COL_PROJECT_ID, ticket.getProjectId());
            cv.put(COL_CATEGORY_NAME, ticket.getCategoryName());
            cv.put(COL_DATE, ticket.getDate());
            cv.put(COL_IS_BLOUQUANT, (ticket.isBlouquant() ? 1 : 0));
            cv.put(COL_TITLE, ticket.getTitle());
            cv.put(COL_DESCRIPTION, ticket.getDescription());
            cv.put(COL_FILE, ticket.getFile());
            cv.put(COL_CLOSE_DATE, ticket.getCloseDate());
            cv.put(COL_CODE, ticket.getCode());
            cv.put(COL_STATUS, ticket.getStatus());
            cv.put(COL_FILE1, ticket.getFile1());
            cvs[i] = cv;
        }
        return mContext.getContentResolver().bulkInsert(destinationUri, cvs);
    }

    /**
     * Upsert keyed on id: it queries for a row with the ticket's id, inserts when the cursor is
     * empty, and otherwise updates that row with every column, including id with the same value.
     * It returns the ticket's own id, not a database row id.
     */
    public String addOrUpdate(Ticket ticket) {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put(COL_ID, ticket.getId());
        cv.put(COL_PROJECT_ID, ticket.getProjectId());
        cv.put(COL_CATEGORY_NAME, ticket.getCategoryName());
        cv.put(COL_DATE, ticket.getDate());
        cv.put(COL_IS_BLOUQUANT, (ticket.isBlouquant() ? 1 : 0));
        cv.put(COL_TITLE, ticket.getTitle());
        cv.put(COL_DESCRIPTION, ticket.getDescription());
        cv.put(COL_FILE, ticket.getFile());
        cv.put(COL_CLOSE_DATE, ticket.getCloseDate());
        cv.put(COL_CODE, ticket.getCode());
        cv.put(COL_STATUS, ticket.getStatus());
        cv.put(COL_FILE1, ticket.getFile1());
        Cursor cursor = mContext.getContentResolver().query(destinationUri, null, COL_ID + "=?", new String[] {ticket.getId()}, null);
        if (cursor.getCount() == 0) {
            mContext.getContentResolver().insert(destinationUri, cv);
        } else {
            mContext.getContentResolver().update(destinationUri, cv, COL_ID + "=?", new String[] {ticket.getId()});
        }
        cursor.close();
        return ticket.getId();
    }

    /**
     * Deletes all tickets and returns true only if at least one row was removed, so an already
     * empty table gives false.
     */
    public boolean clear() {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(destinationUri, null, null);
        return value > 0;
    }

    /**
     * Same as clear() but limited to the rows of one project, with the id bound as a selection
     * argument.
     */
    public boolean clear(String projectId) {
        Uri destinationUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(destinationUri, COL_PROJECT_ID + "=?", new String[] {projectId});
        return value > 0;
    }

    /**
     * Returns the project's tickets newest first by created_date, each with its exchanges filled
     * in, at the cost of one extra query per ticket. When nothing matches, it returns an empty
     * list rather than null.
     */
    public ArrayList<Ticket> getByProjectById(String projectId) {
        ArrayList<Ticket> lst = new ArrayList<>();
        Uri destUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        Cursor cursor = mContext.getContentResolver().query(
                destUri,
                null,
                COL_PROJECT_ID + "=?",
                new String[] {projectId},
                COL_DATE + " DESC"
        );
        // A fresh cursor sits before the first row, so moveToNext both advances and ends the loop
        // once the rows run out.
        while (cursor.moveToNext()) {
            Ticket object = getTicketFromCursor(cursor);
            ArrayList<TicketExchange> exchanges = TicketExchangeTableAdapter.getInstance().getByProjectById(projectId, object.getId());
            object.setTicketExchanges(exchanges);
            lst.add(object);
        }
        cursor.close();
        return lst;
    }

    /**
     * Rebuilds a Ticket from the cursor's current row by looking up each column by name, so the
     * cursor must carry every column; getByProjectById meets this by passing a null projection.
     * Only a stored is_bloquant of 1 reads as true, and 0 or any other value gives false.
     */
    private Ticket getTicketFromCursor(Cursor cursor) {
        Ticket object = new Ticket();
        object.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
        object.setProjectId(cursor.getString(cursor.getColumnIndex(COL_PROJECT_ID)));
        object.setCategoryName(cursor.getString(cursor.getColumnIndex(COL_CATEGORY_NAME)));
        object.setDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
        object.setBlouquant(cursor.getInt(cursor.getColumnIndex(COL_IS_BLOUQUANT)) == 1);
        object.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
        object.setDescription(cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION)));
        object.setFile(cursor.getString(cursor.getColumnIndex(COL_FILE)));
        object.setCloseDate(cursor.getLong(cursor.getColumnIndex(COL_CLOSE_DATE)));
        object.setCode(cursor.getString(cursor.getColumnIndex(COL_CODE)));
        object.setStatus(cursor.getInt(cursor.getColumnIndex(COL_STATUS)));
        object.setFile1(cursor.getString(cursor.getColumnIndex(COL_FILE1)));
        return object;
    }
}
