/*
 * Shows a vertical list of items read from an RSS-style XML feed, with a header row of social-link
 * icons and a language button above the list. The feed URL comes from setRss and is loaded by
 * GetRssItemTask, started in onActivityCreated; onPreExecute shows a progress view, doInBackground
 * parses each item element into an RSS3Item, and onPostExecute stores the list in mItems and binds
 * an adapter. Both the list's click listener and the adapter's callback open
 * RSS3VerticalDetailsActivity with the tapped item from mItems. addSocialMenu reads one config
 * value per network, and a null value hides that network's icon.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.RSS3VerticalDetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS3ItemVerticalAdapter;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.utils.ServerSetting;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RSS3VerticalFragment extends BaseFragment implements View.OnClickListener {
	private ListView mList;
	private View mProgressBar;
	/**
	 * Feed URL passed to the task; if setRss was not called before onActivityCreated it stays null
	 * and doInBackground returns null.
	 */
	private String mRSSUrl;
	/**
	 * The running feed task, kept so onDestroyView can cancel it.
	 */
	private GetRssItemTask mTask;
	private View mHeaderView;
	private ImageView mImvDailyMotion;
	private ImageView mImvFacebook;
	private ImageView mImvGooglePlus;
	private ImageView mImvLinked;
	private ImageView mImvTwitter;
	private ImageView mImvYoutube;
	private ImageView mImvInstagram;
	private ImageView mImvVine;

	/**
	 * Link targets for the social icons, read from config in addSocialMenu; a null value means
	 * that icon is hidden and never gets a click listener.
	 */
	private String mSFacebookURL;
	private String mSDailyMotionURL;
	private String mSGooglePlusURL;
	private String mSLinkedURL;
	private String mSTwitterURL;
	private String mSYoutubeURL;
	private String mSInstagramURL;

	private String mSVineURL;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	/**
	 * Parsed feed items, set only when a fetch succeeds; click handlers index into it.
	 */
	private List<RSS3Item> mItems;
	private ImageView mImvSettingLanguage;
	public void setRss(String rssUrl) {
		mRSSUrl = rssUrl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		return inflater.inflate(R.layout.fragment_list2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A new task is created on each call, since an AsyncTask instance can be executed only
		// once.
		mTask = new GetRssItemTask();
		mTask.execute(mRSSUrl);
	}

	@Override
	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);

		// Converts 10 dp to pixels for the device density and uses it as top and bottom list
		// padding.
		int padding = (int) Utils.convertDpToPixel(10, getActivity());
		mList.setPadding(0, padding, 0, padding);

		// The header must be added here, after mList and the data helpers are set, because
		// addSocialMenu uses both.
		addSocialMenu();
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// Positions include the social header row, so the header count is subtracted; for
				// example, with one header a tap at position 3 opens mItems[2], and a tap on the
				// header gives -1 and is ignored.
				int index = pos - mList.getHeaderViewsCount();
				if (mItems == null || index < 0 || index >= mItems.size()) return;
				Intent i = new Intent(getActivity(), RSS3VerticalDetailsActivity.class);
				i.putExtra("item", (Serializable) mItems.get(index));
				i.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
				getActivity().startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each icon's tag holds its translated label, set in addSocialMenu, and is sent as the
		// browser title, with an empty title if no tag was set; identity comparison against the
		// stored views picks the link.
		if (v == mImvFacebook) openBrowser(v.getTag() == null ? ""
				: v.getTag().toString(), mSFacebookURL);
		else if (v == mImvDailyMotion) openBrowser(
				v.getTag() == null ? "" : v.getTag().toString(),
				mSDailyMotionURL
						+ "/#/");
		else if (v == mImvGooglePlus) openBrowser(
				v.getTag() == null ? "" : v.getTag().toString(),
				mSGooglePlusURL);
		else if (v == mImvLinked) openBrowser(
				v.getTag() == null ? "" : v.getTag().toString(),
				mSLinkedURL);
		else if (v == mImvTwitter) openBrowser(
				v.getTag() == null ? "" : v.getTag().toString(),
				mSTwitterURL);
		else if (v == mImvYoutube) openBrowser(
				v.getTag() == null ? "" : v.getTag().toString(),
				mSYoutubeURL);
		else if (v == mImvInstagram) openBrowser(
				v.getTag() == null ? "" : v.getTag().toString(),
				mSInstagramURL);
		else if (v == mImvVine) openBrowser(
						v.getTag() == null ? "" : v.getTag().toString(),
						mSVineURL);
		else if (v == mImvSettingLanguage){
			// Request code 1 is sent, but onActivityResult below only forwards to the superclass.
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	private void addSocialMenu() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with mList as parent for layout params but not attached, since addHeaderView
		// attaches it.
		mHeaderView = inflater.inflate(R.layout.layout_social_menu, mList,
				false);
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
		mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);
		// The language button always gets a listener, unlike the social icons, which get one only
		// when their config value is present.
		mImvSettingLanguage.setOnClickListener(this);

		mList.addHeaderView(mHeaderView);

		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);

		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);



		// Each network follows the same rule: a null config value hides the icon; otherwise it is
		// shown, tagged with its translated label (falling back to the English name), and made
		// clickable.
		if (mSFacebookURL == null) mImvFacebook.setVisibility(View.GONE);
		else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb",
					"Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}

		if (mSDailyMotionURL == null) mImvDailyMotion.setVisibility(View.GONE);
		else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm",
					"DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}
		if (mSYoutubeURL == null) mImvYoutube.setVisibility(View.GONE);
		else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt",
					"Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}
		if (mSTwitterURL == null) mImvTwitter.setVisibility(View.GONE);
		else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw",
					"Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}
		if (mSLinkedURL == null) mImvLinked.setVisibility(View.GONE);
		else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk",
					"Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}
		if (mSGooglePlusURL == null) mImvGooglePlus.setVisibility(View.GONE);
		else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp",
					"Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}

		if (mSInstagramURL == null) mImvInstagram.setVisibility(View.GONE);
		else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig",
					"Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}

		if (mSVineURL == null) mImvVine.setVisibility(View.GONE);
		else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine",
					"Vine").getValue());
			mImvVine.setOnClickListener(this);
		}
	}

	/**
	 * The extras "_title" and "_url" are the keys BrowserActivity is given; link may be null only
	 * if the icon was clickable, which addSocialMenu prevents.
	 */
	private void openBrowser(String title, String link) {
		Intent i = new Intent(getActivity(), BrowserActivity.class);
		i.putExtra("_title", title);
		i.putExtra("_url", link);
		getActivity().startActivity(i);
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			// Cancelling keeps onPostExecute from running against a view that is being destroyed;
			// a cancelled AsyncTask calls onCancelled instead.
			mTask.cancel(true);
			mTask = null;
		}
		if (mTAConfigs != null) {
			// Restores the main frame's color from the "color_bg" config by prefixing "#", so
			// "FFFFFF" becomes "#FFFFFF"; a missing or malformed value makes parseColor throw,
			// which is swallowed and leaves the background as it was.
			String color = mTAConfigs.getConfig("color_bg");

			try {
				getActivity().findViewById(R.id.frame_main)
						.setBackgroundColor(
								Color.parseColor("#" + color));
			} catch (Exception ig) {
			}
		}
		// Clearing the helper also makes a late onPostExecute skip its background-color step.
		mTAConfigs = null;
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}
	
	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS3Item>> {
		@Override
		protected List<RSS3Item> doInBackground(String... params) {
			// No URL, or a null one, yields null, which onPostExecute treats as a failed load.
			if (params.length <= 0 || params[0] == null)
				return null;

			try {

				List<RSS3Item> arrItems = new ArrayList<RSS3Item>();

				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				// Do not resolve external entities from the remote feed
				dbFactory.setExpandEntityReferences(false);
				try {
					// Turning off external general and parameter entities stops the parser from
					// fetching or inlining outside content named by the feed; parsers lacking
					// these features still parse, just without the setting.
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException ignored) {
					// parser does not support these features
				}
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				// The document is parsed from the value that ServerSetting.apply returns for the
				// URL; every "item" element anywhere in the document becomes one RSS3Item, in
				// document order.
				Document doc = dBuilder.parse(ServerSetting.apply(params[0]));
				NodeList nItems = doc.getElementsByTagName("item");
				for (int i = 0; i < nItems.getLength(); i++) {
					// Child nodes include whitespace text nodes; their name is "#text", so they
					// match no branch and are skipped.
					NodeList n = nItems.item(i).getChildNodes();
					RSS3Item item = new RSS3Item();
					for (int j = 0; j < n.getLength(); j++) {
						Node node2 = n.item(j);
						String txt = node2.getTextContent();
						if (node2.getNodeName().equals("title")) {
							item.setTitle(txt);
						} else if (node2.getNodeName().equals("description")) {
							item.setDescription(txt);
						} else if (node2.getNodeName().equals("beginDate")) {
							try {
								item.setBeginDate(new SimpleDateFormat(
										"EEE, dd MMM yyyy HH:mm:ss",
										Locale.ENGLISH).parse(txt).getTime());
							} catch (ParseException e) {
								e.printStackTrace();
								item.setBeginDate(new Date().getTime());
							}
						} else if (node2.getNodeName().equals("bendDate")) {
							try {
								item.setEndDate(new SimpleDateFormat(
										"EEE, dd MMM yyyy HH:mm:ss",
										Locale.ENGLISH).parse(txt).getTime());
							} catch (ParseException e) {
								e.printStackTrace();
								item.setEndDate(new Date().getTime());
							}
						} else if (node2.getNodeName().equals("image")) {
							item.setImageUrl(txt);
						}else if (node2.getNodeName().equals("link")) {
							item.setLink(txt);
						}
					}

					// Items are added even when no field matched, leaving that RSS3Item with its
					// default values.
					arrItems.add(item);
				}
				return arrItems;
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// Background Style
			if (DashboardFragmentActivity.isHome) {
				try {
					getActivity().findViewById(R.id.main_content_layout)
							.setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main)
							.setBackgroundColor(
									android.graphics.Color.TRANSPARENT);
				} catch (Exception ig) {
				}
			}
			// The list stays hidden until onPostExecute makes it visible again.
			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RSS3Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);

			// On a null result the list is shown without a new adapter and mItems keeps its
			// previous value.
			if (result != null) {

				mItems = result;

				mList.setAdapter(new RSS3ItemVerticalAdapter(getActivity(), result,
						new RSS3ItemVerticalAdapter.OnItemClickListener() {

							@Override
							public void onItemClick(int pos) {
								Intent i = new Intent(getActivity(), RSS3VerticalDetailsActivity.class);
								// This callback indexes mItems directly, with no header offset or
								// bounds check, unlike the ListView click listener.
								i.putExtra("item", (Serializable) mItems.get(pos));
								i.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());

								getActivity().startActivity(i);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
						}));

				// The background color is restored only when at least one item was loaded and the
				// config helper still exists, so an empty feed keeps the loading background.
				if (result.size() > 0 && mTAConfigs != null) {
					String color = mTAConfigs.getConfig("color_bg");

					try {
						getActivity().findViewById(R.id.frame_main)
								.setBackgroundColor(
										Color.parseColor("#" + color));
					} catch (Exception ig) {
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
