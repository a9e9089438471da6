/*
 * Gives a ViewPager one page per RSS item, showing the title, a "date|creator" line, the HTML
 * description in a WebView, and a comment count when there is one. Tapping the title, a link
 * inside the description or the comment label opens BrowserActivity with "_url" and "_title"
 * extras. The text colour and the comment label are read once in the constructor. instantiateItem
 * adds each inflated view to the pager and returns that same view as the page key, and
 * isViewFromObject and destroyItem depend on that pairing.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RSS4ItemDetailAdapter extends PagerAdapter {
	private Activity context;
	private LayoutInflater inflater;
	private List<RSS4Item> items;
	private int mTextColor;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Translated label placed before the comment count, with "Comment" as the fallback.
	 */
	private String mSComment;

	public RSS4ItemDetailAdapter(Activity activity, List<RSS4Item> list) {
		this.context = activity;
		this.items = list;
		this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		initConfigs();
		initTranslations();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the page view itself, as returned by instantiateItem.
		return view == ((View) object);
	}

	public RSS4Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Removes the same view that instantiateItem added to the pager.
		View view = ((View) object);
		((ViewPager) container).removeView(view);
	}

	@SuppressLint("NewApi")
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		// position is final so the click handlers below can capture it; each handler looks the
		// item up again at click time.
		final RSS4Item item = getItem(position);
		View v = inflater.inflate(R.layout.item_rss4_detail, container, false);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		WebView webView = (WebView) v.findViewById(R.id.webview);
		TextView tvCreator = (TextView) v.findViewById(R.id.tv_creator);
		TextView tvComment = (TextView) v.findViewById(R.id.tv_comment);

		tvTitle.setText(item.getTitle());
		tvTitle.setTextColor(mTextColor);
		// Selecting the title is what lets a TextView with marquee ellipsizing scroll.
		tvTitle.setSelected(true);
		
		tvCreator.setTextColor(mTextColor);
		tvCreator.setText(mDateFormater.format(new Date(item.getPublishDate())) + "|" + item.getCreator());
		
		// A null or empty description hides the WebView entirely.
		if (item.getDescription() != null && item.getDescription().length() > 0) {
			webView.setBackgroundColor(0x00000000);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setJavaScriptEnabled(false);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setBlockNetworkImage(false);
			// Renders the description text at 120 percent.
			webView.getSettings().setTextZoom(120);
			// This replaces the fully transparent background set above with black at alpha 1 of
			// 255.
			webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
			// Protocol-relative image sources ("//host/...") are given an http scheme, because
			// with a null base URL there is no page scheme to resolve them against.
			webView.loadDataWithBaseURL(null,
					"<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">  </head><body>"
							+ item.getDescription().replaceAll("src=\"//","src=\"http://")
							+ "</body></html>", "text/html; charset=utf-8",
					"UTF-8", null);
			// Returning true stops the WebView from navigating itself, so every link clicked in
			// the description opens in BrowserActivity.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView webview, String url) {
					RSS4Item item = getItem(position);
					Intent intent = new Intent(context, BrowserActivity.class);
					intent.putExtra("_url", url);
					intent.putExtra("_title", item.getTitle());
					context.startActivity(intent);
					return true;
				}
			});
		} else {
			webView.setVisibility(View.GONE);
		}
		// The null check lets the code work with a page layout that has no comment label.
		if (null != tvComment) {
			if (item.getSlashComments() > 0) {
				tvComment.setVisibility(View.VISIBLE);
				// A label "Comment" and 3 comments give "Comment(3)"; at zero the label is hidden.
				tvComment.setText(mSComment + "(" + item.getSlashComments() + ")");
				tvComment.setTextColor(mTextColor);
				tvComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RSS4Item item = getItem(position);
						Intent intent = new Intent(context, BrowserActivity.class);
						// Comment taps open the item's comment RSS address.
						intent.putExtra("_url", item.getCommentRSS());
						intent.putExtra("_title", item.getTitle());
						context.startActivity(intent);
					}
				});
			} else {
				tvComment.setVisibility(View.GONE);
			}
		}
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RSS4Item item = getItem(position);
				Intent intent = new Intent(context, BrowserActivity.class);
				intent.putExtra("_url", item.getLink());
				intent.putExtra("_title", item.getTitle());
				context.startActivity(intent);
			}
		});
		((ViewPager) container).addView(v);
		return v;
	}

	private void initConfigs() {
		ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(this.context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		tAConfigs.getConfig("color_nav_text");
	}

	private void initTranslations() {
		TranslationsDataHelper helper = TranslationsDataHelper.getInstance(this.context);
		this.mSComment = helper.getTranslation("comment", "Comment").getValue();
	}
}
