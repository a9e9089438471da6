/*
 * Loads an RSS feed in the background and shows its items as a vertical list, headed by a row of
 * social-link icons. onActivityCreated starts GetRssItemTask with the URL given to setRss. The
 * task parses the feed off the main thread, shows a progress view meanwhile, then installs an
 * adapter and may recolour the main frame. initComponents fetches the config and translation
 * helpers and builds the header, where icons with no configured URL stay hidden and clicks go
 * through onClick. Tapping an item opens the details screen with that item and the activity's nav
 * title, and onDestroyView cancels any pending load.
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
import com.pribedor.placeapp.activities.RSS1VerticalDetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS1ItemVerticalAdapter;
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.utils.ServerSetting;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RSS1VerticalFragment extends BaseFragment implements View.OnClickListener {
	private ListView mList;
	private View mProgressBar;

	/**
	 * Must be set through setRss before onActivityCreated runs; a null URL makes the task return
	 * null, so the list stays empty.
	 */
	private String mRSSUrl;
	/**
	 * Parsed feed items that both click paths index into; null until a load succeeds and again
	 * after onDestroy.
	 */
	private List<RSS1Item> mItems;
	private ConfigsDataHelper mTAConfigs;

	private String mSFacebookURL;
	private String mSTwitterURL;
	private String mSDailyMotionURL;
	private String mSGooglePlusURL;
	private String mSLinkedURL;
	private String mSYoutubeURL;
	private String mSVineURL;
	private String mSInstagramURL;

	/**
	 * The current load; a new one is created only when none exists or the existing one is not
	 * running.
	 */
	private GetRssItemTask mTask;
	private TranslationsDataHelper mTATranslations;

	private ImageView mImvFacebook;
	private ImageView mImvTwitter;
	private ImageView mImvDailyMotion;
	private ImageView mImvGooglePlus;
	private ImageView mImvYoutube;
	private ImageView mImvLinked;
	private ImageView mImvInstagram;
	private ImageView mImvVine;
	private ImageView mImvSettingLanguage;
	private View mHeaderView;

	public void setRss(String pRss) {
		this.mRSSUrl = pRss;
	}

	@Override
	public void onDestroy() {
		// With mItems null, the list's item-click handler returns early instead of indexing a dead
		// list.
		mItems = null;
		super.onDestroy();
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
		// An AsyncTask can execute only once, so a finished or cancelled task is replaced rather
		// than rerun, while a running one is left alone to avoid a duplicate fetch.
		if (mTask == null
				|| mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new GetRssItemTask();
			mTask.execute(mRSSUrl);
		}
	}

	@Override
	protected void initComponents() {
		// Both helpers must be set before addSocialMenu, which reads configs and translations.
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
		int padding = (int) Utils.convertDpToPixel(10, getActivity());
		mList.setPadding(0, padding, 0, padding);
		addSocialMenu();
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// ListView positions count header views, and addSocialMenu adds one, so position 0
				// gives index -1 and is ignored while position 1 maps to item 0.
				int index = pos - mList.getHeaderViewsCount();
				if (mItems == null || index < 0 || index >= mItems.size()) {
					return;
				}
				Intent in = new Intent(getActivity(),
						RSS1VerticalDetailsActivity.class);
				in.putExtra("item", (Serializable) mItems.get(index));
				in.putExtra("title",
						((BaseActivity) getActivity()).getNavTitle());
				getActivity().startActivity(in);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}

		});
	}

	private class GetRssItemTask extends
			AsyncTask<String, Void, List<RSS1Item>> {

		@Override
		protected List<RSS1Item> doInBackground(String... params) {
			// Without a non-null URL nothing is fetched and null is returned.
			if (params.length > 0 && params[0] != null) {
				try {
					List<RSS1Item> rssItems = new ArrayList<RSS1Item>();
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory
							.newInstance();
					// Keep the remote feed from pulling in external entities
					try {
						dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (ParserConfigurationException e) {
						// parser does not support these features
					}
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					Document doc = dBuilder.parse(ServerSetting.apply(params[0]));
					// Matches "item" elements at any depth, in document order.
					NodeList nItems = doc.getElementsByTagName("item");
					for (int idx = 0; idx < nItems.getLength(); idx++) {
						// Only direct children are examined, and nodes with other names such as
						// whitespace text are skipped; a repeated tag overwrites the earlier one,
						// so an item with two title children keeps the second.
						NodeList nResults = nItems.item(idx).getChildNodes();
						RSS1Item item = new RSS1Item();
						for (int jdx = 0; jdx < nResults.getLength(); jdx++) {
							Node result = nResults.item(jdx);
							String value = result.getTextContent();
							if (result.getNodeName().equals("title")) {
								item.setTitle(value);
							} else if (result.getNodeName().equals("description")) {
								item.setDescription(value);
							} else if (result.getNodeName().equals("link")) {
								item.setLink(value);
							} else if (result.getNodeName().equals("image")) {
								item.setImageUrl(value);
							}
						}
						// Every item element yields an RSS1Item, even one whose fields were all
						// missing.
						rssItems.add(item);
					}
					return rssItems;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, hiding the list behind the progress
			// view during the fetch.
			mProgressBar.setVisibility(View.VISIBLE);

			// The splash background is applied only on the home screen; any exception, such as a
			// missing view, is swallowed so the load still proceeds.
			if (DashboardFragmentActivity.isHome) {
				try {
					getActivity().findViewById(R.id.main_content_layout)
							.setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main)
							.setBackgroundColor(Color.TRANSPARENT);
				} catch (Exception e) {

				}
			}
			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RSS1Item> result) {
			// Progress is hidden and the list shown whatever the result, so a failed load leaves
			// an empty list rather than a spinner.
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			if (result != null) {
				mItems = result;
				RSS1ItemVerticalAdapter mAdapter = new RSS1ItemVerticalAdapter(
						getActivity(), mItems,
						new RSS1ItemVerticalAdapter.OnItemClickListener() {

							@Override
							public void onItemClick(int position) {
								Intent in = new Intent(getActivity(),
										RSS1VerticalDetailsActivity.class);
								in.putExtra("item", (Serializable) mItems
										.get(position));
								in.putExtra("title",
										((BaseActivity) getActivity())
												.getNavTitle());
								getActivity().startActivity(in);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
						});
				mList.setAdapter(mAdapter);

				// The frame colour changes only after a non-empty feed; mTAConfigs is null once
				// onDestroyView has run. A stored value such as "FF0000" becomes "#FF0000", and an
				// unparsable value is ignored.
				if (result.size() > 0 && mTAConfigs != null) {
					String color = mTAConfigs.getConfig("color_bg");
					try {
						getActivity().findViewById(R.id.frame_main)
								.setBackgroundColor(
										Color.parseColor("#" + color));
					} catch (Exception e) {
					}
				}
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mImvFacebook) {
			// The tag holds the translated label set in addSocialMenu and becomes the browser
			// title; a missing tag gives an empty title.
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
			// Opened with request code 1 and the same slide animation used for item details.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	private void addSocialMenu() {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated against the list for layout params but not attached, since addHeaderView
		// attaches it below.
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
		mImvInstagram = (ImageView) mHeaderView
				.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView) mHeaderView
				.findViewById(R.id.imv_setting_language);
		// The language icon always gets a click listener, while each social icon gets one only
		// when its URL is configured.
		mImvSettingLanguage.setOnClickListener(this);
		mList.addHeaderView(mHeaderView);

		// The null default marks an absent key, which the checks below turn into a hidden icon.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		// Each social icon follows the same pattern: hidden when its URL is null, otherwise shown,
		// tagged with its translated label (falling back to a fixed English name) and wired to
		// onClick.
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
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine")
					.getValue());
			mImvVine.setOnClickListener(this);
		}

	}

	/**
	 * Starts the in-app browser with the label and URL passed as the "_title" and "_url" extras.
	 */
	private void openBrowser(String title, String url) {
		Intent i = new Intent(getActivity(), BrowserActivity.class);
		i.putExtra("_title", title);
		i.putExtra("_url", url);
		getActivity().startActivity(i);
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			// Cancelling with interruption stops the fetch, and AsyncTask then skips
			// onPostExecute, so the result never touches views that are being torn down.
			mTask.cancel(true);
			mTask = null;
		}
		// Clearing configs makes a late onPostExecute skip the background-colour step.
		mTAConfigs = null;
		super.onDestroyView();
	}

}
