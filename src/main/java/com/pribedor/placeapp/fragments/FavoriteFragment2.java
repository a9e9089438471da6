/*
 * Builds one combined favourites list from up to nine per-category lists read from the favourite
 * tables, shows it in a ListView, and opens the matching detail screen when a row is tapped.
 * initComponents reads the app code, the store IDs and the views. onActivityCreated then calls
 * reload, which fills each enabled category into its own typed field, joins them into mItems and
 * hands the result to setData. setData builds a FavouriteAdapter and a right nav button that
 * switches the adapter's delete mode on and off. onItemClick maps the tapped object back to its
 * typed list, so each detail screen receives only its own category and the item's index inside it.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.CouponDetailActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventDetailActivity;
import com.pribedor.placeapp.activities.FavouriteDetailActivity;
import com.pribedor.placeapp.activities.MyPicturesActivity;
import com.pribedor.placeapp.activities.PlaceDetailActivity;
import com.pribedor.placeapp.activities.StoreItemDetailActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.FavouriteAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.CouponsFavTableAdapter;
import com.pribedor.placeapp.controls.db.EventsFavTableAdapter;
import com.pribedor.placeapp.controls.db.NewsFavTableAdapter;
import com.pribedor.placeapp.controls.db.PicturesFavTableAdapter;
import com.pribedor.placeapp.controls.db.PlacesFavTableAdapter;
import com.pribedor.placeapp.controls.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.controls.db.VideosFavTableAdapter;
import com.pribedor.placeapp.fragments.events.EventsFragment;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment handles its own row taps; addListener registers it on the list view.
 */
