/*
 * Shows store items one per page in a ViewPager, starting at the position passed in the intent,
 * with a menu for sharing (SMS, mail, Facebook, Twitter, optionally favorites) and text resizing,
 * plus an add-to-cart button when enabled. initComponents loads the item list and reloads each
 * item's linked items from the database. It then calls initAction, which picks the title by mode,
 * builds the StoreItemDetailAdapter and wires the menu; the page share button and the menu both
 * route to onShare. Two broadcast receivers registered in onCreate close the screen and are
 * unregistered in onDestroy. The Twitter branch shortens URLs asynchronously and fits the text to
 * 140 characters around them.
 */
package com.pribedor.placeapp.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.PopupWindow;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.MenuPopupAdapter;
import com.pribedor.placeapp.adapters.StoreItemDetailAdapter;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.db.StoreLinkedItemTableAdapter;
import com.pribedor.placeapp.controls.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.fragments.stores.StoreItemFragment;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.views.DetailPopupView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.List;

public class StoreItemDetailActivity extends BaseActivity {

	/**
	 * Intent extra keys read in initAction: the base ID and sub category ID default to -1 when
	 * absent, and mode defaults to 1.
	 */
	public static final String KEY_STORE_BASE_ID = "_base_id";
	public static final String KEY_STORE_SUB_CATELOGY_ID = "_sub_cate_id";
	public static final String KEY_MODE = "_mode";

