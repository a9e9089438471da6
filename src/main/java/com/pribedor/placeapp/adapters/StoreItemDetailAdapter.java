/*
 * Builds one ViewPager page per StoreItem, showing its title, reference, price with any shipping
 * fee, HTML description and picture, plus buttons for more info, file, video, sound, share, cart
 * and linked items. The constructor reads config colors, flags and translated labels once, and
 * instantiateItem uses them on every page it builds. Each built page is kept in views under its
 * position until destroyItem drops it. increaseTextSize records a step and a running total;
 * notifyDataSetChanged applies the step to the kept pages, and pages built later start from the
 * total. The file, video, sound and cart buttons share the onClick below, which reads a URL or
 * item from the button's tag, and finished image loads come back through onLoadingComplete.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.StoreItemDetailActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.dialogs.DownloadFileDialog;
import com.pribedor.placeapp.objects.CartStoreItem;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.HtmlImageGetter;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class StoreItemDetailAdapter extends PagerAdapter implements
		OnClickListener, ImageLoadingListener {
	private LayoutInflater inflater;
	private List<StoreItem> lst;
	private DisplayImageOptions options;
	private Activity cxt;
	/**
	 * Pages now attached to the pager, keyed by position. instantiateItem adds to it, destroyItem
	 * removes from it, and notifyDataSetChanged resizes the text of each entry.
	 */
	SparseArray<View> views = new SparseArray<>();
	ConfigsDataHelper mTAConfigs;
	private int mTextColor;
	private int mbtnTextColor;
	private String normalColor;
	private String pressedColor;
	private String mSCurrency;
	private String mSRef;
	private String mSPrice;
	private String mSMoreInfo;
	private String mSFile;
	private String mSVideoView;
	private String mSSound;
	private String mSAddCart;
	private CartAlertDialog mCartAlertDialog;
	private String mSShipping;
	private String mShare;
	private int mShipType;
	/**
	 * Pending step in dp that has not yet reached the kept pages. notifyDataSetChanged applies it
	 * and then resets it to 0.
	 */
	private float sizeIncrease;
	/**
	 * Sum in dp of the accepted steps. instantiateItem adds it to the layout's own text sizes, so
	 * a newly built page matches the pages already shown.
	 */
	private float totalSizeIncrease;
	/**
	 * Set in initConfigs. It is one of the conditions for showing the add-to-cart button.
	 */
	private boolean isAddCard = false;
	/**
	 * Placeholder size given to every picture before its bitmap arrives. onLoadingComplete
	 * replaces it with a size that keeps the bitmap's aspect ratio.
	 */
	private LinearLayout.LayoutParams mDefaultImageLayout;

	public StoreItemDetailAdapter(Activity activity, List<StoreItem> lst) {
		super();
		this.cxt = activity;
		this.lst = lst;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Caches images in memory and on disc, and shows the default drawable while loading, on
		// failure and for an empty URI.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Both calls must run before any page is built, because instantiateItem reads the colors,
		// flags and labels they set.
		initConfigs();
		initTranslations();
		// Screen width less 20 dp, at two thirds height. For example, 720 px at density 2 gives
		// 720 - 40 = 680 px wide and 680 * 2 / 3 = 453 px high (integer division).
		int imageWidth = IApplication.SCREEN_WIDTH
				- (int) Utils.convertDpToPixel(20, activity);
		mDefaultImageLayout = new LinearLayout.LayoutParams(imageWidth,
				imageWidth * 2 / 3);
	}

	public float getTotalSizeIncrease() {
		return totalSizeIncrease;
	}

	/**
	 * A negative step shrinks the text. The total is raised before notifyDataSetChanged checks the
	 * limit, and it may be taken back there.
	 */
	public void increaseTextSize(float sizeIncrease) {
		this.totalSizeIncrease += sizeIncrease;
		this.sizeIncrease = sizeIncrease;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reads as a pager with no pages.
		return lst != null ? lst.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == ((View) arg1);
	}

	public StoreItem getItem(int position) {
		return lst.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object o) {
		View view = (View) o;
		((ViewPager) collection).removeView(view);
		// Removing the entry keeps notifyDataSetChanged from touching a page the pager has already
		// dropped.
		views.remove(position);
	}

	@Override
	public void notifyDataSetChanged() {
		for (int i = 0; i < views.size(); i++) {
			int key = views.keyAt(i);
			View view = views.get(key);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			TextView tvInventory = (TextView) view
					.findViewById(R.id.tv_inventory);
			TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
			TextView tvShipping = (TextView) view
					.findViewById(R.id.tv_shipping);
			TextView tvDescription = (TextView) view
					.findViewById(R.id.tv_decription);
			// When shrinking and any of the five texts has already fallen to 3 px or less, the
			// views are left as they are and the refused step is taken back from totalSizeIncrease
			// (once), so pages built later are not made smaller than the ones already shown.
			if (sizeIncrease < 0
					&& Utils.min(tvTitle.getTextSize(),
							tvInventory.getTextSize(), tvPrice.getTextSize(),
							tvShipping.getTextSize(),
							tvDescription.getTextSize()) <= 3) {
				totalSizeIncrease -= sizeIncrease;
				sizeIncrease = 0;
			} else if (sizeIncrease != 0) {
				// Each size is read back in px, converted to dp, moved by the step and set again
				// in dp. For example, 24 px at density 1.5 is 16 dp; with a step of 2 it becomes
				// 18 dp, which is 27 px.
				tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						Utils.convertPixelsToDp(tvTitle.getTextSize(), cxt)
								+ sizeIncrease);
				tvInventory.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						Utils.convertPixelsToDp(tvInventory.getTextSize(), cxt)
								+ sizeIncrease);
				tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						Utils.convertPixelsToDp(tvPrice.getTextSize(), cxt)
								+ sizeIncrease);
				tvShipping.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						Utils.convertPixelsToDp(tvShipping.getTextSize(), cxt)
								+ sizeIncrease);
				tvDescription
						.setTextSize(
								TypedValue.COMPLEX_UNIT_DIP,
								Utils.convertPixelsToDp(
										tvDescription.getTextSize(), cxt)
										+ sizeIncrease);
			}
		}
		// Reset so that a later notifyDataSetChanged from elsewhere does not apply the same step a
		// second time.
		sizeIncrease = 0;
		// getItemPosition is not overridden, so PagerAdapter keeps the existing pages rather than
		// rebuilding them. That is why the sizes above are changed in place.
		super.notifyDataSetChanged();
	}

	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		final StoreItem item = getItem(position);
		View v = inflater.inflate(R.layout.item_store_item_detail, container,
				false);
		GridView linkedItemsGridView = (GridView) v
				.findViewById(R.id.grid_linked_item);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		TextView tvInventory = (TextView) v.findViewById(R.id.tv_inventory);
		TextView tvPrice = (TextView) v.findViewById(R.id.tv_price);
		TextView tvShipping = (TextView) v.findViewById(R.id.tv_shipping);
		TextView tvDescription = (TextView) v.findViewById(R.id.tv_decription);

		// The layout's sizes plus the whole accepted total give new pages the same size as the
		// kept pages, which received the same steps one at a time.
		tvTitle.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				Utils.convertPixelsToDp(tvTitle.getTextSize(), cxt)
						+ totalSizeIncrease);
		tvInventory.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				Utils.convertPixelsToDp(tvInventory.getTextSize(), cxt)
						+ totalSizeIncrease);
		tvPrice.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				Utils.convertPixelsToDp(tvPrice.getTextSize(), cxt)
						+ totalSizeIncrease);
		tvShipping.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				Utils.convertPixelsToDp(tvShipping.getTextSize(), cxt)
						+ totalSizeIncrease);
		tvDescription.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				Utils.convertPixelsToDp(tvDescription.getTextSize(), cxt)
						+ totalSizeIncrease);

		Button btnMore = (Button) v.findViewById(R.id.btn_more);
		Button btnFile = (Button) v.findViewById(R.id.btn_file);
		Button mBtnVideo = (Button) v.findViewById(R.id.btn_view_video);
		Button btnSound = (Button) v.findViewById(R.id.btn_sound);
		Button btnAddCart = (Button) v.findViewById(R.id.btn_add_cart);
		Button btnLinkedItems = (Button) v.findViewById(R.id.btn_linked_item);
		Button btnShare = (Button) v.findViewById(R.id.btn_share);
		ImageView imvLogo = (ImageView) v.findViewById(R.id.imv);
		tvTitle.setText(item.getTitle());
		tvTitle.setTextColor(mTextColor);
		tvTitle.setSelected(true);
		// Shown only for a non-empty value. mSRef already ends with a space.
		if (item.getInventory() != null && item.getInventory().length() > 0) {
			tvInventory.setText(mSRef + item.getInventory());
			tvInventory.setVisibility(View.VISIBLE);
			tvInventory.setTextColor(mTextColor);
		} else {
			tvInventory.setVisibility(View.GONE);
		}
		// A price of zero or less hides the price line.
		if (item.getPrice() > 0) {
			tvPrice.setText(mSPrice + item.getPrice() + mSCurrency);
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setTextColor(mTextColor);
		} else {
			tvPrice.setVisibility(View.GONE);
		}
		// With ShipType 1 and a positive fee, the fee is appended to the price text. The result
		// reads: label, price, currency, three spaces, plus sign, fee, currency, two spaces,
		// shipping label.
		if (item.getShipFeed() > 0 && mShipType == 1) {
			tvPrice.append("   +" + item.getShipFeed() + mSCurrency + " "
					+ mSShipping);
		}
		// The shipping view is always hidden; any fee is shown inside the price text instead.
		tvShipping.setVisibility(View.GONE);
		if (item.getDescription() != null && item.getDescription().length() > 0) {
			tvDescription.setTextColor(mTextColor);
			// CRLF is replaced before LF so each Windows line end becomes a single break rather
			// than leaving a stray CR. HtmlImageGetter supplies any inline images, and
			// LinkMovementMethod makes the links clickable.
			tvDescription
					.setText(
							Html.fromHtml(
									item.getDescription()
											.replaceAll("\r\n", "<br/>")
											.replaceAll("\n", "<br/>"),
									new HtmlImageGetter(tvDescription), null),
							BufferType.SPANNABLE);
			tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
			tvDescription.setVisibility(View.VISIBLE);
		} else {
			tvDescription.setVisibility(View.GONE);
		}
		// The placeholder size is set on every page first, so a page without a logo or a load
		// still in progress has a fixed size.
		imvLogo.setLayoutParams(mDefaultImageLayout);
		if (item.getLogo() != null && item.getLogo().length() > 0) {
			// The file URL is the upload base plus the store id and the file name. The video, file
			// and sound buttons build their URLs the same way.
			String url = "http://fr.placestore.example/upload/itemstore/"
					+ item.getStoreID() + "/" + item.getLogo();
			// Passing this as listener routes the finished bitmap to onLoadingComplete, which
			// resizes the view.
			ImageLoader.getInstance().displayImage(url, imvLogo, options, this);
			imvLogo.setVisibility(View.VISIBLE);
		} else {
			imvLogo.setVisibility(View.GONE);
			imvLogo.setImageResource(R.drawable.bg_img_default);
		}
		if (item.getUrl() != null && item.getUrl().length() > 0) {
			btnMore.setText(mSMoreInfo);
			btnMore.setVisibility(View.VISIBLE);
			btnMore.setTag(item.getUrl());
			btnMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item is looked up again through the captured position when the button is
					// clicked.
					StoreItem item = getItem(position);
					Intent i = new Intent(cxt, BrowserActivity.class);
					i.putExtra("_url", item.getUrl());
					i.putExtra("_title", item.getTitle());
					cxt.startActivity(i);
				}
			});
			btnMore.setTextColor(mbtnTextColor);
			// setBackground exists from API 16; older versions use setBackgroundDrawable. Each
			// button gets its own new IStateListDrawable.
			if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
				btnMore.setBackground(new IStateListDrawable(normalColor,
						pressedColor));
			} else {
				btnMore.setBackgroundDrawable(new IStateListDrawable(
						normalColor, pressedColor));
			}
		} else {
			btnMore.setTag(null);
			btnMore.setOnClickListener(null);
			btnMore.setVisibility(View.GONE);
		}
		if (item.getVideo() != null && item.getVideo().length() > 0) {
			mBtnVideo.setText(mSVideoView);
			// The tag holds the full URL that onClick reads. When there is no video, the tag and
			// listener are cleared instead.
			mBtnVideo
					.setTag("http://fr.placestore.example/upload/itemstore/"
							+ item.getStoreID() + "/" + item.getVideo());
			mBtnVideo.setOnClickListener(this);
			mBtnVideo.setVisibility(View.VISIBLE);
			mBtnVideo.setTextColor(mbtnTextColor);
			if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
				mBtnVideo.setBackground(new IStateListDrawable(normalColor,
						pressedColor));
			} else {
				mBtnVideo.setBackgroundDrawable(new IStateListDrawable(
						normalColor, pressedColor));
			}
		} else {
			mBtnVideo.setTag(null);
			mBtnVideo.setOnClickListener(null);
			mBtnVideo.setVisibility(View.GONE);
		}
		if (item.getFile() != null && item.getFile().length() > 0) {
			btnFile.setText(mSFile);
			btnFile.setTag("http://fr.placestore.example/upload/itemstore/"
					+ item.getStoreID() + "/" + item.getFile());
			btnFile.setOnClickListener(this);
			btnFile.setVisibility(View.VISIBLE);
			btnFile.setTextColor(mbtnTextColor);
			if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
				btnFile.setBackground(new IStateListDrawable(normalColor,
						pressedColor));
			} else {
				btnFile.setBackgroundDrawable(new IStateListDrawable(
						normalColor, pressedColor));
			}
		} else {
			btnFile.setTag(null);
			btnFile.setOnClickListener(null);
			btnFile.setVisibility(View.GONE);
		}
		if (item.getSound() != null && item.getSound().length() > 0) {
			btnSound.setText(mSSound);
			btnSound.setTag("http://fr.placestore.example/upload/itemstore/"
					+ item.getStoreID() + "/" + item.getSound());
			btnSound.setOnClickListener(this);
			btnSound.setVisibility(View.VISIBLE);
			btnSound.setTextColor(mbtnTextColor);
			if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
				btnSound.setBackground(new IStateListDrawable(normalColor,
						pressedColor));
			} else {
				btnSound.setBackgroundDrawable(new IStateListDrawable(
						normalColor, pressedColor));
			}
		} else {
			btnSound.setTag(null);
			btnSound.setOnClickListener(null);
			btnSound.setVisibility(View.GONE);
		}
		// The cart button is shown only when isAddCard is set and the item's store id equals some
		// StoreIdN (N from 1 to 10) whose MagasinTypeIdN is 10 or 11. For example, StoreId3 equal
		// to the item's store with MagasinTypeId3 = 11 shows it. A later match overwrites an
		// earlier one, and missing keys read as "0".
		boolean checkIsShowButtonCart = false;
		if (isAddCard) {
			int mType = -1;
			for (int i = 1; i <= 10; i++) {
				if (item.getStoreID() == Integer.parseInt(mTAConfigs
						.getConfig("StoreId" + i, "0"))) {
					mType = Integer.parseInt(mTAConfigs.getConfig(
							"MagasinTypeId" + i, "0"));
				}
			}
			if (mType == 10 || mType == 11) {
				checkIsShowButtonCart = true;
			}
		}

		btnShare.setTextColor(mbtnTextColor);
		btnShare.setText(mShare);
		btnShare.setTag(item);

		// The item is looked up by the captured position, not taken from the tag.
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener set, share clicks do nothing.
				if (mShareItemListener != null) {
					mShareItemListener.onShare(getItem(position), position);
				}
			}
		});
		if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
			btnShare.setBackground(new IStateListDrawable(normalColor,
					pressedColor));
		} else {
			btnShare.setBackgroundDrawable(new IStateListDrawable(normalColor,
					pressedColor));
		}

		if (checkIsShowButtonCart) {
			btnAddCart.setText(mSAddCart);
			btnAddCart.setVisibility(View.VISIBLE);
			btnAddCart.setTextColor(mbtnTextColor);
			btnAddCart.setOnClickListener(this);
			// onClick casts this tag to StoreItem to get the ID it adds to the cart.
			btnAddCart.setTag(item);
			if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
				btnAddCart.setBackground(new IStateListDrawable(normalColor,
						pressedColor));
			} else {
				btnAddCart.setBackgroundDrawable(new IStateListDrawable(
						normalColor, pressedColor));
			}
		} else {
			btnAddCart.setVisibility(View.GONE);
			btnAddCart.setOnClickListener(null);
		}

		// With no linked items, the grid is hidden.
		if (item.getLinkedItems().size() == 0) {
			linkedItemsGridView.setVisibility(View.GONE);
		} else {
			linkedItemsGridView.setVisibility(View.VISIBLE);
			linkedItemsGridView.setAdapter(new StoreLinkedItemAdapter(cxt, item
					.getLinkedItems(), R.layout.item_store_item_grid2));
			// Tapping a linked item opens the detail screen with that item's index as the start
			// position and the whole linked list.
			linkedItemsGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					StoreItem item = getItem(position);
					Intent i = new Intent(cxt, StoreItemDetailActivity.class);
					i.putExtra("position", pos);
					i.putExtra("_base_id", item.getStoreID());
					i.putExtra("_sub_cate_id", item.getSubCategoryID());
					i.putExtra("items", item.getLinkedItems());
					cxt.startActivity(i);
				}
			});
			btnLinkedItems.setTextColor(mbtnTextColor);
			if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
				btnLinkedItems.setBackground(new IStateListDrawable(
						normalColor, pressedColor));
			} else {
				btnLinkedItems.setBackgroundDrawable(new IStateListDrawable(
						normalColor, pressedColor));
			}
			// This button opens the linked list in mode 2, using the current item's title.
			btnLinkedItems.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StoreItem item = getItem(position);
					Intent i = new Intent(cxt, StoreItemDetailActivity.class);
					i.putExtra("_mode", 2);
					i.putExtra("_sub_cate_id", item.getSubCategoryID());
					i.putExtra("items", item.getLinkedItems());
					i.putExtra("title", item.getTitle());
					cxt.startActivity(i);
				}
			});
		}

		((ViewPager) container).addView(v);
		// The page is stored under its position only after it is added, so notifyDataSetChanged
		// sees only pages that are attached.
		views.put(position, v);
		return v;
	}

	private int calculateCollums() {
		float density = Utils.convertDpToPixel(84, cxt);
		int numCols = (int) (cxt.getWindowManager().getDefaultDisplay()
				.getWidth() / density);
		if (numCols % 3 != 0) {
			if (numCols > 6) {
				numCols = numCols / 3 * 3;
			} else {
				numCols = 3;
			}
		}
		return numCols;
	}

	@Override
	public void onClick(View v) {
		// The file, video, sound and cart buttons share this listener, so it branches on the
		// clicked view's id. A null tag makes the button do nothing.
		if (v.getId() == R.id.btn_file) {
			if (v.getTag() != null) {
				DownloadFileDialog mDownloadFileDialog = new DownloadFileDialog(
						cxt, v.getTag().toString());
				mDownloadFileDialog.performDownload();
			}
		} else if (v.getId() == R.id.btn_view_video) {
			if (v.getTag() != null) {
				Uri myUri = Uri.parse(v.getTag().toString());// Create the URI
																// from the
																// media path
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "video/*");// Set the MimeType
				try {
					cxt.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		} else if (v.getId() == R.id.btn_sound) {
			if (v.getTag() != null) {
				Uri myUri = Uri.parse(v.getTag().toString());// Create the URI
																// from the
																// media path
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(myUri, "audio/*");// Set the MimeType
				cxt.startActivity(intent);
			}
		} else if (v.getId() == R.id.btn_add_cart) {
			// addCart is called only if the id is not in the cart yet, so an item already there is
			// not added again. The toast covers only failures inside the try block.
			boolean isExits = false;
			StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(
					cxt);
			try {
				ArrayList<CartStoreItem> list = mTAStoreItems
						.getCartStoreItems();
				// Each cart row's ID is compared with the tagged item's ID, and the loop stops at
				// the first match. An empty cart skips the loop and adds the item directly.
				if (list.size() > 0) {
					for (CartStoreItem item : list) {
						if (item.getID() == ((StoreItem) v.getTag()).getID()) {
							isExits = true;
							break;
						} else {
							isExits = false;
						}
					}
					if (!isExits) {
						mTAStoreItems.addCart(((StoreItem) v.getTag()).getID());
					}
				} else {
					mTAStoreItems.addCart(((StoreItem) v.getTag()).getID());
				}
				// The alert appears whether the item was just added or was already in the cart.
				showCartAlert();
			} catch (Exception e) {
				MessageManager.showToast(cxt, "Adding to cart was unsuccessful!");
			}

		}
	}

	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		cxt.startActivity(it);
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
		int imageWidth = IApplication.SCREEN_WIDTH
				- (int) Utils.convertDpToPixel(20, cxt);
		// The height keeps the bitmap's aspect ratio at the fixed width. Multiplying before
		// dividing keeps the precision: an 800x600 bitmap at a width of 680 gives 680 * 600 / 800
		// = 510.
		int imageHeight = bitmap.getHeight() * imageWidth / bitmap.getWidth();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				imageWidth, imageHeight);
		v.setLayoutParams(layoutParams);
		v.requestLayout();
		((ImageView) v).setImageBitmap(bitmap);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
	}

	/**
	 * Colors from config are hex digits without '#'. Color.parseColor throws on a malformed value.
	 * A missing ShipType reads as -1, as in the cart adapters.
	 */
	private void initConfigs() {
		mTAConfigs = ConfigsDataHelper.getInstance(cxt);
		String value = mTAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = cxt.getResources().getColor(R.color.color_blue);
		}
		value = mTAConfigs.getConfig("color_nav_text");
		if (value != null) {
			mbtnTextColor = Color.parseColor("#" + value);
		} else {
			mbtnTextColor = cxt.getResources().getColor(R.color.color_blue);
		}
		// Either color may be null here; both are passed to IStateListDrawable as they are.
		normalColor = mTAConfigs.getConfig("color_nav", null);
		pressedColor = mTAConfigs.getConfig("color_active", null);
		mSCurrency = mTAConfigs.getConfig("DeviseSigle", "$");
		// The cart needs PlaceIsMCom to be exactly "true" and the static isCard flag to be set.
		// Both are read once here, so later changes to either do not reach this adapter.
		isAddCard = mTAConfigs.getConfig("PlaceIsMCom", "false").equals("true")
				&& DashboardFragmentActivity.isCard;
		// The value is read once here; instantiateItem appends the fee only when it equals 1.
		mShipType = Integer.parseInt(mTAConfigs.getConfig("ShipType", "-1"));
	}

	private void initTranslations() {
		TranslationsDataHelper mTATranslations = TranslationsDataHelper
				.getInstance(cxt);
		// The reference and price labels end with a space and the shipping label starts with one,
		// so instantiateItem concatenates them without separators. The second argument of each
		// lookup is the fallback text.
		mSRef = mTATranslations.getTranslation("item_ref", "Ref:").getValue()
				+ " ";
		mSPrice = mTATranslations.getTranslation("item_price", "Prix:")
				.getValue() + " ";
		mSMoreInfo = mTATranslations.getTranslation("more_info",
				"More information").getValue();
		mSFile = mTATranslations.getTranslation("item_file", "File").getValue();
		mSVideoView = mTATranslations.getTranslation("view_video", "View video")
				.getValue();
		mSSound = mTATranslations.getTranslation("sound", "Sound").getValue();
		mSAddCart = mTATranslations.getTranslation("add_cart", "Add to cart")
				.getValue();
		mSShipping = " "
				+ mTATranslations.getTranslation("shipping", "Shipping")
						.getValue();
		mShare = mTATranslations.getTranslation("share", "Share").getValue();
	}

	/**
	 * At most one cart alert is shown at a time. If the current one is showing, nothing happens;
	 * otherwise the old one is dismissed and replaced.
	 */
	private void showCartAlert() {
		if (mCartAlertDialog != null) {
			if (mCartAlertDialog.isShowing()) {
				return;
			} else {
				mCartAlertDialog.dismiss();
				mCartAlertDialog = null;
			}
		}
		mCartAlertDialog = new CartAlertDialog(cxt);
		mCartAlertDialog.show();
	}

	/**
	 * Null until setOnShareItemListener is called.
	 */
	private ShareItemListener mShareItemListener;

	public void setOnShareItemListener(ShareItemListener listener) {
		this.mShareItemListener = listener;
	}

	/**
	 * Receives the shared item and its pager position.
	 */
	public static interface ShareItemListener {
		public void onShare(StoreItem item, int position);
	}

}
