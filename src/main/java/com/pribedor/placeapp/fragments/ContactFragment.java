/*
 * Shows a contact card built from config values: a logo, an address text and buttons to call,
 * email or open a map. initComponents and addListener run inside the base onActivityCreated, and
 * reload then shows the call and email buttons only when their config values are non-empty.
 * onClick handles all three buttons: it dials the number, opens the map screen at the configured
 * coordinates or hands an email to a mail app.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.codesgood.views.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class ContactFragment extends BaseFragment implements View.OnClickListener{

	private ConfigsDataHelper 	mTAConfigs;
	private TextView 		mTvAddress;
	private ImageButton		mBtnMap;
	private ImageButton		mBtnEmail;
	private ImageButton		mBtnCall;
	private ImageView		mImgLogo;

	// Images are cached in memory and on disk and downsampled by powers of two; the launcher icon
	// stands in while loading, on failure and for an empty URI.
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).cacheInMemory(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.displayer(new SimpleBitmapDisplayer()).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(com.sollatra.cemacsf.R.layout.fragment_contact, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must follow super: reload uses mTAConfigs set in addListener and the buttons found in
		// initComponents, both run by the base onActivityCreated.
		reload();
	}

	private String mStringEmail;
	private String mStringEmailSubject;
	private String mStringPhone;

	public void reload() {
		// Keeps the email, subject and phone for onClick; an unset or empty value hides its
		// button.
		mStringEmail = mTAConfigs.getConfig("annuaire_mail", null);
		mStringEmailSubject = mTAConfigs.getConfig("answer_subject", null);
		if(mStringEmail != null && mStringEmail.length() >= 1) {
			mBtnEmail.setVisibility(View.VISIBLE);
		} else {
			mBtnEmail.setVisibility(View.GONE);
		}

		mStringPhone = mTAConfigs.getConfig("article_tel", null);
		if(mStringPhone != null && mStringPhone.length() >= 1) {
			mBtnCall.setVisibility(View.VISIBLE);
		} else {
			mBtnCall.setVisibility(View.GONE);
		}

	}

	private void sendEpost(String subject, String annuaire_mail)
	{
		Intent in = new Intent(Intent.ACTION_SEND) ;
		in.setType("message/rfc822") ;
		// Lists apps that accept a message/rfc822 send; with none, nothing happens.
		List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(in, 0);
		if (!resInfo.isEmpty())
		{
			boolean found = false;
			for (ResolveInfo info : resInfo) {
				// Takes the first app whose package or class name contains "mail" in any letter
				// case and targets it with setPackage; if none matches, the method returns without
				// sending.
				if(info.activityInfo.packageName.toLowerCase().contains("mail") || info.activityInfo.name.toLowerCase().contains("mail") )
				{
					in.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { annuaire_mail });
					in.putExtra(android.content.Intent.EXTRA_SUBJECT, subject) ;
					in.setPackage(info.activityInfo.packageName);
					found = true ;
					break ;
				}
			}
			if (!found)
				return;

			// The chooser wraps the intent already limited to that app's package.
			startActivity(Intent.createChooser(in, "Email"));
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mBtnCall) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// The phone config follows "tel:" as is; ACTION_DIAL opens the dialer with the number
			// without placing the call.
			intent.setData(Uri.parse("tel:"+mStringPhone));
			startActivity(intent);

		} else if (v == mBtnMap)
	    {
	         Intent i= new Intent(getActivity(), MapDirectionFragmentActivity.class);
	         // Coordinates default to "0" when unset; the town name config is passed as the title.
	         i.putExtra("lat", Double.parseDouble(mTAConfigs.getConfig("article_latitude", "0")));
	         i.putExtra("lon", Double.parseDouble(mTAConfigs.getConfig("article_longitude", "0")));
	         i.putExtra("title", mTAConfigs.getConfig("ville_nom"));
	         getActivity().startActivity(i);
	    }
	    else if(v == mBtnEmail) {
	    	sendEpost(mStringEmailSubject, mStringEmail);
	    }
	}

	@Override
	protected void initComponents() {
		mTvAddress = (TextView) getView().findViewById(com.sollatra.cemacsf.R.id.tv_address);
		mBtnMap = (ImageButton) getView().findViewById(com.sollatra.cemacsf.R.id.btn_map);
		mBtnEmail = (ImageButton) getView().findViewById(com.sollatra.cemacsf.R.id.btn_email);
		mBtnCall = (ImageButton) getView().findViewById(com.sollatra.cemacsf.R.id.btn_call);
		mImgLogo = (ImageView) getView().findViewById(com.sollatra.cemacsf.R.id.image_logo);
	}

	@Override
	protected void addListener() {
		// The config helper is set here rather than in initComponents, and reload depends on it.
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		// With no "ArticleLogo" URL the logo view is hidden rather than showing the placeholder.
		String urlLogo = mTAConfigs.getConfig("ArticleLogo");
		if(urlLogo != null && urlLogo.length() >0) {
			ImageLoader.getInstance().displayImage(urlLogo, mImgLogo, options);
		} else {
			mImgLogo.setVisibility(View.GONE);
		}
		// Each present part is appended: title and address each end a line, then town and postcode
		// share one, e.g. "Town Hall", "1 Main St", "Springfield", "12345" give "Town Hall\n1 Main
		// St\nSpringfield 12345".
		String address = "";
		String value = mTAConfigs.getConfig("article_titre", null);
		if(value != null) address+=value+"\n";

		value = mTAConfigs.getConfig("article_adresse", null);
		if(value != null) address+=value+"\n";

		value = mTAConfigs.getConfig("ville_nom", null);
		if(value != null) address+=value+" ";

		value = mTAConfigs.getConfig("ville_cp", null);
		if(value != null) address+=value;
						
		mTvAddress.setText(address);
		value = mTAConfigs.getConfig("color_text");
		if (value != null){
			int color = Color.parseColor("#" + value);
			mTvAddress.setTextColor(color);
		}
		mBtnCall.setOnClickListener(this);
		mBtnMap.setOnClickListener(this);
		mBtnEmail.setOnClickListener(this);
	}
}
