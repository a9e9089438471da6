/*
 * Shows a single RSS1Item, taken from the hosting activity's "item" intent extra, in a ListView
 * under a header row of social-network icons. An icon appears only when its network's URL is
 * configured. Tapping it opens BrowserActivity with that network's translated label and URL, while
 * the language icon opens LanguageActivity. Share taps from the adapter come back through onShare,
 * which offers SMS, mail, Facebook and Twitter. initComponents loads the translation and config
 * helpers and builds the header, so it must run before onActivityCreated sets the adapter.
 */
package com.pribedor.placeapp.fragments;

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
import com.pribedor.placeapp.adapters.RSS1ItemVerticalDetailAdapter;
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.ArrayList;

public class RSS1VerticalDetailsFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Header icons, compared by identity in onClick to pick which network was tapped.
	 */
	private ImageView mImvFacebook;
	private ImageView mImvDailyMotion;
	private ImageView mImvTwitter;
	private ImageView mImvYoutube;
	private ImageView mImvGooglePlus;
	private ImageView mImvLinked;
	private ImageView mImvInstagram;
	private ImageView mImvVine;
	private ImageView mImvSettingLanguage;
	private View mHeaderView;

	private ListView mListView;

	private TranslationsDataHelper mTATranslations;

	private ConfigsDataHelper mTAConfigs;

	private RSS1ItemVerticalDetailAdapter mAdapter;

	/**
	 * Profile URLs read in addSocialMenu; a null value hides that network's icon and leaves it
	 * without a click listener.
	 */
	private String mSFacebookURL;
	private String mSDailyMotionURL;
	private String mSTwitterURL;
	private String mSYoutubeURL;
	private String mSGooglePlusURL;
	private String mSLinkedURL;
	private String mSInstagramURL;
	private String mSVineURL;

	/**
	 * **********************************************************************
	 * Override
	 * **********************************************************************
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ArrayList<RSS1Item> items = new ArrayList<RSS1Item>();
		// The list always holds exactly one entry; if the extra is missing, that entry is null.
		items.add((RSS1Item) getActivity().getIntent().getSerializableExtra("item"));
		// The adapter reports share taps through this listener, which forwards them to onShare so
		// the dialog is built with this fragment's helpers.
		mAdapter = new RSS1ItemVerticalDetailAdapter(getActivity(), items, new RSS1ItemVerticalDetailAdapter.OnButtonClickListener() {			
			@Override
			public void onShare(RSS1Item item, int position) {
				RSS1VerticalDetailsFragment.this.onShare(item, position);
			}
		});
		mListView.setAdapter(mAdapter);
	}



	/**
	 * **********************************************************************
	 * interface
	 * **********************************************************************
	 */
	@Override
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mListView = (ListView) getView().findViewById(R.id.list);

		int padding = (int) Utils.convertDpToPixel(10.0F, getActivity());
		// Only top and bottom padding is set: 10dp converted to pixels for the device density.
		mListView.setPadding(0, padding, 0, padding);
		// Needs mTAConfigs, mTATranslations and mListView set above, since it reads configs and
		// adds the header to the list.
		addSocialMenu();
	}

	@Override
	protected void addListener() {
		
	}
	
	@Override
	public void onClick(View v) {
		if (v == mImvFacebook) {
			// The tag holds the translated label set in addSocialMenu and becomes the browser
			// title; an untagged view gives an empty title.
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			// Only DailyMotion gets "/#/" appended to its configured URL.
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
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			// Request code 1; onActivityResult only passes the result on to the superclass.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}
	
	private void addSocialMenu() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with the list as parent for its layout parameters but not attached, since
		// addHeaderView attaches it.
		mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListView,
				false);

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

		mImvSettingLanguage = (ImageView) mHeaderView
				.findViewById(R.id.imv_setting_language);
		// The language icon always gets a listener, while each network icon gets one only when its
		// URL is configured below.
		mImvSettingLanguage.setOnClickListener(this);
		
		// The header must be added before setAdapter in onActivityCreated, because older Android
		// versions reject headers added after an adapter is set. As a header it also takes row
		// position 0.
		mListView.addHeaderView(mHeaderView);

		// Each value is tested for null below to decide whether its icon is shown and clickable.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		if (mSFacebookURL == null) {
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			// The translated menu label stored as the tag is used as the browser title in onClick.
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb",
					"Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}

		if (mSDailyMotionURL == null) {
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm",
					"DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}

		if (mSYoutubeURL == null) {
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt",
					"Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}

		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw",
					"Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}

		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk",
					"Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}

		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp",
					"Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}

		if (mSInstagramURL == null) {
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig",
					"Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}

		if (mSVineURL == null) {
			mImvVine.setVisibility(View.GONE);
		} else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine")
					.getValue());
			mImvVine.setOnClickListener(this);
		}
	}

	private void openBrowser(String menuName, String url) {
		Intent i = new Intent(getActivity(), BrowserActivity.class);
		i.putExtra("_title", menuName);
		i.putExtra("_url", url);
		getActivity().startActivity(i);
	}

	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);               
    }
	
	public void onShare(final RSS1Item item, int position) {
		// Array order fixes the which index in the click handler: 0 SMS, 1 Mail, 2 Facebook, 3
		// Twitter. Reordering this array requires reordering the switch cases.
		String[] items = new String[] { 
				mTATranslations.getTranslation("sms", "SMS").getValue(), 
				mTATranslations.getTranslation("mail", "Mail").getValue(), 
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),				
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue()
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0: // SMS
						{
							try {
								// The body is the title, then the link when present, then
								// mShareUrl, each on its own line. For example, title T with no
								// link gives "T\n" followed by mShareUrl.
								StringBuilder message = new StringBuilder();
								message.append(item.getTitle());
								if(!TextUtils.isEmpty(item.getLink())) {
									message.append("\n").append(item.getLink());
								}
								message.append("\n").append(mShareUrl);
								Uri uri = Uri.parse("smsto:");      
								Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
								smsIntent.putExtra("sms_body", message.toString());
								// The try keeps a missing SMS app or any other failure from
								// crashing; the error is only logged.
								startActivity(smsIntent);
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						}
						break;
					case 1: // Mail
						{
							StringBuilder emailContent = new StringBuilder();							
							// The HTML body is a bold title, then the link, description and
							// mShareUrl separated by <br/>, converted with Html.fromHtml for
							// EXTRA_TEXT.
							emailContent.append("<b>").append(item.getTitle()).append("</b>");
							if(!TextUtils.isEmpty(item.getLink())) {
								emailContent.append("<br/>").append(item.getLink());
							}
							if(item.getDescription() != null && item.getDescription().length() > 0) {
								emailContent.append("<br/>").append(item.getDescription().replaceAll("\n", "</b>"));
							}
							emailContent.append("<br/>").append(mShareUrl);							
							Intent intent = new Intent(Intent.ACTION_SENDTO);
							intent.setType("text/html");
							Uri data = Uri.parse("mailto:");
							intent.setData(data);
							intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailContent.toString()));
							if(item.getImageUrl() != null && item.getImageUrl().length() > 0) {
								// The cached image is renamed with a .png suffix before it is
								// attached. If the cache file is absent and no earlier renamed
								// copy exists, the mail goes without an attachment.
								File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
								File newFile = new File(file.getAbsolutePath() + ".png");
								if(file.exists()) {
									file.renameTo(newFile);
								}
								if(newFile.exists()) {
									Uri fileUri = Uri.parse("file://" + newFile);
									intent.putExtra(Intent.EXTRA_STREAM, fileUri);
								}
							}
							// A chooser is shown so the user picks the mail app.
							startActivity(Intent.createChooser(intent, "Send email..."));
						}
						break;
					case 2: // Facebook
						{
							ShareKitMessage message = new ShareKitMessage();
							message.setMessage("" + item.getTitle());												
							if(item.getImageUrl() != null && item.getImageUrl().length() > 0) {
								message.setPicture(item.getImageUrl());
							}								
							message.setType(ShareKitMessage.MessageType.NMShareTypeStory);								
							message.setName(item.getTitle());
							message.setCaption(item.getDescription());
							message.setDescription(mShareUrl);
							// When the item has no link, mShareUrl is used as the link; it also
							// fills the description.
							message.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl : item.getLink());								
							((BaseActivity)getActivity()).shareFB(message);
						}
						break;
					case 3: // Twitter
						{
							// Twitter first shortens mShareUrl. With no item link, the tweet
							// carries only that short URL; otherwise a nested task shortens the
							// item link too, and both short URLs are appended.
							new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
								@Override
								public void onSuccess(String longURL, String shortedURL) {																		
										// Shortening runs asynchronously, so the fragment may be
										// detached by the time it finishes; in that case nothing
										// is shared.
										if (getActivity() == null) {
											return;
										}
										if(TextUtils.isEmpty(item.getLink())) {
											ShareKitMessage message = new ShareKitMessage();
											if(item.getImageUrl() != null && item.getImageUrl().length() > 0) {																					
												File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
												// A picture is attached only when the image is
												// already in the disc cache; otherwise a plain
												// status is sent.
												if(file != null && file.exists()) {
													message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
													message.setPicture(file.getPath());
												} else {
													message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
												}										
											} else {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
											}
											
											// Tweet length limit, less room kept for an attached picture
											int maxLength = 140;
											if(message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
												maxLength = maxLength - 27;
											}
											// Room left for text is 140, minus 27 when a picture
											// is attached, minus the short URL and its newline.
											// For example, with a picture and a 20-character URL,
											// 140-27-21 gives 92.
											maxLength = maxLength - (shortedURL.length() + 1);
											String msg = item.getTitle();
											if (item.getDescription() != null)
												msg = msg + "\n" + item.getDescription();
											// With a long URL the budget can drop to zero or
											// below; then the full message is never used.
											if(msg.length() <= maxLength && maxLength > 0) {// Allow display full string
												msg = msg + "\n" + shortedURL;
											} else { // Not enough space to full content. Just only to ellipsis string if need
												if(maxLength > 3) { // Ensure we have enough space to display "..."
													// The message is cut to maxLength-3 characters plus
													// "...", so text and dots fill exactly maxLength.
													// With a budget of 92, a 100-character message keeps
													// 89 characters. With fewer than 4 characters of
													// room, only the URL is sent.
													msg = msg.substring(0, maxLength - 3) + "...\n" + shortedURL;
												} else { // Just display short url
													msg = shortedURL;
												}
											}
											message.setMessage(msg.toString());
											((BaseActivity)getActivity()).shareTwitter(message);
										} else {											
											new ShortenUrlTask(getActivity(), item.getLink(), new ShortenUrlTask.ShortenSuccessListener() {
												@Override
												public void onSuccess(String longUrl, String shortUrl) {
													if (getActivity() == null) {
														return;
													}
													// Populate share info
													ShareKitMessage message = new ShareKitMessage();
													if(item.getImageUrl() != null && item.getImageUrl().length() > 0) {																								
														File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
														if(file != null && file.exists()) {
															message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
															message.setPicture(file.getPath());
														} else {
															message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
														}										
													} else {
														message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
													}
													
													int maxLength = 140;
													if(message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
														maxLength = maxLength - 27;
													}
													maxLength = maxLength - (shortUrl.length() + 1); // length of link + space												
													// Both short URLs and their newlines come off the
													// budget. For example, with a picture and two
													// 20-character URLs, 140-27-21-21 leaves 71.
													maxLength = maxLength - (shortedURL.length() + 1);
													
													String msg = item.getTitle();
													if (item.getDescription() != null)
														msg = msg + "\n" + item.getDescription();
													if(msg.length() <= maxLength && maxLength > 0) {// Allow display full string
														// The order is message, item short link, then the
														// shortened mShareUrl, each on its own line.
														msg = msg + "\n" + shortUrl + "\n" + shortedURL;
													} else { // Not enough space to full content. Just only to ellipsis string if need
														if(maxLength > 3) { // Ensure we have enough space to display "..."
															msg = msg.substring(0, maxLength - 3) + "...\n" + shortUrl + "\n" + shortedURL;
														} else { // Just display short url and link url
															msg = shortUrl + "\n" + shortedURL;
														}
													}
													message.setMessage(msg.toString());											
													((BaseActivity)getActivity()).shareTwitter(message);
												}																					
											}).execute();														
										}												
								}
							}).execute();
						}
						break;
				}
			}
		});
		builder.create().show();
	}
}
