/*
 * Stores answer items for group-form questions, keyed by question id and form id, with an optional
 * item id that tells several answers to the same question apart. add upserts one answer,
 * getAnswers reads back the id and value pairs for one question, and the remove methods delete by
 * question or by whole form. Each call goes through the content provider at the table's URI.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.FormQuestionItem;

import java.util.ArrayList;

/**
 * Class to manage Question answer table
 */
public class GroupFormsQuestionAnswersTableAdapter {

  /** A constant, stores the the table name */
  public static final String TABLE_NAME = "placeapp_pro_group_form_question_answers";

  /** Database creation SQL statement */
  // @formatter:off
  public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
      " (" +
      "placeapp_pro_id" + " text, " +
      "placeapp_pro_question_id" + " text," +
      "placeapp_pro_form_id" + " integer," +
      "placeapp_pro_value" + " text)";
  // @formatter:on

  private Context mContext;

  public GroupFormsQuestionAnswersTableAdapter(Context context) {
    mContext = context;
  }

  /**
   * Upserts one answer. An item with an empty id matches on question and form only, so every row
   * for that pair is overwritten, including rows that carry an id. An item with an id also matches
   * on that id, so answers "a" and "b" to question q1 of form 5 live as two rows, and each add
   * touches only its own.
   */
  public void add(FormQuestionItem item, String questionId, long formId) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);

    ContentValues values = new ContentValues();
    values.put("placeapp_pro_id", item.getId());
    values.put("placeapp_pro_value", item.getValue());
    values.put("placeapp_pro_question_id", questionId);
    values.put("placeapp_pro_form_id", formId);
    // TextUtils.isEmpty treats both null and "" as having no item id.
    if (TextUtils.isEmpty(item.getId())) {
      Cursor c = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
          "placeapp_pro_question_id" + "=? AND " + "placeapp_pro_form_id" + "=?",
          new String[]{questionId, String.valueOf(formId)}, null);
      if (c.moveToFirst()) {
        mContext.getContentResolver().update(uri, values,
            "placeapp_pro_question_id" + "=? AND " + "placeapp_pro_form_id" + "=?",
            new String[]{questionId, String.valueOf(formId)});
      } else {
        mContext.getContentResolver().insert(uri, values);
      }
      c.close();
    }
    else {
      Cursor c =
          mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
              "placeapp_pro_question_id" + "=? AND " + "placeapp_pro_form_id" + "=?" +
                  " AND " + "placeapp_pro_id" + "=?",
              new String[]{questionId, String.valueOf(formId), item.getId()}, null);
      if (c.moveToFirst()) {
        mContext.getContentResolver().update(
            uri,
            values,
            "placeapp_pro_question_id" + "=? AND " + "placeapp_pro_form_id" + "=?" +
                " AND " + "placeapp_pro_id" + "=?",
            new String[]{questionId, String.valueOf(formId), item.getId()});
      } else {
        mContext.getContentResolver().insert(uri, values);
      }
      c.close();
    }
  }

  public boolean clear() {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    int value = mContext.getContentResolver().delete(uri, null, null);
    return value > 0;
  }

  /**
   * Deletes all answers to one question in one form, whatever their item ids; returns true if any
   * row was deleted.
   */
  public boolean remove(long formId, String questionId) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    int value = mContext.getContentResolver().delete(uri,
        "placeapp_pro_question_id" + "=? AND " + "placeapp_pro_form_id" + "=?",
        new String[]{questionId, String.valueOf(formId)});
    return value > 0;
  }

  /**
   * Deletes every answer stored for the form id, across all questions.
   */
  public boolean remove(long formId) {
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    int value = mContext.getContentResolver().delete(uri,
        "placeapp_pro_form_id" + "=?", new String[]{String.valueOf(formId)});
    return value > 0;
  }

  /**
   * Returns the answers to one question of one form as items holding only id and value; the list
   * is empty, not null, when none exist.
   */
  public ArrayList<FormQuestionItem> getAnswers(String questionId, long formId) {
    ArrayList<FormQuestionItem> items = new ArrayList<>();
    FormQuestionItem item;
    Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
    Cursor c = mContext.getContentResolver().query(uri, null,
        "placeapp_pro_question_id" + "=? AND " + "placeapp_pro_form_id" + "=?",
        new String[]{questionId, String.valueOf(formId)}, null);
    while (c.moveToNext()) {
      item = new FormQuestionItem();
      item.setId(c.getString(c
          .getColumnIndex("placeapp_pro_id")));
      item.setValue(c.getString(c
          .getColumnIndex("placeapp_pro_value")));
      items.add(item);
    }
    c.close();
    return items;
  }


}
