/*
 * Shows the RSS items loaded by RSS2Fragment one per page and lets the user share the visible item
 * by SMS, mail, Facebook or Twitter. The pager's adapter reads the static RSS2Fragment.mItems
 * list, so that list must already be filled, and the "position" extra from the launching intent
 * picks the starting page. A share button is added to the host activity's nav bar only when there
 * is at least one page, and onDestroyView removes it again. onShare builds a different message for
 * each channel; the Twitter path first shortens mShareUrl, and also the item link when there is
 * one, before it composes the text.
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
import com.pribedor.placeapp.adapters.RSS2ItemDetailAdapter;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;

/**
 * Pager screen for RSS item details; it holds no item data of its own and always works from the
 * list shared by RSS2Fragment.
 */
public class RSS2DetailsFragment extends BaseFragment {

	private ViewPager mPager;
	private RSS2ItemDetailAdapter mAdapter;
	private TranslationsDataHelper mTATranslations;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pager, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper
				.getInstance(getActivity());
		// getView() must already be non-null here, so this setup can only run after onCreateView
		// has inflated fragment_pager.
		mPager = (ViewPager) getView().findViewById(R.id.viewpager);
		mAdapter = new RSS2ItemDetailAdapter(getActivity(),
				RSS2Fragment.mItems);
		mPager.setAdapter(mAdapter);
		// With an empty list, no page is selected and no share button is shown, so onShare can
		// never be called with a missing item.
		if (mAdapter.getCount() > 0) {
			mPager.setCurrentItem(getActivity().getIntent().getIntExtra(
					"position", 0));
			((BaseActivity) getActivity()).showNavBtnRight(
					ConfigsDataHelper.getInstance(
							getActivity()).getConfig(
							"TabLogoShare"), R.drawable.ic_share,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The current page index selects the item to share, so the message
							// always matches the page the user is looking at.
							onShare(mAdapter.getItem(mPager
									.getCurrentItem()), mPager
									.getCurrentItem());
						}
					});
		}
	}

	@Override
	protected void addListener() {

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

	/**
	 * The dialog rows follow the order of the items array, so the switch index "which" maps 0 to
	 * SMS, 1 to Mail, 2 to Facebook and 3 to Twitter. The position argument is not read in this
	 * method.
	 */
	public void onShare(final RSS2Item item, int position) {
		String[] items = {
				mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue() };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							try {
								// SMS body is plain text: the title, then the link on its own line
								// only when it is non-empty, then mShareUrl on the last line.
								StringBuilder builder = new StringBuilder();
								builder.append(item.getTitle());
								if (!TextUtils.isEmpty(item.getLink())) {
									builder.append("\n").append(item.getLink());
								}
								builder.append("\n").append(mShareUrl);
								// An empty "smsto:" recipient opens the messaging app with only
								// the body filled in, and any failure to start it is caught so the
								// dialog click cannot crash.
								Uri uri = Uri.parse("smsto:");
								Intent it = new Intent(Intent.ACTION_SENDTO, uri);
								it.putExtra("sms_body", builder.toString());
								startActivity(it);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 1:
							StringBuilder builder = new StringBuilder();
							// Mail body is built as HTML and passed through Html.fromHtml as
							// styled text, so description newlines are first turned into <br/> to
							// keep the line breaks.
							builder.append("<b>").append(item.getTitle()).append("</b>");
							if (!TextUtils.isEmpty(item.getLink())) {
								builder.append("<br/>").append(item.getLink());
							}
							if (item.getDescription() != null && item.getDescription().length() > 0) {
								builder.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
							}
							builder.append("<br/>").append(mShareUrl);
							Intent it = new Intent(
									android.content.Intent.ACTION_SENDTO);
							it.setType("text/html");
							Uri data = Uri.parse("mailto:");
							it.setData(data);
							it.putExtra(Intent.EXTRA_TEXT,
									Html.fromHtml(builder.toString()));
							if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
								File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
								// The cached image is renamed with a ".png" suffix so the
								// attachment has a file extension, for example ".../abc" becomes
								// ".../abc.png". The two exists checks are separate so a later
								// share of the same item still attaches the file the first share
								// already renamed.
								File newFile = new File(file.getAbsolutePath() + ".png");
								if (file.exists()) {
									file.renameTo(newFile);
								}
								if (newFile.exists()) {
									Uri uri = Uri.parse("file://" + newFile);
									it.putExtra(Intent.EXTRA_STREAM, uri);
								}
							}
							startActivity(Intent.createChooser(it, "Send email..."));
							break;
						case 2:// fb
							ShareKitMessage fbMsg = new ShareKitMessage();
							fbMsg.setMessage("" + item.getTitle());
							if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
								fbMsg.setPicture(item.getImageUrl());
							}
							fbMsg.setType(ShareKitMessage.MessageType.NMShareTypeStory);
							fbMsg.setName(item.getTitle());
							fbMsg.setCaption(item.getDescription());
							fbMsg.setDescription(mShareUrl);
							// Facebook needs a link, so mShareUrl is used when the item has none.
							// mShareUrl also goes in the description field.
							fbMsg.setLink(TextUtils.isEmpty(item.getLink())? mShareUrl: item.getLink());
							((BaseActivity) getActivity()).shareFB(fbMsg);
							break;
						case 3:
							new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
								@Override
								public void onSuccess(String longURL, final String shareUrl) {
									// The shortener calls back asynchronously, so the fragment may
									// have been detached by then; returning early avoids casting
									// and using a null activity.
									if (getActivity() == null) {
										return;
									}
									// With no item link, only the shortened mShareUrl is appended.
									// Otherwise a second shortening of the item link runs first,
									// and both URLs end up in the tweet.
									if (TextUtils.isEmpty(item.getLink())) {
										ShareKitMessage message = new ShareKitMessage();
										if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
											File file = ImageLoader.getInstance().getDiscCache().get(
													item.getImageUrl());
											// A picture is attached only when the image is
											// actually on the disk cache; otherwise the message
											// falls back to a text-only status.
											if (file != null && file.exists()) {
												message.setType( ShareKitMessage.MessageType.NMShareTypeStory);
												message.setPicture(file.getPath());
											} else {
												message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
											}
										} else {
											message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										}
										// Tweet length budget: an attached picture and the URL take room
										int maxLen = 140;
										if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
											maxLen -= 27;
										}
										// Each appended URL costs its length plus one newline. For
										// example, with a picture and a 20-character URL, maxLen =
										// 140 - 27 - 21 = 92.
										maxLen -= shareUrl.length() + 1;
										String string = item.getTitle();
										if (item.getDescription() != null) {
											string += "\n" + item.getDescription();
										}
										// When the text is too long it is cut to maxLen - 3
										// characters and followed by "...": with maxLen 92 that
										// gives 89 + 3 + 1 + 20 = 113 = 140 - 27. If maxLen is 3
										// or less, including zero or negative, only the URL is
										// sent.
										if (string.length() > maxLen || maxLen <= 0) {
											if (maxLen > 3) {
												string = string.substring(0, maxLen - 3) + "...\n"+shareUrl;
											} else {
												string = shareUrl;
											}
										} else {
											string += "\n"+shareUrl;
										}
										message.setMessage(string.toString()); 
										((BaseActivity) getActivity()).shareTwitter(message);
									} else {
										new ShortenUrlTask(getActivity(), item.getLink(), new ShortenUrlTask.ShortenSuccessListener() {
													@Override
													public void onSuccess( String longURL, String shortUrl) {
														if (getActivity() == null) {
															return;
														}
														ShareKitMessage message = new ShareKitMessage();
														if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
															File file = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
															if (file != null && file.exists()) {
																message.setType( ShareKitMessage.MessageType.NMShareTypeStory);
																message.setPicture(file.getPath());
															} else {
																message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
															}
														} else {
															message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
														}
														int maxLen = 140;
														if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
															maxLen -= 27;
														}
														// Both the shortened item link and the shortened
														// mShareUrl are subtracted. For example, with two
														// 20-character URLs and no picture, maxLen = 140 -
														// 21 - 21 = 98.
														maxLen -= shortUrl.length() + 1;
														maxLen -= shareUrl.length() + 1;
														String string = item.getTitle();
														if (item.getDescription() != null) {
															string += "\n" + item.getDescription();
														}
														// The trimming rule is the same as in the single-URL
														// branch, but the item link comes before mShareUrl
														// on separate lines.
														if (string.length() > maxLen || maxLen <= 0) {
															if (maxLen > 3) {
																string = string.substring(0, maxLen - 3) + "...\n"+shortUrl+"\n"+shareUrl;
															} else {
																string = shortUrl+"\n"+shareUrl;
															}
														} else {
															string += "\n"+shortUrl +"\n"+shareUrl;
														}
														message.setMessage(string.toString()); 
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
