/*
 * Stores each project's messages, with creator, text, date and an optional file name, in a local
 * table behind the app's content provider, keyed by a text id. One shared instance, built on the
 * application object, converts Message objects to column values for bulk inserts and single
 * upserts. Rows can be deleted by id, by project or all at once, and a project's messages are read
 * back oldest first. Each read goes through one private method that maps the current cursor row to
 * a Message.
 */
package com.pribedor.placeapp.controls.db.crmclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.objects.crmclient.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageTableAdapter {

    public static final String TABLE_NAME = "message";

    public static String COL_ID = "id";
    public static String COL_PROJECT_ID = "project_id";
    public static String COL_DATE = "created_date";
    public static String COL_CREATOR = "creator";
    public static String COL_MESSAGE = "message_content";
    public static String COL_FILE = "file_name";

    /**
     * The columns are listed in a different order than the field names above, which is harmless
     * because every read and write goes by column name.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COL_ID + " text primary key, " +
            COL_PROJECT_ID + " text, "+
            COL_DATE + " integer default 0, " +
            COL_MESSAGE + " text, " +
            COL_CREATOR + " text, " +
            COL_FILE + " text)";

    private Context mContext;
    private static MessageTableAdapter mInstance = null;

    private MessageTableAdapter(Context context){
        mContext = context;
    }

    /**
     * Creates the instance lazily on first call, with the application object as its context; every
     * later caller shares it.
     */
    public static MessageTableAdapter getInstance(){
        if(mInstance == null){
            mInstance = new MessageTableAdapter(IApplication.getInstance());
        }
        return mInstance;
    }

    /**
     * Removes rows whose id matches the given number; the value is concatenated into the selection
     * instead of being passed as a bound argument.
     */
    public void delete(long id){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().delete(uri, COL_ID+"="+id, null);
    }

    /**
     * Builds a value set for each message, in list order, and inserts the whole array in one
     * bulkInsert. The provider's inserted-row count is returned, and an empty list sends a
     * zero-length array.
     */
    public int add(List<Message> messages){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        ContentValues[] contentValues = new ContentValues[messages.size()];

        for (int i=0; i<messages.size(); i++){
            Message msg = messages.get(i);
            ContentValues values = new ContentValues();
            values.put(COL_ID, msg.getId());
            values.put(COL_PROJECT_ID, msg.getProjectId());
            values.put(COL_DATE, msg.getDate());
            values.put(COL_CREATOR, msg.getCreator());
            values.put(COL_FILE, msg.getFile());
            values.put(COL_MESSAGE, msg.getMessage());

            contentValues[i] = values;
        }

        return mContext.getContentResolver().bulkInsert(uri, contentValues);
    }

    /**
     * Prepares all six column values before the lookup, so the same values go to whichever write
     * follows.
     */
    public String addOrUpdate(Message message){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

        ContentValues values = new ContentValues();
        values.put(COL_ID, message.getId());
        values.put(COL_PROJECT_ID, message.getProjectId());
        values.put(COL_DATE, message.getDate());
        values.put(COL_CREATOR, message.getCreator());
        values.put(COL_FILE, message.getFile());
        values.put(COL_MESSAGE, message.getMessage());

        // the id is a text key, so it is bound as an argument
        String[] idArgs = new String[]{String.valueOf(message.getId())};
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_ID + "=?", idArgs, null);
        // If no row has this id the message is inserted; otherwise the stored row is overwritten.
        // In both cases the message's own id is returned, not anything reported by the provider.
        if(cursor.getCount() == 0){
            mContext.getContentResolver().insert(uri, values);
        }
        else{
            mContext.getContentResolver().update(uri, values, COL_ID + "=?", idArgs);
        }
        cursor.close();
        return message.getId();
    }

    /**
     * Deletes every message and returns true only when the provider reports at least one row
     * removed.
     */
    public boolean clear(){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, null, null);
        return value>0;
    }

    /**
     * Limits the delete to one project through a bound argument; a project with no messages gives
     * false.
     */
    public boolean clear(String projectId){
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(uri, COL_PROJECT_ID + "=?", new String[]{projectId});
        return value>0;
    }

    public ArrayList<Message> getByProjectById(String projectId) {
        ArrayList<Message> results = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Oldest first by created_date, so messages dated 50, 10 and 30 are listed as 10, 30, 50,
        // which suits a conversation read from top to bottom.
        Cursor cursor = mContext.getContentResolver().query(uri, null, COL_PROJECT_ID + "=?", new String[]{projectId}, COL_DATE + " ASC");
        while (cursor.moveToNext()) {
            Message result = getMessageFromCursor(cursor);
            results.add(result);
        }
        cursor.close();
        return results;
    }

    //--------------------------Fill object

    private Message getMessageFromCursor(Cursor cursor){
        // Needs a cursor positioned on a row that includes every column, because each field is
        // located by name; a column missing from the query would not be found.
        Message object = new Message();

        object.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
        object.setProjectId(cursor.getString(cursor.getColumnIndex(COL_PROJECT_ID)));
        object.setDate(cursor.getLong(cursor.getColumnIndex(COL_DATE)));
        object.setCreator(cursor.getString(cursor.getColumnIndex(COL_CREATOR)));
        object.setFile(cursor.getString(cursor.getColumnIndex(COL_FILE)));
        object.setMessage(cursor.getString(cursor.getColumnIndex(COL_MESSAGE)));

        return object;
    }
}
