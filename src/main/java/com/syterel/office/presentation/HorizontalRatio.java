package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

/** Specifies a horizontal ratio, given as a numerator and a denominator.
 *
 */
public class HorizontalRatio {
	
	/**
	 * Long.MIN_VALUE marks an unset value, so toString skips that attribute.
	 */
	private long denominator = Long.MIN_VALUE;
    private long numerator = Long.MIN_VALUE;
    
    public HorizontalRatio() {
    	
    }
    
    /** Initializes a new instance of the HorizontalRatio class.
	 * 
	 * @param denominator represents the denominator of the horizontal ratio.
	 * @param numerator represents the numerator of the horizontal ratio.
	 */
    public HorizontalRatio(long denominator, long numerator) {
    	this.denominator = denominator;
        this.numerator = numerator;
    }
    
    HorizontalRatio(InternalXMLStreamReader reader) throws XMLStreamException {
        readXml(reader);
    }

    /**
     * Long.parseLong throws NumberFormatException on text that is not an integer.
     */
    private void readXml(InternalXMLStreamReader reader) throws XMLStreamException {
        String d = reader.get().getAttributeValue( null, "d" );
        String n = reader.get().getAttributeValue( null, "n" );

        if (d != null && d.length() > 0) {
        	denominator = Long.parseLong( d );
        }

        if (n != null && n.length() > 0) {
        	numerator = Long.parseLong( n);
        }
        
        // This waits for the closing a:sx element in the DrawingML namespace, not the p namespace.
        // It does not stop on its own if the stream ends first.
        while (true) {
        	if(reader.get().isEndElement() && reader.get().getLocalName() != null &&
        			reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("sx") && 
        			reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main")) {
        		break;
        	}
        	
        	reader.get().next();
        }
    }
    
    /** Creates a deep copy of the current HorizontalRatio object.
	 * 
	 * @return deep copy of the current HorizontalRatio object.
	 */
    @Override
    public HorizontalRatio clone() {
    	HorizontalRatio copy = new HorizontalRatio();
        
    	copy.denominator = denominator;
        copy.numerator = numerator;
        
        return copy;
    }
    
    @Override
    public String toString() {
    	String attributes = "";
    	
    	// Any value greater than the sentinel is written, including zero and negative values.
    	if(numerator > Long.MIN_VALUE) {
    		attributes += " n=\"" + numerator + "\"";
    	}
    	
    	if(denominator > Long.MIN_VALUE) {
    		attributes += " d=\"" + denominator + "\"";
    	}
    	
        return "<a:sx" + attributes + "/>";
    }

    /** Represents the denominator of the horizontal ratio.
	 * 
	 * @return denominator of the horizontal ratio.
	 */
	public long getDenominator() {
        return denominator;
    }

    /** Represents the denominator of the horizontal ratio.
	 * 
	 * @param denominator denominator of the horizontal ratio.
	 */
	public void setDenominator(long denominator) {
        this.denominator = denominator;
    }

    /** Represents the numerator of the horizontal ratio.
	 * 
	 * @return numerator of the horizontal ratio.
	 */
	public long getNumerator() {
        return numerator;
    }

    /** Represents the numerator of the horizontal ratio.
	 * 
	 * @param numerator numerator of the horizontal ratio.
	 */
	public void setNumerator(long numerator) {
        this.numerator = numerator;
    }
    
}
