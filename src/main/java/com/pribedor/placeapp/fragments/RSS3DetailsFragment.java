/*
 * Shows the loaded feed items in a swipeable pager that opens on the row the user tapped, and puts
 * a share button in the activity's nav bar. The pager reads the static list that RSS3Fragment
 * filled, so the "position" extra from the list screen indexes straight into it. Sharing opens a
 * four-choice dialog: SMS text, an HTML mail with the cached image attached, a Facebook story, or
 * a tweet fitted to 140 characters after its URLs are shortened on background tasks. The share
 * button is removed again in onDestroyView.
 */
package com.pribedor.placeapp.fragments;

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
import com.pribedor.placeapp.adapters.RSS3ItemDetailAdapter;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;

public class RSS3DetailsFragment extends BaseFragment {

	private ViewPager mPager;
	private RSS3ItemDetailAdapter mAdapter;
	private TranslationsDataHelper mTATranslations;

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
		// The adapter gets the same list object RSS3Fragment assigned after its last load, so page
		// indexes here match row positions there.
		mPager.setAdapter(mAdapter = new RSS3ItemDetailAdapter(getActivity(), RSS3Fragment.mItems));
		// The share button is only added when there is at least one page, so the click handler's
		// getItem never runs against an empty adapter.
		if (mAdapter.getCount() > 0) {
			// Falls back to the first page when the launching intent carries no "position" extra.
			mPager.setCurrentItem(this.getActivity().getIntent().getIntExtra("position", 0));
			((BaseActivity) getActivity()).showNavBtnRight(ConfigsDataHelper.getInstance(getActivity()).getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both the item and the index are read at click time, so the share always
					// follows the page currently on screen.
					onShare(mAdapter.getItem(mPager.getCurrentItem()), mPager.getCurrentItem());
				}
			});
		}
	}

	@Override
	protected void addListener() {

	}

	/**
	 * Removes the nav-bar share button that initComponents added, so it does not stay on the
	 * activity after this view is gone.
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

	public void onShare(final RSS3Item item, int curPosition) {
		// The order of these labels must match the switch cases below: 0 SMS, 1 Mail, 2 Facebook,
		// 3 Twitter.
		String[] items = new String[] { mTATranslations.getTranslation("sms","SMS").getValue(), mTATranslations.getTranslation("mail","Mail").getValue(), mTATranslations.getTranslation("menu_fb","Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw","Twitter").getValue() };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ","Partager avec").getValue());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent sendIntent;
				switch (which) {
				case 0: // SMS
					try {

						// SMS text is the title, then the link only if it is non-empty, then
						// mShareUrl, each on its own line.
						StringBuilder sb = new StringBuilder();
						sb.append(item.getTitle());
						if (!TextUtils.isEmpty(item.getLink())) {
							sb.append("\n").append(item.getLink());
						}
						sb.append("\n").append(mShareUrl);
						Uri smsUri = Uri.parse("smsto:");
						sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
						sendIntent.putExtra("sms_body", sb.toString());
						startActivity(sendIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1: // Mail
					// The mail body is built as HTML and passed through Html.fromHtml; description
					// newlines become <br/> first because HTML parsing would otherwise merge them
					// into spaces.
					StringBuilder sb = new StringBuilder();
					sb.append("<b>").append(item.getTitle()).append("</b>");
					if (!TextUtils.isEmpty(item.getLink())) {
						sb.append("<br/>").append(item.getLink());
					}
					if (item.getDescription() != null && item.getDescription().length() > 0) {
						sb.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
					}
					sb.append("<br/>").append(mShareUrl);
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
					emailIntent.setType("text/html");
					Uri mailUri = Uri.parse("mailto:");
					emailIntent.setData(mailUri);
					emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));
					if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
						// The image is taken from the image loader's disk cache, not downloaded
						// again.
						File cacheFile = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
						// The cached file is renamed with a ".png" suffix; after the first rename
						// the cache path no longer exists, so a later share finds outFile already
						// present through the second check.
						File outFile = new File(cacheFile.getAbsolutePath() + ".png");
						if (cacheFile.exists()) {
							cacheFile.renameTo(outFile);
						}
						if (outFile.exists()) {
							Uri imgUri = Uri.parse("file://" + outFile);
							emailIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
						}
					}
					startActivity(Intent.createChooser(emailIntent, "Send email..."));
					break;

				case 2:// Facebook
					// String concatenation turns a null title into the text "null" rather than
					// failing.
					ShareKitMessage message = new ShareKitMessage();
					message.setMessage(""+item.getTitle());
					if ( item.getImageUrl()!=null && item.getImageUrl().length()>0 ) message.setPicture(item.getImageUrl());
					message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					message.setName(item.getTitle());
					message.setCaption(item.getDescription());
					message.setDescription(mShareUrl);
					// Without a feed link, the story links to mShareUrl instead.
					message.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl : item.getLink());
					((BaseActivity) getActivity()).shareFB(message);
					break;

				case 3:// Twitter
					// Twitter first shortens mShareUrl on a background task; the message is only
					// built in the success callback.
					new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {

						@Override
						public void onSuccess(String longURL, final String shareUrl) {
							// The fragment may have been detached while the URL was being
							// shortened, so the callback stops when there is no activity.
							if (getActivity() == null) {
								return;
							}
							if (TextUtils.isEmpty(item.getLink())) {
								// With no feed link only one URL goes into the tweet; the text has
								// to fit in 140 characters in total.
								int size = 140;

								ShareKitMessage message = new ShareKitMessage();
								if ( item.getImageUrl()!=null && item.getImageUrl().length()>0 ) {
									File cacheFile = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
									if ( cacheFile!=null && cacheFile.exists() ) {
										message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
										message.setPicture(cacheFile.getPath());
									} else {
										message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
									}
								} else {
									message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
								}

								// an attached picture takes up part of the tweet length
								if ( message.getType()==ShareKitMessage.MessageType.NMShareTypeStory ) {
									size -= 27;
								}

								// Reserves room for the URL plus its newline. Example: a story
								// with a 20-character URL leaves 140 - 27 - 21 = 92 characters for
								// the text.
								size -= (shareUrl.length()+1);

								String desc = item.getTitle();
								if ( item.getDescription()!=null ) {
									desc += "\n"+item.getDescription();
								}
								// Continuing the example, a 100-character text is cut to 89
								// characters plus "..." (92), then newline and URL; a budget of 3
								// or less sends the URL alone.
								if ( desc.length()>size || size<=0 ) {
									if ( size>3 ) {
										desc = desc.substring(0, size-3) + "...\n" + shareUrl;
									} else {
										desc = shareUrl;
									}
								} else {
									desc += "\n" + shareUrl;
								}
								message.setMessage(desc.toString());
								((BaseActivity) getActivity()).shareTwitter(message);
							} else {
								// With a feed link, that link is shortened too, in a nested task,
								// and both short URLs go into the tweet.
								new ShortenUrlTask(getActivity(), item.getLink(), new ShortenUrlTask.ShortenSuccessListener() {

									@Override
									public void onSuccess(String longURL, String shareUrl1) {
										if (getActivity() == null) {
											return;
										}
										int size = 140;

										ShareKitMessage message = new ShareKitMessage();
										if ( item.getImageUrl()!=null && item.getImageUrl().length()>0 ) {
											File cacheFile = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
											if ( cacheFile!=null && cacheFile.exists() ) {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
												message.setPicture(cacheFile.getPath());
											} else {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
											}
										} else {
											message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										}

										if ( message.getType()==ShareKitMessage.MessageType.NMShareTypeStory ) {
											size -= 27;
										}

										// Both short URLs and their newlines are taken from the
										// budget, with shareUrl1 (the link) placed before
										// shareUrl.
										size -= (shareUrl1.length()+1);
										size -= (shareUrl.length()+1);

										String desc = item.getTitle();
										if ( item.getDescription()!=null ) {
											desc += "\n"+item.getDescription();
										}
										if ( desc.length()>size || size<=0 ) {
											if ( size>3 ) {
												desc = desc.substring(0, size-3) + "...\n" + shareUrl1 + "\n" + shareUrl;
											} else {
												desc = shareUrl1 + "\n" + shareUrl;
											}
										} else {
											desc += "\n" + shareUrl1 + "\n" + shareUrl;
										}
										message.setMessage(desc.toString());
										((BaseActivity) getActivity()).shareTwitter(message);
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
		AlertDialog alert = builder.create();
		alert.show();
	}
}
