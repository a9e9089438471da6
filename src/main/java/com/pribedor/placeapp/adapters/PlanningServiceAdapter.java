/*
 * Lists planning services, one row per service, showing the icon loaded from its URL and the name
 * drawn in the service's colour. Rows are recycled through a ViewHolder kept in each view's tag,
 * so the child views are looked up only when a row is first inflated.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.PlanningService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

public class PlanningServiceAdapter extends ArrayAdapter<PlanningService> {

	/**
	 * The default image stands in while an icon loads, when loading fails and when the icon URL is
	 * empty.
	 */
	private DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
			.cacheOnDisc(true).cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default)
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.displayer(new SimpleBitmapDisplayer()).build();

	public PlanningServiceAdapter(Context context, List<PlanningService> items) {
		super(context, R.layout.item_planning_serice, items);
	}

	/**
	 * Holds a row's icon and title views so that recycled rows skip findViewById.
	 */
	public class ViewHolder {

		private ImageView icon;
		private TextView tvTitle;

		public ViewHolder(View v) {
			icon = (ImageView) v.findViewById(R.id.iv_icon);
			tvTitle = (TextView) v.findViewById(R.id.tv_title);

		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// The recycled view
		View itemView = convertView;

		// If we weren't given a view, inflate one
		if (itemView == null) {
			itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_planning_serice, parent, false);
			holder = new ViewHolder(itemView);
			// Every inflated row gets its holder here, which is what lets the else branch cast the
			// tag of a recycled row.
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}

		PlanningService item = getItem(position);
		ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon,
				mDisplayImageOptions);

		holder.tvTitle.setText(item.getName());
		// Any exception while reading or applying the service colour leaves the title black.
		try {
			holder.tvTitle.setTextColor(item.getColor());
		} catch (Exception e) {
			holder.tvTitle.setTextColor(Color.BLACK);
		}

		return itemView;
	}

}
