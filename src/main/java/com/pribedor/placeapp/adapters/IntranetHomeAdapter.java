/*
 * Feeds an expandable list with one or two groups: when there are events for today, group 0 holds
 * those events and group 1 holds the home items; otherwise a single group holds only the home
 * items. getGroupCount decides this layout, and getChild, getChildrenCount and getGroup repeat the
 * same "position 0 and more than one group" test so their answers stay in step. Child rows share
 * one layout and ViewHolder, and the runtime type of each child picks which fields, visibilities
 * and backgrounds are applied. Translated labels and the date format are built once in the
 * constructor and cached for every later bind.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.objects.IntranetHome;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IntranetHomeAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<IntranetEvent> mTodayEvents;
	private List<IntranetHome> mHome;
	private SimpleDateFormat mDateFormater;
	private String mStringHour;
	private String mStringFrom, mStringTo;
	private int mGroupColorBg;
	private TranslationsDataHelper mTATranslations;

	private class ViewHolder {
		ImageView imageView;
		TextView tvTitle;
		TextView tvContent;
		TextView tvContent2;
		TextView tvContent3;
	}

	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	public IntranetHomeAdapter(Context context, List<IntranetEvent> todayEvent,
			List<IntranetHome> home) {
		this.mContext = context;
		this.mTodayEvents = todayEvent;
		mHome = home;
		// The numeric dd/MM/yyyy pattern uses a locale built from the session language (defaulting
		// to "fr") with country "fr".
		mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(
				new SessionManager(context).getLanguage("fr"), "fr"));
		// One resource colour serves as the background of both the group header and the event
		// rows.
		mGroupColorBg = context.getResources().getColor(
				R.color.intranet_group_bg_tab_normal);
		mTATranslations = TranslationsDataHelper.getInstance(context);

		// Must run before any row is bound, since event rows concatenate mStringFrom, mStringTo
		// and mStringHour, and Java would print "null" for unset fields.
		initMonthData();
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Group 0 maps to today's events only when two groups exist; with no events, getChild(0,
		// 2) returns mHome.get(2).
		if (groupPosition == 0 && getGroupCount() > 1) {
			return mTodayEvents.get(childPosititon);
		} else {
			return mHome.get(childPosititon);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosititon,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Text colours are set only when a row is inflated, because a recycled view keeps them.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.item_intranet_home,
					parent, false);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tvContent2 = (TextView) convertView
					.findViewById(R.id.tv_content2);
			holder.tvContent3 = (TextView) convertView
					.findViewById(R.id.tv_content3);

			holder.tvContent.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvContent2
					.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvContent3
					.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvTitle.setTextColor(Utils.getIntranetTextColor(mContext));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The child's runtime type, not the group position, selects the row styling.
		Object item = getChild(groupPosition, childPosititon);
		if (item instanceof IntranetEvent) {
			IntranetEvent event = (IntranetEvent) item;

			ImageLoader.getInstance().displayImage(event.getPhoto(),
					holder.imageView, mOptions);
			holder.tvTitle.setText(event.getTitle());
			holder.tvContent.setText(mDateFormater.format(new Date(event
					.getDateBegin())));

			// A range is shown only when an end date is set (non-zero) and differs from the begin
			// date; otherwise just the begin date. Values are passed to Date(long) as epoch
			// milliseconds.
			if (event.getDateEnd() != 0
					&& (event.getDateEnd() != event.getDateBegin())) {
				holder.tvContent.setText(mStringFrom + " "
						+ mDateFormater.format(new Date(event.getDateBegin())));
				holder.tvContent.append(" " + mStringTo + " "
						+ mDateFormater.format(new Date(event.getDateEnd())));
			} else {
				holder.tvContent.setText(mDateFormater.format(new Date(event
						.getDateBegin())));
			}
			holder.tvContent2.setText(event.getEventCategoryName());
			// Hour and minute are joined by the translated "hour" label with no spaces added.
			holder.tvContent3.setText(event.getEventHour() + mStringHour
					+ event.getEventMin());

			// All three fields are made visible again because a recycled home row may have hidden
			// them.
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent2.setVisibility(View.VISIBLE);
			holder.tvContent3.setVisibility(View.VISIBLE);
			((ViewGroup) convertView).getChildAt(0).setBackgroundColor(0);
			convertView.setBackgroundColor(mGroupColorBg);
		} else {
			IntranetHome homeItem = (IntranetHome) item;

			holder.tvTitle.setText(homeItem.getTitle());
			// Only admin items show the translated "official" label, with "Officiel" as fallback;
			// other items hide the field.
			if (homeItem.isHomeAdmin()) {
				holder.tvContent.setText(mTATranslations.getTranslation(
						"official", "Officiel").getValue());
				holder.tvContent.setVisibility(View.VISIBLE);
			} else {
				holder.tvContent.setVisibility(View.GONE);
			}
			holder.tvContent2.setText(homeItem.getDesc());
			holder.tvContent2.setVisibility(View.VISIBLE);
			holder.tvContent3.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(homeItem.getUrlPhoto(),
					holder.imageView, mOptions);
			((ViewGroup) convertView).getChildAt(0).setBackgroundResource(
					R.drawable.intranet_search_bg);
			convertView.setBackgroundColor(0);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0 && getGroupCount() > 1) {
			return mTodayEvents.size();
		} else {
			return mHome.size();
		}
	}

	@Override
	public String getGroup(int groupPosition) {
		// The home group returns null; its header is hidden in getGroupView, so no title is
		// needed.
		if (groupPosition == 0 && getGroupCount() > 1) {
			return TranslationsDataHelper.getInstance(mContext)
					.getTranslation("today", "Today").getValue();
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		// A null or empty event list yields a single group holding only the home items.
		if (mTodayEvents == null || mTodayEvents.size() == 0) {
			return 1;
		}
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.item_intranet_event_group, parent, false);
			convertView.setBackgroundColor(mGroupColorBg);
		}

		// The inflated group layout's root view is cast directly to a TextView.
		TextView textView = (TextView) convertView;
		textView.setText(getGroup(groupPosition));
		// Only the today header is shown; the home group's header is hidden, whether it is group 0
		// or group 1.
		if (getGroupCount() == 1 || groupPosition == 1) {
			convertView.setVisibility(View.GONE);
		} else
			convertView.setVisibility(View.VISIBLE);
		// Setting a listener makes the header clickable, so it takes the tap itself rather than
		// the list treating it as a group click.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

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

	private void initMonthData() {
		TranslationsDataHelper taTranslations = TranslationsDataHelper
				.getInstance(mContext);

		mStringHour = taTranslations.getTranslation("hour", "hour").getValue();
		// "from" and "to" fall back to empty strings, which leaves a leading space before the
		// begin date when no translation exists.
		mStringFrom = taTranslations.getTranslation("from", "").getValue();
		mStringTo = taTranslations.getTranslation("to", "").getValue();
	}
}
