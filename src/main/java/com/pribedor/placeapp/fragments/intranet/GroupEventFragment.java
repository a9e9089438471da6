/*
 * Shows a group's events either as a list or as a month calendar grid, with isCalendar choosing
 * which one is visible. Events come from setEvents if they were set before the views were built,
 * and otherwise from a web-service request for the group in the activity's "group" extra. Whenever
 * events arrive or the month changes, loadCalendar runs TaskGetData, which works out on a
 * background thread which days of the month in mCalendar hold events and builds a day-to-events
 * map. Its onPostExecute then installs that map as mMaps along with a new day adapter. Tapping a
 * list row opens the event details, tapping a marked day opens that day's events, and tapping a
 * cell outside the month moves to the next or previous month.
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
import com.pribedor.placeapp.activities.intranet.EventListActivity;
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

public class GroupEventFragment extends BaseFragment implements WebServiceCommunicatorListener, View.OnClickListener {

    private IntranetGroupEventWSControl mWSControl;
    private SessionManager mSessionManager;
    private IntranetGroupEventAdapter mAdapter;
    private ListView mListView;
    private GridView mGridView;
    private ProgressBar mProgressBar;

    private View mLayoutCalendar;

    /**
     * Null until setEvents or the web-service response fills it; loadCalendar does nothing while
     * it is null.
     */
    private List<IntranetEvent> mEvents;
    private TextView mBtnNext;
    private TextView mBtnPrevious;
    private TextView mTvMonth;
    /**
     * Month shown by the calendar; the next and previous buttons move it by one month.
     */
    private Calendar mCalendar;
    /**
     * Maps a day of the month to the events covering it, for the shown month only; each finished
     * TaskGetData replaces it.
     */
    private LinkedHashMap<Integer, List<IntranetEvent>> mMaps = null;
    private IntranetEventDateAdapter mDayAdapter;
    private boolean isCalendar;
    /**
     * The calendar task currently running, if any; loadCalendar cancels it before starting
     * another.
     */
    private TaskGetData mTask;

    public boolean isShowCalendar() {
        return isCalendar;
    }

    public void setEvents(List<IntranetEvent> events) {
        mEvents = events;
    }

    /**
     * Always stores the flag, but only changes visibility once events and views exist; otherwise
     * onConnectionDone and TaskGetData apply the flag when loading ends.
     */
    public void setIsShowCalendar(boolean isCalendar) {
        this.isCalendar = isCalendar;

        if (isCalendar) {
            if (mEvents != null && mLayoutCalendar != null) {
                mLayoutCalendar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mEvents != null && mLayoutCalendar != null) {
                mListView.setVisibility(View.VISIBLE);
                mLayoutCalendar.setVisibility(View.INVISIBLE);
            }
        }
    }

    {
        // Runs at construction, before any view exists, so the first month shown is the current
        // one.
        mCalendar = Calendar.getInstance();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_group_event, container, false);
    }

    @Override
    protected void initComponents() {

        // Only used to request events; when setEvents already supplied them, the group is not read
        // again.
        IntranetGroup group = (IntranetGroup) getActivity().getIntent().getSerializableExtra("group");

        mSessionManager = new SessionManager(getActivity());
        mWSControl = new IntranetGroupEventWSControl(getActivity(), this);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list_group_event);
        mGridView = (GridView) getView().findViewById(R.id.gr_calendar);
        mLayoutCalendar = getView().findViewById(R.id.layout_calendar);

        int fontColor = ((BaseActivity) getActivity()).getColorNavText();
        int color = ((BaseActivity) getActivity()).getColorNav();

        LinearLayout layout = (LinearLayout) getView().findViewById(R.id.layout_date_of_week);
        layout.setBackgroundColor(color);

        // Colours each text label in the weekday header; other child views keep their own colour.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(fontColor);
            }
        }

        mBtnNext = (TextView) getView().findViewById(R.id.btn_next);
        mBtnPrevious = (TextView) getView().findViewById(R.id.btn_previous);
        mTvMonth = (TextView) getView().findViewById(R.id.tv_month);

        mTvMonth.setTextColor(color);
        mBtnNext.setTextColor(color);
        mBtnPrevious.setTextColor(color);

        setTime();


        // Events passed in through setEvents skip the request and go straight to the list and the
        // calendar.
        if (mEvents == null) {
            mWSControl.getGroupEvent(mSessionManager.getAppCode(), group.getId());
        } else {
            mAdapter = new IntranetGroupEventAdapter(getActivity(), mEvents);
            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);
            loadCalendar();
        }

    }

    private void setTime() {
        // Renders the French month name and the four-digit year, upper-cased for the header.
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.FRENCH);
        String text = format.format(mCalendar.getTime());
        mTvMonth.setText(text.toUpperCase(Locale.FRENCH));
    }

    @Override
    protected void addListener() {
        mBtnNext.setOnClickListener(this);
        mBtnPrevious.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                // Passes the whole list with the tapped position, which indexes mEvents because
                // the adapter was built from that same list.
                intent.putExtra("items", (Serializable) mEvents);
                intent.putExtra("position", position);
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyDate date = mDayAdapter.getItem(position);
                // mMaps is empty while a calendar task runs, so tapping a day during that time
                // opens nothing.
                if (mDayAdapter.isDayOfMonth(date)) {
                    if (mMaps.containsKey(date.getDate())) {
                        List<IntranetEvent> events = mMaps.get(date.getDate());
                        if (events.size() >= 1) {
                            Intent intent = new Intent(getActivity(), EventListActivity.class);
                            intent.putExtra("items", (Serializable) events);
                            intent.putExtra("position", 0);
                            intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                } else {
                    // Cells outside the month come before its first day or after its last, so the
                    // half of the grid tells which way to go; in a 35-cell grid, positions 0 to 16
                    // go back a month and 17 to 34 go forward.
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
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // Each move updates the header and recomputes the calendar for the new month.
            mCalendar.add(Calendar.MONTH, 1);
            setTime();
            loadCalendar();
        } else if (v.getId() == R.id.btn_previous) {
            mCalendar.add(Calendar.MONTH, -1);
            setTime();
            loadCalendar();
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP_EVENT) {

            mEvents = IntranetEventWSControl.getEvent(response);

            mAdapter = new IntranetGroupEventAdapter(getActivity(), mEvents);
            mListView.setAdapter(mAdapter);

            // In calendar mode the list stays hidden; TaskGetData.onPostExecute shows the calendar
            // once the days are computed.
            if (isCalendar) {
                mListView.setVisibility(View.INVISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mLayoutCalendar.setVisibility(View.INVISIBLE);
            }

            loadCalendar();
        }
    }

    @Override
    public void onDestroyView() {
        mWSControl.cancel();
        mWSControl.cancel();
        // A cancelled AsyncTask skips onPostExecute, so no result reaches the views after they are
        // gone.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        super.onDestroyView();

    }

    /**
     * Starts a new calendar computation for the current month; because cancelled tasks skip
     * onPostExecute, cancelling the previous task keeps an old month from overwriting the newer
     * one.
     */
    private void loadCalendar() {
        if (mEvents != null) {
            if (mTask != null) {
                mTask.cancel(true);
                mTask = null;
            }
            mTask = new TaskGetData();
            mTask.execute(mEvents);
        }
    }

    /**
     * Adds an event to the list for a day in maps, creating that list when the day is first used.
     */
    private static void put(LinkedHashMap<Integer, List<IntranetEvent>> maps, int date, IntranetEvent event) {
        if (!maps.containsKey(date)) {
            maps.put(date, new ArrayList<IntranetEvent>());
        }
        List<IntranetEvent> events = maps.get(date);
        events.add(event);
    }

    /**
     * Marks every day of the shown month that one or more events cover, filling maps along the
     * way. An event from the 30th of last month to the 2nd of this one marks only the 1st and 2nd.
     */
    private LinkedHashMap<Integer, Boolean> getData(List<IntranetEvent> events, LinkedHashMap<Integer, List<IntranetEvent>> maps, Calendar shown) {

        LinkedHashMap<Integer, Boolean> days = new LinkedHashMap<>();

        for (IntranetEvent event : events) {

            // Both calendars use the default time zone, so days and months are judged in local
            // time.
            Calendar calBegin = Calendar.getInstance();
            calBegin.clear();
            calBegin.setTimeInMillis(event.getDateBegin());
            Calendar calEnd = Calendar.getInstance();
            calEnd.clear();
            calEnd.setTimeInMillis(event.getDateEnd());

            // An event with no length counts only on its own day, and only if that day lies in the
            // shown month.
            if (event.getDateBegin() == event.getDateEnd() && calBegin.get(Calendar.MONTH) == shown.get(Calendar.MONTH) && calBegin.get(Calendar.YEAR) == shown.get(Calendar.YEAR)) {
                put(maps, calBegin.get(Calendar.DAY_OF_MONTH), event);
                days.put(calBegin.get(Calendar.DAY_OF_MONTH), true);
            } else {
                // Walks forward one day at a time from the start, keeping the start's time of day,
                // and records each visited day that falls in the shown month.
                while (calBegin.getTimeInMillis() <= calEnd.getTimeInMillis()) {
                    if (calBegin.get(Calendar.MONTH) == shown.get(Calendar.MONTH) && calBegin.get(Calendar.YEAR) == shown.get(Calendar.YEAR)) {
                        put(maps, calBegin.get(Calendar.DAY_OF_MONTH), event);
                        days.put(calBegin.get(Calendar.DAY_OF_MONTH), true);
                    }
                    calBegin.add(Calendar.DAY_OF_MONTH, 1);
                }
                // Because the walk keeps the start's time of day, it can stop before the last day:
                // from the 10th at 18:00 to the 12th at 09:00 it visits the 10th and 11th, then
                // lands on the 12th at 18:00, which is past the end. This check marks that last
                // day; the loop never visited it, so it is not added twice.
                if (calBegin.get(Calendar.DAY_OF_MONTH) == calEnd.get(Calendar.DAY_OF_MONTH) && calBegin.getTimeInMillis() > calEnd.getTimeInMillis()
                        && calBegin.get(Calendar.MONTH) == shown.get(Calendar.MONTH) && calBegin.get(Calendar.YEAR) == shown.get(Calendar.YEAR)) {
                    put(maps, calBegin.get(Calendar.DAY_OF_MONTH), event);
                    days.put(calBegin.get(Calendar.DAY_OF_MONTH), true);
                }
            }
        }

        return days;
    }

    /**
     * Computes one month's marked days off the UI thread; its map and its copy of the calendar are
     * created on the UI thread when the task is built, so later month changes cannot alter a run
     * already in progress.
     */
    private class TaskGetData extends AsyncTask<List<IntranetEvent>, Void, LinkedHashMap<Integer, Boolean>> {

        private final LinkedHashMap<Integer, List<IntranetEvent>> mTaskMaps = new LinkedHashMap<>();
        private final Calendar mTaskCalendar = (Calendar) mCalendar.clone();

        @Override
        protected LinkedHashMap<Integer, Boolean> doInBackground(List<IntranetEvent>... params) {
            // loadCalendar passes a single list; a second list, when given, is merged into the
            // same map and set of days.
            LinkedHashMap<Integer, Boolean> result = getData(params[0], mTaskMaps, mTaskCalendar);
            if (params.length > 1) {
                result.putAll(getData(params[1], mTaskMaps, mTaskCalendar));
            }

            return result;
        }

        @Override
        protected void onPostExecute(LinkedHashMap<Integer, Boolean> result) {
            // Only now does the map built in the background replace the empty one set in
            // onPreExecute.
            mMaps = mTaskMaps;
            if (result != null) {
                // Reads mCalendar rather than the task's copy; the two agree here, because a month
                // change would have cancelled this task.
                mDayAdapter = new IntranetEventDateAdapter(getActivity(), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.YEAR), mMaps);
                mGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        mGridView.setAdapter(mDayAdapter);
                    }
                });
            }

            // In calendar mode this ends the loading state started in onPreExecute.
            if (isCalendar) {
                mLayoutCalendar.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            // In calendar mode both views stay hidden behind the progress bar until the days are
            // ready.
            if (isCalendar) {
                mProgressBar.setVisibility(View.VISIBLE);
                mLayoutCalendar.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.INVISIBLE);
            }
            // Runs on the UI thread before doInBackground; the map stays empty while the task
            // builds its own, which replaces it when loading ends.
            mMaps = new LinkedHashMap<>();
            super.onPreExecute();
        }
    }

}
