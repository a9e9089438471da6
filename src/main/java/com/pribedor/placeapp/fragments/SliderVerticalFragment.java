/*
 * Displays a list of news and events under a header row of social-network icons. loadData first
 * reads the rows cached in the local table, and asks the web service only when that table is
 * empty. The service answers through the onConnection callbacks: onConnectionDone parses the
 * response, replaces the table contents and fills the list through setAdapter. initComponents must
 * run before loadData, because loadData uses the table adapter, session, web-service control and
 * article id created there. Tapping a row opens the detail screen, tapping an icon opens the
 * in-app browser with a configured link, and tapping the no-data text after a failed request
 * retries the load.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.SliderVerticalDetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.SliderVerticalAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.EventsNewsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.HomeEventNewsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

public class SliderVerticalFragment extends BaseFragment implements WebServiceCommunicatorListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView mListView;

    /**
     * mHeaderView is the inflated social menu, added to the list as its one header;
     * mLayoutProgressBar is visible only while a request is open.
     */
    private View mHeaderView, mLayoutProgressBar;
    private ImageView mImvDailyMotion, mImvFacebook, mImvGooglePlus, mImvLinked, mImvTwitter, mImvYoutube,
            mImvInstagram, mImvVine, mImvSettingLanguage;
    private TextView mTvNodata;
    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslations;
    private List<EventNews> mItems;
    private SessionManager mSessionManager;
    /**
     * articleID starts as "0" and is replaced in initComponents by the "articleid" config, with
     * "0" passed as that lookup's default; it is sent with each network request. The URL fields
     * stay null when their config key is absent, and a null URL hides the matching icon.
     */
    private String articleID = "0", mSFacebookURL, mSDailyMotionURL, mSGooglePlusURL, mSLinkedURL, mSTwitterURL,
            mSYoutubeURL, mSInstagramURL, mSVineURL;
    private HomeEventNewsWSControl mWSGetEventsNewsHome;
    /**
     * Local table that caches the last list received; each row is stored with its index in that
     * list.
     */
    private EventsNewsTableAdapter mTableAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load once the activity exists; this needs initComponents to have
        // created the table adapter and the web-service control.
        loadData();
    }

    @Override
    protected void initComponents() {
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mWSGetEventsNewsHome = new HomeEventNewsWSControl(getActivity(), this);
        mTableAdapter = new EventsNewsTableAdapter(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mListView = (ListView) getView().findViewById(R.id.list);
        mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        // Text shown when the list is empty or a request fails, translated under the key no_news
        // with an English fallback.
        mTvNodata.setText(mTATranslations.getTranslation("no_news", "No data available").getValue());
        articleID = mTAConfigs.getConfig("articleid", "0");

        // 10 dp is converted to pixels so the top and bottom gap scales with screen density; this
        // padding surrounds the header and the rows alike.
        int padding = (int) Utils.convertDpToPixel(10.0F, getActivity());
        mListView.setPadding(0, padding, 0, padding);

        // The header is added here, before loadData ever sets an adapter; on older platform
        // versions ListView rejects a header added after setAdapter.
        addSocialMenu();
    }

    @Override
    protected void addListener() {
        mListView.setOnItemClickListener(this);
    }

    /** Load data from database, or from network if the database is empty. */
    public void loadData() {
        // A non-empty cache is shown with no network call, so the list is refreshed from the
        // service only when the table is empty.
        mItems = mTableAdapter.getAll();
        if (mItems == null || mItems.isEmpty()) {
            // Load data from network
            mWSGetEventsNewsHome.getEventNews(articleID, mSessionManager.getLanguage("fr"), "fr");
        } else {
            // Update the UI with loaded data
            setAdapter(mItems);
        }
    }

    /** Set list adapter with the given items. */
    private void setAdapter(List<EventNews> items) {
        // Null or empty input only reveals the no-data text; the previous list and adapter are
        // left as they were.
        if (items == null || items.size() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
        } else {
            // Keeping the field in step with the adapter lets both click handlers index the same
            // list.
            mItems = items;
            if (items.size() == 0) {
                mTvNodata.setVisibility(View.VISIBLE);
            } else {
                mTvNodata.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // A new adapter is built on each call, and the position its callback reports is
                // used as-is to index mItems.
                mListView.setAdapter(new SliderVerticalAdapter(getActivity(), items,
                        new SliderVerticalAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Intent intent = new Intent(getActivity(), SliderVerticalDetailsActivity.class);
                                // The cast selects the Serializable overload of putExtra; the item
                                // travels under "item" and the host's navigation title under
                                // "title".
                                intent.putExtra("item", (Serializable) mItems.get(position));
                                // The host activity must be a BaseActivity, or this cast throws.
                                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // ListView positions count the header as well; with the one social header, tapping the
        // first news row gives pos 1, which maps to mItems index 0, and tapping the header gives
        // -1, which is ignored.
        int position = pos - mListView.getHeaderViewsCount();
        if (position >= 0) {
            Intent intent = new Intent(getActivity(), SliderVerticalDetailsActivity.class);
            intent.putExtra("item", mItems.get(position));
            intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The progress layout stays visible until onConnectionError or onConnectionDone hides it.
        mLayoutProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mLayoutProgressBar.setVisibility(View.GONE);
        // On failure the list is hidden and the message is shown on the no-data text.
        setError(error);
    }

    /** Set error message to views. */
    private void setError(String error) {
        mListView.setVisibility(View.GONE);
        mTvNodata.setVisibility(View.VISIBLE);
        // TextView.setError shows an error indicator with the message, and the click listener
        // added here turns the no-data text into a retry control handled by onClick.
        mTvNodata.setError(error);
        mTvNodata.setOnClickListener(this);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        mLayoutProgressBar.setVisibility(View.GONE);
        // Responses for any other flag are ignored apart from hiding the progress layout.
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_EVENT_NEWS_HOME) {
            mItems = mWSGetEventsNewsHome.parseEventNews(response);
            // Delete old data
            mTableAdapter.clear();
            // Insert into table
            for (int i = 0; i < mItems.size(); i++) {
                mTableAdapter.addEvent(mItems.get(i), i);
            }
            setAdapter(mItems);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels any request still running when the views go away; setting the field to null
        // makes this guard skip it on a later call.
        if (mWSGetEventsNewsHome != null) {
            mWSGetEventsNewsHome.cancel();
            mWSGetEventsNewsHome = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Retry load data
        if (v == mTvNodata) {
            // Reachable only after setError has registered the listener; it reruns the
            // cache-then-network load.
            loadData();
        }
        // Social Links
        else if (v == mImvFacebook) {
            // The tag of each icon holds the translated label set in addSocialMenu, which becomes
            // the browser title; an icon without a tag gives an empty title.
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
        } else if (v == mImvDailyMotion) {
            // The DailyMotion link gets "/#/" appended, so a configured base X opens as X/#/.
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL + "/#/");
        } else if (v == mImvGooglePlus) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSGooglePlusURL);
        } else if (v == mImvLinked) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSLinkedURL);
        } else if (v == mImvTwitter) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSTwitterURL);
        } else if (v == mImvYoutube) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSYoutubeURL);
        } else if (v == mImvInstagram) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSInstagramURL);
        } else if (v == mImvVine) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSVineURL);
        } else if (v == mImvSettingLanguage) {
            Intent i = new Intent(getActivity(), LanguageActivity.class);
            // Opens the language picker with request code 1.
            startActivityForResult(i, 1);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /** Set up the social media menu. */
    private void addSocialMenu() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating with the list as parent gives the view its layout parameters from the ListView
        // without attaching it; addHeaderView attaches it.
        mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListView, false);

        mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
        mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
        mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
        mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
        mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
        mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
        mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
        mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
        mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);
        // The language icon always takes clicks, unlike the social icons, which depend on their
        // config.
        mImvSettingLanguage.setOnClickListener(this);

        mListView.addHeaderView(mHeaderView);

        // Get links
        mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
        mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
        mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
        mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
        mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
        mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
        mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
        mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

        /** Show icon or hide */
        if (mSFacebookURL == null)
            mImvFacebook.setVisibility(View.GONE);
        else {
            // An icon with a configured URL becomes visible, gets its translated label as a tag
            // for the browser title, and starts taking clicks. The same pattern repeats for each
            // network below, and a null URL leaves the icon hidden with no listener, so onClick
            // never receives it.
            mImvFacebook.setVisibility(View.VISIBLE);
            mImvFacebook
                    .setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
            mImvFacebook.setOnClickListener(this);
        }
        if (mSDailyMotionURL == null)
            mImvDailyMotion.setVisibility(View.GONE);
        else {
            mImvDailyMotion.setVisibility(View.VISIBLE);
            mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion")
                    .getValue());
            mImvDailyMotion.setOnClickListener(this);
        }
        if (mSYoutubeURL == null)
            mImvYoutube.setVisibility(View.GONE);
        else {
            mImvYoutube.setVisibility(View.VISIBLE);
            mImvYoutube
                    .setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
            mImvYoutube.setOnClickListener(this);
        }
        if (mSTwitterURL == null)
            mImvTwitter.setVisibility(View.GONE);
        else {
            mImvTwitter.setVisibility(View.VISIBLE);
            mImvTwitter
                    .setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
            mImvTwitter.setOnClickListener(this);
        }
        if (mSLinkedURL == null)
            mImvLinked.setVisibility(View.GONE);
        else {
            mImvLinked.setVisibility(View.VISIBLE);
            mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
            mImvLinked.setOnClickListener(this);
        }
        if (mSGooglePlusURL == null)
            mImvGooglePlus.setVisibility(View.GONE);
        else {
            mImvGooglePlus.setVisibility(View.VISIBLE);
            mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +")
                    .getValue());
            mImvGooglePlus.setOnClickListener(this);
        }
        if (mSInstagramURL == null)
            mImvInstagram.setVisibility(View.GONE);
        else {
            mImvInstagram.setVisibility(View.VISIBLE);
            mImvInstagram.setTag(mTATranslations
                    .getTranslation("menu_ig", "Instagram").getValue());
            mImvInstagram.setOnClickListener(this);
        }
        if (mSVineURL == null)
            mImvVine.setVisibility(View.GONE);
        else {
            mImvVine.setVisibility(View.VISIBLE);
            mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
            mImvVine.setOnClickListener(this);
        }
    }

    /**
     * Open a browser for given link
     * 
     * @param title is the label tile for browser screen
     * @param link is the url of link
     * */
    private void openBrowser(String title, String link) {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        // BrowserActivity receives the label under "_title" and the address under "_url".
        intent.putExtra("_title", title); // Title of Browser PopUp
        intent.putExtra("_url", link); // URL to open
        getActivity().startActivity(intent);
    }
}
