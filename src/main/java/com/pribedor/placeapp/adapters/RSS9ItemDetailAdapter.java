/*
 * Pages through RSS2Item entries in a ViewPager, each page a WebView that renders the escaped
 * title centred above the item's HTML description, plus a styled more-info button. The constructor
 * loads config colours through initConfigs and the button label through initTranslations, and
 * instantiateItem applies them to each page it builds. Links tapped in the WebView and presses on
 * the button both start BrowserActivity with "_url" and "_title" extras.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class RSS9ItemDetailAdapter extends PagerAdapter {
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
    private LayoutInflater inflater;
    private List<RSS2Item> items;
    private Activity context;


    /**
     * Button label taken from the "more_info" translation, with "More information" passed as the
     * default.
     */
    private String mSMoreInfo;

    /**
     * Button text colour from the "color_nav_text" config, or color_blue when that key is absent.
     */
    private int mButtonTextColor;


    /**
     * Raw config colour strings handed to IStateListDrawable for the button's normal and pressed
     * states; they can be null because they are read with a null default.
     */
    private String normalColor;
    private String pressedColor;

    /**
     * @param context
     * @param items   : all News to display.
     */
    public RSS9ItemDetailAdapter(Activity context, List<RSS2Item> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        // Pages are keyed by the root view that instantiateItem returns.
        return view == ((View) object);
    }


    /**
     * Get item by it's position.
     */
    public RSS2Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        View mView = ((View) view);
        ((ViewPager) collection).removeView(mView);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        final RSS2Item item = getItem(position);
        // Not attached here; the view is added to the pager just before instantiateItem returns
        // it.
        View v = inflater.inflate(R.layout.item_rss5_detail, container, false);

        WebView webView = (WebView) v.findViewById(R.id.webview);
        webView.setBackgroundColor(0);

        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11, so it is skipped on older versions;
        // pinch zoom stays enabled through the built-in controls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setSupportZoom(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        // This later call replaces the false set above, so the page opens zoomed out to fit its
        // content, with the wide viewport enabled on the next line.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        String html = item.getDescription();
        // Protocol-relative image sources gain "http:" so they resolve when the page is loaded
        // with a null base URL.
        html = html.replaceAll("src=\"//", "src=\"http://");
        // Escaping keeps characters such as < and & in a title like "A & B" as visible text
        // instead of markup; a null title becomes an empty string.
        String title = item.getTitle() != null ? TextUtils.htmlEncode(item.getTitle()) : "";
        webView.loadDataWithBaseURL(null, "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">  </head><body>" +
                        "<div style=\"text-align:center\"><b>" + title + "</b></div><br/><br/>" + html + "</body></html>",
                "text/html", "UTF-8", null);
        // Enlarges the rendered text to 150 percent of its normal size.
        webSettings.setTextZoom(150);

        // Alpha 1 out of 255 makes the WebView nearly transparent over the page layout.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Looks the item up again by the captured page position at tap time.
                RSS2Item item = getItem(position);
                final Intent intent2 = new Intent(context, BrowserActivity.class);
                intent2.putExtra("_url", url);
                intent2.putExtra("_title", item.getTitle());
                context.startActivity(intent2);
                // Returning true keeps the WebView from navigating, so the link opens in
                // BrowserActivity instead.
                return true;
            }
        });

        Button btnMore = (Button) v.findViewById(R.id.btn_more_info);
        btnMore.setTextColor(mButtonTextColor);

        btnMore.setTextColor(mButtonTextColor);
        // setBackground is available only from API 16; older versions go through
        // setBackgroundDrawable with the same state-list drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnMore.setBackground(new IStateListDrawable(normalColor, pressedColor));
        } else {
            btnMore.setBackgroundDrawable(new IStateListDrawable(normalColor, pressedColor));
        }

        btnMore.setText(mSMoreInfo);
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RSS2Item item = getItem(position);
                final Intent intent2 = new Intent(context, BrowserActivity.class);
                intent2.putExtra("_url", item.getLink());
                intent2.putExtra("_title", item.getTitle());
                context.startActivity(intent2);

            }
        });

        ((ViewPager) container).addView(v);
        return v;
    }

    private void initConfigs() {
        ConfigsDataHelper tAConfigs = ConfigsDataHelper.getInstance(context);

        tAConfigs.getConfig("color_text");

        String value = tAConfigs.getConfig("color_nav_text");
        if (value != null) {
            // The hex value from config lacks '#', so it is prepended; a malformed value makes
            // parseColor throw IllegalArgumentException.
            mButtonTextColor = Color.parseColor("#" + value);
        } else {
            mButtonTextColor = context.getResources().getColor(R.color.color_blue);
        }

        normalColor = tAConfigs.getConfig("color_nav", null);
        pressedColor = tAConfigs.getConfig("color_active", null);
        tAConfigs.getConfig("color_nav_text");

    }

    private void initTranslations() {
        TranslationsDataHelper tATranslations = TranslationsDataHelper.getInstance(context);

        // Resolved once per adapter, so a language change applies only to adapters created after
        // it.
        mSMoreInfo = tATranslations.getTranslation("more_info", "More information").getValue();
    }

}
