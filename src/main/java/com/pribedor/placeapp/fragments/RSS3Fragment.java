/*
 * Downloads the RSS feed at the URL given to setRss on a background task, turns each <item>
 * element into an RSS3Item and shows the result in a list. A successful load also replaces the
 * static mItems list, which the details screen pages through by position. While loading, the list
 * is hidden behind a progress view; on the home dashboard the background switches to the splash
 * image. After a non-empty load and on destroy, the frame background is set from the "color_bg"
 * config.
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
import com.pribedor.placeapp.activities.RSS3DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS3ItemAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.RSS3Item;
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

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RSS3Fragment extends BaseFragment {

	private String mRSSUrl;

	private ListView mList;
	private GetRssItemTask mTask;
	private View mProgressBar;

	private ConfigsDataHelper mTAConfigs;

	/**
	 * Shared with RSS3DetailsFragment; it is replaced only when a load returns a list and is never
	 * cleared here.
	 */
	public static List<RSS3Item> mItems;

	/**
	 * Must be called before onActivityCreated, which starts the download with this URL; a null URL
	 * makes the task return null.
	 */
	public void setRss(String rss) {
		mRSSUrl = rss;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A new download starts on each onActivityCreated; the task is kept so onDestroyView can
		// cancel it.
		mTask = new GetRssItemTask();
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RSS3Fragment.this.getActivity(), RSS3DetailsActivity.class);
				// The row position is also an index into mItems, because the adapter was built
				// from that same list.
				intent.putExtra("position", position);
				intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Cancelling keeps onPostExecute from touching views after they are destroyed.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		if (mTAConfigs != null) {
			// The config value is expected without a leading "#"; any parse or lookup failure is
			// ignored and the background stays as it was.
			String color = mTAConfigs.getConfig("color_bg");
			try {
				getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#" + color));
			} catch (Exception e) {
			}
		}
		mTAConfigs = null;
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS3Item>> {

		@Override
		protected List<RSS3Item> doInBackground(String... params) {
			if (params.length > 0 && params[0] != null) {
				try {
					List<RSS3Item> list = new ArrayList<RSS3Item>();
					// Only the direct children of each item element are read, and any child name
					// not matched below is skipped.
					NodeList nodeList = BaseWSControlImpl.getDomElement(NetworkUtils.doRequest(params[0])).getElementsByTagName("item");
					NodeList nodeChild = null;
					for (int i = 0; i < nodeList.getLength(); i++) {
						nodeChild = nodeList.item(i).getChildNodes();
						RSS3Item item = new RSS3Item();
						for (int j = 0; j < nodeChild.getLength(); j++) {
							Node node = nodeChild.item(j);
							String nodeValue = node.getTextContent();
							if (node.getNodeName().equals("title")) {
								item.setTitle(nodeValue);
							} else if (node.getNodeName().equals("description")) {
								item.setDescription(nodeValue);
							} else if (node.getNodeName().equals("beginDate")) {
								try {
									// The pattern uses "HH", a 24-hour field,
									// and has no time zone. A date that fails to parse falls back
									// to the current time.
									SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
									item.setBeginDate(simpleDateFormat.parse(nodeValue).getTime());
								} catch (ParseException e) {
									e.printStackTrace();
									item.setBeginDate(new Date().getTime());
								}
							} else if (node.getNodeName().equals("bendDate")) {
								try {
									SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
									item.setEndDate(simpleDateFormat.parse(nodeValue).getTime());
								} catch (ParseException e) {
									e.printStackTrace();
									item.setEndDate(new Date().getTime());
								}
							} else if (node.getNodeName().equals("image")) {
								item.setImageUrl(nodeValue);
							} else if (node.getNodeName().equals("link")) {
								item.setLink(nodeValue);
							}
						}
						// Items are added even when some fields are missing, so their getters may
						// return null.
						list.add(item);
					}

					return list;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// Any failure (network, XML or other) is only printed and the method falls
					// through to return null.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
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

		@Override
		protected void onPostExecute(List<RSS3Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// A null result leaves the list without a new adapter and keeps the previous mItems.
			if (result != null) {
				RSS3Fragment.mItems = result;
				mList.setAdapter(new RSS3ItemAdapter(RSS3Fragment.this.getActivity(), result));
				// mTAConfigs is null once onDestroyView has run, so a late result does not recolor
				// the frame.
				if (result.size() > 0 && mTAConfigs != null) {
					String color = mTAConfigs.getConfig("color_bg");
					try {
						getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#" + color));
					} catch (Exception e) {
					}
				}
			}
			super.onPostExecute(result);
		}

	}
}
