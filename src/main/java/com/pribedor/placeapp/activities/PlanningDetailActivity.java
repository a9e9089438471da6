/*
 * Shows one street's planning as a month calendar. The items, services and street arrive as
 * serialized intent extras, and the services fill a list. mCalendar holds the shown month; the
 * previous and next buttons move it by one month and call loadCalendar again. That call cancels
 * any running TaskGetData and starts a new one. Each task copies the month, builds its day map off
 * the UI thread through getData, validateData and put, and on completion hands that map to a new
 * PlanningAdapter set on the grid.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.PlanningAdapter;
import com.pribedor.placeapp.adapters.PlanningServiceAdapter;
import com.pribedor.placeapp.objects.PlanningItem;
import com.pribedor.placeapp.objects.PlanningService;
import com.pribedor.placeapp.objects.PlanningStreet;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class PlanningDetailActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * These come from the intent in onCreate; if mItems is null, loadCalendar does nothing and the
	 * grid stays empty.
	 */
	private List<PlanningItem> mItems;
	private List<PlanningService> mServices;
	private PlanningStreet mStreet;

	private GridView mGridView;
	private TextView mBtnNext, mBtnPrevious;

	private TextView mTvMonth;
	private TextView mTvModify;
	private TextView mTvPlanningName;

	private View mLayoutCalendar;

	private ListView mListService;
	private PlanningAdapter mDayAdapter;
	/**
	 * Maps a day of the month to the items falling on it, for the month last built; the same map
	 * is given to the grid adapter.
	 */
	private LinkedHashMap<Integer, List<PlanningItem>> mMaps = null;

	/**
	 * This is the shown month; the calendar code reads only its month and year, and the buttons
	 * shift it by whole months.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	private TaskGetData mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These are unchecked casts; a missing "street" extra gives null, and then the calls below
		// throw.
		mItems = (List<PlanningItem>) this.getIntent().getSerializableExtra(
				"items");
		mServices = (List<PlanningService>) this.getIntent()
				.getSerializableExtra("services");

		mStreet = (PlanningStreet) this.getIntent().getSerializableExtra(
				"street");

		// The views used here are looked up in initComponents, so that must have run by now, or
		// these calls throw NullPointerException.
		mTvPlanningName.setText(mStreet.getName());
		mListService.setAdapter(new PlanningServiceAdapter(this, mServices));

		setNavTitle(mStreet.getName());

		setTime();

		loadCalendar();

	}

	@Override
	protected int initLayout() {
		return R.layout.activity_planning_detail;
	}

	@Override
	protected void addListener() {

	}

	@SuppressLint("NewApi")
	@Override
	public void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		this.showNavBtnLeft(backUrl, R.drawable.ic_back,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		mGridView = (GridView) findViewById(R.id.gr_calendar);
		mListService = (ListView) findViewById(R.id.list_service);

		mLayoutCalendar = findViewById(R.id.layout_calendar);

		mBtnNext = (TextView) findViewById(R.id.btn_next);
		mBtnPrevious = (TextView) findViewById(R.id.btn_previous);
		mTvMonth = (TextView) findViewById(R.id.tv_month);
		mTvPlanningName = (TextView) findViewById(R.id.tv_planning_name);
		mTvModify = (TextView) findViewById(R.id.tv_modify);

		// The weekday header row takes the nav colour as its background, and its TextView children
		// take the nav text colour.
		LinearLayout linera_date_of_week = (LinearLayout) findViewById(R.id.layout_date_of_week);
		linera_date_of_week.setBackgroundColor(getColorNav());
		for (int i = 0; i < linera_date_of_week.getChildCount(); i++) {
			View v = linera_date_of_week.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(getColorNavText());
			}
		}

		mTvMonth.setTextColor(getColorNav());
		mBtnNext.setTextColor(getColorNav());
		mBtnPrevious.setTextColor(getColorNav());
		mBtnNext.setOnClickListener(this);
		mBtnPrevious.setOnClickListener(this);
		mTvModify.setText(mTATranslations.getTranslation("modify", "Modify")
				.getValue());
		mTvModify.setOnClickListener(this);

		TextView tv_your_planning = (TextView) findViewById(R.id.tv_your_planning);
		tv_your_planning.setText(mTATranslations.getTranslation(
				"Your_planning", "Your Planning").getValue());

	}

	private void setTime() {
		// Formats the full month name and the four-digit year in French, then upper-cases the
		// whole label with French rules.
		String str = new SimpleDateFormat("MMMM yyyy", Locale.FRENCH)
				.format(mCalendar.getTime());
		mTvMonth.setText(str.toUpperCase(Locale.FRENCH));
	}

	@Override
	public void onClick(View v) {
		// The menu icon and the modify label both close the screen. Each arrow moves mCalendar by
		// one month, and Calendar rolls the year over: previous from January gives December of the
		// year before. The label and the grid are then refreshed.
		switch (v.getId()) {
		case R.id.imv_menu:
			this.finish();
			break;

		case R.id.tv_modify:
			this.finish();
			break;

		case R.id.btn_previous:
			mCalendar.add(Calendar.MONTH, -1);
			setTime();
			loadCalendar();
			break;

		case R.id.btn_next:
			mCalendar.add(Calendar.MONTH, 1);
			setTime();
			loadCalendar();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one month's day map in the background. The result maps each marked day to true, while
	 * the item lists go into mDayMaps.
	 */
	private class TaskGetData extends
			AsyncTask<List<PlanningItem>, Void, LinkedHashMap<Integer, Boolean>> {

		// Month and day map owned by this run, so a later month switch or run does not touch them.
		private final Calendar mMonth = (Calendar) mCalendar.clone();
		private final LinkedHashMap<Integer, List<PlanningItem>> mDayMaps = new LinkedHashMap<Integer, List<PlanningItem>>();

		@Override
		protected void onPreExecute() {
			// The calendar layout stays disabled while the map is built, and onPostExecute enables
			// it again.
			mLayoutCalendar.setEnabled(false);
			// A fresh, empty map stands in during each run; onPostExecute replaces it with the map
			// this run filled and passes that to the adapter.
			mMaps = new LinkedHashMap<Integer, List<PlanningItem>>();
			super.onPreExecute();
		}

		@Override
		protected LinkedHashMap<Integer, Boolean> doInBackground(
				List<PlanningItem>... params) {
			// params[0] is mItems, as passed by loadCalendar.
			return getData(params[0], mMonth, mDayMaps);
		}

		@Override
		protected void onPostExecute(LinkedHashMap<Integer, Boolean> result) {
			mLayoutCalendar.setEnabled(true);
			if (result != null) {
				// Month and year are the ones this run covered, with the map it filled.
				mMaps = mDayMaps;
				mDayAdapter = new PlanningAdapter(PlanningDetailActivity.this,
						mMonth.get(Calendar.MONTH), mMonth
								.get(Calendar.YEAR), mMaps, mServices);
				mGridView.post(new Runnable() {
					@Override
					public void run() {
						mGridView.setAdapter(mDayAdapter);
					}
				});
			}
			super.onPostExecute(result);
		}

	}

	private void loadCalendar() {
		if (mItems != null) {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute for the old run.
			// So only the newest month's map reaches the grid, even when the arrows are tapped
			// quickly.
			if (mTask != null) {
				mTask.cancel(true);
				mTask = null;
			}
			// The new task clones mCalendar when it is built, so its month is fixed here on the UI
			// thread, before execute.
			mTask = new TaskGetData();
			mTask.execute(mItems);
		}
	}

	/**
	 * Expands each item into the days of the given month on which it falls. It fills dayMaps with
	 * the item lists and returns a map of the same days set to true. Items are handled in list
	 * order, so each day's list keeps that order.
	 */
	private LinkedHashMap<Integer, Boolean> getData(List<PlanningItem> items, Calendar month,
			LinkedHashMap<Integer, List<PlanningItem>> dayMaps) {
		LinkedHashMap<Integer, Boolean> days = new LinkedHashMap<Integer, Boolean>();

		for (PlanningItem objItem : items) {
			Calendar startDate = Calendar.getInstance();
			startDate.setTimeInMillis(objItem.getBeginDate());
			// The start moves back to midnight of its day.
			startDate.set(Calendar.HOUR_OF_DAY, 0);
			startDate.set(Calendar.MINUTE, 0);
			startDate.set(Calendar.SECOND, 0);

			Calendar endDate = Calendar.getInstance();
			endDate.setTimeInMillis(objItem.getEndDate());
			// The end moves to the last second of its own day.
			endDate.set(Calendar.HOUR_OF_DAY, 23);
			endDate.set(Calendar.MINUTE, 59);
			endDate.set(Calendar.SECOND, 59);

			// Keeps only items whose span touches the month: the start is in the same or an
			// earlier month, and the end is in the same or a later month. An item from the 20th of
			// the month before to the 3rd of the shown month passes; one that ends in the month
			// before fails.
			if (((startDate.get(Calendar.MONTH) <= month
					.get(Calendar.MONTH) && startDate.get(Calendar.YEAR) <= month
					.get(Calendar.YEAR)) || startDate.get(Calendar.YEAR) < month
					.get(Calendar.YEAR))
					&& ((endDate.get(Calendar.MONTH) >= month
							.get(Calendar.MONTH) && endDate.get(Calendar.YEAR) == month
							.get(Calendar.YEAR)) || endDate.get(Calendar.YEAR) > month
							.get(Calendar.YEAR))) {
				// A weekday code or a day number means only some days count, and validateData
				// picks them; otherwise every day in the span is marked.
				int dateOfWeek = parseDateOfWeek(objItem.getPlaningDay());
				if (dateOfWeek > 0 || objItem.getNumber() > 0) {
					Calendar hasDate = null;
					hasDate = Calendar.getInstance();
					hasDate.setTimeInMillis(startDate.getTimeInMillis());
					// Walks day by day from the start of the span to its end. Only days inside the
					// shown month are tested and recorded; the others are walked past.
					while (hasDate.getTimeInMillis() <= endDate
							.getTimeInMillis()) {
						if (hasDate.get(Calendar.MONTH) == month
								.get(Calendar.MONTH)
								&& hasDate.get(Calendar.YEAR) == month
										.get(Calendar.YEAR)) {
							if (validateData(hasDate, objItem)) {
								put(dayMaps, hasDate.get(Calendar.DAY_OF_MONTH), objItem);
								days.put(hasDate.get(Calendar.DAY_OF_MONTH),
										true);
							}
						}
						// Leaves the walk when the item starts after the shown month.
						if ((startDate.get(Calendar.MONTH) > month
								.get(Calendar.MONTH) && startDate
								.get(Calendar.YEAR) == month
								.get(Calendar.YEAR))
								|| startDate.get(Calendar.YEAR) > month
										.get(Calendar.YEAR)) {
							break;
						}
						hasDate.add(Calendar.DAY_OF_MONTH, 1);
					}

				} else {
					// This walk has no filter. An item from the 28th of the month before to the
					// 2nd of the shown month marks days 1 and 2.
					while (startDate.getTimeInMillis() <= endDate
							.getTimeInMillis()) {
						if (startDate.get(Calendar.MONTH) == month
								.get(Calendar.MONTH)
								&& startDate.get(Calendar.YEAR) == month
										.get(Calendar.YEAR)) {
							put(dayMaps, startDate.get(Calendar.DAY_OF_MONTH), objItem);
							days.put(startDate.get(Calendar.DAY_OF_MONTH),
									true);
						}
						if ((startDate.get(Calendar.MONTH) > month
								.get(Calendar.MONTH) && startDate
								.get(Calendar.YEAR) == month
								.get(Calendar.YEAR))
								|| startDate.get(Calendar.YEAR) > month
										.get(Calendar.YEAR)) {
							break;
						}
						startDate.add(Calendar.DAY_OF_MONTH, 1);
					}
				}

			}
		}
		return days;
	}

	/**
	 * Maps two-letter weekday codes to Calendar constants, all of which are above zero. Any other
	 * code returns 0, meaning no weekday, and a null day throws.
	 */
	private int parseDateOfWeek(String day) {
		if (day.equals("MO")) {
			return Calendar.MONDAY;
		} else if (day.equals("TU")) {
			return Calendar.TUESDAY;
		} else if (day.equals("WE")) {
			return Calendar.WEDNESDAY;
		} else if (day.equals("TH")) {
			return Calendar.THURSDAY;
		} else if (day.equals("FR")) {
			return Calendar.FRIDAY;
		} else if (day.equals("SA")) {
			return Calendar.SATURDAY;
		} else if (day.equals("SU")) {
			return Calendar.SUNDAY;
		}
		return 0;
	}

	/**
	 * Decides whether one day matches an item's recurrence, checked in this order: a fixed day
	 * number, then a weekday with a rank in the month, then a weekday with a week flag, then every
	 * such weekday.
	 */
	private boolean validateData(Calendar now, PlanningItem objItem) {

		boolean status = true;
		now.setFirstDayOfWeek(Calendar.MONDAY);
		int dateOfWeek = parseDateOfWeek(objItem.getPlaningDay());

		if (objItem.getNumber() > 0) {
			// A number of 15 matches only the 15th; a number the month lacks, such as 31 in a
			// 30-day month, matches no day.
			if (now.get(Calendar.DAY_OF_MONTH) == objItem.getNumber()) {
				return status;
			} else {
				return false;
			}
		} else {
			if (dateOfWeek > 0) {

				if (objItem.getPosition() > 0) {
					if (dateOfWeek == now.get(Calendar.DAY_OF_WEEK)) {
						Calendar beginCal = (Calendar) now.clone();
						int i = 0;
						// Counts how many 7-day steps back stay in the month, which gives the
						// weekday's rank in that month. From the 15th the steps go 15, 8, 1 and
						// then leave the month, so i is 3: the third such weekday.
						while (beginCal.get(Calendar.MONTH) == now
								.get(Calendar.MONTH)) {
							i++;
							beginCal.add(Calendar.DAY_OF_MONTH, -7);
						}
						if (i == objItem.getPosition()) {
							return status;
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					if (objItem.getWeek() > 0) {
						if (dateOfWeek == now.get(Calendar.DAY_OF_WEEK)) {
							Calendar beginCal = (Calendar) now.clone();
							int i = 0;
							// The same count over the year gives the weekday's rank in the year. A
							// week of 1 keeps odd ranks and any other positive week keeps even
							// ones, so the item falls on every other week.
							while (beginCal.get(Calendar.YEAR) == now
									.get(Calendar.YEAR)) {
								i++;
								beginCal.add(Calendar.DAY_OF_MONTH, -7);
							}
							if ((objItem.getWeek() == 1 && (i % 2) == 1)
									|| (objItem.getWeek() != 1 && (i % 2) == 0)) {
								return status;
							}
							return false;
						} else {
							return false;
						}

					} else {
						// With no position and no week set, every matching weekday in the span
						// counts.
						if (dateOfWeek == now.get(Calendar.DAY_OF_WEEK)) {
							return status;
						} else {
							return false;
						}
					}
				}
			} else {
				return false;
			}
		}

	}

	/**
	 * Adds the item to the list for that day of the month in dayMaps, creating the list the first
	 * time the day is seen. The same item can be added more than once.
	 */
	private static void put(LinkedHashMap<Integer, List<PlanningItem>> dayMaps, int date,
			PlanningItem hasDate) {
		if (!dayMaps.containsKey(date))
			dayMaps.put(date, new ArrayList<PlanningItem>());
		List<PlanningItem> events = dayMaps.get(date);
		events.add(hasDate);

	}

}
