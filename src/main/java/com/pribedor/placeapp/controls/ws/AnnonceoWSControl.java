/*
 * Builds SOAP 1.1 request envelopes for city, theme, subtheme, ad and picture operations, and
 * hands each one to the inherited fetch together with a WebServiceFlag. Static parsers turn XML
 * response strings into model lists and share no state with the request methods. The parsers
 * follow one scheme: every element named result becomes one model object. That object's direct
 * children are matched to setters by exact, case-sensitive node name.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AdsImage;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.objects.City;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AnnonceoWSControl extends BaseWSControlImpl {

    public AnnonceoWSControl(Context mContext, WebServiceCommunicatorListener mWSListener) {
        super(mContext, mWSListener);
    }

    // Escapes user text so it cannot break the surrounding SOAP envelope
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Ampersands are replaced first, so the entities added for < and > are not escaped a
        // second time. For example, a<b & c becomes a&lt;b &amp; c. Null stays null, which string
        // concatenation later writes as the text null.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Returns an empty list when getDomElement yields null or no result element exists. Each
     * result becomes one City even when none of its children match, so a result holding only
     * unknown tags adds a City with unset fields. If a tag repeats, the last one wins.
     */
    public static ArrayList<City> parseCities(String response) {
        ArrayList<City> items = new ArrayList<City>();
        Document doc = getDomElement(response);
        if (doc != null) {
            // getElementsByTagName searches the whole tree in document order, so items keep the
            // response's order. A result nested inside another result is also returned as an item
            // of its own.
            NodeList results = doc.getElementsByTagName("result");
            NodeList childs;
            Node node;
            String xValue;
            String xName;
            for (int i = 0; i < results.getLength(); i++) {
                // getChildNodes includes text nodes such as the whitespace between tags. Their
                // name is #text, which matches no branch, so they are skipped.
                childs = results.item(i).getChildNodes();

                City community = new City();
                for (int j = 0; j < childs.getLength(); j++) {
                    node = childs.item(j);
                    // getTextContent joins the text of the child and all of its descendants.
                    xValue = node.getTextContent();
                    xName = node.getNodeName();
                    if (xName.equals("villeId")) {
                        community.setID(xValue);
                    } else if (xName.equals("ville_nom")) {
                        community.setTitle(xValue);
                    }
                }

                items.add(community);
            }
        }

        return items;
    }

    /**
     * Walks the results the same way as parseCities, reading AnTypeId and AnTypeTitle. The id goes
     * through Long.parseLong: 12 gives 12L, while an empty or non-numeric AnTypeId throws
     * NumberFormatException out of this method rather than being skipped.
     */
    public static ArrayList<SubTheme> parseThemesForm(String response) {
        ArrayList<SubTheme> items = new ArrayList<SubTheme>();
        Document doc = getDomElement(response);
        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");
            NodeList childs;
            Node node;
            String xValue;
            String xName;
            for (int i = 0; i < results.getLength(); i++) {
                childs = results.item(i).getChildNodes();

                SubTheme subTheme = new SubTheme();
                for (int j = 0; j < childs.getLength(); j++) {
                    node = childs.item(j);
                    xValue = node.getTextContent();
                    xName = node.getNodeName();
                    if (xName.equals("AnTypeId")) {
                        subTheme.setID(Long.parseLong(xValue));
                    } else if (xName.equals("AnTypeTitle")) {
                        subTheme.setTitle(xValue);
                    }
                }

                items.add(subTheme);
            }
        }

        return items;
    }

    /**
     * Reads the lower-case tags themeid, themetitle and themelogo. A tag spelled ThemeId would not
     * match, and that field would stay unset.
     */
    public static ArrayList<SubTheme> parseThemes(String response) {
        ArrayList<SubTheme> items = new ArrayList<SubTheme>();
        Document doc = getDomElement(response);
        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");
            NodeList childs;
            Node node;
            String xValue;
            String xName;
            for (int i = 0; i < results.getLength(); i++) {
                childs = results.item(i).getChildNodes();

                SubTheme theme = new SubTheme();
                for (int j = 0; j < childs.getLength(); j++) {
                    node = childs.item(j);
                    xValue = node.getTextContent();
                    xName = node.getNodeName();
                    if (xName.equals("themeid")) {
                        theme.setID(Long.parseLong(xValue));
                    } else if (xName.equals("themetitle")) {
                        theme.setTitle(xValue);
                    } else if (xName.equals("themelogo")) {
                        theme.setLogo(xValue);
                    }
                }

                items.add(theme);
            }
        }

        return items;
    }

    /**
     * Matches the capitalised tags AnSubTypeId and AnSubTypeTitle, unlike parseSubThemes, which
     * reads subthemeid, subthemetitle and subthemelogo.
     */
    public static ArrayList<SubTheme> parseSubThemesForm(String response) {
        ArrayList<SubTheme> items = new ArrayList<SubTheme>();
        Document doc = getDomElement(response);
        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");
            NodeList childs;
            Node node;
            String xValue;
            String xName;
            for (int i = 0; i < results.getLength(); i++) {
                childs = results.item(i).getChildNodes();

                SubTheme subtheme = new SubTheme();
                for (int j = 0; j < childs.getLength(); j++) {
                    node = childs.item(j);
                    xValue = node.getTextContent();
                    xName = node.getNodeName();
                    if (xName.equals("AnSubTypeId")) {
                        subtheme.setID(Long.parseLong(xValue));
                    } else if (xName.equals("AnSubTypeTitle")) {
                        subtheme.setTitle(xValue);
                    }
                }

                items.add(subtheme);
            }
        }

        return items;
    }

    public static ArrayList<SubTheme> parseSubThemes(String response) {
        ArrayList<SubTheme> items = new ArrayList<SubTheme>();
        Document doc = getDomElement(response);
        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");
            NodeList childs;
            Node node;
            String xValue;
            String xName;
            for (int i = 0; i < results.getLength(); i++) {
                childs = results.item(i).getChildNodes();

                SubTheme subtheme = new SubTheme();
                for (int j = 0; j < childs.getLength(); j++) {
                    node = childs.item(j);
                    xValue = node.getTextContent();
                    xName = node.getNodeName();
                    // The id must fit in a long; a value past Long.MAX_VALUE throws just as a
                    // non-numeric one does.
                    if (xName.equals("subthemeid")) {
                        subtheme.setID(Long.parseLong(xValue));
                    } else if (xName.equals("subthemetitle")) {
                        subtheme.setTitle(xValue);
                    } else if (xName.equals("subthemelogo")) {
                        subtheme.setLogo(xValue);
                    }
                }

                items.add(subtheme);
            }
        }

        return items;
    }

    /**
     * Reads only the first result element and takes the text of its first child node, so
     * <result>42</result> gives 42. Any failure returns 0. With no result element, item(0) is null
     * and the call chain throws NullPointerException. An empty result, or a non-numeric or
     * whitespace first child, throws as well. All of these are swallowed, so 0 stands both for no
     * id and for an unreadable response.
     */
    public static long getAnnonceoId(String response) {
        long annonceoId = 0;
        Document doc = getDomElement(response);
        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");
            try {
                annonceoId = Long.parseLong(results.item(0).getFirstChild().getTextContent());
            } catch (Exception e) {
            }
        }

        return annonceoId;
    }

    /**
     * Maps fifteen child tags onto one AdsItem per result. AnnonceId goes through Long.parseLong
     * and throws on bad input, and AnDateCreation is converted by getSOAPDateLong. AnContactIsShow
     * becomes a boolean, and every other tag is stored as plain text, including AnPrice.
     */
    public static ArrayList<AdsItem> pareAdsList(String response) {
        ArrayList<AdsItem> items = new ArrayList<AdsItem>();
        Document doc = getDomElement(response);
        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");
            NodeList childs;
            Node node;
            String xValue;
            String xName;
            for (int i = 0; i < results.getLength(); i++) {
                childs = results.item(i).getChildNodes();

                AdsItem adsite = new AdsItem();
                for (int j = 0; j < childs.getLength(); j++) {
                    node = childs.item(j);
                    xValue = node.getTextContent();
                    xName = node.getNodeName();
                    if (xName.equals("AnnonceId")) {
                        adsite.setId(Long.parseLong(xValue));
                    } else if (xName.equals("AnType")) {
                        adsite.setType(xValue);
                    } else if (xName.equals("AnDateCreation")) {
                        // getSOAPDateLong receives the raw element text, so how an empty or odd
                        // date is handled depends on that conversion.
                        adsite.setDateCreated(getSOAPDateLong(xValue));
                    } else if (xName.equals("AnPrice")) {
                        adsite.setPrice(xValue);
                    } else if (xName.equals("AnTitle")) {
                        adsite.setTitle(xValue);
                    } else if (xName.equals("AnEmailContact")) {
                        adsite.setEmailContact(xValue);
                    } else if (xName.equals("AnTelContact")) {
                        adsite.setTelContact(xValue);
                    } else if (xName.equals("AnDescription")) {
                        adsite.setDescription(xValue);
                    } else if (xName.equals("AnVideo")) {
                        adsite.setVideo(xValue);
                    } else if (xName.equals("AnFile")) {
                        adsite.setFile(xValue);
                    } else if (xName.equals("AnSound")) {
                        adsite.setSound(xValue);
                    } else if (xName.equals("AnCreatorName")) {
                        adsite.setCreatorName(xValue);
                    } else if (xName.equals("AnImage")) {
                        adsite.setImage(xValue);
                    } else if (xName.equals("AnContactIsShow")) {
                        // Only the exact lower-case string true turns contact display on; True, 1
                        // or an empty element all give false.
                        adsite.setShowContact(xValue.equals("true"));
                    } else if (xName.equals("AnNomContact")) {
                        adsite.setNameContact(xValue);
                    }
                }

                items.add(adsite);
            }
        }

        return items;
    }

    /**
     * AnImageId is parsed as a long and AnImageOrdre as an int, so an order above
     * Integer.MAX_VALUE, or any non-numeric value, throws NumberFormatException. The file name and
     * title are kept as text.
     */
    public static ArrayList<AdsImage> parseImage(String response) {
        ArrayList<AdsImage> items = new ArrayList<AdsImage>();
        Document doc = getDomElement(response);
        if (doc != null) {
            NodeList results = doc.getElementsByTagName("result");
            NodeList childs;
            Node node;
            String xValue;
            String xName;
            for (int i = 0; i < results.getLength(); i++) {
                childs = results.item(i).getChildNodes();

                AdsImage adsImage = new AdsImage();
                for (int j = 0; j < childs.getLength(); j++) {
                    node = childs.item(j);
                    xValue = node.getTextContent();
                    xName = node.getNodeName();
                    if (xName.equals("AnImageId")) {
                        adsImage.setId(Long.parseLong(xValue));
                    } else if (xName.equals("AnImageOrdre")) {
                        // For example, <AnImageOrdre>3</AnImageOrdre> sets order 3.
                        adsImage.setOrder(Integer.parseInt(xValue));
                    } else if (xName.equals("AnImageFile")) {
                        adsImage.setName(xValue);
                    } else if (xName.equals("AnImageTitle")) {
                        adsImage.setTitle(xValue);
                    }
                }

                items.add(adsImage);
            }
        }

        return items;
    }

    /**
     * code and country are inserted verbatim, without escapeXml, so they must already be valid XML
     * text. The boolean result is always true and says nothing about whether the request
     * succeeded.
     */
    public boolean getCityList(String code, String country) {
        String post_content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>"
                + "<tem:PlaceApplicationCityList><tem:thecode>" + code
                + "</tem:thecode><tem:country>"
                + country + "</tem:country>"
                + "</tem:PlaceApplicationCityList></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.ANNONCEO_GET_CITY_LIST, post_content);

        return true;
    }

    /**
     * Differs from getThemeList only in the operation element and the flag: it uses
     * ANNONCEO_GET_THEME_LIST instead of GET_ADS_THEMS, and the element bodies are the same.
     */
    public boolean getThemeListForm(String code, String langue, String country) {
        String post_content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>"
                + "<tem:PlaceApplicationAdsThemeListForm><tem:thecode>" + code
                + "</tem:thecode> <tem:thelangue>"
                + langue + "</tem:thelangue>"
                + "<tem:country>" + country
                + "</tem:country></tem:PlaceApplicationAdsThemeListForm></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.ANNONCEO_GET_THEME_LIST, post_content);
        return true;
    }

    public boolean getThemeList(String code, String langue, String country) {
        String post_content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>"
                + "<tem:PlaceApplicationAdsThemeList><tem:thecode>" + code
                + "</tem:thecode> <tem:thelangue>"
                + langue + "</tem:thelangue>"
                + "<tem:country>" + country + "</tem:country>"
                + "</tem:PlaceApplicationAdsThemeList></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_THEMS, post_content);
        return true;
    }

    /**
     * The theme id is written as decimal text through long concatenation, so 7 becomes
     * <tem:thetheme>7</tem:thetheme>. This Form variant names the element thetheme, while
     * getSubThemeList names it themeid.
     */
    public boolean getSubThemeListForm(String code, long themeId, String langue, String country) {
        String post_content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>"
                + "<tem:PlaceApplicationAdsSubThemeListForm><tem:thecode>"
                + code + "</tem:thecode><tem:thetheme>"
                + themeId + "</tem:thetheme> <tem:thelangue>"
                + langue + "</tem:thelangue><tem:country>"
                + country + "</tem:country>"
                + "</tem:PlaceApplicationAdsSubThemeListForm></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.ANNONCEO_GET_SUBTHEME_LIST, post_content);
        return true;
    }

    public boolean getSubThemeList(String code, long themeId, String langue, String country) {
        String post_content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>"
                + "<tem:PlaceApplicationAdsSubThemeList><tem:thecode>" + code
                + "</tem:thecode><tem:themeid>"
                + themeId + "</tem:themeid> <tem:thelangue>"
                + langue + "</tem:thelangue><tem:country>"
                + country + "</tem:country>"
                + "</tem:PlaceApplicationAdsSubThemeList></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_SUBTHEMES, post_content);
        return true;
    }

    /**
     * Only title, description, price, tel, mail and the contact name pass through escapeXml. code,
     * cityId, langue, udid, pictureName and country are inserted verbatim, so they must already be
     * XML-safe. A null text argument is written as the word null.
     */
    public boolean addAnnonce(String code, String cityId, long themeId, long subThemeId, String title,
                              String description, String price, String tel, String mail, String langue,
                              String udid, String pictureName, String name, boolean showName, String country) {

        String post_content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>"
                + "<tem:PlaceApplicationAddAnnonce><tem:thecode>"
                + code + "</tem:thecode><tem:cityid>"
                + cityId + "</tem:cityid><tem:subthemeid>"
                + subThemeId + "</tem:subthemeid><tem:title>"
                + escapeXml(title) + "</tem:title><tem:description>"
                + escapeXml(description) + "</tem:description><tem:price>"
                + escapeXml(price) + "</tem:price><tem:tel>"
                + escapeXml(tel) + "</tem:tel><tem:mail>"
                + escapeXml(mail) + "</tem:mail><tem:langue>"
                + langue + "</tem:langue><tem:udid>"
                + udid + "</tem:udid><tem:picturename>"
                + pictureName + "</tem:picturename><tem:contact>"
                + escapeXml(name) + "</tem:contact><tem:contactisshow>"
                + (showName ? "1" : "0") + "</tem:contactisshow><tem:country>"
                + country + "</tem:country>"
                + "</tem:PlaceApplicationAddAnnonce></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.ANNONCEO_ADD_ANNONCEO, post_content);
        return true;
    }

    /**
     * annonceId is written in decimal. pictureName and pictureCode are inserted without escaping,
     * so they must already be XML-safe text.
     */
    public boolean addAnnoncePicture(String code, long annonceId, String pictureName, String pictureCode) {
        String post_content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>"
                + "<tem:PlaceApplicationAddAnnoncePicture><tem:thecode>"
                + code + "</tem:thecode><tem:annonceid>"
                + annonceId + "</tem:annonceid><tem:picturename>"
                + pictureName + "</tem:picturename><tem:picturecode>"
                + pictureCode + "</tem:picturecode>"
                + "</tem:PlaceApplicationAddAnnoncePicture></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.ANNONCEO_ADD_ANNONCEO_PICTURE, post_content);
        return true;
    }

    /**
     * Requests the ads of one subtheme. subThemeId is written as decimal text, and the envelope
     * carries no language element, only code, subtheme and country.
     */
    public boolean getAdsList(String code, long subThemeId, String country) {
        String post_content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>"
                + "<tem:PlaceApplicationAdsList><tem:thecode>" + code
                + "</tem:thecode><tem:thesubtheme>"
                + subThemeId + "</tem:thesubtheme><tem:country>"
                + country + "</tem:country>"
                + "</tem:PlaceApplicationAdsList></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_LIST, post_content);
        return true;
    }

    /**
     * The only request here without a code element: it sends just the ad id and the country,
     * tagged GET_ADS_IMAGES.
     */
    public boolean getImages(long annonceId, String country) {
        String post_content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>"
                + "<tem:PlaceApplicationGetAnnonceImage><tem:annonceid>"
                + annonceId + "</tem:annonceid><tem:country>"
                + country + "</tem:country>"
                + "</tem:PlaceApplicationGetAnnonceImage></soapenv:Body></soapenv:Envelope>";

        fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_IMAGES, post_content);
        return true;
    }
}
