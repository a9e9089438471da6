/*
 * Shows a list of home events under a header of social-link icons, loading the events from memory,
 * then the local events table, then a web service as each source comes up empty. loadData drives
 * the load, and the web-service callbacks toggle the progress layout. onConnectionDone stores the
 * fetched events back into the table in list order and binds them through setAdapter. A failed
 * request turns the no-data text into a retry button that calls loadData again. loadData uses the
 * views and helpers set in initComponents, so that must run first.
 */
package com.pribedor.placeapp.fragments.events;

import android.annotation.SuppressLint;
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
import com.pribedor.placeapp.activities.EventVerticalDetailsActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.EventVerticalAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.EventsHomeTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsHomeWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

public class EventHomeVerticalFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, WebServiceCommunicatorListener, View.OnClickListener {

	private ListView mListEvent;
	private TextView mTvNodata;
	private GetEventsHomeWSControl mWSGetEventsHome;
	private EventsHomeTableAdapter mTAEventsHome;
	private List<Event> mEvents;
	/**
	 * Filled from the "articleid" config value, read as a long with "0" as the default. A
	 * non-numeric value makes Long.parseLong throw.
	 */
	private long articleID = 0;
	private ConfigsDataHelper mTAConfigs;
	private SessionManager mSessionManager;
	private TranslationsDataHelper mTATranslations;

