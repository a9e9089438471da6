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

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS5ItemAdapter;
import com.pribedor.placeapp.objects.RSS5Item;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.NetworkUtils;
import com.sollatra.cemacsf.R;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Fragment that downloads one RSS feed in the background, lists its items and opens a tapped
 * item's link in BrowserActivity.
 */
public class RSS8Fragment extends BaseFragment{
	
	private String mRSSUrl;
	/**
	 * Must be called before onActivityCreated, since that starts the download with this value;
	 * when it is null the task returns null and the list stays without an adapter.
	 */
	public void setRss(String rssUrl){
		mRSSUrl = rssUrl;
	}
	private ListView mList;
	
	private View mProgressBar;
	private List<RSS5Item> mItems;
	
	private ConfigsDataHelper mTAConfigs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((DashboardFragmentActivity)getActivity()).setChildMove(true);
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTask = new GetRssItemTask();
		mTask.execute(mRSSUrl);
	}
	
	@Override
	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mList = (ListView)getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mItems is only set in onPostExecute, so this assumes a click can only happen
				// after an adapter built from the same list was attached.
				RSS5Item item =  mItems.get(position);
				Intent intent = new Intent(getActivity(), BrowserActivity.class);
				intent.putExtra("_url", item.getLink());
				intent.putExtra("_title", item.getTitle());
				getActivity().startActivity(intent);
			}
		});
	}
	
	/**
	 * SAX handler that keeps only title and link of each item; channel-level title and link are
	 * ignored because item is null outside an item element.
	 */
	public class RSS8Handler extends DefaultHandler{

		// this will hold our result, the rss feed items list
		private List<RSS5Item> items;

		// this will hold our currently processed item
		private RSS5Item item;

		// this will hold the state of the currently processed property
		private Boolean curElement;

		// this will hold the value of the currently processed property
		private String curValue;
		
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormater =new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss Z");

		// accessor to retrieve the result
		public List<RSS5Item> getResult() {
			return items;
		}

		@Override
		public void startElement(String uri, String localName,
				String qName, Attributes attributes) throws SAXException {
			// make the element state and the value builder
			// ready, we just found a new tag
			curElement = true;
			// Text is reset at every start tag, so for mixed content only the text after the last
			// nested start tag is kept.
			curValue = "";

			// now we handle the different fields
			if (qName.equals("channel")) {// this is the tag that
				// represents the whole
				// RSS feed
				items = new ArrayList<RSS5Item>();
			} else if (qName.equals("item")) {// this is the tag that
				// represents a feed item
				// create a new instance of the item object
				item = new RSS5Item();
			}
		}

		@Override
		public void endElement(String uri, String localName,
				String qName) throws SAXException {
			if (qName.equals("item")) {// </item> we add the item to the items
				// list
				items.add(item);
				item = null; // we set the current item to null, in order not to
				// touch it again by mistake
			} else if (qName.equals("title") && item != null) {
				// if the current item is not null, then the </title> we are
				// encountering is not the one for the channel, but for the
				// current item
				item.setTitle(curValue);
			} else if (qName.equals("link") && item != null) {
				// see the title
				item.setLink(curValue);
			}

			// Clearing the flag stops whitespace between elements from being appended to the next
			// value.
			curElement = false;
			curValue = "";
		}

		@Override
		public void characters(char ch[], int start, int length)
				throws SAXException {
			if (curElement) {
				// the characters of a property may arrive in several
				// pieces, so we append them until the element ends
				curValue = curValue	+ new String(ch, start, length);
			}
		}
	}
	
	private GetRssItemTask mTask;
	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS5Item>>{

		@Override
		protected List<RSS5Item> doInBackground(String... params) {
			// A missing or null URL skips the request and falls through to return null.
			if(params.length>0&&params[0]!=null){
				try {
					String respone = NetworkUtils.doRequest(params[0]);
					RSS8Handler handler = new RSS8Handler();
					
					  // get a factory
					  SAXParserFactory spf = SAXParserFactory.newInstance();
					  // get a new instance of parser
					  SAXParser sp = spf.newSAXParser();
					  // parse the response and register the handler for call backs
					  XMLReader xr = sp.getXMLReader();
					  xr.setContentHandler(handler);
					  // external entities are never fetched
					  xr.setEntityResolver(new EntityResolver() {
						  @Override
						  public InputSource resolveEntity(String publicId, String systemId) {
							  return new InputSource(new StringReader(""));
						  }
					  });
					  InputSource source = new InputSource(new StringReader(respone));
					  // The response is already a String, so this encoding is only a hint; the
					  // reader supplies characters, not bytes.
					  source.setEncoding("UTF-8");;
		              xr.parse(source);
		              
		              // Null when the feed had no channel element.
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
			// Null for any request or parse failure; onPostExecute then only shows the empty list.
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// Exceptions are swallowed, so a layout without these views or a detached activity
			// leaves the background unchanged.
			if(DashboardFragmentActivity.isHome){
				try{
					getActivity().findViewById(R.id.main_content_layout).setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main)
								 .setBackgroundColor(Color.TRANSPARENT);
				}catch(Exception ex){}
			}
			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RSS5Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// An empty result still installs an adapter; only a non-empty one switches the frame
			// to the configured colour.
			if(result!=null){
				mItems = result;
				mList.setAdapter(new RSS5ItemAdapter(getActivity(), mItems));
				if(result.size()>0){
					if(mTAConfigs!=null){
						String bgcolor = mTAConfigs.getConfig("color_bg");
						try{
							getActivity().findViewById(R.id.frame_main)
										 .setBackgroundColor(Color.parseColor("#"+bgcolor));
						}catch(Exception ex){}
					}
				}
			}
			super.onPostExecute(result);
		}
		
		
	}

	@Override
	public void onDestroyView() {
		if(mTask!=null){
			// Cancel first so onPostExecute does not touch views after they are destroyed.
			mTask.cancel(true);
			mTask = null;
		}
		if(mTAConfigs!=null){
			// Restores the configured frame colour that onPreExecute may have made transparent.
			String bgcolor = mTAConfigs.getConfig("color_bg");
			try{
				getActivity().findViewById(R.id.frame_main)
							 .setBackgroundColor(Color.parseColor("#"+bgcolor));
			}catch(Exception ex){}
		}
		mTAConfigs = null;
		((BaseActivity)getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
}
