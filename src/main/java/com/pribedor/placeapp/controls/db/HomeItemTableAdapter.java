/*
 * Keeps a flat list of home screen items in one table, reached through the content provider URI
 * for placeapp_pro_home_items. add writes every field of a HomeTabItem as one row, turning its
 * booleans into 1 or 0. getAll reads all rows back ordered by position, and getHomeItemFromCursor
 * reverses that mapping. The table declares no key, so adding the same item twice stores two rows.
 * clear removes every row, so calling it before adding a fresh set replaces the whole list.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.HomeTabItem;

import java.util.ArrayList;

public class HomeItemTableAdapter {
    /**
     * The five is_ columns hold 0 or 1, the colour and opacity columns are plain integers, and id
     * is text with no uniqueness constraint.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS placeapp_pro_home_items " +
            "(id text, position integer, is_ghost1 integer, is_ghost2 integer, is_text integer, is_color integer," +
            "is_logo integer,color1 integer,color2 integer,color3 integer,logo text,label text,url text,opacity integer,opacity_text integer)";
    public static final String TABLE_NAME = "placeapp_pro_home_items";
    public static final String COL_ID = "id";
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
     * Used only to reach the content resolver for every insert, delete and query.
     */
    private Context mContext;

    public HomeItemTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the item's own id rather than a row id, because this table has no autoincrement key;
     * the returned value is the same whether or not the insert stored a row.
     */
    public String add(HomeTabItem item) {
        String returnID;
        returnID = item.getId();
        ContentValues values = new ContentValues();
        values.put(COL_ID, item.getId());
        values.put(COL_POSITION, item.getPosition());
        // True is written as 1 and false as 0; getHomeItemFromCursor treats exactly 1 as true.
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
        // The URI is the provider's base URI with the table name appended, the same form used by
        // clear and getAll.
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().insert(contentUri, values);

        return returnID;
    }


    public boolean clear() {
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Deletes every row in the table, and the result is true only if at least one row was
        // removed.
        int value = mContext.getContentResolver().delete(contentUri, null, null);
        return value > 0;
    }


    public ArrayList<HomeTabItem> getAll() {
        ArrayList<HomeTabItem> results = new ArrayList<HomeTabItem>();
        Uri contentUri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // No filter is applied, so every stored item is returned, lowest position first; SQL
        // leaves the order of rows that share a position undefined.
        Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, COL_POSITION + " ASC");
        while (cursor.moveToNext()) {
            results.add(getHomeItemFromCursor(cursor));
        }
        cursor.close();

        return results;
    }

    /**
     * Maps the cursor's current row without moving it; columns are found by name, so column order
     * in CREATE_TABLE does not matter, but getColumnIndex returns -1 for a name the table lacks.
     */
    private HomeTabItem getHomeItemFromCursor(Cursor cursor) {
        HomeTabItem item = new HomeTabItem();
        item.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
        item.setPosition(cursor.getInt(cursor.getColumnIndex(COL_POSITION)));
        // Any stored value other than 1, including 0, gives false.
        item.setIsGhost1(cursor.getInt(cursor.getColumnIndex(COL_IS_GHOST1)) == 1);
        item.setIsGhost2(cursor.getInt(cursor.getColumnIndex(COL_IS_GHOST2)) == 1);
        item.setIsText(cursor.getInt(cursor.getColumnIndex(COL_IS_TEXT)) == 1);
        item.setIsLogo(cursor.getInt(cursor.getColumnIndex(COL_IS_LOGO)) == 1);
        item.setIsColor(cursor.getInt(cursor.getColumnIndex(COL_IS_COLOR)) == 1);
        item.setColor1(cursor.getInt(cursor.getColumnIndex(COL_COLOR1)));
        item.setColor2(cursor.getInt(cursor.getColumnIndex(COL_COLOR2)));
        item.setColor3(cursor.getInt(cursor.getColumnIndex(COL_COLOR3)));
        // These text columns come back as Java null when the stored value is NULL.
        item.setLabel(cursor.getString(cursor.getColumnIndex(COL_LABEL)));
        item.setLogo(cursor.getString(cursor.getColumnIndex(COL_LOGO)));
        item.setUrl(cursor.getString(cursor.getColumnIndex(COL_URL)));
        // Opacity values are copied as stored, with no range applied here.
        item.setOpacity(cursor.getInt(cursor.getColumnIndex(COL_OPACITY)));
        item.setOpacityText(cursor.getInt(cursor.getColumnIndex(COL_OPACITY_TEXT)));
        return item;
    }
}
