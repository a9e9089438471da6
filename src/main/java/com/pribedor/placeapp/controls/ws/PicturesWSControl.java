/*
 * Requests article pictures, gallery categories and the pictures of one gallery over SOAP through
 * the inherited fetch, each under its own WebServiceFlag, and parses the replies into Picture and
 * GalleryCategory lists. getPictures builds its envelope differently from the other two: it adds
 * an XML declaration, uses the soap prefix, and puts a default namespace on the operation element
 * instead of using a tem prefix. The three parsers share one pattern. Each result element anywhere
 * in the document becomes one object, recognised child names feed setters, numeric fields that
 * fail to parse keep the new object's initial value, and a document that cannot be built yields an
 * empty list.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PicturesWSControl extends BaseWSControlImpl {
    /**
     * Both arguments go unchanged to the BaseWSControlImpl constructor.
     */
    public PicturesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
        super(cxt, lsn);
    }

    /**
     * Gets the pictures of an article identified by its ID and send the result to the listeners.
     */
    public boolean getPictures(String articeID, String country) {
        // The default namespace on PlaceApplicationGetPictures also applies to its unprefixed
        // child elements. articeID and country are concatenated as given.
        String strRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>"
                + "<PlaceApplicationGetPictures xmlns=\"http://tempuri.org/\">"
                + "<theFunspotId>"
                + articeID
                + "</theFunspotId><country>"
                + country
                + "</country>"
                + "</PlaceApplicationGetPictures></soap:Body>"
                + "</soap:Envelope>";
        // GET_PICTURE labels this request; parsePictures reads replies carrying the artimagid,
        // artimg_nom and related fields.
        fetch(WebServiceCommunicator.WebServiceFlag.GET_PICTURE, strRequest);
        return true;
    }

    public ArrayList<Picture> parsePictures(String xml) {
        Picture item;
        ArrayList<Picture> items = new ArrayList<Picture>();
        Document doc = getDomElement(xml);
        if (doc != null) {
            // Matches elements named exactly "result" anywhere in the document, in document order.
            NodeList list = doc.getElementsByTagName("result");

            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                // Whitespace text children are included here too; their "#text" name matches no
                // branch.
                NodeList children = node.getChildNodes();

                item = new Picture();

                for (int k = 0; k < children.getLength(); k++) {
                    Node localNode = children.item(k);
                    String nodeValue = localNode.getTextContent();

                    if (localNode.getNodeName().equals("artimagid")) {
                        try {
                            // Long.parseLong accepts only an optional sign and digits. "42" gives
                            // 42, while "42.0", "" or a value with surrounding whitespace throws;
                            // the exception is swallowed and the ID keeps its initial value.
                            item.setID(Long.parseLong(nodeValue));
                        } catch (Exception e) {
                        }
                    } else if (localNode.getNodeName().equals("artimg_nom")) {
                        item.setUrl(nodeValue);
                    } else if (localNode.getNodeName().equals("articleid")) {
                        try {
                            // The article ID follows the same rule as the picture ID, so a
                            // malformed value leaves it unset without dropping the picture.
                            item.setArticleID(Long.parseLong(nodeValue));
                        } catch (Exception e) {
                        }
                    } else if (localNode.getNodeName().equals("article_titre")) {
                        item.setTitle(nodeValue);
                    } else if (localNode.getNodeName().equals("ville_nom")) {
                        item.setCity(nodeValue);
                    } else if (localNode.getNodeName().equals("ville_cp")) {
                        item.setCityCP(nodeValue);
                    } else if (localNode.getNodeName().equals("artimg_ordre")) {
                        try {
                            // The order uses the same rule, so a missing or malformed artimg_ordre
                            // leaves the initial value.
                            item.setOrder(Long.parseLong(nodeValue));
                        } catch (Exception e) {
                        }
                    }
                }
                // Each picture is added even if some numeric fields failed to parse.
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Gets the gallery categories of an article identified by its ID and send the result to the listeners.
     */
    public boolean getCategories(String articeID, String country) {
        // Sends PlaceApplicationGetGalleryPictures under GET_GALLERY_CATS with the tem prefix
        // style. articeID and country are inserted as given.
        String strRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
                + "<soapenv:Body>"
                + "<tem:PlaceApplicationGetGalleryPictures>"
                + "<tem:theFunspotId>"
                + articeID
                + "</tem:theFunspotId>"
                + "<tem:country>"
                + country
                + "</tem:country>"
                + "</tem:PlaceApplicationGetGalleryPictures>"
                + "</soapenv:Body>"
                + "</soapenv:Envelope>";
        fetch(WebServiceCommunicator.WebServiceFlag.GET_GALLERY_CATS, strRequest);
        return true;
    }

    public ArrayList<GalleryCategory> parseCategories(String xml) {
        GalleryCategory item;
        ArrayList<GalleryCategory> items = new ArrayList<GalleryCategory>();
        Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList list = doc.getElementsByTagName("result");

            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                NodeList children = node.getChildNodes();

                item = new GalleryCategory();

                for (int k = 0; k < children.getLength(); k++) {
                    Node localNode = children.item(k);
                    String nodeValue = localNode.getTextContent();

                    // This if has no braces: its body is the whole try-catch statement, so the
                    // else below attaches to this if and the chain works like the braced ones.
                    if (localNode.getNodeName().equals("ArticleGalleryId"))
                        try {
                            // Uses Integer.parseInt, so a value beyond the int range, such as
                            // 3000000000, throws and is swallowed just like a malformed ID.
                            item.setId(Integer.parseInt(nodeValue));
                        } catch (Exception e) {
                        }
                    else if (localNode.getNodeName()
                            .equals("ArticleGalleryName")) {
                        item.setTitle(nodeValue);
                    } else if (localNode.getNodeName()
                            .equals("artimg_nom")) {
                        // The logo comes from artimg_nom, the same element name that parsePictures
                        // reads as a picture URL.
                        item.setLogo(nodeValue);
                    } else if (localNode.getNodeName()
                            .equals("ArticleGalleryOrder")) {
                        try {
                            // The order also uses int parsing; if it fails, the category keeps its
                            // initial order value.
                            item.setOrder(Integer.parseInt(nodeValue));
                        } catch (Exception e) {
                        }
                    }
                }
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Gets the pictures of a gallery category identified by its ID and send the result to the listeners.
     */
    public boolean getPicturesGallery(int catId, String country) {
        // catId is an int, so it is concatenated as plain digits (7 gives "7"); country is
        // inserted as given.
        String strRequest
                = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
                + "<soapenv:Body>"
                + "<tem:PlaceApplicationPicturesForGetGallery>"
                + "<tem:thegalleryId>"
                + catId
                + "</tem:thegalleryId>"
                + "<tem:country>"
                + country
                + "</tem:country>"
                + "</tem:PlaceApplicationPicturesForGetGallery>"
                + "</soapenv:Body>"
                + "</soapenv:Envelope>";
        fetch(WebServiceCommunicator.WebServiceFlag.GET_GALLERY_ITEMS, strRequest);
        return true;
    }

    /**
     * Reads fewer fields than parsePictures, with no article ID, title element, city or postal
     * code, so those stay as a new Picture has them.
     */
    public ArrayList<Picture> parsePicturesGallery(String xml) {
        Picture item;
        ArrayList<Picture> items = new ArrayList<Picture>();
        Document doc = getDomElement(xml);
        if (doc != null) {
            NodeList list = doc.getElementsByTagName("result");

            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                NodeList children = node.getChildNodes();

                item = new Picture();

                for (int k = 0; k < children.getLength(); k++) {
                    Node localNode = children.item(k);
                    String nodeValue = localNode.getTextContent();

                    if (localNode.getNodeName().equals("artimagid")) {
                        try {
                            item.setID(Long.parseLong(nodeValue));
                        } catch (Exception e) {
                        }
                    } else if (localNode.getNodeName().equals("artimg_nom")) {
                        item.setUrl(nodeValue);
                        // The same artimg_nom text is used as both URL and title.
                        item.setTitle(nodeValue);
                    }
                    // This is a separate if rather than else-if; since a node has only one name,
                    // at most one of the checks can match either way.
                    if (localNode.getNodeName().equals("artimg_ordre")) {
                        try {
                            item.setOrder(Long.parseLong(nodeValue));
                        } catch (Exception e) {
                        }
                    }

                }
                // An empty result element still adds a Picture with nothing set.
                items.add(item);
            }
        }
        return items;
    }
}
