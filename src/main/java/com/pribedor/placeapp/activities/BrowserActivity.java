/*
 * Loads one URL into an in-app WebView with scripts, DOM storage, pinch zoom and fit-to-width. A
 * progress indicator shows in the bar while each page loads. Back steps through the view's history
 * before leaving, and the view is destroyed with the activity.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.sollatra.cemacsf.R;

/**
 * Shows the page given in extra "_url" in a WebView, titled with extra "_title". Web links stay
 * in the view; other schemes (tel:, mailto:, market:...) go to the system.
 */
public class BrowserActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected int initLayout() {
		return R.layout.activity_browser;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initComponents() {
		showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNavTitle(getIntent().getStringExtra("_title"));

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load http and https links itself.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				try {
					// Any other scheme goes to whatever app handles it. If none can, the exception
					// is swallowed and the link does nothing; true keeps the WebView from loading
					// it either way.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showNavProgressBar(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				showNavProgressBar(false);
			}
		});

		String url = getIntent().getStringExtra("_url");
		// A null or empty URL leaves the view blank.
		if (url != null && url.length() > 0) {
			// Links without a scheme (e.g. "www.example.com") are opened as http.
			mWebView.loadUrl(url.contains(":") ? url : "http://" + url);
		}
	}

	@Override
	protected void addListener() {
	}

	@Override
	public void onBackPressed() {
		// canGoBack is false on the first page, so back then closes the activity.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
