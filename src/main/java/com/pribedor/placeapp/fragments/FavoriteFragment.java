/*
 * Shows the user's locally saved favourites as a column of category buttons: three stores, news,
 * events, pictures, coupons, places and videos. initComponents finds the buttons and colours them.
 * It also titles them from configs and translations, reads three store ids, and then calls
 * setData. setData loads each favourites list for the current app code and shows a button only
 * when its list is non-empty and its config flag is "true"; if every button ends up hidden, a
 * no-data text is shown instead. onClick hands the list loaded by setData to a detail activity and
 * sets the static DashboardFragmentActivity.isCard flag.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventsActivity;
import com.pribedor.placeapp.activities.MyCouponsActivity;
import com.pribedor.placeapp.activities.MyPicturesActivity;
import com.pribedor.placeapp.activities.MyVideosActivity;
import com.pribedor.placeapp.activities.NewsActivity;
import com.pribedor.placeapp.activities.PlacesActivity;
import com.pribedor.placeapp.activities.StoreItemActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.CouponsFavTableAdapter;
import com.pribedor.placeapp.controls.db.EventsFavTableAdapter;
import com.pribedor.placeapp.controls.db.NewsFavTableAdapter;
import com.pribedor.placeapp.controls.db.PicturesFavTableAdapter;
import com.pribedor.placeapp.controls.db.PlacesFavTableAdapter;
import com.pribedor.placeapp.controls.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.controls.db.VideosFavTableAdapter;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

/**
 * One click handler serves all nine buttons; onClick tells them apart by view id.
 */
