/*
 * Keeps a local record of form submissions in the save table, reached through the content provider
 * by appending the table name to ContentProviderDB.CONTENT_URI. Each row ties a form id to an
 * optional server response id, a status, an exchange flag, a date and an optional scan result. The
 * add overloads upsert by response id and return the local row id. The update methods, remove and
 * getResponseId then take that id as their key. getAll joins each saved row with its form
 * definition from FormsTableAdapter, and remove also deletes the row's answers through
 * FormQuestionAnswersTableAdapter.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.Form;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class to manage Form save table
 */
public class FormsSaveTableAdapter {

  /** A constant, stores the the table name */
  public static final String TABLE_NAME = "placeapp_pro_form_save";

  /** Database creation SQL statement */
  // @formatter:off
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
      TABLE_NAME +
      " (" +
      "placeapp_pro_id" + " integer  primary key autoincrement, " +
      "placeapp_pro_form_id" + " integer," +
      "placeapp_pro_response_id" + " text, " +
      "placeapp_pro_status" + " integer default 0, " +
      "placeapp_pro_exchange" + " integer default 0, " +
      "placeapp_pro_date" + " integer default 0, " +
      "placeapp_pro_scan_result" + " text)";
  // @formatter:on

  private Context mContext;

  public FormsSaveTableAdapter(Context context) {
    mContext = context;
  }

  /**
   * Counts saved rows that have no response id yet, treating NULL and the empty string alike; for
   * rows holding "", NULL and "r1" the result is 2. Returns 0 if the count cursor has no row.
   */
  public int getSavedFormCount() {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    Cursor c = mContext.getContentResolver().query(uri, new String[]{"count(*)"},
        "placeapp_pro_response_id" + " IS NULL OR " + "placeapp_pro_response_id" + "=''", null, null);
    int result = 0;
    if (c.moveToFirst()) {
      result = c.getInt(0);
    }
    c.close();
    return result;
  }

