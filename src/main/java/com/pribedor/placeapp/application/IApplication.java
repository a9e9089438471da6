package com.pribedor.placeapp.application;

import android.app.Application;
import android.content.Context;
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
import com.urbanairship.UAirship;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The application: reachable everywhere as a Context, knows the screen size in pixels, sets up
 * the image loader (memory and disc cache, network images through ServerSetting), push and
 * Facebook, and hands the theme list from ThemesFragment to ThemesMapFragmentActivity.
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
		sInstance = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;

		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.discCache(new UnlimitedDiscCache(StorageUtils.getCacheDirectory(this)))
				.imageDownloader(new ServerImageDownloader(this))
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build())
				.build());
		UAirship.takeOff(this);
		FacebookSdk.sdkInitialize(this);
	}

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
