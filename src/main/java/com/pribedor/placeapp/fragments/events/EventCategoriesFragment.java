/*
 * Shows event categories in an expandable list, taking them from the local table or, when that is
 * empty and the device is online, from a web service. loadData either builds the list at once or
 * requests the categories. When they arrive, each is stored, and loadNextEventCategory then
 * requests one category's events at a time, stepping the shared loadingCategory index from both
 * success and error callbacks. When the index passes the last category, setAdapter builds the
 * screen. Depending on the count, it shows a no-data text, jumps straight to EventsFragment, or
 * shows categories plus an optional date list.
 */
package com.pribedor.placeapp.fragments.events;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.EventCategoryAdapter;
import com.pribedor.placeapp.adapters.EventDateListAdapter;
import com.pribedor.placeapp.adapters.EventExpandableAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.EventCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.EventsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetEventCategoriesWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsLanguageWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeMap;

public class EventCategoriesFragment extends BaseFragment implements
		WebServiceCommunicatorListener {
	private EventCategoryAdapter mCatergoryAdapter;
	private EventDateListAdapter mDateAdapter;
	private ExpandableListView mListEvents;
	private EventCategoryTableAdapter mTableAdapter;
	/**
	 * Holds the same list object passed to setAdapter, so the "All" entry appended there also
	 * lands in this list.
	 */
	private List<EventCategory> mCategories;
	private ConfigsDataHelper mTAConfigs;
	private View mLayoutProgressBar;
	private EventsTableAdapter mTAEvents;
	private String mArticleID;
	private TextView mTvNodata;
	private TranslationsDataHelper mTranslationsDataHelper;
	private GetEventCategoriesWSControl mWSGetEventCategories;
	private GetEventsLanguageWSControl mWSGetEvents;
	private SessionManager mSessionManager;
	
	/**
	 * Android recreates fragments through a public no-argument constructor, so this must stay.
	 */
	public EventCategoriesFragment(){
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_expandable_list, container,
				false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadData reads the views and helpers assigned in initComponents, so those fields must
		// already be set here.
		loadData();
	}

	@Override
	protected void initComponents() {

		mListEvents = (ExpandableListView) getView().findViewById(R.id.list);	
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTableAdapter = new EventCategoryTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTranslationsDataHelper = TranslationsDataHelper.getInstance(getActivity());
		mTvNodata.setText(mTranslationsDataHelper.getTranslation("no_event", "No data available").getValue());
		mWSGetEvents = new GetEventsLanguageWSControl(getActivity(), this);
		mTAEvents = new EventsTableAdapter(getActivity());
		// Falls back to "0"; the value is later read with Long.parseLong, so it must hold digits.
		mArticleID = mTAConfigs.getConfig("articleid", "0");
	}

	@Override
	protected void addListener() {
	}

	public void loadData() {
		
		List<EventCategory> categories = mTableAdapter.getEventCategories();
		// Only an empty table plus a live connection triggers a fetch; an empty table while
		// offline goes to setAdapter and shows the no-data text.
		if (categories.size() == 0 && Utils.isNetworkConnected(getActivity())) {
			mWSGetEventCategories = new GetEventCategoriesWSControl(getActivity(),
					this);
			// Sends "fr" and the session language, which itself falls back to "fr".
			mWSGetEventCategories.getEventCategories(Long.parseLong(mArticleID), "fr",
					mSessionManager.getLanguage("fr"));
		} else {
			setAdapter(categories);
		}
	}

	private void setAdapter(List<EventCategory> categories) {
		mCategories = categories;
		if (categories.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else if (categories.size() == 1) {
			// With exactly one category, a fresh category with id 0 is opened instead of the
			// stored one, and this page is replaced.
			EventCategory mCate = new EventCategory();
			mCate.setId(0);
			EventsFragment fragment = new EventsFragment();
			fragment.setCategory(mCate);
			((DashboardFragmentActivity) getActivity()).setNewPage(fragment);
		} else {
			mTvNodata.setVisibility(View.GONE);
			// Appends a synthetic "All" entry with id 0 and no logo after the real categories.
			EventCategory category = new EventCategory();
			category.setId(0);
			category.setLogo(null);
			category.setTitle(mTranslationsDataHelper.getTranslation("all_result", "All").getValue());
			mCategories.add(category);
			// Only the exact config string "true" enables the date grouping; a missing or other
			// value leaves mDateAdapter null.
			if ("true".equals(mTAConfigs.getConfig("PlaceAppIsAppEvent"))) {

				// Group events under every day they span, keyed by sortable date
				TreeMap<String, List<Event>> items = new TreeMap<String, List<Event>>();
				// TreeMap keys in yyyy-MM-dd form sort as text in calendar order, so walking the
				// keys gives days oldest first.
				List<Event> events = mTAEvents.getAllEvents();

				SimpleDateFormat dateFormater = new SimpleDateFormat(
						"yyyy-MM-dd");
				SimpleDateFormat dateFormater2 = new SimpleDateFormat(
						"dd-MM-yyyy");

				Calendar calendar = Calendar.getInstance();
				for (Event event : events) {
					// An event whose start equals its end is filed under its single day.
					if (event.getStartDate() == event.getEndDate()) {
						String date = dateFormater.format(new Date(event.getStartDate()));
						if (!items.containsKey(date)) {
							items.put(date, new ArrayList<Event>());
						}

						List<Event> eventsItem = items.get(date);
						eventsItem.add(event);
					} else {
						// Multi-day events start at midnight of their first day and add one day
						// until past the end. For example, starting day 1 at 18:00 and ending day
						// 3 at 10:00 gives keys for days 1, 2 and 3, because day 3's midnight is
						// still before the end.
						calendar.setTimeInMillis(event.getStartDate());
						calendar.set(Calendar.HOUR_OF_DAY, 0);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						while (calendar.getTimeInMillis() <= event.getEndDate()) {
							String date = dateFormater.format(calendar
									.getTime());
							if (!items.containsKey(date)) {
								items.put(date, new ArrayList<Event>());
							}

							List<Event> eventsItem = items.get(date);
							eventsItem.add(event);
							calendar.add(Calendar.DATE, 1);
						}
					}
				}

				List<Pair<String, List<Event>>> list = new ArrayList<Pair<String, List<Event>>>();
				try {
					String key = "";
					// firstKey throws NoSuchElementException when there are no events; the catch
					// below then leaves the list empty.
					key = items.firstKey();

					while (key != null) {
						String date;
						try {
							// Turns the sortable key into dd-MM-yyyy for display; a key that fails
							// to parse is skipped.
							date = dateFormater2.format(dateFormater.parse(key));
							list.add(new Pair<String, List<Event>>(date, items.get(key)));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// higherKey returns null after the last day, which ends the loop.
						key = items.higherKey(key);

					}
				} catch (NoSuchElementException e) {
				}

				mDateAdapter = new EventDateListAdapter(getActivity(), list);
			} else {
				mDateAdapter = null;
			}

			mCatergoryAdapter = new EventCategoryAdapter(getActivity(),
					mCategories);

			EventExpandableAdapter adapter = new EventExpandableAdapter(
					(BaseActivity) getActivity(), mDateAdapter, mCatergoryAdapter);
			mListEvents.setAdapter(adapter);

			// Expands both groups when the adapter reports two; otherwise only the first.
			if (adapter.getGroupCount() == 2) {
				mListEvents.expandGroup(0);
				mListEvents.expandGroup(1);
			} else {
				mListEvents.expandGroup(0);
			}

		}
	}


	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// Fires for every request, so the bar stays visible through the whole chain of event
		// fetches.
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String messageError) {
		// A failed category request ends loading with the no-data text, while a failed events
		// request just moves on, so one bad category does not stop the rest.
		if (flag == WebServiceFlag.GET_EVENT_CATEGORY) {
			mLayoutProgressBar.setVisibility(View.GONE);
			mTvNodata.setVisibility(View.VISIBLE);
		} else if (flag == WebServiceFlag.GET_EVENT_LANGUAGE) {

			loadNextEventCategory();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		if (flag == WebServiceFlag.GET_EVENT_CATEGORY) {
			// Saves each category with its position as the order value.
			mCategories = mWSGetEventCategories.parseEventCategories(response);
			for (int i = 0; i < mCategories.size(); i++) {
				mTableAdapter.addEventCategory(mCategories.get(i), i);
			}
			// Starts at -1 because loadNextEventCategory increments before use, making the first
			// request index 0.
			loadingCategory = -1;
			loadNextEventCategory();
		}
		if (flag == WebServiceFlag.GET_EVENT_LANGUAGE) {
			// Responses are matched to categories by this index, which works because only one
			// events request is in flight at a time.
			EventCategory curEventCategory = mCategories.get(loadingCategory);
			List<Event> events = mWSGetEvents.parseEvents(response);
			// Clearing that category's stored events first makes a refetch replace them instead of
			// appending duplicates.
			mTAEvents.clearEvents(curEventCategory.getId());
			for (int i = 0; i < events.size(); i++) {
				mTAEvents.addEvent(events.get(i), curEventCategory.getId(), i);
			}
			loadNextEventCategory();
		}
	}

	/**
	 * Index of the category whose events are being fetched; it is shared by onConnectionDone,
	 * onConnectionError and loadNextEventCategory.
	 */
	private int loadingCategory;

	@Override
	public void onDestroyView() {
		// Either control may still be null if its request was never started.
		if (mWSGetEventCategories != null) {
			mWSGetEventCategories.cancel();
		}
		if (mWSGetEvents != null) {
			mWSGetEvents.cancel();
		}
		super.onDestroyView();
	}

	private void loadNextEventCategory() {
		loadingCategory++;
		// An empty category list skips straight to the else branch and goes to setAdapter.
		if (loadingCategory < mCategories.size()) {
			mWSGetEvents.getEvents(Long.parseLong(mArticleID), mCategories
					.get(loadingCategory).getId(), "fr", mSessionManager.getLanguage("fr"));

		} else {
			mLayoutProgressBar.setVisibility(View.GONE);
			setAdapter(mCategories);
		}
	}
}
