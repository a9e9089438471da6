/*
 * Downloads an RSS feed in the background, turns each <item> element into an RSS2Item, and shows
 * them in a list. Tapping a row opens RSS2DetailsActivity at that index. The parsed list is kept
 * in the static mItems, which the details pager reads, so the two screens share it. setRss must be
 * called before onActivityCreated, because that is where the fetch task starts. While loading, the
 * screen background may be swapped and the list hidden; the configured color_bg is restored after
 * a non-empty load and again when the view is destroyed.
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
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.RSS2DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS2ItemAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.NetworkUtils;
import com.sollatra.cemacsf.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RSS2Fragment extends BaseFragment {

	private ListView mList;
	private String mRSSUrl;
	private View mProgressBar;
	private ConfigsDataHelper mTAConfigs;
	private GetRssItemTask mTask;
	/**
	 * Static so that RSS2DetailsFragment can page through the same items. It is replaced only
	 * after a successful fetch, so a failed load leaves the previous list in place.
	 */
	public static List<RSS2Item> mItems;

	public void setRss(String url) {
		this.mRSSUrl = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTask = new GetRssItemTask();
		// The task is started with whatever URL setRss stored; if it is null, doInBackground
		// returns null and no adapter is set.
		mTask.execute(mRSSUrl);
	}

	@Override
	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(getActivity(), RSS2DetailsActivity.class);
				// Only the row index is passed to the details screen, which relies on it matching
				// the order of the static mItems.
				it.putExtra("position", position);
				it.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
				getActivity().startActivity(it);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Cancelling stops a pending result from touching views that are being torn down, and
		// clearing mTask prevents a second cancel.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		if (mTAConfigs != null) {
			String bgColor = mTAConfigs.getConfig("color_bg");
			try {
				// color_bg is stored without a "#", so one is added. An invalid value makes
				// parseColor throw, which is ignored and leaves the background as it was.
				getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#"+bgColor));
			} catch (Exception e) {}
		}
		mTAConfigs = null;
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS2Item>> {

		@Override
		protected List<RSS2Item> doInBackground(String... arg0) {
			// Any failure, whether from the request, the XML parse or anything else, returns null
			// instead of a partial list. A feed with no <item> elements gives an empty list.
			if (arg0.length > 0 && arg0[0] != null) {
				try {
					List<RSS2Item> result = new ArrayList<RSS2Item>();
					String xml = NetworkUtils.doRequest(arg0[0]);
					NodeList nodes = BaseWSControlImpl.getDomElement(xml).getElementsByTagName("item");
					for (int i = 0; i < nodes.getLength(); i++) {
						NodeList children = nodes.item(i).getChildNodes();
						RSS2Item item = new RSS2Item();
						for (int j = 0; j < children.getLength(); j++) {
							Node node = children.item(j);
							String value = node.getTextContent();
							// Only direct children of each <item> are read, by element name.
							// Unknown elements are skipped, and an item missing a field keeps that
							// field unset.
							if (node.getNodeName().equals("title")) {
								item.setTitle(value);
							} else if (node.getNodeName().equals("description")) {
								item.setDescription(value);
							} else if (node.getNodeName().equals("pubDate")) {
								try {
									// The first try parses the RSS date form "EEE, dd MMM yyyy
									// HH:mm:ss z" with US month and day names, and a time zone in
									// the text overrides the UTC default.
									SimpleDateFormat sdfAmerica = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", java.util.Locale.US);
									TimeZone tzInAmerica = TimeZone.getTimeZone("UTC");
									sdfAmerica.setTimeZone(tzInAmerica);
									item.setPublishDate(sdfAmerica.parse(value).getTime());
								} catch (ParseException e1) {
									e1.printStackTrace();
									try {
										// The fallback has no zone field, so it uses the device's
										// default time zone. If this also fails, the item is
										// stamped with the current time so every item gets a date.
										SimpleDateFormat sdfAmerica = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", java.util.Locale.ENGLISH);
										item.setPublishDate(sdfAmerica.parse(value).getTime());
									} catch (Exception e) {
										item.setPublishDate(new Date().getTime());
									}
								}
							} else if (node.getNodeName().equals("image")) {
								item.setImageUrl(value);
							}
							if (node.getNodeName().equals("link")) {
								item.setLink(value);
							}
						}
						result.add(item);
					}
					return result;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// On the home screen the splash image is shown behind a transparent frame while
			// loading; the try ignores layouts that lack these views.
			if (DashboardFragmentActivity.isHome) {
				try {
					getActivity().findViewById(R.id.main_content_layout).setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.TRANSPARENT);
				} catch (Exception e) {}
			}
			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RSS2Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			if (result != null) {
				mItems = result;
				mList.setAdapter(new RSS2ItemAdapter(getActivity(), mItems));
				// The configured background color is put back only when at least one item arrived,
				// so an empty or failed feed keeps the splash background.
				if (result.size() > 0 && mTAConfigs != null) {
					String bgColor = mTAConfigs.getConfig("color_bg");
					try {
						getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#"+bgColor));
					} catch (Exception e) {}
				}
			}
			super.onPostExecute(result);
		}
	}
}
