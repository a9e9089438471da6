/*
 * Shows a vertical news list topped by a header of social-network icons and a language button. The
 * list is filled from the local news table or, when that table has no home entries, from a web
 * request. loadData reads the cache first, and the request's callbacks toggle the progress bar,
 * rewrite the table and hand the parsed list to setAdapter. mNewsList is shared by the loader,
 * both click paths and the callbacks, and onDestroyView clears it so a recreated view reloads.
 * Header icons open configured URLs in BrowserActivity, and each icon's tag carries its translated
 * label.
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
import com.pribedor.placeapp.activities.NewsVerticalDetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.NewsVerticalAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.NewsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetNewsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

public class NewsHomeVerticalFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener, View.OnClickListener {

    private ListView mListView;
    /**
     * Current items in display order; both click handlers index into it, so it must stay the same
     * list the adapter was given.
     */
    private List<News> mNewsList;

    private SessionManager mSessionManager;
    private NewsTableAdapter mTableAdapter;
    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslations;

    private View mHeaderView, mLayoutProgressBar;
    private TextView mTvNodata;

    private ImageView mImvFacebook, mImvYoutube, mImvDailyMotion, mImvTwitter, mImvLinked, mImvInstagram, mImvVine, mImvGooglePlus, mImvSettingLanguage;
    /**
     * Created on the first cache miss and reused for later requests; onDestroyView cancels it.
     */
    private GetNewsWSControl mWSGetNews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A list is only present here when setNewsList was called before the view existed, because
        // onDestroyView resets it to null; otherwise the cache or the network is consulted.
        if (mNewsList == null) {
            loadData();
        } else setAdapter(mNewsList);
    }

    @Override
    protected void initComponents() {
        mListView = (ListView) getView().findViewById(R.id.list);
        mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mTableAdapter = new NewsTableAdapter(getActivity());
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        // The no-data label is translated up front, with "No data available" as fallback, because
        // setAdapter and onConnectionError only toggle its visibility.
        mTvNodata.setText(mTATranslations.getTranslation("no_news", "No data available").getValue());
        // The social header is added to the list here, which is why onItemClick subtracts the
        // header count from positions.
        addSocialMenu();
        // 10 dp of top and bottom padding converted to pixels for the device density, for example
        // 30 px at density 3.
        int padding = (int) Utils.convertDpToPixel(10, getActivity());
        mListView.setPadding(0, padding, 0, padding);
    }

    @Override
    protected void addListener() {
        mListView.setOnItemClickListener(this);
    }

    /**
     * Lets a caller hand in items before the view is built; onActivityCreated then shows them
     * instead of loading.
     */
    public void setNewsList(List<News> list) {
        this.mNewsList = list;
    }

    public void loadData() {

        // The true flag selects the home-news entries in the table, the same partition that a
        // GET_NEWS_HOME response clears and rewrites.
        mNewsList = mTableAdapter.getNews(true);


        if (mNewsList == null || mNewsList.isEmpty()) {
            if (mWSGetNews == null) mWSGetNews = new GetNewsWSControl(getActivity(), this);
            // Requests 40 home items with the configured article id (fallback "0") and the session
            // language (fallback "fr"); the result arrives in onConnectionDone under GET_NEWS_HOME
            // or GET_NEWS.
            mWSGetNews.getNewsHome(mTAConfigs.getConfig("articleid", "0"), mSessionManager.getLanguage("fr"), 40);
        } else setAdapter(mNewsList);

    }

    /**
     * Remembers the list and either shows the no-data label for an empty list or attaches a new
     * adapter; for an empty list any adapter attached earlier stays in place.
     */
    private void setAdapter(List<News> items) {
        mNewsList = items;

        if (items.size() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
        } else {
            mTvNodata.setVisibility(View.GONE);
            mListView.setAdapter(new NewsVerticalAdapter(getActivity(), items, new NewsVerticalAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    Intent iDetails = new Intent(getActivity(), NewsVerticalDetailsActivity.class);
                    // The cast picks the Serializable overload of putExtra for the tapped item.
                    iDetails.putExtra("item", (Serializable) mNewsList.get(position));
                    iDetails.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                    getActivity().startActivity(iDetails);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // ListView positions count header rows too; with the one social header, position 0 is the
        // header (realPos -1, ignored) and position 1 maps to mNewsList index 0.
        int realPos = pos - mListView.getHeaderViewsCount();
        if (realPos >= 0) {
            Intent iDetails = new Intent(getActivity(), NewsVerticalDetailsActivity.class);
            iDetails.putExtra("item", mNewsList.get(realPos));
            iDetails.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
            getActivity().startActivity(iDetails);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onConnectionOpen(com.pribedor.placeapp.controls.ws.BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag flag) {
        mLayoutProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(com.pribedor.placeapp.controls.ws.BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag flag, String errorMessage) {
        // Hides the spinner and reveals the no-data label, without touching the adapter already
        // attached.
        mLayoutProgressBar.setVisibility(View.GONE);
        mTvNodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionDone(BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        // The spinner is hidden before parsing, whatever the flag.
        mLayoutProgressBar.setVisibility(View.GONE);
        //parse
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_NEWS) {//Nouvelle tous
            // GET_NEWS replaces the non-home partition (false) and stores the parsed list straight
            // into mNewsList.
            mNewsList = mWSGetNews.parseNews(response);
            mTableAdapter.clearNews(false);
            // Each item is saved with its index in the response (0, 1, 2, ...) and the same flag
            // used for the clear.
            for (int i = 0; i < mNewsList.size(); i++) {
                mTableAdapter.addNew(mNewsList.get(i), i, false);
            }
            setAdapter(mNewsList);
        } else if (flag == WebServiceCommunicator.WebServiceFlag.GET_NEWS_HOME) {//News summup
            List<News> newList = mWSGetNews.parseNews(response);
            // Only the home partition is cleared and refilled, the one loadData reads, so a later
            // load can show these items without a request.
            mTableAdapter.clearNews(true);
            for (int i = 0; i < newList.size(); i++) {
                mTableAdapter.addNew(newList.get(i), i, true);
            }
            setAdapter(newList);
        }
    }

    @Override
    public void onDestroyView() {
        // The pending request is cancelled because its callbacks touch this view's widgets;
        // nulling the list makes the next onActivityCreated load again.
        if (mWSGetNews != null) mWSGetNews.cancel();
        mNewsList = null;
        super.onDestroyView();
    }

    private void addSocialMenu() {
        LayoutInflater lf = getActivity().getLayoutInflater();
        // Inflating with the list as parent but without attaching gives the header ListView layout
        // params before addHeaderView inserts it.
        mHeaderView = lf.inflate(R.layout.layout_social_menu, mListView, false);
        mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
        mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
        mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
        mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
        mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
        mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
        mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
        mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
        mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);
        mImvSettingLanguage.setOnClickListener(this);

        mListView.addHeaderView(mHeaderView);
        // Each URL comes from config with null as fallback, and null is what hides the matching
        // icon below.
        mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
        mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
        mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
        mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
        mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
        mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
        mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
        mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);
        // Only show the social icons that have a configured URL
        if (mSFacebookURL == null) {
            mImvFacebook.setVisibility(View.GONE);
        } else {
            mImvFacebook.setVisibility(View.VISIBLE);
            // The tag holds the translated label that onClick passes to the browser as its title.
            mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
            mImvFacebook.setOnClickListener(this);
        }
        if (mSDailyMotionURL == null) {
            mImvDailyMotion.setVisibility(View.GONE);
        } else {
            mImvDailyMotion.setVisibility(View.VISIBLE);
            mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
            mImvDailyMotion.setOnClickListener(this);

        }
        if (mSYoutubeURL == null) {
            mImvYoutube.setVisibility(View.GONE);
        } else {
            mImvYoutube.setVisibility(View.VISIBLE);
            mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
            mImvYoutube.setOnClickListener(this);
        }
        if (mSTwitterURL == null) {
            mImvTwitter.setVisibility(View.GONE);
        } else {
            mImvTwitter.setVisibility(View.VISIBLE);
            mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
            mImvTwitter.setOnClickListener(this);
        }
        if (mSLinkedURL == null) {
            mImvLinked.setVisibility(View.GONE);
        } else {
            mImvLinked.setVisibility(View.VISIBLE);
            mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
            mImvLinked.setOnClickListener(this);
        }
        if (mSGooglePlusURL == null) {
            mImvGooglePlus.setVisibility(View.GONE);
        } else {
            mImvGooglePlus.setVisibility(View.VISIBLE);
            mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
            mImvGooglePlus.setOnClickListener(this);
        }
        if (mSInstagramURL == null) {
            mImvInstagram.setVisibility(View.GONE);
        } else {
            mImvInstagram.setVisibility(View.VISIBLE);
            mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
            mImvInstagram.setOnClickListener(this);
        }
        if (mSVineURL == null) {
            mImvVine.setVisibility(View.GONE);
        } else {
            mImvVine.setVisibility(View.VISIBLE);
            mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
            mImvVine.setOnClickListener(this);
        }
    }

    /**
     * Starts BrowserActivity with the label and URL under the "_title" and "_url" extras, without
     * the slide animation used for the detail and language screens.
     */
    private void openBrowser(String title, String url) {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("_title", title);
        intent.putExtra("_url", url);
        getActivity().startActivity(intent);
    }

    /**
     * Set once in addSocialMenu; only icons whose URL is non-null get this fragment as click
     * listener, so onClick only receives clicks from icons with a URL.
     */
    private String mSFacebookURL, mSLinkedURL, mSGooglePlusURL, mSTwitterURL, mSYoutubeURL, mSDailyMotionURL, mSInstagramURL, mSVineURL;


    @Override
    public void onClick(View v) {

        // Views are matched by identity against the header icons; a missing tag falls back to an
        // empty title.
        if (v == mImvFacebook) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
        } else if (v == mImvDailyMotion) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL);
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
            Intent i = new Intent(getActivity(),
                    LanguageActivity.class);
            // Started through the fragment with request code 1, so the result is routed back to
            // this fragment.
            startActivityForResult(i, 1);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

}
