/*
 * Downloads an RSS feed from the URL given by setRss, parses it into RSS5Item objects and lists
 * them, opening a details screen for the tapped row. onActivityCreated starts GetRssItemTask,
 * which fetches and SAX-parses the feed in the background with RSS5Handler while a progress view
 * replaces the list. onPostExecute then fills the list and restores the configured background
 * colour. The parsed list is kept in mItems and passed whole, with the tapped index, to
 * RSS5DetailsActivity, and onDestroyView cancels any running load and restores the background.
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
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.RSS5DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS5ItemAdapter;
import com.pribedor.placeapp.objects.RSS5Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.NetworkUtils;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RSS5Fragment extends BaseFragment {

	/**
	 * Must be set through setRss before onActivityCreated starts the load; a null URL yields no
	 * items.
	 */
	private String mRSSUrl;
	private ListView mList;
	private List<RSS5Item> mItems;
	private ConfigsDataHelper mTAConfigs;

	private GetRssItemTask mTask;
	private View mProgressBar;

	public void setRss(String url) {
		mRSSUrl = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// load data
		mTask = new GetRssItemTask();
		// onPreExecute touches mList and mProgressBar, so those views must already be set when the
		// load starts here.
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
				Intent intent = new Intent(getActivity(), RSS5DetailsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
				// The list goes whole into the intent; the cast holds because mItems is the
				// ArrayList built by RSS5Handler, and rows exist only once that list has been set.
				intent.putExtra("items", (Serializable) mItems);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			// cancel(true) may interrupt a running download, and a cancelled AsyncTask skips
			// onPostExecute, so it will not touch views being torn down.
			mTask.cancel(true);
			mTask = null;
		}

		if (mTAConfigs != null) {
			// color_bg is a hex colour without the leading '#'; a value parseColor cannot read
			// makes it throw, which is ignored and leaves the background as is.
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

	public class RSS5Handler extends DefaultHandler {

		// List of items
		private List<RSS5Item> items;
		private RSS5Item item;
		private String curValue;
		/**
		 * True only between a start tag and the next end tag, so text between closing tags is not
		 * collected.
		 */
		private Boolean curElement;

		// RSS dates use English day and month names
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

		public List<RSS5Item> getResult() {
			return items;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			// curValue is reset at every start tag, so for nested elements only the innermost
			// element's text is kept.
			curElement = true;
			curValue = "";

			// The list is created at channel start, and items are added to it only at each item
			// end tag.
			if (qName.equals("channel")) {
				items = new ArrayList<RSS5Item>();
			} else if (qName.equals("item")) {
				item = new RSS5Item();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (qName.equals("item")) {
				items.add(item);
				// Clearing item keeps channel-level title, link and description, which follow no
				// open item, from being written onto the last item.
				item = null;
			} else if (qName.equals("title") && item != null) {
				item.setTitle(curValue);
			} else if (qName.equals("link") && item != null) {
				item.setLink(curValue);
			} else if (qName.equals("pubDate") && item != null) {
				try {
					// HH is the 24-hour field, matching RSS dates; any
					// unparsable date falls back to the current time rather than dropping the
					// item.
					item.setPublishDate(dateFormater.parse(curValue).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
					item.setPublishDate((new Date().getTime()));
				}

			} else if (qName.equals("guid") && item != null) {
				item.setGuid(curValue);
			} else if (qName.equals("description") && item != null) {
				item.setDescription(curValue);
			}
			curElement = false;
			curValue = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (curElement) {
				// SAX may deliver one text node in several chunks, so pieces are appended rather
				// than assigned.
				curValue += new String(ch, start, length);
			}
		}
	}

	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS5Item>> {

		@Override
		protected List<RSS5Item> doInBackground(String... params) {
			List<RSS5Item> items = null;
			// A null or absent URL skips the request and returns null.
			if (params.length > 0 && params[0] != null) {
				try {
					String respone = NetworkUtils.doRequest(params[0]);

					RSS5Handler handler = new RSS5Handler();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setContentHandler(handler);
					// never load external entities from the feed
					xr.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							// Any external entity resolves to empty content instead.
							return new InputSource(new StringReader(""));
						}
					});

					InputSource source = new InputSource(new StringReader(respone));
					// The feed is read as characters through a StringReader, so the encoding set
					// here does not change how it is decoded.
					source.setEncoding("UTF-8");
					xr.parse(source);
					items = handler.getResult();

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
			// Any caught failure leaves items null, which onPostExecute treats as no result.
			return items;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// On the home screen the splash image shows behind a transparent frame while loading;
			// the try ignores failures when those views are absent.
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
		protected void onPostExecute(List<RSS5Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);

			// A null result leaves the list with no adapter, and the configured background returns
			// only when at least one item was parsed.
			if (result != null) {
				mItems = result;
				mList.setAdapter(new RSS5ItemAdapter(getActivity(), mItems));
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
