/*
 * Shows two survey lists for the current group in an expandable list. They are fetched one after
 * the other: onResume clears both lists and requests the member's survey list. Its response is
 * stored and starts the request for the group's full survey list. The second response builds the
 * adapter from both lists and expands the first group. onDestroyView cancels any request still
 * pending.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.adapters.IntranetGroupSurveyAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupSurveyWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class GroupSurveyFragment extends BaseFragment implements WebServiceCommunicatorListener {

    private IntranetGroupSurveyWSControl mSurveyWSControl;
    private IntranetGroupSurveyAdapter mAdapter;
    private ExpandableListView mListView;
    private ProgressBar mProgressBar;
    private SessionManager mSessionManager;
    /**
     * As the code assigns them, mNewSurvey holds the member's survey-list response and mMySurvey
     * holds the group's survey list.
     */
    private List<Form> mNewSurvey, mMySurvey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_group_survey, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mSurveyWSControl = new IntranetGroupSurveyWSControl(getActivity(), this);

        mListView = (ExpandableListView) getView().findViewById(R.id.list);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so a resume never reuses results from an earlier load while the new chain runs.
        mNewSurvey = mMySurvey = null;
        mSurveyWSControl.getMySurveyList(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), String.valueOf(mSessionManager.getIntranetMemberID()));
    }

    @Override
    protected void addListener() {
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Fires for both chained requests, so the list stays hidden from the first request until
        // the second one completes.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // On failure the spinner goes away but the list stays hidden and the chain does not
        // continue.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // Responses that arrive after the fragment is detached are ignored, because the adapter
        // needs a Context.
        if (getActivity() != null) {
            if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MY_SURVEY_LIST) {
                mNewSurvey = new ArrayList<>();

                mNewSurvey = IntranetGroupSurveyWSControl.getMySurveyLists(response);

                // The second request is made only after the first one succeeds, so both lists are
                // filled when the adapter is built.
                mSurveyWSControl.getSurveyList(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_LIST) {

                mProgressBar.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mMySurvey = IntranetGroupSurveyWSControl.getSurveyList(response);

                mAdapter = new IntranetGroupSurveyAdapter(mListView, getActivity(), mNewSurvey, mMySurvey);

                mListView.setAdapter(mAdapter);
                mListView.expandGroup(0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view is torn down so no callback touches views that no longer
        // exist.
        mSurveyWSControl.cancel();
        super.onDestroyView();
    }
}
