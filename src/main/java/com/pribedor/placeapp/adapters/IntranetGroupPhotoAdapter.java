/*
 * Shows photo categories as headers of an expandable list, with each category's photos as its
 * child rows. The constructor runs initData first, which loads the translated labels and the
 * header and button colors that both row builders read. Header clicks drive expansion directly
 * through the list view so that at most one header is highlighted as selected. Clicking a photo
 * row starts GroupPhotoDetailActivity with that photo and the current screen title.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.GroupPhotoDetailActivity;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntranetGroupPhotoAdapter extends BaseExpandableListAdapter {
	/**
	 * Renders each photo's timestamp as day/month/four-digit year.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	private Context mContext;
	private List<GroupDocumentCategory> mCategories;
	/**
	 * Parallel to mCategories: the list at index i holds the photos of category i. It must have at
	 * least as many entries as mCategories, or getChildrenCount throws for the trailing groups.
	 */
	private List<List<GroupPhoto>> mPhotos;

	/**
	 * Images are cached in memory and on disk. The same placeholder is shown while loading, on
	 * failure and for an empty URI, and large images are downsampled by powers of two with EXIF
	 * orientation applied.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default)
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.considerExifParams(true).build();

	/**
	 * Kept so header clicks can collapse and expand groups themselves.
	 */
	private ExpandableListView mListView;
	/**
	 * Position of the highlighted header, or -1 when none is selected. It starts at 0, so the
	 * first category is drawn as selected.
	 */
	private int mSelectedGroup = 0;
	private String stringView;
	private String mStringPostBy;
	/**
	 * Pair 1 colors the selected header. Pair 2 colors unselected headers and the child rows' view
	 * button.
	 */
	private int colorBackground1;
	private int colorText1;
	private int colorBackground2;
	private int colorText2;

	public IntranetGroupPhotoAdapter(Context context,
			ExpandableListView listView, List<GroupDocumentCategory> categories,
			List<List<GroupPhoto>> photos) {
		mContext = context;
		mPhotos = photos;
		mCategories = categories;
		mListView = listView;
		// Runs last because it needs mContext, and every view built later reads the strings and
		// colors it sets.
		initData();
	}

	@Override
	public GroupPhoto getChild(int groupPosition, int childPosititon) {
		return mPhotos.get(groupPosition).get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation, lookups and fixed styling happen once per new row. Recycled rows get their
		// holder back from the tag and keep that styling.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_intranet_photo, parent,
					false);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvPostby = (TextView) convertView
					.findViewById(R.id.tv_postby);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_desc);
			holder.tvTitle.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvDescription.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvPostby.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvTime.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.imgPhoto = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.btnView = (Button) convertView
					.findViewById(R.id.btn_viewcomment);
			holder.btnView.setBackgroundDrawable(Utils
					.createRoundedConerDrawable(colorBackground2, 5));
			holder.btnView.setTextColor(colorText2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupPhoto item = getChild(groupPosition, childPosition);
		holder.tvTitle.setText(item.getName());
		// mStringPostBy already ends with a space, so this reads as the label, a space, then the
		// creator name.
		holder.tvPostby.setText(mStringPostBy + item.getCreatorName());
		holder.btnView.setText(stringView);
		holder.tvDescription.setText(item.getPhotoDesc());
		// The photo date is passed to Date as milliseconds since the epoch.
		holder.tvTime.setText(mDateFormater.format(new Date(item
				.getPhotoDate())));
		holder.btnView.setText(stringView);

		// The loader fills the recycled ImageView with the placeholder until this row's image
		// arrives.
		ImageLoader.getInstance().displayImage(item.getPhotoUrl(),
				holder.imgPhoto, mOptions);

		// A new listener is attached on every bind, so a recycled row always opens the photo it
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						GroupPhotoDetailActivity.class);
				intent.putExtra("photo", getChild(groupPosition, childPosition));
				// Only works if the context is a BaseActivity; any other context throws
				// ClassCastException here.
				intent.putExtra("title", ((BaseActivity) mContext).getNavTitle());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mPhotos.get(groupPosition).size();
	}

	@Override
	public GroupDocumentCategory getGroup(int groupPosition) {
		return mCategories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mCategories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The header layout's root must be a TextView, because it is cast as one below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.item_intranet_group_form_section, parent, false);
		}
		((TextView) convertView).setText(getGroup(groupPosition).getTitle());
		// Colors are set on every bind, because a recycled header may last have shown the other
		// state.
		if (groupPosition == mSelectedGroup) {
			((TextView) convertView).setBackgroundColor(colorBackground1);
			((TextView) convertView).setTextColor(colorText1);

		} else {
			((TextView) convertView).setBackgroundColor(colorBackground2);
			((TextView) convertView).setTextColor(colorText2);

		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the selection. For example, with group 0 selected, clicking group 2
				// collapses 0, selects 2 and expands it; clicking 2 again sets -1 and collapses
				// it. The next click on any group then skips the collapse, since nothing is
				// selected.
				if (mSelectedGroup != groupPosition) {
					if (mSelectedGroup >= 0)
						mListView.collapseGroup(mSelectedGroup);
					mSelectedGroup = groupPosition;
					mListView.expandGroup(groupPosition);
				} else {
					mSelectedGroup = -1;
					mListView.collapseGroup(groupPosition);
				}
				// Redraws the headers so the highlight moves to the new selection.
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

	public class ViewHolder {
		TextView tvPostby;
		TextView tvDescription;
		TextView tvTitle;
		TextView tvTime;
		ImageView imgPhoto;
		View layoutAttachment;
		Button btnView;
	}
	
	/**
	 * Loads the labels, falling back to English defaults, and the header color pairs from
	 * IntranetDashboardFragment.CONFIGS.
	 */
	private void initData() {
        TranslationsDataHelper taTranslations = TranslationsDataHelper
                .getInstance(mContext);
        stringView = taTranslations.getTranslation("view_comment",
                "View Comment").getValue();
        mStringPostBy = taTranslations.getTranslation("post_by", "Post by")
                .getValue() + " ";
        // A missing key becomes the text "#null", which fails to parse and lands in the catch. A
        // failure on either color resets both colors of the pair to the fixed fallback.
        try {
            colorBackground1 = Color
                    .parseColor("#"
                            + IntranetDashboardFragment.CONFIGS
                                    .get("IntraColorTitleBackLight"));
            colorText1 = Color.parseColor("#"
                    + IntranetDashboardFragment.CONFIGS
                            .get("IntraColorTitleTextLight"));
        } catch (Exception e) {
            colorBackground1 = 0xFF0101BC;
            colorText1 = Color.WHITE;
        }
        try {
            colorBackground2 = Color.parseColor("#"
                    + IntranetDashboardFragment.CONFIGS
                            .get("IntraColorTitleBack"));
            colorText2 = Color.parseColor("#"
                    + IntranetDashboardFragment.CONFIGS
                            .get("IntraColorTitleText"));
        } catch (Exception e) {
            colorBackground2 = 0xFF0101BC;
            colorText2 = Color.WHITE;
        }
	}
}
