/*
 * Downloads an RSS feed from the URL given through setRss, parses it with SAX into RSS4Item
 * objects and shows them in a list. onActivityCreated starts GetRssItemTask. Its onPreExecute
 * shows the progress view, doInBackground fetches and parses off the UI thread, and onPostExecute
 * binds the list and restores the configured background color. RSS4Handler fills items as SAX
 * events arrive. Tapping a row opens RSS6DetailsActivity with the whole list and the tapped index,
 * and onDestroyView cancels a running download.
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
import com.pribedor.placeapp.activities.RSS6DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS6ItemAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RSS6Fragment extends BaseFragment {

	/**
	 * Returns null when the URL is missing or fetching or parsing fails, which leaves the list
	 * without an adapter.
	 */
	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS4Item>> {

		@Override
		protected List<RSS4Item> doInBackground(String... params) {
			if (params.length > 0 && params[0] != null) {
				try {
					// The whole response is read into a string before parsing starts.
					String respone = NetworkUtils.doRequest(params[0]);

					RSS4Handler myXMLHandler = new RSS4Handler();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// don't resolve external entities of the downloaded feed
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException ignore) {
					}
					xr.setContentHandler(myXMLHandler);
					InputSource inStream = new InputSource(new StringReader(respone));
					inStream.setEncoding("UTF-8");
					xr.parse(inStream);

					return myXMLHandler.getResult();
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
			// On the home dashboard, the splash image covers the main layout and the frame color
			// is cleared while loading (0 is fully transparent). Lookup failures are ignored.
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
		protected void onPostExecute(List<RSS4Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);

			// The parsed list is kept in mItems for the row click handler. An empty list still
			// gets an adapter but keeps the loading background.
			if (result != null) {
				mItems = result;
				mList.setAdapter(new RSS6ItemAdapter(getActivity(), mItems));
				if (result.size() > 0 && mTAConfigs != null) {
					String color_bg = mTAConfigs.getConfig("color_bg");
					try {
    					// color_bg is stored without the leading '#'. An invalid value makes
    					// parseColor throw, which is ignored, leaving the background unchanged.
    					getActivity().findViewById(R.id.frame_main).
    							setBackgroundColor(Color.parseColor("#" + color_bg));
					} catch (Exception ignore) {
					}
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Fills one item at a time, setting each field when its closing tag ends. A new list is
	 * created at every channel start tag, so getResult returns the items of the last channel read.
	 */
	public class RSS4Handler extends DefaultHandler {

		private List<RSS4Item> items;
		private RSS4Item item;
		private String curValue;
		private Boolean curElement;

		/**
		 * English locale so day and month names parse on devices set to other languages.
		 */
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

		public List<RSS4Item> getResult() {
			return this.items;
		}

		public void startElement(
				String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Each start tag clears the buffer, so a field keeps only the text read after the
			// innermost opening tag.
			curElement = true;
			curValue = "";

			if (qName.equals("channel")) {
				items = new ArrayList<RSS4Item>();
			} else if (qName.equals("item")) {
				item = new RSS4Item();
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {

			// Tags are compared by qualified name, so prefixed names such as dc:creator must match
			// exactly. The item != null checks keep channel-level title, link and description out
			// of any item.
			if (qName.equals("item")) {
				// Add the item to the list
				items.add(item);
				item = null;
			} else if (qName.equals("title") && item != null) {
				item.setTitle(curValue);
			} else if (qName.equals("link") && item != null) {
				item.setLink(curValue);
			} else if (qName.equals("comments") && item != null) {
				item.setComments(curValue);
			} else if (qName.equals("pubDate") && item != null) {
				try {
					// An unparsable date falls back to the current time.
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
				try {
					// A non-numeric comment count becomes 0.
					item.setSlashComments(Integer.parseInt(curValue));
				} catch (NumberFormatException e) {
					item.setSlashComments(0);
				}
			}
			// Text between a closing tag and the next opening tag is ignored, because characters
			// only collects while curElement is true.
			curElement = false;
			curValue = "";
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may deliver one text node in several chunks, so chunks are appended rather than
			// assigned.
			if (curElement) {
				curValue += new String(ch, start, length);
			}
		}

	}

	private GetRssItemTask mTask;

	private String mRSSUrl;

	private ListView mList;

	private ConfigsDataHelper mTAConfigs;

	private	List<RSS4Item>	mItems;

	private View mProgressBar;

	public void setRss(String url) {
		mRSSUrl = url;
	}

	/**
	 * The cast requires the host to be a DashboardFragmentActivity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// execute runs onPreExecute at once on this thread, so initComponents must already have
		// set mList and mProgressBar.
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
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(getActivity(), RSS6DetailsActivity.class);
				intent.putExtra("position", pos);
				intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
				// Passes the whole list plus the tapped index. The cast requires the list in
				// mItems to be serializable; the handler builds an ArrayList.
				intent.putExtra("items", (Serializable) mItems);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the result is
			// not bound to a view being torn down.
			mTask.cancel(true);
			mTask = null;
		}
		if (mTAConfigs != null) {
			String color_bg = mTAConfigs.getConfig("color_bg");
			try {
				// Restores the configured frame color so the background cleared in onPreExecute
				// does not carry over to the next screen.
				getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#" + color_bg));
			} catch (Exception ignore) {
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
}
