package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.pribedor.placeapp.ServerTestCase;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.views.TwitterLoginDialog;
import com.pribedor.placeapp.views.TwitterShareKitDialog;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import twitter4j.auth.AccessToken;

/** Sharing a coupon from its detail screen: Facebook (+ clipboard) and Twitter (short link, OAuth, tweet). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ServerTestCase {

    @Override
    protected String dataSet() {
        return "share.json";
    }

    /** The configs of the data set, as the launch stores them. */
    @Before
    public void configs() throws Exception {
        ArrayList<IPair> pairs = new ArrayList<>();
        JSONObject configs = server.table("configs").get(0);
        for (Iterator<String> keys = configs.keys(); keys.hasNext(); ) {
            IPair pair = new IPair();
            pair.setFirstItem(keys.next());
            pair.setSecondItem(configs.get((String) pair.getFirstItem()));
            pairs.add(pair);
        }
        ConfigsDataHelper.getInstance(RuntimeEnvironment.getApplication()).saveAll(pairs);
        SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).resetTwitterAccessToken();
    }

    /** Opens the coupon's detail screen and picks a share item (2 Facebook, 3 Twitter). */
    private static CouponDetailActivity share(String photo, int item) {
        Coupon coupon = new Coupon();
        coupon.setID(9);
        coupon.setTitle("-10%");
        coupon.setText("On any drink");
        coupon.setPhoto(photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class)
                .putExtra("items", new ArrayList<>(Collections.singletonList(coupon))).putExtra("title", "Coupons");
        CouponDetailActivity activity = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
        activity.findViewById(R.id.nav_btn_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return activity;
    }

    private static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Facebook's share page gets the coupon's picture link (else the app's link); the text goes to the clipboard. */
    @Test
    public void facebookSharesLinkAndCopiesText() {
        Activity activity = share("a.jpg", 2);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://fr.sharehost.example/upload/coupon/9/a.jpg", page.getData().getQueryParameter("u"));
        assertTrue(clipboard().startsWith("-10%\n"));
        assertTrue(clipboard().endsWith("On any drink\nhttp://app.example/share"));
        assertEquals("Copied Message to Clipboard", ShadowToast.getTextOfLatestToast());

        activity = share("", 2);
        assertEquals("http://app.example/share", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("u"));
    }

    /** Twitter: the link is shortened, the user signs in (OAuth), edits nothing and tweets. */
    @Test
    public void twitterSignsInAndTweetsShortLink() throws Exception {
        share(null, 3);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterLoginDialog);
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.getUrl() + "/oauth/authenticate?oauth_token=rq1", shadowOf(page).getLastLoadedUrl());
        // Twitter's page sends the user back to the callback address once they allow the app.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://twitterapp.com?oauth_token=rq1&oauth_verifier=v1");

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterShareKitDialog);
        tweet(ShadowDialog.getLatestDialog());
        String status = server.table("tweets").get(0).getString("status").trim();
        assertTrue(status, status.endsWith("On any drink\n" + server.getUrl() + "/s/1"));
        assertEquals("http://app.example/share", server.table("shortener").get(0).getString("longUrl"));
    }

    /** A link the shortener cannot shorten is tweeted whole; a user already signed in goes straight to the tweet. */
    @Test
    public void unshortenedLinkIsTweetedWhole() throws Exception {
        server.table("shortener").add(new JSONObject().put("longUrl", "http://app.example/share"));
        SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setTwitterAccessToken(new AccessToken("ac1", "secret"));
        share(null, 3);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TwitterShareKitDialog);
        tweet(ShadowDialog.getLatestDialog());
        assertTrue(server.table("tweets").get(0).getString("status").trim().endsWith("\nhttp://app.example/share"));
    }

    /** Checks the tweet text the dialog shows, presses its tweet button and waits for the confirmation. */
    private static void tweet(Dialog dialog) throws Exception {
        assertTrue(((EditText) dialog.findViewById(R.id.content)).getText().toString().startsWith("-10%\n"));
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        bar.getChildAt(2).performClick();
        waitUntil(() -> "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast()));
    }
}
