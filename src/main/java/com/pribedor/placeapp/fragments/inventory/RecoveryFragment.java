/*
 * Lets the user choose stores and a start date and reload their inventories. The store list comes
 * from MainFragment's static cache or from GetStoreTask, whose success callback fills that cache
 * and builds the list through setAdapter. Stores whose location is already in the local store
 * table start out selected. The synchronize button is enabled only while at least one store is
 * selected, and it opens a ReloadStoresDialog with the selection and the chosen date in
 * milliseconds. The store fetch shows an inline progress bar, while GetInventoriesByStoreListTask
 * shows a modal loading dialog.
 */
package com.pribedor.placeapp.fragments.inventory;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.inventory.StoreDetailActivity;
import com.pribedor.placeapp.adapters.inventory.StoreAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.controls.ws.inventory.GetInventoriesByStoreListTask;
import com.pribedor.placeapp.controls.ws.inventory.GetStoreTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.dialogs.inventory.ReloadStoresDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class RecoveryFragment extends BaseFragment implements ApiListener {

    RecyclerView mListItems;
    LoadingDialog mLoadingDialog;
    StoreAdapter mAdapter;
    Store mSelectedStore;
    Button mBtnSynchronize;
    /**
     * Chosen start date; it starts at today and changes only through the date picker.
     */
    Calendar mSelectedDate;
    TextView mTvSelectedDate;
    /**
     * Two-digit day, month and year, so 5 March 2024 is shown as 05/03/24.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yy");
    private ProgressBar mProgressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_inventory_recovery, container, false);

        return v;
    }

    @Override
    protected void initComponents() {
        mProgressBar = (ProgressBar) getView().findViewById(R.id.progressbar);
        mTvSelectedDate = (TextView) getView().findViewById(R.id.tv_date);
        mBtnSynchronize = (Button) getView().findViewById(R.id.btn_sychronize);
        mListItems = (RecyclerView) getView().findViewById(R.id.listItem);
        mSelectedDate = Calendar.getInstance();
        mTvSelectedDate.setText(mDateFormat.format(mSelectedDate.getTime()));
        mListItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListItems.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // The text already in the layout serves as the fallback when the key has no translation.
        mBtnSynchronize.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_synchronize", mBtnSynchronize.getText().toString()).getValue());

        TextView tvDateHint = (TextView) getView().findViewById(R.id.tv_date_hint);
        tvDateHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_inventory_begin_date", tvDateHint.getText().toString()).getValue());

        TextView tvSync = (TextView) getView().findViewById(R.id.tv_sync);
        tvSync.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_synch", tvSync.getText().toString()).getValue());


        //INITIALIZE LOADING DIALOG

        mLoadingDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while the inventory task runs.
        mLoadingDialog.setCancelable(false);

        // Stays disabled until setAdapter finds a preselected store or the user selects one.
        mBtnSynchronize.setEnabled(false);

        // Reuse the stores cached by the parent fragment, otherwise fetch them
        if (MainFragment.stores != null) {
            setAdapter(MainFragment.stores);
        } else {
            new GetStoreTask(getActivity(), this).execute();
        }

    }

    @Override
    protected void addListener() {
        mBtnSynchronize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The completion callback switches the parent to the to-do tab whether or not a
                // network error occurred; the cast assumes MainFragment hosts this fragment.
                new ReloadStoresDialog(getActivity(), mAdapter.getSelectedStore(), new ReloadStoresDialog.OnSynchronizeComplete() {
                    @Override
                    public void onComplete(boolean hasNetworkError) {
                        ((MainFragment)getParentFragment()).showTodo();
                    }
                }, mSelectedDate.getTimeInMillis()).show();
            }
        });
        mTvSelectedDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                        // DatePicker months are zero-based like Calendar's, so m passes through
                        // unchanged: picking 5 March gives m = 2 and the text 05/03/yy.
                        mSelectedDate.set(y, m, d);
                        mTvSelectedDate.setText(mDateFormat.format(mSelectedDate.getTime()));
                    }
                }, mSelectedDate.get(Calendar.YEAR), mSelectedDate.get(Calendar.MONTH), mSelectedDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    public void setAdapter(List<Store> stores) {

        // Locations already stored locally decide the first selection: with fetched stores A, B
        // and C and local locations {B}, only B starts selected and the button is enabled.
        Set<String> ids = StoreTableAdapter.getInstance(getActivity()).getLocations();
        List<Store> selectedStores = new ArrayList<>();

        for (Store store : stores) {
            if (ids.contains(store.getLocation())) {
                selectedStores.add(store);
            }
        }
        if (selectedStores.size() > 0 ){
            mBtnSynchronize.setEnabled(true);
        }
        // The full list is shown with that preselection, and every item click re-checks the
        // adapter's selection so the button is disabled when the last store is deselected.
        mListItems.setAdapter(mAdapter = new StoreAdapter(stores, selectedStores, new StoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                if (mAdapter.getSelectedStore().size() > 0){
                    mBtnSynchronize.setEnabled(true);
                } else {
                    mBtnSynchronize.setEnabled(false);
                }
            }
        }));

    }

    private void goToDetail() {
        // Attaches the store's locally stored inventories before passing it to the detail screen
        // as the "store" extra.
        mSelectedStore.setInventories(InventoryTableAdapter.getInstance(getActivity()).getByLocation(mSelectedStore.getLocation()));
        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
        intent.putExtra("store", mSelectedStore);
        mAdapter.notifyDataSetChanged();
        startActivity(intent);
    }

    @Override
    public void onConnectionOpen(BaseTask baseTask) {
        if (baseTask instanceof GetStoreTask) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (baseTask instanceof GetInventoriesByStoreListTask) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onConnectionSuccess(BaseTask baseTask, Object result) {
        mLoadingDialog.dismiss();
        // Caching the result here is what lets a later RecoveryFragment skip GetStoreTask.
        if (baseTask instanceof GetStoreTask) {
            mProgressBar.setVisibility(View.GONE);
            MainFragment.stores = (ArrayList<Store>) result;
            setAdapter((ArrayList<Store>) result);
        } else if (baseTask instanceof GetInventoriesByStoreListTask) {

            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onConnectionError(BaseTask baseTask, Exception e) {
        // Log.e throws on a null message, so the message is converted to a string before it is
        // logged and the network error is shown.
        Log.e("Error", String.valueOf(e.getMessage()));
        ((BaseFragmentActivity) getActivity()).showNetworkError();

        // Hides whichever progress indicator onConnectionOpen showed for this task.
        if (baseTask instanceof GetStoreTask) {
            mProgressBar.setVisibility(View.GONE);
        } else if (baseTask instanceof GetInventoriesByStoreListTask) {
            mLoadingDialog.dismiss();
        }
    }
}
