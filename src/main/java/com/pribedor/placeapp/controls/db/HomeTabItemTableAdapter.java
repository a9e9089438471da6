/*
 * Stores home tab items grouped by a numeric home id in placeapp_pro_home_tab_items, through the
 * content provider. Rows carry the same fields as the flat home item table plus home_id. add tags
 * each row with the given home id, clear(homeId) removes only that home's rows, and getAll(homeId)
 * returns that home's items by ascending position. Booleans are stored as 1 or 0 and rebuilt by
 * getHomeItemFromCursor. No key is declared, so adding the same item twice under one home gives
 * duplicate rows.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.HomeTabItem;

import java.util.ArrayList;

public class HomeTabItemTableAdapter {

    public static final String COL_ID = "id";
    /**
     * Groups rows by home, and clear and getAll both filter on it, so each home's items are
     * handled apart from the others.
     */
    public static final String COL_HOME_ID = "home_id";
    public static final String COL_POSITION = "position";
    public static final String COL_IS_GHOST1 = "is_ghost1";
    public static final String COL_IS_GHOST2 = "is_ghost2";
    public static final String COL_IS_TEXT = "is_text";
    public static final String COL_IS_LOGO = "is_logo";
    public static final String COL_IS_COLOR = "is_color";
    public static final String COL_COLOR1 = "color1";
    public static final String COL_COLOR2 = "color2";
    public static final String COL_COLOR3 = "color3";
    public static final String COL_LOGO = "logo";
    public static final String COL_LABEL = "label";
    public static final String COL_URL = "url";
    public static final String COL_OPACITY = "opacity";
    public static final String COL_OPACITY_TEXT = "opacity_text";
    /**
     * Same columns as the flat home item table, with home_id inserted after id.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS placeapp_pro_home_tab_items " +
            "(id text, home_id integer, position integer, is_ghost1 integer, is_ghost2 integer, is_text integer, is_color integer," +
            "is_logo integer,color1 integer,color2 integer,color3 integer,logo text,label text,url text,opacity integer,opacity_text integer)";
    public static final String TABLE_NAME = "placeapp_pro_home_tab_items";
    /**
     * Used only to reach the content resolver for every insert, delete and query.
     */
    private Context mContext;

    public HomeTabItemTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the item's own id rather than a row id, because the table has no autoincrement key;
     * homeId decides which home's list the row joins.
     */
    public String add(HomeTabItem item, int homeId) {
        String returnID;
        returnID = item.getId();
        ContentValues values = new ContentValues();
        values.put(COL_ID, item.getId());
        // Stored as an integer; clear and getAll pass it as text, for example 3 becomes "3", and
        // SQLite's integer column affinity lets "3" match 3.
        values.put(COL_HOME_ID, homeId);
        values.put(COL_POSITION, item.getPosition());
        // True is written as 1 and false as 0; the mapper below treats exactly 1 as true.
        values.put(COL_IS_GHOST1, item.isGhost1() ? 1 : 0);
        values.put(COL_IS_GHOST2, item.isGhost2() ? 1 : 0);
        values.put(COL_IS_TEXT, item.isText() ? 1 : 0);
        values.put(COL_IS_COLOR, item.isColor() ? 1 : 0);
        values.put(COL_IS_LOGO, item.isLogo() ? 1 : 0);
        values.put(COL_COLOR1, item.getColor1());
        values.put(COL_COLOR2, item.getColor2());
        values.put(COL_COLOR3, item.getColor3());
        values.put(COL_LOGO, item.getLogo());
        values.put(COL_LABEL, item.getLabel());
        values.put(COL_URL, item.getUrl());
        values.put(COL_OPACITY, item.getOpacity());
        values.put(COL_OPACITY_TEXT, item.getOpacityText());
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().insert(contentUri, values);

        return returnID;
    }


    public boolean clear(int homeId) {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Only rows for this home are deleted, and other homes stay untouched; the result is true
        // if at least one row was removed, so a home with no items returns false.
        int value = mContext.getContentResolver().delete(contentUri, COL_HOME_ID + "=?", new String[]{String.valueOf(homeId)});
        return value > 0;
    }


    public ArrayList<HomeTabItem> getAll(int homeId) {
        ArrayList<HomeTabItem> results = new ArrayList<HomeTabItem>();
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Filters by home and sorts by position ascending, so an unknown homeId gives an empty
        // list rather than an error.
        Cursor cursor = mContext.getContentResolver().query(contentUri, null, COL_HOME_ID + "=?", new String[]{String.valueOf(homeId)}, COL_POSITION + " ASC");
        while (cursor.moveToNext()) {
            results.add(getHomeItemFromCursor(cursor));
        }
        cursor.close();

        return results;
    }

    /** Same mapping as HomeItemTableAdapter. */
    private HomeTabItem getHomeItemFromCursor(Cursor cursor) {
        HomeTabItem item = new HomeTabItem();
        // Columns are looked up by name, so home_id is not read back and the returned HomeTabItem
        // does not carry which home it came from.
        item.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
        item.setPosition(cursor.getInt(cursor.getColumnIndex(COL_POSITION)));
        // Any stored flag value other than 1, including 0, gives false.
        item.setIsGhost1(cursor.getInt(cursor.getColumnIndex(COL_IS_GHOST1)) == 1);
        item.setIsGhost2(cursor.getInt(cursor.getColumnIndex(COL_IS_GHOST2)) == 1);
        item.setIsText(cursor.getInt(cursor.getColumnIndex(COL_IS_TEXT)) == 1);
        item.setIsLogo(cursor.getInt(cursor.getColumnIndex(COL_IS_LOGO)) == 1);
        item.setIsColor(cursor.getInt(cursor.getColumnIndex(COL_IS_COLOR)) == 1);
        item.setColor1(cursor.getInt(cursor.getColumnIndex(COL_COLOR1)));
        item.setColor2(cursor.getInt(cursor.getColumnIndex(COL_COLOR2)));
        item.setColor3(cursor.getInt(cursor.getColumnIndex(COL_COLOR3)));
        item.setLabel(cursor.getString(cursor.getColumnIndex(COL_LABEL)));
        item.setLogo(cursor.getString(cursor.getColumnIndex(COL_LOGO)));
        item.setUrl(cursor.getString(cursor.getColumnIndex(COL_URL)));
        item.setOpacity(cursor.getInt(cursor.getColumnIndex(COL_OPACITY)));
        item.setOpacityText(cursor.getInt(cursor.getColumnIndex(COL_OPACITY_TEXT)));
        return item;
    }
}
