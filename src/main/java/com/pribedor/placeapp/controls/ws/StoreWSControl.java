/*
 * Builds SOAP envelopes for the store web service and parses its XML replies into app objects.
 * Each request method fills a fixed envelope template with its arguments, runs string values
 * through escapeXml, and passes the text to the inherited fetch with a WebServiceCommunicator flag
 * for that call. Each parser turns a reply string into a DOM with the inherited getDomElement and
 * walks every result element, mapping known child element names onto a new object. The two static
 * parsers can be called without an instance. The storeId field is set and read through its
 * accessors only; the request methods take the store id as an argument instead.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Country;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Web services controller for the store. It builds the SOAP requests for store
 * categories, sub categories, items, countries, store unlocking and linked
 * items, and parses the responses got from the server.
 */
public class StoreWSControl extends BaseWSControlImpl {
	/**
	 * Parse if unlocking the store was successful or not.
	 * 
	 * @param xml
	 *            the xml response got from the server previously
	 * @return true if unlock was successful, false otherwise.
	 */
	public static boolean isUnlockSuccess(String xml) {
		// Stays false when getDomElement yields no document, so an unparsable reply counts as a
		// failed unlock.
		boolean ret = false;
		Document doc = getDomElement(xml); // getting DOM element
		if (doc != null) {
			NodeList nodes = doc
					.getElementsByTagName("PlaceApplicationGetItemStoreUnlockResult");
			// Without this check item(0) would give null and getTextContent would throw, so a
			// reply lacking the result element is reported as a failure instead.
			if (nodes.getLength() == 0) {
				return false;
			}
			// the result is returned as text, "1" meaning success
			String status = nodes.item(0).getTextContent();
			// The match is exact apart from case: "1" gives true, while " 1", "01" or "true" give
			// false.
			ret = status.equalsIgnoreCase("1");
		}
		return ret;
	}

