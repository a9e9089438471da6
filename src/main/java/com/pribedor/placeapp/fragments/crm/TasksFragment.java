/*
 * Shows the stored CRM user's tasks one day section at a time: today (with a separate list of
 * older tasks), tomorrow, and everything later. initComponents binds the views, resets the day
 * offset on first setup and shows the loading overlay through updateView. After a 500 ms delay,
 * filterData reads all four task lists on a background thread, and load then attaches the adapters
 * for the current offset and hides the overlay. The back and next buttons move mDiffDate between 0
 * and 2 and call load again without re-reading the database, so the lists read at startup are
 * reused for every section.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.CRMTaskAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TasksFragment extends BaseFragment implements View.OnClickListener {


    private TextView mTvWelcome;
    private TextView mTvDate;
    private RecyclerView mListTasks;
    private RecyclerView mListOldTask;
    private CRMTaskAdapter mAdapter;

    /**
     * Today's tasks; the next three fields hold older, tomorrow's and later tasks, and filterData
     * replaces each list wholesale.
     */
    private ArrayList<Task> mListDataFilter = new ArrayList<>();
    private ArrayList<Task> mListDataOldFilter = new ArrayList<>();
    private ArrayList<Task> mListDataTomorrowFilter = new ArrayList<>();
    private ArrayList<Task> mListDataNextFilter = new ArrayList<>();
    private TextView mTvLoading;
    /**
     * Midnight-aligned day that moves by one day per arrow click, in step with mDiffDate.
     */
    private Calendar mCurrentDate;
    /**
     * Day offset from today: 0 is today, 1 is tomorrow and 2 is the later section; loadData and
     * updateView both branch on it.
     */
    private int mDiffDate;
    private ImageView mBtnBack;
    private ImageView mBtnNext;
    /**
     * Overlay that updateView shows and load hides, covering the lists while adapters are swapped.
     */
    private View mViewDialogLoading;


    private int mCurrentSelectedSection;
    private int mCurrentStatusPos = 0;

    public TasksFragment() {
        // Required empty public constructor
    }

    @SuppressLint("NewApi")
    @Override
    protected void initComponents() {

        ((CRMMainActivity)getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity())
                .getTranslation("crm_task_list", "TO DO'S").getValue());

        mTvWelcome = (TextView) getView().findViewById(R.id.tv_welcome);
        mTvDate = (TextView) getView().findViewById(R.id.tv_date);
        mTvLoading = (TextView) getView().findViewById(R.id.tv_loading);
        // recycler
        mListTasks = (RecyclerView) getView().findViewById(R.id.listTask);
        mListOldTask = (RecyclerView) getView().findViewById(R.id.listOldTask);
        // Each list gets its own manager because a LayoutManager can be attached to only one
        // RecyclerView; auto-measure lets the lists size to their content.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        mListTasks.setLayoutManager(linearLayoutManager);
        mListTasks.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager1.setAutoMeasureEnabled(true);
        mListOldTask.setLayoutManager(linearLayoutManager1);
        mListOldTask.setHasFixedSize(true);


        mBtnBack = (ImageView) getView().findViewById(R.id.btn_back);
        mBtnNext= (ImageView) getView().findViewById(R.id.btn_next);

        ((TextView)getView().findViewById(R.id.tv_old)).setText(TranslationsDataHelper.getInstance(getActivity())
                .getTranslation("crm_old", "OLD").getValue());

        mTvLoading.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("loading", "Loading").getValue() + "...");
        mTvWelcome.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("welcome", "Welcome").getValue()+ " "+ SharedPreferenceHelper.getInstance(getActivity()).getCRMUserName());
        mViewDialogLoading = getView().findViewById(R.id.view_dialog);
        // The date is reset only while unset, so if the view is rebuilt on the same instance, the
        // selected day and offset are kept.
        if (null == mCurrentDate) {
            mCurrentDate = Calendar.getInstance();
            mCurrentDate.set(Calendar.HOUR, 0);
            mCurrentDate.set(Calendar.MINUTE, 0);
            mCurrentDate.set(Calendar.SECOND, 0);
            mCurrentDate.set(Calendar.MILLISECOND, 0);
            mDiffDate = 0;
        }
        updateView();
        // updateView has already shown the overlay; the database read starts 500 ms later, and
        // load hides the overlay once the lists arrive.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterData();
            }
        }, 500);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The four queries run in doInBackground with the same user id, and onPostExecute runs on the
     * main thread. load therefore touches views only after all four fields are set.
     */
    private void filterData() {
        AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                mListDataOldFilter = TaskTableAdapter.getInstance(IApplication.getInstance()).getOlderTask(SharedPreferenceHelper.getInstance(IApplication.getInstance()).getCRMUserId());
                mListDataFilter = TaskTableAdapter.getInstance(IApplication.getInstance()).getTodayTask(SharedPreferenceHelper.getInstance(IApplication.getInstance()).getCRMUserId());
                mListDataTomorrowFilter = TaskTableAdapter.getInstance(IApplication.getInstance()).getTomorrowTask(SharedPreferenceHelper.getInstance(IApplication.getInstance()).getCRMUserId());
                mListDataNextFilter = TaskTableAdapter.getInstance(IApplication.getInstance()).getNewerTask(SharedPreferenceHelper.getInstance(IApplication.getInstance()).getCRMUserId());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                load();
            }
        };


        t.execute(null, null, null);
    }

    /**
     * Picks lists by offset: at 0, today's tasks use the HOUR layout and older tasks the DATE
     * layout in the second list; at 1, tomorrow's use HOUR; otherwise, later tasks use DATE. The
     * older list's adapter is set only at 0, since updateView hides its container at other
     * offsets. mAdapter ends up holding the last adapter created.
     */
    private void loadData() {
        if (mDiffDate == 0 ) {
            mAdapter = new CRMTaskAdapter(getActivity(), mListDataFilter, CRMTaskAdapter.Type.HOUR);
            mListTasks.setAdapter(mAdapter);
            mAdapter = new CRMTaskAdapter(getActivity(), mListDataOldFilter, CRMTaskAdapter.Type.DATE);
            mListOldTask.setAdapter(mAdapter);
        }else if(mDiffDate == 1){
            mAdapter = new CRMTaskAdapter(getActivity(), mListDataTomorrowFilter, CRMTaskAdapter.Type.HOUR);
            mListTasks.setAdapter(mAdapter);
        }else{
            mAdapter = new CRMTaskAdapter(getActivity(), mListDataNextFilter, CRMTaskAdapter.Type.DATE);
            mListTasks.setAdapter(mAdapter);
        }


    }

    private void setAdapter(List<Task> items){
    }

    /**
     * initComponents finds its views through getView, so it needs this inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_crm_tasks, container, false);

        return v;
    }

    @Override
    protected void addListener() {
        // Both arrows are handled by onClick below.
        mBtnBack.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // Example: from today, next sets the offset to 1, updateView labels it Tomorrow,
                // and 200 ms later load binds tomorrow's list. Both arrows stay disabled until
                // load re-enables them, so a second tap cannot move the offset before the lists
                // change.
                mDiffDate++;
                mCurrentDate.add(Calendar.DATE, 1);
                mBtnBack.setEnabled(false);
                mBtnNext.setEnabled(false);
                updateView();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                }, 200);

                break;
            case R.id.btn_back:
                // Mirrors the next branch with the offset and date moved back one day.
                mDiffDate--;
                mCurrentDate.add(Calendar.DATE, -1);

                mBtnBack.setEnabled(false);
                mBtnNext.setEnabled(false);
                updateView();
                 handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                }, 200);

                break;
        }
    }

    /**
     * Shows whatever lists the fields hold at call time, then re-enables both arrows that onClick
     * disabled.
     */
    private void load() {
        loadData();
        mViewDialogLoading.setVisibility(View.GONE);
        mBtnBack.setEnabled(true);
        mBtnNext.setEnabled(true);
    }

    /**
     * Sets the label, its alignment, arrow visibility and the visibility of the older-tasks
     * container from the offset. The back arrow is hidden at 0 and the next arrow at 2, which
     * keeps the offset between 0 and 2. The overlay is shown first and stays up until load runs.
     */
    private void updateView() {
        mViewDialogLoading.setVisibility(View.VISIBLE);
        if (mDiffDate == 0) {
            mBtnBack.setVisibility(View.INVISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
            mTvDate.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_today", "Today").getValue());
            ((View)(mListOldTask.getParent())).setVisibility(View.VISIBLE);
            mTvDate.setGravity(Gravity.LEFT);
        } else if (mDiffDate == 2) {
            mBtnNext.setVisibility(View.INVISIBLE);
            mBtnBack.setVisibility(View.VISIBLE);
            mTvDate.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_next", "Next").getValue());
            mTvDate.setGravity(Gravity.CENTER);
            ((View)(mListOldTask.getParent())).setVisibility(View.GONE);

        } else {
            mTvDate.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_tomorrow", "Tomorrow").getValue());
            mTvDate.setGravity(Gravity.CENTER);
            ((View)(mListOldTask.getParent())).setVisibility(View.GONE);
            mBtnBack.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
        }
    }



}
