/*
 * Shows the user's membership cards in a pager, cached first and then refreshed from the web
 * service. getData fills the pager from the local card table, then requests getMemberCard. A
 * successful answer wipes that user's cached rows, stores the new cards in response order and
 * rebuilds the pager. mAdapter decides the feedback: the loading dialog and the tappable error
 * text appear only while no cards are shown.
 */
package com.pribedor.placeapp.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.MCardDetailAdapter;
import com.pribedor.placeapp.controls.db.MCardTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MembershipWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MCard;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class MembershipViewCardsActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener{

    private ViewPager mViewPager;
    private MCardDetailAdapter mAdapter;
    private TextView mTvNodata;
    private LoadingDialog mDialog;

    private MembershipWSControl mWSMember;
    private MCardTableAdapter mTAMCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData reads mTAMCards and the views, so it needs initComponents to have run.
        getData();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_viewpager;
    }

    @Override
    protected void initComponents() {
        mTAMCards = new MCardTableAdapter(this);

        setNavTitle(mTATranslations.getTranslation("menu_membership", "Membership").getValue());

        mTvNodata = (TextView) findViewById(R.id.tv_nodata);
        mViewPager = (ViewPager) findViewById(R.id.vpg);

        mTvNodata.setText(mTATranslations.getTranslation("no_item", "No Items").getValue());
        mTvNodata.setTextColor(getTextColor());

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void addListener() {
    }

    private void getData() {
        ArrayList<MCard> lst = mTAMCards.getItems(mSessionManager.getUserID());
        // Cached cards appear at once, before the network answer.
        if (lst != null && lst.size() > 0) {
            setAdapter(lst);
        }

        if (mWSMember == null) {
            mWSMember = new MembershipWSControl(this, this);
        }

        mWSMember.getMemberCard(mSessionManager.getUserID(), "fr");
    }

    /**
     * The error text doubles as a retry button through onClick.
     */
    private void setError(String error) {
        mViewPager.setVisibility(View.GONE);
        mTvNodata.setVisibility(View.VISIBLE);
        mTvNodata.setError(error);
        mTvNodata.setOnClickListener(this);
    }

    private void setAdapter(ArrayList<MCard> lstItem) {
        // A null or empty list shows the no-items text and clears mAdapter, which the connection
        // callbacks check to decide whether to show a dialog or an error.
        if (lstItem != null && lstItem.size() > 0) {
            mAdapter = new MCardDetailAdapter(this, lstItem);
            mTvNodata.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.setAdapter(mAdapter);
        } else {
            mTvNodata.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            mAdapter = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        // Cancels the pending request and drops the control.
        if (mWSMember != null) {
            mWSMember.cancel();
            mWSMember = null;
        }

        super.onDestroy();
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == mTvNodata) {
            // The listener is removed so repeated taps send one request; setError adds it back
            // after another failure.
            mTvNodata.setOnClickListener(null);
            mWSMember.getMemberCard(mSessionManager.getUserID(), "fr");
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Any earlier dialog is dismissed first so at most one is open.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // The blocking dialog appears only when no cached cards are displayed.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mDialog = new LoadingDialog(this);
            mDialog.setCancelable(false);
            mDialog.show();
            mTvNodata.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        // Cached cards stay on screen when a refresh fails.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            setError(error);
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_MEMBER_CARD) {
            ArrayList<MCard> lst = mWSMember.parseMCard(response);
            // i is the stored position: the first card gets 0, the second 1, keeping the response
            // order.
            int i = 0;

            long userID = mSessionManager.getUserID();
            // Clearing before rewriting removes cached cards the server no longer returns.
            mTAMCards.clear(userID);
            for (MCard item : lst) {
                mTAMCards.add(item, userID, i);
                i++;
            }
            setAdapter(lst);
        }
    }
}
