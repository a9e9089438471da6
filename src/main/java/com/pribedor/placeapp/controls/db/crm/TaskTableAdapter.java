package com.pribedor.placeapp.controls.db.crm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.crm.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads and writes the task table through ContentProviderDB. Rows with a negative id were created
 * on the device and are not yet on the server.
 */
public class TaskTableAdapter {

	private Context mContext;
	private static TaskTableAdapter mInstance;

	public final static String TABLE_NAME = "task";

	public static String COL_ID = "id";
	public static String COL_PROJECT_ID = "project_id";
	public static String COL_STATUS = "status";
	/**
	 * Ids: positive from the server, negative for tasks made on the device (see addOrUpdate), 0
	 * for not yet saved.
	 */
	public static String COL_ACTION_DATE = "action_date";
	public static String COL_HOUR = "hour";
	public static String COL_MINUTE = "minute";
	public static String COL_ACTION = "action";
	public static String COL_BEGIN_DATE = "begin_date";
	public static String COL_END_DATE = "end_date";
	public static String COL_PROJECT_ACTION_ID = "project_action_id";
	public static String COL_PROJECT_NAME = "project_name";
	public static String COL_COMPANY_NAME = "company_name";
	public static String COL_TEAM_ID = "team_id";
	public static String COL_TEAM_NAME = "team_name";
	public static String COL_COMMENT = "comment";
	public static String COL_NEXT_STEP_ID = "next_step_id";

	/**
	 * Dates are stored as milliseconds; the day lists below filter on action_date.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
			COL_ID + " integer primary key, " +
			COL_PROJECT_ID + " integer default 0, " +
			COL_STATUS + " integer default 0, " +
			COL_ACTION_DATE + " integer default 0, " +
			COL_HOUR + " integer default 0, " +
			COL_MINUTE + " integer default 0, " +
			COL_ACTION + " text, " +
			COL_BEGIN_DATE + " integer default 0, " +
			COL_END_DATE + " integer default 0, " +
			COL_PROJECT_ACTION_ID + " integer default 0, " +
			COL_PROJECT_NAME + " text, " +
			COL_COMPANY_NAME + " text, " +
			COL_TEAM_ID + " integer default 0, " +
			COL_TEAM_NAME + " text, " +
			COL_COMMENT + " text, " +
			COL_NEXT_STEP_ID + " integer default 0)";

	/**
	 * Tasks come back by action date, then by hour and minute within it.
	 */
	private static final String ORDER = COL_ACTION_DATE + ", " + COL_HOUR + ", " + COL_MINUTE;

	private TaskTableAdapter(Context context) {
		mContext = context;
	}

	public static TaskTableAdapter getInstance(Context context) {
		if (mInstance == null) {
			// The application context is kept so the static instance never holds an activity.
			mInstance = new TaskTableAdapter(context.getApplicationContext());
		}
		return mInstance;
	}

	private Uri getUri() {
		return Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
	}

	public void delete(long itemId) {
		mContext.getContentResolver().delete(getUri(), COL_ID + "=?", new String[] {String.valueOf(itemId)});
	}

	public void removeTaskById(long taskId) {
		delete(taskId);
	}

	/**
	 * Drops the server copies of a project's tasks before they are fetched again; local tasks
	 * (negative ids) stay.
	 */
	public void clearSynchronizedTaskByProjectId(long projectId) {
		// id>0 keeps local tasks (negative ids) and any row with id 0.
		mContext.getContentResolver().delete(getUri(), COL_PROJECT_ID + "=? AND " + COL_ID + ">0",
				new String[] {String.valueOf(projectId)});
	}

	/**
	 * Moves the tasks of a local project to the id the server gave it. Local tasks also carry the
	 * project id as their project action id, which is what is sent to the server.
	 */
	public void updateProjectId(long oldProjectId, long newProjectId) {
		String[] args = new String[] {String.valueOf(oldProjectId)};
		ContentValues values = new ContentValues();
		values.put(COL_PROJECT_ID, newProjectId);
		// Both updates match the same old id, each in its own column; a row holding it in only one
		// column is changed only there.
		mContext.getContentResolver().update(getUri(), values, COL_PROJECT_ID + "=?", args);
		values = new ContentValues();
		values.put(COL_PROJECT_ACTION_ID, newProjectId);
		mContext.getContentResolver().update(getUri(), values, COL_PROJECT_ACTION_ID + "=?", args);
	}

