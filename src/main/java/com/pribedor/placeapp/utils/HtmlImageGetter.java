package com.pribedor.placeapp.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Images of an HTML text: an empty drawable first, filled once the image loader has the picture
 * (scaled down to the text width), then the text is set again so the layout makes room for it.
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private TextView mTextView;

	public HtmlImageGetter(TextView textView) {
		mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Zero-sized and blank until the image loads; it is returned at once.
		final UrlDrawable drawable = new UrlDrawable();
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (bitmap == null)
					return;
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// Before layout the width is 0. max is then not positive, and the image keeps its
				// full size.
				int max = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
				if (max > 0 && width > max) {
					// For example, 2000x1500 with max 1000 gives 1000x750.
					height = height * max / width;
					width = max;
				}
				drawable.mDrawable = new BitmapDrawable(mTextView.getResources(), bitmap);
				drawable.mDrawable.setBounds(0, 0, width, height);
				// The outer bounds are what the text layout reserves; the inner ones are where the
				// bitmap draws.
				drawable.setBounds(0, 0, width, height);
				// Setting the text again makes the layout reread the drawable's new bounds.
				mTextView.setText(mTextView.getText());
			}
		});
		return drawable;
	}

	static class UrlDrawable extends BitmapDrawable {
		Drawable mDrawable;

		@Override
		public void draw(Canvas canvas) {
			if (mDrawable != null)
				mDrawable.draw(canvas);
		}
	}
}
