/*
 * Opens a full-screen dialog whose WebView loads the given authorization URL and watches each
 * navigation. The first URL that starts with the callback URL dismisses the dialog and goes to
 * onComplete; a load error dismisses it and goes to onError. Only the static show method creates
 * the dialog.
 */
package com.pribedor.placeapp.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's authorization page in a WebView and hands the callback URL (which carries the
 * oauth_verifier) to the delegate as soon as the page redirects to it.
 */
public class TwitterLoginDialog extends Dialog {

    private TwitterLoginDialog(Activity activity, final String callbackUrl, String authUrl, final TwitterLoginDialogDelegate delegate) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so the callback URL is passed on whole with its query;
                // other URLs load normally.
                if (!url.startsWith(callbackUrl))
                    return false;
                dismiss();
                delegate.onComplete(url);
                // Returning true stops the WebView from loading the callback address itself.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dismiss();
                delegate.onError(description);
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Applied after setContentView so that the dialog window fills the screen instead of
        // wrapping the WebView.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(authUrl);
    }

    public static void show(Activity activity, String callbackUrl, String authUrl, TwitterLoginDialogDelegate delegate) {
        new TwitterLoginDialog(activity, callbackUrl, authUrl, delegate).show();
    }

    public interface TwitterLoginDialogDelegate {
        void onComplete(String url);

        void onError(String message);
    }
}
