/*
 * Adapts a list of Video items into list rows showing a title, a thumbnail and a share icon. The
 * static onShare method is shared by the row's share icon and any other caller: it builds a
 * translated choice dialog and routes the picked index to SMS, mail, Facebook, Twitter or the
 * favourites table. Image loading goes through the ImageLoader singleton with two option sets: one
 * for thumbnails and one for the share icon. Text colour and the share icon URL are read once from
 * ConfigsDataHelper in the constructor.
 */
package com.pribedor.placeapp.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.VideosFavTableAdapter;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

public class VideosAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Thumbnail options: cached in memory and on disc, with bg_img_default shown while loading, on
	 * failure and for an empty URI.
	 */
	private DisplayImageOptions options;
	/**
	 * Same settings as options, but ic_share is the placeholder, so the share button always shows
	 * an icon even if shareUrl fails to load.
	 */
	private DisplayImageOptions shareOptions;
	private List<Video> store;
	private int mTextColor;
	private Activity mActivity;
	private String shareUrl;

	public VideosAdapter(Activity mActivity, List<Video> store) {
		this.store = store;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// @f:off
								options = new DisplayImageOptions.Builder()
									.cacheOnDisc(true)
									.cacheInMemory(true)
									.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
									.bitmapConfig(Bitmap.Config.ARGB_8888)
									.showImageOnLoading(R.drawable.bg_img_default)
									.showImageOnFail(R.drawable.bg_img_default)
									.showImageForEmptyUri(R.drawable.bg_img_default)
									.displayer(new SimpleBitmapDisplayer())
									.build();
								
								shareOptions = new DisplayImageOptions.Builder()
									.cacheOnDisc(true)
									.cacheInMemory(true)
									.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
									.bitmapConfig(Bitmap.Config.ARGB_8888)
									.showImageOnLoading(R.drawable.ic_share)
									.showImageOnFail(R.drawable.ic_share)
									.showImageForEmptyUri(R.drawable.ic_share)
									.displayer(new SimpleBitmapDisplayer())
									.build();
								// @f:on

		this.mActivity = mActivity;
		// Config lookups happen once here, so a change to color_text or TabLogoShare only shows in
		// adapters built afterwards.
		ConfigsDataHelper cdh = ConfigsDataHelper.getInstance(mActivity);

		String textColorStr = cdh.getConfig("color_text");
		if (textColorStr != null) {
			// The config holds the hex digits without '#', e.g. "FF0000" becomes "#FF0000". A
			// malformed value makes Color.parseColor throw and the constructor fail.
			mTextColor = Color.parseColor("#" + textColorStr);
		} else {
			mTextColor = mActivity.getResources().getColor(R.color.color_blue);
		}

		// A null value here goes to displayImage as an empty URI, so the ic_share placeholder from
		// shareOptions is shown.
		shareUrl = cdh.getConfig("TabLogoShare");

		// The ImageLoader singleton's memory cache is flushed each time an adapter is built.
		// Bitmaps loaded by any other screen are dropped too.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null store counts as empty. getItem, however, dereferences store without this check.
		return store != null ? store.size() : 0;
	}

	@Override
	public Video getItem(int position) {
		return store.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old views, so every field below is reset on each call to avoid
		// stale content.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_video, parent, false);
		}
		final Video item = getItem(position);

		TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);
		ImageView mShare = (ImageView) convertView.findViewById(R.id.ic_share);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		// The title is re-selected on every bind, since recycled rows may have lost the selected
		// state.
		tvTite.setSelected(true);

		// The thumbnail path is the media upload base, then the article ID, then the file name. A
		// null or empty thumbnail sets the default drawable directly instead of starting a load.
		if (item.getThumbnail() != null && item.getThumbnail().length() > 0) {
			String thumb = "http://media.example/upload/videos/" + item.getArticleID() + "/" + item.getThumbnail();
			ImageLoader.getInstance().displayImage(thumb, imv, options);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}

		// Every row loads the same shareUrl; the ImageLoader caches make repeat loads cheap.
		ImageLoader.getInstance().displayImage(shareUrl, mShare, shareOptions);
		mShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is looked up again at click time using the position captured when the
				// row was bound.
				onShare(mActivity, getItem(position));
			}
		});

		return convertView;
	}

	/**
	 * mContext must be a BaseActivity for the SMS, mail, Facebook and Twitter branches (Twitter
	 * also casts it to Activity). The casts fail at click time, not when the dialog opens.
	 */
	public static void onShare(final Context mContext, final Video item) {
		String[] shareArray = null;

		TranslationsDataHelper tr = TranslationsDataHelper.getInstance(mContext);

		// The fifth 'Add to Favorite' entry appears only when PlaceIsFavoris is exactly "true" and
		// DashboardFragmentActivity.isFav is false. Otherwise only indexes 0 to 3 exist, and the
		// default branch cannot be reached.
		if ("true".equals(ConfigsDataHelper.getInstance(mContext).getConfig("PlaceIsFavoris")) && !DashboardFragmentActivity.isFav) {
			shareArray = new String[] { tr.getTranslation("sms", "SMS").getValue(), tr.getTranslation("mail", "Mail").getValue(), tr.getTranslation("menu_fb", "Facebook").getValue(), tr.getTranslation("menu_tw", "Twitter").getValue(),
					tr.getTranslation("add_favorite", "Add to Favorite").getValue() };
		} else {
			shareArray = new String[] { tr.getTranslation("sms", "SMS").getValue(), tr.getTranslation("mail", "Mail").getValue(), tr.getTranslation("menu_fb", "Facebook").getValue(), tr.getTranslation("menu_tw", "Twitter").getValue() };
		}

		final String[] arrayTmp = shareArray;
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		// Each label is fetched by translation key, with the given text as the fallback value.
		build.setTitle(tr.getTranslation("share_with ", "Partager avec").getValue());
		build.setItems(arrayTmp, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The video URL uses the same base, article ID and file layout as the thumbnail,
				// but with getVideo() as the file.
				String url = "http://media.example/upload/videos/" + item.getArticleID() + "/" + item.getVideo();
				switch (which) {
				case 0:
					try {
						StringBuilder content = new StringBuilder();
						content.append(item.getTitle());
						content.append("\n").append(url);
						// The SMS body has three lines: the title, the video URL and the
						// activity's mShareUrl. Any exception while building or launching the
						// intent is only printed, so the dialog simply closes.
						content.append("\n").append(((BaseActivity) mContext).mShareUrl);
						Uri uri = Uri.parse("smsto:");
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						intent.putExtra("sms_body", content.toString());
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1: {
					StringBuilder html = new StringBuilder();
					html.append("<b>").append(item.getTitle()).append("</b>").append("<br>");
					html.append(url);
					html.append("<br/>").append(((BaseActivity) mContext).mShareUrl);
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("text/html");
					Uri uri = Uri.parse("mailto:");
					intent.setData(uri);
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html.toString()));
					// Unlike the SMS branch, this is not wrapped in try/catch, so a failure in
					// startActivity propagates.
					mContext.startActivity(Intent.createChooser(intent, "Send email..."));
					break;
				}
				case 2: {
					ShareKitMessage mkm = new ShareKitMessage();
					mkm.setMessage("" + item.getTitle());
					if (url != null && url.length() > 0) {
						mkm.setPicture("http://media.example/upload/videos/" + item.getArticleID() + "/" + item.getThumbnail());
					}
					mkm.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					mkm.setName(item.getTitle());
					mkm.setLink(url);
					mkm.setCaption(item.getTitle());
					((BaseActivity) mContext).shareFB(mkm);
					break;
				}
				case 3:
					// Shorten the video url, then the app share url, and tweet both
					new ShortenUrlTask((Activity) mContext, url, new ShortenUrlTask.ShortenSuccessListener() {

						@Override
						public void onSuccess(String longURL, final String shortVideoUrl) {
							// The second shortening starts only inside the first one's success
							// callback. The tweet is posted only if both URLs shorten
							// successfully, and the video URL always comes first.
							new ShortenUrlTask((Activity) mContext, ((BaseActivity) mContext).mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {

								@Override
								public void onSuccess(String longURL, String shortUrl) {
									ShareKitMessage mkm = new ShareKitMessage();
									StringBuilder content = new StringBuilder();
									content.append(shortVideoUrl);
									content.append("\n").append(shortUrl);
									mkm.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
									mkm.setMessage(content.toString());
									((BaseActivity) mContext).shareTwitter(mkm);
								}
							}).execute();
						}
					}).execute();
					break;
				default:
					// Index 4 ('Add to Favorite') stores the video in the favourites table under
					// the session's app code.
					new VideosFavTableAdapter(mContext).addVideo(item, new SessionManager(mContext).getAppCode());
					break;
				}
			} // onclick
		});

		AlertDialog alert = build.create();
		alert.show();
	}
}
