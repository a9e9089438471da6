package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Relationship;
import com.syterel.office.Util;
import com.syterel.office.themes.Theme;
import com.syterel.xml.stream.XMLStreamException;

import java.io.ByteArrayInputStream;

/** Specifies the handout master that defines how handouts shall look
 *
 */
public class HandoutMaster {

	/**
	 * Each part stays null unless its element is found while parsing or a setter assigns it.
	 */
	private CommonSlideData commonSlideData;
    private ColorMap colorMap;
    private HeaderFooter headerFooter;
    private Theme theme;
    /**
     * Holds the relationships of the last serialized form, and toString replaces it each time it
     * runs.
     */
    private Relationship relationship = new Relationship();
    
    public HandoutMaster() {

    }
    
    /**
     * The entry holds the raw XML bytes of the handout master part.
     */
    HandoutMaster(byte[] entry, Relationship relationship) throws XMLStreamException {
        readXml(entry, relationship);
    }
    
    private void readXml(byte[] entry, Relationship relationship) throws XMLStreamException {
    	ByteArrayInputStream inputStream = new ByteArrayInputStream(entry);
    	InternalXMLStreamReader reader = new InternalXMLStreamReader(inputStream, relationship);

        // Scans the whole part and handles only the clrMap, cSld and hf elements. A repeated
        // element replaces the earlier one.
        while (reader.get().hasNext()) {
        	int eventType = reader.get().next();
        	
        	// A non-positive event code ends the scan early.
        	if(eventType <= 0) {
        		break;
        	}
        	
        	if(reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && 
                    reader.get().getLocalName().equals("clrMap") && reader.get().getNamespaceURI().equals(Util.P)) {
            	// Each child reader consumes its own element up to the matching end element, so
            	// the scan goes on after it.
            	colorMap = new ColorMap(reader);
            } else if(reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && 
                    reader.get().getLocalName().equals("cSld") && reader.get().getNamespaceURI().equals(Util.P)) {
            	commonSlideData = new CommonSlideData(reader);
            } else if(reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && 
                    reader.get().getLocalName().equals("hf") && reader.get().getNamespaceURI().equals(Util.P)) {
            	headerFooter = new HeaderFooter(reader);
            }
        }
    }
    
    /** Creates a deep copy of the current HandoutMaster object.
	 * 
	 * @return deep copy of the current HandoutMaster object.
	 */
    @Override
    public HandoutMaster clone() {
    	// The relationship is not copied, so the copy starts with an empty one until toString
    	// runs.
    	HandoutMaster copy = new HandoutMaster();
    	
    	if(colorMap != null) {
    		copy.colorMap = colorMap.clone();
    	}
    	
    	if(commonSlideData != null) {
    		copy.commonSlideData = commonSlideData.clone();
    	}
    	
    	if(headerFooter != null) {
    		copy.headerFooter = headerFooter.clone();
    	}
    	
    	if(theme != null) {
    		copy.theme = theme.clone();
    	}

    	return copy;
    }
    
    @Override
    public String toString() {
    	StringBuilder str = new StringBuilder();
    	// It starts fresh so that relationships from earlier calls do not build up.
    	relationship = new Relationship();
    	
    	str.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
    	// The root element declares the a, r and p prefixes that the child elements use.
    	str.append("<p:handoutMaster xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\">");
    	
    	// The child elements are written in the order cSld, clrMap and then hf. Theme is never
    	// written here.
    	if(commonSlideData != null) {
    		str.append(commonSlideData.toString());
    	}
    	
    	if(colorMap != null) {
    		str.append(colorMap.toString());
    	}
    	
    	if(headerFooter != null) {
    		str.append(headerFooter.toString());
    	}
    	
		str.append("</p:handoutMaster>");

		return str.toString();
    }

    /** Specifies the common slide data associated with this handout master.
	 * 
	 * @return common slide data associated with this handout master.
	 */
    public CommonSlideData getCommonSlideData() {
        return commonSlideData;
    }

    /** Specifies the common slide data associated with this handout master.
	 * 
	 * @param commonSlideDataValue common slide data associated with this handout master.
	 */
    public void setCommonSlideData(CommonSlideData commonSlideDataValue) {
        this.commonSlideData = commonSlideDataValue;
    }

    /** Defines a mapping between the color names used inside a slide's DrawingML content, and the color scheme that is listed for this
	 * theme. The DrawingML color defined in the slide is one of these twelve color names which, when used, indicates that the color value
	 * in the theme for that color name is used instead of a custom-specified color.
	 * 
	 * @return a mapping between the color names used inside a slide's DrawingML content, and the color scheme that is listed for this
	 *         theme.
	 */
    public ColorMap getColorMap() {
        return colorMap;
    }

    /** Defines a mapping between the color names used inside a slide's DrawingML content, and the color scheme that is listed for this
	 * theme. The DrawingML color defined in the slide is one of these twelve color names which, when used, indicates that the color value
	 * in the theme for that color name is used instead of a custom-specified color.
	 * 
	 * @param colorMapValue a mapping between the color names used inside a slide's DrawingML content, and the color scheme that is
	 *            listed for this theme.
	 */
    public void setColorMap(ColorMap colorMapValue) {
        this.colorMap = colorMapValue;
    }

    /** Specifies whether or not a specific header/footer placeholder on the handout is displayed and if so the text of that placeholder.
	 * 
	 * @return whether or not a specific header/footer placeholder on the handout is displayed and if so the text of that placeholder.
	 */
    public HeaderFooter getHeaderFooter() {
        return headerFooter;
    }

    /** Specifies whether or not a specific header/footer placeholder on the handout is displayed and if so the text of that placeholder.
	 * 
	 * @param headerFooterValue whether or not a specific header/footer placeholder on the handout is displayed and if so the text of that
	 *            placeholder.
	 */
    public void setHeaderFooter(HeaderFooter headerFooterValue) {
        this.headerFooter = headerFooterValue;
    }

    /** Specifies the default theme that is used when no theme information is defined at the slide level or the slide layout level.
	 * 
	 * @return default theme that is used when no theme information is defined at the slide level or the slide layout level.
	 */
    public Theme getTheme() {
        return theme;
    }

    /** Specifies the default theme that is used when no theme information is defined at the slide level or the slide layout level.
	 * 
	 * @param theme default theme that is used when no theme information is defined at the slide level or the slide layout level.
	 */
    public void setTheme(Theme theme) {
        this.theme = theme;
    }
    
    public Relationship getRelationship() {
    	return relationship;
    }

}
