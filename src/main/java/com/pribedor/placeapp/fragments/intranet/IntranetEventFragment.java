/*
 * Shows the signed-in member's intranet events either as an expandable list or as a month calendar
 * grid, switched by setIsShowCalendar. initComponents asks the web service for today's events, and
 * when that answer arrives onConnectionDone chains a request for all events. It then builds the
 * list adapter from both lists and calls loadCalendar. loadCalendar runs TaskGetData, whose
 * background step passes every event through getData and put to build a day-of-month to events map
 * for the month in mCalendar, and whose UI step publishes that map to mMaps and a new grid
 * adapter. The next and previous buttons move mCalendar one month and rerun the task, and tapping
 * a day or a list row opens an activity with the matching events.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.EventDetailsActivity;
import com.pribedor.placeapp.activities.intranet.EventListActivity;
import com.pribedor.placeapp.adapters.IntranetEventAdapter;
import com.pribedor.placeapp.adapters.IntranetEventDateAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetEventWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class IntranetEventFragment extends BaseFragment implements
		WebServiceCommunicatorListener, OnClickListener {

	// List
	private ExpandableListView mListView;
	private GridView mGridView;

	// Progressbar
	private ProgressBar mProgressBar;

	/**
	 * Container of the calendar grid and month header; it is swapped with mListView by
	 * setIsShowCalendar and by the calendar task.
	 */
	private View mLayoutCalendar;
	private TextView mBtnNext, mBtnPrevious;
	private TextView mTvMonth;

	/**
	 * Day of month (1 to 31) of the shown month mapped to the events touching that day. It is
	 * cleared in onPreExecute for every month change and replaced in onPostExecute with the map
	 * built by the background thread.
	 */
	private LinkedHashMap<Integer, List<IntranetEvent>> mMaps = null;
	// Map being filled by the running calendar task's background work
	private LinkedHashMap<Integer, List<IntranetEvent>> mPendingMaps = null;
	/**
	 * Month the calendar shows; it starts at the current date, and getData, the grid adapter and
	 * setTime read only its month and year.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	// Adapter
	private IntranetEventAdapter mAdapter;
	/**
	 * Rebuilt by each finished calendar task, so it always matches the month that task saw in
	 * mCalendar.
	 */
	private IntranetEventDateAdapter mDayAdapter;

	// Web service
	private IntranetEventWSControl mWSControl;

	// Session manager
	private SessionManager mSessionManager;

	// Data
	private List<IntranetEvent> mTodayEvents;
	/**
	 * mTodayEvents and mEvents stay null until their web service answers are parsed.
	 * setIsShowCalendar takes a non-null mTodayEvents as the sign that the views can be switched,
	 * and loadCalendar does nothing while mEvents is null.
	 */
	private List<IntranetEvent> mEvents;

	private TranslationsDataHelper mTATranslations;
	/**
	 * Also read by the calendar task's onPreExecute and onPostExecute, so a mode chosen before the
	 * data arrives still takes effect once the calendar is built.
	 */
	private boolean isCalendar = false;
	/**
	 * The single calendar task kept; loadCalendar and onDestroyView cancel it before replacing or
	 * dropping it.
	 */
	private TaskGetData mTask;

	/**
	 * Set if show calendar
	 * 
	 * @param isShowCalendar true to show the calendar, false to show the list
	 */
	public void setIsShowCalendar(boolean isShowCalendar) {
		this.isCalendar = isShowCalendar;

		// Before today's events have arrived only the flag is stored; the task's onPostExecute
		// then shows the calendar if the flag is set.
		if (isShowCalendar) {
			if (mTodayEvents != null) {
				mLayoutCalendar.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden view's layout space.
				mListView.setVisibility(View.INVISIBLE);
			}
		} else {

			if (mTodayEvents != null) {
				mListView.setVisibility(View.VISIBLE);
				mLayoutCalendar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Check if is shown calendar
	 * 
	 * @return true if the calendar is shown
	 */
	public boolean isShowCalendar() {
		return isCalendar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_intranet_event, container,
				false);
	}

	@Override
	protected void initComponents() {
		mSessionManager = new SessionManager(getActivity());
		mWSControl = new IntranetEventWSControl(getActivity(), this);
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		((BaseActivity) getActivity()).setNavTitle(mTATranslations
				.getTranslation("intranet_event",
						"Events").getValue());

		mListView = (ExpandableListView) getView().findViewById(
				R.id.list_event);
		mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
		mGridView = (GridView) getView().findViewById(R.id.gr_calendar);
		mLayoutCalendar = getView().findViewById(R.id.layout_calendar);

		mBtnNext = (TextView) getView().findViewById(R.id.btn_next);
		mBtnPrevious = (TextView) getView().findViewById(R.id.btn_previous);
		mTvMonth = (TextView) getView().findViewById(R.id.tv_month);

		// set color
		int textColor = ((BaseActivity) getActivity()).getColorNavText();
		int colorNav = ((BaseActivity) getActivity()).getColorNav();

		LinearLayout layoutDateOfWeek = (LinearLayout) getView().findViewById(
				R.id.layout_date_of_week);
		layoutDateOfWeek.setBackgroundColor(colorNav);
		for (int i = 0; i < layoutDateOfWeek.getChildCount(); i++) {
			View v = layoutDateOfWeek.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(textColor);
			}
		}

		mTvMonth.setTextColor(colorNav);
		mBtnNext.setTextColor(colorNav);
		mBtnPrevious.setTextColor(colorNav);

		setTime();
		// First step of the two-step load; the request for all events is sent from
		// onConnectionDone only after this answer has been parsed.
		mWSControl.getTodayEvent(mSessionManager.getAppCode(),
				mSessionManager.getIntranetMemberID());
	}

	private void setTime() {
		// Gives the French month name and four-digit year, which is then uppercased with French
		// rules for the header.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.FRENCH);
		String text = sdf.format(mCalendar.getTime());

		mTvMonth.setText(text.toUpperCase(Locale.FRENCH));
	}

	@Override
	protected void addListener() {
		mBtnNext.setOnClickListener(this);
		mBtnPrevious.setOnClickListener(this);

		mListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Group 0 is treated as today's events only when that list is non-empty; every
				// other click passes the full mEvents list, indexed by the child position.
				if (groupPosition == 0 && mTodayEvents != null
						&& mTodayEvents.size() > 0) {
					Intent intent = new Intent(getActivity(),
							EventDetailsActivity.class);
					// The whole list goes to the details activity with the tapped index, so it can
					// show that event and its neighbours.
					intent.putExtra("items", (Serializable) mTodayEvents);
					intent.putExtra("position", childPosition);
					intent.putExtra(
							"title",
							((BaseActivity) getActivity()).getNavTitle());
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							EventDetailsActivity.class);
					intent.putExtra("items", (Serializable) mEvents);
					intent.putExtra("position", childPosition);
					intent.putExtra(
							"title",
							((BaseActivity) getActivity()).getNavTitle());
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}

				return true;
			}
		});

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyDate date = mDayAdapter.getItem(position);
				// A cell the adapter reports as a day of the shown month opens that day's events;
				// any other cell changes the month instead.
				if (mDayAdapter.isDayOfMonth(date)) {

					// Days without events have no key, because put only creates a list when an
					// event lands on that day.
					if (mMaps.containsKey(date.getDate())) {
						List<IntranetEvent> events = mMaps.get(date.getDate());

						if (events.size() >= 1) {
							Intent intent = new Intent(getActivity(),
									EventListActivity.class);
							intent.putExtra("items", (Serializable) events);
							intent.putExtra("position", 0);
							intent.putExtra(
									"title",
									((BaseActivity) getActivity())
											.getNavTitle());
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.slide_in_right, R.anim.slide_out_left);
						}

					}

				} else {
					// Cells in the first half of the grid go back a month and the rest go forward;
					// in a 42-cell grid, position 3 triggers previous and position 40 triggers
					// next.
					if (position < mDayAdapter.getCount() / 2) {
						mBtnPrevious.performClick();
					} else {
						mBtnNext.performClick();
					}
				}

			}
		});
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		mProgressBar.setVisibility(View.GONE);

		try {
			// Today's list must be parsed first, because the list adapter built on the second
			// answer takes both lists.
			if (flag == WebServiceFlag.INTRANET_GET_TODAY_EVENT) {
				mTodayEvents = IntranetEventWSControl
						.getTodayEvent(response);
				mWSControl.getIntranetEvent(mSessionManager.getAppCode(),
						mSessionManager.getIntranetMemberID());
			} else if (flag == WebServiceFlag.INTRANET_GET_EVENT) {
				mEvents = IntranetEventWSControl.getEvent(response);
				try {
					mAdapter = new IntranetEventAdapter(getActivity(), mEvents,
							mTodayEvents);
					mListView.setAdapter(mAdapter);
					
					// Expand all groups
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
						mListView.expandGroup(i);
					}
					// Reached only if parsing and adapter setup succeed; the surrounding catch
					// blocks skip loading the calendar on any exception.
					loadCalendar();
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Adds the event to the list for that day of the month in mPendingMaps, creating the list on
	 * first use. An event spanning three days of the shown month is therefore stored under three
	 * keys.
	 */
	public void put(int date, IntranetEvent event) {
		if (!mPendingMaps.containsKey(date)) {
			mPendingMaps.put(date, new ArrayList<IntranetEvent>());
		}
		List<IntranetEvent> events = mPendingMaps.get(date);

		events.add(event);
	}

	/**
	 * Fills the task's map and returns the days of the month in mCalendar that have at least one
	 * event. Days outside that month are skipped.
	 */
	private LinkedHashMap<Integer, Boolean> getData(List<IntranetEvent> data) {
		LinkedHashMap<Integer, Boolean> days = new LinkedHashMap<Integer, Boolean>();

		for (IntranetEvent entry : data) {

			Calendar startDate = Calendar.getInstance();
			startDate.clear();
			startDate.setTimeInMillis(entry.getDateBegin());

			Calendar endDate = Calendar.getInstance();
			endDate.clear();
			endDate.setTimeInMillis(entry.getDateEnd());

			// An event whose start and end instants are equal is marked once on its day, provided
			// that day falls in the shown month.
			if (entry.getDateBegin() == entry.getDateEnd()
					&& startDate.get(Calendar.MONTH) == mCalendar
							.get(Calendar.MONTH)
					&& startDate.get(Calendar.YEAR) == mCalendar
							.get(Calendar.YEAR)) {

				put(startDate.get(Calendar.DATE), entry);
				days.put(startDate.get(Calendar.DATE), true);
				continue;
			}

			// Mark every day of the event's range that falls in the shown month
			while (startDate.getTimeInMillis() <= endDate.getTimeInMillis()) {

				if (startDate.get(Calendar.MONTH) == mCalendar
						.get(Calendar.MONTH)
						&& startDate.get(Calendar.YEAR) == mCalendar
								.get(Calendar.YEAR)) {
					put(startDate.get(Calendar.DATE), entry);
					days.put(startDate.get(Calendar.DATE), true);
				}
				// Steps one day while keeping the start's time of day, so the loop stops once that
				// time passes the end instant.
				startDate.add(Calendar.DATE, 1);
			}

			// Catches an end day whose time is earlier than the start's. For a start at 10:00 on
			// the 5th and an end at 09:00 on the 7th, the loop marks the 5th and 6th and stops at
			// 10:00 on the 7th. That day matches the end's day and lies past the end instant, so
			// the 7th is marked here.
			if (startDate.get(Calendar.DATE) == endDate.get(Calendar.DATE)
					&& startDate.getTimeInMillis() > endDate.getTimeInMillis()
					&& startDate.get(Calendar.MONTH) == mCalendar
							.get(Calendar.MONTH)
					&& startDate.get(Calendar.YEAR) == mCalendar
							.get(Calendar.YEAR)) {
				put(startDate.get(Calendar.DATE), entry);
				days.put(startDate.get(Calendar.DATE), true);
			}
		}

		return days;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_next) {
			// Calendar clamps the day when the target month is shorter, for example the 31st plus
			// one month lands on the last day of February. Only month and year are used
			// afterwards, so this does not matter.
			mCalendar.add(Calendar.MONTH, 1);
			setTime();
			// If mEvents is still null, only the header text changes and loadCalendar starts
			// nothing.
			loadCalendar();
		} else if (v.getId() == R.id.btn_previous) {
			mCalendar.add(Calendar.MONTH, -1);
			setTime();
			loadCalendar();
		}
	}

	private void loadCalendar() {
		if (mEvents != null) {
			if (mTask != null) {
				// A cancelled AsyncTask never runs onPostExecute, so an older month's result
				// cannot overwrite the newer one.
				mTask.cancel(true);
				mTask = null;
			}

			mTask = new TaskGetData();
			mTask.execute(mEvents);
		}
	}

	private class TaskGetData extends
			AsyncTask<List<IntranetEvent>, Void, LinkedHashMap<Integer, Boolean>> {

		private LinkedHashMap<Integer, List<IntranetEvent>> mTaskMaps;

		@Override
		protected LinkedHashMap<Integer, Boolean> doInBackground(
				List<IntranetEvent>... params) {
			// getData fills this map through put, so it is created before getData runs.
			mPendingMaps = new LinkedHashMap<Integer, List<IntranetEvent>>();
			// Keeps this task's own map, so onPostExecute publishes what this run built even if
			// another task has since replaced mPendingMaps.
			mTaskMaps = mPendingMaps;
			LinkedHashMap<Integer, Boolean> result = getData(params[0]);

			// loadCalendar passes one list; a second list would add its days to the same result
			// and to the same mPendingMaps.
			if (params.length > 1) {
				result.putAll(getData(params[1]));
			}

			return result;
		}

		@Override
		protected void onPostExecute(LinkedHashMap<Integer, Boolean> result) {
			if (result != null) {
				// Runs on the UI thread, so the grid click handler reads mMaps only after it has
				// been swapped here.
				mMaps = mTaskMaps;
				mDayAdapter = new IntranetEventDateAdapter(getActivity(),
						mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.YEAR), mMaps);
				mGridView.post(new Runnable() {

					@Override
					public void run() {
						mGridView.setAdapter(mDayAdapter);
					}
				});
			}

			// Calendar mode hides the progress bar here; in list mode the progress bar is handled
			// by the web service callbacks.
			if (isCalendar) {
				mLayoutCalendar.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (isCalendar) {
				mProgressBar.setVisibility(View.VISIBLE);
				mLayoutCalendar.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.INVISIBLE);
			}
			// A fresh map is made on the UI thread before doInBackground builds its own, so days
			// from the previous month do not carry over.
			mMaps = new LinkedHashMap<Integer, List<IntranetEvent>>();
			super.onPreExecute();
		}
	}

	@Override
	public void onDestroyView() {
		// Stops pending web service and calendar callbacks, which would otherwise touch views that
		// are being destroyed.
		mWSControl.cancel();
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		super.onDestroyView();
	}
}
