/*
 * Pages RSS5Item records in a ViewPager, one page each, showing the item's HTML description in a
 * WebView plus a "more info" button. instantiateItem inflates the page, configures and loads the
 * WebView, adds the page to the container and returns it as the page key; destroyItem removes it.
 * Links tapped inside the HTML and the button both open BrowserActivity with "_url" and "_title"
 * extras. The button colors and label are read once in the constructor, so they must be set before
 * any page is built.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.objects.RSS5Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class RSS5ItemDetailAdapter extends PagerAdapter {
	private Activity context;
	private List<RSS5Item> items;
	private LayoutInflater inflater;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	private String normalColor;
	private String pressedColor;
	private int mButtonTextColor;
	private String mSMoreInfo;

	public RSS5ItemDetailAdapter(Activity context, List<RSS5Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initConfigs();
		initTranslations();
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is the page view itself, so identity comparison is enough.
		return view == (View) object;
	}

	public RSS5Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		View view = (View) object;
		((ViewPager) collection).removeView(view);
	}

	@Override
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public View instantiateItem(ViewGroup container, final int position) {
		final RSS5Item item = getItem(position);
		final View v = inflater.inflate(R.layout.item_rss5_detail, container,
				false);
		final WebView webView = (WebView) v.findViewById(R.id.webview);
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setSupportZoom(false); // turn off zooming
		// JavaScript is enabled, the layout is single-column, network images are allowed, and text
		// is scaled to 120 percent.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setTextZoom(120);
		// This call replaces the transparent color set above, giving black at alpha 1 of 255.
		webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		
		// protocol-relative image sources are rewritten to http
		webView.loadDataWithBaseURL(null, "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">  </head><body>"
				+ item.getDescription().replaceAll("src=\"//", "src=\"http://")
				+ "</body></html>", "text/html", "UTF-8", null);

		// Returning true stops the WebView from navigating itself; each tapped link opens in
		// BrowserActivity under the page item's title.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				RSS5Item item = getItem(position);
				Intent i = new Intent(context, BrowserActivity.class);
				i.putExtra("_url", url);
				i.putExtra("_title", item.getTitle());
				context.startActivity(i);

				return true;
			}
		});

		// Button text uses the nav text color, and the background is a state list built from the
		// configured normal and pressed color strings.
		Button btnMore = (Button) v.findViewById(R.id.btn_more_info);
		btnMore.setTextColor(mButtonTextColor);
		btnMore.setTextColor(mButtonTextColor);
		// setBackground exists from API 16 (JELLY_BEAN); older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			btnMore.setBackground(new IStateListDrawable(normalColor,
					pressedColor));
		} else {
			btnMore.setBackgroundDrawable(new IStateListDrawable(normalColor,
					pressedColor));
		}

		btnMore.setText(mSMoreInfo);
		// Opens the item's own link in BrowserActivity, fetched again by the captured position at
		// tap time.
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RSS5Item item = getItem(position);
				Intent i = new Intent(context, BrowserActivity.class);
				i.putExtra("_url", item.getLink());
				i.putExtra("_title", item.getTitle());
				context.startActivity(i);
			}
		});
		((ViewPager) container).addView(v);
		return v;
	}

	/**
	 * The button text color comes from "color_nav_text" as hex without '#', falling back to
	 * color_blue when it is null. The pressed and normal colors are kept as raw strings for
	 * IStateListDrawable.
	 */
	private void initConfigs() {
		ConfigsDataHelper dataHelper = ConfigsDataHelper.getInstance(context);
		String hexColorText = dataHelper.getConfig("color_text");
		hexColorText = dataHelper.getConfig("color_nav_text");

		if (hexColorText != null) {
			mButtonTextColor = Color.parseColor("#" + hexColorText);
		} else {
			mButtonTextColor = context.getResources().getColor(
					R.color.color_blue);
		}

		normalColor = dataHelper.getConfig("color_nav", null);
		pressedColor = dataHelper.getConfig("color_active", null);
		hexColorText = dataHelper.getConfig("color_nav_text");
	}

	/**
	 * Loads the button label under "more_info", passed "More information" alongside.
	 */
	private void initTranslations() {
		TranslationsDataHelper dataHelper = TranslationsDataHelper
				.getInstance(this.context);
		mSMoreInfo = dataHelper.getTranslation("more_info",
				"More information").getValue();
	}
}
