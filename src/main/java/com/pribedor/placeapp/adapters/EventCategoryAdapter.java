/*
 * Builds event category rows from a shared row layout, each with a title and, for categories with
 * a nonzero id, a logo loaded through the Universal Image Loader singleton. The constructor reads
 * the text colour from configuration and prepares one set of display options that every getView
 * call reuses. Rows are recycled through a tag-held ViewHolder, so view lookups and colour setup
 * run once per inflated row.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

public class EventCategoryAdapter extends ArrayAdapter<EventCategory> {
	private int mTextColor;
	private DisplayImageOptions mOptions;

	public EventCategoryAdapter(Context context, List<EventCategory> objects) {
		super(context, R.layout.event_category_item, objects);
		// The config holds a hex colour without the leading '#', so 336699 is parsed as #336699;
		// if it is absent the text is black.
		String color = ConfigsDataHelper.getInstance(context).getConfig("color_text");
		if (color != null) {
			mTextColor = Color.parseColor("#" + color);
		} else {
			mTextColor = Color.BLACK;
		}

		// Logos are cached in memory and on disc, and the default background shows while loading,
		// on failure and for an empty URL.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
															.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
															.bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_img_default)
															.showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default)
															.displayer(new SimpleBitmapDisplayer()).build();
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_category_item, parent, false);
			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_category_logo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_category_title);
			// The text colour is the same for every row, so it is set only when a row is inflated.
			holder.tvTitle.setTextColor(mTextColor);
			convertView.setTag(holder);
		}

		EventCategory item = getItem(position);
		holder.tvTitle.setText(item.getTitle());
		// An id of 0 gets a centred title with no logo; any other id gets a left-aligned title
		// beside the logo.
		if (item.getId() == 0) {
			holder.ivLogo.setVisibility(View.GONE);
			holder.tvTitle.setGravity(Gravity.CENTER);
		} else {
			holder.ivLogo.setVisibility(View.VISIBLE);
			holder.tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			if (item.getLogo() != null && item.getLogo().length() > 0) {
				String url = "http://fr.events.example/upload/EventCategory/" + item.getId() + "/" + item.getLogo();
				ImageLoader.getInstance().displayImage(url, holder.ivLogo, mOptions);
			} else {
				// Cancelling first stops a load started for an earlier row of this recycled view
				// from later replacing the default image.
				ImageLoader.getInstance().cancelDisplayTask(holder.ivLogo);
				holder.ivLogo.setImageResource(R.drawable.bg_img_default);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView ivLogo;
		TextView tvTitle;
	}

}
