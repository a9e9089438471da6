/*
 * Declares the inventory module's content provider database: its authority, its base content URI
 * and the database name with the inventory and store table statements given to
 * BaseContentProviderDB.
 */
package com.pribedor.placeapp.controls.db.inventory;

import android.net.Uri;

import com.pribedor.placeapp.controls.db.BaseContentProviderDB;

/** Database of the inventory module; manifest authority com.sollatra.cemacsf.database.inventory. */
public class ContentProviderDB extends BaseContentProviderDB {
    public static final String AUTHORITY = "com.sollatra.cemacsf.database.inventory";
    /**
     * Derived from AUTHORITY, so the two always agree.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public ContentProviderDB() {
        super("InventoryDatabase",
                InventoryTableAdapter.CREATE_TABLE,
                StoreTableAdapter.CREATE_TABLE);
    }
}
