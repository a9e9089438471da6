/*
 * Fills a list of places, one row per place, showing its title, address, city with postal code,
 * distance from the current location and an image fetched by the shared ImageLoader. The
 * constructor works out once what every row shares: the inflater, the image options, the text
 * colour and the distance unit. getView then only binds the data of each item. The distance column
 * stays blank until setCurrentLocation supplies a position and the list is redrawn, and setData
 * swaps the whole backing list and asks the list view to rebind.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PlacesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Place> lst;
	private DisplayImageOptions options;
	/**
	 * Two fixed decimals with grouping, so 1234.5 shows as "1,234.50" in an English locale; the
	 * separators follow the default locale.
	 */
	private DecimalFormat mNumberFormater = new DecimalFormat("#,##0.00");
	private LatLng mLocation;
	private int mTextColor;
	private String mDistanceUnit;

	public PlacesAdapter(Context cxt, ArrayList<Place> lst) {
		this.lst = lst;
		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default) 
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build(); 
		// The configured colour is a hex string without the leading '#', which is prepended for
		// parseColor; a malformed value makes parseColor throw and the constructor fails.
		String value =  ConfigsDataHelper.getInstance(cxt).getConfig("color_text");
		if (value!= null) {
			mTextColor = Color.parseColor("#"+value);
		}
		else {
			mTextColor = cxt.getResources().getColor(R.color.color_blue);
		}
		
		mDistanceUnit = TranslationsDataHelper.getInstance(cxt).getTranslation("km", "km").getValue();
		
		// Every new adapter drops the loader's in-memory bitmap cache; the disc cache enabled in
		// the options is left alone.
		ImageLoader.getInstance().clearMemoryCache();

	}
	
	/**
	 * Only stores the position; rows already on screen keep their old distance until the caller
	 * triggers a redraw, for example with setData or notifyDataSetChanged.
	 */
	public void setCurrentLocation(LatLng location) {
		this.mLocation = location;
	}

	@Override
	public int getCount() {
		return lst != null ? lst.size() : 0;
	}

	@Override
	public Place getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.item_place, parent, false);
		}
		Place item = getItem(position);
		TextView tvTite = (TextView) v.findViewById(R.id.tv_title);
		TextView tvAddress = (TextView) v.findViewById(R.id.tv_address);
		TextView tvCityName = (TextView) v.findViewById(R.id.tv_city_name);
		TextView tvDistance = (TextView) v.findViewById(R.id.tv_distance);
		ImageView imv = (ImageView) v.findViewById(R.id.imv);
		tvTite.setText(item.getTitle());
		tvAddress.setText(item.getAddress());
		tvCityName.setText(item.getCityName() + " " + item.getCityCP());
		tvTite.setSelected(true);
		tvAddress.setSelected(true);
		tvCityName.setSelected(true);
		tvTite.setTextColor(mTextColor);
		tvAddress.setTextColor(mTextColor);
		tvCityName.setTextColor(mTextColor);
		tvDistance.setTextColor(mTextColor);

		
		// Rows are recycled, so the distance must be cleared when there is no location, otherwise
		// a figure from the row's previous item would stay visible.
		if (mLocation != null) {
			tvDistance.setText(mNumberFormater
					.format(Utils.distance(mLocation.latitude,
							mLocation.longitude, item.getLatitude(),
							item.getLongitude(), 'K'))
							+" "+mDistanceUnit);
		} else {
			tvDistance.setText("");
			
		}
		
		// Only a non-empty image name builds a URL, from the article id and the file name.
		if (item.getImage() != null && item.getImage().length() > 0) {
			String url = "http://fr.places.example/upload/location/"+item.getArticleID()+"/"+item.getImage();
			ImageLoader.getInstance().displayImage(url, imv, options);
		}
		else {
			// Cancelling first stops a load still pending for this recycled ImageView from later
			// replacing the default image with a previous item's picture.
			ImageLoader.getInstance().cancelDisplayTask(imv);
			imv.setImageResource(R.drawable.bg_img_default);
		}
		
		return v;
	}
	
	public void setData(ArrayList<Place> lst) {
		this.lst = lst;
		notifyDataSetChanged();
	}
	

}
