/*
 * Shows each file in the app's external "PostCard" folder as a page of a pager, and lets the user
 * share or delete the current one. reload lists the folder, builds a new PostCardPictureAdapter,
 * and shows either the pager or the no-item text. updateNavigation then adds share and delete
 * buttons to the hosting BaseActivity's nav bar, or hides them when nothing is left. Deleting
 * removes the file and calls reload again, so the list is always rebuilt from what is on disk and
 * mItems indices match pager positions.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.PostCardPictureAdapter;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.AViewPager;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.ArrayList;

public class PostcardPictureFragment extends BaseFragment {
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	private TextView mTvNoData;
	private ArrayList<String> mItems;
	private PostCardPictureAdapter mAdapter;
	private File mDirectory;
	private AViewPager mViewPager;
	/**
	 * Draws a view into a new bitmap the size of its current layout. A view not yet measured has
	 * width or height 0, and createBitmap then throws. RGB_565 has no alpha, so transparent areas
	 * come out black, and it uses 2 bytes per pixel: a 1080x1920 view takes about 4 MB.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(b);
		// Passing the view's own bounds lays it out in place before drawing, without moving it.
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		v.draw(c);
		return b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExternalFilesDir returns null when external storage is unavailable, and reload checks
		// for that rather than failing.
		mDirectory = getActivity().getExternalFilesDir("PostCard");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_gallery, container, false);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// reload uses mViewPager and mTvNoData, which initComponents sets, so both must be set
		// before this point.
		reload();
	}

	@Override
	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mViewPager = (AViewPager) getView().findViewById(R.id.vpg);
		mTvNoData = (TextView) getView().findViewById(R.id.tv_nodata);
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		// The no-item text comes from the translation table, with "No Item" as the fallback.
		mTvNoData.setText(mTATranslations.getTranslation("no_item", "No Item").getValue());
	}

	@Override
	protected void addListener() {
	}

	public void reload() {
		// The list is rebuilt on each call so it holds only what is on disk now. The isFile check
		// skips subfolders, and each entry is an absolute path.
		mItems = new ArrayList<String>();
		// listFiles returns null if the folder is missing or unreadable; the list then stays
		// empty.
		File[] files = mDirectory != null ? mDirectory.listFiles() : null;
		for (File file : files != null ? files : new File[0]) {
			if (file.isFile()) {
				mItems.add(file.getAbsolutePath());
			}
		}
		// A new adapter is set each time instead of updating the old one, so the pager starts over
		// from the rebuilt list.
		mAdapter = new PostCardPictureAdapter(getActivity(), mItems, mViewPager);
		mViewPager.setAdapter(mAdapter);
		// Exactly one of the pager and the no-item text is visible. One or more files shows the
		// pager; an empty or missing folder shows the text.
		if (mItems.size() > 0) {
			mTvNoData.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
		} else {
			mTvNoData.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
		}
		// Runs last because it reads the count from the adapter just created.
		updateNavigation();
	}

	public void updateNavigation() {
		// With at least one picture both nav buttons are shown; with none both are hidden, so
		// share and delete have a current item to act on.
		if (mAdapter.getCount() > 0) {
			((BaseActivity) getActivity()).showNavBtnRight2(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onShare();
				}
			});
			((BaseActivity) getActivity()).showNavBtnRight(mTAConfigs.getConfig("TabLogoRemove"), R.drawable.ic_recycle, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes the file at the pager's current position. reload then lists the
					// folder again, so the pages, the empty state and these buttons follow what
					// remains.
					new File(mItems.get(mViewPager.getCurrentItem())).delete();
					mAdapter.remove(mViewPager.getCurrentItem());
					reload();
				}
			});
		} else {
			((BaseActivity) getActivity()).hideNavBtnRight();
			((BaseActivity) getActivity()).hideNavRight2();
		}
	}
	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		((BaseActivity) getActivity()).hideNavRight2();
		super.onDestroyView();
	}

	public void onShare() {
		Log.d("SHARE", mViewPager.getChildCount()+"");
		// The file to share is found with the same pager index that selects the entry in mItems.
		File file = new File(mItems.get(mViewPager.getCurrentItem()));
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// Other apps read the file through a content: URI (a file: one throws from API 24).
		shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file));
		shareIntent.setType("image/jpeg");
		// The chooser offers apps that accept image/jpeg, and the read-permission flag lets the
		// chosen app open the content URI.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, "Share"));
	}
}
