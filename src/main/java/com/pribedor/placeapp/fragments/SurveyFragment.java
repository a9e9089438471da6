/*
 * Lists the surveys that the web service returns for this app, device and language, and opens the
 * one chosen. initComponents starts the request at once, and the list stays empty until
 * onConnectionDone builds a SurveyAdapter from the parsed response. Surveys whose isEng is true
 * open the answering screen for a result, and the rest open a report screen. When the answering
 * screen returns RESULT_OK under request code 1000, the list is fetched again. When exactly one
 * survey comes back, it opens on its own.
 */
package com.pribedor.placeapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.SurveyQuestionsActivity;
import com.pribedor.placeapp.activities.SurveyReportQuestionsActivity;
import com.pribedor.placeapp.adapters.SurveyAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.SurveyWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Survey;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class SurveyFragment extends BaseFragment implements WebServiceCommunicatorListener {

    private ListView mList;
    private View mProgressBar;
    private TextView mTvNodata;
    private SurveyAdapter mAdapter;
    private SurveyWSControl mWSControler;
    private SessionManager mSessionManager;
    private TranslationsDataHelper mTATranslations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void initComponents() {
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mList = (ListView) getView().findViewById(R.id.list);
        mProgressBar = getView().findViewById(R.id.ln_progressbar);
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mTvNodata.setText(mTATranslations.getTranslation("no_survey", "No survey").getValue());
        mWSControler = new SurveyWSControl(getActivity(), this);
        // The request starts here, before addListener runs; the auto-open in onConnectionDone
        // needs the item listener to be set by the time the response arrives.
        loadData();
    }

    private void loadData() {
        // Sends the app code, the device id, the session language with "fr" as its default, and
        // "fr".
        mWSControler.getSurveyList(mSessionManager.getAppCode(),
                Utils.getDeviceId(getActivity()),
                mSessionManager.getLanguage("fr"),
                "fr");
    }

    @Override
    protected void addListener() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter directly, because this fragment adds no header
                // views to the list.
                Survey survey = mAdapter.getItem(position);
                if (survey.isEng()) {
                    Intent intent = new Intent(getActivity(), SurveyQuestionsActivity.class);
                    intent.putExtra("survey", survey);
                    // Request code 1000 is the one onActivityResult checks; the report screen
                    // below is started from the activity without a request code.
                    startActivityForResult(intent, 1000);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent(getActivity(), SurveyReportQuestionsActivity.class);
                    intent.putExtra("survey", survey);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Clearing the old adapter removes stale surveys while the new request runs.
        mProgressBar.setVisibility(View.VISIBLE);
        mTvNodata.setVisibility(View.GONE);
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);
        // The error text itself is not shown; the user sees only the no-data message.
        mTvNodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_SURVEY_LIST) {
            ArrayList<Survey> surveys = SurveyWSControl.parseSurvey(response);
            if (surveys.size() == 0) {
                mTvNodata.setVisibility(View.VISIBLE);
            } else {
                try {
                    mAdapter = new SurveyAdapter(getActivity(), surveys);
                    mList.setAdapter(mAdapter);
                    // With one survey, the list's click listener is called directly for position 0
                    // with a null view, which opens that survey as if tapped. Any exception thrown
                    // while building the adapter or dispatching the click is caught and ignored.
                    if (mAdapter.getCount() == 1) {
                        // Dispatch click
                        mList.getOnItemClickListener().onItemClick(mList, null, 0, 0);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result under request code 1000 with RESULT_OK triggers a refetch.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                loadData();
            }
        }
    }
}
