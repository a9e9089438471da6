/*
 * Shows a list of items fetched from an RSS feed URL and opens a details screen for a tapped item.
 * setRss supplies the URL, and onActivityCreated starts a GetRssItemTask with it. The task hides
 * the list and shows a progress view, downloads and parses the feed off the main thread into
 * RSS2Item objects, then fills the list through an RSS9ItemAdapter. The parsed list is kept in
 * mItems, and the click listener passes it whole to the details activity with the tapped position.
 * When the view is destroyed, the task is cancelled and the main frame background is reset from
 * the "color_bg" config.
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
import com.pribedor.placeapp.activities.RSS9DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS9ItemAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.NetworkUtils;
import com.sollatra.cemacsf.R;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RSS9Fragment extends BaseFragment {

	/**
	 * Feed URL handed to the task; if it is null, doInBackground returns null and no items are
	 * shown.
	 */
	private String mRSSUrl;

	/**
	 * Running fetch, cancelled and cleared in onDestroyView.
	 */
	private GetRssItemTask mTask;

	private ListView mList;

	private ConfigsDataHelper mTAConfigs;

	/**
	 * Parsed items, null until a fetch succeeds; sent whole to the details screen on a click.
	 */
	public List<RSS2Item> mItems;

	private View mProgressBar;

	public void setRss(String mRSSUrl) {
		this.mRSSUrl = mRSSUrl;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onPreExecute uses mProgressBar and mList, so those views must already be looked up when
		// execute is called.
		mTask = new GetRssItemTask();
		mTask.execute(new String[] { mRSSUrl });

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

				Intent i = new Intent(getActivity(), RSS9DetailsActivity.class);
				// The position indexes into the items list sent below.
				i.putExtra("position", position);
				i.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
				// The cast relies on the list being serializable; doInBackground builds an
				// ArrayList.
				i.putExtra("items", (Serializable) mItems);
				getActivity().startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
		});
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so a late result never touches the
			// destroyed view.
			mTask.cancel(true);
			mTask = null;
		}
		if (mTAConfigs != null) {
			// The config holds hex digits without '#', e.g. "336699" becomes "#336699"; a missing
			// or malformed value is dropped by the empty catch.
			String color_bg = mTAConfigs.getConfig("color_bg");
			try {
				getActivity()
						.findViewById(R.id.frame_main)
						.setBackgroundColor(
								Color.parseColor(new StringBuilder("#")
										.append(color_bg).toString()));
			} catch (Exception e) {
			}
		}
		mTAConfigs = null;
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	/**
	 * Takes the feed URL and produces the parsed items, or null on failure.
	 */
	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS2Item>> {

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// On the home screen the splash drawable shows behind a transparent frame while
			// loading; errors from missing views are swallowed.
			if (DashboardFragmentActivity.isHome) {
				try {
					getActivity()
							.findViewById(R.id.main_content_layout)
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
		protected List<RSS2Item> doInBackground(String... params) {
			// Without a non-null URL no request is made and the result is null.
			if (params.length > 0 && params[0] != null) {
				try {
					List<RSS2Item> result = new ArrayList<RSS2Item>();
					Document document = BaseWSControlImpl
							.getDomElement(NetworkUtils.doRequest(params[0]));

					// Collects every <item> element in document order, at any depth.
					NodeList nodeList = document.getElementsByTagName("item");
					for (int i = 0; i < nodeList.getLength(); i++) {
						NodeList nl = nodeList.item(i).getChildNodes();
						// Items with at most one child node are skipped; whitespace text nodes
						// count as children but match no name check below.
						if(nl.getLength() > 1){
							RSS2Item item = new RSS2Item();
							for (int j = 0; j < nl.getLength(); j++) {
								Node element = nl.item(j);
								String text = element.getTextContent();
								if (element.getNodeName().equals("title")) {
									item.setTitle(text);
								} else if (element.getNodeName().equals(
										"description")) {
									item.setDescription(text);

								} else if (element.getNodeName().equals("pubDate")) {
									// First tries a pattern with day name, date, time and zone in
									// the US locale.
									try {
										SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
												"EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
										simpleDateFormat.setTimeZone(TimeZone
												.getTimeZone("UTC"));
										item.setPublishDate(simpleDateFormat
												.parse(text).getTime());
									} catch (ParseException e) {
										e.printStackTrace();
										// The fallback has no zone, so the text is read in the
										// device's default time zone; if that fails too, the
										// current time is used.
										try {
											item.setPublishDate(new SimpleDateFormat(
													"EEE, dd MMM yyyy HH:mm:ss",
													Locale.ENGLISH).parse(text)
													.getTime());
										} catch (Exception e2) {
											item.setPublishDate(new Date()
													.getTime());
										}
									}
									
								} else if (element.getNodeName().equals("image")) {
									// Only the first <url> child of <image> is used; the break
									// stops after it.
									NodeList nl2 = element.getChildNodes();
									for (int k = 0; k < nl2.getLength(); k++) {
										Node e2 = nl2.item(k);
										if (e2.getNodeName().equals("url")) {
											text = e2.getTextContent();
											int x = text.indexOf("?itok");
											// Drops everything from "?itok" on, e.g.
											// "a.jpg?itok=xyz" becomes "a.jpg"; a match at index 0
											// leaves the text unchanged.
											if (x > 0) {
												item.setImageUrl(text.substring(
														0, x));
											} else {
												item.setImageUrl(text);
											}
											break;
										}
									}
								} else if (element.getNodeName().equals("link")) {
									item.setLink(text);
								} else if (element.getNodeName().equals("type")) {
									item.setType(element.getTextContent());
								}

							}
							result.add(item);
						}
						
					}

					// Child elements with any other name are ignored, so fields the feed lacks
					// keep RSS2Item's defaults.
					return result;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Any exception, network or parse, is logged and gives null rather than a partial
			// list.
			return null;
		}

		@Override
		protected void onPostExecute(List<RSS2Item> result) {
			mProgressBar.setVisibility(View.GONE);
			// The list is shown again even when the fetch failed, just without a new adapter.
			mList.setVisibility(View.VISIBLE);

			if (result != null) {
				mItems = result;
				mList.setAdapter(new RSS9ItemAdapter(getActivity(), mItems));

				// Update background
				if (result.size() > 0) {
					if (mTAConfigs != null) {
						String color_bg = mTAConfigs.getConfig("color_bg");
						try {
							getActivity()
									.findViewById(R.id.frame_main)
									.setBackgroundColor(
											Color.parseColor(new StringBuilder(
													"#").append(color_bg)
													.toString()));
						} catch (Exception e) {
						}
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
