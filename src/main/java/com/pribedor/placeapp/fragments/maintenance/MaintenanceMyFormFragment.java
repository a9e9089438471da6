/*
 * Lists the forms saved locally for the current maintenance manager and opens the question screen
 * for a tapped form. initComponents binds the views, the table helper and the no-data text.
 * onResume calls loadData on each return, which reads the table by manager ID and hands the result
 * to setAdapter. The click handler indexes mForms, the same list given to the adapter, so a
 * position maps to the form shown in that row.
 */
package com.pribedor.placeapp.fragments.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.maintenance.MaintenanceFormQuestionActivity;
import com.pribedor.placeapp.adapters.MaintenaceFormAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.MaintenanceFormsSaveTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.List;

public class MaintenanceMyFormFragment extends BaseFragment {
    private SessionManager mSessionManager;
    private TranslationsDataHelper mTATranslations;
    private MaintenanceFormsSaveTableAdapter mFormSaveTableAdapter;
    private ListView mListView;
    private TextView mTvNodata;
    private List<Form> mForms;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void addListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Form formItem = mForms.get(position);
                Intent intent = new Intent(getActivity(), MaintenanceFormQuestionActivity.class);
                intent.putExtra("scan_result", formItem.getScanResult());
                intent.putExtra("form", formItem);
                startActivity(intent);
            }
        });
    }

    /**
     * Only delegates to the superclass; no extra setup happens here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes forms saved or changed in the question screen appear
        // when the user comes back.
        loadData();
    }

    @Override
    protected void initComponents() {

        // The layout must provide a ListView with this ID, or the cast fails.
        mListView = (ListView) getView().findViewById(R.id.list);
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);

        mFormSaveTableAdapter = new MaintenanceFormsSaveTableAdapter(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());

        mTvNodata.setText(
                mTATranslations.getTranslation("no_form", "No data available").getValue()
        );
    }

    public void loadData(){
        // getAll takes the manager ID as a String, so the long from the session is converted, e.g.
        // 42 becomes "42".
        List<Form> forms = mFormSaveTableAdapter.getAll(String.valueOf(mSessionManager.getMaintenanceManagerID()));
        setAdapter(forms);
    }

    private void setAdapter(List<Form> forms) {

        mForms = forms;
        // With no forms the list is hidden and not given a new adapter, so its earlier
        // contents cannot be tapped.
        if (mForms.size() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mTvNodata.setVisibility(View.GONE);
            // A new adapter on each load keeps the rows and mForms in step, so click positions
            // match the visible forms.
            mListView.setAdapter(new MaintenaceFormAdapter(getActivity(), mForms));
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
