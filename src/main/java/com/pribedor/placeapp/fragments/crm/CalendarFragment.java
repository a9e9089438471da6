/*
 * Shows a month grid of CRM tasks, starting at the current month, with previous and next buttons
 * to move between months. loadData reads all tasks once into mTasks. loadCalendar starts a
 * TaskGetData background job that groups the tasks of the shown month by day of month. That job's
 * result becomes mMaps and builds the grid adapter. A tap on a day that has tasks opens
 * TaskListFragment with that day's list, and a tap on a greyed day of a neighbouring month moves
 * the grid one month. mCalendar holds the shown month, and each month change re-runs loadCalendar
 * over the same mTasks.
 */
package com.pribedor.placeapp.fragments.crm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.TaskCalendarAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Fragment permettant d'afficher le calendrier des actions planifiées ou passées
 */
public class CalendarFragment extends BaseFragment implements View.OnClickListener {

	private SessionManager mSessionManager;

	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;

	/**
	 * Holds the month on screen: it starts at the current date and only onClick moves it, one
	 * month at a time.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private TaskCalendarAdapter mDayAdapter;

	private ProgressBar mProgressBar;

	/**
	 * Maps day of month to the tasks on that day for the shown month. onPreExecute sets it to an
	 * empty map and onPostExecute replaces it with the filled one.
	 */
	private LinkedHashMap<Integer, List<Task>> mMaps = null;
	/**
	 * The full task list, read once in loadData and filtered again on each month change.
	 */
	private List<Task> mTasks;

	private GridView mGridView;
	private TextView mBtnNext, mBtnPrevious;
	private TextView mTvMonth;

	/**
	 * The background job that is running now; loadCalendar cancels it before starting a new one.
	 */
	private TaskGetData mTask;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate( R.layout.fragment_crm_calendar, container, false);
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated( savedInstanceState);

