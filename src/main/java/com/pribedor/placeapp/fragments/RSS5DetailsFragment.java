/*
 * Shows a swipeable pager of RSS items, one item per page, and lets the user share the page on
 * screen by SMS, mail, Facebook or Twitter. The item list and start index come in through setItems
 * and setCurrentPosition, and initComponents builds the adapter from them. A share button in the
 * host activity's navigation bar opens a chooser dialog. onShare then builds a message for the
 * chosen channel from the current item plus mShareUrl. The Twitter path shortens URLs off the main
 * thread before it composes a length-limited status, and onDestroyView removes the button again.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import com.pribedor.placeapp.adapters.RSS5ItemDetailAdapter;
import com.pribedor.placeapp.objects.RSS5Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RSS5DetailsFragment extends BaseFragment {
	private ViewPager mPager;
	/**
	 * Page to open; it stays 0 unless setCurrentPosition is called before initComponents reads it.
	 */
	private int position = 0;
	private List<RSS5Item> mItems;
	private RSS5ItemDetailAdapter mAdapter;

	private TranslationsDataHelper mTATranslations;

	public void setCurrentPosition(int position) {
		this.position = position;
	}

	public void setItems(List<RSS5Item> items) {
		mItems = items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

		// With no items the pager gets no adapter and no share button is shown.
		if (mItems != null && mItems.size() > 0) {

			mPager.setAdapter(mAdapter = new RSS5ItemDetailAdapter(getActivity(), mItems));
			if (mAdapter.getCount() > 0) {
				// Starts from the intent's position extra, but the later setCurrentItem(position)
				// call overrides it, so the field decides the page finally shown.
				mPager.setCurrentItem(getActivity().getIntent().getIntExtra("position", 0));

				((BaseActivity) getActivity()).showNavBtnRight(
						ConfigsDataHelper.getInstance(getActivity()).getConfig("TabLogoShare"), R.drawable.ic_share,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reads the pager's current index at click time, so the shared
								// item follows swipes made after setup.
								onShare(mAdapter.getItem(mPager.getCurrentItem()), mPager.getCurrentItem());
							}
						});

			}

			mPager.setCurrentItem(position);
		}
	}

	@Override
	protected void addListener() {
	}

	/**
	 * Removes the share button added in initComponents so it does not outlive this pager.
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

	public void onShare(final RSS5Item item, final int position) {
		// Dialog rows follow this array's order, so which values 0 to 3 in the click handler map
		// to SMS, mail, Facebook and Twitter; each label is a translation with the given fallback
		// text.
		String[] sharedItems = new String[] { mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue() };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(sharedItems, new DialogInterface.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			public void onClick(DialogInterface dialog, int which) {
				// Formats publish timestamps as day/month/year for the Facebook caption and the
				// tweet text.
				final SimpleDateFormat dateFormater = new SimpleDateFormat(
						"dd/MM/yyyy");
				switch (which) {
				case 0: // share SMS
					try {
						StringBuilder content = new StringBuilder();
						content.append(item.getTitle());
						if (!TextUtils.isEmpty(item.getLink())) {
							content.append("\n").append(item.getLink());
						}
						// Body is the title, the link when present, then mShareUrl, one per line;
						// the try block keeps a failure to start an SMS app from escaping the
						// dialog.
						content.append("\n").append(mShareUrl);

						Uri uri = Uri.parse("smsto:");
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", Html.fromHtml(content.toString()));
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1: // share Mail
					StringBuilder html = new StringBuilder();
					// Mail body is HTML: a bold title, then the link and description when present,
					// then mShareUrl, separated by line breaks.
					html.append("<b>").append(item.getTitle()).append("</b>");
					if (!TextUtils.isEmpty(item.getLink())) {
						html.append("<br/>").append(item.getLink());
					}
					if (item.getDescription() != null && item.getDescription().length() > 0) {
						html.append("<br/>").append(item.getDescription().replaceAll("\n", "</b>"));
					}
					html.append("<br/>").append(mShareUrl);
					Intent i = new Intent(android.content.Intent.ACTION_SENDTO);
					i.setType("text/html");

					Uri uri = Uri.parse("mailto:");
					i.setData(uri);
					i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html.toString()));
					// The chooser lets the user pick which mail app handles the mailto: intent.
					startActivity(Intent.createChooser(i, "Send email..."));
					break;
				case 2: // share FB
					ShareKitMessage message = new ShareKitMessage();
					message.setMessage(item.getTitle() + "");
					message.setType(ShareKitMessage.MessageType.NMShareTypeStory);

					message.setName(item.getTitle());
					// getPublishDate is read as epoch milliseconds, so a timestamp falling on 1
					// March 2015 in the device's time zone gives the caption 01/03/2015.
					message.setCaption(dateFormater.format(new Date(item.getPublishDate())));

					message.setDescription(mShareUrl);
					// Falls back to mShareUrl when the item has no link of its own.
					message.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl : item.getLink());

					((BaseActivity) getActivity()).shareFB(message);
					break;
				case 3: // share twitter
					// mShareUrl is shortened first and the tweet is composed only in the success
					// callback; that callback may run after the fragment has left its activity,
					// which is why each callback returns early when getActivity() is null.
					new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
						@Override
						public void onSuccess(String longURL, final String shareUrl) {
							if (getActivity() == null) {
								return;
							}
							// Without an item link the tweet carries one URL; otherwise the item
							// link is shortened too and both URLs are appended.
							if (TextUtils.isEmpty(item.getLink())) {
								ShareKitMessage message = new ShareKitMessage();
								message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
								int maxLength = 140;
								// The type was just set to Status, so this Story reduction is not
								// taken here and the budget starts at the full 140.
								if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory)
									maxLength = maxLength - 27;
								// Reserves room for the URL and its preceding newline: a
								// 20-character short URL leaves 140 - 21 = 119 characters for
								// title, date and description.
								maxLength = maxLength - (shareUrl.length() + 1);

								String content = item.getTitle()
										+ dateFormater.format(new Date(item.getPublishDate()));

								if (item.getDescription() != null) {
									content = content + "\n" + item.getDescription();
								}

								// If the text fits, the URL is appended; otherwise it is cut to
								// maxLength - 3 plus an ellipsis, so 150 characters with budget
								// 119 become 116 + "..." = 119, plus 21 for the URL, 140 in all; a
								// budget of 3 or less leaves only the URL.
								if (content.length() <= maxLength && maxLength > 0) {
									content = content + "\n" + shareUrl;
								} else {
									if (maxLength > 3) {
										content = content.substring(0, maxLength - 3) + "..." + "\n" + shareUrl;
									} else {
										content = shareUrl;
									}
								}

								message.setMessage(content.toString());

								((BaseActivity) getActivity()).shareTwitter(message);
							} else {
								// The item link is shortened in a second task started from the
								// first one's callback, so both short URLs are ready before the
								// tweet is composed.
								new ShortenUrlTask(getActivity(), item.getLink(), new ShortenUrlTask.ShortenSuccessListener() {
									@Override
									public void onSuccess(String longURL, final String shortUrl) {
										if (getActivity() == null) {
											return;
										}
										ShareKitMessage message = new ShareKitMessage();
										message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										int maxLength = 140;
										if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory)
											maxLength = maxLength - 27;

										maxLength = maxLength - (shortUrl.length() + 1);
										// Both URLs and their newlines are reserved, so two
										// 20-character URLs leave 140 - 42 = 98 characters for the
										// text.
										maxLength = maxLength - (shareUrl.length() + 1);

										String content = item.getTitle()
												+ dateFormater.format(new Date(item.getPublishDate()));

										if (item.getDescription() != null) {
											content = content + "\n" + item.getDescription();
										}

										// Same fit-or-truncate rule as the single-URL case, with
										// the item's short URL placed before the shortened share
										// URL.
										if (content.length() <= maxLength && maxLength > 0) {
											content = content + "\n" + shortUrl + "\n" + shareUrl;
										} else {
											if (maxLength > 3) {
												content = content.substring(0, maxLength - 3) + "..." + "\n" + shortUrl
														+ "\n" + shareUrl;
											} else {
												content = shortUrl + "\n" + shareUrl;
											}
										}

										message.setMessage(content.toString());

										((BaseActivity) getActivity()).shareTwitter(message);
									}
								}).execute();
							}
						}
					}).execute();
					break;
				}
			}
		});
		builder.create().show();
	}
}
