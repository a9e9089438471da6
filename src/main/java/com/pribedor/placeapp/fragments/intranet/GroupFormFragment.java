/*
 * Shows a group's forms in an expandable list built from three lists: new forms, managed forms and
 * the member's own forms. Each resume starts a chain of three requests in which every done
 * callback starts the next one, so the lists arrive in that order. The last step joins the forms
 * saved on the device for the group with the member's forms from the server, then builds the list
 * and expands the first section.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.adapters.IntranetGroupFormAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.GroupFormsSaveTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupFormWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.List;

public class GroupFormFragment extends BaseFragment implements WebServiceCommunicatorListener {

    private IntranetGroupFormAdapter mAdapter;
    private IntranetGroupFormWSControl mFormWSControl;
    private SessionManager mSessionManager;
    private ExpandableListView mListView;
    private ProgressBar mProgressBar;

    private List<Form> mNewForms;
    private List<Form> mManageForms;
    private List<Form> mMyForms;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_group_form, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mFormWSControl = new IntranetGroupFormWSControl(getActivity(), this);
        mListView = (ExpandableListView) getView().findViewById(R.id.list);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the chain on every resume, so returning to the screen reloads all three lists.
        mFormWSControl.getFormList(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
    }

    @Override
    protected void addListener() {
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Runs for each of the three requests, so the list stays hidden until the last one
        // finishes.
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // An error at any step ends the chain, and the list shows whatever adapter it already had.
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {

        // Once the fragment is detached, the response is dropped and the chain stops here.
        if (getActivity() == null) {
            return;
        }

        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_LIST) {
            mNewForms = IntranetGroupFormWSControl.getFormList(response);
            mFormWSControl.getManagerFormList(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), mSessionManager.getIntranetMemberID());
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MANAGEFORM_LIST) {
            // Parsed with getMyFormList, the same parser used for the member's own forms in the
            // last step.
            mManageForms = IntranetGroupFormWSControl.getMyFormList(response);
            mFormWSControl.getMyFormList(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), mSessionManager.getIntranetMemberID());
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_MYFORM_LIST) {
            mProgressBar.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // Forms saved on the device come first, and the server's list is appended after them.
            mMyForms = new GroupFormsSaveTableAdapter(getActivity()).getAll(GroupDashboardActivity.GROUP.getId());
            mMyForms.addAll(IntranetGroupFormWSControl.getMyFormList(response));

            mAdapter = new IntranetGroupFormAdapter(getActivity(), mListView, mNewForms, mMyForms, mManageForms);
            mListView.setAdapter(mAdapter);
            mListView.expandGroup(0);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any request in the chain that is still running when the view goes away.
        mFormWSControl.cancel();
        super.onDestroyView();
    }
}
