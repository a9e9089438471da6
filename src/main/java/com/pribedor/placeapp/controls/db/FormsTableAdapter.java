/*
 * Caches form definitions in the forms table through the content provider, one row per form id.
 * add writes a Form as an insert, or as an update when a row with the same id exists. getAll and
 * getForm rebuild Form objects from the rows, and getForm is what FormsSaveTableAdapter uses to
 * fill in titles for saved submissions.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Form;

import java.util.ArrayList;

/**
 * Class to manage Forms Table
 */
public class FormsTableAdapter {

  /** A constant, stores the the table name */
  public static final String TABLE_NAME = "placeapp_pro_form";

  /** Database creation SQL statement */
  // @formatter:off
  public static final String CREATE_TABLE =
      "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
          " (" +
          "placeapp_pro_id" + " integer, " +
          "placeapp_pro_title" + " text, " +
          "placeapp_pro_description" + " text, " +
          "placeapp_pro_logo" + " text, " +
          "placeapp_pro_version" + " text, " +
          "placeapp_pro_type" + " text)";
  // @formatter:on

  private Context mContext;

  public FormsTableAdapter(Context context) {
    mContext = context;
  }

  /**
   * Upserts by form id: the existence check and the update both compare placeapp_pro_id with the
   * id written into the selection. A second add with the same id therefore replaces title,
   * description, logo and version rather than adding a row.
   */
  public void add(Form item) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsTableAdapter.TABLE_NAME);
    ContentValues values = new ContentValues();
    values.put("placeapp_pro_id", item.getId());

    values.put("placeapp_pro_title", item.getTitle());

    values.put("placeapp_pro_description", item.getDescription());

    values.put("placeapp_pro_logo", item.getLogo());

    values.put("placeapp_pro_version", item.getFormVersion());
    // A null type is left out of the values, so an update keeps the stored type and an insert
    // leaves the column NULL.
    if (item.getType() != null) {
      values.put("placeapp_pro_type", item.getType());
    }
    Cursor c = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
        "placeapp_pro_id" + "=" + item.getId(), null, null);
    if (c.moveToFirst()) {
      mContext.getContentResolver().update(uri, values,
          "placeapp_pro_id" + "=" + item.getId(), null);
    } else {

      mContext.getContentResolver().insert(uri, values);
    }
    c.close();
  }

  /**
   * Removes every form row; returns true only if at least one existed.
   */
  public boolean clear() {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsTableAdapter.TABLE_NAME);
    int value = mContext.getContentResolver().delete(uri, null, null);
    return value > 0;
  }

  /**
   * Returns all forms in whatever order the provider yields, since no sort order is passed.
   */
  public ArrayList<Form> getAll() {
    ArrayList<Form> items = new ArrayList<>();
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsTableAdapter.TABLE_NAME);
    Cursor c = mContext.getContentResolver().query(uri, null, null, null, null);
    Form item;
    while (c.moveToNext()) {
      item = new Form();
      item.setId(c.getLong(c
          .getColumnIndex("placeapp_pro_id")));
      item.setType(c.getString(c
          .getColumnIndex("placeapp_pro_type")));

      item.setTitle(c.getString(c
          .getColumnIndex("placeapp_pro_title")));

      item.setDescription(c.getString(c
          .getColumnIndex("placeapp_pro_description")));

      item.setLogo(c.getString(c
          .getColumnIndex("placeapp_pro_logo")));

      item.setFormVersion(c.getInt(c
          .getColumnIndex("placeapp_pro_version")));
      items.add(item);
    }
    c.close();
    return items;
  }


  /**
   * Looks up one form by id and returns null when no row matches; if several rows share the id,
   * only the first is read.
   */
  public Form getForm(long formId) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsTableAdapter.TABLE_NAME);
    Cursor c =
        mContext.getContentResolver().query(uri, null, "placeapp_pro_id" + "=?",
            new String[]{String.valueOf(formId)},
            null);
    Form item = null;
    if (c.moveToFirst()) {
      item = new Form();
      item.setId(c.getLong(c
          .getColumnIndex("placeapp_pro_id")));
      item.setType(c.getString(c
          .getColumnIndex("placeapp_pro_type")));

      item.setTitle(c.getString(c
          .getColumnIndex("placeapp_pro_title")));

      item.setDescription(c.getString(c
          .getColumnIndex("placeapp_pro_description")));

      item.setLogo(c.getString(c
          .getColumnIndex("placeapp_pro_logo")));

      item.setFormVersion(c.getInt(c
          .getColumnIndex("placeapp_pro_version")));
    }
    c.close();
    return item;
  }

}
