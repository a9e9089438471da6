/*
 * Runs a three-page member card purchase (scan, validate, finish), swapping pages in frame_main. A
 * successful result for either request code stores the string extra "data" in qrCode and sends it
 * to scanMemberCard. The web service callbacks then pick the next page from the request flag: a
 * scan answer opens the validate page, and a buy answer opens the finish page. validateCard and
 * scanCard both resend the stored qrCode. card keeps the last card shown so a failed purchase can
 * show it again.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MembershipWSControl;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardFinishFragment;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardScanFragment;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardValidateFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MCard;
import com.pribedor.placeapp.objects.MCardScan;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class MembershipBuyCardActivity extends BaseActivity implements
        WebServiceCommunicatorListener {

    /**
     * Both request codes take the same path in onActivityResult; only RESULT_OK results go
     * further.
     */
    public static final int ZBAR_SCANNER_REQUEST = 0;
    public static final int ZBAR_QR_SCANNER_REQUEST = 1;

    /**
     * Last non-null card given to showValidateFragment; a failed or empty purchase answer shows it
     * again.
     */
    private MCardScan card;
    private MembershipWSControl mWSMemberShip;
    /**
     * Set only by onActivityResult, so validateCard and scanCard need a result to have arrived
     * first.
     */
    private String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scan page is the starting page.
        showScanFragment();
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_store;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ZBAR_SCANNER_REQUEST:
            case ZBAR_QR_SCANNER_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Created lazily so the scan request has a control even if this field is still
                    // null here.
                    if (mWSMemberShip == null) {
                        mWSMemberShip = new MembershipWSControl(this, this);
                    }
                    qrCode = data.getStringExtra("data");
                    // The answer comes back through onConnectionDone with the SCAN_MEMBER_CARD
                    // flag; the language is fixed to "fr".
                    mWSMemberShip.scanMemberCard(qrCode, mSessionManager.getUserID(), "fr");
                }
                break;
        }
    }

    public void showScanFragment() {
        // The page is replaced only when frame_main holds another page type, so repeated calls
        // never push a duplicate page.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (currentFragment instanceof MembershipBuyCardScanFragment) {
            MembershipBuyCardScanFragment fragment = (MembershipBuyCardScanFragment) currentFragment;
        } else {
            MembershipBuyCardScanFragment fragment = new MembershipBuyCardScanFragment();
            if (fragment != null) {
                setNewPage(fragment);
            }
        }
    }

    public void showFinishFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (currentFragment instanceof MembershipBuyCardFinishFragment) {
            MembershipBuyCardFinishFragment fragment = (MembershipBuyCardFinishFragment) currentFragment;
        } else {
            MembershipBuyCardFinishFragment fragment = new MembershipBuyCardFinishFragment();
            if (fragment != null) {
                setNewPage(fragment);
            }
        }
    }

    public void showValidateFragment(MCardScan card) {
        if (card != null) {
            // Stored before the page switch so the error paths in onConnectionError and
            // onConnectionDone can reopen this card.
            this.card = card;
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
            if (currentFragment instanceof MembershipBuyCardValidateFragment) {
                MembershipBuyCardValidateFragment fragment = (MembershipBuyCardValidateFragment) currentFragment;
                // An existing validate page is updated in place rather than replaced.
                fragment.setCard(card);
            } else {
                MembershipBuyCardValidateFragment fragment = new MembershipBuyCardValidateFragment();
                fragment.setCard(card);
                if (fragment != null) {
                    setNewPage(fragment);
                }
            }
        } else {
            // A null card means the scan found nothing usable, so the user is returned to
            // scanning.
            MessageManager.showToast(MembershipBuyCardActivity.this, mTATranslations.getTranslation("unknown_code", "Unknown Code").getValue());
            showScanFragment();
        }
    }

    public void validateCard() {
        // onConnectionDone (BUY_MEMBER_CARD) opens the finish page for a non-empty card list,
        // otherwise it reopens the validate page with the stored card.
        mWSMemberShip.buyMemberCard(qrCode, mSessionManager.getUserID(), "fr");
    }

    public void scanCard() {
        // Re-sends the same code, so the answer reopens the validate page for that card.
        mWSMemberShip.scanMemberCard(qrCode, mSessionManager.getUserID(), "fr");
    }

    @Override
    protected void initComponents() {
        // This activity is both the context and the listener that receives every request callback.
        mWSMemberShip = new MembershipWSControl(this, this);

        setNavTitle(mTATranslations.getTranslation("menu_membership", "Membership").getValue());

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Finish page: rescan the stored code, which leads back to the validate page. Validate
        // page: return to scanning. Any other page: close the activity.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if(currentFragment instanceof MembershipBuyCardFinishFragment){
            scanCard();
        } else if(currentFragment instanceof MembershipBuyCardValidateFragment) {
            showScanFragment();
        } else {
            finish();
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        openProgressBar(null);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // The page for the failed step is restored before the toast, whose text comes from
        // "error_network" with the raw error as fallback.
        if (flag == WebServiceCommunicator.WebServiceFlag.SCAN_MEMBER_CARD) {
            showScanFragment();
        } else if (flag == WebServiceCommunicator.WebServiceFlag.BUY_MEMBER_CARD) {
            showValidateFragment(card);
        }

        MessageManager.showToast(MembershipBuyCardActivity.this, mTATranslations.getTranslation("error_network", error).getValue());
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        if (flag == WebServiceCommunicator.WebServiceFlag.SCAN_MEMBER_CARD) {
            // Only the first parsed card is used; a null or empty list counts as an unknown code.
            ArrayList<MCardScan> lst = mWSMemberShip.parseScanMCards(response);
            if (lst == null || lst.isEmpty()) {
                MessageManager.showToast(MembershipBuyCardActivity.this, mTATranslations.getTranslation("unknown_code", "Unknown code").getValue());
                showScanFragment();
            } else {
                showValidateFragment(lst.get(0));
            }
        } else if (flag == WebServiceCommunicator.WebServiceFlag.BUY_MEMBER_CARD) {
            ArrayList<MCard> lst = mWSMemberShip.parseMCard(response);
            if (lst == null || lst.isEmpty()) {
                showValidateFragment(card);
            } else {
                showFinishFragment();
            }
        }
    }
}
