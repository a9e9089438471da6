/*
 * Downloads an RSS feed in the background, parses it with SAX into RSS4Item objects, and lists
 * them. Tapping a row opens the details screen with the full list and the tapped index. The URL
 * has to be set with setRss before onActivityCreated, because that is where GetRssItemTask starts.
 * The task swaps the progress bar and the list, and on success it stores the items in mItems for
 * the click handler. RSS4Handler collects item fields as SAX events arrive. onDestroyView cancels
 * the task and restores the configured background color.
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
import com.pribedor.placeapp.activities.RSS4DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS4ItemAdapter;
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

public class RSS4Fragment extends BaseFragment {
    
    /**
     * The feed URL handed to the task. If it is null, doInBackground returns null and the list
     * stays empty.
     */
    private String mRSSUrl;
    /**
     * Only set when a download succeeds. The click handler passes this list to the details
     * activity.
     */
    private List<RSS4Item> mItems;
    private View mProgressBar;
    private ListView mList;
    private GetRssItemTask mTask;
    private ConfigsDataHelper mTAConfigs;
    
    public void setRss(String rss) {
        this.mRSSUrl = rss;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((DashboardFragmentActivity)getActivity()).setChildMove(true);
        return inflater.inflate(R.layout.fragment_list, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts a new download each time the activity is created for this fragment. The task is
        // kept so onDestroyView can cancel it.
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
                Intent intent = new Intent(getActivity(), RSS4DetailsActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                // The cast holds for lists from RSS4Handler, which builds them as ArrayList, a
                // Serializable type.
                intent.putExtra("items", (Serializable) mItems);
                getActivity().startActivity(intent);
                // Makes the details screen slide in from the right.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mTask != null) {
            // Cancelling with interrupt means AsyncTask calls onCancelled instead of
            // onPostExecute, so the finished task never touches views of a destroyed layout.
            mTask.cancel(true);
            mTask = null;
        }
        if(mTAConfigs!=null){
            // The config value is stored without "#". For example, "ffffff" becomes "#ffffff". A
            // missing or malformed value makes parseColor throw, and the exception is ignored.
            String color = mTAConfigs.getConfig("color_bg");
            try {
                getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#" + color));
            } catch (Exception e) {
                            
            }
        }
        mTAConfigs =null;
        ((BaseActivity) getActivity()).hideNavBtnRight();
        super.onDestroyView();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private class GetRssItemTask extends AsyncTask<String, Void, List<RSS4Item>> {

        @Override
        protected List<RSS4Item> doInBackground(String... params) {
            // Needs at least one non-null URL. Without one, or when any network or parse exception
            // is caught, the result is null.
            if (params.length > 0 && params[0] != null) {
                try {
                    String respone = NetworkUtils.doRequest(params[0]);
                    RSS4Handler handler = new RSS4Handler();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    // Do not resolve external entities from the downloaded feed
                    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(handler);
                    // Parses the whole response string, which is already in memory. Because a
                    // character stream is supplied, the encoding set here does not change how it
                    // is decoded.
                    InputSource is = new InputSource(new StringReader(respone));
                    is.setEncoding("UTF-8");
                    xr.parse(is);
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
            // Only on the home dashboard, shows the splash background and clears the frame color
            // while loading. Missing views are ignored.
            if(DashboardFragmentActivity.isHome){
                try {
                    getActivity().findViewById(R.id.main_content_layout).setBackgroundResource(R.drawable.bg_splash);
                    getActivity().findViewById(R.id.frame_main).setBackgroundColor(0);
                } catch (Exception e) {
                             
                }
            }
            mList.setVisibility(View.GONE);
            super.onPreExecute();
        }
        
        @Override
        protected void onPostExecute(List<RSS4Item> result) {
            mProgressBar.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            // A null result leaves the list visible but without an adapter. An empty result sets
            // an adapter but skips the background color.
            if (result != null) {
                mItems = result;
                mList.setAdapter(new RSS4ItemAdapter(getActivity(), mItems));
                if(result.size()>0 && mTAConfigs != null){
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
    
    public class RSS4Handler extends DefaultHandler {

        /**
         * Created only when a <channel> element starts, so a document without one makes getResult
         * return null.
         */
        private List<RSS4Item> items;
        /**
         * The item being filled. It is null outside <item>, so title, link and the other fields
         * found at channel level are ignored.
         */
        private RSS4Item item;
        /**
         * True from any start tag until the next end tag. Text is captured only during that
         * window.
         */
        private Boolean curElement;
        private String curValue;

        // RSS dates use English day and month names
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat dateFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

        public List<RSS4Item> getResult() {
            return items;
        }
        
        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

            // Resets the buffer on every start tag, so a leaf element's value is the text between
            // its own start and end tags.
            curElement = true;
            curValue = "";
            
            if (qName.equals("channel")) {
                items = new ArrayList<RSS4Item>();
            } else if (qName.equals("item")) {
                item = new RSS4Item();
            }
            
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Matches on qualified names, so the prefixed tags below must appear with exactly the
            // prefixes "dc", "wfw" and "slash".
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
                try {
                    // "HH" is the 24-hour field, matching the hours used in RSS dates. A
                    // failed parse falls back to the current time, not zero.
                    item.setPublishDate(dateFormater.parse(curValue).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                    item.setPublishDate(new Date().getTime());
                }
            } else if (qName.equals("dc:creator") && item != null) {
                item.setCreator(curValue);
            } else if (qName.equals("category") && item != null) {
                // Categories add up, so an item with several <category> tags keeps all of them.
                item.addCategory(curValue);
            } else if (qName.equals("guid") && item != null) {
                item.setGuid(curValue);
            } else if (qName.equals("description") && item != null) {
                item.setDescription(curValue);
            } else if (qName.equals("wfw:commentRss") && item != null) {
                item.setCommentRSS(curValue);
            } else if (qName.equals("slash:comments") && item != null) {
                try {
                    // A missing or non-numeric count becomes 0.
                    item.setSlashComments(Integer.parseInt(curValue));
                } catch (NumberFormatException e) {
                    item.setSlashComments(0);
                }
            }
            // Closes the capture window, so any text after a child ends and before its parent ends
            // is not buffered.
            curElement = false;
            curValue = "";
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            
            if (curElement) {
                // SAX may deliver one element's text across several calls, so the pieces are
                // joined here.
                curValue += new String(ch, start, length);

            }
        }
    }
}
