/*
 * Shows one configured web page in a WebView, together with a row of social-network icons, a
 * language button and a share action. The caller sets the page address with setUrl and the
 * zoom-key suffix with setSiteNumber before initComponents builds the screen. initComponents
 * configures the WebView, starts loading, and reads the social links and icon visibility from
 * ConfigsDataHelper. The share button opens onShare's dialog, and onClick routes icon taps to
 * BrowserActivity or LanguageActivity. onDestroyView undoes the activity-level changes made during
 * setup.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.lang.reflect.Field;

/**
 * A single onClick serves every icon; it tells them apart by comparing the tapped view with the
 * ImageView fields.
 */
public class SiteFragment extends BaseFragment implements View.OnClickListener {

	private WebView mWebView;
	private LinearLayout mLnProgressBar;
	private TextView mTvNodata;
	/**
	 * A null value selects the "no data" view instead of the WebView; the share button reads this
	 * field when tapped, not when it is created.
	 */
	private String url;
	/**
	 * Appended to "PlaceAppSiteZoom" to form the zoom config key; left at 0 it selects a fixed
	 * 100% scale when a page finishes loading.
	 */
	private int mSiteNumber;
	/**
	 * Each link comes from its own config key; only null hides the matching icon, so any other
	 * returned value, even an empty one, shows it.
	 */
	private String mSFacebookURL, mSVineURL, mSDailyMotionURL, mSInstagramURL, mSGooglePlusURL, mSLinkedURL,
			mSTwitterURL, mSYoutubeURL;
	private ImageView mImvFacebook,mImvVine, mImvDailyMotion, mImvGooglePlus, mImvLinked, mImvTwitter, mImvYoutube,
			mImvSettingLanguage, mImvInstagram;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only inflates here; all view lookups happen later in initComponents through getView(),
		// which needs this view to exist first.
		View v = inflater.inflate(R.layout.fragment_site, container, false);

