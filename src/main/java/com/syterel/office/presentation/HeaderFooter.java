package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

/** Specifies the text and/or time that should be shown in each placeholder on the handout
 *
 */
public class HeaderFooter {
	
    /**
     * Flags that are absent from the XML read as true, the format's default.
     */
    private boolean enableDateTimePlaceholder = true;
    private boolean enableFooterPlaceholder = true;
    private boolean enableHeaderPlaceholder = true;
    private boolean enableSlideNumberPlaceholder = true;
    
    public HeaderFooter(){
    	
    }
    
    /**
     * Leaves the reader on the closing p:hf element.
     */
    HeaderFooter(InternalXMLStreamReader reader) throws XMLStreamException {
        readXml(reader);
    }

    private void readXml(InternalXMLStreamReader reader) throws XMLStreamException {
    	String displayDateTime = reader.get().getAttributeValue( null, "dt" );
        String displayFooter = reader.get().getAttributeValue( null, "ftr" );
        String displayHeader = reader.get().getAttributeValue( null, "hdr" );
        String displaySlideNumber = reader.get().getAttributeValue( null, "sldNum" );

        if (displayDateTime != null && displayDateTime.length() > 0) {
        	// An empty or absent attribute keeps the true default.
        	enableDateTimePlaceholder = PresentationEnumUtil.parseBoolean( displayDateTime);
        }

        if (displayFooter != null && displayFooter.length() > 0) {
        	enableFooterPlaceholder = PresentationEnumUtil.parseBoolean( displayFooter);
        }

        if (displayHeader != null && displayHeader.length() > 0) {
        	enableHeaderPlaceholder = PresentationEnumUtil.parseBoolean( displayHeader);
        }

        if (displaySlideNumber != null && displaySlideNumber.length() > 0) {
        	enableSlideNumberPlaceholder = PresentationEnumUtil.parseBoolean(displaySlideNumber );
        }
        
        // Skips events up to the closing p:hf element. If the stream ends first, the loop does not
        // terminate by itself.
        while (true) {
        	if(reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null &&
                    reader.get().getLocalName().equals("hf") && reader.get().getNamespaceURI().equals(Util.P)) {
            	break;
            }

			 reader.get().next();
		}
    }
    
    /** Creates a deep copy of the current HeaderFooter object.
   	 * 
   	 * @return deep copy of the current HeaderFooter object.
   	 */
    @Override
    public HeaderFooter clone() {
    	HeaderFooter copy = new HeaderFooter();
        
        copy.enableDateTimePlaceholder = enableDateTimePlaceholder;
        copy.enableFooterPlaceholder = enableFooterPlaceholder;
        copy.enableHeaderPlaceholder = enableHeaderPlaceholder;
        copy.enableSlideNumberPlaceholder = enableSlideNumberPlaceholder;
        
        return copy;
    }
    
    @Override
    public String toString() {
    	String str = "";
    	
	    // The dt, ftr and hdr attributes are always written, with "0" for false.
	    if(enableDateTimePlaceholder){
	    	str += " dt=\"1\"";
	    }else{
	    	str += " dt=\"0\"";
	    }
	    
	    if(enableFooterPlaceholder){
	    	str += " ftr=\"1\"";
	    }else{
	    	str += " ftr=\"0\"";
	    }
	    
	    if(enableHeaderPlaceholder){
	    	str += " hdr=\"1\"";
	    }else{
	    	str += " hdr=\"0\"";
	    }
	    
	    // Like the other flags, sldNum is always written, with "0" for false.
	    if(enableSlideNumberPlaceholder){
	    	str += " sldNum=\"1\"";
	    }else{
	    	str += " sldNum=\"0\"";
	    }
	    
		return "<p:hf" + str + "/>";
    }

    /** Specifies whether or not the date and time text should be displayed for this handout.
	 * 
	 * @return true whether or not the date and time text should be displayed for this handout, false otherwise.
	 */
    public boolean isEnableDateTimePlaceholder() {
		return enableDateTimePlaceholder;
	}

    /** Specifies whether or not the date and time text should be displayed for this handout.
	 * 
	 * @param value true whether or not the date and time text should be displayed for this handout, false otherwise.
	 */
	public void setEnableDateTimePlaceholder(boolean value) {
        this.enableDateTimePlaceholder = value;
    }

	/** Specifies whether or not the footer text that is defined should be displayed on this handout.
	 * 
	 * @return true whether or not the footer text that is defined should be displayed on this handout, false otherwise.
	 */
	public boolean isEnableFooterPlaceholder() {
		return enableFooterPlaceholder;
	}

	/** Specifies whether or not the footer text that is defined should be displayed on this handout.
	 * 
	 * @param value true whether or not the footer text that is defined should be displayed on this handout, false otherwise.
	 */
	public void setEnableFooterPlaceholder(boolean value) {
        this.enableFooterPlaceholder = value;
    }

	/** Specifies whether or not the header text that is defined should be displayed on this handout.
	 * 
	 * @return true whether or not the header text that is defined should be displayed on this handout, false otherwise.
	 */
	public boolean isEnableHeaderPlaceholder() {
		return enableHeaderPlaceholder;
	}

	/** Specifies whether or not the header text that is defined should be displayed on this handout.
	 * 
	 * @param value true whether or not the header text that is defined should be displayed on this handout, false otherwise.
	 */
	public void setEnableHeaderPlaceholder(boolean value) {
        this.enableHeaderPlaceholder = value;
    }

	/** Specifies whether or not the slide number should be displayed on this handout.
	 * 
	 * @return true whether or not the slide number should be displayed on this handout, false otherwise.
	 */
	public boolean isEnableSlideNumberPlaceholder() {
		return enableSlideNumberPlaceholder;
	}

	/** Specifies whether or not the slide number should be displayed on this handout.
	 * 
	 * @param value true whether or not the slide number should be displayed on this handout, false otherwise.
	 */
	public void setEnableSlideNumberPlaceholder(boolean value) {
        this.enableSlideNumberPlaceholder = value;
    }
    
}
