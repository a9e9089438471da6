/*
 * Shows a translated title and a button that opens the card list screen and closes the current
 * activity. initComponents finds the two views, and addListener then applies translations, the
 * configured colors and the click listener to them.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MembershipViewCardsActivity;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class MembershipBuyCardFinishFragment extends BaseFragment implements OnClickListener {

	private Button mBtnViewCards;
	private TextView mTvTitle;
	
	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_membership_bc_finish, container, false);
		return v;
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnViewCards){
			// The host activity is finished right after starting MembershipViewCardsActivity, so
			// going back from the card list does not return to this screen.
			getActivity().startActivity(new Intent(getActivity(), MembershipViewCardsActivity.class));
			getActivity().finish();
		}
	}

	@Override
	protected void initComponents() {
		mBtnViewCards = (Button) getView().findViewById(R.id.btn_view_card);
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
	}
	
	@Override
	protected void addListener() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		
		// The current layout text is the fallback when the key has no translation.
		mBtnViewCards.setText(mTATranslations.getTranslation("view_cards", mBtnViewCards.getText().toString()).getValue());
        mTvTitle.setText(mTATranslations.getTranslation("demande_validation", mTvTitle.getText().toString()).getValue());
        
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
        String colorPressed = mTAConfigs.getConfig("color_active", null);
        if(colorNormal != null && colorPressed != null){
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        		mBtnViewCards.setBackground(new IStateListDrawable(colorNormal, colorPressed));
        	}else{
        		mBtnViewCards.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
        	}
        }
        // The button text uses color_nav_text and the title uses color_text; each is optional, and
        // the value variable is reused for the second lookup.
        String value = mTAConfigs.getConfig("color_nav_text", null);
        if(value != null){
        	int color = Color.parseColor("#" + value);
        	mBtnViewCards.setTextColor(color);
        }
        value = mTAConfigs.getConfig("color_text", null);
        if(value != null){
        	int color = Color.parseColor("#" + value);
        	mTvTitle.setTextColor(color);
        }
		mBtnViewCards.setOnClickListener(this);
	}
}