public class FavoriteFragment2 extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView mLstView;
    private TextView mTvNodata;
    private FavouriteAdapter mAdapter;
    /**
     * Combined rows in display order; the typed lists below hold the same objects, so indexOf can
     * find a tapped row within its category.
     */
    private List<Object> mItems;
    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslations;

    private String appCode;
    /**
     * Parsed from the StoreId1, StoreId2 and StoreId3 configs, with a default of 0; they decide
     * which of the three store lists a StoreItem belongs to.
     */
    private int mStore1ID, mStore2ID, mStore3ID;

    /**
     * Each per-category list stays null unless its config flag equals the string "true", and null
     * lists are simply left out of mItems.
     */
    private List<StoreItem> mStore1Items, mStore2Items, mStore3Items;
    private List<Picture> mPictures;
    private List<News> mNewsList;
    private List<Event> mEvents;
    private List<Place> mPlaces;
    private List<Coupon> mCoupons;
    private List<Video> mVideos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment_list layout supplies the list and tv_nodata views that initComponents looks
        // up.
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // reload reads mTAConfigs, appCode, the store IDs and both views, which are only assigned
        // in initComponents, so that method must have run before this call.
        reload();
    }

    private void reload() {
        // A category is queried only when its flag is exactly "true"; any other value, including a
        // missing one, leaves the field as it was. The three store queries use the same table
        // adapter and differ only in store ID.
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowMag")))
            mStore1Items = new StoreItemsFavTableAdapter(getActivity()).getAll(mStore1ID, appCode);
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowMag2")))
            mStore2Items = new StoreItemsFavTableAdapter(getActivity()).getAll(mStore2ID, appCode);
        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowMag3")))
            mStore3Items = new StoreItemsFavTableAdapter(getActivity()).getAll(mStore3ID, appCode);

        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowNews")))
            mNewsList = new NewsFavTableAdapter(getActivity()).getAll(appCode);

        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowEvent")))
            mEvents = new EventsFavTableAdapter(getActivity()).getAll(appCode);

        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowPlace")))
            mPlaces = new PlacesFavTableAdapter(getActivity()).getPlaces(appCode);

        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowCoupon")))
            mCoupons = new CouponsFavTableAdapter(getActivity()).getCoupons(appCode);

        if ("true".equals(mTAConfigs.getConfig("PlaceIsShowVideo")))
            mVideos = new VideosFavTableAdapter(getActivity()).getVideos(appCode);

        if ("true".equals(mTAConfigs.getConfig("PlaceIsGallery")))
            mPictures = new PicturesFavTableAdapter(getActivity()).getPictures(appCode);

        // The join order fixes the on-screen order: the three stores, then pictures, events, news,
        // coupons, places and videos. For example, three store-one items followed by two pictures
        // put the pictures at rows 3 and 4.
        mItems = new ArrayList<>();

        if (mStore1Items != null)
            mItems.addAll(mStore1Items);

        if (mStore2Items != null)
            mItems.addAll(mStore2Items);

        if (mStore3Items != null)
            mItems.addAll(mStore3Items);

        if (mPictures != null)
            mItems.addAll(mPictures);

        if (mEvents != null)
            mItems.addAll(mEvents);

        if (mNewsList != null)
            mItems.addAll(mNewsList);

        if (mCoupons != null)
            mItems.addAll(mCoupons);

        if (mPlaces != null)
            mItems.addAll(mPlaces);

        if (mVideos != null)
            mItems.addAll(mVideos);

        if (mItems == null || mItems.size() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
        } else {
            mTvNodata.setVisibility(View.GONE);
        }

        setData(mItems);
    }

    /**
     * Shows either the list or the empty text, never both. A non-empty list gets a fresh adapter
     * and the delete toggle button; an empty one hides the list and clears mAdapter.
     */
    private void setData(List<Object> items) {
        mItems = items;

        if (items != null && items.size() > 0) {
            //adapter
            mAdapter = new FavouriteAdapter(getActivity(), items) {
                @Override
                public void onChange() {
                    if (mAdapter.getCount() > 0) {
                        ((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.ic_recycle, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Flips delete mode and redraws the rows so they pick up the new
                                // mode.
                                if (mAdapter.isDeleting()) {
                                    mAdapter.setDeleting(false);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mAdapter.setDeleting(true);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        mTvNodata.setVisibility(View.GONE);
                    } else {
                        ((BaseActivity) getActivity()).hideNavBtnRight();
                        mTvNodata.setVisibility(View.VISIBLE);
                    }
                }
            };

            ((BaseActivity) getActivity()).showNavBtnRight(null, R.drawable.ic_recycle, new View.OnClickListener() {

                // Installs the toggle for the initial, non-empty list; the copy inside onChange
                // installs it again after later changes.
                @Override
                public void onClick(View v) {
                    if (mAdapter.isDeleting()) {
                        mAdapter.setDeleting(false);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.setDeleting(true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            mTvNodata.setVisibility(View.GONE);
            mLstView.setVisibility(View.VISIBLE);

            mLstView.setAdapter(mAdapter);
        } else {
            mTvNodata.setVisibility(View.VISIBLE);
            mLstView.setVisibility(View.GONE);

            // With no adapter there is nothing for onItemClick to use, but the list is hidden in
            // this branch, so it receives no taps.
            mAdapter = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Taps do nothing while delete mode is on.
        if (!mAdapter.isDeleting()) {
            // This is a static flag on DashboardFragmentActivity, and it is cleared for every item
            // type before its screen opens.
            DashboardFragmentActivity.isCard = false;

            // The tapped object is tested by type. For a StoreItem, its store ID is compared with
            // mStore1ID, mStore2ID and mStore3ID in that order, so when two configured IDs are
            // equal the earlier store wins.
            Object item = mAdapter.getItem(position);

            // Each detail screen gets its whole category list plus the item's index within that
            // list, not the row number. For example, with only three store-one items and two
            // pictures loaded, tapping row 4 sends mPictures and position 1.
            if (item instanceof StoreItem && ((StoreItem) item).getStoreID() == mStore1ID) {

                Intent i = new Intent(getActivity(), StoreItemDetailActivity.class);
                i.putExtra("items", (Serializable) mStore1Items);
                i.putExtra("_mode", 2);
                // The title is the TabStore config value, falling back to the translated
                // menu_store_default text; the other branches follow the same
                // config-then-translation pattern with their own keys.
                i.putExtra("title", mTAConfigs.getConfig("TabStore", mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
                i.putExtra("position", mStore1Items.indexOf(item));
                getActivity().startActivity(i);
                // The slide animation is applied right after startActivity so that it belongs to
                // this transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else if (item instanceof StoreItem && ((StoreItem) item).getStoreID() == mStore2ID) {
                Intent i = new Intent(getActivity(), StoreItemDetailActivity.class);
                i.putExtra("items", (Serializable) mStore2Items);
                i.putExtra("_mode", 2);
                i.putExtra("position", mStore2Items.indexOf(item));
                i.putExtra("title", mTAConfigs.getConfig("TabStore2", mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else if (item instanceof StoreItem && ((StoreItem) item).getStoreID() == mStore3ID) {
                Intent i = new Intent(getActivity(), StoreItemDetailActivity.class);
                i.putExtra("_mode", 2);
                i.putExtra("position", mStore3Items.indexOf(item));
                i.putExtra("items", (Serializable) mStore3Items);
                i.putExtra("title", mTAConfigs.getConfig("TabStore3", mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else if (item instanceof News) {
                // The favourites' own pager (share only); it reads the list from "items".
                Intent i = new Intent(getActivity(), FavouriteDetailActivity.class);
                i.putExtra("items", (Serializable) mNewsList);

                // NewsFragment.NEWS is a static field, so from here on anything that reads it sees
                // the favourite news list.
                NewsFragment.NEWS = mNewsList;
                i.putExtra("title", mTAConfigs.getConfig("TabNews", mTATranslations.getTranslation("menu_news", "menu_news").getValue()));
                i.putExtra("position", mNewsList.indexOf(item));
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            } else if (item instanceof Event) {
                // Set before the launch, so the static EventsFragment.EVENTS already holds the
                // favourite events when EventDetailActivity starts.
                EventsFragment.EVENTS = mEvents;
                Intent i = new Intent(getActivity(), EventDetailActivity.class);
                i.putExtra("events", (Serializable) mEvents);
                i.putExtra("title", mTAConfigs.getConfig("TabEvent", mTATranslations.getTranslation("menu_event", "menu_event").getValue()));
                i.putExtra("position", mEvents.indexOf(item));
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof Picture) {
                Intent i = new Intent(getActivity(), MyPicturesActivity.class);
                i.putExtra("pictures", (Serializable) mPictures);
                i.putExtra("title", mTAConfigs.getConfig("TabGallery", mTATranslations.getTranslation("menu_galery", "menu_galery").getValue()));
                i.putExtra("position", mPictures.indexOf(item));
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof Place) {
                Intent i = new Intent(getActivity(), PlaceDetailActivity.class);
                i.putExtra("items", (Serializable) mPlaces);
                i.putExtra("title", mTAConfigs.getConfig("TabPlace", mTATranslations.getTranslation("menu_place", "menu_place").getValue()));
                i.putExtra("position", mPlaces.indexOf((Place) item));
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof Coupon) {
                Intent i = new Intent(getActivity(), CouponDetailActivity.class);
                i.putExtra("items", (Serializable) mCoupons);
                i.putExtra("title", mTAConfigs.getConfig("TabCoupon", mTATranslations.getTranslation("menu_discount_coupon", "menu_discount_coupon").getValue()));
                i.putExtra("position", mCoupons.indexOf(item));
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (item instanceof Video) {
                String url = "http://videos.example/upload/videos/" + ((Video) item).getArticleID() + "/" + ((Video) item).getVideo();
                // Any exception from parsing or launching is caught and the tap then has no
                // effect, for example when no installed app handles the intent.
                try {
                    Uri myUri = android.net.Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(myUri, "video/*");
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void initComponents() {
        // Sets every field that reload and onItemClick read. Views are looked up through
        // getView(), so the layout from onCreateView must already exist.
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        appCode = new SessionManager(getActivity()).getAppCode();
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mTvNodata.setTextColor(((BaseActivity) getActivity()).getTextColor());
        mLstView = (ListView) getView().findViewById(R.id.list);
        mLstView.setDividerHeight(1);

        // The text already in the layout serves as the fallback when no_item has no translation.
        mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());

        // Missing store IDs default to "0"; a non-numeric config value makes Integer.parseInt
        // throw NumberFormatException here.
        mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
        mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
        mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
    }

    @Override
    protected void addListener() {
        mLstView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // setData showed the right nav button on the host activity, so it is hidden here so it
        // does not outlive this view.
        super.onDestroyView();
        ((BaseActivity) getActivity()).hideNavBtnRight();
    }
}
