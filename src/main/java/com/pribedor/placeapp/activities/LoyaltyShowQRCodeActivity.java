/*
 * Shows the signed-in user's loyalty QR code, fetched as a remote image whose path comes from
 * session data. initComponents sets up the title and back button, then either hides the image view
 * when no QR code name is stored or hands the view to the shared ImageLoader. The loader's
 * completion callback resizes the view to the bitmap's aspect ratio before showing it.
 */
package com.pribedor.placeapp.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.application.IApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

public class LoyaltyShowQRCodeActivity extends BaseActivity {
	private ImageView mImvQRCode;

	@Override
	protected int initLayout() {
		return R.layout.activity_loyalty_show_qrcode;
	}

	@Override
	protected void initComponents() {
		setNavTitle(mTATranslations.getTranslation("menu_loyalty",
				"Loyalty program").getValue());
		setNavTitle(mSessionManager.getUserName());
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mImvQRCode = (ImageView) findViewById(R.id.imv);
		if (mSessionManager.getUserQRCode() != null
				&& mSessionManager.getUserQRCode().length() > 0) {
			// The image path joins the session's user ID and stored QR code name as path segments,
			// so both must be set before this screen opens.
			String url = "http://fr.media-host.example/upload/user/"
					+ mSessionManager.getUserID() + "/" + mSessionManager.getUserQRCode();
			// Until the bitmap arrives, the view gets a provisional 3:2 box at full screen width,
			// e.g. a 720 px screen gives 720 * 2 / 3 = 480 px tall, leaving room for the
			// placeholder drawable.
			mImvQRCode.setLayoutParams(new LinearLayout.LayoutParams(
					IApplication.SCREEN_WIDTH, IApplication.SCREEN_WIDTH * 2 / 3));
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.bg_img_default)
					.showImageOnFail(R.drawable.bg_img_default)
					.showImageForEmptyUri(R.drawable.bg_img_default)
					.displayer(new SimpleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(url, mImvQRCode, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							// The height keeps the bitmap's aspect ratio at full screen width,
							// multiplying before dividing to keep integer precision, e.g. width
							// 720 and a 300x200 bitmap give 720 * 200 / 300 = 480.
							int height = IApplication.SCREEN_WIDTH
									* bitmap.getHeight() / bitmap.getWidth();
							mImvQRCode.setLayoutParams(new LinearLayout.LayoutParams(
									IApplication.SCREEN_WIDTH, height));
							mImvQRCode.requestLayout();
							mImvQRCode.setImageBitmap(bitmap);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			mImvQRCode.setVisibility(View.VISIBLE);
		} else {
			mImvQRCode.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void addListener() {

	}

	public void onBack(View v) {
		finish();
	}
}
