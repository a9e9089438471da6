/*
 * Shows one RSS4Item, taken from the host activity's intent extra "item", in a ListView whose
 * header is a row of social-network icons plus a language button, and lets the user share that
 * item. initComponents looks up the config and translation helpers, finds the list and builds the
 * header. onActivityCreated then wraps the item in a single-element adapter whose share callback
 * routes to onShare. Icons whose config URL is missing are hidden; the rest open BrowserActivity
 * with a translated title. onShare offers SMS, mail, Facebook and Twitter, and the Twitter path
 * shortens links before fitting the text into 140 characters.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS4ItemVerticalDetailAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RSS4VerticalDetailsFragment extends BaseFragment implements
		View.OnClickListener {
	private ListView mListView;
	private RSS4ItemVerticalDetailAdapter mAdapter;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	private View mHeaderView;
	/**
	 * Header icons. Each social icon is clickable only when its URL was found in config; the
	 * language icon is always clickable.
	 */
	private ImageView mImvFacebook,mImvDailyMotion, mImvTwitter, mImvLinked, mImvGooglePlus,
			mImvInstagram, mImvVine, mImvYoutube, mImvSettingLanguage;
	/**
	 * Profile URLs read from config keys such as "PlaceAppFB". A null value keeps the matching
	 * icon hidden and without a listener, so onClick never reads a null URL for it.
	 */
	private String mSFacebookURL,mSDailyMotionURL, mSTwitterURL, mSLinkedURL, mSGooglePlusURL,
			mSInstagramURL, mSVineURL, mSYoutubeURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter always gets a one-element list holding the launching intent's "item" extra,
		// which is null if that extra is absent.
		ArrayList<RSS4Item> items = new ArrayList<RSS4Item>();
		items.add((RSS4Item) getActivity().getIntent().getSerializableExtra(
				"item"));
		mAdapter = new RSS4ItemVerticalDetailAdapter(getActivity(), items,
				new RSS4ItemVerticalDetailAdapter.OnButtonClickListener() {
					@Override
					public void onShare(RSS4Item item, int pos) {
						RSS4VerticalDetailsFragment.this.onShare(item, pos);

					}
				});
		// Depends on mListView, so initComponents must already have run; otherwise this throws a
		// NullPointerException.
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		// getView() is only non-null after onCreateView has returned the inflated layout.
		mListView = (ListView) getView().findViewById(R.id.list);

		int padding = (int) Utils.convertDpToPixel(10, getActivity());
		mListView.setPadding(0, padding, 0, padding);

		// Must follow the two helper lookups above, because addSocialMenu reads config and
		// translations.
		addSocialMenu();
	}

	@Override
	protected void addListener() {
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the header icons. The tag holds the translated
		// network name used as the browser title, or an empty string when no tag was set.
		if (v == mImvFacebook) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			// DailyMotion alone gets a suffix, so a config value X opens X/#/.
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSDailyMotionURL + "/#/");
		} else if (v == mImvGooglePlus) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSGooglePlusURL);
		} else if (v == mImvLinked) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSLinkedURL);
		} else if (v == mImvTwitter) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSTwitterURL);
		} else if (v == mImvYoutube) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSYoutubeURL);
		} else if (v == mImvInstagram) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSInstagramURL);
		} else if (v == mImvVine) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSVineURL);
		} else if (v == mImvSettingLanguage) {
			// Launched with request code 1. onActivityResult here only forwards to super.
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}

	}

	private void addSocialMenu() {
		LayoutInflater inflator = getActivity().getLayoutInflater();

		// The list is passed as parent only for layout params; attachToRoot is false because
		// addHeaderView attaches it.
		mHeaderView = inflator.inflate(R.layout.layout_social_menu, mListView,
				false);

		mImvDailyMotion = (ImageView)mHeaderView.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView
				.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) mHeaderView
				.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView) mHeaderView
				.findViewById(R.id.imv_setting_language);
		mImvSettingLanguage.setOnClickListener(this);

		// On older Android versions a ListView accepts header views only before an adapter is set,
		// so this has to run before onActivityCreated calls setAdapter.
		mListView.addHeaderView(mHeaderView);

		// The null default is what the visibility checks below test for a missing key.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		// Each network follows the same pattern: hide when unconfigured, else show, tag with the
		// translated name (fallback in the second argument) and listen for clicks.
		if (mSFacebookURL == null)
			mImvFacebook.setVisibility(View.GONE);
		else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}

		if (mSDailyMotionURL == null)
			mImvDailyMotion.setVisibility(View.GONE);
		else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}
		
		if (mSYoutubeURL == null)
			mImvYoutube.setVisibility(View.GONE);
		else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}

		if (mSTwitterURL == null)
			mImvTwitter.setVisibility(View.GONE);
		else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}

		if (mSLinkedURL == null)
			mImvLinked.setVisibility(View.GONE);
		else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}

		if (mSGooglePlusURL == null)
			mImvGooglePlus.setVisibility(View.GONE);
		else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}

		if (mSInstagramURL == null)
			mImvInstagram.setVisibility(View.GONE);
		else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}

		if (mSVineURL == null)
			mImvVine.setVisibility(View.GONE);
		else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
			mImvVine.setOnClickListener(this);
		}

	}

	/**
	 * Started from the activity, not the fragment, so no result comes back to this fragment.
	 */
	private void openBrowser(String title, String link) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}

	/**
	 * Requires the host to be a BaseActivity, or the cast throws.
	 */
	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("SimpleDateFormat")
	public void onShare(final RSS4Item item, int pos) {
		// Order matters: the dialog's which index 0 to 3 selects the case in the switch below.
		String[] items = { mTATranslations.getTranslation("sms",
				"SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail")
						.getValue(),
				mTATranslations.getTranslation("menu_fb",
						"Facebook").getValue(),
				mTATranslations
						.getTranslation("menu_tw", "Twitter")
						.getValue() };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ",
				"Partager avec").getValue());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final SimpleDateFormat dateFormater = new SimpleDateFormat(
						"dd/MM/yyyy");

				switch (which) {
				// Plain text: title, link when present, then mShareUrl, each on its own line.
				case 0: // sms
					try {
						StringBuilder sms = new StringBuilder();
						sms.append(item.getTitle());

						if (!TextUtils.isEmpty(item.getLink())) {
							sms.append("\n").append(item.getLink());
						}

						sms.append("\n").append(mShareUrl);

						Uri uri = Uri.parse("smsto:");
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", Html.fromHtml(sms.toString()));
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 1: // mail
					StringBuilder mail = new StringBuilder();
					mail.append("<b>").append(item.getTitle()).append("</b>");

					if (!TextUtils.isEmpty(item.getLink())) {
						mail.append("<br/>").append(item.getLink());
					}

					if (item.getDescription() != null && item.getDescription().length() > 0) {
						// Raw newlines are turned into <br/> so the line breaks survive
						// Html.fromHtml.
						mail.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
					}

					mail.append("<br/>").append(mShareUrl);

					Intent it = new Intent(Intent.ACTION_SENDTO);
					it.setType("text/html");
					Uri uri = Uri.parse("mailto:");
					it.setData(uri);

					it.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(mail.toString()));
					// A chooser lets the user pick a mail app instead of failing when no default
					// is set.
					startActivity(Intent.createChooser(it, "Send email..."));
					break;
				case 2: // facebook
					ShareKitMessage msg = new ShareKitMessage();
					msg.setMessage("" + item.getTitle());
					msg.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					msg.setName(item.getTitle());
					// Caption is the publish date as dd/MM/yyyy, a "|" and the creator.
					msg.setCaption(dateFormater.format(new Date(item
							.getPublishDate())) + "|" + item.getCreator());
					msg.setDescription(mShareUrl);
					// Falls back to mShareUrl when the item has no link.
					msg.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl
							: item.getLink());

					((BaseActivity) getActivity()).shareFB(msg);
					break;
				case 3: // twitter
					// First shortens mShareUrl; the tweet is built only in the callback, once the
					// short URL is known.
					new ShortenUrlTask(getActivity(), mShareUrl,
							new ShortenUrlTask.ShortenSuccessListener() {
								@Override
								public void onSuccess(String longURL,
										String shareUrl) {
									// The callback arrives later, when the fragment may no longer
									// be attached, so it stops when there is no activity.
									if (getActivity() == null) {
										return;
									}
									if (TextUtils.isEmpty(item.getLink())) {
										ShareKitMessage msg = new ShareKitMessage();
										msg.setType(ShareKitMessage.MessageType.NMShareTypeStatus);

										int remain = 140;
										if (msg.getType() == ShareKitMessage.MessageType.NMShareTypeStory)
											remain -= 27;

										// Reserves room for the URL and its preceding newline; a
										// 20-character shareUrl leaves 140 - 20 - 1 = 119.
										remain = remain - shareUrl.length() - 1;
										String append = item.getTitle()
												+ dateFormater.format(new Date(item
														.getPublishDate()))
												+ "|" + item.getCreator();

										if (item.getDescription() != null) {
											append += ("\n" + item
													.getDescription());
										}

										// Text over budget is cut so the whole tweet stays at 140.
										// With remain 119, a 150-character text becomes 116
										// characters plus "...\n", and adding the 20-character URL
										// gives 140. At 3 or less, only the URL is sent.
										if (append.length() > remain
												|| remain <= 0) {
											if (remain > 3)
												append = append.substring(0,
														remain - 3)
														+ "...\n";
											else
												append = "";
										} else {
											append += "\n";
										}

										append += shareUrl;

										msg.setMessage(append.toString());
										((BaseActivity) getActivity())
												.shareTwitter(msg);
									} else {
										// A second, nested shortening of the item's own link, so
										// both short URLs are available when the tweet is built.
										new ShortenUrlTask(
												getActivity(),
												item.getLink(),
												new ShortenUrlTask.ShortenSuccessListener() {
													@Override
													public void onSuccess(
															String longURL,
															String url) {
														if (getActivity() == null) {
															return;
														}
														ShareKitMessage msg = new ShareKitMessage();
														msg.setType(ShareKitMessage.MessageType.NMShareTypeStatus);

														int remain = 140;
														if (msg.getType() == ShareKitMessage.MessageType.NMShareTypeStory)
															remain -= 27;

														// Both URLs are reserved, each with a newline. With
														// a 22-character url and a 20-character shareUrl,
														// remain = 140 - 23 - 21 = 96.
														remain = remain
																- url.length()
																- 1;
														remain = remain
																- shareUrl
																		.length()
																- 1;
														String append = item
																.getTitle()
																+ dateFormater
																		.format(new Date(
																				item.getPublishDate()))
																+ "|"
																+ item.getCreator();

														if (item.getDescription() != null) {
															append += ("\n" + item
																	.getDescription());
														}

														if (append.length() > remain
																|| remain <= 0) {
															// With remain 96, the text is cut to 93 characters
															// plus "...\n" (4), then url (22), "\n" and shareUrl
															// (20), for 140 in total. If 3 or less remains, only
															// the two URLs are sent.
															if (remain > 3)
																append = append
																		.substring(
																				0,
																				remain - 3)
																		+ "...\n"
																		+ url
																		+ "\n";
															else
																append = url
																		+ "\n";
														} else {
															append += "\n"
																	+ url
																	+ "\n";
														}

														// shareUrl always ends the message, after the item
														// link.
														append += shareUrl;
														msg.setMessage(append
																.toString());

														((BaseActivity) getActivity())
																.shareTwitter(msg);
													}
												}).execute();
									}
								}
							}).execute();
					break;
				default:
					break;
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
