package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

/** Specifies a color transform by hue, saturation and luminance.
 *
 */
public class HslColorTransform extends AnimationColorTransform {
	
	/**
	 * Integer.MIN_VALUE is the unset sentinel even though the fields are double. toString omits
	 * any attribute still at that value.
	 */
	private double hue = Integer.MIN_VALUE;
    private double luminance = Integer.MIN_VALUE;
    private double saturation = Integer.MIN_VALUE;
    
    public HslColorTransform() {
    
    }
    
    HslColorTransform(InternalXMLStreamReader reader) throws XMLStreamException {
    	String hueAttribute = reader.get().getAttributeValue( null, "hue" );
        String luminanceAttribute = reader.get().getAttributeValue( null, "lum" );
        String saturationAttribute = reader.get().getAttributeValue( null, "sat" );

        if (hueAttribute != null && hueAttribute.length() > 0) {
            // The XML hue is in 60000ths, so 5400000 becomes 90.0.
            hue = Integer.parseInt( hueAttribute ) / 60000.0;
        }

        if (luminanceAttribute != null && luminanceAttribute.length() > 0) {
            // Luminance and saturation are stored in thousandths, so 50000 becomes 50.0.
            luminance = Integer.parseInt( luminanceAttribute ) / 1000.0;
        }

        if (saturationAttribute != null && saturationAttribute.length() > 0) {
            saturation = Integer.parseInt( saturationAttribute ) / 1000.0;
        }
        
        // Skips events up to the closing p:hsl element.
        while (true) {
        	if(reader.get().isEndElement() && reader.get().getLocalName() != null &&
        			reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("hsl") && 
        			reader.get().getNamespaceURI().equals(Util.P)) {
        		break;
        	}
        	
        	reader.get().next();
        }
    }
    
    /** Creates a deep copy of the current HslColorTransform object.
   	 * 
   	 * @return deep copy of the current HslColorTransform object.
   	 */
    @Override
    public HslColorTransform clone() {
    	HslColorTransform copy = new HslColorTransform();
        
    	copy.hue = hue;
        copy.luminance = luminance;
        copy.saturation = saturation;
        
        return copy;
    }
    
    @Override
    public String toString() {
    	String attributes = "";
    	
    	if(hue > Integer.MIN_VALUE) {
    		// This scales back to the XML units and rounds to a whole number, so 90.5 becomes
    		// 5430000.
    		attributes += " hue=\"" + (int)Math.round(hue * 60000) + "\"";
    	}
        
        if(saturation > Integer.MIN_VALUE) {
        	attributes += " sat=\"" + (int)Math.round(saturation * 1000) + "\"";
        }
        
        if(luminance > Integer.MIN_VALUE) {
        	attributes += " lum=\"" + (int)Math.round(luminance * 1000) + "\"";
        }
        
        return "<p:hsl" + attributes + "/>";
    }

    /** Specifies the hue transform value.
	 * 
	 * @return hue transform value.
	 */
    public double getHue() {
        return hue;
    }

    /** Specifies the hue transform value.
	 * 
	 * @param value hue transform value.
	 */
    public void setHue(double value) {
        this.hue = value;
    }

    /** Specifies the luminance transform value.
	 * 
	 * @return luminance transform value.
	 */
    public double getLuminance() {
        return luminance;
    }

    /** Specifies the luminance transform value.
	 * 
	 * @param value luminance transform value.
	 */
    public void setLuminance(double value) {
        this.luminance = value;
    }

    /** Specifies the saturation transform value.
	 * 
	 * @return saturation transform value.
	 */
    public double getSaturation() {
        return saturation;
    }

    /** Specifies the saturation transform value.
	 * 
	 * @param value saturation transform value.
	 */
    public void setSaturation(double value) {
        this.saturation = value;
    }
    
}