	/**
	 * Closes this screen when the com.pribedor.placeapp.viewCards broadcast arrives; registered in
	 * onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	// ===========================================================
	// Override Methods
	// ===========================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Each registerReceiver here must be matched by the unregisterReceiver in onDestroy, or
		// the receiver leaks when the activity is destroyed.
		registerReceiver(openPaymentBroastCast, new IntentFilter(
				"com.pribedor.placeapp.payment"));

		registerReceiver(receiver, new IntentFilter(
				"com.pribedor.placeapp.viewCards"));

	}

	@Override
	protected int initLayout() {
		return (R.layout.activity_viewpager);
	}

	@Override
	protected void initComponents() {

		mSubCategoriesTableAdapter = new StoreSubCategoriesTableAdapter(this);

		// Items come from the intent when passed serialized; otherwise the list is the same object
		// as StoreItemFragment.mItems, so the linked-item changes below also touch that static
		// list.
		if (getIntent().hasExtra("items")) {
			mItems = (List<StoreItem>) getIntent().getSerializableExtra("items");
		} else {
			mItems = StoreItemFragment.mItems;
		}
		// Define Linked Items
		StoreLinkedItemTableAdapter linkedItemTableAdapter = new StoreLinkedItemTableAdapter(
				this);
		// Linked items are cleared before reloading so that opening the screen again with the same
		// item objects doesn't append duplicates; each lookup uses the item's sub category ID and
		// its own ID.
		for (StoreItem item : mItems) {
			item.getLinkedItems().clear();
			item.getLinkedItems().addAll(
					linkedItemTableAdapter.getLinkedItems(
							item.getSubCategoryID(), item.getID()));
		}

		// The pager must be found before initAction, which sets its adapter and current page.
		mViewPager = (ViewPager) findViewById(R.id.vpg);

		// The back button image comes from config PlaceBackLogo, with ic_back as the drawable.
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");

		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Init action
		initAction();

		// Init add to cart button
		if (mTAConfigs.getConfig("PlaceIsMCom", "false").equals("true")
				&& DashboardFragmentActivity.isCard) {

			// The cart button appears only when config PlaceIsMCom is exactly "true" (default
			// "false") and the static DashboardFragmentActivity.isCard flag is set; otherwise the
			// second right button is hidden.
			showNavBtnRight2(null, R.drawable.plus,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// An empty adapter has no current item, so nothing is added. Otherwise
							// the item on the visible page is added to the cart by its ID and a
							// CartAlertDialog is shown; an exception while creating or showing the
							// dialog is reported as a toast.
							if (mAdapter.getCount() > 0) {
								StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(
										StoreItemDetailActivity.this);
								mTAStoreItems.addCart(mAdapter.getItem(
										mViewPager.getCurrentItem()).getID());
								try {
									CartAlertDialog cartAlertDialog=new CartAlertDialog(
											StoreItemDetailActivity.this);									
										cartAlertDialog.show();
								} catch (Exception e) {
									MessageManager
											.showToast(getApplicationContext(),
													"Adding to cart was unsuccessful!");
								}
							}
						}
					});

		} else {
			hideNavRight2();
		}
	}

	@Override
	protected void addListener() {
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	private List<StoreItem> mItems;

	/**
	 * Also finishes the screen, on the com.pribedor.placeapp.payment broadcast.
	 */
	private BroadcastReceiver openPaymentBroastCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			finish();

		}
	};
	private ViewPager mViewPager;

	private StoreItemDetailAdapter mAdapter;

	private StoreSubCategoriesTableAdapter mSubCategoriesTableAdapter;

	// ===========================================================
	// Methods
	// ===========================================================

	private void initAction() {

		// mode defaults to 1 and position to 0 when the extras are missing.
		int mode = getIntent().getIntExtra(KEY_MODE, 1);
		int position = getIntent().getIntExtra("position", 0);
		long baseID = getIntent().getLongExtra(KEY_STORE_BASE_ID, -1);
		long subCateID = getIntent()
				.getLongExtra(KEY_STORE_SUB_CATELOGY_ID, -1);

		// Mode 1 needs a sub category ID; without it the screen finishes, and the return keeps the
		// code below from calling methods on mAdapter while it is still null.
		if (mode == 1) {
			if (subCateID == -1) {
				// Invalid Input, quit!
				finish();
				return;
			}

			// The title comes from the sub category row matching baseID and subCateID; when none
			// is found, the nav title is left unchanged.
			StoreSubCategory item = mSubCategoriesTableAdapter
					.getStoreSubCategory(baseID, subCateID);
			if (item != null) {
				setNavTitle(item.getTitle());
			}
			mAdapter = new StoreItemDetailAdapter(this, mItems);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(position);
		} else {
			if (baseID != -1) {
				// Store IDs come from config strings defaulting to "0" and are compared with
				// baseID as longs. Example: with StoreId2 = "12" and baseID 12, the title is
				// TabStore2, falling back to the menu_store_default translation. When no store
				// matches, no title is set but the pager is still filled.
				int mStore1ID = Integer
						.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
				int mStore2ID = Integer
						.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
				int mStore3ID = Integer
						.parseInt(mTAConfigs.getConfig("StoreId3", "0"));

				if (baseID == mStore1ID)
					setNavTitle(mTAConfigs.getConfig("TabStore",
							mTATranslations.getTranslation(
									"menu_store_default",
									"menu_store_default").getValue()));
				else if (baseID == mStore2ID)
					setNavTitle(mTAConfigs.getConfig("TabStore2",
							mTATranslations.getTranslation(
									"menu_store_default",
									"menu_store_default").getValue()));
				else if (baseID == mStore3ID)
					setNavTitle(mTAConfigs.getConfig("TabStore3",
							mTATranslations.getTranslation(
									"menu_store_default",
									"menu_store_default").getValue()));

				mAdapter = new StoreItemDetailAdapter(this, mItems);
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(position);

			} else {
				// Without a base ID, the title is taken directly from the "title" extra.
				setNavTitle(getIntent().getStringExtra("title"));
				mAdapter = new StoreItemDetailAdapter(this, mItems);
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(position);
			}

		}
		// Share requests from a page reach the same onShare as the nav menu's share entry.
		mAdapter.setOnShareItemListener(new StoreItemDetailAdapter.ShareItemListener() {
			@Override
			public void onShare(com.pribedor.placeapp.objects.StoreItem item, int position) {
				StoreItemDetailActivity.this.onShare(item, position); // the page's own share button
			}
		});
		// The menu button appears only when there is at least one item, since its actions work on
		// the current page's item.
		if (mAdapter.getCount() > 0)
			showNavBtnRight(
					mTAConfigs.getConfig("TabLogoShare"),
					R.drawable.ic_setting_nav_menu,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DetailPopupView popupMenu = new DetailPopupView(
									StoreItemDetailActivity.this,
									new MenuPopupAdapter(
											StoreItemDetailActivity.this,
											new Integer[] {
													R.drawable.ic_share,
													R.drawable.ic_increase_size,
													R.drawable.ic_decrease_size

											}),
									new DetailPopupView.OnItemSelectedListener() {
										@Override
										public void onItemClick(
												PopupWindow popupWindow,
												int position) {
											// Position 0 shares the current page's item and closes
											// the popup. Positions 1 and 2 change the text size by
											// +2 and -2 and leave the popup open, so the size can
											// be stepped repeatedly.
											if (position == 0) {
												onShare(
														mAdapter.getItem(mViewPager
																.getCurrentItem()),
														mViewPager
																.getCurrentItem());
												popupWindow.dismiss();
											} else if (position == 1) {

												mAdapter.increaseTextSize(2);

											} else if (position == 2) {
												mAdapter.increaseTextSize(-2);
											}
										}
									});
							popupMenu.show(v, v.getWidth());
						}
					});

	}

	/**
	 * Used as a view click handler; it finishes with the same slide animation as onBackPressed.
	 */
	public void onBack(View v) {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters both receivers registered in onCreate before the base teardown.
		unregisterReceiver(openPaymentBroastCast);

		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Builds a share chooser dialog for one item. The four fixed choices are SMS, Mail, Facebook
	 * and Twitter. A fifth, Add to Favorite, is added only when config PlaceIsFavoris is "true"
	 * and DashboardFragmentActivity.isFav is false, and it is the only choice that reaches the
	 * default branch.
	 */
	public void onShare(final com.pribedor.placeapp.objects.StoreItem item,
			int position) {

		String[] shareItems;

		if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris"))
				&& !DashboardFragmentActivity.isFav) {
			shareItems = new String[5];
			shareItems[4] = mTATranslations.getTranslation("add_favorite",
					"Add to Favorite").getValue();
		} else {
			shareItems = new String[4];
		}

		shareItems[0] = mTATranslations.getTranslation("sms", "SMS").getValue();
		shareItems[1] = mTATranslations.getTranslation("mail", "Mail")
				.getValue();
		shareItems[2] = mTATranslations.getTranslation("menu_fb", "Facebook")
				.getValue();
		shareItems[3] = mTATranslations.getTranslation("menu_tw", "Twitter")
				.getValue();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mTATranslations.getTranslation("share_with ",
				"Partager avec").getValue());
		builder.setItems(shareItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// HTML in the description is turned into plain text for the SMS; a null
				// description becomes an empty string, so the length check in case 0 skips it.
				String description = Html
						.fromHtml(
								item.getDescription() == null ? ""
										: item.getDescription()).toString();

				// Image URL built from the item's store ID and logo name; it is also the key into
				// ImageLoader's disc cache in the mail and Twitter branches.
				String url = "http://fr.store-images.example/upload/itemstore/"
						+ item.getStoreID() + "/" + item.getLogo();
				switch (which) {
				case 0:
					try {

						// The SMS body is the title, then the optional URL, the price with the
						// currency sign from DeviseSigle (default "$") when above zero, the plain
						// description and finally mShareUrl, one per line. ACTION_SENDTO with an
						// smsto: URI targets SMS apps; any failure starting it is only printed.
						StringBuilder content = new StringBuilder();
						content.append(item.getTitle());
						if (item.getUrl() != null && item.getUrl().length() > 0)
							content.append("\n" + item.getUrl());

						if (item.getPrice() > 0)
							content.append("\n"
									+ mTATranslations.getTranslation(
											"item_price", "Prix: ")
											.getValue()//
									+ " "
									+ item.getPrice()
									+ " "
									+ mTAConfigs.getConfig("DeviseSigle", "$"));

						if (description.length() > 0)
							content.append("\n" + description);

						content.append("\n" + mShareUrl);

						Uri uri = Uri.parse("smsto:");

						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", content.toString());
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					// The mail body is HTML: a bold title, newlines in the description turned into
					// <br/> and the same price line, converted with Html.fromHtml into EXTRA_TEXT.
					StringBuilder html = new StringBuilder();
					html.append("<b>" + item.getTitle() + "</b>");
					if (item.getUrl() != null && item.getUrl().length() > 0)
						html.append("<br/>" + item.getUrl());

					if (item.getDescription() != null
							&& item.getDescription().length() > 0)
						html.append("<br/>"
								+ item.getDescription().replaceAll("\n",
										"<br/>"));

					if (item.getPrice() > 0)
						html.append("<br/>"
								+ mTATranslations.getTranslation("item_price",
										"Prix: ").getValue()//
								+ " "
								+ item.getPrice()
								+ " "
								+ mTAConfigs.getConfig("DeviseSigle", "$"));

					html.append("<br/>" + mShareUrl);
					Intent email = new Intent(Intent.ACTION_SENDTO); // it's not
																		// ACTION_SEND
					email.setType("text/html");
					Uri uri = Uri.parse("mailto:");
					email.setData(uri);
					email.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(html.toString()));

					if (item.getLogo() != null && item.getLogo().length() > 0) {
						// Find the file
						File file = ImageLoader.getInstance().getDiscCache()
								.get(url);
						File newFile = new File(file.getAbsolutePath() + ".png");
						if (file.exists())
							file.renameTo(newFile);

						if (newFile.exists()) {
							Uri streamUri = Uri.parse("file://" + newFile);
							email.putExtra(Intent.EXTRA_STREAM, streamUri);
						}
					}

					startActivity(Intent.createChooser(email, "Send email..."));
					break;
				case 2:

					// Facebook gets a story message with title, description and price in the text
					// and the logo URL as picture when present. The caption is the price, or the
					// title when the price is zero or less, and the link is the item URL with
					// mShareUrl as fallback.
					ShareKitMessage message = new ShareKitMessage();
					StringBuilder content = new StringBuilder();
					content.append(item.getTitle());
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						content.append("\n" + item.getDescription());
					}
					if (item.getPrice() > 0)
						content.append("\n"
								+ mTATranslations.getTranslation("item_price",
										"Prix: ").getValue()//
								+ " "
								+ item.getPrice()
								+ " "
								+ mTAConfigs.getConfig("DeviseSigle", "$"));

					message.setMessage(content.toString());
					message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					if (item.getLogo() != null && item.getLogo().length() > 0)
						message.setPicture(url);

					message.setName(item.getTitle());
					if (item.getPrice() > 0) {
						String price = mTATranslations.getTranslation(
								"item_price", "Prix: ").getValue()//
								+ " "
								+ item.getPrice()
								+ " "
								+ mTAConfigs.getConfig("DeviseSigle", "$");
						message.setCaption(price);
					} else
						message.setCaption(item.getTitle());
					message.setDescription(item.getDescription());
					message.setLink(item.getUrl() == null
							|| item.getUrl().length() == 0 ? mShareUrl : item
							.getUrl());

					shareFB(message);

					break;
				case 3:
					// mShareUrl is shortened first; its short form arrives as shareUrl in
					// onSuccess.
					new ShortenUrlTask(StoreItemDetailActivity.this, mShareUrl,
							new ShortenUrlTask.ShortenSuccessListener() {

								@Override
								public void onSuccess(String longURL,
										final String shareUrl) {
									// When the item URL is non-empty, a second shortening
									// task runs and the message carries both short links. A null
									// or empty URL takes the single-link path.
									if (item.getUrl() != null
											&& item.getUrl().length() != 0) {
										new ShortenUrlTask(
												StoreItemDetailActivity.this,
												item.getUrl(),
												new ShortenUrlTask.ShortenSuccessListener() {

													@Override
													public void onSuccess(
															String longURL,
															String shortUrl) {
														// A picture is attached only when the logo is in the
														// disc cache; otherwise the message falls back to a
														// plain status.
														ShareKitMessage message = new ShareKitMessage();
														if (item.getLogo() != null
																&& item.getLogo()
																		.length() > 0) {
															File file = ImageLoader
																	.getInstance()
																	.getDiscCache()
																	.get(url);
															if (file == null
																	|| !file.exists()) {
																message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
															} else {
																message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
																message.setPicture(file
																		.getPath());
															}
														} else {
															message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
														}

														// Post with text
														int max = 140;
														if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory)
															max -= 27;

														max -= shortUrl.length() + 1;
														max -= shareUrl.length() + 1;
														String content = item
																.getTitle();
														if (item.getPrice() > 0) {
															content += "\n"
																	+ mTATranslations
																			.getTranslation(
																					"item_price",
																					"Prix: ")
																			.getValue()
																	+ " "
																	+ item.getPrice()
																	+ " "
																	+ mTAConfigs
																			.getConfig(
																					"DeviseSigle",
																					"$");
														}

														if (item.getDescription() != null
																&& item.getDescription()
																		.length() > 0) {
															content += "\n"
																	+ item.getDescription();
														}

														// Text that fits keeps both links appended. Longer
														// text is cut to max - 3 characters plus "...", so
														// with max 69 a 100-character text becomes 66
														// characters and the ellipsis. When max is 3 or
														// less, only the links are posted.
														if (content.length() <= max
																&& max > 0)
															content += "\n"
																	+ shortUrl
																	+ "\n"
																	+ shareUrl;
														else if (max > 3)
															content = content
																	.substring(
																			0,
																			max - 3)
																	+ "..."
																	+ "\n"
																	+ shortUrl
																	+ "\n"
																	+ shareUrl;
														else
															content = shortUrl
																	+ "\n"
																	+ shareUrl;

														message.setMessage(content
																.toString());
														shareTwitter(message);
													}
												}).execute();

									} else {
										// Single-link variant: the same picture choice, but only
										// shareUrl is reserved from the budget.
										ShareKitMessage message = new ShareKitMessage();

										if (item.getLogo() != null
												&& item.getLogo().length() > 0) {
											File file = ImageLoader
													.getInstance()
													.getDiscCache().get(url);
											if (file == null || !file.exists()) {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
											} else {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
												message.setPicture(file
														.getPath());
											}
										} else {
											message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										}

										// Post with text
										int max = 140;
										if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory)
											max -= 27;

										max -= shareUrl.length() + 1;
										String content = item.getTitle();
										if (item.getPrice() > 0) {
											content += "\n"
													+ mTATranslations
															.getTranslation(
																	"item_price",
																	"Prix: ")
															.getValue()
													+ " "
													+ item.getPrice()
													+ " "
													+ mTAConfigs
															.getConfig(
																	"DeviseSigle",
																	"$");
										}

										if (item.getDescription() != null
												&& item.getDescription()
														.length() > 0) {
											content += "\n"
													+ item.getDescription();
										}

										// Same fitting rule as above, with only the one link
										// appended.
										if (content.length() <= max && max > 0)
											content += "\n" + shareUrl;
										else if (max > 3)
											content = content.substring(0,
													max - 3)
													+ "...\n" + shareUrl;
										else
											content = shareUrl;

										message.setMessage(content.toString());
										shareTwitter(message);
									}

								}
							}).execute();

					break;

				// Reached only through the fifth Add to Favorite choice; the item is stored under
				// the session's app code.
				default:
					// Add to my Favorites
					StoreItemsFavTableAdapter taItemsFav = new StoreItemsFavTableAdapter(
							StoreItemDetailActivity.this);

					taItemsFav.addStoreItem(item,
							mSessionManager.getAppCode());
				}

			}

		});
		builder.create().show();
	}

	// ===========================================================
	// Listeners
	// ===========================================================

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
