/*
 * Requests the videos for one place and parses them into Video objects. getVideos sends the place
 * ID and country with the GET_VIDEO flag through the inherited fetch. parseVideos returns an empty
 * list when the reply does not parse, and otherwise one Video for each "result" element.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetVideosWSControl extends BaseWSControlImpl {

	public GetVideosWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * articeID is a String here and is inserted exactly as given, with no number formatting.
	 */
	public boolean getVideos(String articeID, String country) {
		String httpData = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><PlaceApplicationGetVideo xmlns=\"http://tempuri.org/\"><theFunspotId>"
				+ articeID
				+ "</theFunspotId><country>"
				+ country
				+ "</country></PlaceApplicationGetVideo></soap:Body></soap:Envelope>";
		this.fetch(WebServiceCommunicator.WebServiceFlag.GET_VIDEO, httpData);
		return true;
	}

	public ArrayList<Video> parseVideos(String xml) {
		ArrayList<Video> items = new ArrayList<Video>();
		Document doc = BaseWSControlImpl.getDomElement(xml);
		if (doc == null) {
		} else {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				Node dNode = results.item(i);
				NodeList result = dNode.getChildNodes();
				Video item = new Video();
				String value = "";
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					value = node.getTextContent();
					// videoid is parsed as a long but articleid as an int. An articleid beyond int
					// range, such as 3000000000, throws, the exception is swallowed, and that
					// field keeps its default.
					if (node.getNodeName().equals("videoid")) {
						try {
							item.setID(Long.parseLong(value));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("articleid")) {
						try {
							item.setArticleID(Integer.parseInt(value));
						} catch (Exception e) {
						}
					} else if (node.getNodeName().equals("videoimage")) {
						// The videoimage element is stored through setVideo, while limage is
						// stored as the thumbnail.
						item.setVideo(value);
					} else if (node.getNodeName().equals("Video_nom")) {
						item.setTitle(value);
					} else if (node.getNodeName().equals("limage")) {
						item.setThumbnail(value);
					}
				}
				// One Video is added per result element, whether or not any of its children
				// matched.
				items.add(item);
			}
		}
		return items;
	}
}
