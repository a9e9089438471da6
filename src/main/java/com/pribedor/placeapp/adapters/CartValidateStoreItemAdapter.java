/*
 * Read-only summary of cart lines for a confirmation step, showing title, reference, price,
 * shipping and quantity as text, with the same totals rules as the editable cart list. It holds
 * its own list and loads colour, currency, shipping settings and labels once in the constructor
 * before computing the totals. setData swaps the list and triggers a recount through the
 * overridden notifyDataSetChanged. removeItem changes the list without notifying, so callers
 * notify afterwards for the rows and totals to update.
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

import com.pribedor.placeapp.objects.CartStoreItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * Cart validation items adapter
 * 
 */
public class CartValidateStoreItemAdapter extends BaseAdapter {
	private Context cxt;
	private ArrayList<CartStoreItem> lst;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Used only until initConfigs sets the configured colour or the default blue.
	 */
	private int mTextColor = Color.WHITE;
	private double mDTotalItem, mDTotalShipping;
	private String mSCurrency;
	/**
	 * Shipping mode from the ShipType config: 1 charges each item's fee times its count, 2 charges
	 * a flat fee, 3 charges nothing.
	 */
	private int mIShipType;
	private double mDShipFeed, mDFreeShip;
	private String mSRef, mSPrice, mSVat, mSShipping, mSQuantity;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param items
	 */
	public CartValidateStoreItemAdapter(Context context,
			ArrayList<CartStoreItem> items) {
		this.cxt = context;
		this.lst = items;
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
		sum();
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list counts as empty here and in sum, but getItem and removeItem need a non-null
		// list.
		return lst != null ? lst.size() : 0;
	}

