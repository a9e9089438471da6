/*
 * Shows a swipeable pager of store items, loading them from the local database when no list was
 * handed in and attaching each item's linked items. It also offers sharing, text-size and
 * add-to-cart actions through the host activity's navigation buttons. Callers supply either the
 * list via setItems or the store and subcategory via setStoreCat before initComponents runs,
 * because initAction reads them once to build the adapter. initComponents looks up the pager in
 * the inflated view, so it needs onCreateView to have run first. Sharing goes through onShare,
 * which both the pager's per-page share button and the navigation menu call, and which dispatches
 * to SMS, mail, Facebook, Twitter or the favorites table.
 */
package com.pribedor.placeapp.fragments.stores;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.MenuPopupAdapter;
import com.pribedor.placeapp.adapters.StoreItemDetailAdapter;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.db.StoreLinkedItemTableAdapter;
import com.pribedor.placeapp.dialogs.CartAlertDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DetailPopupView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.List;

public class StoreDetailFragment extends BaseFragment {

	/**
	 * Items backing the pager; null until setItems is called or initAction queries them, and
	 * initAction refills each item's linked items in place.
	 */
	private List<StoreItem> mItems;
	private StoreItemDetailAdapter mAdapter;
	protected SessionManager mSessionManager;

	private ViewPager mViewPager;
	private StoreItemsTableAdapter mTableAdapter;

	protected ConfigsDataHelper mTAConfigs;
	protected TranslationsDataHelper mTATranslations;

