/*
 * Displays cart lines with title, reference, price, per-item shipping and an editable quantity,
 * and keeps running totals of item cost and shipping. Configuration and translated labels are
 * loaded in the constructor before the first sum, because sum reads the shipping mode and fees
 * they set. Each quantity edit writes the new count into the item, recomputes the totals and then
 * calls onChange. The remove icon calls onDelete. Both hooks are empty in this class, so a
 * subclass supplies the reaction. The overridden notify methods re-run sum so the totals follow
 * list changes made through the adapter.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
 * Cart items adapter
 * 
 */
public class CartStoreItemAdapter extends
		ArrayAdapter<CartStoreItem> {

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Used only until initConfigs replaces it with the configured colour or the default blue.
	 */
	private int mTextColor = Color.WHITE;
	private double mDTotalItem, mDTotalShipping;
	private String mSCurrency;
	private int mIShipType;
	/**
	 * mDShipFeed is the flat fee charged in shipping mode 2; mDFreeShip is the item total at which
	 * shipping is waived, and 0 disables that rule.
	 */
	private double mDShipFeed, mDFreeShip;
	private String mSRef, mSPrice, mSVat,mSShipping,mSQuantity;
	private ArrayList<CartStoreItem> listItemCurrent;
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param items
	 */
	public CartStoreItemAdapter(Context context,
			ArrayList<CartStoreItem> items) {
		super(context, R.layout.item_cart, items);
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
		// Holds the same list reference handed to the constructor; getAllItem returns it
		// unchanged.
		listItemCurrent = items;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Every call inflates a fresh row, so the TextWatchers added below never pile up on a
		// recycled EditText.
		View v = inflater.inflate(R.layout.item_cart, parent, false);
		CartStoreItem item = getItem(position);

		TextView tvTite = (TextView) v.findViewById(R.id.tv_title);
		TextView tvInventory = (TextView) v
				.findViewById(R.id.tv_inventory);
		TextView tvPrice = (TextView) v.findViewById(R.id.tv_price);
		TextView tvQuantity = (TextView) v
				.findViewById(R.id.tv_quantity);
		TextView tvShipping = (TextView) v
				.findViewById(R.id.tv_shipping);
		EditText edtQuantity = (EditText) v
				.findViewById(R.id.edt_quantity);

		ImageView imvRemove = (ImageView) v
				.findViewById(R.id.imv_remove);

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

		// A price of 0 or less hides the price line entirely; VAT is appended only when positive.
		if (item.getPrice() > 0) {
			if (item.getVat() > 0) {
				tvPrice.setText(mSPrice + item.getPrice()
						+ mSCurrency + " (" + mSVat + item.getVat()
						+ " %)");
			} else {
				tvPrice.setText(mSPrice + item.getPrice()
						+ mSCurrency);
			}
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setTextColor(mTextColor);
		} else {
			tvPrice.setVisibility(View.GONE);
		}

		// The per-item shipping line appears only in mode 1, the one mode where sum charges per
		// item.
		if (mIShipType == 1 && item.getShipFeed() > 0) {
			tvShipping.setText("+" + item.getShipFeed()
					+ mSCurrency + " " + mSShipping);
			tvShipping.setVisibility(View.VISIBLE);
			tvShipping.setTextColor(mTextColor);
		} else {
			tvShipping.setVisibility(View.GONE);
		}

		edtQuantity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}	

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		edtQuantity.setTag(position);
		tvShipping.setTextColor(mTextColor);
		
		tvQuantity.setTextColor(mTextColor);
		tvQuantity.setText(mSQuantity);
		tvTite.setSelected(true);
		tvInventory.setSelected(true);
		tvPrice.setSelected(true);
		
		if (item.getLogo() != null && item.getLogo().length() > 0) {
			String urlImage = "http://media.example/upload/itemstore/"
					+ item.getStoreID() + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(urlImage, imv, options);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}

		imvRemove.setTag(position);
		imvRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete(position);
			}
		});

		// The current count is written before the quantity watcher is attached, so filling the
		// field does not trigger sum or onChange.
		edtQuantity.setText("" + item.getCount());
		edtQuantity.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Empty text counts as 0. Text that Integer.parseInt rejects, such as a number too
				// large for an int, throws and is swallowed, so the item's count and the totals
				// stay as they were. Example: clearing the field and typing 3 sets the count to 0
				// and then to 3, recomputing the totals each time.
				try {
					CartStoreItem item = getItem(position);
					int value = 0;
					if (s.length() == 0) {
						value = 0;
					} else if (s.length() > 0) {
						value = Integer.parseInt(s.toString());
					}
					item.setCount(value);
					sum();
					onChange(position, value);
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}	

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		edtQuantity.setTag(position);
		return v;
	}

	/**
	 * Receives the row position when the remove icon is tapped; it does nothing in this class.
	 */
	public void onDelete(int pos) {

	}

	/**
	 * Runs after a quantity edit has already updated the item and the totals; it does nothing in
	 * this class.
	 */
	public void onChange(int pos, int count) {

	}

	@Override
	public void notifyDataSetChanged() {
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
		// Each lookup passes a default. Integer.parseInt and Double.parseDouble throw
		// NumberFormatException if a stored shipping value is not numeric.
		ConfigsDataHelper tAConfigs = ConfigsDataHelper
				.getInstance(getContext());
		String color = tAConfigs.getConfig("color_text");
		if (color != null) {
			mTextColor = Color.parseColor("#" + color);
		} else {
			mTextColor = getContext().getResources().getColor(
					R.color.color_blue);
		}
		// The currency sign gets a leading space so it reads as "12.5 $" after a price.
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
				.getInstance(getContext());
		// Each label already carries its separating space, so values are appended directly, e.g.
		// "Ref: " followed by the inventory code.
		mSRef = mTATranslations.getTranslation("item_ref", "Ref:").getValue()
				+ " ";
		mSPrice = mTATranslations.getTranslation("item_price", "Prix:")
				.getValue() + " ";
		mSVat = mTATranslations.getTranslation("vat", "VAT").getValue() + " ";
		mSShipping = " " + mTATranslations.getTranslation("shipping","Shipping").getValue();
		mSQuantity = mTATranslations.getTranslation("quantity", "Quantity").getValue() + " ";
	}

	/**
	 * Sum total of items
	 */
	public void sum() {
		// The totals are reset first, so an empty list or a ShipType other than 1, 2 or 3
		// (including the -1 default) leaves both at 0. Example in mode 1: two units at 10.0 each
		// with a 1.5 fee give items 20.0 and shipping 3.0. With FreeShip 20, the threshold test
		// below then zeroes shipping because 20.0 >= 20.
		mDTotalItem = 0;
		mDTotalShipping = 0;
		if (getCount() > 0) {
			if (mIShipType == 1) {
				for (int i = 0; i < getCount(); i++) {
					CartStoreItem item = getItem(i);
					mDTotalItem += (item.getPrice() * item.getCount());
					mDTotalShipping += item.getShipFeed() * item.getCount();
				}
			} else if (mIShipType == 2) {
				// Mode 2 charges the flat ShipFeed once, whatever the number of items.
				mDTotalShipping = mDShipFeed;
				for (int i = 0; i < getCount(); i++) {
					CartStoreItem item = getItem(i);
					mDTotalItem += (item.getPrice() * item.getCount());
				}
			} else if (mIShipType == 3) {
				mDTotalShipping = 0;
				for (int i = 0; i < getCount(); i++) {
					CartStoreItem item = getItem(i);
					mDTotalItem += (item.getPrice() * item.getCount());
				}
			}

			// A FreeShip of 0 disables the waiver; otherwise shipping drops to 0 once the item
			// total reaches the threshold.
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

	/**
	 * Reflects the last sum call, which runs on construction, on each quantity edit and on each
	 * notify.
	 */
	public double getTotal() {
		return (mDTotalItem + mDTotalShipping);
	}
	public ArrayList<CartStoreItem> getAllItem(){
		return listItemCurrent;
	}

}
