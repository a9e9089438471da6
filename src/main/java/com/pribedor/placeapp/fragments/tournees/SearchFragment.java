/*
 * Lets the user pick a date and keyword, fetch matching tours through GetTourTask, choose some of
 * them in a list and pass the chosen ones to ReloadTourDialog. Search results, keyword and date
 * are stored in the static fields of MainFragment, so a recreated fragment rebuilds the same list
 * from them. initComponents seeds the inputs from those fields and calls loadData; a search click
 * starts the task, and onConnectionSuccess writes the fields back and calls loadData again. The
 * synchronize button is enabled only while at least one tour is selected.
 */
package com.pribedor.placeapp.fragments.tournees;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.adapters.tournees.SearchAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.controls.ws.tournee.GetTourTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.dialogs.tournees.ReloadTourDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class SearchFragment extends BaseFragment implements ApiListener {

    /**
     * Renders two-digit day, month and year separated by slashes.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yy");

    TextView mTvNodata;
    EditText mEdtSearchData;
    TextView mTvDate;
    Button mBtnSychronize, mBtnSearch;
    RecyclerView mListItems;
    SearchAdapter mAdapter;
    LoadingDialog mLoadingDialog;

    Calendar mSelectedDate;

    public SearchFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getView() returns null until the view created here is returned, so initComponents, which
        // reads every widget through getView(), must run after this method.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_tournees_search, container, false);
        return v;
    }

    @Override
    protected void initComponents() {
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mEdtSearchData = (EditText) getView().findViewById(R.id.edt_search);
        mTvDate = (TextView) getView().findViewById(R.id.edt_date);
        mBtnSychronize = (Button) getView().findViewById(R.id.btn_sychronize);
        mListItems = (RecyclerView) getView().findViewById(R.id.listItem);
        mBtnSearch = (Button) getView().findViewById(R.id.btn_search);

        // Auto-measure lets the vertical list size itself to its items.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        mListItems.setHasFixedSize(true);
        mListItems.setLayoutManager(layoutManager);
        mListItems.addItemDecoration(new DividerDecoration(getActivity(), 1));

        // The layout's current text is passed with the key, alongside the translation lookup.
        mBtnSychronize.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_synchronize", mBtnSychronize.getText().toString()).getValue());
        mTvNodata.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_no_search", mTvNodata.getText().toString()).getValue());

        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setCancelable(false);


        // With no earlier search, the picker starts at today; otherwise the Calendar from
        // MainFragment is shared by reference, so later picks in onDateSet change that same
        // object.
        if (MainFragment.selectedDate == null) {
            mSelectedDate = Calendar.getInstance();
        } else {
            mSelectedDate = MainFragment.selectedDate;
        }

        mTvDate.setText(mDateFormat.format(mSelectedDate.getTime()));
        // Falls back to the stored tournee username when no keyword has been searched yet.
        mEdtSearchData.setText(MainFragment.keyword == null ? SharedPreferenceHelper.getInstance(getActivity()).getTourneeUsername() : MainFragment.keyword);
        // No adapter is set at this point, so this shows the no-data text and disables synchronize
        // until loadData decides otherwise.
        updateView();

        loadData();
    }

    private void updateView() {
        // A missing adapter and an empty adapter are treated alike. The else branch leaves the
        // button state alone; callers set it afterwards.
        if (mListItems.getAdapter() == null || mListItems.getAdapter().getItemCount() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
            mListItems.setVisibility(View.GONE);
            mBtnSychronize.setEnabled(false);
        } else {
            mListItems.setVisibility(View.VISIBLE);
            mTvNodata.setVisibility(View.GONE);
        }

    }

    private void loadData() {
        // Without cached results the list is not rebuilt, and mAdapter stays as it was, possibly
        // null.
        if (MainFragment.tours != null) {
            // Preselects each fetched tour whose code is already in the local tour table; for
            // codes {A, C} and fetched tours A, B, C, tours A and C start selected.
            Set<String> codes = TourTableAdapter.getInstance(getActivity()).getCodes();
            List<Tour> selectedItems = new ArrayList<>();
            for (Tour tour : MainFragment.tours) {
                if (codes.contains(tour.getCode())) {
                    selectedItems.add(tour);
                }
            }

            // The callback re-checks the whole selection after each change, so unchecking the last
            // tour disables synchronize.
            mAdapter = new SearchAdapter(MainFragment.tours,selectedItems, new SearchAdapter.onItemSelectedChangeListener() {
                @Override
                public void onItemSelected(int position) {
                    if (mAdapter.getSelectedTour().size() == 0) {
                                    mBtnSychronize.setEnabled(false);
                    } else {
                        mBtnSychronize.setEnabled(true);
                    }
                }
            });

            mListItems.setAdapter(mAdapter);
        }

        updateView();
        // Applies the same rule as the item callback to the freshly built adapter, or disables the
        // button when no adapter exists.
        if (mAdapter == null || mAdapter.getSelectedTour().size() == 0) {
            mBtnSychronize.setEnabled(false);
        } else {
            mBtnSychronize.setEnabled(true);
        }
    }


    @Override
    protected void addListener() {
        mBtnSychronize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current selection to the dialog.
                new ReloadTourDialog(getActivity(), mAdapter.getSelectedTour(), new ReloadTourDialog.OnSynchronizeComplete() {
                    @Override
                    public void onComplete(boolean hasNetworkError) {
                        if (!hasNetworkError){
                            if (MainFragment.tours != null) {
                                MainFragment.tours.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        ((MainFragment) getParentFragment()).showTodo();
                    }
                }).show();
            }
        });

        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseFragmentActivity)getActivity()).hideKeyboard();
                // DatePickerDialog and Calendar both number months from zero, and Calendar.DATE is
                // the day of the month, so the values pass straight through.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // Only year, month and day change; the time of day already in the Calendar
                        // is kept.
                        mSelectedDate.set(year, month, dayOfMonth);
                        mTvDate.setText(mDateFormat.format(mSelectedDate.getTime()));
                    }

                }, mSelectedDate.get(Calendar.YEAR), mSelectedDate.get(Calendar.MONTH), mSelectedDate.get(Calendar.DATE));
                datePickerDialog.show();
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the trimmed keyword and the selected date in milliseconds; this fragment
                // receives the task's open, success and error callbacks.
                new GetTourTask(getActivity(), SearchFragment.this, mEdtSearchData.getText().toString().trim(), mSelectedDate.getTimeInMillis()).execute();
            }
        });
    }

    @Override
    public void onConnectionOpen(BaseTask task) {
        // The dialog cannot be cancelled, so it stays up until success or error dismisses it.
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        mLoadingDialog.dismiss();

        // Only GetTourTask results are handled, and null data leaves the previous results shown.
        if (task instanceof GetTourTask) {
            if (data != null) {
                MainFragment.tours = (ArrayList<Tour>) data;
                // Stores the field text as typed, untrimmed, which initComponents restores on the
                // next creation.
                MainFragment.keyword = mEdtSearchData.getText().toString();
                MainFragment.selectedDate = mSelectedDate;
                loadData();
            }
        }
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception) {
        // On error the dialog closes and the previous list and cached results stay as they were.
        mLoadingDialog.dismiss();
    }
}