	/**
	 * Query keys for the database lookup, used only when no list was supplied through setItems.
	 */
	private long mStoreSubCat;
	private long mStoreId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_store_detail, container,
				false);

		return v;
	}

	/**
	 * Supplying a list here makes initAction skip the database query, so it must be called before
	 * initComponents.
	 */
	public void setItems(List<StoreItem> items) {
		this.mItems = items;
	}

	@Override
	protected void initComponents() {
		mSessionManager = new SessionManager(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());

		mViewPager = (ViewPager) getView().findViewById(R.id.vpg);
		mTableAdapter = new StoreItemsTableAdapter(getActivity());
		initAction();
		// The plus button appears only when the PlaceIsMCom config reads exactly "true" and the
		// dashboard's static isCard flag is set; otherwise any second right button left from
		// another screen is hidden.
		if (mTAConfigs.getConfig("PlaceIsMCom", "false").equals("true")
				&& DashboardFragmentActivity.isCard) {
			((BaseActivity) getActivity()).showNavBtnRight2(null,
					R.drawable.plus, new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Adds the page currently visible in the pager to the cart; with no
							// items there is no page to read, so the click does nothing.
							if (mAdapter.getCount() > 0) {
								StoreItemsTableAdapter mTAStoreItems = new StoreItemsTableAdapter(
										getActivity());
								mTAStoreItems.addCart(mAdapter.getItem(
										mViewPager.getCurrentItem()).getID());

								// Only showing the confirmation dialog is inside the try; addCart
								// has already run before it, so the toast reports a failure of the
								// dialog step.
								try {

									CartAlertDialog cartAlertDialog = new CartAlertDialog(
											getActivity());
									cartAlertDialog.show();

								} catch (Exception e) {

									MessageManager
											.showToast(getActivity(),
													"Adding to cart was unsuccessful!");
								}
							}
						}
					});
		} else {
			((BaseActivity) getActivity()).hideNavRight2();
		}

	}

	/**
	 * Takes the store ID first and the subcategory second; both are ignored by initAction when a
	 * list was already set.
	 */
	public void setStoreCat(long storeId, long storeSubCat) {
		mStoreSubCat = storeSubCat;
		mStoreId = storeId;
	}

	private void initAction() {
		if (mItems == null) {
			mItems = mTableAdapter.getStoreItems(mStoreId, mStoreSubCat);
		}

		StoreLinkedItemTableAdapter linkedItemTableAdapter = new StoreLinkedItemTableAdapter(
				getActivity());
		// Clearing before adding means a second run of initAction over the same list does not
		// duplicate linked items; each query uses the item's own subcategory and ID.
		for (StoreItem item : mItems) {
			item.getLinkedItems().clear();
			item.getLinkedItems().addAll(
					linkedItemTableAdapter.getLinkedItems(
							item.getSubCategoryID(), item.getID()));
		}

		mAdapter = new StoreItemDetailAdapter(getActivity(), mItems);
		// Each page's own share button is routed to the same onShare the navigation menu uses,
		// passing that page's item.
		mAdapter.setOnShareItemListener(new StoreItemDetailAdapter.ShareItemListener() {
			@Override
			public void onShare(StoreItem item, int position) {
				StoreDetailFragment.this.onShare(item, position); // the page's own share button
			}
		});
		mViewPager.setAdapter(mAdapter);
		// The menu button is shown only when there is at least one item, since each of its actions
		// works on the current page.
		if (mAdapter.getCount() > 0) {
			((BaseActivity) getActivity()).showNavBtnRight(mTAConfigs
					.getConfig("TabLogoShare"),
					R.drawable.ic_setting_nav_menu, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final DetailPopupView popupMenu = new DetailPopupView(
									(BaseActivity) getActivity(),
									new MenuPopupAdapter(
											getActivity(),
											new Integer[] { R.drawable.ic_share,
													R.drawable.ic_increase_size,
													R.drawable.ic_decrease_size }),
									new DetailPopupView.OnItemSelectedListener() {
										@Override
										public void onItemClick(
												PopupWindow popupWindow,
												int pos) {
											// Positions follow the icon array order: 0 shares, 1
											// enlarges the text, 2 shrinks it by the same 2.0
											// step; only sharing dismisses the popup, so the size
											// can be stepped repeatedly.
											if (pos == 0) {
												// share
												onShare(
														mAdapter.getItem(mViewPager
																.getCurrentItem()),
														mViewPager
																.getCurrentItem());
												popupWindow.dismiss();
											} else if (pos == 1) {
												// increase size
												mAdapter.increaseTextSize(2.0f);
											} else if (pos == 2) {
												// decrease size
												mAdapter.increaseTextSize(-2.0f);
											}

										}
									});
							popupMenu.show(v, v.getWidth());

						}
					});
		}
	}

	/**
	 * Builds a dialog of localized share targets, with SMS, Mail, Facebook and Twitter at indexes
	 * 0 to 3. A fifth "Add to Favorite" entry exists only when PlaceIsFavoris is "true" and the
	 * dashboard's isFav flag is off, so the default branch is reached only through that entry.
	 */
	public void onShare(final StoreItem item, int position) {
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

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ",
				"Partager avec").getValue());
		builder.setItems(shareItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tags are stripped for plain-text targets, and a null description becomes an
				// empty string so the length check below works.
				String description = Html
						.fromHtml(
								(item.getDescription() == null ? "" : item
										.getDescription())).toString();
				// Remote logo address, also used as the key for finding the logo in the image
				// loader's disc cache.
				String url = "http://media.example/upload/itemstore/" + item.getStoreID() + "/"
						+ item.getLogo();

				switch (which) {
				// Each part goes on its own line: title, link if any, price if positive,
				// description if any, then the inherited mShareUrl. The text is passed as sms_body
				// of a smsto: intent, and any exception is only printed.
				case 0:
					try {
						StringBuilder content = new StringBuilder();
						content.append(item.getTitle());
						if (item.getUrl() != null && item.getUrl().length() > 0) {
							content.append("\n").append(item.getUrl());
						}

						// For price 12.5 with the fallback texts this line reads "Prix:  12.5 $".
						if (item.getPrice() > 0) {
							content.append("\n")
									.append(mTATranslations.getTranslation(
											"item_price", "Prix: ").getValue())
									.append(" ")
									.append(item.getPrice())
									.append(" "
											+ mTAConfigs.getConfig(
													"DeviseSigle", "$"));
						}

						if (description.length() > 0) {
							content.append("\n").append(description);
						}

						content.append("\n").append(mShareUrl);

						Uri uri = Uri.parse("smsto:");
						Intent i = new Intent(Intent.ACTION_SENDTO, uri);
						i.putExtra("sms_body", content.toString());
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 1:
					// The mail body is built as HTML with a bold title and <br/> breaks,
					// description newlines included, then converted to styled text for EXTRA_TEXT.
					StringBuilder html = new StringBuilder();
					html.append("<b>").append(item.getTitle()).append("</b>");
					if (item.getUrl() != null && item.getUrl().length() > 0) {
						html.append("<br/>").append(item.getUrl());
					}

					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						html.append("<br/>").append(
								item.getDescription().replaceAll("\n", "<br/>"));
					}

					if (item.getPrice() > 0) {
						html.append("<br/>")
								.append(mTATranslations.getTranslation(
										"item_price", "Prix: ").getValue())
								.append(" ")
								.append(item.getPrice())
								.append(" "
										+ mTAConfigs.getConfig("DeviseSigle",
												"$"));
					}

					html.append("<br/>").append(mShareUrl);
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setType("text/html");

					Uri uri = Uri.parse("mailto:");
					emailIntent.setData(uri);

					emailIntent.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(html.toString()));
					// The cached logo file gets ".png" appended by renaming, and the attachment is
					// taken from the new name. The existence check on the new file still finds a
					// logo that was renamed on an earlier share.
					if (item.getLogo() != null && item.getLogo().length() > 0) {
						File file = ImageLoader.getInstance().getDiscCache()
								.get(url);
						File newFile = new File(file.getAbsolutePath() + ".png");
						if (file.exists()) {
							file.renameTo(newFile);
						}
						if (newFile.exists()) {
							Uri imgUri = Uri.parse("file://" + newFile);
							emailIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
						}
					}
					startActivity(Intent
							.createChooser(emailIntent, "Send email..."));
					break;
				case 2:
					// The Facebook story carries the remote logo URL as its picture. The caption
					// is the price line when the price is positive and the title otherwise, and
					// the link falls back to mShareUrl when the item has no URL.
					ShareKitMessage message = new ShareKitMessage();
					StringBuilder content = new StringBuilder();
					content.append(item.getTitle());
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						content.append("\n").append(item.getDescription());
					}

					if (item.getPrice() > 0) {
						content.append("\n")
								.append(mTATranslations.getTranslation(
										"item_price", "Prix: ").getValue())
								.append(" ")
								.append(item.getPrice())
								.append(" "
										+ mTAConfigs.getConfig("DeviseSigle",
												"$"));
					}

					message.setMessage(content.toString());

					message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					if (item.getLogo() != null && item.getLogo().length() > 0) {
						message.setPicture(url);
					}

					message.setName(item.getTitle());
					if (item.getPrice() > 0) {
						String price = mTATranslations.getTranslation(
								"item_price", "Prix: ").getValue()
								+ " "
								+ item.getPrice()
								+ " "
								+ mTAConfigs.getConfig("DeviseSigle", "$");
						message.setCaption(price);
					} else {
						message.setCaption(item.getTitle());
					}
					message.setDescription(item.getDescription());
					message.setLink(item.getUrl() == null
							|| item.getUrl().length() == 0 ? mShareUrl : item
							.getUrl());
					((BaseActivity) getActivity()).shareFB(message);

					break;
				case 3:
					// mShareUrl is shortened first. When the item has its own URL, that is
					// shortened in a second task started from the first one's success callback, so
					// both short links exist before the tweet is built.
					new ShortenUrlTask(getActivity(), mShareUrl,
							new ShortenUrlTask.ShortenSuccessListener() {

								@Override
								public void onSuccess(String longURL,
										final String shareUrl) {
									// the item's own link is shortened too and added to the tweet
									if (item.getUrl() != null
											&& item.getUrl().length() != 0) {
										new ShortenUrlTask(
												getActivity(),
												item.getUrl(),
												new ShortenUrlTask.ShortenSuccessListener() {
													@Override
													public void onSuccess(
															String longURL,
															String shortUrl) {
														ShareKitMessage message = new ShareKitMessage();
														// A story with the logo's local cache path is sent
														// only when the cached file is on disk; otherwise
														// the tweet is a plain status.
														if (item.getLogo() != null
																&& item.getLogo()
																		.length() > 0) {
															File file = ImageLoader
																	.getInstance()
																	.getDiscCache()
																	.get(url);
															if (file != null
																	&& file.exists()) {
																message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
																message.setPicture(file
																		.getPath());
															} else {
																message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
															}
														} else {
															message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
														}
														// tweet length limit, less room for the picture and the links
														int limit = 140;
														// For a story with two 20-character short links the
														// room left is 140 − 27 − 21 − 21 = 71, so a
														// 100-character text keeps its first 68 characters
														// plus "..." before the links.
														if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
															limit -= 27;
														}

														limit -= shortUrl
																.length() + 1;
														limit -= shareUrl
																.length() + 1;
														String mess = item
																.getTitle();
														if (item.getPrice() > 0) {
															mess += "\n"
																	+ mTATranslations
																			.getTranslation(
																					"item_price",
																					"Prix: ")
																			.getValue()
																	+ " "
																	+ item.getPrice()
																	+ " "
																	+ mTAConfigs.getConfig(
																			"DeviseSigle",
																			"$");
														}

														if (item.getDescription() != null
																&& item.getDescription()
																		.length() > 0) {
															mess += "\n"
																	+ item.getDescription();

														}
														// A limit of 3 or less drops the text and keeps only
														// the two links, which also keeps substring from
														// getting a negative end.
														if (mess.length() > limit
																|| limit <= 0) {
															if (limit > 3) {
																mess = mess.substring(
																		0,
																		limit - 3)
																		+ "...\n"
																		+ shortUrl
																		+ "\n"
																		+ shareUrl;
															} else {
																mess = shortUrl
																		+ "\n"
																		+ shareUrl;
															}
														} else {
															mess += "\n"
																	+ shortUrl
																	+ "\n"
																	+ shareUrl;
														}

														message.setMessage(mess);
														((BaseActivity) getActivity())
																.shareTwitter(message);
													}
												}).execute();

									} else {
										// Same tweet rules as above, but only the shortened
										// mShareUrl is reserved, e.g. a status with a 20-character
										// link leaves 140 − 21 = 119 characters.
										ShareKitMessage message = new ShareKitMessage();
										if (item.getLogo() != null
												&& item.getLogo().length() > 0) {
											File file = ImageLoader
													.getInstance()
													.getDiscCache().get(url);
											if (file != null && file.exists()) {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
												message.setPicture(file
														.getPath());
											} else {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
											}
										} else {
											message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										}
										int limit = 140;
										if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
											limit -= 27;
										}

										limit -= (shareUrl.length() + 1);
										String mess = item.getTitle();
										if (item.getPrice() > 0) {
											mess += "\n"
													+ mTATranslations
															.getTranslation(
																	"item_price",
																	"Prix: ")
															.getValue()
													+ " "
													+ item.getPrice()
													+ " "
													+ mTAConfigs.getConfig(
															"DeviseSigle", "$");
										}

										if (item.getDescription() != null
												&& item.getDescription()
														.length() > 0) {
											mess += "\n"
													+ item.getDescription();

										}
										// With 3 or fewer characters of room only the short link
										// is sent.
										if (mess.length() > limit || limit <= 0) {
											if (limit > 3) {
												mess = mess.substring(0,
														limit - 3)
														+ "...\n" + shareUrl;
											} else {
												mess = shareUrl;
											}
										} else {
											mess += "\n" + shareUrl;
										}
										message.setMessage(mess);
										((BaseActivity) getActivity())
												.shareTwitter(message);
									}
								}
							}).execute();
					break;
				// Index 4, present only with the favorites entry, saves the item in the favorites
				// table under the session's app code.
				default:
					StoreItemsFavTableAdapter itemsFavTableAdapter = new StoreItemsFavTableAdapter(
							getActivity());
					itemsFavTableAdapter.addStoreItem(item,
							mSessionManager.getAppCode());
					break;
				}
			}
		});
		builder.create().show();

	}

	@Override
	protected void addListener() {

	}

	/**
	 * Both right-hand buttons are hidden whether or not they were shown, since initComponents and
	 * initAction may each have shown one.
	 */
	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		((BaseActivity) getActivity()).hideNavRight2();
		super.onDestroyView();
	}

}
