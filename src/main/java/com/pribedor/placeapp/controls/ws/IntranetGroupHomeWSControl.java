/*
 * Requests a group's home content over SOAP and turns the reply into IntranetHome objects. The
 * instance getGroupHome puts its arguments into a fixed IntranetGroupGetContent envelope and hands
 * it to the inherited fetch with the INTRANET_GROUP_HOME flag. The static getGroupHome of the same
 * name parses reply XML on its own, producing one IntranetHome per result element in document
 * order.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IntranetHome;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntranetGroupHomeWSControl extends BaseWSControlImpl {
  
    
    public IntranetGroupHomeWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt,lsn);
       
    }
    
    /**
     * Returns an empty list, never null, when no DOM can be built. Children that no branch names,
     * such as whitespace text nodes, are ignored. IntraHomeAdmin is true for the text true in any
     * letter case and false for anything else. IntraHomeDate goes through the inherited
     * getSOAPDateLong.
     */
    public static List<IntranetHome> getGroupHome(String xml){
    	
    	Document doc = getDomElement(xml);
    	List<IntranetHome> items=new ArrayList<IntranetHome>();
    	if (doc != null){
    	    	
    	NodeList results = doc.getElementsByTagName("result");
    	for(int i=0; i<results.getLength();i++)
    	{
    		
    		NodeList result=results.item(i).getChildNodes();
    		
    		// The item is added even if none of its children matched, so it then holds
    		// IntranetHome's default values.
    		IntranetHome currentItem=new IntranetHome();
    		
    		for(int j =0; j < result.getLength(); j++)
    		{
    			Node node =result.item(j);
    			if (node.getNodeName().equals("IntraHomeCurrentId")) {
    				currentItem.setHomeID(node.getTextContent());
    			}
    			
    			
    			else if (node.getNodeName().equals("IntraGroupeId")) {
    				currentItem.setGroupID(node.getTextContent());
    			}
    			
    			
    			else if (node.getNodeName().equals("IntraHomeAdmin")) {
    				currentItem.setHomeAdmin(Boolean.parseBoolean(node.getTextContent()));
    			}
    			
    			else if (node.getNodeName().equals("IntraHomeType")) {
    				currentItem.setType(node.getTextContent());
    			}
    			
    			else if (node.getNodeName().equals("IntraHomeDate")) {
    				currentItem.setDate(getSOAPDateLong(node.getTextContent()));		
    			}
    			
    			else if (node.getNodeName().equals("IntraHomeTitle")) {
    				currentItem.setTitle(node.getTextContent());
    			}
    			
    			else if (node.getNodeName().equals("IntraHomeDesc")) {
    				currentItem.setDesc(node.getTextContent());
    			}
    			
    			else if (node.getNodeName().equals("IntraHomePhoto"))
    				currentItem.setUrlPhoto(node.getTextContent());
    		}
    		items.add(currentItem);
    	}
    	}
    return items;
    }
    
    /**
     * groupID, memberID, begin and end are written as decimal numbers and codeApp as given; begin
     * and end are not checked against each other. The method returns true once fetch returns, so
     * the value does not report the request's outcome.
     */
    public boolean getGroupHome(String codeApp,long groupID,int begin,int end, long memberID){

        String content =	"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                            "xmlns:tem=\"http://tempuri.org/\">" +
                                "<soapenv:Header/>" +
                                "<soapenv:Body>" +
                                    "<tem:IntranetGroupGetContent>" +
                                        "<tem:thecode>" + codeApp + "</tem:thecode>" +
                                        "<tem:groupeid>" + groupID + "</tem:groupeid>" +
                                        "<tem:memberid>" + memberID + "</tem:memberid>" +
                                        "<tem:thebegin>" + begin + "</tem:thebegin>" +
                                        "<tem:theend>" + end + "</tem:theend>" +
                                    "</tem:IntranetGroupGetContent>" +
                                "</soapenv:Body>" +
                            "</soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_HOME, content);
        return true;
    }
}
