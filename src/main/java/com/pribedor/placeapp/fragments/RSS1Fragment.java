/*
 * Downloads an RSS feed from the URL given through setRss, parses each item element into an
 * RSS1Item on a background AsyncTask, and shows the result in a ListView with a progress bar while
 * loading. The loaded list is kept in the static mItems, and a row tap opens RSS1DetailsActivity
 * with only the row position and the nav title. setRss must be called before onActivityCreated
 * starts the task. initComponents must have set mList and mProgressBar before onPreExecute runs,
 * because it touches both. Tearing down the view cancels the task and reapplies the configured
 * background colour.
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
import com.pribedor.placeapp.activities.RSS1DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS1ItemAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.NetworkUtils;
import com.sollatra.cemacsf.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RSS1Fragment extends BaseFragment {

	/**
	 * Static, so it outlives this fragment; it is set only after a non-null load and cleared in
	 * onDestroy. Its indices match row positions because the adapter is built from the same list
	 * and this list has no header view.
	 */
	public static List<RSS1Item> mItems;

	private View mProgressBar;
	private ListView mList;
	private ConfigsDataHelper mTAConfigs;

	private String mRSSUrl;
	private GetRssItemTask mTask;

	public void setRss(String rssUrl) {
		this.mRSSUrl = rssUrl;
	}

	/**
	 * **********************************************************************
	 * Override
	 * **********************************************************************
	 */
	@Override
	public void onDestroy() {
		mItems = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTask = new GetRssItemTask();
		// A new task is started on each activity creation; with no URL set, doInBackground returns
		// null at once.
		mTask.execute(mRSSUrl);
	}

	/**
	 * **********************************************************************
	 * interface
	 * **********************************************************************
	 */
	@Override
	protected void initComponents() {
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				Intent intent = new Intent(getActivity(),
						RSS1DetailsActivity.class);

				intent.putExtra("position", position);
				intent.putExtra("title",
						((BaseActivity) getActivity()).getNavTitle());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	/**
	 * **********************************************************************
	 * AsyncTask
	 * **********************************************************************
	 */

	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS1Item>> {

		@Override
		protected List<RSS1Item> doInBackground(String... params) {
			if (params.length <= 0 || params[0] == null)
				return null;

			try {

				List<RSS1Item> listItem = new ArrayList<RSS1Item>();
				String response = NetworkUtils.doRequest(params[0]);
				Document doc = BaseWSControlImpl.getDomElement(response);

				// Only direct children of each item element are read, matched by exact tag name;
				// other children are skipped, and a repeated tag overwrites the earlier value. For
				// example, <item><title>A</title><guid>x</guid></item> gives an item with title A
				// and the other fields unset. A feed with no item elements yields an empty list,
				// not null.
				NodeList nl = doc.getElementsByTagName("item");

				for (int i = 0; i < nl.getLength(); i++) {

					NodeList nodes = nl.item(i).getChildNodes();
					RSS1Item item = new RSS1Item();

					for (int j = 0; j < nodes.getLength(); j++) {
						Node ele = nodes.item(j);
						String sValue = ele.getTextContent();
						if (ele.getNodeName().equals("title")) {
							item.setTitle(sValue);
						} else if (ele.getNodeName().equals("description")) {
							item.setDescription(sValue);
						} else if (ele.getNodeName().equals("link")) {
							item.setLink(sValue);
						} else if (ele.getNodeName().equals("image")) {
							item.setImageUrl(sValue);
						}
					}
					listItem.add(item);
				}
				return listItem;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure in download or parsing ends here, so null means an error while an empty
			// list means no items.
			return null;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// On the home screen the splash background is shown behind the loading view; a missing
			// view throws and is ignored.
			if (DashboardFragmentActivity.isHome) {
				try {
					getActivity().findViewById(R.id.main_content_layout)
							.setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main)
							.setBackgroundColor(Color.TRANSPARENT);
				}catch (Exception e) {}

			}
			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RSS1Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// On null the progress bar still hides, but the list gets no new adapter and mItems
			// keeps its previous value.
			if (result != null) {
				mItems = result;
				RSS1ItemAdapter adapter = new RSS1ItemAdapter(getActivity(),
						result);
				mList.setAdapter(adapter);
				// The configured colour is applied only when at least one item loaded. color_bg is
				// read without the '#', so "336699" becomes "#336699", and any parse or lookup
				// failure leaves the background unchanged.
				if (result.size() > 0) {
					if (mTAConfigs != null) {
						String sColor = mTAConfigs.getConfig("color_bg");
						try {
							getActivity().findViewById(R.id.frame_main)
									.setBackgroundColor(
											Color.parseColor("#" + sColor));
						} catch (Exception e) {
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			// Cancelling makes AsyncTask skip onPostExecute, so a late result is not delivered to
			// views that are being torn down.
			mTask.cancel(true);
			mTask = null;
		}		
		if (mTAConfigs != null) {
			// The colour is reapplied even if loading never finished, replacing the transparent
			// frame set in onPreExecute.
			String sColor = mTAConfigs.getConfig("color_bg");
			try {
				getActivity().findViewById(R.id.frame_main).setBackgroundColor(
						Color.parseColor("#" + sColor));
			} catch (Exception e) {
			}
		}
		mTAConfigs = null;
		((BaseActivity) getActivity()).hideNavBtnRight();		
		super.onDestroyView();
	}
}
