/*
 * Downloads an RSS feed, builds RSS1Item objects by walking a DOM tree and shows them in a list.
 * It follows the same task steps as the SAX-based list: the progress view in onPreExecute, fetch
 * and parse in the background, then bind and restore the background color in onPostExecute. The
 * parsed list is stored in the static RSS1Fragment.mItems, and a row tap sends RSS1DetailsActivity
 * only the index and nav title. onDestroy clears the static field.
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

public class RSS7Fragment extends BaseFragment {

	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS1Item>> {

		@Override
		protected List<RSS1Item> doInBackground(String... params) {
			if (params.length > 0 && params[0] != null) {
				try {
					List<RSS1Item> result = new ArrayList<RSS1Item>();
					String respone = NetworkUtils.doRequest(params[0]);
					Document doc = BaseWSControlImpl.getDomElement(respone);
					// getElementsByTagName finds item elements at any depth in document order, so
					// list positions follow that order.
					NodeList rssItems = doc.getElementsByTagName("item");

					for (int i = 0; i < rssItems.getLength(); i++) {
						Node rssItem = rssItems.item(i);
						NodeList children = rssItem.getChildNodes();

						RSS1Item item = new RSS1Item();

						// Only direct children of each item are checked; any other node names are
						// skipped.
						for (int j = 0; j < children.getLength(); j++) {
							Node elem = children.item(j);
							String txtContent = elem.getTextContent();
							if (elem.getNodeName().equals("title")) {
								item.setTitle(txtContent);
							} else if (elem.getNodeName().equals("description")) {
								item.setDescription(txtContent);
							} else if (elem.getNodeName().equals("link")) {
								item.setLink(txtContent);
							} else if (elem.getNodeName().equals("enclosure")) {
								// The url attribute of an enclosure becomes the image URL. With
								// several enclosures, the last one wins.
								for (int k = 0; k < elem.getAttributes().getLength(); k++) {
									Node attr = elem.getAttributes().item(k);
									if (attr.getNodeName().equals("url")) {
										item.setImageUrl(attr.getNodeValue());
									}
								}
							}
						}

						result.add(item);
					}
					return result;

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					// Any other failure also yields null, which leaves the list without an
					// adapter.
					ex.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			if (DashboardFragmentActivity.isHome) {
				try {

					getActivity().findViewById(R.id.main_content_layout)
							.setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main)

					.setBackgroundColor(0);
				} catch (Exception e) {
				}
			}

			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RSS1Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			if (result != null) {
				// The list is shared through the static field because the click intent carries
				// only the index, so that index refers to this list.
				RSS1Fragment.mItems = result;
				RSS1ItemAdapter adapter = new RSS1ItemAdapter(getActivity(), result);
				mList.setAdapter(adapter);
				if (result.size() > 0 && mTAConfigs != null) {
					String color_bg = mTAConfigs.getConfig("color_bg");
					try {
						getActivity().findViewById(R.id.frame_main).
						setBackgroundColor(Color.parseColor("#" + color_bg));
					} catch (Exception ignore) {
					}
				}
			}

			super.onPostExecute(result);
		}
	}

	private GetRssItemTask mTask;

	private String mRSSUrl;

	private ListView mList;

	private ConfigsDataHelper mTAConfigs;

	private View mProgressBar;

	public void setRss(String url) {
		mRSSUrl = url;
	}

	@Override
	public void onDestroy() {
		// Clears the shared list when the fragment is destroyed so it no longer holds the last
		// feed.
		RSS1Fragment.mItems = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTask = new GetRssItemTask();
		// execute runs onPreExecute at once, so mList and mProgressBar must already be set by
		// initComponents.
		mTask.execute(mRSSUrl);
	}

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
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(getActivity(), RSS1DetailsActivity.class);
				intent.putExtra("position", pos);
				intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			// Cancelling stops onPostExecute from binding a result to a destroyed view; AsyncTask
			// calls onCancelled instead.
			mTask.cancel(true);
			mTask = null;
		}
		if (mTAConfigs != null) {
			String color_bg = mTAConfigs.getConfig("color_bg");
			try {
				getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#" + color_bg));
			} catch (Exception ignore) {
			}
		}
		mTAConfigs = null;
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}
}
