/*
 * Shows one news item, taken from the hosting activity's intent extra "item", in a list whose
 * header holds social-network icons and a language button. initComponents finds the list and
 * no-data text, gets the config and translation helpers, and builds that header. loadData then
 * wraps the item in a list for NewsDetailVerticalAdapter, whose share callback leads back to
 * onShare. Header icon clicks open BrowserActivity on a configured URL. onShare offers SMS, mail,
 * Facebook, Twitter and sometimes a favorite entry, each message built from the item's title,
 * publish text, description and share link.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.NewsDetailVerticalAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.NewsFavTableAdapter;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsHomeDetailVerticalFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView mListView;
	/**
	 * Header icons. Each social icon is hidden unless its config URL exists, and its tag holds the
	 * translated label that becomes the browser title.
	 */
	private ImageView mImvFacebook, mImvDailyMotion, mImvVine, mImvGooglePlus,
			mImvLinked, mImvYoutube, mImvTwitter, mImvInstagram, mImvSettingLanguage;
	private TextView mTvNodata;
	private SessionManager mSessionManager;
	/**
	 * Built by addSocialMenu and attached to mListView as a list header, so it scrolls with the
	 * news content.
	 */
	private View mHeaderView;

	// configs and translations
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;

	// social URLs
	private String mSFacebookURL, mSDailyMotionURL, mSGooglePlusURL,
			mSLinkedURL, mSTwitterURL, mSYoutubeURL, mSInstagramURL, mSVineURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_list2, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the activity exists, because loadData reads the item from the activity's
		// intent.
		loadData();
	}

	@Override
	protected void initComponents() {

		mListView = (ListView) getView().findViewById(R.id.list);

		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);

		// configs
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		mSessionManager = new SessionManager(getActivity());

		// translation
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());

		// Each translation lookup passes a default text that is used when no translation is stored
		// under the key.
		mTvNodata
				.setText(mTATranslations.getTranslation("no_event", "No data available").getValue());

		// Converts 10dp to pixels for equal top and bottom list padding, so spacing matches across
		// screen densities.
		int padding = (int) Utils.convertDpToPixel(10, getActivity());
		mListView.setPadding(0, padding, 0, padding);

		// Runs after mTAConfigs and mTATranslations are assigned, because addSocialMenu reads both
		// to decide which icons show and what they are labelled.
		addSocialMenu();
	}

	@Override
	protected void addListener() {
	}

	/**
	 * Relies on mListView and mTvNodata already being set by initComponents, since setAdapter uses
	 * them directly.
	 */
	public void loadData() {
		List<News> events = new ArrayList<News>();
		// The list always holds exactly one element taken from the intent, so this path always
		// reaches the adapter branch of setAdapter.
		events.add((News) getActivity().getIntent().getSerializableExtra("item"));
		setAdapter(events);
	}

	/**
	 * Shows the list through the adapter when there are items, otherwise shows the no-data text
	 * instead. The adapter's share button is routed to this fragment's onShare with the clicked
	 * item and position.
	 */
	private void setAdapter(final List<News> events) {

		if (events != null && events.size() != 0) {
			mTvNodata.setVisibility(View.GONE);
			NewsDetailVerticalAdapter adapter = new NewsDetailVerticalAdapter(getActivity(),
					events, new NewsDetailVerticalAdapter.OnButtonClickListener() {
						@Override
						public void onShare(News item, int position) {
							NewsHomeDetailVerticalFragment.this.onShare(item, position);
						}
                    });
			mListView.setAdapter(adapter);
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Compares the clicked view by identity with each stored header view. A missing tag becomes an
	 * empty browser title.
	 */
	@Override
	public void onClick(View v) {

		if (v == mTvNodata) {
			loadData();
		} else if (v == mImvFacebook) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			// Only DailyMotion gets "/#/" appended to its configured URL; the other networks open
			// their URL exactly as stored.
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
			Intent intent = new Intent(getActivity(), LanguageActivity.class);
			// Starts the language picker with request code 1 and slides the new screen in from the
			// right.
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	@SuppressLint("InflateParams")
	private void addSocialMenu() {
		// Inflated with a null parent because the ListView, not a layout parent, takes ownership
		// of the header.
		mHeaderView = getActivity().getLayoutInflater().inflate(
				R.layout.layout_social_menu, null);
		// social
		mImvDailyMotion = (ImageView) mHeaderView
				.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView
				.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) mHeaderView
				.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);	
		mImvSettingLanguage.setOnClickListener(this);

		// The header is added before loadData sets the adapter, which older ListView versions
		// require.
		mListView.addHeaderView(mHeaderView);
		
		// A null default means a missing config key leaves the URL null, and the checks below then
		// hide that icon.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		// Each block follows the same rule: a null URL hides the icon; otherwise the icon is
		// shown, tagged with its translated label and given this fragment as click listener.
		if (mSFacebookURL == null) {
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}

		if (mSDailyMotionURL == null) {
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}

		if (mSYoutubeURL == null) {
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}

		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}

		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}

		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}

		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}

		if (mSInstagramURL == null) {
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}

		if (mSVineURL == null) {
			mImvVine.setVisibility(View.GONE);
		} else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
			mImvVine.setOnClickListener(this);
		}
	}

	/**
	 * Passes the label and link to BrowserActivity under the extra keys "_title" and "_url".
	 */
	private void openBrowser(String title, String link) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}

	/**
	 * Builds a list dialog of share targets. The clicked index picks the channel: 0 SMS, 1 mail, 2
	 * Facebook, 3 Twitter, and any other index adds a favorite.
	 */
	@SuppressLint("SimpleDateFormat")
	public void onShare(final News item, int position) {

		String[] items;
		// The favorite entry, index 4, appears only when the config flag reads exactly "true" and
		// DashboardFragmentActivity.isFav is false.
		if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris"))
				&& (!DashboardFragmentActivity.isFav)) {
			items = new String[] {
					mTATranslations.getTranslation("sms", "SMS").getValue(),
					mTATranslations.getTranslation("mail", "Mail").getValue(),
					mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
					mTATranslations.getTranslation("menu_tw", "Twitter").getValue(),
					mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue() };
		} else {
			items = new String[] {
					mTATranslations.getTranslation("sms", "SMS").getValue(),
					mTATranslations.getTranslation("mail", "Mail").getValue(),
					mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
					mTATranslations.getTranslation("menu_tw", "Twitter").getValue() };
		}

		// The template keeps its "[DATE]" placeholder plus a trailing space, and the placeholder
		// is only filled in when the item has no publish text.
		String txtDate = mTATranslations.getTranslation("publish_date", "Published on [DATE]")
				.getValue() + " ";

		SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy");

		String date = "";
		// The item's own publish text wins when it is non-empty. Otherwise the dd/MM/yyyy form of
		// getDate(), read as epoch milliseconds by Date, replaces "[DATE]" in the template.
		if (item.getNewsTextPublish() != null
				&& item.getNewsTextPublish().length() > 0) {
			date = item.getNewsTextPublish();
		} else {
			date = txtDate.replace("[DATE]", dateFormater.format(new Date(
					item.getDate())));
		}
		final String publishedText = date;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Remote image address made from the item ID and photo name. It also serves as the
				// key for the image loader's disc cache.
				final String strImage = "http://media.example/upload/news/"
						+ item.getID() + "/" + item.getPhoto();

				if (which == 0) { // SMS

					try {
						StringBuilder smsBody = new StringBuilder();
						smsBody.append(item.getTitle());
						smsBody.append("\n" + publishedText);
						if (item.getDescription() != null
								&& item.getDescription().length() > 0) {
							smsBody.append("\n").append(item.getDescription());
						}
						// The body is the title, the publish text, the description if non-empty
						// and mShareUrl, one per line.
						smsBody.append("\n").append(mShareUrl);

						Uri uri = Uri.parse("smsto:");
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
						smsIntent.putExtra("sms_body", smsBody.toString());
						startActivity(smsIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (which == 1) { // Mail

					// Same parts as the SMS body but as HTML, with a bold title. Html.fromHtml
					// turns it into styled text for EXTRA_TEXT.
					StringBuilder html = new StringBuilder();
					html.append("<b>").append(item.getTitle()).append("</b>");
					html.append("<br/>").append(publishedText);
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						html.append("<br/>").append(
								item.getDescription().replaceAll("\n", "</b>"));
					}
					html.append("<br/>").append(mShareUrl);

					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SENDTO);
					// The mailto: data below limits the chooser to mail apps.
					emailIntent.setType("text/html");
					Uri uri = Uri.parse("mailto:");
					emailIntent.setData(uri);

					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							Html.fromHtml(html.toString()));

					// The cached image is renamed with a .png suffix, and it is attached as a file
					// URI only if the renamed file exists. A photo that was never cached gives a
					// mail with no attachment.
					if (item.getPhoto() != null && item.getPhoto().length() > 0) {

						File file = ImageLoader.getInstance().getDiscCache()
								.get(strImage);

						File pngFile = new File(file.getAbsolutePath() + ".png");

						if (file.exists()) {
							file.renameTo(pngFile);
						}
						if (pngFile.exists()) {
							Uri streamUri = Uri.parse("file://" + pngFile);
							emailIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
						}

					}

					startActivity(Intent.createChooser(emailIntent,
							"Send email..."));

				} else if (which == 2) { // Facebook

					// Facebook gets a story message. Its link falls back to mShareUrl when the
					// item has no URL, and its picture is the remote image address rather than the
					// cached file.
					ShareKitMessage m = new ShareKitMessage();

					StringBuilder content = new StringBuilder();
					content.append(item.getTitle());
					content.append("\n" + publishedText);
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						content.append("\n").append(item.getDescription());
					}
					m.setMessage(content.toString());

					m.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					m.setName(item.getTitle());
					m.setCaption(item.getDescription());
					m.setDescription(item.getDescription());
					m.setLink((item.getUrl() == null || item.getUrl().length() == 0) ? mShareUrl
							: item.getUrl());
					if (item.getPhoto() != null && item.getPhoto().length() > 0) {

						m.setPicture("http://media.example/upload/news/"
								+ item.getID() + "/" + item.getPhoto());
					}

					((BaseActivity) getActivity()).shareFB(m);

				} else if (which == 3) { // Twitter

					// mShareUrl is first shortened asynchronously, and the tweet is only built in
					// the success callback, whose second argument is the link that gets posted.
					new ShortenUrlTask(getActivity(), mShareUrl,
							new ShortenUrlTask.ShortenSuccessListener() {

								@Override
								public void onSuccess(String longURL,
										final String shareUrl) {
									// The fragment may have been detached while the task ran, so
									// the callback stops when there is no activity to share
									// through.
									if (getActivity() == null) {
										return;
									}
									if (item.getUrl() == null
											|| item.getUrl().length() == 0) {
										ShareKitMessage message = new ShareKitMessage();

										String txtMessage = item.getTitle();

										if (item.getPhoto() != null
												&& item.getPhoto().length() > 0) {
											File file = ImageLoader
													.getInstance()
													.getDiscCache().get(strImage);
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

										// Budget starts at 140 characters. A story, one with a
										// cached picture, loses 27 more, and the link plus its
										// newline is subtracted. Example: a 20-character link on a
										// story gives 140-27-21 = 92, so a 150-character text is
										// cut to 89 characters, then "...\n" and the link are
										// added, for 113 in all.
										int maxLength = 140;
										if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
											maxLength -= 27;
										}

										maxLength -= shareUrl.length() + 1; // 1
																			// =
																			// "\n".length
										txtMessage += "\n" + publishedText;
										if (item.getDescription() != null
												&& item.getDescription().length() > 0) {
											txtMessage += "\n"
													+ item.getDescription();
										}
										// When the budget is 3 or less there is no room for text
										// plus "...", so the tweet is just the link.
										if ((txtMessage.length() > maxLength)
												|| (maxLength <= 0)) {
											if (maxLength > 3) {
												txtMessage = txtMessage
														.substring(0,
																maxLength - 3)
														+ "...\n" + shareUrl;
											} else {
												txtMessage = shareUrl;
											}
										} else {
											txtMessage = txtMessage + "\n"
													+ shareUrl;
										}
										message.setMessage(txtMessage
												.toString());

										((BaseActivity) getActivity())
												.shareTwitter(message);
									} else {

										// When the item has its own URL, that URL is shortened
										// too, and the tweet carries both the item's short link
										// and the share link, each on its own line.
										new ShortenUrlTask(
												getActivity(),
												item.getUrl(),
												new ShortenUrlTask.ShortenSuccessListener() {

													@Override
													public void onSuccess(
															String longURL,
															String shortURL) {
														if (getActivity() == null) {
															return;
														}
														ShareKitMessage message = new ShareKitMessage();

														String txtMessage = item
																.getTitle();

														if (item.getPhoto() != null
																&& item.getPhoto()
																		.length() > 0) {
															File file = ImageLoader
																	.getInstance()
																	.getDiscCache()
																	.get(strImage);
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

														// Both links and their newlines come out of the
														// budget. Example: two 20-character links on a story
														// give 140-27-21-21 = 71, so long text keeps 68
														// characters, then "...\n", shortURL, a newline and
														// shareUrl, for 113 in all.
														int maxLength = 140;
														if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
															maxLength -= 27;
														}

														maxLength -= shortURL
																.length() + 1; // 1=
																				// "\n".length
														maxLength -= shareUrl
																.length() + 1; // 1=
																				// "\n".length
														txtMessage += "\n"
																+ publishedText;
														if (item.getDescription() != null
																&& item.getDescription().length() > 0) {
															txtMessage += "\n"
																	+ item.getDescription();
														}
														if ((txtMessage
																.length() > maxLength)
																|| (maxLength <= 0)) {
															if (maxLength > 3) {
																txtMessage = txtMessage
																		.substring(
																				0,
																				maxLength - 3)
																		+ "...\n"
																		+ shortURL
																		+ "\n"
																		+ shareUrl;
															} else {
																txtMessage = shortURL
																		+ "\n"
																		+ shareUrl;
															}
														} else {
															txtMessage = txtMessage
																	+ "\n"
																	+ shortURL
																	+ "\n"
																	+ shareUrl;
														}
														message.setMessage(txtMessage
																.toString());

														((BaseActivity) getActivity())
																.shareTwitter(message);
													}
												}).execute();
									}
								}
							}).execute();

				} else {

					// fav
					new NewsFavTableAdapter(getActivity()).addNew(item,
							mSessionManager.getAppCode());
				}
			}
		});

		// The dialog is shown at once; every share action runs only from its item click handler.
		AlertDialog alert = builder.create();
		alert.show();
	}

}
