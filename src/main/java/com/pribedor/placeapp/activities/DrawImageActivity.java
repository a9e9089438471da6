/*
 * Lets the user draw over an image given as the launching intent's data URI and returns the
 * drawing as a JPEG file. initComponents sets the first palette color and the size at
 * selectedSizePosition, and asks for storage write permission. After layout, it loads the image
 * into the drawing view and fits the view to the image's aspect ratio. The color and size dialogs
 * change the pen, onRefresh clears the strokes, onSave finishes with RESULT_OK and the file URI,
 * and onCancel finishes with RESULT_CANCELED.
 */
package com.pribedor.placeapp.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.adapters.ColorAdapter;
import com.pribedor.placeapp.adapters.SizeAdapter;
import com.pribedor.placeapp.dialogs.ChooseColorDialog;
import com.pribedor.placeapp.dialogs.ChooseSizeDialog;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.DrawImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawImageActivity extends BaseFragmentActivity {
    private DrawImageView mDrawView;
    private ImageView mBtnPalette;

    /**
     * Index into SizeAdapter.SIZE_DP, starting at the second entry. It is passed to the size
     * dialog so the dialog opens on the current choice, and it is updated when the user picks
     * another size.
     */
    private int selectedSizePosition = 1;

    @Override
    protected int initLayout() {
        return R.layout.activity_draw_image;
    }

    @Override
    protected void initComponents() {
        mDrawView = (DrawImageView) findViewById(R.id.drawView);
        mBtnPalette = (ImageView) findViewById(R.id.btn_palette);

        int color = ColorAdapter.COLORS[0];
        mDrawView.setLineColor(color);
        mDrawView.setLineSize(Utils.convertDpToPixel(SizeAdapter.SIZE_DP[selectedSizePosition], DrawImageActivity.this));
        // The palette icon is tinted with the pen color; the color dialog callback repeats this,
        // so the icon always shows the color in use.
        mBtnPalette.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        // The request, with code 1000, is made only when the permission is not yet granted and the
        // system reports that no rationale needs to be shown.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }

        // Posting defers loading until the view has been laid out, so its width and height are
        // real sizes by the time the loaded image is fitted.
        mDrawView.post(new Runnable() {
            @Override
            public void run() {
                final Uri imageUri = getIntent().getData();

                ImageLoader.getInstance().displayImage(imageUri.toString(), mDrawView, new DisplayImageOptions.Builder()
                                .considerExifParams(true)
                                .build()
                        , new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                                // Drawing and saving stay off while the image loads, so strokes
                                // are never made on an empty or unsized view.
                                mDrawView.setEnabled(false);
                                findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);

                                int containerWidth = mDrawView.getWidth();
                                int containerHeight = mDrawView.getHeight();

                                int width = 0, height = 0;
                                // Fits the image inside the container. Example: a 1080×1500
                                // container (0.72) and a 2000×1000 image (2.0) take the else
                                // branch, giving width 1080 and height 1000·1080/2000 = 540. A
                                // 1080×600 container with a 1000×2000 image gives height 600 and
                                // width 300.
                                if (containerWidth * 1.0 / containerHeight > loadedImage.getWidth() * 1.0 / loadedImage.getHeight()) {
                                    height = containerHeight;
                                    width = (int) (loadedImage.getWidth() * containerHeight * 1.0 / loadedImage.getHeight());
                                } else {
                                    width = containerWidth;
                                    height = (int) (loadedImage.getHeight() * containerWidth * 1.0 / loadedImage.getWidth());
                                }

                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDrawView.getLayoutParams();
                                params.width = width;
                                params.height = height;
                                mDrawView.setLayoutParams(params);
                                mDrawView.requestLayout();

                                mDrawView.setEnabled(true);
                                findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
                            }
                        }

                );
            }
        });

    }

    @Override
    protected void addListener() {

    }

    public void onSave(View view) {
        Bitmap bitmap = mDrawView.getBitmap();

        // The file goes to the app's external pictures directory with a timestamped name at full
        // JPEG quality. If an IOException occurs, it is only logged and the activity stays open
        // without a result.
        String storage = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        String filepath = storage + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";

        File file = new File(filepath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));

            Intent intent = new Intent();
            intent.setData(Uri.fromFile(file));
            setResult(RESULT_OK, intent);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onChooseColor(View view) {
        ChooseColorDialog dialog = new ChooseColorDialog(this, new ChooseColorDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                mDrawView.setLineColor(color);
                mBtnPalette.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        });
        dialog.show();
    }

    public void onChooseSize(View view) {
        ChooseSizeDialog dialog = new ChooseSizeDialog(this, new ChooseSizeDialog.OnSizeSelectedListener() {
            @Override
            public void onSizeSelected(int selectedPosition, float sizeInPx) {
                selectedSizePosition = selectedPosition;
                mDrawView.setLineSize(sizeInPx);
            }
        }, selectedSizePosition);
        dialog.show();
    }

    public void onRefresh(View view) {
        mDrawView.clear();
    }

    public void onCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is handed only to the drawing view, and super is not called, so the screen is left
        // only through onSave or onCancel.
        if (mDrawView.onBackPressed()) {
        }
    }
}
