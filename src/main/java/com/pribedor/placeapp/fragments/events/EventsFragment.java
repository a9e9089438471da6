/*
 * Shows a list of events and a month calendar grid that marks the days with events, for either a
 * home feed or event categories. loadData picks the source: a non-empty list given through
 * setEvents; the cached home table or a home web service request; or, for a category, its cached
 * table or a web service request. Category id 0 means every category, which are walked one request
 * at a time. onConnectionDone stores each response in its table and ends in setAdapter, which
 * fills the list and starts TaskGetData to build the day-to-events map for the month in mCalendar.
 * Tapping a list row or a calendar day hands events to EventDetailActivity through the static
 * EVENTS. The setters are read by initComponents and loadData, so they need to be called before
 * those run.
 */
package com.pribedor.placeapp.fragments.events;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.EventDetailActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.EventAdapter;
import com.pribedor.placeapp.adapters.EventDateAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.EventCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.EventsHomeTableAdapter;
import com.pribedor.placeapp.controls.db.EventsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetEventCategoriesWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsHomeWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsLanguageWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class EventsFragment extends BaseFragment 
	implements OnItemClickListener, WebServiceCommunicatorListener, OnClickListener {
	
	// Data
	private List<Event> mEvents;
	/**
	 * Categories walked when mCategory has id 0; catePosition indexes into this list.
	 */
	private ArrayList<EventCategory> mLstCategory;
	/**
	 * Id 0 selects every category; when this is null and the fragment is not home, loadData
	 * fetches nothing.
	 */
	private EventCategory mCategory;
	/**
	 * The single calendar build in flight; loadCalendar cancels it before starting another.
	 */
	private TaskGetData mTask;
	private GetEventsLanguageWSControl mWSGetEvents;
	private GetEventCategoriesWSControl mWSGetEventCategories;
	private GetEventsHomeWSControl mWSGetEventsHome;
	/**
	 * Hands the event list to EventDetailActivity: it is set just before that activity starts and
	 * cleared in onDestroyView.
	 */
	public static List<Event> EVENTS;
	/**
	 * Tells onPostExecute whether to reveal the list or the calendar; the nav button toggles it.
	 */
	private boolean isShowCalendar = false;
	
	// UI
	private ListView mListEvent;
	private View mLayoutProgressBar;
	private View mLayoutCalendar;
	private TextView mTvNodata;
	private EventCategoryTableAdapter mTAEventCategories;
	private SessionManager mSessionManager;
	private EventsTableAdapter mTAEvents;
	private EventsHomeTableAdapter mTAEventsHome;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	private View mHeaderView;
	private ImageView mImvFacebook,mImvTwitter,mImvGooglePlus,mImvLinked,mImvYoutube,
		mImvDailyMotion,mImvInstagram,mImvVine,mImvSettingLanguage;
	
	private String mSFacebookURL,mSTwitterURL,mSGooglePlusURL,mSLinkedURL,mSYoutubeURL,
			mSInstagramURL,mSVineURL,mSDailyMotionURL;
	private String mSTitle;
	
	/**
	 * Month shown by the calendar grid; the next and previous buttons move it by one month.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Index in mLstCategory of the category requested last; -1 before a walk, so the first step of
	 * circleEventDownload moves to 0.
	 */
	private int catePosition = 0;
	/**
	 * True selects the home feed and the social header and leaves out the calendar toggle button.
	 */
	private boolean isHome=false;
	/**
	 * Read from the "articleid" config in initComponents and sent with every web service request.
	 */
	private long articleID;
	private GridView mGridView;
	private TextView mBtnNext,mBtnPrevious,mTvMonth;
	private EventDateAdapter mDayAdapter;
	/**
	 * Day of month to that day's events for the month shown; null until the first TaskGetData run
	 * starts.
	 */
	private LinkedHashMap<Integer,List<Event>> mMaps = null;
	
	public EventsFragment() {
		super();
		mSTitle = "";
		articleID = 0;
	}

	public void setEvents(List<Event> events) {
		// A non-empty list here makes loadData show it directly, with no table read or network
		// request.
		this.mEvents = events;
	}

	public void setCategory(EventCategory category) {
		this.mCategory = category;
	}
	/**
	 * @return the isHome
	 */
	public boolean isHome() {
		return isHome;
	}

	/**
	 * @param isHome the isHome to set
	 */
	public void setHome(boolean isHome) {
		this.isHome = isHome;
	}
	public void setLstCategory(ArrayList<EventCategory> lstCategory) {
		this.mLstCategory = lstCategory;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_events, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// loadData uses the views and table helpers that initComponents sets up.
		loadData();
	}

	@Override
	protected void initComponents() {
		mListEvent = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView)getView().findViewById(R.id.tv_nodata);
		
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTAEvents = new EventsTableAdapter(getActivity());
		mTAEventsHome = new EventsHomeTableAdapter(getActivity());
		mTAEventCategories = new EventCategoryTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		
		// The translation key falls back to the given English text when no translation is stored.
		mTvNodata.setText(mTATranslations.getTranslation("no_event","No data available").getValue());
		// A missing config gives "0", so id 0; parseLong throws on a value that is not a whole
		// number.
		articleID = Long.parseLong(mTAConfigs.getConfig("articleid", "0"));
		
		mGridView = (GridView) getView().findViewById(R.id.gr_calendar);
		mLayoutCalendar = getView().findViewById(R.id.layout_calendar);
		mBtnNext = (TextView)getView().findViewById(R.id.btn_next);
		mBtnPrevious = (TextView)getView().findViewById(R.id.btn_previous);
		mTvMonth = (TextView)getView().findViewById(R.id.tv_month);
		
		String color = mTAConfigs.getConfig("color_nav_text");
		// The config holds the colour without its leading '#', so "FFFFFF" becomes "#FFFFFF"
		// before parsing.
		int textColor = Color.parseColor("#"+color);
		
		color = mTAConfigs.getConfig("color_nav", null);
		// When no nav colour is configured, the weekday strip and month controls use black.
		int colorNav = color != null ? Color.parseColor("#"+color) : Color.BLACK;
		
		LinearLayout layout_date_of_week = (LinearLayout)getView().findViewById(R.id.layout_date_of_week);
		layout_date_of_week.setBackgroundColor(colorNav);
		// Only TextView children of the weekday strip are recoloured; other children are skipped.
		for (int i = 0; i < layout_date_of_week.getChildCount(); i++) {
			View v = layout_date_of_week.getChildAt(i);
			if(v instanceof TextView){
				((TextView)v).setTextColor(textColor);
			}
		}
		mTvMonth.setTextColor(colorNav);
		mBtnNext.setTextColor(colorNav);
		mBtnPrevious.setTextColor(colorNav);
		
		setTime();
		
		// Only category screens get the list/calendar toggle; the home feed stays a list.
		if(!isHome){
			showNavViewCalendar();
		}
	}

	
	
	private void showNavViewList(){
		// The right nav button shows the list icon; tapping it switches back to the list and puts
		// the calendar button back.
		BaseActivity activity =  (BaseActivity)getActivity();
		
		activity.showNavBtnRight(null, R.drawable.view_list, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isShowCalendar = false;
				
				showNavViewCalendar();
				
				// The list is only brought back when there are events; otherwise the visibility
				// stays as it was.
				if(mEvents!=null && mEvents.size()>0){
					mListEvent.setVisibility(View.VISIBLE);
					mLayoutCalendar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void showNavViewCalendar(){
		// The right nav button shows the calendar icon; each tap swaps in the other button, so the
		// two handlers alternate.
		BaseActivity activity =  (BaseActivity)getActivity();
		
		activity.showNavBtnRight(null, R.drawable.view_calendar, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isShowCalendar = true;
				
				mListEvent.setVisibility(View.INVISIBLE);
				mLayoutCalendar.setVisibility(View.VISIBLE);
				
				showNavViewList();
			}
		});
	}
	
	@Override
	protected void addListener() {
		mListEvent.setOnItemClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnPrevious.setOnClickListener(this);
		// Grid cells are either days of the shown month or filler days from the months around it.
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				MyDate date = mDayAdapter.getItem(position);
				// A day of the shown month opens its events; a filler cell changes the month
				// instead.
				if(mDayAdapter.isDayOfMonth(date)){
					if(mMaps.containsKey(date.getDate())){
						List<Event> mEvents = mMaps.get(date.getDate());
						// A day recorded in the map with no events opens nothing.
						if(mEvents.size()<1) return;
						
						// Hands the day's events to the detail screen through the static EVENTS
						// field, opening on the day's first event.
						EVENTS = mEvents;
						Intent intent = new Intent(getActivity(), EventDetailActivity.class);
						intent.putExtra("title", mSTitle);
						intent.putExtra("position", 0);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}else{
					// Filler cells in the first half of the grid are from the month before, the
					// rest from the month after; with 42 cells, positions 0 to 20 go back.
					if(position<mDayAdapter.getCount()/2){
						mBtnPrevious.performClick();
					}else{
						mBtnNext.performClick();
					}
				}
			}
		});
	}
	
	private void setTime(){
		// The month header always uses French month names and is upper-cased in French rules.
		String s = new SimpleDateFormat("MMMM yyyy", Locale.FRENCH).format(mCalendar.getTime());
		mTvMonth.setText(s.toUpperCase(Locale.FRENCH));
	}
	public void loadData(){
		// Events given through setEvents win over every other source.
		if(mEvents!=null && mEvents.size()!=0){
			setAdapter(mEvents);
		}else{
			// The no-data text stops acting as a retry button while loading; setError makes it one
			// again.
			mTvNodata.setOnClickListener(null);	
			if(isHome){
				addSocialMenu();
				
				// The home feed is read from its table first; the web service is asked only when
				// the table is empty.
				mEvents = mTAEventsHome.getEvents();
				if(mEvents == null || mEvents.isEmpty()){
					if(mWSGetEventsHome == null){
						mWSGetEventsHome = new GetEventsHomeWSControl(getActivity(), this);
					}
					
					mWSGetEventsHome.getEvents(articleID, mSessionManager.getLanguage("fr"), 40);
				}else{
					setAdapter(mEvents);
				}
			}else{
				removeSocialMenu();
				if(mCategory != null){
					if(mCategory.getId() == 0){
						// Id 0 means all categories: the category list comes from its table, or
						// from the web service when that table is empty.
						mLstCategory = mTAEventCategories.getEventCategories();
						if(mLstCategory == null || mLstCategory.size()<=0){
							if(mWSGetEventCategories == null){
								mWSGetEventCategories = new GetEventCategoriesWSControl(getActivity(), this);
							}
							mWSGetEventCategories.getEventCategories(articleID,"fr",mSessionManager.getLanguage("fr"));
						}else{
							// Starts the walk before the first category, so the next step lands on
							// index 0.
							catePosition = (-1);
							
							circleEventDownload();
						}
					}else{
						mEvents = mTAEvents.getEvents(mCategory.getId());
						// A single category is fetched only when its table is empty and the device
						// is online; offline with an empty table shows the no-data text.
						if(mEvents.size()==0 && Utils.isNetworkConnected(getActivity())){
								if(mWSGetEvents == null){
									mWSGetEvents = new GetEventsLanguageWSControl(getActivity(), this);
								}
								
								mWSGetEvents.getEvents(articleID, mCategory.getId(), "fr", mSessionManager.getLanguage("fr"));
						}else{
							setAdapter(mEvents);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Null or empty input shows the no-data text and keeps the list's previous adapter;
	 * loadCalendar then starts nothing, so the grid keeps its last state.
	 */
	private void setAdapter(List<Event> lst){
		mEvents = lst;
		if(mEvents == null || mEvents.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mListEvent.setAdapter(new EventAdapter(getActivity(), mEvents));
		}
		loadCalendar();
	}

	private void loadCalendar(){
		if(mEvents != null && mEvents.size() > 0){
			// A task cancelled with AsyncTask.cancel gets onCancelled instead of onPostExecute, so
			// an older run can no longer replace the map.
			if(mTask != null){
				mTask.cancel(true);
				mTask = null;
			}
			mTask = new TaskGetData();
			mTask.execute(mEvents);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// List positions count header views; with the social header added, position 0 is the
		// header (realPos -1, ignored) and position 1 is event 0.
		int realPos = pos - mListEvent.getHeaderViewsCount();
		if(realPos >= 0){
			EVENTS = mEvents;
			
			Intent intent = new Intent(getActivity(), EventDetailActivity.class);
			intent.putExtra("title", mSTitle);
			intent.putExtra("position", realPos);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
	}
	
	public void setTitle(String title){
		mSTitle = title;
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		// The progress bar is hidden before the error shows so the retry text is not covered.
		mLayoutProgressBar.setVisibility(View.GONE);
		setError(error);
	}
	
	private void setError(String error){
		mListEvent.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		// The error appears on the no-data text, and a tap on it runs loadData again through
		// onClick.
		mTvNodata.setError(error);
		mTvNodata.setOnClickListener(this);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		
		// Responses are told apart by the flag their request was sent with.
		if(flag == WebServiceFlag.GET_EVENT_CATEGORY){
			ArrayList<EventCategory> lstEventCategories = mWSGetEventCategories.parseEventCategories(response);
			
			int i = 0;
			// The table is emptied, then refilled in server order with the loop index as each
			// row's order.
			mTAEventCategories.clearEventCategories();
			for (EventCategory item : lstEventCategories) {
				// Add to database
				mTAEventCategories.addEventCategory(item, i);
				i++;
			}
			mLstCategory = lstEventCategories;
			
			// No categories at all ends in the no-data text.
			if(mLstCategory == null || mLstCategory.size() <= 0){
				setAdapter(null);
			}else{
				catePosition = (-1);
				
				circleEventDownload();
			}
		}else if(flag == WebServiceFlag.GET_EVENT_LANGUAGE){

			// In the all-categories walk the response belongs to the category at catePosition; it
			// is stored, and the walk moves on to the next category.
			if(mCategory.getId() == 0){
				if(catePosition >= 0 && catePosition < mLstCategory.size()){
					EventCategory curThemeCategory = mLstCategory.get(catePosition);
					List<Event> lstEvent = mWSGetEvents.parseEvents(response);
					
					mTAEvents.clearEvents(curThemeCategory.getId());
					// A failing insert skips only that event; the others are still stored.
					for (int i=0; i<lstEvent.size();i++) {
						// Add to database
						try {
							mTAEvents.addEvent(lstEvent.get(i), curThemeCategory.getId(), i);
						} catch (Exception e) {
						}
					}
				}
			
				circleEventDownload();
			}else{			
				// A single category's response replaces both the shown list and that category's
				// table rows.
				mEvents = mWSGetEvents.parseEvents(response);
				mTAEvents.clearEvents(mCategory.getId());
				for (int i=0; i<mEvents.size();i++) {
					// Add to database; the shown event keeps its category for the favourites
					mEvents.get(i).setCategoryId(mCategory.getId());
					mTAEvents.addEvent(mEvents.get(i), mCategory.getId(), i);
				}
	
				setAdapter(mEvents);
			}
		}else if(flag == WebServiceFlag.GET_EVENT_HOME){
			// The home feed replaces its whole table on each response.
			mEvents = mWSGetEventsHome.parseEvents(response,true);
			mTAEventsHome.clearEvents();
			for (int i=0; i<mEvents.size();i++) {
				// Add to database
				mTAEventsHome.addEvent(mEvents.get(i), i);
			}
			
			setAdapter(mEvents);
		}
	}
	
	/**
	 * Walks the categories, skipping cached ones and sending one request for the first uncached
	 * one; its response calls this again. With 3 categories where only the second is uncached, the
	 * call at -1 moves to 0 (cached), recurses to 1 and sends a request; the reply moves to 2
	 * (cached), then the last call shows every stored event. An empty list goes straight to
	 * getAllEvents.
	 */
	private void circleEventDownload(){
		if(catePosition < mLstCategory.size()-1){
			catePosition++;
			
			EventCategory nextCate = mLstCategory.get(catePosition);
			List<Event> listEvents = mTAEvents.getEvents(nextCate.getId());
			if(listEvents.isEmpty()){
				if(mWSGetEvents == null){
					mWSGetEvents = new GetEventsLanguageWSControl(getActivity(), this);
				}
				mWSGetEvents.getEvents(articleID, nextCate.getId(),"fr",mSessionManager.getLanguage("fr"));
			}else{
				circleEventDownload();
			}
		}else{
			setAdapter(mTAEvents.getAllEvents());
		}
	}
	
	@Override
	public void onDestroyView() {
		BaseActivity activity =  (BaseActivity)getActivity();
		// The nav button belongs to the activity, so it is hidden here or it would outlive this
		// view.
		activity.hideNavBtnRight();
		
		// Pending requests and the calendar task are cancelled so their callbacks do not touch
		// views that are gone.
		if(mWSGetEvents != null){
			mWSGetEvents.cancel();
			mWSGetEvents = null;
		}
		if(mWSGetEventsHome != null){
			mWSGetEventsHome.cancel();
			mWSGetEventsHome = null;
		}
		if(mWSGetEventCategories != null){
			mWSGetEventCategories.cancel();
			mWSGetEventCategories = null;
		}
		if(mTask != null){
			mTask.cancel(true);
			mTask = null;
		}
		EVENTS = null;
		super.onDestroyView();
	}
	
	/**
	 * Builds the day map for one month in the background; the Boolean map it returns is only
	 * checked for null.
	 */
	private class TaskGetData extends AsyncTask<List<Event>, Void, LinkedHashMap<Integer,Boolean>>{

		// Month and day map owned by this run, so a later month switch or run does not touch them.
		private final Calendar mMonth = (Calendar) mCalendar.clone();
		private final LinkedHashMap<Integer,List<Event>> mDayMaps = new LinkedHashMap<Integer, List<Event>>();

		@Override
		protected LinkedHashMap<Integer, Boolean> doInBackground(
				List<Event>... params) {
				return getData(params[0], mMonth, mDayMaps);
		}

		@Override
		protected void onPostExecute(LinkedHashMap<Integer, Boolean> result) {

			if(result != null){
                // The adapter takes the month and year this run covered and the day-to-events map
                // it collected.
                mMaps = mDayMaps;
                // Calendar.MONTH is zero-based, and that is the value the adapter receives.
                mDayAdapter = new EventDateAdapter(getActivity(), mMonth.get(Calendar.MONTH), mMonth.get(Calendar.YEAR),mMaps);
                // The adapter is set through the grid's message queue, so it runs later on the UI
                // thread.
                mGridView.post(new Runnable() {

                    @Override
                    public void run() {
                        mGridView.setAdapter(mDayAdapter);
                    }
                });
			}
			
			mLayoutProgressBar.setVisibility(View.GONE);
			// Reveals whichever view the nav toggle chose last.
			if(!isShowCalendar){			
				mListEvent.setVisibility(View.VISIBLE);
			}else{
				mLayoutCalendar.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Both views stay hidden behind the progress bar while the map is built.
			mLayoutProgressBar.setVisibility(View.VISIBLE);
			mLayoutCalendar.setVisibility(View.INVISIBLE);
			mListEvent.setVisibility(View.INVISIBLE);
			// A fresh, empty map stands in on the UI thread during each run; onPostExecute
			// replaces it with the map this run filled and hands that to the day adapter.
			mMaps = new LinkedHashMap<Integer, List<Event>>();
			super.onPreExecute();
		}
		
	}
	/**
	 * Runs on the background thread of TaskGetData. Fills dayMaps (day of month to events) and
	 * returns day-to-true markers; both only cover the month and year held in month.
	 */
	private LinkedHashMap<Integer,Boolean> getData(List<Event> events, Calendar month,
			LinkedHashMap<Integer,List<Event>> dayMaps){
		LinkedHashMap<Integer, Boolean> maps = new LinkedHashMap<Integer, Boolean>();
		for(Event event: events){
			Calendar startDate = Calendar.getInstance();
			startDate.clear();
			startDate.setTimeInMillis(event.getStartDate());
			Calendar endDate = Calendar.getInstance();
			endDate.clear();
			endDate.setTimeInMillis(event.getEndDate());
			// Only events whose start and end times are exactly equal take this path; other events
			// are walked day by day.
			if(event.getStartDate()==event.getEndDate()){ // start and end on the same day
				if(startDate.get(Calendar.MONTH) == month.get(Calendar.MONTH) &&
						startDate.get(Calendar.YEAR) == month.get(Calendar.YEAR)){
					put(dayMaps, startDate.get(Calendar.DAY_OF_MONTH),event);
					maps.put(startDate.get(Calendar.DAY_OF_MONTH),true);
				}
			}else{
				// Steps one day at a time, keeping the start's time of day. From the 30th at 10:00
				// of a 31-day month to the 2nd at 09:00 of the next, it marks the 30th, 31st and
				// 1st, then stops at the 2nd at 10:00.
				while(startDate.getTimeInMillis() <= endDate.getTimeInMillis()){
					if(startDate.get(Calendar.MONTH) == month.get(Calendar.MONTH) &&
						startDate.get(Calendar.YEAR) == month.get(Calendar.YEAR)){
							put(dayMaps, startDate.get(Calendar.DAY_OF_MONTH),event);
							maps.put(startDate.get(Calendar.DAY_OF_MONTH),true);
					}
					startDate.add(Calendar.DAY_OF_MONTH, 1);
				}
				// Catches the last day skipped by the loop when the end's time of day is earlier
				// than the start's: in the example above, the 2nd is added here.
				if(startDate.get(Calendar.DAY_OF_MONTH) == endDate.get(Calendar.DAY_OF_MONTH) 
						&& startDate.getTimeInMillis() > endDate.getTimeInMillis()){
					if(startDate.get(Calendar.MONTH) == month.get(Calendar.MONTH) &&
							startDate.get(Calendar.YEAR) == month.get(Calendar.YEAR)){
						put(dayMaps, startDate.get(Calendar.DAY_OF_MONTH),event);
						maps.put(startDate.get(Calendar.DAY_OF_MONTH),true);
					}
				}
			}
		}
		return maps;
	}
	
	/**
	 * Appends the event to the list for that day of month in dayMaps, creating the list on first
	 * use.
	 */
	private static void put(LinkedHashMap<Integer,List<Event>> dayMaps, int date, Event event){
		if(!dayMaps.containsKey(date)){
			dayMaps.put(date, new ArrayList<Event>());
		}
		List<Event> mEvents = dayMaps.get(date);
		mEvents.add(event);
	}

	@Override
	public void onClick(View v) {
		// Social icons open the browser with their tag as the title; the month buttons shift
		// mCalendar and rebuild the grid from the current events.
		if(v==mTvNodata){
			loadData();
		}else if(v==mImvFacebook){
			openBrowser(v.getTag()==null?"":v.getTag().toString(),mSFacebookURL);
		}else if(v==mImvDailyMotion){
			// The Dailymotion address gets "/#/" appended before it opens.
			openBrowser(v.getTag()==null?"":v.getTag().toString(),mSDailyMotionURL +"/#/" );
		}else if(v==mImvGooglePlus){
			openBrowser(v.getTag()==null?"":v.getTag().toString(),mSGooglePlusURL);
		}else if(v==mImvLinked){
			openBrowser(v.getTag()==null?"":v.getTag().toString(),mSLinkedURL);
		}else if(v==mImvTwitter){
			openBrowser(v.getTag()==null?"":v.getTag().toString(),mSTwitterURL);
		}else if(v==mImvYoutube){
			openBrowser(v.getTag()==null?"":v.getTag().toString(),mSYoutubeURL);
		}else if(v==mImvInstagram){
			openBrowser(v.getTag()==null?"":v.getTag().toString(),mSInstagramURL);
		}else if(v==mImvVine){
			openBrowser(v.getTag()==null?"":v.getTag().toString(),mSVineURL);
		}else if(v==mImvSettingLanguage){
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
		else if(v.getId() == R.id.btn_next){
			// Calendar.add carries into the year, so stepping forward from December goes to
			// January of the next year.
			mCalendar.add(Calendar.MONTH, 1);
			setTime();
			loadCalendar();
		}else if(v.getId() == R.id.btn_previous){
			mCalendar.add(Calendar.MONTH, -1);
			setTime();
			loadCalendar();
		}
	}

	/**
	 * Add the social menu as list header, or show it again if already added
	 */
	@SuppressLint("InflateParams")
	private void addSocialMenu() {

		// The header is built only once: icons are bound, addresses are read from config, and
		// icons with no address are hidden. Later calls only show it again.
		if(mHeaderView == null){
			mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.layout_social_menu, null);
			mImvDailyMotion=(ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
			mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
			mImvGooglePlus=(ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
			mImvLinked=(ImageView) mHeaderView.findViewById(R.id.imv_linked);
			mImvTwitter=(ImageView) mHeaderView.findViewById(R.id.imv_twitter);
			mImvYoutube=(ImageView) mHeaderView.findViewById(R.id.imv_youtube);
			mImvInstagram=(ImageView) mHeaderView.findViewById(R.id.imv_instagram);
			mImvVine = (ImageView)mHeaderView.findViewById(R.id.imv_vine);
			mImvSettingLanguage = (ImageView)mHeaderView.findViewById(R.id.imv_setting_language);
			// Adding the header shifts list positions by one, which onItemClick takes away again.
			mListEvent.addHeaderView(mHeaderView);

			mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
			mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
			mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
			mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
			mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
			mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
			mSInstagramURL= mTAConfigs.getConfig("PlaceAppIG", null);
			mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

			// The tag holds the translated label that onClick passes to the browser as its title.
			if(mSFacebookURL == null){
				mImvFacebook.setVisibility(View.GONE);
			}else{
				mImvFacebook.setVisibility(View.VISIBLE);
				mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb","Facebook").getValue());
				mImvFacebook.setOnClickListener(this);
			}
			if(mSDailyMotionURL == null){
				mImvDailyMotion.setVisibility(View.GONE);
			}else{
				mImvDailyMotion.setVisibility(View.VISIBLE);
				mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm","DailyMotion").getValue());
				mImvDailyMotion.setOnClickListener(this);
			}
			if(mSYoutubeURL == null){
				mImvYoutube.setVisibility(View.GONE);
			}else{
				mImvYoutube.setVisibility(View.VISIBLE);
				mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
				mImvYoutube.setOnClickListener(this);
			}
			if(mSTwitterURL == null){
				mImvTwitter.setVisibility(View.GONE);
			}else{
				mImvTwitter.setVisibility(View.VISIBLE);
				mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
				mImvTwitter.setOnClickListener(this);
			}
			if(mSLinkedURL == null){
				mImvLinked.setVisibility(View.GONE);
			}else{
				mImvLinked.setVisibility(View.VISIBLE);
				mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
				mImvLinked.setOnClickListener(this);
			}
			if(mSGooglePlusURL == null){
				mImvGooglePlus.setVisibility(View.GONE);
			}else{
				mImvGooglePlus.setVisibility(View.VISIBLE);
				mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
				mImvGooglePlus.setOnClickListener(this);
			}
			if(mSGooglePlusURL == null){
				mImvGooglePlus.setVisibility(View.GONE);
			}else{
				mImvGooglePlus.setVisibility(View.VISIBLE);
				mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
				mImvGooglePlus.setOnClickListener(this);
			}
			if(mSInstagramURL == null){
				mImvInstagram.setVisibility(View.GONE);
			}else{
				mImvInstagram.setVisibility(View.VISIBLE);
				mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
				mImvInstagram.setOnClickListener(this);
			}
			if(mSVineURL == null){
				mImvVine.setVisibility(View.GONE);
			}else{
				mImvVine.setVisibility(View.VISIBLE);
				mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
				mImvVine.setOnClickListener(this);
			}
			// The language icon is always hidden, so its click branch cannot be reached from this
			// header.
			mImvSettingLanguage.setVisibility(View.GONE);
		}else{
			mHeaderView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * hide menu social
	 */
	private void removeSocialMenu(){
		// The header is hidden rather than removed, so getHeaderViewsCount and the offset in
		// onItemClick stay the same.
		if(mHeaderView != null){
			mHeaderView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * open browser
	 * @param sTitle
	 * @param sURL
	 */
	private void openBrowser(String sTitle,String sURL){
		// BrowserActivity reads the title and address from the "_title" and "_url" extras.
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", sTitle);
		intent.putExtra("_url", sURL);
		getActivity().startActivity(intent);
	}
}