  /**
   * Upserts a save row keyed by response id and returns its local id, with the date set to now and
   * the status reset to 0. When responseId is non-empty and a row already holds it, every row with
   * that id is updated and the first match's id is returned. Otherwise a new row is inserted and
   * its id is parsed from the last segment of the returned URI, so .../placeapp_pro_form_save/7
   * gives 7. A null or empty responseId therefore always inserts.
   */
  public long add(long formId, String responseId) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    ContentValues values = new ContentValues();
    values.put("placeapp_pro_form_id", formId);
    values.put("placeapp_pro_response_id", responseId);
    values.put("placeapp_pro_date", (new Date()).getTime());
    values.put("placeapp_pro_status", 0);
    // Null is bound as "" because selection arguments are strings; the query result is only used
    // when responseId is non-empty.
    Cursor cursor =
        mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
            "placeapp_pro_response_id" + "=?", new String[]{responseId == null ? "" : responseId},
            null);
    long saveId;
    if (responseId != null && responseId.length() > 0 && cursor.moveToFirst()) {
      mContext.getContentResolver().update(uri, values, "placeapp_pro_response_id" + "=?",
          new String[]{responseId});
      saveId = cursor.getLong(0);
      cursor.close();
    }
    else {
      Uri resultUri = mContext.getContentResolver().insert(uri, values);
      cursor.close();
      saveId = Long.parseLong(resultUri.getLastPathSegment());
    }
    return saveId;
  }

  /**
   * Same upsert as the two-argument add, but it also stores the scan result; on update a null
   * scanResult overwrites the stored value with NULL.
   */
  public long add(long formId, String responseId, String scanResult) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    ContentValues values = new ContentValues();
    values.put("placeapp_pro_form_id", formId);
    values.put("placeapp_pro_response_id", responseId);
    values.put("placeapp_pro_scan_result", scanResult);
    values.put("placeapp_pro_date", (new Date()).getTime());
    values.put("placeapp_pro_status", 0);
    Cursor cursor =
        mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
            "placeapp_pro_response_id" + "=?", new String[]{responseId == null ? "" : responseId},
            null);
    long saveId;
    if (responseId != null && responseId.length() > 0 && cursor.moveToFirst()) {
      mContext.getContentResolver().update(uri, values, "placeapp_pro_response_id" + "=?",
          new String[]{responseId});
      saveId = cursor.getLong(0);
      cursor.close();
    }
    else {
      Uri resultUri = mContext.getContentResolver().insert(uri, values);
      cursor.close();
      saveId = Long.parseLong(resultUri.getLastPathSegment());
    }
    return saveId;
  }

  /**
   * Same upsert again, with the caller's status instead of 0.
   */
  public long add(long formId, String responseId, String scanResult, int status) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    ContentValues values = new ContentValues();
    values.put("placeapp_pro_form_id", formId);
    values.put("placeapp_pro_response_id", responseId);
    values.put("placeapp_pro_scan_result", scanResult);
    values.put("placeapp_pro_date", (new Date()).getTime());
    values.put("placeapp_pro_status", status);
    Cursor cursor =
        mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
            "placeapp_pro_response_id" + "=?", new String[]{responseId == null ? "" : responseId},
            null);
    long saveId;
    if (responseId != null && responseId.length() > 0 && cursor.moveToFirst()) {
      mContext.getContentResolver().update(uri, values, "placeapp_pro_response_id" + "=?",
          new String[]{responseId});
      saveId = cursor.getLong(0);
      cursor.close();
    }
    else {
      Uri resultUri = mContext.getContentResolver().insert(uri, values);
      cursor.close();
      saveId = Long.parseLong(resultUri.getLastPathSegment());
    }
    return saveId;
  }

  /**
   * Full upsert in which the caller supplies every column, including the exchange flag and the
   * date, which here is submitDate rather than the current time. The boolean goes through
   * ContentValues, and getAll reads it back as an integer compared with 1.
   */
  public long add(long formId, String responseId, String scanResult, int status, boolean isEchange,
                  long submitDate) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    ContentValues values = new ContentValues();
    values.put("placeapp_pro_form_id", formId);
    values.put("placeapp_pro_response_id", responseId);
    values.put("placeapp_pro_scan_result", scanResult);
    values.put("placeapp_pro_status", status);
    values.put("placeapp_pro_exchange", isEchange);
    values.put("placeapp_pro_date", submitDate);
    Cursor cursor =
        mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
            "placeapp_pro_response_id" + "=?", new String[]{responseId == null ? "" : responseId},
            null);
    long saveId;
    if (responseId != null && responseId.length() > 0 && cursor.moveToFirst()) {
      mContext.getContentResolver().update(uri, values, "placeapp_pro_response_id" + "=?",
          new String[]{responseId});
      saveId = cursor.getLong(0);
      cursor.close();
    }
    else {
      Uri resultUri = mContext.getContentResolver().insert(uri, values);
      cursor.close();
      saveId = Long.parseLong(resultUri.getLastPathSegment());
    }
    return saveId;

  }


  /**
   * Changes only the date of the row with this local id; nothing changes if no row has that id.
   */
  public void updateSubmitDate(long savedId, long submitDate) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    ContentValues values = new ContentValues();
    values.put("placeapp_pro_date", submitDate);
    mContext.getContentResolver().update(uri, values, "placeapp_pro_id" + "=?",
        new String[]{String.valueOf(savedId)});
  }

  /**
   * Stores the response id and sets status to 1 in the same update. Once responseId is non-empty,
   * getSavedFormCount no longer counts the row.
   */
  public void updateResponseId(long savedId, String responseId) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    ContentValues values = new ContentValues();
    values.put("placeapp_pro_response_id", responseId);
    values.put("placeapp_pro_status", 1);
    mContext.getContentResolver().update(uri, values, "placeapp_pro_id" + "=?",
        new String[]{String.valueOf(savedId)});
  }

  public void updateStatus(long savedId, int status) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    ContentValues values = new ContentValues();
    values.put("placeapp_pro_status", status);
    mContext.getContentResolver().update(uri, values, "placeapp_pro_id" + "=?",
        new String[]{String.valueOf(savedId)});
  }

  /**
   * Deletes every save row without touching answers or exchanges; returns true only if at least
   * one row was removed.
   */
  public boolean clear() {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    int value = mContext.getContentResolver().delete(uri, null, null);
    return value > 0;
  }

  /**
   * Deletes one save row and its dependent data. The response id is read first because the row is
   * gone after the delete; when it is non-empty, clear is called on a FormExchangesTableAdapter.
   * The answers are then removed with the same local id as key. The return value reflects only the
   * save-row delete, so false means no row had this id, even though the answer delete still ran.
   */
  public boolean remove(long savedId) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    Cursor c =
        mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_response_id"},
            "placeapp_pro_id" + "=?", new String[]{String.valueOf(savedId)}, null);
    if (c.moveToNext()) {
      String responseId = c.getString(0);
      if (!TextUtils.isEmpty(responseId)) {
        FormExchangesTableAdapter exchangeAdapter = new FormExchangesTableAdapter(mContext);
        exchangeAdapter.clear();
      }

    }
    c.close();
    int value =
        mContext.getContentResolver().delete(uri, "placeapp_pro_id" + "=?",
            new String[]{String.valueOf(savedId)});
    FormQuestionAnswersTableAdapter questionAnswersTableAdapter =
        new FormQuestionAnswersTableAdapter(mContext);
    questionAnswersTableAdapter.remove(savedId);
    return value > 0;
  }


  /**
   * Lists saved rows newest first by date. Each row's form id is looked up with getForm to copy
   * title, type, description and logo. A row whose form is no longer in the forms table is left
   * out, so the list can be shorter than the table.
   */
  public ArrayList<Form> getAll() {
    ArrayList<Form> items = new ArrayList<>();
    Form item;
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    Cursor c =
        mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_date"
            + " desc");
    FormsTableAdapter formsTableAdapter = new FormsTableAdapter(mContext);
    while (c.moveToNext()) {
      item = new Form();
      item.setSavedId(c.getLong(c
          .getColumnIndex("placeapp_pro_id")));
      item.setScanResult(c.getString(c
          .getColumnIndex("placeapp_pro_scan_result")));
      item.setResponseId(c.getString(c
          .getColumnIndex("placeapp_pro_response_id")));
      item.setId(c.getLong(c
          .getColumnIndex("placeapp_pro_form_id")));
      item.setStatus(c.getInt(c
          .getColumnIndex("placeapp_pro_status")));
      // The exchange column holds an integer: only 1 counts as true, and the default 0 counts as
      // false.
      item.setEchange(c.getInt(c
          .getColumnIndex("placeapp_pro_exchange")) == 1);
      item.setResponseDate(c.getLong(c
          .getColumnIndex("placeapp_pro_date")));
      item.setStatus(c.getInt(c
          .getColumnIndex("placeapp_pro_status")));

      Form formItem = formsTableAdapter.getForm(item.getId());
      if (formItem != null) {
        item.setTitle(formItem.getTitle());
        item.setType(formItem.getType());
        item.setDescription(formItem.getDescription());
        item.setLogo(formItem.getLogo());
        items.add(item);
      }

    }
    c.close();
    return items;
  }

  /**
   * Returns the response id of the row with this local id, or null when no row matches or the
   * column is NULL. The id is a long, so it is concatenated into the selection as a number.
   */
  public String getResponseId(long savedId) {
    String result = null;
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    Cursor c =
        mContext.getContentResolver().query(uri, null, "placeapp_pro_id" + "=" + savedId, null,
            null);
    if (c.moveToFirst()) {
      result = c.getString(c
          .getColumnIndex("placeapp_pro_response_id"));
    }
    c.close();
    return result;
  }

  /**
   * Sets the exchange flag and the date together for the row identified by its local id.
   */
  public void updateExchangeAndDate(long savedId, boolean value, long date) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, FormsSaveTableAdapter.TABLE_NAME);
    ContentValues values = new ContentValues();
    values.put("placeapp_pro_exchange", value);
    values.put("placeapp_pro_date", date);
    mContext.getContentResolver().update(uri, values, "placeapp_pro_id" + "=?",
        new String[]{String.valueOf(savedId)});
  }


}
