/*
 * Shows the events of an intranet group either as a list or as a month calendar. initComponents
 * reads the group from the hosting activity's intent and requests its events. onConnectionDone
 * parses them into mEvents, fills the list and calls loadCalendar. loadCalendar runs TaskGetData
 * in the background, which walks each event's span through getData and put to group the events by
 * day of mCalendar's month, then hands that map to the grid's day adapter. The month buttons, and
 * taps on cells the day adapter does not count as days of the month, move mCalendar by one month
 * and rebuild the calendar. Taps on list rows or on days with events open EventDetailsActivity.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.EventDetailsActivity;
import com.pribedor.placeapp.adapters.IntranetEventDateAdapter;
import com.pribedor.placeapp.adapters.IntranetGroupEventAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetEventWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupEventWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Receives the event request's callbacks as the web service listener, and clicks on the two month
 * buttons as the click listener.
 */
public class IntranetGroupEventFragment extends BaseFragment implements
        WebServiceCommunicatorListener, View.OnClickListener {

    private ProgressBar mProgressBar;
    private ListView mListView;
    private GridView mGridView;
    private View mLayoutCalendar;
    private IntranetGroupEventWSControl mWSControl;
    private SessionManager mSessionManager;
    private List<IntranetEvent> mEvents;
    private IntranetGroupEventAdapter mAdapter;
    private IntranetEventDateAdapter mDayAdapter;
    /**
     * Month shown by the calendar, starting at the current time. setTime, getData and the day
     * adapter read its month and year, and onClick moves it one month at a time.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private TextView mTvMonth;
    private TextView mBtnNext;
    private TextView mBtnPrevious;
    /**
     * True when the calendar grid rather than the list should be visible. onConnectionDone and
     * both task callbacks read it to decide which views to show.
     */
    private boolean isCalendar;
    /**
     * Maps each day-of-month key to the events on that day in the shown month, as published by the
     * last finished task. Grid taps read it.
     */
    private LinkedHashMap<Integer, List<IntranetEvent>> mMaps = null;
    // Map being filled by the running calendar task's background work
    private LinkedHashMap<Integer, List<IntranetEvent>> mPendingMaps = null;
    /**
     * Calendar task currently running. It is cancelled when a new one starts or when the view is
     * destroyed.
     */
    private TaskGetData mTask;
    
    public boolean isShowCalendar() {
        return isCalendar;
    }
    
    /**
     * Visibility switches right away only once events have arrived and the views are bound.
     * Otherwise only the flag is kept, and the later callbacks apply it.
     */
    public void setIsShowCalendar(boolean isCalendar) {
        this.isCalendar = isCalendar;
        
        if(isCalendar) {
            if(mEvents != null && mLayoutCalendar != null) {
                mLayoutCalendar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            if(mEvents != null && mLayoutCalendar != null) {
                mListView.setVisibility(View.VISIBLE);
                mLayoutCalendar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_group_event,
                container, false);
    }

    @Override
    protected void initComponents() {
        // The group comes from the hosting activity's intent under the key "group". Its id selects
        // which events are requested.
        IntranetGroup group = (IntranetGroup)getActivity().getIntent().getSerializableExtra("group");
        
        mSessionManager = new SessionManager(getActivity());
        mWSControl = new IntranetGroupEventWSControl(getActivity(), this);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list_group_event);
        mGridView = (GridView) getView().findViewById(R.id.gr_calendar);
        mLayoutCalendar = getView().findViewById(R.id.layout_calendar);
        // The hosting BaseActivity's navigation colours tint the calendar chrome. The weekday
        // header gets the nav colour as background and the nav text colour on its TextView
        // children, while the month label and both buttons use the nav colour as text colour.
        int textColor = ((BaseActivity)getActivity()).getColorNavText();
        int colorNav = ((BaseActivity)getActivity()).getColorNav();
        LinearLayout layoutDateOfWeek = (LinearLayout)getView().findViewById(R.id.layout_date_of_week);
        layoutDateOfWeek.setBackgroundColor(colorNav);
        for(int i = 0; i < layoutDateOfWeek.getChildCount(); i++) {
            View v = layoutDateOfWeek.getChildAt(i);
            if(v instanceof TextView) {
                ((TextView)v).setTextColor(textColor);
            }
        }
        mBtnNext = (TextView) getView().findViewById(R.id.btn_next);
        mBtnPrevious = (TextView) getView().findViewById(R.id.btn_previous);
        mTvMonth = (TextView) getView().findViewById(R.id.tv_month);
        mTvMonth.setTextColor(colorNav);
        mBtnNext.setTextColor(colorNav);
        mBtnPrevious.setTextColor(colorNav);
        
        // The month label is filled in before the request, so it is already showing while the
        // events load.
        setTime();
        mWSControl.getGroupEvent(mSessionManager.getAppCode(), group.getId());
    }
    
    private void setTime() {
        // Formats the full French month name followed by the four-digit year; the result is
        // uppercased before display.
        String text = new SimpleDateFormat("MMMM yyyy", Locale.FRENCH).format(mCalendar.getTime());
        mTvMonth.setText(text.toUpperCase(Locale.FRENCH));
    }

    @Override
    protected void addListener() {
        mBtnNext.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        // A list tap passes the whole event list together with the tapped position, so the details
        // screen receives every event plus the index of the tapped one.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                Intent intent = new Intent(getActivity(),
                        EventDetailsActivity.class);
                intent.putExtra("items", (Serializable) mEvents);
                intent.putExtra("position", position);
               intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());

                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A cell of the shown month opens details only if the last finished task stored at
                // least one event under that cell's date. The details screen starts at the first
                // of those events.
                MyDate date = mDayAdapter.getItem(position);
                if(mDayAdapter.isDayOfMonth(date)) {
                    if(mMaps.containsKey(date.getDate())) {
                        List<IntranetEvent> events = mMaps.get(date.getDate());
                        if(events.size() >= 1) {
                            Intent intent = new Intent(getActivity(),
                                    EventDetailsActivity.class);
                            intent.putExtra("items", (Serializable) events);
                            intent.putExtra("position", 0);
                           intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());

                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                } else {
                    // Cells outside the month move the calendar toward the side they sit on. With
                    // 42 cells, positions 0 to 20 act as the previous button and 21 to 41 as the
                    // next one.
                    if(position < mDayAdapter.getCount() / 2) {
                        mBtnPrevious.performClick();
                    } else {
                        mBtnNext.performClick();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_next) {
            // Calendar.add carries over into the year, so moving forward from December shows
            // January of the following year. The label is refreshed before the calendar task
            // reruns for the new month.
            mCalendar.add(Calendar.MONTH, 1);
            setTime();
            loadCalendar();
        } else if(v.getId() == R.id.btn_previous) {
            mCalendar.add(Calendar.MONTH, -1);
            setTime();
            loadCalendar();
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl,
            WebServiceCommunicator.WebServiceFlag flag) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl,
            WebServiceCommunicator.WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl,
            WebServiceCommunicator.WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);

        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_EVENT) {
            // The parsed events replace any earlier ones. In calendar mode the list stays hidden
            // and the task's callbacks show the calendar; otherwise the list is shown and the
            // calendar hidden.
            mEvents = IntranetEventWSControl.getEvent(response);
            mAdapter = new IntranetGroupEventAdapter(getActivity(), mEvents);
            mListView.setAdapter(mAdapter);
            if(isCalendar) {
                mListView.setVisibility(View.INVISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mLayoutCalendar.setVisibility(View.INVISIBLE);
            }
            
            // The calendar map is built even in list mode, so a later switch through
            // setIsShowCalendar only changes visibility.
            loadCalendar();
        }
    }

    @Override
    public void onDestroyView() {
        mWSControl.cancel();
        mWSControl.cancel();
        // Cancelling the task makes AsyncTask call onCancelled instead of onPostExecute, so a late
        // result does not touch the views of the destroyed layout.
        if(mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        super.onDestroyView();
    }
    
    private void loadCalendar() {
        // With no events, or before they arrive, no task runs and the grid keeps whatever adapter
        // it had.
        if(mEvents != null && mEvents.size() > 0) {
            // Only one calendar task runs at a time. The previous one is cancelled, interrupting
            // its thread if it is running, so its onPostExecute, which would publish a map for the
            // earlier month, is skipped.
            if(mTask != null) {
                mTask.cancel(true);
                mTask = null;
            }
            
            mTask = new TaskGetData();
            mTask.execute(mEvents);
        }
    }
    
    /**
     * Builds the day map off the UI thread. The Boolean map it returns only marks which days have
     * events; it is checked for null before the map collected through put() is published.
     */
    private class TaskGetData extends AsyncTask<List<IntranetEvent>, Void, LinkedHashMap<Integer, Boolean>> {

        private LinkedHashMap<Integer, List<IntranetEvent>> mTaskMaps;

        @SuppressWarnings("unchecked")
        @Override
        protected LinkedHashMap<Integer, Boolean> doInBackground(List<IntranetEvent>... params) {
            // A fresh pending map for each run keeps put() writing into this run's map. Holding
            // the reference in mTaskMaps lets onPostExecute publish exactly this map, even after a
            // later task has replaced mPendingMaps.
            mPendingMaps = new LinkedHashMap<Integer, List<IntranetEvent>>();
            mTaskMaps = mPendingMaps;
            LinkedHashMap<Integer, Boolean> result = getData(params[0]);
            // A second list, when one is passed, is merged into the marked days, and put() adds
            // its events to the same map.
            if(params.length > 1) {
                result.putAll(getData(params[1]));
            }
            return result;
        }

        @Override
        protected void onPostExecute(LinkedHashMap<Integer, Boolean> result) {
            if(result != null) {
                // The adapter takes month and year from mCalendar at the time the task finishes,
                // together with the map filled in the background.
                mMaps = mTaskMaps;
                mDayAdapter = new IntranetEventDateAdapter(getActivity(), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR), mMaps);
                // setAdapter is posted to the grid's message queue, so it runs on a later pass of
                // the UI thread rather than inside this callback.
                mGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        mGridView.setAdapter(mDayAdapter);
                    }
                });
            }
            
            // In calendar mode this undoes what onPreExecute hid: the grid layout appears and the
            // progress bar goes away, while the list stays hidden.
            if(isCalendar) {
                mLayoutCalendar.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            
            super.onPostExecute(result);
        }
        
        @Override
        protected void onPreExecute() {
            // In calendar mode the progress bar stands in for the grid while the map is rebuilt,
            // and the list is hidden as well.
            if(isCalendar) {
                mProgressBar.setVisibility(View.VISIBLE);
                mLayoutCalendar.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.INVISIBLE);
            }
            // mMaps is cleared before the background work starts; put() adds into the task's own
            // map, which replaces it when loading ends.
            mMaps = new LinkedHashMap<Integer, List<IntranetEvent>>();
            
            super.onPreExecute();
        }
    }
    
    /**
     * Adds one event to the list under a day of the running task's pending map, creating the list
     * on first use. A multi-day event is added once for each of its days that falls in the shown
     * month.
     */
    public void put(int date, IntranetEvent event) {
        if(!mPendingMaps.containsKey(date)) {
            mPendingMaps.put(date, new ArrayList<IntranetEvent>());
        }
        
        List<IntranetEvent> events = mPendingMaps.get(date);
        events.add(event);
    }
    
    /**
     * Collects the days of mCalendar's month covered by each event, filling the task's map
     * through put() along the way. An event's span may start or end outside the shown month; only
     * days inside it are kept.
     */
    private LinkedHashMap<Integer, Boolean> getData(List<IntranetEvent> events) {
        // Marked days act as a set: putting a day a second time leaves the map unchanged.
        LinkedHashMap<Integer, Boolean> days = new LinkedHashMap<Integer, Boolean>();
        for(IntranetEvent event: events) {
            Calendar startDate = Calendar.getInstance();
            startDate.clear();
            startDate.setTimeInMillis(event.getDateBegin());
            
            Calendar endDate = Calendar.getInstance();
            endDate.clear();
            endDate.setTimeInMillis(event.getDateEnd());
            // An event that begins and ends at the same instant counts only for its own day. It
            // counts only when that day lies in the shown month and year.
            if(event.getDateBegin() == event.getDateEnd() && startDate.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH) && startDate.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
                put(startDate.get(Calendar.DAY_OF_MONTH), event);
                days.put(startDate.get(Calendar.DAY_OF_MONTH), true);
            } else {
                // Steps one day at a time from the begin instant, keeping its time of day, and
                // records each step that falls in the shown month and year. Steps equal to the end
                // instant still count. Days in other months are walked through but not recorded.
                while(startDate.getTimeInMillis() <= endDate.getTimeInMillis()) {
                    if(startDate.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH) && startDate.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
                        put(startDate.get(Calendar.DAY_OF_MONTH), event);
                        days.put(startDate.get(Calendar.DAY_OF_MONTH), true);
                    }
                    
                    startDate.add(Calendar.DAY_OF_MONTH, 1);
                }
                // The loop stops at the first step past the end, which misses the last day when
                // the end's time of day is earlier than the begin's. Example: begin on day 5 at
                // 10:00 and end on day 7 at 09:00. The loop records days 5 and 6 and stops at day
                // 7, 10:00. This check then adds day 7, because its day equals the end's day and
                // the step lies after the end. If the end were at 11:00 instead, the loop would
                // record day 7 itself and stop on day 8, so nothing would be added here.
                if(startDate.get(Calendar.DAY_OF_MONTH) == endDate.get(Calendar.DAY_OF_MONTH) && startDate.getTimeInMillis() > endDate.getTimeInMillis()
                        && startDate.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH) && startDate.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)) {
                    put(startDate.get(Calendar.DAY_OF_MONTH), event);
                    days.put(startDate.get(Calendar.DAY_OF_MONTH), true);
                }
            }
        }
        
        return days;
        
    }
}
