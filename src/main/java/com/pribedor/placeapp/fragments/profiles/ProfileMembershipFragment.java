/*
 * Shows two buttons on the membership profile screen: one opens the card purchase activity and the
 * other opens the list of the user's cards. initComponents binds the buttons and applies
 * translated labels and configured colors. addListener attaches the click handlers that call
 * onBuyCard and onViewCards. It uses the buttons that initComponents looked up, so it depends on
 * that method having run first.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pribedor.placeapp.activities.MembershipBuyCardActivity;
import com.pribedor.placeapp.activities.MembershipViewCardsActivity;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

/**
 * The Class ProfileMembershipFragment.
 */
public class ProfileMembershipFragment extends BaseFragment {

	/** The m TA translations. */
	private TranslationsDataHelper mTATranslations;
	
	/** The m TA configs. */
	private ConfigsDataHelper mTAConfigs;

	/** The m Btn view card. */
	private Button mBtnViewCard;

	/** The m Btn buy card. */
	private Button mBtnBuyCard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_membership, container, false);
		return v;
	}

	/* (non-Javadoc)
	 * @see com.pribedor.placeapp.fragments.BaseFragment#initComponents()
	 */
	@SuppressLint("NewApi")
	@Override
	protected void initComponents() {
		// The translation and config helpers are fetched through getInstance with the host
		// activity as context.
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		
		mBtnViewCard = (Button) getView().findViewById(R.id.btn_view_card);
		mBtnBuyCard = (Button) getView().findViewById(R.id.btn_buy_card);

		// Each label falls back to the text already in the layout when the translation key has no
		// stored value.
		mBtnBuyCard.setText(mTATranslations.getTranslation("buy_card", mBtnBuyCard.getText().toString()).getValue());
		mBtnViewCard.setText(mTATranslations.getTranslation("view_cards", mBtnViewCard.getText().toString()).getValue());
		
		// The config value is stored without '#', so it is prefixed before parsing; a missing
		// value leaves the layout's text colors, and a malformed one makes parseColor throw.
		String color = mTAConfigs.getConfig("color_nav_text");
		if (color != null) {
			int colorInt = Color.parseColor("#" + color);
			mBtnBuyCard.setTextColor(colorInt);
			mBtnViewCard.setTextColor(colorInt);
		}
		
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// Both colors must be configured; otherwise the layout backgrounds stay. setBackground
		// exists only from API 16, hence the SDK check, and each button gets its own drawable
		// instance.
		if (colorNormal != null && colorPressed != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnBuyCard.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnViewCard.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnBuyCard.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnViewCard.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.pribedor.placeapp.fragments.BaseFragment#addListener()
	 */
	@Override
	protected void addListener() {
		// Each click handler only forwards to a public method, so the same actions can also be
		// triggered directly with a view.
		mBtnBuyCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBuyCard(v);
			}
		});
		
		mBtnViewCard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onViewCards(v);
			}
		});
	}

	/**
	 * Event onBuyCard
	 * @param v
	 */
	public void onBuyCard(View v) {
		// Both actions start their activity with no extras and expect no result back.
		startActivity(new Intent(getActivity(), MembershipBuyCardActivity.class));
	}
	
	/**
	 * Event onViewCards
	 * @param v
	 */
	public void onViewCards(View v) {
		startActivity(new Intent(getActivity(), MembershipViewCardsActivity.class));
	}
}
