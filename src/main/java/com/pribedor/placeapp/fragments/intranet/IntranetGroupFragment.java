/*
 * Lists the intranet groups of the signed-in member and opens a group's dashboard when one is
 * tapped. initComponents sets the navigation title and requests the groups, and onConnectionDone
 * fills the list from the reply. Tapping a group whose access type is still empty first requests
 * the member's right for it. The group waits in mLoadingGroup until the reply sets its access type
 * and the dashboard starts. Taps on groups of type "SP" do nothing. The request flag decides
 * whether the inline progress bar or the loading dialog shows while a request runs.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.adapters.IntranetGroupAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.List;

public class IntranetGroupFragment extends BaseFragment implements
        WebServiceCommunicatorListener {
    private ListView mListView;
    private ProgressBar mProgressBar;
    private IntranetGroupAdapter mAdapter;
    private List<IntranetGroup> groups;
    private IntranetGroupWSControl mWSControl;
    private SessionManager mSessionManager;
    /**
     * Group waiting for its access-right reply. The GET_RIGHT branch of onConnectionDone completes
     * it and opens its dashboard.
     */
    private IntranetGroup mLoadingGroup;
    private LoadingDialog mDialog;
    
    private TranslationsDataHelper mTATranslations;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_group,
                container, false);
    }

    @Override
    protected void initComponents() {

        mSessionManager = new SessionManager(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mWSControl = new IntranetGroupWSControl(getActivity(), this);
        mDialog = new LoadingDialog(getActivity());
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
        
        ((BaseActivity)getActivity()).setNavTitle(mTATranslations.getTranslation("intranet_groupe", "Groups").getValue());
        
        mWSControl.getGroup(mSessionManager.getAppCode(), mSessionManager.getIntranetMemberID());
    }

    @Override
    protected void addListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                IntranetGroup group = groups.get(position);
                // Groups whose access type is already known open directly; others go through the
                // right request first. mLoadingGroup is the same object held in groups, so once
                // the reply sets a non-empty access type, a later tap on that group opens the
                // dashboard without asking again.
                if(!group.getType().equals("SP") && TextUtils.isEmpty(group.getAccessType())) {
                    mLoadingGroup = group;
                    mWSControl.getRight(mSessionManager.getAppCode(), group.getId(), mSessionManager.getIntranetMemberID());
                } else if(!group.getType().equals("SP")) {
                    Intent intent = new Intent(getActivity(), GroupDashboardActivity.class);
                    intent.putExtra("group", group);
                    
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl,
            WebServiceCommunicator.WebServiceFlag flag) {
        // The right request uses the blocking dialog, while the group list request uses the
        // progress bar.
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_RIGHT) {
            mDialog.show();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl,
            WebServiceCommunicator.WebServiceFlag flag, String error) {
        // Both indicators are reset, because the error could come from either request.
        mProgressBar.setVisibility(View.GONE);
        mDialog.dismiss();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl,
            WebServiceCommunicator.WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);

        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GET_GROUP) {
            // Any exception thrown while parsing or binding is caught and ignored, so the list
            // keeps whatever adapter it had.
            try {
                groups = IntranetGroupWSControl.getGroup(response);
                mAdapter = new IntranetGroupAdapter(getActivity(), groups);
                mListView.setAdapter(mAdapter);
            } catch (Exception e) {
            }
        } else if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_RIGHT) {
            // The parsed right becomes the group's access type before the group goes into the
            // intent, so the dashboard receives it. The dialog is dismissed only after the
            // dashboard has been started.
            mLoadingGroup.setAccessType(IntranetGroupWSControl.getGroupRight(response));
            
            Intent intent = new Intent(getActivity(), GroupDashboardActivity.class);
            intent.putExtra("group", mLoadingGroup);
            
            getActivity().startActivity(intent);
            
            mDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        mWSControl.cancel();
        super.onDestroyView();
    }
}
