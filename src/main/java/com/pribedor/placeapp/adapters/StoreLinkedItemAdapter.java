/*
 * Binds a list of StoreItem objects to rows built from a layout the caller chooses. Each row shows
 * a title, an optional reference line, an optional price line and a logo loaded from the network.
 * The constructor reads the text color and currency from ConfigsDataHelper once, and reads the
 * reference and price labels from TranslationsDataHelper once, so later changes only show in a new
 * adapter. getView reuses recycled rows and rewrites every field on each bind. setData and remove
 * change the backing list and then refresh the attached view.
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

import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

public class StoreLinkedItemAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * The list is held by reference and not copied, so remove and setData act on the caller's
	 * list. A null list gives a count of zero, but getItem would throw on it.
	 */
	private List<StoreItem> items;

	/**
	 * The two label prefixes end with a space added in initTranslation. The currency suffix is
	 * appended straight after the number, with no space.
	 */
	private String mSRef, mSPrice, mSCurrency;
	private int mTextColor = Color.WHITE;
	/**
	 * Any layout passed in must contain tv_title and imv, because getView uses them without a null
	 * check. The other three text views are optional.
	 */
	private int layoutResId;

	public StoreLinkedItemAdapter(Context context, List<StoreItem> items) {
		this(context, items, R.layout.item_store_item);
	}

	public StoreLinkedItemAdapter(Context context, List<StoreItem> items,
			int resId) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		initConfigs();
		initTranslation();
		// Clears the memory cache of the shared ImageLoader singleton, which affects every other
		// user of it, not just this adapter.
		ImageLoader.getInstance().clearMemoryCache();
		this.layoutResId = resId;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public StoreItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
		}
		final StoreItem item = getItem(position);
		final TextView tvTite = (TextView) convertView
				.findViewById(R.id.tv_title);
		final TextView tvIntroduc = (TextView) convertView
				.findViewById(R.id.tv_introduce);
		final TextView mTvPrice = (TextView) convertView.findViewById(R.id.tv_price);
		final TextView mTvShipping = (TextView) convertView.findViewById(R.id.tv_shipping);
		final ImageView imv = (ImageView) convertView.findViewById(R.id.imv);
		tvTite.setText(item.getTitle());
		tvTite.setLines(2);
		tvTite.setTextColor(mTextColor);
		// A layout without tv_introduce skips this block. A null or empty inventory hides the
		// line, so no bare label is shown.
		if (tvIntroduc != null) {
			if (item.getInventory() !=null && item.getInventory() .length() > 0) {
				tvIntroduc.setText(mSRef + item.getInventory());
				tvIntroduc.setTextColor(mTextColor);
				tvIntroduc.setVisibility(View.VISIBLE);
			}
			else {
				tvIntroduc.setVisibility(View.GONE);
			}
			tvIntroduc.setSelected(true);
		}
		
		if (mTvPrice != null) {
			// A price of zero or less hides the line. For example, with the labels "Prix: " and
			// "$", a price of 12 shows as "Prix: 12$".
			if (item.getPrice() > 0) {
				mTvPrice.setText(mSPrice + item.getPrice() + mSCurrency);
				mTvPrice.setVisibility(View.VISIBLE);
				mTvPrice.setTextColor(mTextColor);
			}
			else {
				mTvPrice.setVisibility(View.GONE);
			}
			mTvPrice.setSelected(true);
			
		}
		
		if (mTvShipping != null) {
			// Shipping is hidden here whatever the item holds.
			mTvShipping.setVisibility(View.GONE);
			
			mTvShipping.setSelected(true);
		}
		
		tvTite.setSelected(true);
		// Resetting to the default drawable first keeps a recycled row from briefly showing the
		// previous item's logo.
		imv.setImageResource(R.drawable.bg_img_default);
		// The URL joins the item's store ID and logo name. An empty logo still gives a non-empty
		// URL, so the empty-URI placeholder does not apply here.
		String url = "http://fr.store.example/upload/itemstore/"
				+ item.getStoreID() + "/" + item.getLogo();
		
		
		ImageLoader.getInstance().displayImage(url, imv, options);
		return convertView;
	}

	public void remove(StoreItem item) {
		items.remove(item);
		notifyDataSetChanged();
	}

	public void setData(List<StoreItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	private void initConfigs() {
		ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			// The config holds hex digits without the hash, so "FF0000" becomes "#FF0000". A value
			// parseColor cannot read makes it throw, and the constructor fails.
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		mSCurrency = tAConfigs.getConfig("DeviseSigle", "$");
	}

	private void initTranslation() {
		TranslationsDataHelper mTATranslations = TranslationsDataHelper.getInstance(context);
		mSRef = mTATranslations.getTranslation("item_ref", "Ref:").getValue() + " ";
		mSPrice = mTATranslations.getTranslation("item_price", "Prix:").getValue() + " ";
	}

}
