/*
 * Declares the tournee module's content provider database: its authority, the base content URI
 * built from it, and a constructor that gives BaseContentProviderDB the database name and six
 * table adapters' CREATE_TABLE statements.
 */
package com.pribedor.placeapp.controls.db.tournee;

import android.net.Uri;

import com.pribedor.placeapp.controls.db.BaseContentProviderDB;

/** Database of the tournee module; manifest authority com.sollatra.cemacsf.database.tournee. */
public class ContentProviderDB extends BaseContentProviderDB {
    public static final String AUTHORITY = "com.sollatra.cemacsf.database.tournee";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public ContentProviderDB() {
        // Adding a table to this module means adding its adapter's CREATE_TABLE statement to this
        // list.
        super("TourneeDatabase",
                CardLifeTableAdapter.CREATE_TABLE,
                CounterTableAdapter.CREATE_TABLE,
                ElementTableAdapter.CREATE_TABLE,
                ReportTableAdapter.CREATE_TABLE,
                TourErrorTableAdapter.CREATE_TABLE,
                TourTableAdapter.CREATE_TABLE);
    }
}
