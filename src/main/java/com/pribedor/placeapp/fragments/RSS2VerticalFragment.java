/*
 * Downloads an RSS feed on a background task, parses each item element into an RSS2Item, and shows
 * the results in a list whose header is a row of social-network icons. onActivityCreated starts
 * the task with the URL given to setRss. onPreExecute hides the list and shows a progress view.
 * onPostExecute restores them, stores the items in mItems and installs the adapter. Both click
 * paths read from mItems to open a details screen. Social icons appear only when a URL is
 * configured for them, and tapping one opens a browser screen. onDestroyView cancels the task and
 * resets the frame background to the configured color.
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
import com.pribedor.placeapp.activities.RSS2VerticalDetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS2ItemVerticalAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.RSS2Item;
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

public class RSS2VerticalFragment extends BaseFragment implements View.OnClickListener{

	private ListView mList;
	private String mRSSUrl;
	/**
	 * Items from the last successful fetch. This stays null until a fetch succeeds, and a failed
	 * fetch leaves the previous value in place.
	 */
	private List<RSS2Item> mItems;
	private View mProgressBar;
	
	// Social
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	
	/**
	 * Icons in the list header. Each social icon is hidden when its config URL is missing.
	 */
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
	
	/**
	 * Link targets read from config. A null value means the icon is hidden and gets no click
	 * listener.
	 */
	private String mSFacebookURL;
	private String mSDailyMotionURL;	
	private String mSGooglePlusURL;	
	private String mSLinkedURL;
	private String mSTwitterURL;
	private String mSYoutubeURL;
	private String mSInstagramURL;
	private String mSVineURL;
	
	/**
	 * Kept so onDestroyView can cancel a fetch that is still running.
	 */
	private GetRssItemTask mTask;

	/**
	 * Must be called before onActivityCreated, which passes this URL to the task. A null URL makes
	 * the task return null and leaves the list empty.
	 */
	public void setRss(String rss) {
		this.mRSSUrl = rss;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((DashboardFragmentActivity)getActivity()).setChildMove(true);
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_list2, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A new task is created each time, because an AsyncTask instance can execute only once.
		mTask = new GetRssItemTask();
		mTask.execute(new String[] {mRSSUrl});
	}
	
	@Override
	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
		// The cast to int drops any fraction of the converted value.
		int padding = (int) Utils.convertDpToPixel(10, getActivity());
		mList.setPadding(0, padding, 0, padding);
		
		// addSocialMenu reads mTAConfigs and mTATranslations, so the two helpers above must be
		// assigned first.
		addSocialMenu();
	}
	
	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are counted in the list position. With the one social header,
				// position 1 maps to item 0 and the header itself maps to -1.
				int index = position - mList.getHeaderViewsCount();
				// Ignores clicks made before any load, on the header, or outside the item range.
				if (mItems == null || index < 0 || index >= mItems.size()) return;
				Intent i = new Intent(getActivity(), RSS2VerticalDetailsActivity.class);
				// The cast throws at run time unless RSS2Item is Serializable.
				i.putExtra("item", (Serializable) mItems.get(index));
				i.putExtra("title", ((BaseActivity)getActivity()).getNavTitle());
				getActivity().startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	
	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS2Item>> {

		@Override
		protected List<RSS2Item> doInBackground(String... params) {
			// With no URL, the task returns null, which onPostExecute treats the same as a failed
			// fetch.
			if(params.length <= 0 || params[0] == null) {
				return null;
			}
			
			try {
				List<RSS2Item> items = new ArrayList<RSS2Item>();
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// The feed is remote input, so entity references are not expanded
				dbFactory.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				// The parser reads from whatever ServerSetting.apply returns for the raw URL.
				Document doc = dBuilder.parse(ServerSetting.apply(params[0]));
				// Matches item elements at any depth, in document order.
				NodeList results = doc.getElementsByTagName("item");
				for(int iIndex = 0; iIndex < results.getLength(); iIndex ++) {
					// Only direct children of each item are examined. Text nodes and unrecognised
					// element names match no branch and are skipped.
					NodeList result = results.item(iIndex).getChildNodes();
					RSS2Item item = new RSS2Item();
					for(int jIndex = 0; jIndex < result.getLength(); jIndex ++) {
						Node node = result.item(jIndex);
						// getTextContent joins the text of all descendants of the node.
						String text = node.getTextContent();
						if(node.getNodeName().equals("title")) {
							item.setTitle(text);
						} else if(node.getNodeName().equals("description")) {
							item.setDescription(text);
						} else if(node.getNodeName().equals("publishDate")) {
							try {
								// The expected format is an abbreviated day name, day, abbreviated
								// month, four-digit year, 24-hour time and a numeric zone offset.
								// The English locale lets the day and month names parse whatever
								// the device language is. If parsing fails, the text is handed to
								// getSOAPDateLong instead.
								item.setPublishDate(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(text).getTime());
							} catch (ParseException e) {
								e.printStackTrace();
								item.setPublishDate(BaseWSControlImpl.getSOAPDateLong(text));
							}
						} else if(node.getNodeName().equals("image")) {
							item.setImageUrl(text);
						} 
						// This is a separate if rather than an else-if, but since the node names
						// differ the result is the same.
						if(node.getNodeName().equals("link")) {
							item.setLink(text);
						} 
					}
					// Every item is added, even when some or all of its fields were missing.
					items.add(item);
				}
				
				return items;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} 
			
			// Any network or parse failure ends here with null.
			return null;
		}
		
		/**
		 * Runs on the UI thread before the download starts.
		 */
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// On the home screen the splash image becomes the background. Exceptions are ignored,
			// for example when either view is absent.
			if (DashboardFragmentActivity.isHome) {
				try {
					getActivity().findViewById(R.id.main_content_layout).setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.TRANSPARENT);
				} catch (Exception e) {
				}
			}
			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}
		
		/**
		 * Runs on the UI thread. After cancel(true), AsyncTask calls onCancelled instead of this
		 * method.
		 */
		protected void onPostExecute(List<RSS2Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// A null result keeps the previous adapter and mItems.
			if(result != null) {
				mItems = result;
				mList.setAdapter(new RSS2ItemVerticalAdapter(getActivity(), mItems, new RSS2ItemVerticalAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(int position) {
						Intent i = new Intent(getActivity(), RSS2VerticalDetailsActivity.class);
						// The adapter's own position is used as given, with no header offset
						// subtracted.
						i.putExtra("item", (Serializable) mItems.get(position));
						i.putExtra("title", ((BaseActivity)getActivity()).getNavTitle());
						getActivity().startActivity(i);
						getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}));
				// The background is recolored only for a non-empty feed. A bad or missing config
				// value makes parseColor throw, for example on "#null", and the exception is
				// swallowed.
				if(result.size() > 0 && mTAConfigs != null) {
					String color = mTAConfigs.getConfig("color_bg");
					try {
						getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#"+color));
					} catch (Exception e) {
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity. The tag holds the translated label set in addSocialMenu,
		// and an empty title is used when no tag is set.
		if (v == mImvFacebook) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			// The DailyMotion link gets "/#/" appended before it is opened.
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
        	// Uses request code 1. The result arrives in onActivityResult, which only passes it to
        	// super.
        	startActivityForResult(i, 1);
        	getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
	}
	
	private void addSocialMenu() {
		LayoutInflater layoutInflate = getActivity().getLayoutInflater();
		// mList supplies layout parameters without attaching the view. addHeaderView below is what
		// places it in the list.
		mHeaderView = layoutInflate.inflate(R.layout.layout_social_menu, mList, false);
		mImvDailyMotion = (ImageView)mHeaderView.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView)mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView)mHeaderView.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView)mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView)mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView)mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView)mHeaderView.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView)mHeaderView.findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView)mHeaderView.findViewById(R.id.imv_setting_language);
		// The language icon is always clickable and has no config check.
		mImvSettingLanguage.setOnClickListener(this);
		
		mList.addHeaderView(mHeaderView);
		
		// The null default marks a network that has no configured URL.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);
		
		// Each network repeats the same pattern: hide the icon when the URL is null, otherwise
		// show it, tag it with the translated label and register this fragment as its listener.
		if (mSFacebookURL == null) {
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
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
	 * The title and URL go to BrowserActivity under the "_title" and "_url" extra keys.
	 */
	private void openBrowser(String strTitle, String strLink) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", strTitle);
		intent.putExtra("_url", strLink);
		getActivity().startActivity(intent);
	}


	@Override
	public void onDestroyView() {
		if(mTask != null) {
			// Passing true interrupts the background thread if it is still parsing.
			mTask.cancel(true);
			mTask = null;
		}
		// Resets the frame to the configured background, undoing the splash or transparent
		// background set by onPreExecute.
		if(mTAConfigs != null) {
			// Color
			String color = mTAConfigs.getConfig("color_bg");
			try {
				getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#"+color));
			} catch (Exception e) {
			}
		}
		// Once this is null, a later onPostExecute skips its background change.
		mTAConfigs = null;
		((BaseActivity)getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}
	
	/**
	 * Only delegates, so the request started for LanguageActivity has no handling here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