	private ContentValues getValues(Task item) {
		ContentValues values = new ContentValues();
		values.put(COL_ID, item.getId());
		// A linked Project object takes precedence over the flat project id.
		values.put(COL_PROJECT_ID, item.getProject() != null ? item.getProject().getId() : item.getProjectId());
		values.put(COL_STATUS, item.getStatus());
		values.put(COL_ACTION_DATE, item.getActionDate());
		values.put(COL_HOUR, item.getHour());
		values.put(COL_MINUTE, item.getMinute());
		values.put(COL_ACTION, item.getAction());
		values.put(COL_BEGIN_DATE, item.getBeginDate());
		values.put(COL_END_DATE, item.getEndDate());
		values.put(COL_PROJECT_ACTION_ID, item.getProjectActionId());
		values.put(COL_PROJECT_NAME, item.getProjectName());
		values.put(COL_COMPANY_NAME, item.getCompanyName());
		values.put(COL_TEAM_ID, item.getTeamId());
		values.put(COL_TEAM_NAME, item.getTeamName());
		values.put(COL_COMMENT, item.getComment());
		values.put(COL_NEXT_STEP_ID, item.getNextStepId());
		return values;
	}

	public int add(List<Task> list) {
		// Returns the number of rows the provider reports as stored; an empty list sends an empty
		// array.
		ContentValues[] contentValuesArray = new ContentValues[list.size()];
		for (int i = 0; i < list.size(); i++) {
			contentValuesArray[i] = getValues(list.get(i));
		}
		return mContext.getContentResolver().bulkInsert(getUri(), contentValuesArray);
	}

	/**
	 * Saves one task. Id 0 means new and local: it gets the next negative id, written back to the
	 * item. Returns the id that was stored.
	 */
	public long addOrUpdate(Task item) {
		Uri uri = getUri();
		if (item.getId() == 0) {
			// Stays -1 if the cursor has no row.
			long id = -1;
			// min(id) over the whole table; on an empty table the aggregate is NULL, which getLong
			// reads as 0.
			Cursor cursor = mContext.getContentResolver().query(uri, new String[] {"min(" + COL_ID + ")"}, null, null, null);
			if (cursor.moveToFirst()) {
				// Always at most -1: min -3 gives -4, min 5 (only server rows) gives -1, an empty
				// table gives min(-1, -1) = -1.
				id = Math.min(cursor.getLong(0) - 1, -1);
			}
			cursor.close();
			// Written back before the insert so the caller's object matches the stored row.
			item.setId(id);
		}
		// The provider inserts with CONFLICT_REPLACE, so an existing row is overwritten.
		mContext.getContentResolver().insert(uri, getValues(item));
		return item.getId();
	}

	public boolean clear() {
		return mContext.getContentResolver().delete(getUri(), null, null) > 0;
	}

	public List<Task> getAll() {
		return query(null, null, false);
	}

	/**
	 * Tasks created on the device and not yet sent, each with its project attached (the project
	 * may itself be local and is then created first).
	 */
	public ArrayList<Task> getTasksToSubmit() {
		// Only this list attaches projects, with one lookup per task.
		return query(COL_ID + "<0", null, true);
	}

	public ArrayList<Task> getTasksByProjectId(long projectId) {
		return query(COL_PROJECT_ID + "=?", new String[] {String.valueOf(projectId)}, false);
	}

	/**
	 * The user's tasks that begin later than now, i.e. those that have a reminder alarm.
	 */
	public ArrayList<Task> getNotStartedTask(String userId) {
		// Arguments are bound as text; the integer affinity of team_id and begin_date makes SQLite
		// compare them as numbers. Strictly greater, so a task beginning at this very millisecond
		// is left out.
		return query(COL_TEAM_ID + "=? AND " + COL_BEGIN_DATE + ">?",
				new String[] {String.valueOf(userId), String.valueOf(System.currentTimeMillis())}, false);
	}

