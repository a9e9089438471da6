/*
 * Shows contacts grouped by category in an expandable list, where each row offers call, email,
 * map, website, Facebook and Twitter buttons only when the contact has that field. The outer list
 * holds one inner list per group, and a group's header label comes from its first contact's
 * category. Header clicks drive the list directly: they collapse the previously selected group,
 * expand the clicked one and record it in mSelectedGroup, which getGroupView then reads to pick
 * header colours. All colours are read from configuration once, in the constructor, before any
 * view is built.
 */
package com.pribedor.placeapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class MyContactExpandableAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ArrayList<ArrayList<MyContact>> mMyContact;
	private ConfigsDataHelper mTAConfigs;
	/**
	 * When false, the map button is hidden on every row whatever the address.
	 */
	private boolean isShowMap = true;
	/**
	 * Text colour for title, name and address, fixed at construction.
	 */
	private int mTextColor;

	private ExpandableListView mListView;
	/**
	 * Header colours for the selected group (pair 1) and for the others (pair 2), filled by
	 * initData.
	 */
	private int colorBackground1;
	private int colorText1;
	/**
	 * Index of the group treated as selected; it starts at 0 so the first header is drawn
	 * selected, and -1 means none.
	 */
	private int mSelectedGroup = 0;
	private int colorBackground2;
	private int colorText2;


	/**
	 * The text colour is the hex 'color_text' config with '#' added, so 'ff0000' becomes #ff0000;
	 * when that config is null the color_blue resource is used. initData runs last because it
	 * reads mTAConfigs, which is assigned just before it.
	 */
	public MyContactExpandableAdapter(ExpandableListView expandableListView, Context context, ArrayList<ArrayList<MyContact>> myForm, boolean isShowMap, ConfigsDataHelper taConfigs) {
		ConfigsDataHelper taConfig = ConfigsDataHelper.getInstance(context);
		String strColor = taConfig.getConfig("color_text");
		if(strColor != null) {
			mTextColor = Color.parseColor("#" + strColor);
		} else {
			Resources res = context.getResources(); 
			mTextColor = res.getColor(R.color.color_blue);
		}
		Utils.getCurrentLocation(context);
		ImageLoader.getInstance().clearMemoryCache();
		mContext = context;
		this.isShowMap = isShowMap;
		mMyContact = myForm;
		mListView = expandableListView;
		mTAConfigs = taConfigs;
		initData();		
	}

	@Override
	public MyContact getChild(int groupPosition, int childPosititon) {
		return mMyContact.get(groupPosition).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child of a group gets the group's index as its id, and hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) {		
		ViewHolder viewHolder = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder kept in its tag and keeps the text colour set here.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_my_contact, parent, false);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.btnCall = convertView.findViewById(R.id.btn_call);
			viewHolder.btnEmail = convertView.findViewById(R.id.btn_email);
			viewHolder.btnMaps = convertView.findViewById(R.id.btn_map);
			viewHolder.btnWebsite = convertView.findViewById(R.id.btn_website);
			viewHolder.btnFacebook = convertView.findViewById(R.id.btn_facebook);
			viewHolder.btnTwitter = convertView.findViewById(R.id.btn_twitter);

			viewHolder.tvTitle.setTextColor(mTextColor);
			viewHolder.tvName.setTextColor(mTextColor);
			viewHolder.tvAddress.setTextColor(mTextColor);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// All three text fields are set on every bind, so a recycled row never shows the previous
		// contact's values.
		final MyContact item = getChild(groupPosition, childPosition);


		// Title
		viewHolder.tvTitle.setText(item.getTitle());

		// Name
		viewHolder.tvName.setText(item.getName());

		// Address
		viewHolder.tvAddress.setText(item.getAddress());

		// Phone
		if(item.getTel() != null && item.getTel().length() > 0) {
			// Each button's visibility and listener are set in both branches, because a recycled
			// row may still carry another contact's state.
			viewHolder.btnCall.setVisibility(View.VISIBLE);
			viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					// The contact is looked up again by the captured positions at click time;
					// ACTION_DIAL opens the dialer with the number filled in, and a failure to
					// start it is ignored.
					MyContact item = getChild(groupPosition, childPosition);
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+item.getTel()));
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {

					}
				}
			});
		} else {
			viewHolder.btnCall.setVisibility(View.GONE);
		}

		// Email
		if(item.getEmail() != null && item.getEmail().length() > 0) {
			viewHolder.btnEmail.setVisibility(View.VISIBLE);
			viewHolder.btnEmail.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					MyContact item = getChild(groupPosition, childPosition);
					// A mailto: URI with ACTION_SENDTO limits the chooser to apps that handle
					// email.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.getEmail()));
					try {
						mContext.startActivity(Intent.createChooser(intent, "Send email"));
					} catch (Exception e) {
					}
				}
			});
		} else {
			viewHolder.btnEmail.setVisibility(View.GONE);
		}

		// Map
		if(isShowMap) {
			if(item.getAddress() != null && item.getAddress().length() > 0) {
				viewHolder.btnMaps.setVisibility(View.VISIBLE);
				viewHolder.btnMaps.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						final MyContact item = getChild(groupPosition, childPosition);
						showMap(item);
					}
				});
			}
			else {
				viewHolder.btnMaps.setVisibility(View.GONE);
			}
		}
		else {
			viewHolder.btnMaps.setVisibility(View.GONE);
		}

		// Website
		if(item.getWebsite() != null && item.getWebsite().length() > 0) {
			viewHolder.btnWebsite.setVisibility(View.VISIBLE);
			viewHolder.btnWebsite.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					MyContact item = getChild(groupPosition, childPosition);
					// Website, Facebook and Twitter links all open in the in-app browser, titled
					// with the contact's title.
					openBrowser(item.getTitle(), item.getWebsite());
				}
			});
		} else {
			viewHolder.btnWebsite.setVisibility(View.GONE);
		}

		// Facebook
		if(item.getFacebook() != null && item.getFacebook().length() > 0) {
			viewHolder.btnFacebook.setVisibility(View.VISIBLE);
			viewHolder.btnFacebook.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					MyContact item = getChild(groupPosition, childPosition);
					openBrowser(item.getTitle(), item.getFacebook());
				}
			});
		} else {
			viewHolder.btnFacebook.setVisibility(View.GONE);
		}

		// Twitter
		if(item.getTwitter() != null && item.getTwitter().length() > 0) {
			viewHolder.btnTwitter.setVisibility(View.VISIBLE);
			viewHolder.btnTwitter.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					MyContact item = getChild(groupPosition, childPosition);
					openBrowser(item.getTitle(), item.getTwitter());
				}
			});
		} else {
			viewHolder.btnTwitter.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mMyContact.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		// An empty group gets an empty label instead of reading a first contact that does not
		// exist.
		return mMyContact.get(groupPosition).size()==0?"":mMyContact.get(groupPosition).get(0).getCategoryName();
	}

	@Override
	public int getGroupCount() {
		return mMyContact.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_intranet_group_form_section, parent, false);
		}
		((TextView) convertView).setText(
				TextUtils.isEmpty(getGroup(groupPosition)) ? "" : getGroup(groupPosition));

		// With fewer than two groups the header is hidden, so a single group's rows read as a
		// plain list.
		if(mMyContact.size() < 2) ((TextView) convertView).setVisibility(View.GONE);

		// The selected group gets colour pair 1; every other header gets pair 2.
		if(groupPosition==mSelectedGroup){  
			((TextView) convertView).setBackgroundColor(colorBackground1);
			((TextView) convertView).setTextColor(colorText1);
		} else {
			((TextView) convertView).setBackgroundColor(colorBackground2);
			((TextView) convertView).setTextColor(colorText2);
		}  

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking another header collapses the selected one (skipped when it is -1) and
				// expands the clicked one; clicking the selected header collapses it and clears
				// the selection to -1.
				if (mSelectedGroup != groupPosition) {
					if (mSelectedGroup >= 0)
						mListView.collapseGroup(mSelectedGroup);
					mSelectedGroup = groupPosition;
					mListView.expandGroup(groupPosition);

				} else {
					mSelectedGroup = -1;
					mListView.collapseGroup(groupPosition);	
				}
				// Redraws the headers so their colours follow the new selection.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds a row's views so findViewById runs only when the row is inflated.
	 */
	public class ViewHolder {
		TextView tvTitle;
		TextView tvName;
		TextView tvAddress;
		View btnCall;
		View btnEmail;
		View btnMaps;
		View btnWebsite;
		View btnFacebook;
		View btnTwitter;
	}
	
	/**
	 * Both colour pairs use the same config keys: the nav colour gets a '#80' prefix, which puts
	 * alpha 0x80 (about half opacity) in front of a six-digit hex value, and the nav text colour
	 * gets '#'. If parseColor throws, the fixed fallback colours are used for that pair.
	 */
	private void initData() {
		TranslationsDataHelper.getInstance(mContext);
		
		try {
			colorBackground1 = Color.parseColor("#80"+mTAConfigs.getConfig("color_nav")); 
			colorText1 = Color.parseColor("#"+mTAConfigs.getConfig("color_nav_text")); 
		} catch (Exception e) {
			colorBackground1 = Color.parseColor("#0101bc");
			colorText1 = Color.parseColor("#ffffff");
		}
		try {
			colorBackground2 = Color.parseColor("#80"+mTAConfigs.getConfig("color_nav")); 
			colorText2 = Color.parseColor("#"+mTAConfigs.getConfig("color_nav_text")); 
		} catch (Exception e) {
			colorBackground2 = Color.parseColor("#0101bc");
			colorText2 = Color.parseColor("#ffffff");
		}
	}
	
	/**
	 * Show map
	 */
	private void showMap(final MyContact item) {
		// Offers two ways to show the address, with button labels taken from translations with
		// French defaults. The positive button opens the in-app map screen with the address and
		// title as extras. The negative button sends an ACTION_VIEW intent with a
		// google.navigation query, so a navigation app starts routing to the address.
		TranslationsDataHelper taTranslation = TranslationsDataHelper.getInstance(mContext);
		new AlertDialog.Builder(mContext)
		.setMessage("Choisissez")
		.setPositiveButton(taTranslation.getTranslation("road_1", "Afficher la carte").getValue(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				MyContact _item = item;
				Intent i = new Intent(mContext, MapDirectionFragmentActivity.class);
				i.putExtra("address", _item.getAddress());
				i.putExtra("title", _item.getTitle());
				mContext.startActivity(i);
			}
		})
		.setNegativeButton(taTranslation.getTranslation("road_2", "Navigateur GPS").getValue(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				MyContact _item = item;
				// Google navigation by address
				String url = "google.navigation:q=" + _item.getAddress();
				try {
					Intent i = new Intent(Intent.ACTION_VIEW , 
							Uri.parse(url));
					mContext.startActivity(i);
				} catch (Exception e) {
					// Reached when starting the navigation intent fails, for example when no
					// installed app handles the URI; the user gets a toast instead.
					MessageManager.showToast(mContext, "Can't open navigation app!");
				}
				
			}
		}).show();

	}

	private void openBrowser(String title, String url) {
		// The link and title travel to BrowserActivity as the '_url' and '_title' extras.
		Intent i = new Intent(mContext, BrowserActivity.class);
		i.putExtra("_url", url);
		i.putExtra("_title", title);
		mContext.startActivity(i);
	}
}