public class FavoriteFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Favourite store items for each configured store id, filled by setData and passed to
     * StoreItemActivity by the matching store button.
     */
    private List<StoreItem> mStore1Items;
    private List<StoreItem> mStore2Items;
    private List<StoreItem> mStore3Items;
    /**
     * Per-category favourites, loaded once in setData; a tap passes along whatever was loaded when
     * the view was set up.
     */
    private List<News> mNewsList;
    private List<Event> mEvents;
    private List<Picture> mPictures;
    private List<Video> mVideos;
    private List<Place> mPlaces;
    private List<Coupon> mCoupons;

    /**
     * Visibility of each button is set in setData and then read back there to decide whether the
     * no-data text shows.
     */
    private Button mBtnStore1;
    private Button mBtnStore2;
    private Button mBtnStore3;
    private Button mBtnNews;
    private Button mBtnEvent;
    private Button mBtnPicture;
    private Button mBtnCoupon;
    private Button mBtnVideo;
    private Button mBtnPlace;

    /**
     * Visible only when all nine category buttons are GONE.
     */
    private TextView mTvNodata;

    // set colors
    private ConfigsDataHelper mTAConfigs;
    /**
     * Supplies fallback button titles and the no-data text.
     */
    private TranslationsDataHelper mTATranslations;

    /**
     * Taken from SessionManager and passed to every favourites query, so only favourites stored
     * under this app code are loaded.
     */
    private String appCode;

    /**
     * Parsed from the StoreId1..3 configs, defaulting to 0; used both to filter store favourites
     * and for the cart check in onClick.
     */
    private int mStore1ID, mStore2ID, mStore3ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up later through getView() in
        // initComponents, which needs the view returned here.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_favourite, container, false);
    }

    /**
     * NewApi is suppressed because setBackground is called only behind the JELLY_BEAN check below.
     */
    @SuppressLint("NewApi")
    @Override
    protected void initComponents() {
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        appCode = new SessionManager(getActivity()).getAppCode();
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mBtnStore1 = (Button) getView().findViewById(R.id.btn_store1);
        mBtnStore2 = (Button) getView().findViewById(R.id.btn_store2);
        mBtnStore3 = (Button) getView().findViewById(R.id.btn_store3);
        mBtnNews = (Button) getView().findViewById(R.id.btn_news);
        mBtnEvent = (Button) getView().findViewById(R.id.btn_event);
        mBtnPicture = (Button) getView().findViewById(R.id.btn_gallery);
        mBtnCoupon = (Button) getView().findViewById(R.id.btn_coupon);
        mBtnPlace = (Button) getView().findViewById(R.id.btn_place);
        mBtnVideo = (Button) getView().findViewById(R.id.btn_video);
		/* set text color btn */
        String color = mTAConfigs.getConfig("color_nav_text");
        // The config must hold the hex digits without a leading '#', e.g. "FFFFFF" becomes
        // "#FFFFFF"; Color.parseColor throws IllegalArgumentException for any other text,
        // including "#null" when the key is missing.
        int colorInt = Color.parseColor("#" + color);
        mBtnStore1.setTextColor(colorInt);
        mBtnStore2.setTextColor(colorInt);
        mBtnStore3.setTextColor(colorInt);
        mBtnNews.setTextColor(colorInt);
        mBtnEvent.setTextColor(colorInt);
        mBtnPicture.setTextColor(colorInt);
        mBtnCoupon.setTextColor(colorInt);
        mBtnPlace.setTextColor(colorInt);
        mBtnVideo.setTextColor(colorInt);
        /* set background btn */
        color = mTAConfigs.getConfig("color_nav");
        // color_active is read with a null default, and backgrounds and titles are applied only
        // when both colours exist; otherwise the buttons keep the background and text from the
        // layout.
        String colorPressed = mTAConfigs.getConfig("color_active", null);
        if (color != null && colorPressed != null) {
            // setBackground exists only from API 16, so older devices use setBackgroundDrawable;
            // each button gets its own IStateListDrawable instance rather than sharing one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBtnStore1.setBackground(new IStateListDrawable(color, colorPressed));
                mBtnStore2.setBackground(new IStateListDrawable(color, colorPressed));
                mBtnStore3.setBackground(new IStateListDrawable(color, colorPressed));
                mBtnNews.setBackground(new IStateListDrawable(color, colorPressed));
                mBtnEvent.setBackground(new IStateListDrawable(color, colorPressed));
                mBtnPicture.setBackground(new IStateListDrawable(color, colorPressed));
                mBtnCoupon.setBackground(new IStateListDrawable(color, colorPressed));
                mBtnPlace.setBackground(new IStateListDrawable(color, colorPressed));
                mBtnVideo.setBackground(new IStateListDrawable(color, colorPressed));
            } else {
                mBtnStore1.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
                mBtnStore2.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
                mBtnStore3.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
                mBtnNews.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
                mBtnEvent.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
                mBtnPicture.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
                mBtnCoupon.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
                mBtnPlace.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
                mBtnVideo.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
            }
                        /* button titles */
            mBtnStore1.setText(mTAConfigs.getConfig("TabStore",
                    mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
            mBtnStore2.setText(mTAConfigs.getConfig("TabStore2",
                    mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
            mBtnStore3.setText(mTAConfigs.getConfig("TabStore3",
                    mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
            mBtnNews.setText(mTAConfigs.getConfig("TabNews",
                    mTATranslations.getTranslation("menu_news", "menu_news").getValue()));
            mBtnEvent.setText(mTAConfigs.getConfig("TabEvent",
                    mTATranslations.getTranslation("menu_event", "menu_event").getValue()));
            mBtnPicture.setText(mTAConfigs.getConfig("TabGallery",
                    mTATranslations.getTranslation("menu_galery", "menu_galery").getValue()));
            mBtnCoupon.setText(mTAConfigs.getConfig("TabCoupon",
                    mTATranslations.getTranslation("menu_discount_coupon", "menu_discount_coupon").getValue()));
            mBtnPlace.setText(mTAConfigs.getConfig("TabPlace",
                    mTATranslations.getTranslation("menu_place", "menu_place").getValue()));
            mBtnVideo.setText(mTAConfigs.getConfig("TabVideo",
                    mTATranslations.getTranslation("menu_video", "menu_video").getValue()));
        }
        // The layout's own text is the default, so without a no_item translation the text from the
        // layout stays.
        mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());
        /* get storeId */
        mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
        mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
        mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
        // Called last because it needs appCode, the store ids and all button fields assigned
        // above.
        setData();
    }

    @Override
    protected void addListener() {
        // The button fields are assigned in initComponents, so this must run after it or these
        // calls hit null.
        mBtnStore1.setOnClickListener(this);
        mBtnStore2.setOnClickListener(this);
        mBtnStore3.setOnClickListener(this);
        mBtnNews.setOnClickListener(this);
        mBtnEvent.setOnClickListener(this);
        mBtnPicture.setOnClickListener(this);
        mBtnCoupon.setOnClickListener(this);
        mBtnPlace.setOnClickListener(this);
        mBtnVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cleared on every tap so that only the store buttons can turn it on; the other categories
        // always open with it false.
        DashboardFragmentActivity.isCard = false;
        switch (v.getId()) {
            // Each case opens a detail activity with its list and the button's current title, then
            // plays the same slide-in animation.
            case R.id.btn_video:
                Intent myVideoIntent = new Intent(getActivity(), MyVideosActivity.class);
                // The cast only selects the Serializable overload of putExtra; the list object
                // must itself be Serializable at runtime or the cast throws ClassCastException.
                myVideoIntent.putExtra("items", (Serializable) mVideos);
                myVideoIntent.putExtra("title", mBtnVideo.getText().toString());
                getActivity().startActivity(myVideoIntent);
                // overridePendingTransition must directly follow startActivity to apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btn_store1:
                // Any non-zero result turns the flag on, e.g. a result of 3 sets isCard to true
                // and 0 sets it to false.
                long isStore1 = Utils.isShowCart(getActivity(), mStore1ID);
                DashboardFragmentActivity.isCard = isStore1 == 0 ? false : true;
                Intent intenStore1 = new Intent(getActivity(), StoreItemActivity.class);
                // Same extras as the other store buttons; the three cases differ only in store id,
                // list and button.
                intenStore1.putExtra("items", (Serializable) mStore1Items);
                intenStore1.putExtra("title", mBtnStore1.getText().toString());
                getActivity().startActivity(intenStore1);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btn_store2:
                long isStore2 = Utils.isShowCart(getActivity(), mStore2ID);
                DashboardFragmentActivity.isCard = isStore2 == 0 ? false : true;
                Intent intenStore2 = new Intent(getActivity(), StoreItemActivity.class);
                intenStore2.putExtra("items", (Serializable) mStore2Items);
                intenStore2.putExtra("title", mBtnStore2.getText().toString());
                getActivity().startActivity(intenStore2);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btn_store3:
                long isStore3 = Utils.isShowCart(getActivity(), mStore3ID);
                DashboardFragmentActivity.isCard = isStore3 == 0 ? false : true;
                Intent intenStore3 = new Intent(getActivity(), StoreItemActivity.class);
                intenStore3.putExtra("items", (Serializable) mStore3Items);
                intenStore3.putExtra("title", mBtnStore3.getText().toString());
                getActivity().startActivity(intenStore3);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btn_gallery:
                Intent galeryIntent = new Intent(getActivity(), MyPicturesActivity.class);
                // Pictures use the key "pictures" rather than "items", so MyPicturesActivity must
                // read that key.
                galeryIntent.putExtra("pictures", (Serializable) mPictures);
                galeryIntent.putExtra("title", mBtnPicture.getText().toString());
                getActivity().startActivity(galeryIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                break;
            case R.id.btn_news:
                Intent inten22 = new Intent(getActivity(), NewsActivity.class);
                // News is handed over through the static NewsFragment.NEWS field instead of an
                // extra, and no title is sent; the field keeps this list until something else
                // replaces it.
                NewsFragment.NEWS = mNewsList;
                getActivity().startActivity(inten22);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btn_event:
                Intent eventIntent = new Intent(getActivity(), EventsActivity.class);
                // Events are sent under "events" with no title, unlike the categories that send
                // "title".
                eventIntent.putExtra("events", (Serializable) mEvents);
                getActivity().startActivity(eventIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btn_coupon:
                Intent inten25 = new Intent(getActivity(), MyCouponsActivity.class);
                inten25.putExtra("items", (Serializable) mCoupons);
                inten25.putExtra("title", mBtnCoupon.getText().toString());
                getActivity().startActivity(inten25);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btn_place:
                Intent locationintent = new Intent(getActivity(), PlacesActivity.class);
                locationintent.putExtra("items", (Serializable) mPlaces);
                locationintent.putExtra("title", mBtnPlace.getText().toString());
                getActivity().startActivity(locationintent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            // Views with other ids do nothing.
            default:
                break;

        }
    }

    /**
     * Runs one query per category, with all three store lists coming from the same adapter
     * filtered by store id. A button shows only if its list is non-null, has at least one entry
     * and its flag config equals "true"; for example, two store 1 favourites with PlaceIsShowMag
     * set to "false" still leave the button GONE.
     */
    private void setData() {
        mStore1Items = new StoreItemsFavTableAdapter(getActivity()).getAll(mStore1ID, appCode);
        mStore2Items = new StoreItemsFavTableAdapter(getActivity()).getAll(mStore2ID, appCode);
        mStore3Items = new StoreItemsFavTableAdapter(getActivity()).getAll(mStore3ID, appCode);
        mNewsList = new NewsFavTableAdapter(getActivity()).getAll(appCode);
        mEvents = new EventsFavTableAdapter(getActivity()).getAll(appCode);
        mPlaces = new PlacesFavTableAdapter(getActivity()).getPlaces(appCode);
        mCoupons = new CouponsFavTableAdapter(getActivity()).getCoupons(appCode);
        mVideos = new VideosFavTableAdapter(getActivity()).getVideos(appCode);
        mPictures = new PicturesFavTableAdapter(getActivity()).getPictures(appCode);

        if (mStore1Items != null && mStore1Items.size() > 0 &&
                "true".equals(mTAConfigs.getConfig("PlaceIsShowMag"))) {
            mBtnStore1.setVisibility(View.VISIBLE);
        } else {
            mBtnStore1.setVisibility(View.GONE);
        }

        if (mStore2Items != null && mStore2Items.size() > 0 &&
                "true".equals(mTAConfigs.getConfig("PlaceIsShowMag2"))) {
            mBtnStore2.setVisibility(View.VISIBLE);
        } else {
            mBtnStore2.setVisibility(View.GONE);
        }

        if (mStore3Items != null && mStore3Items.size() > 0 &&
                "true".equals(mTAConfigs.getConfig("PlaceIsShowMag3"))) {
            mBtnStore3.setVisibility(View.VISIBLE);
        } else {
            mBtnStore3.setVisibility(View.GONE);
        }

        if (mNewsList != null && mNewsList.size() > 0 && "true".equals(mTAConfigs.getConfig("PlaceIsShowNews"))) {
            mBtnNews.setVisibility(View.VISIBLE);
        } else {
            mBtnNews.setVisibility(View.GONE);
        }

        if (mEvents != null && mEvents.size() > 0 && "true".equals(mTAConfigs.getConfig("PlaceIsShowEvent"))) {
            mBtnEvent.setVisibility(View.VISIBLE);
        } else {
            mBtnEvent.setVisibility(View.GONE);
        }

        if (mPictures != null && mPictures.size() > 0 &&
                "true".equals(mTAConfigs.getConfig("PlaceIsGallery"))) {
            mBtnPicture.setVisibility(View.VISIBLE);
        } else {
            mBtnPicture.setVisibility(View.GONE);
        }

        if (mCoupons != null && mCoupons.size() > 0 &&
                "true".equals(mTAConfigs.getConfig("PlaceIsShowCoupon"))) {
            mBtnCoupon.setVisibility(View.VISIBLE);
        } else {
            mBtnCoupon.setVisibility(View.GONE);
        }

        if (mPlaces != null && mPlaces.size() > 0 &&
                "true".equals(mTAConfigs.getConfig("PlaceIsShowPlace"))) {
            mBtnPlace.setVisibility(View.VISIBLE);
        } else {
            mBtnPlace.setVisibility(View.GONE);
        }

        if (mVideos != null && mVideos.size() > 0 &&
                "true".equals(mTAConfigs.getConfig("PlaceIsShowVideo"))) {
            mBtnVideo.setVisibility(View.VISIBLE);
        } else {
            mBtnVideo.setVisibility(View.GONE);
        }

        // Relies on the branches above having set every button to VISIBLE or GONE, never
        // INVISIBLE, so GONE alone means hidden.
        if (mBtnStore1.getVisibility() == View.GONE &&
                mBtnStore2.getVisibility() == View.GONE &&
                mBtnStore3.getVisibility() == View.GONE &&
                mBtnEvent.getVisibility() == View.GONE &&
                mBtnNews.getVisibility() == View.GONE &&
                mBtnPicture.getVisibility() == View.GONE &&
                mBtnPlace.getVisibility() == View.GONE &&
                mBtnCoupon.getVisibility() == View.GONE &&
                mBtnVideo.getVisibility() == View.GONE) {
            mTvNodata.setVisibility(View.VISIBLE);
        } else {
            mTvNodata.setVisibility(View.GONE);
        }

    }

    /**
     * Besides the normal teardown, asks the host to hide its right navigation button; the cast
     * requires the host activity to be a BaseActivity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).hideNavBtnRight();
    }
}
