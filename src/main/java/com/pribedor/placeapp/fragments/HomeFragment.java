/*
 * Fills a grid of home tabs, but only when the "PlaceIsHomeTab" config is "true", in any letter
 * case. Cached tabs from the local table are placed into slots by their 1-based position. With an
 * empty table, tabs are requested from the web service using the session's app code and language.
 * The reply replaces the table and is shown in the order it came. Either way setAdapter asks the
 * dashboard activity for a logo for each tab that has an id and then binds the grid.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.adapters.HomeTabAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.HomeItemTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ConfigsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.HomeTabItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements WebServiceCommunicatorListener {
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private List<HomeTabItem> mItems;

    private ConfigsDataHelper mTAConfigs;
    private SessionManager mSessionManager;
    private HomeItemTableAdapter mTableAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    protected void initComponents() {
        mTAConfigs = ConfigsDataHelper.getInstance(IApplication.getInstance());
        mSessionManager = new SessionManager(IApplication.getInstance());
        mTableAdapter = new HomeItemTableAdapter(IApplication.getInstance());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mGridView = (GridView) getView().findViewById(R.id.gridView);
    }

    @Override
    protected void addListener() {
    }

    /**
     * The column count is set before any data is bound, and nothing at all is loaded when the
     * home-tab config is off.
     */
    public void loadData() {
        if ("true".equalsIgnoreCase(mTAConfigs.getConfig("PlaceIsHomeTab"))) {
            initGridView();
            List<HomeTabItem> items = mTableAdapter.getAll();
            if (items.size() > 0) {
                mItems = new ArrayList<HomeTabItem>();
                // The slot count comes from the last item's position, so the table list must end
                // with its highest position. Example: positions 1, 2 and 5 give five slots, and
                // slots 3 and 4 stay as blank HomeTabItem objects.
                for (int i = 0; i < items.get(items.size() - 1).getPosition(); i++) {
                    mItems.add(new HomeTabItem());
                }
                for (HomeTabItem item : items) {
                    // Items with position 0 or less are left out, and each other item goes into
                    // slot position minus one.
                    if (item.getPosition() > 0)
                        mItems.set(item.getPosition() - 1, item);
                }
                setAdapter(mItems);
            } else {
                new ConfigsWSControl(getActivity(), this).getHomeTab(mSessionManager.getAppCode(),
                        mSessionManager.getLanguage());
            }
        }
    }

    public void initGridView() {
        // The column count defaults to "3" when the config is missing; a value that is not a
        // number makes parseInt throw.
        int columns = Integer.parseInt(mTAConfigs.getConfig("PlaceNbHomeTab", "3"));
        mGridView.setNumColumns(columns);
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
        // Only the home-tab request moves the progress bar, so replies for other flags leave it
        // alone.
        if (flag == WebServiceFlag.GET_HOME_TAB) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
        if (flag == WebServiceFlag.GET_HOME_TAB) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
        // Parse and table errors are only printed. The progress bar is hidden before parsing, so
        // it does not stay visible after a bad reply.
        try {
            if (flag == WebServiceFlag.GET_HOME_TAB) {
                mProgressBar.setVisibility(View.GONE);
                List<HomeTabItem> items = ConfigsWSControl.parseHomeTab(response);
                mTableAdapter.clear();
                for (HomeTabItem item : items) {
                    mTableAdapter.add(item);
                }
                // Unlike the cached path, these items are not rearranged by position, so they
                // appear in reply order until the next cached load.
                setAdapter(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter(List<HomeTabItem> items) {
        for (HomeTabItem item : items) {
            // Items with a null or empty id get no logo request.
            if (!TextUtils.isEmpty(item.getId()))
                ((DashboardFragmentActivity) getActivity()).getLogo(item);
        }
        // The grid adapter is built over the same list that is kept in mItems.
        mItems = items;
        mGridView.setAdapter(new HomeTabAdapter(getActivity(), mItems));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
