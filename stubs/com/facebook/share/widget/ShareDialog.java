/* Stand-in for the Facebook SDK (com.facebook.share.widget.ShareDialog); not the SDK. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shares a link through Facebook's web share page in the browser (the SDK's own web fallback);
 * content without a link has nothing to share. No result comes back to the callback.
 */
public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    /**
     * The callback is dropped; unlike the SDK's, it never hears a result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public static void show(Activity activity, ShareLinkContent content) {
        if (content.getContentUrl() == null) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u="
                    + Uri.encode(content.getContentUrl().toString()))));
        } catch (ActivityNotFoundException e) {
        }
    }
}
