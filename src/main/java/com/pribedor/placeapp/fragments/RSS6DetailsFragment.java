/*
 * Shows a swipeable pager of feed items and lets the user share the item on screen by SMS, mail,
 * Facebook or Twitter. The host passes in the item list through setItems and a start index through
 * setCurrentPosition before the view is set up. initComponents then binds the pager adapter and
 * adds a share button to the activity's nav bar. Tapping that button calls onShare with the
 * current page's item, which opens a chooser dialog and builds a message for the picked channel,
 * using mShareUrl in every channel. onDestroyView removes the button again.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS6ItemDetailAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RSS6DetailsFragment extends BaseFragment {

	private ViewPager mPager;

	private TranslationsDataHelper mTATranslations;

	private RSS6ItemDetailAdapter mAdapter;

	/**
	 * Items shown by the pager. They must be set before initComponents runs; otherwise no adapter
	 * and no share button are installed.
	 */
	private List<RSS4Item> mItems;

	/**
	 * Only stores the index. It takes effect at the end of initComponents, so it must be called
	 * before that runs.
	 */
	public void setCurrentPosition(int pos) {
		this.position = pos;
	}

	public void setItems(List<RSS4Item> mItems) {
		this.mItems = mItems;
	}

	/**
	 * Starting page index. It stays 0 unless setCurrentPosition is called.
	 */
	private int position = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates the pager layout without attaching it to the container. The ViewPager inside it
		// is looked up later in initComponents.
		return inflater.inflate(R.layout.fragment_pager, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mPager = (ViewPager) getView().findViewById(R.id.viewpager);
		// With a null or empty list nothing is bound, so the pager stays empty and no share button
		// appears.
		if (mItems != null && mItems.size() > 0) {
			mPager.setAdapter(mAdapter = new RSS6ItemDetailAdapter(
					getActivity(), mItems));
			if (mAdapter.getCount() > 0) {
				// First jumps to the "position" extra of the launching intent, or 0 when the extra
				// is absent.
				mPager.setCurrentItem(getActivity().getIntent().getIntExtra(
						"position", 0));
				((BaseActivity) getActivity()).showNavBtnRight(
						ConfigsDataHelper.getInstance(getActivity()).getConfig(
								"TabLogoShare"), R.drawable.ic_share,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Reads the current page when the button is tapped, not when the
								// listener is created, so the shared item follows the user's
								// swiping.
								onShare(mAdapter.getItem(mPager
										.getCurrentItem()), mPager
										.getCurrentItem());
							}
						});
			}
			// This call runs last, so the field set through setCurrentPosition overrides the
			// intent extra used above. For example, an extra of 3 with no setter call ends on page
			// 0.
			mPager.setCurrentItem(position);

		}

	}

	@Override
	protected void addListener() {
	}

	/**
	 * Removes the share button added in initComponents so it does not stay on the host activity
	 * after this view is gone.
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
	public void onShare(final RSS4Item item, final int position) {
		// Labels come from the translation table, with the second argument as the fallback. Their
		// order fixes the which index handled below: 0 is SMS, 1 mail, 2 Facebook and 3 Twitter.
		final String[] share = {
				mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook")
						.getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter")
						.getValue(), };

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ",
				"Partager avec").getValue());
		builder.setItems(share,
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// dd/MM/yyyy format shared by the Facebook caption and the Twitter text.
						final SimpleDateFormat dateFormater = new SimpleDateFormat(
								"dd/MM/yyyy");
						final Intent intent;
						Uri uri;
						StringBuilder body;
						switch (which) {
						case 0: // share sms
							// The body is the title, then the link when present, then mShareUrl,
							// each on its own line. A failure to start the messaging app is caught
							// and only logged.
							try {
								body = new StringBuilder();
								body.append(item.getTitle());
								if (!TextUtils.isEmpty(item.getLink()))
									body.append("\n").append(item.getLink());
								body.append("\n").append(mShareUrl);
								// An smsto: URI with no number lets the messaging app ask the user
								// for a recipient.
								uri = Uri.parse("smsto:");
								intent = new Intent(Intent.ACTION_SENDTO, uri);
								intent.putExtra("sms_body",
										Html.fromHtml(body.toString()));
								startActivity(intent);
							} catch (final Exception e) {
								e.printStackTrace();
							}
							break;
						case 1: // share email
							body = new StringBuilder();
							// Builds an HTML body with a bold title, then the link, description
							// and mShareUrl on separate <br/> lines. Html.fromHtml turns it into
							// styled text for EXTRA_TEXT.
							body.append("<b>").append(item.getTitle())
									.append("</b>");
							if (!TextUtils.isEmpty(item.getLink())) {
								body.append("<br/>").append(item.getLink());
							}
							if (item.getDescription() != null
									&& item.getDescription().length() > 0) {
								body.append("<br/>").append(
										item.getDescription().replaceAll("\n",
												"</b>"));
							}
							body.append("<br/>").append(mShareUrl);
							intent = new Intent(Intent.ACTION_SENDTO);
							intent.setType("text/html");
							// The mailto: data makes ACTION_SENDTO resolve to mail apps, which are
							// offered through a chooser.
							uri = Uri.parse("mailto:");
							intent.setData(uri);
							intent.putExtra(Intent.EXTRA_TEXT,
									Html.fromHtml(body.toString()));
							startActivity(Intent.createChooser(intent,
									"Send email..."));
							break;
						case 2: // share facebook
							ShareKitMessage message = new ShareKitMessage();
							message.setMessage("" + item.getTitle());
							message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
							message.setName(item.getTitle());
							// The caption is the publish date in dd/MM/yyyy form and the creator,
							// joined by "|".
							message.setCaption(dateFormater.format(new Date(item
									.getPublishDate()))
									+ "|" + item.getCreator());
							message.setDescription(mShareUrl);
							// Links to the item's own URL, or to mShareUrl when the item has no
							// link. mShareUrl is also used as the description.
							message.setLink(TextUtils
									.isEmpty(item.getLink()) ? mShareUrl : item
									.getLink());
							((BaseActivity) getActivity()).shareFB(message);
							break;
						case 3: // share twitter
							// Starts by handing mShareUrl to ShortenUrlTask and builds the tweet
							// only in its callback. When the item has a link, that link goes
							// through a second, nested task, so two results arrive before posting.
							new ShortenUrlTask(getActivity(), mShareUrl,
									new ShortenUrlTask.ShortenSuccessListener() {

										@Override
										public void onSuccess(String longURL,
												final String shareUrl) {
											// The callback can arrive after the fragment has left
											// its activity; in that case nothing is posted.
											if (getActivity() == null) {
												return;
											}
											if (TextUtils.isEmpty(item
													.getLink())) {
												ShareKitMessage message = new ShareKitMessage();
												message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
												int MAX_CHARACTER = 140;
												// The type was just set to status, so this story
												// deduction is skipped and the budget starts at 140.
												if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
													MAX_CHARACTER -= 27;
												}
												// Reserves room for the URL plus its newline. A
												// 20-character URL leaves 140 - 21 = 119 characters
												// for the text.
												MAX_CHARACTER = MAX_CHARACTER
														- (shareUrl.length() + 1);
												// Title, date and creator are concatenated with no
												// separator before the date. The description follows
												// on a new line when present.
												String msg = item.getTitle()
														+ dateFormater
																.format(new Date(
																		item.getPublishDate()))
														+ "|"
														+ item.getCreator();
												if (item.getDescription() != null) {
													msg += "\n"
															+ item.getDescription();
												}
												// If the text fits, the URL is appended. If it is
												// too long, it is cut to budget - 3 and "..." is
												// added: a budget of 119 keeps 116 characters,
												// giving 116 + 3 + 1 + 20 = 140. If the budget is 3
												// or less, only the URL is sent.
												if (msg.length() <= MAX_CHARACTER
														&& MAX_CHARACTER > 0) {
													msg += "\n" + shareUrl;
												} else if (MAX_CHARACTER > 3) {
													msg = msg
															.substring(
																	0,
																	MAX_CHARACTER - 3)
															+ "..."
															+ "\n"
															+ shareUrl;
												} else {// shared url
													msg = shareUrl;
												}
												message.setMessage(msg
														.toString());
												((BaseActivity) getActivity())
														.shareTwitter(message);
											} else {
												new ShortenUrlTask(
														getActivity(),
														item.getLink(),
														new ShortenUrlTask.ShortenSuccessListener() {

															@Override
															public void onSuccess(
																	String longURL,
																	String shortUrl) {
																if (getActivity() == null) {
																	return;
																}
																ShareKitMessage message = new ShareKitMessage();
																message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
																int MAX_CHARACTER = 140;
																if (message
																		.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
																	MAX_CHARACTER -= 27;
																}
																// Both URLs and their newlines are reserved. A
																// 20-character item link and a 25-character share
																// URL leave 140 - 21 - 26 = 93 characters for the
																// text.
																MAX_CHARACTER = MAX_CHARACTER
																		- (shortUrl
																				.length() + 1);
																MAX_CHARACTER = MAX_CHARACTER
																		- (shareUrl
																				.length() + 1);
																String msg = item
																		.getTitle()
																		+ dateFormater
																				.format(new Date(
																						item.getPublishDate()))
																		+ "|"
																		+ item.getCreator();
																if (item.getDescription() != null) {
																	msg += "\n"
																			+ item.getDescription();
																}
																// Same three cases as above, but the item's link and
																// the share URL both end the message, each on its
																// own line.
																if (msg.length() <= MAX_CHARACTER
																		&& MAX_CHARACTER > 0) {
																	msg += "\n"
																			+ shortUrl
																			+ "\n"
																			+ shareUrl;
																} else if (MAX_CHARACTER > 3) {
																	msg = msg
																			.substring(
																					0,
																					MAX_CHARACTER - 3)
																			+ "..."
																			+ "\n"
																			+ shortUrl
																			+ "\n"
																			+ shareUrl;
																} else {// shared
																	// url
																	msg = shortUrl
																			+ "\n"
																			+ shareUrl;
																}
																message.setMessage(msg
																		.toString());
																((BaseActivity) getActivity())
																		.shareTwitter(message);
															}
														}).execute(new Void[0]);

											}
										}
									}).execute(new Void[0]);
							break;
						default:
							break;
						}
					}
				});
		android.app.AlertDialog alert = builder.create();
		alert.show();
	}

}