		return v;
	}

	/**
	 * Read again on every finished page load, so a change takes effect at the next load.
	 */
	public void setSiteNumber(int number) {
		mSiteNumber = number;

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initComponents() {

		// Paired with setChildMove(false) in onDestroyView, so the activity flag stays true only
		// while this view exists.
		if (getActivity() instanceof DashboardFragmentActivity) {
			((DashboardFragmentActivity) getActivity()).setChildMove(true);
		}

		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		mWebView = (WebView) getView().findViewById(R.id.webview);
		mLnProgressBar = (LinearLayout) getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);

		if (url == null) {
			mTvNodata.setVisibility(View.VISIBLE);
			mLnProgressBar.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
		} else {

			mTvNodata.setVisibility(View.GONE);
			mLnProgressBar.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.VISIBLE);

			// Passing true also drops the disk cache, so each visit fetches fresh content.
			mWebView.clearCache(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setDisplayZoomControls(false);
			// Wide viewport plus overview mode makes a page first fit the screen width, before the
			// viewport script below changes the scale.
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onShowCustomView(final View view, final CustomViewCallback callback) {
					super.onShowCustomView(view, callback);
					if (view instanceof FrameLayout) {
						final FrameLayout customViewContainer = (FrameLayout) view;
						final CustomViewCallback mCustomViewCallback = callback;

						if (customViewContainer.getFocusedChild() instanceof VideoView) {
							final VideoView customVideoView = (VideoView) customViewContainer.getFocusedChild();

							try {
								// Read the video URI via reflection and hand it to an external player
								final Field mUriField = VideoView.class.getDeclaredField("mUri");
								mUriField.setAccessible(true);
								final Uri uri = (Uri) mUriField.get(customVideoView);
								Log.w("uri", "" + uri);

								final Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(uri, "video/*");

								SiteFragment.this.startActivity(intent);

								final Handler handler = new Handler();
								// Posted rather than called directly, so the WebView leaves full
								// screen only after onShowCustomView has returned.
								handler.post(new Runnable() {
									public void run() {
										mCustomViewCallback.onCustomViewHidden();
									}
								});
							} catch (final Exception e) {

							}
						}
					}
				}
			});

			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// keep every link inside this WebView, except the bare asset directory
					if (!url.equals("file:///android_asset/webkit/")) {
						view.loadUrl(url);
					}
					// Returning true in both branches cancels the WebView's own handling, so for
					// the asset directory nothing loads at all.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Rewrites the first element named viewport through a javascript: URL; a
					// config value of "2" yields "initial-scale=2.0,maximum-scale=10.0". A
					// non-numeric value throws NumberFormatException here. When mSiteNumber is 0,
					// the key read is still "PlaceAppSiteZoom0".
					String javascript = "javascript:document.getElementsByName('viewport')"
							+ "[0].setAttribute('content', 'initial-scale="
							+ Float.parseFloat(mTAConfigs.getConfig("PlaceAppSiteZoom" + mSiteNumber, "1"))
							+ ",maximum-scale=10.0');";

					view.loadUrl(javascript);

					if (mSiteNumber != 0) {
						// setInitialScale takes a percentage, so a config value of "2" gives 200.
						// This parses the same key as a float, so a value such as "1.5" gives 150.
						mWebView.setInitialScale((int) (Float.parseFloat(mTAConfigs
								.getConfig("PlaceAppSiteZoom" + mSiteNumber, "1")) * 100));

					} else {
						// Site number 0 ignores its config and always gets 100%.
						mWebView.setInitialScale(1 * 100);
					}

					// Runs after every finished page, but only initComponents makes the bar
					// visible, so only the first load shows it; it hides 2000 ms after a load
					// ends.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mLnProgressBar.setVisibility(View.GONE);
						}
					}, 2000);
				}
			});
			// Started only after both clients are installed, so the first page's callbacks reach
			// them.
			mWebView.loadUrl(url);

			((BaseActivity) getActivity()).showNavBtnRight(
					ConfigsDataHelper.getInstance(getActivity()).getConfig("TabLogoShare"), R.drawable.ic_share,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Here url is the field, because the local url below is declared
							// later; its value is taken at tap time.
							onShare(url);
						}
					});
		}

		mImvDailyMotion = (ImageView) getView().findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) getView().findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) getView().findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) getView().findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) getView().findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) getView().findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) getView().findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) getView().findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView) getView().findViewById(R.id.imv_setting_language);

		// The social row is shown only in the dashboard activity with isHome set; otherwise it
		// keeps the visibility given in the layout.
		if (getActivity() instanceof DashboardFragmentActivity) {
			if (DashboardFragmentActivity.isHome) {
				getView().findViewById(R.id.layout_social).setVisibility(View.VISIBLE);
			}
		}

		// This local shadows the field and holds the language icon's image address; the page URL
		// in the field is left unchanged.
		String url = mTAConfigs.getConfig("TabLogoLangue");
		if (!TextUtils.isEmpty(url)) {

			// Cached in memory and on disk, so a repeated visit can avoid downloading the icon
			// again.
			ImageLoader.getInstance().displayImage(url, mImvSettingLanguage,
					new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build());
		}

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
			// The translated name stored as the tag becomes the BrowserActivity title in onClick.
			mImvFacebook.setTag(this.mTATranslations.getTranslation("menu_fb", "Facebook").getValue());

			mImvFacebook.setOnClickListener(this);
		}

		if (mSDailyMotionURL == null) {
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(this.mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());

			mImvDailyMotion.setOnClickListener(this);
		}

		if (mSYoutubeURL == null) {
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(this.mTATranslations.getTranslation("menu_yt", "Youtube").getValue());

			mImvYoutube.setOnClickListener(this);

		}

		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(this.mTATranslations.getTranslation("menu_tw", "Twitter").getValue());

			mImvTwitter.setOnClickListener(this);

		}

		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(this.mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());

			mImvLinked.setOnClickListener(this);

		}

		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(this.mTATranslations.getTranslation("menu_gp", "Google +").getValue());

			mImvGooglePlus.setOnClickListener(this);

		}
		
		if (mSInstagramURL == null) {
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(this.mTATranslations.getTranslation("menu_ig", "Instagram").getValue());

			mImvInstagram.setOnClickListener(this);

		}
		
		if (mSVineURL == null) {
			mImvVine.setVisibility(View.GONE);
		} else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(this.mTATranslations.getTranslation("menu_vine", "Vine").getValue());

			mImvVine.setOnClickListener(this);

		}

		// xét hiển thị nút chọn language?
		if ("true".equalsIgnoreCase(mTAConfigs.getConfig("PlaceIsLangue"))) {
			mImvSettingLanguage.setVisibility(View.VISIBLE);
			mImvSettingLanguage.setOnClickListener(this);
		} else {
			mImvSettingLanguage.setVisibility(View.GONE);
		}

	}

	@Override
	protected void addListener() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Steps back only when the WebView has focus and has history. The return value tells the
	 * caller whether the back press was consumed, so it can fall back to its own handling when
	 * false.
	 */
	public boolean back() {
		boolean backSite = false;
		if (mWebView.isFocused()) {
			if (mWebView.canGoBack()) {
				backSite = true;
				mWebView.goBack();
			}
		}
		return backSite;
	}

	public void onShare(String url) {

		// The order of this array fixes the switch indices: 0 SMS, 1 Mail, 2 Facebook, 3 Twitter.
		CharSequence colors[] = new CharSequence[] { mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue() };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(colors, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the user clicked on colors[which]
				switch (which) {
				// The SMS body is the page URL, a newline, then mShareUrl; "smsto:" has no number,
				// so the user picks a recipient. A failure to start the activity is only logged.
				case 0:
					try {
						StringBuilder content = new StringBuilder();
						content.append(url);
						content.append("\n" + mShareUrl);

						Uri uri = Uri.parse("smsto:");

						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
						sendIntent.putExtra("sms_body", content.toString());
						startActivity(sendIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// The two links are joined with <br/> and turned into styled text by
				// Html.fromHtml, then offered through a chooser.
				case 1:
				StringBuilder builder = new StringBuilder();
				builder.append(url);
				builder.append("<br/>" + mShareUrl);

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
				emailIntent.setType("text/html");
				Uri data = Uri.parse("mailto:");

				emailIntent.setData(data);
				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(builder.toString()));
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
					break;
				// Posts a story whose message and link are both the page URL.
				case 2:
					ShareKitMessage message = new ShareKitMessage();
					StringBuilder fbMess = new StringBuilder();
					fbMess.append(url);
					message.setMessage(url);
					message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					message.setLink(url);

					((BaseActivity) getActivity()).shareFB(message);
					break;
				// Two shortening tasks run in sequence: the page URL first, then mShareUrl inside
				// the first success callback, so both short forms exist when the tweet
				// "shortSite\nshortShare" is built. Each callback returns early if the fragment
				// has lost its activity.
				case 3:

					new ShortenUrlTask(getActivity(), url, new ShortenUrlTask.ShortenSuccessListener() {
						@Override
						public void onSuccess(String longURL, final String shortSiteUrl) {
							if (getActivity() == null) {
								return;
							}

							new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
								@Override
								public void onSuccess(String longURL, String shortUrl) {
									if (getActivity() == null) {
										return;
									}

									ShareKitMessage message = new ShareKitMessage();
									StringBuilder f = new StringBuilder();
									f.append(shortSiteUrl);
									f.append("\n");
									f.append(shortUrl);

									message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
									message.setMessage(f.toString());
									((BaseActivity) getActivity()).shareTwitter(message);
								}
							}).execute();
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

	@Override
	public void onDestroyView() {
		if (getActivity() instanceof DashboardFragmentActivity) {
			((DashboardFragmentActivity) getActivity()).setChildMove(false);
		}

		((BaseActivity) getActivity()).hideNavBtnRight();

		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {

		if (v == mImvFacebook) {

			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);

		} else if (v == mImvDailyMotion) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL);
		}

		else if (v == mImvGooglePlus) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSGooglePlusURL);
		}

		else if (v == mImvLinked) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSLinkedURL);
		}

		else if (v == mImvTwitter) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSTwitterURL);
		}

		else if (v == mImvYoutube) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSYoutubeURL);
		}
		else if (v == mImvInstagram) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSInstagramURL);
		}
		else if (v == mImvVine) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSVineURL);
		}

		else if (v == mImvSettingLanguage) {
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			startActivityForResult(i, 1);
			// Applied right after the start call, so the language screen slides in from the right.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		}

	}
	/**
	 * Passes the title and link to BrowserActivity under the extras "_title" and "_url".
	 */
	private  void openBrowser(String title, String link){
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);

		getActivity().startActivity(intent);
	}

}
