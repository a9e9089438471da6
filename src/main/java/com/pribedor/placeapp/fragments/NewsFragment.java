/*
 * Shows a list of news items, reading them from the local news table and asking the web service
 * only when the table has none. The parsed reply is written back to the table before the list is
 * shown. The isHome flag picks which stored rows are read and which request is sent. The home
 * variant also puts a header of social-link icons above the list; each icon opens its configured
 * URL in a browser screen. setAdapter publishes the bound list in the static NEWS, and the detail
 * screen is opened with just a position into the list. onDestroyView cancels any pending request
 * and clears this state so a recreated view loads again.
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
import com.pribedor.placeapp.activities.NewsDetailActivity;
import com.pribedor.placeapp.adapters.NewsAdapter;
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

import java.util.List;

public class NewsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, WebServiceCommunicatorListener, View.OnClickListener {

	/**
	 * Shared by every instance; holds whatever list setAdapter last bound, empty lists included,
	 * and is nulled in onDestroyView.
	 */
	public static List<News> NEWS;
	private ListView mListEvent;
	private View mLayoutProgressBar;
	private TextView mTvNodata;
	private GetNewsWSControl mWSGetNews;
	private NewsTableAdapter mTableAdapter;
	private List<News> mNewsList;
	/**
	 * Decides which table rows getNews returns, which web request is sent and whether the social
	 * header appears; it must be set through setHome before onActivityCreated calls loadData.
	 */
	private boolean isHome = false;
	
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	
	private SessionManager mSessionManager;

	private ImageView mImvFacebook;
	private ImageView mImvDailyMotion;
	private ImageView mImvGooglePlus;
	private ImageView mImvLinked;
	private ImageView mImvTwitter;
	private ImageView mImvYoutube;
	private ImageView mImvInstagram;
	private ImageView mImvVine;
	private ImageView mImvSettingLanguage;
	
	private View mHeaderView;
	
	private String mSFacebookURL;
	private String mSDailyMotionURL;
	private String mSGooglePlusURL;
	private String mSLinkedURL;
	private String mSTwitterURL;
	private String mSYoutubeURL;
	private String mSInstagramURL;
	private String mSVineURL;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A list handed in through setNewsList is bound directly, with no table read or network
		// call; onDestroyView nulls the field, so a recreated view goes back to loadData.
		if (mNewsList == null) {
			loadData();
		} else {
			setAdapter(mNewsList);
		}
	}

	@Override
	protected void initComponents() {
		// Relies on getView(), so the layout from onCreateView must already be inflated when this
		// runs.
		mListEvent = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTableAdapter = new NewsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		// The second argument is the text used when no "no_news" translation exists.
		mTvNodata.setText(mTATranslations.getTranslation("no_news", "No data available").getValue());
	}
	
	public boolean isHome() {
		return isHome;
	}

	public void setHome(boolean isHome) {
		this.isHome = isHome;
	}

	@Override
	protected void addListener() {
		mListEvent.setOnItemClickListener(this);
	}

	public void setNewsList(List<News> newsList) {
		this.mNewsList = newsList;
	}

	public void loadData() {
		mNewsList = mTableAdapter.getNews(isHome);
		if (isHome) {
			addSocialMenu();
			// The home variant treats a null or empty result the same and always sends a request,
			// without checking the network first.
			if ((mNewsList == null) || mNewsList.isEmpty()) {
				// The home branch keeps one control and reuses it on later loads, while the other
				// branch creates a new one each time.
				if (mWSGetNews == null) {
					mWSGetNews = new GetNewsWSControl(getActivity(), this);
				}
				// Sends the configured article id (default "0"), the session language (default
				// "fr") and 40.
				mWSGetNews.getNewsHome(
						mTAConfigs.getConfig("articleid", "0"), 
						mSessionManager.getLanguage("fr"), 
						40);
			} else {
				setAdapter(mNewsList);
			}
		} else {
			removeSocialMenu();
			// The non-home variant fetches only when the table is empty and a network is up;
			// offline with an empty table, it binds the empty list and so shows the no-data text.
			if (mNewsList.size() == 0 && Utils.isNetworkConnected(getActivity())) {
				mWSGetNews = new GetNewsWSControl(getActivity(), this);
				String funSportId = mTAConfigs.getConfig("articleid");
				// With no "articleid" config nothing is requested, and neither the progress bar
				// nor the no-data text changes.
				if (funSportId != null) {
					mWSGetNews.getNews(funSportId, "fr", mSessionManager.getLanguage("fr"));
				}
			} else {
				setAdapter(mNewsList);
			}
		}
	}
	
	/**
	 * For an empty list only the no-data text is shown and no adapter is set, so an adapter bound
	 * earlier stays in place. For three items the text is hidden and a new NewsAdapter wraps NEWS.
	 */
	private void setAdapter(List<News> newsList) {
		NEWS = newsList;
		if (newsList.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mListEvent.setAdapter(new NewsAdapter(getActivity(), NEWS));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Header rows (social menu) are not news items
		int realPos = pos - mListEvent.getHeaderViewsCount();
		// With the social header added, a tap at pos 1 gives realPos 0, the first news item, while
		// a tap on the header at pos 0 gives -1 and is ignored.
		if (realPos >= 0) {
			Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
			// The title comes from the host activity's nav_title view, so that activity must
			// contain one.
			intent.putExtra("title", 
					((TextView) getActivity().findViewById(R.id.nav_title)).getText().toString());
			intent.putExtra("position", realPos);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String error) {
		// A failed request leaves mNewsList and the adapter as they were and only shows the
		// no-data text.
		mLayoutProgressBar.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_NEWS) {
			// The non-home reply replaces mNewsList, and the stored non-home rows are cleared
			// before reinsertion, so the table mirrors the latest reply.
			mNewsList = mWSGetNews.parseNews(response);
			mTableAdapter.clearNews(false);
			for (int i = 0; i < mNewsList.size(); i++) {
				// The loop index is stored with each item, keeping the reply's order for later
				// table reads.
				mTableAdapter.addNew(mNewsList.get(i), i, false);
			}
			setAdapter(mNewsList);
		} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_NEWS_HOME) {
			// The home reply is bound and stored in the table but not kept in mNewsList.
			List<News> newList = mWSGetNews.parseNews(response);
			mTableAdapter.clearNews(true);
			for (int i = 0; i < newList.size(); i++) {
				mTableAdapter.addNew(newList.get(i), i, true);
			}
			setAdapter(newList);
		}
	}

	@Override
	public void onDestroyView() {
		if (mWSGetNews != null) {
			// Cancelling keeps a late reply from reaching onConnectionDone, which would touch
			// views that are being torn down.
			mWSGetNews.cancel();
		}
		
		mNewsList = null;
		NEWS = null;
		// Clearing the header makes the next addSocialMenu inflate a new one and attach it to the
		// new ListView, not reuse one from the old view.
		mHeaderView = null;
		
		super.onDestroyView();
	}
	
	private void addSocialMenu() {
		// The first call builds and attaches the header and reads the URLs; later calls only make
		// the existing header visible again, without reading the configs again.
		if (mHeaderView == null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Inflated against the list without attaching it, so addHeaderView below is what
			// places it in the ListView.
			mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListEvent, false); 
			mImvDailyMotion = (ImageView)mHeaderView.findViewById(R.id.imv_dailymotion);
			mImvFacebook = (ImageView)mHeaderView.findViewById(R.id.imv_facebook);
			mImvGooglePlus = (ImageView)mHeaderView.findViewById(R.id.imv_googleplus);
			mImvLinked = (ImageView)mHeaderView.findViewById(R.id.imv_linked);
			mImvTwitter = (ImageView)mHeaderView.findViewById(R.id.imv_twitter);
			mImvYoutube = (ImageView)mHeaderView.findViewById(R.id.imv_youtube);
			mImvInstagram = (ImageView)mHeaderView.findViewById(R.id.imv_instagram);
			mImvVine = (ImageView)mHeaderView.findViewById(R.id.imv_vine);
			mImvSettingLanguage = (ImageView)mHeaderView.findViewById(R.id.imv_setting_language);
			
			mListEvent.addHeaderView(mHeaderView);
			
			mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
			mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
			mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
			mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
			mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
			mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
			mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
			mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);
			
			// A missing config hides the icon. Otherwise the tag holds the translated label that
			// onClick passes as the browser title.
			if (mSFacebookURL == null) {
				mImvFacebook.setVisibility(View.GONE);
			} else {
				mImvFacebook.setVisibility(View.VISIBLE);
				mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb",
						"Facebook").getValue());
				mImvFacebook.setOnClickListener(this);
			}
			
			if (mSDailyMotionURL == null) {
				mImvDailyMotion.setVisibility(View.GONE);
			} else {
				mImvDailyMotion.setVisibility(View.VISIBLE);
				mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm",
						"DailyMotion").getValue());
				mImvDailyMotion.setOnClickListener(this);
			}
			
			if (mSYoutubeURL == null) {
				mImvYoutube.setVisibility(View.GONE);
			} else {
				mImvYoutube.setVisibility(View.VISIBLE);
				mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt",
						"Youtube").getValue());
				mImvYoutube.setOnClickListener(this);
			}
			
			if (mSTwitterURL == null) {
				mImvTwitter.setVisibility(View.GONE);
			} else {
				mImvTwitter.setVisibility(View.VISIBLE);
				mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw",
						"Twitter").getValue());
				mImvTwitter.setOnClickListener(this);
			}
			
			if (mSLinkedURL == null) {
				mImvLinked.setVisibility(View.GONE);
			} else {
				mImvLinked.setVisibility(View.VISIBLE);
				mImvLinked.setTag(mTATranslations.getTranslation("menu_lk",
						"Linkedin").getValue());
				mImvLinked.setOnClickListener(this);
			}
			
			if (mSGooglePlusURL == null) {
				mImvGooglePlus.setVisibility(View.GONE);
			} else {
				mImvGooglePlus.setVisibility(View.VISIBLE);
				mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp",
						"Google +").getValue());
				mImvGooglePlus.setOnClickListener(this);
			}
			
			if (mSInstagramURL == null) {
				mImvInstagram.setVisibility(View.GONE);
			} else {
				mImvInstagram.setVisibility(View.VISIBLE);
				mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig",
						"Instagram").getValue());
				mImvInstagram.setOnClickListener(this);
			}
			
			if (mSVineURL == null) {
				mImvVine.setVisibility(View.GONE);
			} else {
				mImvVine.setVisibility(View.VISIBLE);
				mImvVine.setTag(mTATranslations.getTranslation("menu_vine",
						"Vine").getValue());
				mImvVine.setOnClickListener(this);
			}
			
			// The language icon is always hidden, and no click listener is set on it here.
			mImvSettingLanguage.setVisibility(View.GONE);
		} else {
			mHeaderView.setVisibility(View.VISIBLE);
		}
	}
	
	private void removeSocialMenu() {
		// Only hides the header. It stays in the ListView and is still counted by
		// getHeaderViewsCount in onItemClick.
		if (mHeaderView != null) {
			mHeaderView.setVisibility(View.GONE);
		}
	}
	
	private void openBrowser(String title, String link){
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		// The title and URL travel as the "_title" and "_url" extras.
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the stored icons; a null tag becomes an
		// empty title.
		if (v == mImvFacebook) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSDailyMotionURL);
		} else if (v == mImvGooglePlus) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSGooglePlusURL);
		} else if (v == mImvLinked) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSLinkedURL);
		} else if (v == mImvTwitter) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSTwitterURL);
		} else if (v == mImvYoutube) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSYoutubeURL);
		} else if (v == mImvInstagram) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSInstagramURL);
		} else if (v == mImvVine) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSVineURL);
		} else if (v == mImvSettingLanguage) {
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			// Opens the language screen with request code 1.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
