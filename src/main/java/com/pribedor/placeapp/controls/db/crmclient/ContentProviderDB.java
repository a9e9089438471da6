/*
 * Declares the crmclient module's content provider database: its authority, the base content URI
 * built from it, and a constructor that hands the database name and the CREATE_TABLE statements of
 * seven table adapters to BaseContentProviderDB.
 */
package com.pribedor.placeapp.controls.db.crmclient;

import android.net.Uri;

import com.pribedor.placeapp.controls.db.BaseContentProviderDB;

/** Database of the crmclient module; manifest authority com.sollatra.cemacsf.database.crmclient. */
public class ContentProviderDB extends BaseContentProviderDB {
    public static final String AUTHORITY = "com.sollatra.cemacsf.database.crmclient";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public ContentProviderDB() {
        super("CRMClientDatabase",
                BillsTableAdapter.CREATE_TABLE,
                DocumentTableAdapter.CREATE_TABLE,
                MessageTableAdapter.CREATE_TABLE,
                ProjectTableAdapter.CREATE_TABLE,
                TicketCategoryTableAdapter.CREATE_TABLE,
                TicketExchangeTableAdapter.CREATE_TABLE,
                TicketTableAdapter.CREATE_TABLE);
    }
}
