/*
 * Pages through a list of RSS4Item entries in a ViewPager, one page per item, each holding a
 * WebView, a title and a more-info view. The constructor resolves the title colour once through
 * initConfigs, and instantiateItem applies it to every page it builds. Links tapped inside the
 * rendered HTML and presses on the more-info view both open BrowserActivity, passing a URL in
 * "_url" and the item's title in "_title".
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
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class RSS6ItemDetailAdapter extends PagerAdapter {

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Title text colour, fixed at construction from the "color_text" config or the color_blue
	 * resource.
	 */
	private int mTextColor;

	private LayoutInflater inflater;
	private List<RSS4Item> items;
	private Activity context;

	/**
	 * @param context
	 * @param items
	 *            : all News to display.
	 */
	public RSS6ItemDetailAdapter(Activity context, List<RSS4Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Runs after context is assigned because it reads the config helper and resources through
		// that field.
		initConfigs();
		initTranslations();
	}

	@Override
	public int getCount() {
		// A null list yields zero pages instead of a NullPointerException.
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by its own root view, which is the object instantiateItem returns.
		return view == ((View) object);
	}

	/**
	 * Get item by it's position.
	 */
	public RSS4Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		View mView = ((View) view);
		((ViewPager) collection).removeView(mView);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		final RSS4Item item = getItem(position);
		// Not attached here; the view is added to the pager explicitly just before it is returned.
		View v = inflater.inflate(R.layout.item_rss6_detail, container, false);

		WebView webView = (WebView) v.findViewById(R.id.webview);
		webView.setBackgroundColor(0);

		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setBlockNetworkImage(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			webView.getSettings().setTextZoom(120);
		}
		// Alpha 1 out of 255 leaves the WebView almost fully transparent so the layout behind
		// shows through.
		webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		String html = item.getDescription();
		html = html.replaceAll("src=\"//", "src=\"http://");
		// Show the part after the first paragraph when there is one
		String[] splits = html.split("</p>", 2);
		// Example: "<p>Intro</p><p>Body</p>" splits into "<p>Intro" and "<p>Body</p>", so only
		// "<p>Body</p>" is rendered; text without "</p>" yields one piece, shown whole.
		html = splits.length > 1 ? splits[1] : splits[0];

		// Wraps the fragment in a minimal document declaring UTF-8 so non-ASCII text renders
		// correctly.
		webView.loadDataWithBaseURL(null, "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">  </head><body>" + html + "</body></html>",
				"text/html", "UTF-8", null);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				// Looks the item up again by the captured page position when the link is tapped.
				RSS4Item item = getItem(position);
				final Intent intent2 = new Intent(context, BrowserActivity.class);
				intent2.putExtra("_url", url);
				intent2.putExtra("_title", item.getTitle());
				context.startActivity(intent2);
				// Returning true stops the WebView from navigating, so every link opens in
				// BrowserActivity instead.
				return true;
			}
		});

		View btnMore = v.findViewById(R.id.btn_more_info);
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RSS4Item item = getItem(position);
				final Intent intent2 = new Intent(context, BrowserActivity.class);
				intent2.putExtra("_url", item.getLink());
				intent2.putExtra("_title", item.getTitle());
				context.startActivity(intent2);

			}
		});

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(item.getTitle());
		((ViewPager) container).addView(v);
		return v;
	}

	private void initConfigs() {
		ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(context);

		// Config colours are stored without the leading '#', so "FF0000" becomes "#FF0000"; a
		// malformed value makes parseColor throw IllegalArgumentException.
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		tAConfigs.getConfig("color_nav_text");

	}

	private void initTranslations() {

	}

}
