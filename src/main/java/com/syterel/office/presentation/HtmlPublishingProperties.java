package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

/** Specifies a list of HTML publishing properties for this presentation document.
 *
 */
public class HtmlPublishingProperties {

	private SlideList slideList;
	private WebBrowserSupport webBrowserSupport = WebBrowserSupport.NONE;
    /**
     * An absent attribute reads as true, the format's default, and toString writes
     * showSpeakerNotes only when it is false.
     */
    private boolean showSpeakerNotes = true;
    private String title;

    public HtmlPublishingProperties() {

    }
    
    HtmlPublishingProperties(InternalXMLStreamReader reader) throws XMLStreamException {
        readXml(reader);
    }
    
    private void readXml(InternalXMLStreamReader reader) throws XMLStreamException {
		// The title is taken exactly as read and may be null.
		title = reader.get().getAttributeValue(null, "title");

		String pubBrowserAttribute = reader.get().getAttributeValue(null, "pubBrowser");
		String showSpeakerNotesAttribute = reader.get().getAttributeValue(null, "showSpeakerNotes");

		if (pubBrowserAttribute != null && pubBrowserAttribute.length() > 0) {
			webBrowserSupport = PresentationEnumUtil.parseWebBrowserSupport(pubBrowserAttribute);
		}

		if (showSpeakerNotesAttribute != null && showSpeakerNotesAttribute.length() > 0) {
			showSpeakerNotes = PresentationEnumUtil.parseBoolean(showSpeakerNotesAttribute);
		}
		
		// Each kind of slide list replaces the one before it, so the last of sldAll, sldRg and
		// custShow wins.
		while (true) {
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("sldAll") && reader.get().getNamespaceURI().equals(Util.P)) {
				// The child reader consumes its element, then the loop checks for the closing
				// htmlPubPr element.
				slideList = new AllSlides(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("sldRg") && reader.get().getNamespaceURI().equals(Util.P)) {
				slideList = new SlideRange(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("custShow") && reader.get().getNamespaceURI().equals(Util.P)) {
				slideList = new CustomShow(reader);
			}
			
			if(reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null &&
					reader.get().getLocalName().equals("htmlPubPr") && reader.get().getNamespaceURI().equals(Util.P)) {
				break;
			}

			reader.get().next();
		}
    }
    
    /** Creates a deep copy of the current HtmlPublishingProperties object.
   	 * 
   	 * @return deep copy of the current HtmlPublishingProperties object.
   	 */
    @Override
    public HtmlPublishingProperties clone() {
    	HtmlPublishingProperties copy = new HtmlPublishingProperties();
    	
    	copy.webBrowserSupport = webBrowserSupport;
        copy.showSpeakerNotes = showSpeakerNotes;
        copy.title = title;
        
        if(slideList != null) {
        	// The slide list is cloned, while the title string and the enum value are shared.
        	copy.slideList = slideList.clone();
        }
        
        return copy;
    }
    
    @Override
    public String toString() {
    	String attributes = "";
    	
    	if(!showSpeakerNotes) {
    		attributes += " showSpeakerNotes=\"0\"";
    	}
    	
    	if(webBrowserSupport != WebBrowserSupport.NONE) {
    		attributes += " pubBrowser=\"" + PresentationEnumUtil.formatWebBrowserSupport(webBrowserSupport) + "\"";
    	}
    	
    	if(title != null) {
    		// The title is escaped before it goes into the attribute value.
    		attributes += " title=\"" + Util.encodeEscapeCharacters(title) + "\"";
    	}
    	
    	String str = "<p:htmlPubPr" + attributes + ">";
    	
    	if(slideList != null) {
    		str += slideList.toString();
    	}
    	
		str += "</p:htmlPubPr>";

		return str;
    }
    
    /**
     * True only for the exact output with no attributes and no slide list. Any attribute makes
     * this false.
     */
    static boolean isEmptyElement(String text) {
    	return text.equals("<p:htmlPubPr></p:htmlPubPr>");
    }

    /** Specifies the supported web browser for the slide show
	 * 
	 * @return supported web browser for the slide show
	 */
    public WebBrowserSupport getWebBrowserSupport() {
        return webBrowserSupport;
    }

    /** Specifies the supported web browser for the slide show
	 * 
	 * @param webBrowserSupport supported web browser for the slide show
	 */
    public void setWebBrowserSupport(WebBrowserSupport webBrowserSupport) {
        this.webBrowserSupport = webBrowserSupport;
    }

    /** Specifies if the speaker notes should be included in the HTML document.
	 * 
	 * @return true if the speaker notes should be included in the HTML document, false otherwise.
	 */
    public boolean isShowSpeakerNotes() {
        return showSpeakerNotes;
    }

    /** Specifies if the speaker notes should be included in the HTML document.
	 * 
	 * @param showSpeakerNotes true if the speaker notes should be included in the HTML document, false otherwise.
	 */
    public void setShowSpeakerNotes(boolean showSpeakerNotes) {
        this.showSpeakerNotes = showSpeakerNotes;
    }

    /** Specifies an alternative title specified by the presenter for the HTML slide show.
	 * 
	 * @return an alternative title specified by the presenter for the HTML slide show.
	 */
    public String getTitle() {
        return title;
    }

    /** Specifies an alternative title specified by the presenter for the HTML slide show.
	 * 
	 * @param title an alternative title specified by the presenter for the HTML slide show.
	 */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Specifies a list of slides that should be included in the HTML slide show.
	 * 
	 * @return a list of slides that should be included in the HTML slide show.
	 */
    public SlideList getSlideList() {
        return slideList;
    }

    /** Specifies a list of slides that should be included in the HTML slide show.
	 * 
	 * @param slideList list of slides that should be included in the HTML slide show.
	 */
    public void setSlideList(SlideList slideList) {
        this.slideList = slideList;
    }
    
}