	/**
	 * Made visible when a request opens, and hidden again when it finishes or fails.
	 */
	private View mLayoutProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	protected void initComponents() {
		mListEvent = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);

		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTAEventsHome = new EventsHomeTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());

		mTvNodata.setText(mTATranslations.getTranslation("no_event",
				"No data available").getValue());

		articleID = Long.parseLong(mTAConfigs.getConfig(
				"articleid", "0"));
		
		int padingV = (int) Utils.convertDpToPixel(10, getActivity());
		mListEvent.setPadding(0, padingV, 0, padingV);

		addSocialMenu();
	}

	@Override
	protected void addListener() {
		mListEvent.setOnItemClickListener(EventHomeVerticalFragment.this);
	}

	/**
	 * When events are already held in memory, they are rebound without touching the database or
	 * the network. Otherwise the stored table is tried next, and only an empty or null result
	 * sends a web request.
	 */
	public void loadData() {

		if (mEvents != null && mEvents.size() != 0) {
			setAdapter(mEvents);

		} else {
			// Kiem ta trong DB truoc
			mTvNodata.setOnClickListener(null);
			mEvents = mTAEventsHome.getEvents();

			if (mEvents == null || mEvents.isEmpty()) {
				// Created once and reused. onDestroyView cancels it and clears the field, so the
				// next load builds a new one.
				if (mWSGetEventsHome == null) {
					mWSGetEventsHome = new GetEventsHomeWSControl(
							getActivity(), this);
				}

				// Sends the configured article id, the session language (falling back to "fr") and
				// 40. The result comes back through onConnectionDone or onConnectionError.
				mWSGetEventsHome.getEvents(articleID, mSessionManager
						.getLanguage("fr"), 40);
			} else {
				setAdapter(mEvents);
			}
		}

	}

	/**
	 * A non-empty list hides the no-data text, shows the list and installs a fresh adapter. An
	 * empty or null list only shows the no-data text.
	 */
	private void setAdapter(List<Event> events) {
		mEvents = events;
		if (events != null && events.size() != 0) {
			mTvNodata.setVisibility(View.GONE);
			mListEvent.setVisibility(View.VISIBLE);
			mListEvent
					.setAdapter(new EventVerticalAdapter(getActivity(),
							mEvents,
							new EventVerticalAdapter.OnItemClickListener() {
								@Override
								public void onItemClick(int position) {
									Intent intent = new Intent(getActivity(),
											EventVerticalDetailsActivity.class);
									intent.putExtra("item",
											(Serializable) mEvents.get(position));
									intent.putExtra("title",
											((BaseActivity) getActivity())
													.getNavTitle());
									getActivity().startActivity(intent);
									getActivity().overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}
							}));
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// The social menu added in addSocialMenu is a list header, so ListView positions are
		// shifted by the header count. With one header, tapping row 3 opens event index 2, and
		// tapping the header gives -1, which is ignored.
		int realPos = pos - mListEvent.getHeaderViewsCount();
		if (realPos >= 0) {
			Intent intent = new Intent(getActivity(),
					EventVerticalDetailsActivity.class);
			// Sends the chosen Event as the "item" extra and the host's navigation title as
			// "title", the same extras the adapter's own listener sends.
			intent.putExtra("item", mEvents.get(realPos));
			intent.putExtra("title",
					((BaseActivity) getActivity()).getNavTitle());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}

	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String message) {
		mLayoutProgressBar.setVisibility(View.GONE);
		setError(message);
	}

	/**
	 * Hides the list and shows the no-data text carrying the error message. Registering this
	 * fragment as its click listener lets a tap on the text retry through onClick.
	 */
	private void setError(String message) {
		mListEvent.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);

		mTvNodata.setError(message);
		mTvNodata.setOnClickListener(this);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String message) {
		mLayoutProgressBar.setVisibility(View.GONE);
		// Only the home-events flag is handled; any other flag just hides the progress layout.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_EVENT_HOME) {
			mEvents = mWSGetEventsHome.parseEvents(message, true);
			// Clears the stored events before writing the new ones, so the table holds exactly the
			// last response. Each event is saved with its list index, which keeps the order for
			// later loads from the database.
			mTAEventsHome.clearEvents();
			for (int i = 0; i < mEvents.size(); i++) {
				mTAEventsHome.addEvent(mEvents.get(i), i);
			}
			setAdapter(mEvents);
		}
	}

	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		// Cancels any pending request and drops the control before the views go away.
		if (mWSGetEventsHome != null) {
			mWSGetEventsHome.cancel();
			mWSGetEventsHome = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view identity. Each social icon's tag holds the translated label set in
		// addSocialMenu, and it becomes the browser title, or an empty string when no tag is set.
		if (v == mTvNodata) {
			loadData();
		} else if (v == mImvFacebook) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSDailyMotionURL + "/#/");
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
			// Starts LanguageActivity with request code 1.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	private View mHeaderView;
	private ImageView mImvFacebook, mImvDailyMotion, mImvGooglePlus,
			mImvLinked, mImvTwitter, mImvYoutube, mImvInstagram, mImvVine, mImvSettingLanguage;
	private String mSFacebookURL, mSDailyMotionURL, mSGooglePlusURL,
			mSLinkedURL, mSTwitterURL, mSYoutubeURL, mSInstagramURL, mSVineURL;

	/**
	 * The header is inflated without a parent, which is why the inflate lint warning is
	 * suppressed.
	 */
	@SuppressLint("InflateParams")
	private void addSocialMenu() {
		mHeaderView = getActivity().getLayoutInflater().inflate(
				R.layout.layout_social_menu, null);
		mImvDailyMotion = (ImageView) mHeaderView
				.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView
				.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		
		mImvSettingLanguage = (ImageView) mHeaderView
				.findViewById(R.id.imv_setting_language);

		// Added as a list header here, before loadData sets any adapter, because some Android
		// versions reject addHeaderView after setAdapter.
		mListEvent.addHeaderView(mHeaderView);

		// Each link comes from its own config key. A null value hides the matching icon and leaves
		// it without a click listener, while any non-null value, even an empty one, shows the
		// icon.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM",
				null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP",
				null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG",
				null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI",
				null);

		if (mSFacebookURL == null) {
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb",
					"Facebook").getValue());
			mImvFacebook.setOnClickListener(EventHomeVerticalFragment.this);
		}

		if (mSDailyMotionURL == null) {
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm",
					"DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(EventHomeVerticalFragment.this);
		}

		if (mSYoutubeURL == null) {
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt",
					"Youtube").getValue());
			mImvYoutube.setOnClickListener(EventHomeVerticalFragment.this);
		}

		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw",
					"Twitter").getValue());
			mImvTwitter.setOnClickListener(EventHomeVerticalFragment.this);
		}

		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk",
					"Linkedin").getValue());
			mImvLinked.setOnClickListener(EventHomeVerticalFragment.this);
		}

		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp",
					"Google +").getValue());
			mImvGooglePlus.setOnClickListener(EventHomeVerticalFragment.this);
		}

		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp",
					"Google +").getValue());
			mImvGooglePlus.setOnClickListener(EventHomeVerticalFragment.this);
		}
		
		if (mSInstagramURL == null) {
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig",
					"Instagram").getValue());
			mImvInstagram.setOnClickListener(EventHomeVerticalFragment.this);
		}
		
		if (mSVineURL == null) {
			mImvVine.setVisibility(View.GONE);
		} else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine",
					"Vine").getValue());
			mImvVine.setOnClickListener(EventHomeVerticalFragment.this);
		}

		// The language icon is always hidden, and no listener is attached to it here.
		mImvSettingLanguage.setVisibility(View.GONE);
	}

	/**
	 * Opens BrowserActivity, passing the title in the "_title" extra and the address in the "_url"
	 * extra.
	 */
	private void openBrowser(String title, String link) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}
}
