/* Stand-in for the Facebook SDK (com.facebook.share.model.ShareLinkContent); not the SDK. */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private final Uri mContentUrl;

    private ShareLinkContent(Builder builder) {
        mContentUrl = builder.mContentUrl;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public static final class Builder {
        private String mDescription, mTitle;
        private Uri mContentUrl, mImageUrl;

        public Builder setContentDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        /**
         * Unlike the SDK, build keeps only the content URL; the title, description and image URL
         * are dropped.
         */
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
