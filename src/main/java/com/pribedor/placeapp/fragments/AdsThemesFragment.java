/*
 * Shows the list of ad themes with an "add ad" button as the list's header, and opens a theme's
 * sub-themes or the ad form on tap. initComponents first reads themes from the local table and
 * asks the web service only when none are stored. onConnectionDone then stores the parsed themes
 * in response order and fills the list. The web service callbacks also show and hide the progress
 * view, and onDestroy cancels the pending request.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.AddAdsActivity;
import com.pribedor.placeapp.activities.AdsSubThemeActivity;
import com.pribedor.placeapp.adapters.AdsThemeAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.AdsThemeTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.List;

public class AdsThemesFragment extends BaseFragment implements WebServiceCommunicatorListener {

    private SessionManager mSessionManager;
    private TranslationsDataHelper mTATranslations;

    private AnnonceoWSControl mWebserviceControls;
    private View mProgressBar;
    private ConfigsDataHelper mTAConfigs;
    private ListView mList;
    private TextView mBtnAddAnnonce;
    /**
     * Null until themes come from the table or the web service; the item click handler reads the
     * tapped theme from it.
     */
    private AdsThemeAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mWebserviceControls = new AnnonceoWSControl(getActivity(), this);
        mList = (ListView) getView().findViewById(R.id.list);
        mProgressBar = getView().findViewById(R.id.ln_progressbar);
        // Inflated with the list as parent only for layout params, not attached; addHeaderView
        // then places it at list position 0.
        mBtnAddAnnonce = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_btn_add_ads, mList, false);
        // "color_text" holds a hex colour without '#', e.g. "3366CC" becomes "#3366CC"; with no
        // config the layout's own colour stays.
        String value = mTAConfigs.getConfig("color_text");
        if (value != null) {
            mBtnAddAnnonce.setTextColor(Color.parseColor("#"+value));
        }
        mBtnAddAnnonce.setText(mTATranslations.getTranslation("add_ads", "Add Ads").getValue());
        mList.addHeaderView(mBtnAddAnnonce);
        AdsThemeTableAdapter tableAdapter =  new AdsThemeTableAdapter(getActivity());
        List<SubTheme> themes = tableAdapter.getThemes();
        // Stored themes skip the network entirely; otherwise the list stays empty until the
        // response reaches onConnectionDone, which sets the adapter.
        if(themes == null || themes.isEmpty()){
            mWebserviceControls.getThemeList("YOUR_ANNONCEO_KEY", mSessionManager.getLanguage("fr"), "fr");
        }else{
            mAdapter = new AdsThemeAdapter(getActivity(), themes, null);
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    protected void addListener() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AdsSubThemeActivity.class);
                // The header occupies position 0, so list position 1 maps to adapter item 0; the
                // tapped SubTheme travels as the "theme" extra.
                intent.putExtra("theme", mAdapter.getItem(position-1));
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        mBtnAddAnnonce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddAdsActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
                                  String message) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
                                 String response) {
        mProgressBar.setVisibility(View.GONE);

        // Only the theme list response is handled; any other flag just hides the progress view.
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_ADS_THEMS) {
            List<SubTheme> themes = AnnonceoWSControl.parseThemes(response);
            AdsThemeTableAdapter tableApdapter = new AdsThemeTableAdapter(getActivity());
            // i is the index each theme is stored with, so the stored order matches the response
            // order, e.g. the third theme is stored with 2.
            int i=0;
            for(SubTheme t : themes){
                tableApdapter.addTheme(t, i);
                i++;
            }
            mAdapter = new AdsThemeAdapter(getActivity(), themes, null);
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any request still running through the web service control before the fragment is
        // torn down.
        if(mWebserviceControls != null)
            mWebserviceControls.cancel();
        super.onDestroy();
    }
}
