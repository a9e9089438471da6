/*
 * Membership menu screen with two buttons that open the card purchase screen and the card list.
 * Button labels are translated, falling back to the layout text, and styled with the navigation
 * text color and the shared button background.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.sollatra.cemacsf.R;

public class ProfileMembershipActivity extends BaseActivity {

	private Button mBtnViewCard;
	private Button mBtnBuyCard;

	@Override
	protected int initLayout() {
		return R.layout.activity_profile_membership;
	}

	@Override
	protected void initComponents() {
		setNavTitle(mTATranslations.getTranslation("menu_membership", "Membership").getValue());
		mBtnViewCard = (Button) findViewById(R.id.btn_view_card);
		mBtnBuyCard = (Button) findViewById(R.id.btn_buy_card);
		
		mBtnBuyCard.setText(mTATranslations.getTranslation("buy_card", mBtnBuyCard.getText().toString()).getValue());
		mBtnViewCard.setText(mTATranslations.getTranslation("view_cards", mBtnViewCard.getText().toString()).getValue());
		mBtnBuyCard.setTextColor(getColorNavText());
		mBtnViewCard.setTextColor(getColorNavText());
		setBtnBackground(mBtnBuyCard);
		setBtnBackground(mBtnViewCard);
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfileMembershipActivity.this.onBackPressed();
			}
		});

	}

	@Override
	protected void addListener() {

	}

	/**
	 * onBack, onBuyCard and onViewCards each take a View, the signature the android:onClick layout
	 * attribute requires; each one ends this activity or starts another with no extras.
	 */
	public void onBack(View v) {
		finish();
	}

	public void onBuyCard(View v) {
		Intent intent = new Intent(this, MembershipBuyCardActivity.class);
		startActivity(intent);
	}

	public void onViewCards(View v) {
		Intent intent = new Intent(this, MembershipViewCardsActivity.class);
		startActivity(intent);
	}
}
