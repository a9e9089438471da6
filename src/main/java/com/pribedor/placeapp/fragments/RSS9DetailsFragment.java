/*
 * Shows a list of RSS items in a swipeable pager and lets the user share the visible item by SMS,
 * email, Facebook or Twitter. The host calls setItems and setCurrentPosition before the view
 * exists. initComponents then builds the adapter from those items and, only when there is at least
 * one item, puts a share button in the host's navigation bar. Tapping that button passes the
 * pager's current item to onShare, which opens a four-choice dialog; each choice builds its own
 * message from the item's title, link, description and image, plus mShareUrl. onDestroyView
 * removes the button again.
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
import com.pribedor.placeapp.adapters.RSS9ItemDetailAdapter;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.ShareKitMessage.MessageType;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.List;

public class RSS9DetailsFragment extends BaseFragment{
	private ViewPager mPager;
	private RSS9ItemDetailAdapter mAdapter;
	private int position;
	private List<RSS2Item> mItems;
	private TranslationsDataHelper mTATranslations;
	public void setCurrentPosition(int position){
		this.position = position;
	}
	
	public void setItems(List<RSS2Item> items){
		mItems = items;
	}
	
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
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mPager = (ViewPager)getView().findViewById(R.id.viewpager);
		mAdapter = new RSS9ItemDetailAdapter(getActivity(), mItems);
		mPager.setCurrentItem(position);
		mPager.setAdapter(mAdapter);
		
		// With an empty list no share button is shown, so onShare is only reached with an item
		// taken from the adapter.
		if(mAdapter.getCount()>0){
			// The page actually shown comes from the host activity's intent extra "position",
			// defaulting to the first page, and is applied after the adapter is set.
			mPager.setCurrentItem(getActivity().getIntent().getIntExtra("position", 0));
			((BaseActivity)getActivity())
			.showNavBtnRight(ConfigsDataHelper.getInstance(getActivity())
							 .getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onShare(mAdapter.getItem(mPager.getCurrentItem()), mPager.getCurrentItem());
				}
			});
			
		}
	}

	@Override
	protected void addListener() {
		
	}

	/**
	 * Removes the share button added in initComponents so it does not stay on the host's bar once
	 * this fragment's view is gone.
	 */
	@Override
	public void onDestroyView() {
		((BaseActivity)getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onShare(final RSS2Item item, final int position) {
		// Each label is looked up by key, with the given text as fallback; their order fixes the
		// which index handled below: 0 SMS, 1 mail, 2 Facebook, 3 Twitter.
		String[] shareItems = new String[]{mTATranslations.getTranslation("sms", "SMS").getValue(), 
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb","Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw","Twitter").getValue()};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(shareItems, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// The SMS body is the title, then the link on its own line when present, then
					// mShareUrl; any failure to start the SMS app is only logged.
					try {
						StringBuilder content = new StringBuilder();
						content.append(item.getTitle());
						if(!TextUtils.isEmpty(item.getLink())){
							content.append("\n").append(item.getLink());
						}
						content.append("\n").append(mShareUrl);
						
						Uri uri = Uri.parse("smsto:");
						Intent intentSms = new Intent(
								android.content.Intent.ACTION_SENDTO, uri);
						intentSms.putExtra("sms_body", content.toString());
						startActivity(intentSms);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case 1:
					// The email body is HTML: a bold title followed by the link, the description
					// and mShareUrl, separated by <br/>. It is converted with Html.fromHtml before
					// being put in EXTRA_TEXT.
					StringBuilder content = new StringBuilder();
					content.append("<b>").append(item.getTitle()).append("</b>");
					if(!TextUtils.isEmpty(item.getLink())){
						content.append("<br/>").append(item.getLink());
					}
					if(item.getDescription()!=null&&item.getDescription().length()>0){
						content.append("<br/>").append(item.getDescription().replaceAll("\n", "</b>"));
					}
					
					content.append("<br/>").append(mShareUrl);
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
					emailIntent.setType("text/html");
					
					Uri uri = Uri.parse("mailto:");
					
					emailIntent.setData(uri);
					emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content.toString()));
					// attach the cached image, renamed with a .png extension
						if(item.getImageUrl()!=null&&item.getImageUrl().length()>0){
							File imageFile = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
							// The attachment depends only on whether the .png file exists. A later
							// share of the same item finds no original file, but it still attaches
							// the .png left from the earlier rename.
							File changedFile = new File(imageFile.getAbsolutePath()+".png");
							if(imageFile.exists())
								imageFile.renameTo(changedFile);
							if(changedFile.exists()){
								Uri uriPic = Uri.parse("file://" + changedFile);
								emailIntent.putExtra(Intent.EXTRA_STREAM, uriPic);
							}
						}
					startActivity(Intent.createChooser(emailIntent, "Send email..."));
					break;
				case 2:
					// The Facebook story carries a picture only when an image URL exists. Its link
					// falls back to mShareUrl when the item has none.
					ShareKitMessage message = new ShareKitMessage();
					message.setMessage(""+item.getTitle());
					if(item.getImageUrl()!=null&&item.getImageUrl().length()>0){
						message.setPicture(item.getImageUrl());
					}
					message.setType(MessageType.NMShareTypeStory);
					message.setName(item.getTitle());
					message.setCaption(item.getDescription());
					message.setDescription(mShareUrl);
					message.setLink(TextUtils.isEmpty(item.getLink())?mShareUrl:item.getLink());
					
					((BaseActivity)getActivity()).shareFB(message);
					break;
				case 3:
					// Twitter first shortens mShareUrl and builds the message in onSuccess. If the
					// item has a link, that link is shortened too, so the two network results
					// arrive nested.
					new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
						
						@Override
						public void onSuccess(String longShareUrl, String shortShareUrl) {
							// The callback can arrive after the fragment has detached, so it stops
							// when there is no activity.
							if (getActivity() == null) {
								return;
							}
							if(TextUtils.isEmpty(item.getLink())){
								//build message
								ShareKitMessage message = new ShareKitMessage();
								if(item.getImageUrl()!=null&&item.getImageUrl().length()>0){
									File diskCacheFile = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
									// The tweet becomes a story with a picture only if the image
									// is already in the disk cache; otherwise it is sent as a
									// plain status.
									if(diskCacheFile != null&&diskCacheFile.exists()){
										message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
										message.setPicture(diskCacheFile.getPath());
									}else{
										message.setType(MessageType.NMShareTypeStatus);
									}
								}else{
									message.setType(MessageType.NMShareTypeStatus);
								}
								//adjust title & description
								int txtLength = 140;
								if(message.getType()==MessageType.NMShareTypeStory)
									txtLength -=27;
								// Budget example: with a cached picture and a 20-character short
								// URL, 140 - 27 - 21 = 92 characters are left for text.
								txtLength = txtLength - (shortShareUrl.length()+1);
								
								String txtContent = item.getTitle();
								if(item.getDescription()!=null){
									txtContent = txtContent + "\n" + item.getDescription();
								}
								
								// With that budget of 92, a 150-character text keeps its first 89
								// characters, then "...\n" and the URL. A text of 92 or fewer gets
								// the URL appended. When the budget is 3 or less and the text does
								// not fit, only the URL is sent.
								if(txtContent.length()>txtLength&&txtLength>3){
									txtContent = txtContent.substring(0, txtLength-3) + "...\n" + shortShareUrl;
								}else{
									if(txtContent.length()<=txtLength&&txtLength>0)
										txtContent = txtContent + "\n" + shortShareUrl;
									else
										txtContent = shortShareUrl;
								}
								
								message.setMessage(txtContent);
								((BaseActivity)getActivity()).shareTwitter(message);
							}else{
								new ShortenUrlTask(getActivity(), item.getLink(), new ShortenUrlTask.ShortenSuccessListener() {
									
									@Override
									public void onSuccess(String longURL, String shortItemURL) {
										if (getActivity() == null) {
											return;
										}
										//build message
										ShareKitMessage message = new ShareKitMessage();
										if(item.getImageUrl()!=null&&item.getImageUrl().length()>0){
											File diskCacheFile = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
											if(diskCacheFile != null&&diskCacheFile.exists()){
												message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
												message.setPicture(diskCacheFile.getPath());
											}else{
												message.setType(MessageType.NMShareTypeStatus);
											}
										}else{
											message.setType(MessageType.NMShareTypeStatus);
										}
										//adjust title & description
										int txtLength = 140;
										if(message.getType()==MessageType.NMShareTypeStory)
											txtLength -=27;
										txtLength = txtLength - (shortItemURL.length()+1);
										
										// Both short URLs and their newline separators come out of
										// the budget. For example, 140 - 27 - 21 - 21 = 71 with a
										// picture and two 20-character URLs.
										txtLength = txtLength - (shortShareUrl.length()+1);
										
										String txtContent = item.getTitle();
										if(item.getDescription()!=null){
											txtContent = txtContent + "\n" + item.getDescription();
										}
										
										if(txtContent.length()>txtLength&&txtLength>3){
											txtContent = txtContent.substring(0, txtLength-3) + "...\n" + shortItemURL + "\n" + shortShareUrl;
										}else{
											if(txtContent.length()<=txtLength&&txtLength>0)
												txtContent = txtContent + "\n" + shortItemURL + "\n" + shortShareUrl;
											else
												txtContent = shortItemURL + "\n" + shortShareUrl;
										}
										
										message.setMessage(txtContent);
										((BaseActivity)getActivity()).shareTwitter(message);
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
		builder.create().show();
	}
}