	@Override
	public CartStoreItem getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup vGroup) {

		// Inflated with no parent on every call, so convertView is never reused and the root's
		// layout parameters from a parent are not applied.
		View v = inflater.inflate(R.layout.item_cart_validate, null);
		CartStoreItem item = getItem(position);

		TextView tvTite = (TextView) v.findViewById(R.id.tv_title);
		TextView tvInventory = (TextView) v.findViewById(R.id.tv_inventory);
		TextView tvPrice = (TextView) v.findViewById(R.id.tv_price);
		TextView tvQuantity = (TextView) v.findViewById(R.id.tv_quantity);
		TextView tvShipping = (TextView) v.findViewById(R.id.tv_shipping);

		ImageView imv = (ImageView) v.findViewById(R.id.imv);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		if (item.getInventory() != null && item.getInventory().length() > 0) {
			tvInventory.setText(mSRef + item.getInventory());
			tvInventory.setTextColor(mTextColor);
			tvInventory.setVisibility(View.VISIBLE);
		} else {
			tvInventory.setVisibility(View.GONE);
		}

		if (item.getPrice() > 0) {
			if (item.getVat() > 0) {
				tvPrice.setText(mSPrice + item.getPrice() + mSCurrency + " ("
						+ mSVat + item.getVat() + " %)");
			} else {
				tvPrice.setText(mSPrice + item.getPrice() + mSCurrency);
			}
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setTextColor(mTextColor);
		} else {
			// INVISIBLE rather than GONE keeps the price line's space in the row layout.
			tvPrice.setVisibility(View.INVISIBLE);
		}

		if (mIShipType == 1 && item.getShipFeed() > 0) {
			tvShipping.setText("+" + item.getShipFeed() + mSCurrency
					+ " " + mSShipping);
			tvShipping.setVisibility(View.VISIBLE);
			tvShipping.setTextColor(mTextColor);
		} else {
			tvShipping.setVisibility(View.GONE);
		}

		tvShipping.setTextColor(mTextColor);

		tvQuantity.setTextColor(mTextColor);
		// Quantity is plain text here, e.g. "Quantity: 3", because this label ends with ": ".
		tvQuantity.setText(mSQuantity + item.getCount());
		tvTite.setSelected(true);
		tvInventory.setSelected(true);
		tvPrice.setSelected(true);
		
		if (item.getLogo() != null && item.getLogo().length() > 0) {
			String urlImage = "http://media.example/upload/itemstore/"+ item.getStoreID() + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(urlImage, imv, options);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}

		return v;
	}

	/**
	 * Replaces the list reference; notifyDataSetChanged then recomputes the totals before the rows
	 * refresh.
	 */
	public void setData(ArrayList<CartStoreItem> lst) {
		this.lst = lst;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The totals are recomputed before observers are notified, so a listener that reads
		// getTotal sees the new values.
		sum();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		sum();
		super.notifyDataSetInvalidated();
	}

	/**
	 * Initialize Configurations
	 */
	private void initConfigs() {
		// Missing keys fall back to the defaults passed here; a non-numeric shipping value makes
		// parseInt or parseDouble throw NumberFormatException.
		ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(cxt);
		String color = tAConfigs.getConfig("color_text");
		if (color != null) {
			mTextColor = Color.parseColor("#" + color);
		} else {
			mTextColor = cxt.getResources().getColor(R.color.color_blue);
		}
		mSCurrency = " " + tAConfigs.getConfig("DeviseSigle", "$");
		mIShipType = Integer.parseInt(tAConfigs.getConfig("ShipType", "-1"));
		mDShipFeed = Double.parseDouble(tAConfigs.getConfig("ShipFeed", "0"));
		mDFreeShip = Double.parseDouble(tAConfigs.getConfig("FreeShip", "0"));
	}

	/**
	 * Initialize Translation of items
	 */
	private void initTranslation() {
		TranslationsDataHelper mTATranslations = TranslationsDataHelper
				.getInstance(cxt);
		mSRef = mTATranslations.getTranslation("item_ref", "Ref:").getValue()
				+ " ";
		mSPrice = mTATranslations.getTranslation("item_price", "Prix:")
				.getValue() + " ";
		mSVat = mTATranslations.getTranslation("vat", "VAT").getValue() + " ";
		mSShipping = " "
				+ mTATranslations.getTranslation("shipping", "Shipping")
						.getValue();
		mSQuantity = mTATranslations.getTranslation("quantity", "Quantity")
				.getValue() + ": ";
	}

	/**
	 * Sum total of items
	 */
	private void sum() {
		// Iterates the list directly; a ShipType other than 1, 2 or 3 leaves both totals at 0.
		// Example in mode 2 with ShipFeed 5 and FreeShip 50: items totalling 40.0 pay 5.0
		// shipping, for a total of 45.0, while 50.0 or more pays no shipping.
		mDTotalItem = 0;
		mDTotalShipping = 0;
		if (lst != null && lst.size() > 0) {
			if (mIShipType == 1) {
				for (CartStoreItem item : lst) {
					mDTotalItem += (item.getPrice() * item.getCount());
					mDTotalShipping += item.getShipFeed() * item.getCount();
				}
			} else if (mIShipType == 2) {
				mDTotalShipping = mDShipFeed;
				for (CartStoreItem item : lst) {
					mDTotalItem += (item.getPrice() * item.getCount());
				}
			} else if (mIShipType == 3) {
				mDTotalShipping = 0;
				for (CartStoreItem item : lst) {
					mDTotalItem += (item.getPrice() * item.getCount());
				}
			}

			// A FreeShip of 0 disables the waiver; otherwise reaching the threshold zeroes
			// shipping in every mode.
			if (mDFreeShip > 0 && mDTotalItem >= mDFreeShip) {
				mDTotalShipping = 0;
			}
		}
	}

	public double getTotalItem() {
		return mDTotalItem;
	}

	public double getTotalShipping() {
		return mDTotalShipping;
	}

	public double getTotal() {
		return (mDTotalItem + mDTotalShipping);
	}

	public void removeItem(int pos) {
		// Positions outside the list are ignored. The totals and rows stay as they were until
		// notifyDataSetChanged is called.
		if (pos >= 0 && pos < lst.size()) {
			lst.remove(pos);
		}

	}

}