	public ArrayList<Task> getOlderTask(String userId) {
		// Long.MIN_VALUE takes every action date before today's midnight, including 0 for tasks
		// without one.
		return getTasksBetween(userId, Long.MIN_VALUE, dayStart(0));
	}

	public ArrayList<Task> getTodayTask(String userId) {
		return getTasksBetween(userId, dayStart(0), dayStart(1));
	}

	public ArrayList<Task> getTomorrowTask(String userId) {
		return getTasksBetween(userId, dayStart(1), dayStart(2));
	}

	public ArrayList<Task> getNewerTask(String userId) {
		// Everything from the midnight after tomorrow onward.
		return getTasksBetween(userId, dayStart(2), Long.MAX_VALUE);
	}

	/** Midnight of today plus the given number of days, in ms. */
	private static long dayStart(int days) {
		// The default time zone, so the boundaries are local midnights.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Added after the time is cleared; Calendar rolls over month and year ends, e.g. days=1 on
		// the last day of a month gives the first of the next.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}

	/** The user's tasks whose action date is in [from, to). */
	private ArrayList<Task> getTasksBetween(String userId, long from, long to) {
		// Half-open, so a task at exactly midnight belongs to the day that starts then; the four
		// lists cover every action date without overlap.
		return query(COL_TEAM_ID + "=? AND " + COL_ACTION_DATE + ">=? AND " + COL_ACTION_DATE + "<?",
				new String[] {String.valueOf(userId), String.valueOf(from), String.valueOf(to)}, false);
	}

	private ArrayList<Task> query(String selection, String[] args, boolean withProject) {
		ArrayList<Task> list = new ArrayList<Task>();
		Cursor cursor = mContext.getContentResolver().query(getUri(), null, selection, args, ORDER);
		while (cursor.moveToNext()) {
			Task item = new Task();
			item.setId(cursor.getLong(cursor.getColumnIndex(COL_ID)));
			item.setProjectId(cursor.getLong(cursor.getColumnIndex(COL_PROJECT_ID)));
			item.setStatus(cursor.getInt(cursor.getColumnIndex(COL_STATUS)));
			item.setActionDate(cursor.getLong(cursor.getColumnIndex(COL_ACTION_DATE)));
			item.setHour(cursor.getInt(cursor.getColumnIndex(COL_HOUR)));
			item.setMinute(cursor.getInt(cursor.getColumnIndex(COL_MINUTE)));
			item.setAction(cursor.getString(cursor.getColumnIndex(COL_ACTION)));
			item.setBeginDate(cursor.getLong(cursor.getColumnIndex(COL_BEGIN_DATE)));
			item.setEndDate(cursor.getLong(cursor.getColumnIndex(COL_END_DATE)));
			item.setProjectActionId(cursor.getLong(cursor.getColumnIndex(COL_PROJECT_ACTION_ID)));
			item.setProjectName(cursor.getString(cursor.getColumnIndex(COL_PROJECT_NAME)));
			item.setCompanyName(cursor.getString(cursor.getColumnIndex(COL_COMPANY_NAME)));
			item.setTeamId(cursor.getLong(cursor.getColumnIndex(COL_TEAM_ID)));
			item.setTeamName(cursor.getString(cursor.getColumnIndex(COL_TEAM_NAME)));
			item.setComment(cursor.getString(cursor.getColumnIndex(COL_COMMENT)));
			item.setNextStepId(cursor.getLong(cursor.getColumnIndex(COL_NEXT_STEP_ID)));
			// Project id 0 means no project linked, so no lookup.
			if (withProject && item.getProjectId() != 0) {
				item.setProject(ProjectTableAdapter.getInstance(mContext).getProjectById(item.getProjectId()));
			}
			list.add(item);
		}
		cursor.close();
		return list;
	}
}
