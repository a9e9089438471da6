/*
 * Shows the details of one Place passed in through setPlace: title, image, introduction, address,
 * city and buttons for map, call, e-mail, agenda and coupon. addListener fetches the config and
 * translation helpers that setDynamicColor, loadData and onClick depend on, so it must run before
 * onActivityCreated continues. Config flags decide whether the agenda and coupon buttons show,
 * while the place's phone and e-mail decide whether call and contact stay. Agenda and coupon share
 * one dialog field, so at most one such dialog is open, and it is dismissed when the view goes
 * away.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.dialogs.PlaceDetailACDialog;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sollatra.cemacsf.R;

public class PlaceDetailFragment extends BaseFragment implements
        View.OnClickListener {

    private ImageView mImvLogo;
    private TextView mTvTitle, mTvIntroduce, mTvAddress, mTvCity;
    /**
     * Must be set through setPlace before onActivityCreated, or loadData leaves the layout
     * defaults and onClick ignores every button.
     */
    private Place place;
    private ImageButton mBtnMap, mBtnContact, mBtnCall, mBtnAgenda, mBtnCoupon;
    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslations;
    /**
     * Holds the single open agenda or coupon dialog so it can be dismissed before it is replaced
     * and on view teardown.
     */
    private Dialog mACDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_place_detail, container,
                false);
        return v;
    }

    /**
     * Stores the reference only and redraws nothing; loadData, which fills the views, runs only
     * from onActivityCreated.
     */
    public void setPlace(Place place) {
        this.place = place;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Depends on mTAConfigs, which is only assigned in addListener.
        setDynamicColor();
        loadData();

    }

    @SuppressLint("NewApi")
    private void setDynamicColor() {
        // The config holds hex without the '#', for example "333333" becomes "#333333"; a missing
        // key keeps the layout colors, and a malformed value makes Color.parseColor throw
        // IllegalArgumentException.
        String color = mTAConfigs.getConfig("color_text");
        if (color != null) {
            int colorInt = Color.parseColor("#" + color);
            mTvIntroduce.setTextColor(colorInt);
            mTvAddress.setTextColor(colorInt);
            mTvCity.setTextColor(colorInt);
            mTvTitle.setTextColor(colorInt);
        }

    }

    private void loadData() {
        if (place != null) {
            mTvTitle.setText(place.getTitle());

            if (place.getImage() != null && place.getImage().length() > 0) {
                // Built from the article ID and then the image name, for example article 12 and
                // image "a.jpg" give ".../location/12/a.jpg".
                String url = "http://fr.images.example/upload/location/"
                        + place.getArticleID() + "/" + place.getImage();
                // Until the bitmap arrives, the view reserves full screen width at two thirds of
                // that height, for example 1080 wide gives 720 tall.
                mImvLogo.setLayoutParams(new LinearLayout.LayoutParams(
                        IApplication.SCREEN_WIDTH, IApplication.SCREEN_WIDTH * 2 / 3));
                // Caches on disk and in memory, downsamples by powers of two, and shows the
                // default drawable while loading, on failure and for an empty URL.
                com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                        .cacheOnDisc(true)
                        .cacheInMemory(true)
                        .imageScaleType(
                                com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .showImageOnLoading(R.drawable.bg_img_default)
                        .showImageOnFail(R.drawable.bg_img_default)
                        .showImageForEmptyUri(R.drawable.bg_img_default)
                        .displayer(
                                new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                        .build();
                ImageLoader.getInstance().displayImage(url, mImvLogo, options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1,
                                                        FailReason arg2) {
                            }

                            @Override
                            public void onLoadingComplete(String arg0,
                                                          View arg1, Bitmap arg2) {
                                // Keep the image's aspect ratio at full screen width
                                int height = IApplication.SCREEN_WIDTH
                                        * arg2.getHeight() / arg2.getWidth();
                                // Multiplying before dividing keeps integer precision; screen
                                // width 1080 and an 800x600 bitmap give 1080*600/800 = 810 px of
                                // height.
                                mImvLogo.setLayoutParams(new LinearLayout.LayoutParams(
                                        IApplication.SCREEN_WIDTH, height));
                                mImvLogo.requestLayout();
                                mImvLogo.setImageBitmap(arg2);

                            }

                            @Override
                            public void onLoadingCancelled(String arg0,
                                                           View arg1) {
                            }
                        });
                mImvLogo.setVisibility(View.VISIBLE);

            } else
                mImvLogo.setVisibility(View.GONE);

            mTvIntroduce.setText(place.getIntroduce());
            // A null or empty address hides the line; otherwise it is made visible explicitly.
            if (place.getAddress() == null || place.getAddress().length() < 1) {
                mTvAddress.setVisibility(View.GONE);
            } else {
                mTvAddress.setText(place.getAddress());
                mTvAddress.setVisibility(View.VISIBLE);
            }
            // getCityName and getCityCP joined by one space.
            mTvCity.setText(place.getCityName() + " " + place.getCityCP());
            // Call and contact are only ever hidden here and never set visible again in this file,
            // so otherwise they keep the layout's visibility.
            if (place.getPhone() == null || place.getPhone().length() < 1)
                mBtnCall.setVisibility(View.GONE);
            if (place.getEmail() == null || place.getEmail().length() < 1)
                mBtnContact.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        // Any open agenda or coupon dialog goes with the view, and the reference is dropped so it
        // is not dismissed twice.
        if (mACDialog != null) {
            mACDialog.dismiss();
            mACDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Without a place there is nothing to act on, so every button click is ignored.
        if (place == null)
            return;
        if (v == mBtnMap) {

            // Called before the dialog opens; its return value is not used here.
            Utils.getCurrentLocation(getActivity());
            // Two choices: the positive button shows the place in MapDirectionFragmentActivity
            // with "lat", "lon" and "title" extras, and the negative one hands the coordinates to
            // an external navigation app.
            new AlertDialog.Builder(getActivity())
                    .setMessage("Choisissez")
                    .setPositiveButton(

                            mTATranslations.getTranslation("road_1",
                                    "Afficher la carte").getValue(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    Intent i = new Intent(getActivity(),
                                            MapDirectionFragmentActivity.class);
                                    i.putExtra("lat",
                                            place.getLatitude());
                                    i.putExtra("lon",
                                            place.getLongitude());
                                    i.putExtra("title", place.getTitle());
                                    startActivity(i);

                                }
                            })
                    .setNegativeButton(
                            mTATranslations
                                    .getTranslation("road_2", "Navigateur GPS")
                                    .getValue(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        // Builds a URI such as "google.navigation:q=48.85,2.35";
                                        // if no app handles it, startActivity throws
                                        // ActivityNotFoundException, which is caught and reported
                                        // with a toast.
                                        Intent i = new Intent(
                                                "android.intent.action.VIEW",
                                                Uri.parse("google.navigation:q="
                                                        + place.getLatitude()
                                                        + ","
                                                        + place.getLongitude()));
                                        startActivity(i);
                                    } catch (Exception e) {
                                        MessageManager
                                                .showToast(getActivity(),
                                                        "Can't open navigation app!");

                                    }

                                }
                            }).show();

        } else if (v == mBtnCall) {// Call phone number
            // ACTION_DIAL opens the dialer pre-filled without placing the call; spaces are
            // stripped, so "01 23 45 67 89" becomes "tel:0123456789".
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:"
                    + place.getPhone().replace(" ", "")));
            startActivity(callIntent);
        } else if (v == mBtnContact) {// Send e-mail
            // SENDTO with a mailto URI limits handlers to mail apps, and the chooser lets the user
            // pick one each time.
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", place.getEmail(), null));
            startActivity(Intent.createChooser(email, "Send mail..."));
        } else if (v == mBtnAgenda) {
            // The previous dialog is closed before a new one replaces it; this button passes 0 and
            // the coupon button passes 1.
            if (mACDialog != null) {
                mACDialog.dismiss();
                mACDialog = null;
            }
            mACDialog = new PlaceDetailACDialog(getActivity(), place,
                    0);
            mACDialog.show();

        } else if (v == mBtnCoupon) {
            if (mACDialog != null) {
                mACDialog.dismiss();
                mACDialog = null;
            }
            mACDialog = new PlaceDetailACDialog(getActivity(), place,
                    1);
            mACDialog.show();
        }

    }

    @Override
    protected void initComponents() {
        mImvLogo = (ImageView) getView().findViewById(R.id.imv);
        mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
        mTvIntroduce = (TextView) getView().findViewById(R.id.tv_introduce);
        mTvAddress = (TextView) getView().findViewById(R.id.tv_address);
        mTvCity = (TextView) getView().findViewById(R.id.tv_city);

        mBtnMap = (ImageButton) getView().findViewById(R.id.btn_map);
        mBtnCall = (ImageButton) getView().findViewById(R.id.btn_call);
        mBtnContact = (ImageButton) getView().findViewById(R.id.btn_contact);
        mBtnAgenda = (ImageButton) getView().findViewById(R.id.btn_agenda);
        mBtnCoupon = (ImageButton) getView().findViewById(R.id.btn_coupon);
        mTvTitle.setSelected(true);// For scrolling text

    }

    @Override
    protected void addListener() {
        // The helpers are fetched here, before setDynamicColor and loadData use them from
        // onActivityCreated.
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

        mBtnMap.setOnClickListener(this);
        mBtnCall.setOnClickListener(this);
        mBtnContact.setOnClickListener(this);
        mBtnAgenda.setOnClickListener(this);
        mBtnCoupon.setOnClickListener(this);
        // Agenda and coupon show only when the config value is exactly "true"; a missing key or
        // any other text hides them, and calling equals on the literal keeps a null value from
        // throwing.
        if ("true".equals(mTAConfigs.getConfig("PlacePlaceIsEvent")))
            mBtnAgenda.setVisibility(View.VISIBLE);
        else
            mBtnAgenda.setVisibility(View.GONE);
        if ("true".equals(mTAConfigs.getConfig("PlacePlaceIsDeal")))
            mBtnCoupon.setVisibility(View.VISIBLE);
        else
            mBtnCoupon.setVisibility(View.GONE);
    }

}
