/*
 * Binds each place group to a category row: the group title and a logo whose remote address is
 * built from the place category ID and the group's logo file name. A row is reused when the list
 * view offers one.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Place;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/** One row per place group: its logo and title. */
public class PlaceGroupsAdapter extends ArrayAdapter<Place> {

	private DisplayImageOptions mOptions;

	public PlaceGroupsAdapter(Context context, ArrayList<Place> groups) {
		super(context, R.layout.event_category_item, groups);
		// Failures and empty addresses show the default image; no loading placeholder is set.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_category_item, parent, false);
		Place item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_category_title)).setText(item.getGroupTitle());
		// Both path parts come from the place object, so groups in different categories load from
		// different folders.
		ImageLoader.getInstance().displayImage("http://fr.places.example/upload/placeactivity/" + item.getPlaceCatelogyID()
				+ "/" + item.getGroupLogo(), (ImageView) convertView.findViewById(R.id.iv_category_logo), mOptions);
		return convertView;
	}
}