	/**
	 * Parse list of linked items got from the server.
	 * 
	 * @param xml
	 *            the xml response got from the server previously
	 * @return a list of pairs (item id, linked item id)
	 */
	public static List<Pair<Long, Long>> parseLinkedItem(String xml) {
		// The list comes back empty, never null, when the reply does not parse or holds no result
		// element.
		List<Pair<Long, Long>> ret = new ArrayList<Pair<Long, Long>>();
		Document doc = getDomElement(xml); // getting DOM element
		if (doc != null) {
			// looping through all result nodes <result>
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList pPList = nl.item(i).getChildNodes();
				// Zero stands for "not found": an id keeps 0 when its child element is missing or
				// its text is not a valid long.
				long storeItemId = 0;
				long linkedItemId = 0;
				// Child nodes include whitespace text nodes named #text, which match neither name
				// and are passed over; if a name repeats, the later value overwrites the earlier
				// one.
				for (int j = 0; j < pPList.getLength(); j++) {
					Node node = pPList.item(j);
					String text = node.getTextContent();
					if (node.getNodeName().equals("MagasinItemId")) {
						try {
							storeItemId = Long.parseLong(text);
						} catch (Exception ex) {
						}
					} else if (node.getNodeName()
							.equals("MagasinItemLinkedId")) {
						try {
							linkedItemId = Long.parseLong(text);
						} catch (Exception ex) {
						}
					}
				}
				// Pairs with either id missing are dropped. For example, MagasinItemId 12 with
				// MagasinItemLinkedId 30 adds (12, 30), while 12 with "abc" leaves linkedItemId at
				// 0 and adds nothing.
				if (storeItemId != 0 && linkedItemId != 0) {
					ret.add(Pair.create(storeItemId, linkedItemId));
				}
			}
		}
		return ret;
	}

	/** Escapes XML special characters of a value put into a request. */
	private static String escapeXml(String value) {
		// htmlEncode replaces <, >, &, ' and " with entities, so "a&b" becomes "a&amp;b" and a
		// value cannot end its element early or break the envelope's markup.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Holds a store id for callers of getStoreId and setStoreId; nothing else in this class reads
	 * it.
	 */
	private int storeId;

	/** Creates a new instance of StoreWSControl class. */
	public StoreWSControl(Context con, WebServiceCommunicatorListener responseListener) {
		// The context and listener are handed to the base class, which owns fetch and
		// getDomElement.
		super(con, responseListener);
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	/**
	 * storeID is concatenated without escaping because a long prints only digits and an optional
	 * minus sign. The method returns true whatever fetch does, so the return value carries no
	 * outcome of the request.
	 */
	public boolean getStoreCategory(long storeID, String code, String countryId) {
		String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationGetThemeV2 xmlns=\"http://tempuri.org/\">"
				+ "<thestore>" + storeID + "</thestore>"
				+ "<thelangue>" + escapeXml(code) + "</thelangue>"
				+ "<country>" + escapeXml(countryId) + "</country>"
				+ "</PlaceApplicationGetThemeV2>"
				+ "</soap:Body>" + "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_STORE_CATEGORY, str);
		return true;
	}

	/**
	 * categoryId goes into thetheme and comes before thestore, in the element order of this
	 * template.
	 */
	public boolean getStoreSubCategory(long storeID, long categoryId,
			String code, String countryId) {
		String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationGetSubThemeV2 xmlns=\"http://tempuri.org/\">"
				+ "<thetheme>" + categoryId + "</thetheme>"
				+ "<thestore>" + storeID + "</thestore>"
				+ "<thelangue>" + escapeXml(code) + "</thelangue>"
				+ "<country>" + escapeXml(countryId) + "</country>"
				+ "</PlaceApplicationGetSubThemeV2>"
				+ "</soap:Body>" + "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_STORE_SUB_CATEGORY, str);
		return true;
	}

	/**
	 * subCategoryId is sent as thesubtheme; the other three values fill the same elements as in
	 * the category requests.
	 */
	public boolean getStoreItems(long storeID, long subCategoryId,
			String code, String countryId) {
		String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationGetItemV2 xmlns=\"http://tempuri.org/\">"
				+ "<thesubtheme>" + subCategoryId + "</thesubtheme>"
				+ "<thestore>" + storeID + "</thestore>"
				+ "<thelangue>" + escapeXml(code) + "</thelangue>"
				+ "<country>" + escapeXml(countryId) + "</country>"
				+ "</PlaceApplicationGetItemV2>"
				+ "</soap:Body>" + "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_STORE_ITEM, str);
		return true;
	}

	/**
	 * Requests the list of countries of a store.
	 * 
	 * @param theCode
	 *            is the application code used for this WS call.
	 */
	public boolean getCountries(String theCode, long storeId, String code,
			String countryId) {
		// The storeId parameter shares the field's name and hides it here, so the value sent is
		// always the argument.
		String str = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationCountryList xmlns=\"http://tempuri.org/\">"
				+ "<thecode>" + escapeXml(theCode) + "</thecode>"
				+ "<thestore>" + storeId + "</thestore>"
				+ "<thelangue>" + escapeXml(code) + "</thelangue>"
				+ "<country>" + escapeXml(countryId) + "</country>"
				+ "</PlaceApplicationCountryList>"
				+ "</soap:Body>" + "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_COUNTRY, str);
		return true;
	}

	/**
	 * Parse categories data got from web service.
	 * 
	 * @param xml
	 *            the xml got from web service.
	 * @return list of categories.
	 */
	public ArrayList<StoreCategory> parseStoreCategories(String xml) {
		// One StoreCategory is added per result element even when none of its children match, so
		// such an element still yields a category with whatever defaults the constructor sets.
		ArrayList<StoreCategory> ret = new ArrayList<StoreCategory>();
		Document doc = getDomElement(xml); // getting DOM element
		if (doc != null) {
			// looping through all result nodes <result>
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList pPList = nl.item(i).getChildNodes();
				StoreCategory cat = new StoreCategory();
				for (int j = 0; j < pPList.getLength(); j++) {
					Node node = pPList.item(j);
					String text = node.getTextContent();
					if (node.getNodeName().equals("MagasinLevelId")) {
						try {
							// A malformed number leaves the field as the constructor set it, and
							// parsing moves on to the next child instead of failing the whole
							// list.
							cat.setID(Long.parseLong(text));
						} catch (Exception ex) {
						}
					} else if (node
							.getNodeName()
							.equals("MagasinLevelName")) {
						cat.setTitle(text);
					} else if (node
							.getNodeName()
							.equals("MagasinLevelLogo")) {
						cat.setLogo(text);
					} else if (node.getNodeName()
							.equals("MagasinId")) {
						try {
							cat.setStoreID(Long.parseLong(text));
						} catch (Exception ex) {
						}
					} else if (node
							.getNodeName()
							.equals("MagasinLevelOrder")) {
						try {
							cat.setOrder(Long.parseLong(text));
						} catch (Exception ex) {
						}
					}
				}
				ret.add(cat);
			}
		}
		return ret;
	}

	/**
	 * Parse sub categories data got from web service.
	 * 
	 * @param xml
	 *            the xml got from web service.
	 * @return list of sub categories.
	 */
	public ArrayList<StoreSubCategory> parseStoreSubCategories(String xml) {
		// Follows the same loop as parseStoreCategories, but with MagasinSubLevel names and two
		// extra fields.
		ArrayList<StoreSubCategory> ret = new ArrayList<StoreSubCategory>();
		Document doc = getDomElement(xml); // getting DOM element
		if (doc != null) {
			// looping through all result nodes <result>
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList pPList = nl.item(i).getChildNodes();
				StoreSubCategory cat = new StoreSubCategory();
				for (int j = 0; j < pPList.getLength(); j++) {
					Node node = pPList.item(j);
					String text = node.getTextContent();
					if (node.getNodeName().equals("MagasinSubLevelId")) {
						try {
							cat.setID(Long.parseLong(text));
						} catch (Exception ex) {
						}
					} else if (node
							.getNodeName()
							.equals("MagasinSubLevelName")) {
						cat.setTitle(text);
					} else if (node
							.getNodeName()
							.equals("MagasinSubLevelLogo")) {
						cat.setLogo(text);
					} else if (node.getNodeName()
							.equals("MagasinId")) {
						try {
							cat.setStoreID(Long.parseLong(text));
						} catch (Exception ex) {
						}
					} else if (node
							.getNodeName()
							.equals("MagasinLevelId")) {
						try {
							// Here MagasinLevelId fills the parent category id, the same element
							// that parseStoreCategories stores as a category's own id.
							cat.setStoreCategoryID(Long.parseLong(text));
						} catch (Exception ex) {
						}
					} else if (node.getNodeName().equals("MagasinSubLevelOrder")) {
						try{
							cat.setOrder(Long.parseLong(text));
						}
						catch(Exception ex)
						{
							
						}
					} else if(node.getNodeName().equals("MagasinSubLevelIsPrincipal")){
						// The comparison is exact and case sensitive: only "true" sets the flag,
						// and "True" or "1" give false, unlike the case-insensitive check in
						// isUnlockSuccess.
						cat.setPrincipal("true".equals(text));
					}
				}
				ret.add(cat);
			}
		}
		return ret;
	}

	/**
	 * Parse items data got from web service.
	 * 
	 * @param xml
	 *            the xml got from web service.
	 * @return list of items.
	 */
	public ArrayList<StoreItem> parseStoreItem(String xml) {
		// Each result element gives one StoreItem; text fields are copied as they are and numeric
		// fields are parsed, with parse failures skipped one at a time.
		ArrayList<StoreItem> ret = new ArrayList<StoreItem>();
		Document doc = getDomElement(xml); // getting DOM element
		if (doc != null) {
			// looping through all result nodes <result>
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList pPList = nl.item(i).getChildNodes();
				StoreItem item = new StoreItem();
				for (int j = 0; j < pPList.getLength(); j++) {
					Node node = pPList.item(j);
					String text = node.getTextContent();
					if (node.getNodeName().equals("MagasinItemId")) {
						try {
							item.setID(Long.parseLong(text));
						} catch (Exception ex) {
						}
					} else if (node.getNodeName().equals("MagasinItemName")) {
						item.setTitle(text);
					} else if (node
							.getNodeName()
							.equals("MagasinItemImage")) {
						item.setLogo(text);
					} else if (node.getNodeName()
							.equals("MagasinItemuRL")) {
						// The element name is matched with this exact capitalization, so a
						// differently cased element would leave the url unset.
						item.setUrl(text);
					} else if (node
							.getNodeName()
							.equals("MagasinItemRef")) {
						// The MagasinItemRef text is stored through setInventory.
						item.setInventory(text);
					} else if (node
							.getNodeName()
							.equals("MagasinItemDesc")) {
						item.setDescription(text);
					} else if (node
							.getNodeName()
							.equals("MagasinItemPrice")) {
						try {
							// Double.parseDouble does not depend on the device locale and expects
							// a dot: "12.5" parses, while "12,5" throws and leaves the price
							// unchanged.
							item.setPrice(Double.parseDouble(text));
						} catch (Exception ex) {
						}
					} else if (node.getNodeName().equals("MagasinItemTVA")) {
						try {
							item.setVat(Double.parseDouble(text));
						} catch (Exception ex) {
						}
					} else if (node
							.getNodeName()
							.equals("MagasinItemShipFeed")) {
						try {
							item.setShipFeed(Double.parseDouble(text));
						} catch (Exception ex) {
						}
					} else if (node
							.getNodeName()
							.equals("MagasinItemSound")) {
						item.setSound(text);
					} else if (node
							.getNodeName()
							.equals("MagasinItemVideo")) {
						item.setVideo(text);
					} else if (node
							.getNodeName()
							.equals("MagasinItemFile")) {
						item.setFile(text);
					} else if (node
							.getNodeName()
							.equals("MagasinId")) {
						try {
							item.setStoreID(Long.parseLong(text));
						} catch (Exception ex) {
						}
					} else if (node.getNodeName().equals("MagasinItemOrder")) {
						try {
							item.setOrder(Long.parseLong(text));
						} catch (Exception ex) {
						}
					}
				}
				ret.add(item);
			}
		}
		return ret;
	}

	/**
	 * Parse countries data got from web service.
	 * 
	 * @param xml
	 *            the xml got from web service.
	 * @return list of countries.
	 */
	public ArrayList<Country> parseStoreCountries(String xml) {
		ArrayList<Country> ret = new ArrayList<Country>();
		Document doc = getDomElement(xml); // getting DOM element
		if (doc != null) {
			// looping through all result nodes <result>
			NodeList nl = doc.getElementsByTagName("result");
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList pPList = nl.item(i).getChildNodes();
				Country country = new Country();
				for (int j = 0; j < pPList.getLength(); j++) {
					Node node = pPList.item(j);
					String text = node.getTextContent();
					if (node.getNodeName().equals("paysid")) {
						try {
							// The id is kept as raw text with no numeric parsing, so non-numeric
							// country ids pass through unchanged.
							country.setID(text);
						} catch (Exception ex) {
						}
					} else if (node
							.getNodeName()
							.equals("pays_nom")) {
						country.setTitle(text);
					}
				}
				// Countries keep the document order of the result elements and are not sorted or
				// de-duplicated.
				ret.add(country);
			}
		}
		return ret;
	}

	public boolean unLockStore(long storeId, String password) {
		// Unlike the requests above, this envelope uses the SOAP 1.2 namespace with a tem prefix
		// on every element and has no XML declaration. isUnlockSuccess looks for the element named
		// after this call with Result appended.
		String str = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soap:Body>" + "<tem:PlaceApplicationGetItemStoreUnlock>"
				+ "<tem:Storeid>"
				+ storeId
				+ "</tem:Storeid>"
				+ "<tem:password>"
				+ escapeXml(password)
				+ "</tem:password>"
				+ "</tem:PlaceApplicationGetItemStoreUnlock>"
				+ "</soap:Body>" + "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.UNLOCK_STORE, str);
		return true;
	}

	public boolean getLinkedItem(long categoryId) {
		// categoryId is sent in the thesubtheme element and is the only value this request
		// carries, with no store, language or country.
		String str = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soap:Body>"
				+ "<tem:PlaceApplicationGetLinkedItem>"
				+ "<tem:thesubtheme>"
				+ categoryId
				+ "</tem:thesubtheme>"
				+ "</tem:PlaceApplicationGetLinkedItem>"
				+ "</soap:Body>"
				+ "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.STORE_LINKED_ITEM, str);
		return true;
	}
}
