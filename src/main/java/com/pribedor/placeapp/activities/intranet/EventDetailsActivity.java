/*
 * Shows one or more intranet events in a swipeable pager. The events come either as a serialized
 * list in the Intent with a starting position, or, when an "event_id" extra is present, from a
 * web-service fetch whose response becomes the pager's adapter. A loading dialog covers that
 * fetch, and closing the screen plays a slide animation.
 */
package com.pribedor.placeapp.activities.intranet;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.IntranetEventDetailPagerAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetEventWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.List;

public class EventDetailsActivity extends BaseActivity implements WebServiceCommunicatorListener {
    private ViewPager mPager;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_event_detail;
    }

    @Override
    protected void initComponents() {
        boolean isHome = getIntent().getBooleanExtra("isHome", false);
        // From the home screen the title is the configured intranet tab label; otherwise it is the
        // caller's "title" extra.
        if(isHome){
            setNavTitle(mTAConfigs.getConfig("TabIntranet", mTATranslations.getTranslation("menu_intranet", "menu_intranet").getValue()));
        } else {
            String title = getIntent().getStringExtra("title");
            setNavTitle(title);
        }
        
    	mPager = (ViewPager) findViewById(R.id.viewpager);
    	mLoadingDialog = new LoadingDialog(this);
    	
    	String eventID = getIntent().getStringExtra("event_id");
    	// Without an event id the Intent must carry the events under "items".
    	if(eventID == null) {
    	    mPager.setAdapter(new IntranetEventDetailPagerAdapter(this, (List) getIntent().getSerializableExtra("items")));

    	    int index = getIntent().getIntExtra("position", 0);
            // The pager already starts on page 0, so only a positive position moves it.
            if(index > 0) {
                mPager.setCurrentItem(index);
            }
    	} else {
    	    // The pager stays empty until onConnectionDone sets its adapter.
    	    new IntranetEventWSControl(this, this).getEventDetail(mSessionManager.getAppCode(), eventID);
    	}
    	
    	String logo = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(logo, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }

    @Override
    protected void addListener() {
    	
    }
    
    @Override
    public void finish() {
    	super.finish();
    	// Runs after finish so the slide animation replaces the default exit transition.
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mLoadingDialog.dismiss();
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // The flag is not checked, since the event detail fetch is the only request this screen
        // starts.
        mPager.setAdapter(new IntranetEventDetailPagerAdapter(this, IntranetEventWSControl.getEvent(response)));
        mLoadingDialog.dismiss();
    }
}
