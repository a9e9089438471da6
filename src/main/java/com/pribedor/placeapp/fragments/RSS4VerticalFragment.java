/*
 * Loads an RSS feed and shows its items as a vertical list, under a header row of social-network
 * icons and a language button. setRss must supply the feed URL before onActivityCreated, which
 * starts GetRssItemTask. The task downloads the feed in the background and parses it with
 * RSS4Handler into RSS4Item objects, then installs an adapter whose clicks open a details screen
 * with the chosen item. Each social icon appears only when its URL config exists, and tapping it
 * opens BrowserActivity. onDestroyView cancels the task and restores the main frame's configured
 * background colour.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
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
import com.pribedor.placeapp.activities.RSS4VerticalDetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS4ItemVerticalAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.NetworkUtils;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RSS4VerticalFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Feed URL passed to the task; if it is still null when the task runs, doInBackground returns
	 * null and no adapter is set.
	 */
	private String mRSSUrl;

	/**
	 * Parsed feed items, shared by both click handlers; they index into this list and it stays
	 * null until a download succeeds.
	 */
	private List<RSS4Item> mItems;
	private ListView mList;
	private View mProgressBar, mHeaderView;

	private ImageView mImvDailyMotion, mImvFacebook, mImvGooglePlus,
			mImvLinked, mImvTwitter, mImvYoutube, mImvInstagram, mImvVine,
			mImvSettingLanguage;

	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;

	private String mSFacebookURL, mSDailyMotionURL, mSTwitterURL,
			mSGooglePlusURL, mSYoutubeURL, mSLinkedURL, mSInstagramURL,
			mSVineURL;

	/**
	 * Must be called before onActivityCreated, because that is where the URL is read and the
	 * download starts.
	 */
	public void setRss(String rssUrl) {
		this.mRSSUrl = rssUrl;
	}

	private GetRssItemTask mTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);

		return inflater.inflate(R.layout.fragment_list2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A new task is created on each call because an AsyncTask instance can run only once;
		// onPreExecute needs mList and mProgressBar, so initComponents must already have run.
		mTask = new GetRssItemTask();
		mTask.execute(mRSSUrl);
	}

	@Override
	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());

		// Both views are looked up through getView(), so this needs the layout inflated by
		// onCreateView.
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);

		int padding = (int) Utils.convertDpToPixel(10, getActivity());
		mList.setPadding(0, padding, 0, padding);

		// The header is built here, before any adapter is set in onPostExecute.
		addSocialMenu();
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's positions count the social header, so one header at position 0 makes
				// position 1 the first item (index 0); the header itself gives index -1 and is
				// ignored.
				int index = position - mList.getHeaderViewsCount();
				if (mItems == null || index < 0 || index >= mItems.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						RSS4VerticalDetailsActivity.class);
				intent.putExtra("item", (Serializable) mItems.get(index));
				intent.putExtra("title",
						((BaseActivity) getActivity()).getNavTitle());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only icons whose URL config was found are given this listener in addSocialMenu, so the
		// URL used in each branch is non-null; the tag holds the translated label used as the
		// browser title.
		if (v == mImvFacebook) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),
					mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			// The DailyMotion URL gets "/#/" appended, so a configured value X opens as X/#/.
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
		}

		else if (v == mImvSettingLanguage) {
			Intent i = new Intent(this.getActivity(), LanguageActivity.class);
			// Started with request code 1 on the fragment, so the result comes back through
			// onActivityResult below.
			this.startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	private void addSocialMenu() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflating against mList without attaching gives the header layout params suited to the
		// list; the header is added with addHeaderView below.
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
		mImvSettingLanguage.setOnClickListener(this);

		mList.addHeaderView(mHeaderView);

		// A null default means a missing config key hides that icon in the checks that follow.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		// Each icon follows the same rule: with no URL it is GONE and has no listener; otherwise
		// it is shown, tagged with its translated label (falling back to the English name), and
		// routed to onClick.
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
			mImvYoutube.setTag(mTATranslations
					.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}
		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations
					.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}
		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations
					.getTranslation("menu_lk", "Linkedin").getValue());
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
	 * The title and URL travel as the "_title" and "_url" extras of BrowserActivity.
	 */
	private void openBrowser(String title, String link) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}

	/**
	 * SAX handler that collects each item element's child texts into an RSS4Item and gathers them
	 * into the list created when channel starts.
	 */
	public class RSS4Handler extends DefaultHandler {
		private List<RSS4Item> items;
		private RSS4Item item;
		/**
		 * True only between an element's start and end, so characters outside leaf elements are
		 * dropped.
		 */
		private Boolean curElement;
		/**
		 * Text of the element now open; it is reset at every start and end, so a parent element's
		 * text is lost once a child opens.
		 */
		private String curValue;
		/**
		 * The pattern has English day and month names in it, so the English locale is used
		 * whatever the device's default locale is.
		 */
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormater = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

		/**
		 * Null if the document had no channel element.
		 */
		public List<RSS4Item> getResult() {
			return items;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			curElement = true;
			curValue = "";
			// Names are compared as qualified names, so prefixed tags such as dc:creator match
			// only with that exact prefix.
			if (qName.equals("channel")) {
				items = new ArrayList<RSS4Item>();
			} else if (qName.equals("item")) {
				item = new RSS4Item();
			} else if (qName.equalsIgnoreCase("enclosure")) {
				if (item != null) {
					item.setImageUrl(attributes.getValue("url"));
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// The finished item is appended and cleared, so child tags after it are ignored until
			// the next item starts.
			if (qName.equals("item")) {
				items.add(item);
				item = null;
			} else if (qName.equals("title") && item != null) {
				item.setTitle(curValue);
			} else if (qName.equals("link") && item != null) {
				item.setLink(curValue);
			} else if (qName.equals("comments") && item != null) {
				item.setComments(curValue);
			} else if (qName.equals("pubDate") && item != null) {
				// A pubDate that does not match the pattern is logged and replaced by the current
				// time, so every item that has a pubDate gets a timestamp.
				try {
					item.setPublishDate(dateFormater.parse(curValue).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
					item.setPublishDate(new Date().getTime());
				}
			} else if (qName.equals("dc:creator") && item != null) {
				item.setCreator(curValue);
			} else if (qName.equals("category") && item != null) {
				item.addCategory(curValue);
			} else if (qName.equals("guid") && item != null) {
				item.setGuid(curValue);
			} else if (qName.equals("description") && item != null) {
				item.setDescription(curValue);
			} else if (qName.equals("wfw:commentRss") && item != null) {
				item.setCommentRSS(curValue);
			} else if (qName.equals("slash:comments") && item != null) {
				// Text such as "12" gives 12; empty or non-numeric text gives 0.
				try {
					item.setSlashComments(Integer.parseInt(curValue));
				} catch (NumberFormatException e) {
					item.setSlashComments(0);
				}
			} else if (qName.equals("enclosure") && item != null) {
				item.setCommentRSS(curValue);
			}
			// Cleared so text after this end tag, inside the parent, is not collected.
			curElement = false;
			curValue = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may deliver one element's text in several chunks, so they are joined rather than
			// overwritten.
			if (curElement) {
				curValue += new String(ch, start, length);
			}
		}
	}

	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS4Item>> {
		@Override
		protected List<RSS4Item> doInBackground(String... params) {
			// With no URL argument or a null one, nothing is fetched and null is returned.
			if (params.length > 0 && params[0] != null) {
				try {
					String respone = NetworkUtils.doRequest(params[0]);
					RSS4Handler handler = new RSS4Handler();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// the feed is remote input: do not resolve external entities
					try {
						// Parsers that do not recognize these features throw, and the catch below
						// lets parsing continue without them.
						xr.setFeature(
								"http://xml.org/sax/features/external-general-entities",
								false);
						xr.setFeature(
								"http://xml.org/sax/features/external-parameter-entities",
								false);
					} catch (SAXException ignored) {
					}
					xr.setContentHandler(handler);
					InputSource source = new InputSource(new StringReader(
							respone));
					source.setEncoding("UTF-8");
					xr.parse(source);
					// Any caught exception below is only logged, and the method then returns null.
					return handler.getResult();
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
			mProgressBar.setVisibility(View.VISIBLE);
			// On the home screen the splash image is put behind the content and the main frame
			// made transparent; a missing view is swallowed.
			if (DashboardFragmentActivity.isHome) {
				try {
					getActivity().findViewById(R.id.main_content_layout)
							.setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main)
							.setBackgroundColor(Color.TRANSPARENT);
				} catch (Exception ex) {
				}
			}
			// The list stays hidden while the progress bar shows and reappears in onPostExecute.
			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RSS4Item> result) {
			mProgressBar.setVisibility(View.GONE);
			// The list is shown again even on failure; with a null result the items and adapter
			// are left unchanged.
			mList.setVisibility(View.VISIBLE);

			if (result != null) {
				mItems = result;

				mList.setAdapter(new RSS4ItemVerticalAdapter(getActivity(),
						mItems,
						new RSS4ItemVerticalAdapter.OnItemClickListener() {

							@Override
							public void onItemClick(int position) {
								Intent intent = new Intent(getActivity(),
										RSS4VerticalDetailsActivity.class);
								intent.putExtra("item",
										(Serializable) mItems.get(position));
								intent.putExtra("title",
										((BaseActivity) getActivity())
												.getNavTitle());
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_left);
							}
						}));
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			// Cancelling stops AsyncTask from calling onPostExecute, so the task never touches
			// views of a destroyed layout; true also requests interruption of the download.
			mTask.cancel(true);
			mTask = null;
		}
		if (mTAConfigs != null) {
			// The config holds a hex colour without the leading '#', so "FF0000" becomes
			// "#FF0000"; a missing or malformed value is swallowed and the background is left as
			// it is.
			String color = mTAConfigs.getConfig("color_bg");
			try {
				getActivity().findViewById(R.id.frame_main).setBackgroundColor(
						Color.parseColor("#" + color));
			} catch (Exception ex) {
			}

		}
		// Cleared so a repeated onDestroyView skips the colour restore.
		mTAConfigs = null;
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The language screen's result (request code 1) arrives here and is only passed to the
		// superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