		// loadCalendar leads to onPreExecute, which uses mProgressBar, so the views must already
		// be bound by initComponents when this runs.
		loadData();
	}

	@Override
	protected void initComponents() {
		
		((CRMMainActivity) getActivity()).showCRMAction();

		((CRMMainActivity) getActivity()).setNavTitle( TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_calendar", "Calendar").getValue() );

		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());

		mProgressBar = (ProgressBar) getView().findViewById( R.id.progressbar);
		mGridView = (GridView) getView().findViewById( R.id.gr_calendar);

		mBtnNext = (TextView) getView().findViewById( R.id.btn_next);
		mBtnPrevious = (TextView) getView().findViewById( R.id.btn_previous);
		mTvMonth = (TextView) getView().findViewById( R.id.tv_month);

		// Writes the header for the month mCalendar starts on, before any task data is loaded.
		setTime();
	}

	@Override
	protected void addListener() {
		mBtnNext.setOnClickListener( this);
		mBtnPrevious.setOnClickListener( this);

		mGridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> adapterView, View view, int position, long id) {
				// Calendar.getInstance keeps the current time of day, so the timestamp given to
				// TaskListFragment is the tapped date at the time of the tap.
				MyDate date = mDayAdapter.getItem( position);
				Calendar cla = Calendar.getInstance();
				cla.set( date.getYear(), date.getMonth(), date.getDate());
				if ( mDayAdapter.isDayOfMonth( date) ) {

					// Keys are only days of month, which is unique because lookup only happens for
					// days inside the shown month. A day with no tasks does nothing, and so does
					// any tap made while loading, because mMaps is then empty.
					if ( mMaps.containsKey( date.getDate() ) ) {
						List<Task> tasks = mMaps.get( date.getDate() );
						((CRMMainActivity) getActivity()).addFragment( TaskListFragment.newInstance(cla.getTimeInMillis(), tasks) , R.id.frame_main,
								R.anim.trans_right_to_left_in,
								R.anim.trans_right_to_left_out,
								R.anim.trans_left_to_right_in,
								R.anim.trans_left_to_right_out);

					}
				} else {
					// Days outside the month: first half belongs to the previous month, second half to the next
					if ( position < mDayAdapter.getCount() / 2 ) {
						// performClick runs onClick as if the button were pressed, so the month
						// change and reload happen the same way.
						mBtnPrevious.performClick();
					} else {
						mBtnNext.performClick();
					}

				}
			}
		});

	}

	/**
	 *  Methode qui permet de changer l'entête de la date 
	 */
	private void setTime() {
		// "MMMM yyyy" gives the full French month name and the four-digit year, then the text is
		// upper-cased in the same locale.
		String str = new SimpleDateFormat( "MMMM yyyy", Locale.FRENCH).format(mCalendar.getTime() );
		mTvMonth.setText( str.toUpperCase( Locale.FRENCH));
	}

	public void loadData() {
		// Reads every task on the calling thread; only the grouping by month runs in the
		// background.
		mTasks = TaskTableAdapter.getInstance( IApplication.getInstance()).getAll();
		loadCalendar();
	}

	private void loadCalendar() {
		// With a null task list no job starts, and the grid keeps whatever adapter it had.
		if ( mTasks != null){

			if ( mTask != null) {
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the older
				// month's result never replaces mMaps after a fast month change.
				mTask.cancel( true);
				mTask = null;
			}

			mTask = new TaskGetData();
			mTask.execute( mTasks);
		}
	}
	

	@Override
	public void onDestroyView() {
		
		((CRMMainActivity) getActivity()).showCRMAction();
		
		super.onDestroyView();
	}

	/**
	 *  Methode qui retourne un objet Linkedhashmap
	 */
	private LinkedHashMap<Integer, Boolean> getData( List<Task> tasks, LinkedHashMap<Integer, List<Task>> maps, int month, int year ) {
		// Keeps only tasks in the given month and year. Each one is recorded in maps under its
		// day of the month and marked true in the returned map. For example, a task on 14 March
		// becomes key 14 while March is shown.
		LinkedHashMap<Integer, Boolean> dates = new LinkedHashMap<Integer, Boolean>();

		for ( Task task : tasks ) {
			Calendar cal = Calendar.getInstance();
			cal.clear();

			// The action date is read in the device's default time zone, so a task near midnight
			// may fall on a neighbouring day.
			cal.setTimeInMillis( task.getActionDate() );

			// Calendar.MONTH is zero-based on both sides, since mMonth comes from the same field
			// of mCalendar.
			if ( ( cal.get( Calendar.MONTH) == month ) && cal.get( Calendar.YEAR) == year ) {
				put( maps, cal.get( Calendar.DAY_OF_MONTH) , task );

				dates.put( cal.get( Calendar.DAY_OF_MONTH) , true );
			}

		}

		return dates;
	}

	/**
	 * Creates the list when a day first appears, then appends, so tasks keep the order of the
	 * input list and days keep the order in which they first occur.
	 */
	private static void put( LinkedHashMap<Integer, List<Task>> maps, int date, Task task ) {
		if ( !maps.containsKey( date ) ) {
			maps.put( date, new ArrayList<Task>() );
		}
		List<Task> tasks = maps.get( date);
		tasks.add( task );
	}

	@Override
	public void onClick( View v) {
		if ( v.getId() == R.id.btn_next ) {
			// Calendar.add carries into the year, so moving forward from December shows January of
			// the next year.
			mCalendar.add( Calendar.MONTH, +1);
			setTime();
			loadCalendar();
		} else if ( v.getId() == R.id.btn_previous) {
			mCalendar.add( Calendar.MONTH, -1);
			setTime();
			loadCalendar();
		}
	}

	/**
	 * The field initializers run when loadCalendar creates the job on the UI thread. They fix the
	 * month and year at that moment, so later clicks do not change what this job filters.
	 */
	private class TaskGetData extends AsyncTask<List<Task>, Void, LinkedHashMap<Integer, Boolean>> {

		private final LinkedHashMap<Integer, List<Task>> mTaskMaps = new LinkedHashMap<Integer, List<Task>>();
		private final int mMonth = mCalendar.get( Calendar.MONTH);
		private final int mYear = mCalendar.get( Calendar.YEAR);

		@Override
		protected LinkedHashMap<Integer, Boolean> doInBackground( List<Task>... params ) {
			// params[0] is the single list that loadCalendar passes to execute.
			return getData( params[0], mTaskMaps, mMonth, mYear );
		}

		@Override
		protected void onPostExecute( final LinkedHashMap<Integer, Boolean> result ) {
			if ( result != null) {
				// The adapter is built from mMaps, which takes the map the background step filled
				// for the month now shown.
				mMaps = mTaskMaps;
				mDayAdapter = new TaskCalendarAdapter( getActivity(), mMonth, mYear, mMaps );
				// Setting the adapter is posted to the grid's message queue instead of being done
				// directly in onPostExecute.
				mGridView.post( new Runnable() {

					@Override
					public void run() {
						mGridView.setAdapter( mDayAdapter );
					}

				} );
			}
			// The progress bar is hidden whether or not a result arrived.
			mProgressBar.setVisibility(View.GONE);
			super.onPostExecute( result );
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// Replacing mMaps before the background work starts makes taps during loading find no
			// tasks instead of those of the previous month.
			mMaps = new LinkedHashMap<Integer, List<Task>>();
			super.onPreExecute();
		}

	}
}
