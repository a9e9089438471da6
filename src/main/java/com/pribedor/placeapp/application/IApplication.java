package com.pribedor.placeapp.application;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.utils.ServerSetting;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The application: reachable everywhere as a Context, knows the screen size in pixels, sets up
 * the image loaders (Universal Image Loader with memory and disc cache, and Picasso; network
 * images through ServerSetting), push and Facebook, and hands the theme list from ThemesFragment to ThemesMapFragmentActivity.
 */
public class IApplication extends Application {

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	private static IApplication sInstance;

	private ArrayList<Theme> mLstTheme;

	public static IApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so anything in the setup below that calls getInstance finds it; before
		// onCreate it is null.
		sInstance = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Read once at start in pixels; nothing here updates them later.
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;

		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(this)))
				.imageDownloader(new ServerImageDownloader(this))
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build())
				.build());
		try {
			// Picasso allows one singleton per process; a second call throws
			// IllegalStateException, caught below.
			Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new UrlConnectionDownloader(this) {
				@Override
				protected HttpURLConnection openConnection(Uri uri) throws IOException {
					// The address is rewritten only when the connection opens; Picasso's request
					// keeps the address the caller gave.
					return super.openConnection(Uri.parse(ServerSetting.apply(uri.toString())));
				}
			}).build());
		} catch (IllegalStateException alreadySet) {
			// Set by an earlier application object of this process (as under Robolectric).
		}
		UAirship.takeOff(this);
		FacebookSdk.sdkInitialize(this);
	}

	/**
	 * Held only in memory: null until setLstTheme is called, and gone when the process ends.
	 */
	public ArrayList<Theme> getLstTheme() {
		return mLstTheme;
	}

	public void setLstTheme(ArrayList<Theme> lstTheme) {
		mLstTheme = lstTheme;
	}

	/**
	 * Fetches network images from the server set by ServerSetting; the cache keeps the image's
	 * own address as key.
	 */
	static class ServerImageDownloader extends BaseImageDownloader {

		ServerImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			return super.getStreamFromNetwork(ServerSetting.apply(imageUri), extra);
		}
	}
}
