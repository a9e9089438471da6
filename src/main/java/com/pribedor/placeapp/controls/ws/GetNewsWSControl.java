/*
 * Requests news from the SOAP service, either as the list for an id, language and country or as a
 * home list with a top count, and converts the reply into News objects. Both request methods build
 * an envelope by string joining, pass it to the inherited fetch under their own flag and return
 * true once fetch returns. parseNews maps the children of each result element onto one News,
 * converting the id with Long.parseLong and the date with getSOAPDateLong.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetNewsWSControl extends BaseWSControlImpl
{

    public GetNewsWSControl(Context cxt, WebServiceCommunicatorListener lsn)
    {
        super(cxt, lsn);
    }


    public boolean getNews(String theFunspotId,String country,String language){
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:tem=\"http://tempuri.org/\">"
                + "<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetNews><tem:theFunspotId>" + theFunspotId + "</tem:theFunspotId>"
                + "<tem:thelangue>" + language + "</tem:thelangue>"
                + "<tem:country>" + country + "</tem:country></tem:PlaceApplicationGetNews></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_NEWS,envelope);

        return true;
    }


    /**
     * This call uses another envelope form: it opens with an XML declaration, uses the soap prefix
     * and a default service namespace, and writes the int top as decimal digits.
     */
    public boolean getNewsHome(String theFunspotId,String language, int top){
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body>" +
                "<PlaceApplicationGetNewsHomeHome xmlns=\"http://tempuri.org/\">" +
                "<theFunspotId>" + theFunspotId + "</theFunspotId>" +
                "<thelangue>" + language + "</thelangue>" +
                "<top>" + top + "</top>" +
                "</PlaceApplicationGetNewsHomeHome>" +
                "</soap:Body>" +
                "</soap:Envelope>";
        fetch(WebServiceCommunicator.WebServiceFlag.GET_NEWS_HOME,envelope);

        return true;
    }



    /**
     * Unlike the form and language parsers, returns an empty list rather than null when the XML
     * does not parse, so callers cannot tell a parse failure from an empty reply.
     */
    public ArrayList<News> parseNews(String xmlStr)
    {
        ArrayList<News> newsList = new ArrayList<News>();

        Document doc = getDomElement(xmlStr);

        if (doc != null)
        {
            NodeList nodeResultList = doc.getElementsByTagName("result");

            int nodeSize = nodeResultList.getLength();

            for (int i = 0; i < nodeSize; i++)
            {
                NodeList fields = nodeResultList.item(i).getChildNodes();
                News news = new News();
                for (int j = 0; j < fields.getLength(); j++)
                {
                	Node field = fields.item(j);
                	String fieldName = field.getNodeName();
                	String fieldValue = field.getTextContent();
                	
                    if (fieldName.equals("NewsId"))
                    {
                    	// Long.parseLong throws NumberFormatException on empty or non-numeric
                    	// NewsId text; the exception escapes parseNews and the whole list is lost.
                    	news.setID(Long.parseLong(fieldValue));
                    }
                    else if (fieldName.equals("NewsTitle")) 
                    {
                        news.setTitle(fieldValue);
                    }
                    else if (fieldName.equals("NewsDescription")) 
                    {
                        news.setDescription(fieldValue);
                    }
                    else if (fieldName.equals("NewsDate")) 
                    {
                    	news.setDate(getSOAPDateLong(fieldValue));
                    }
                    else if (fieldName.equals("NewsPhoto")) 
                    {
                        // NewsPhoto and EventPhoto both fill the same photo field; if a result has
                        // both, the one later in document order wins.
                        news.setPhoto(fieldValue);
                    }
                    else if (fieldName.equals("EventPhoto")) 
                    {
                        news.setPhoto(fieldValue);
                    }
                    else if (fieldName.equals("NewsVideo")) 
                    {
                        news.setVideo(fieldValue);
                    }
                    else if (fieldName.equals("NewsUrl")) 
                    {
                        news.setUrl(fieldValue);
                    }
                    else if (fieldName.equals("NewsTextPublish")) 
                    {
                        news.setNewsTextPublish(fieldValue);
                    }
                }
                newsList.add(news);
            }
        }

        return newsList;
    }
}
