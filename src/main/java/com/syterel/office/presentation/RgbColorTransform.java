package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

/**
 * RGB color transform. Each channel is held in percent, while the XML stores it in thousandths of
 * a percent.
 */
public class RgbColorTransform extends AnimationColorTransform {

	/**
	 * Integer.MIN_VALUE marks a channel as unset; toString writes only channels above it.
	 */
	private double blue = Integer.MIN_VALUE; //(Blue Value) This attribute stores the percentage for the Blue channel of the transformation.
	private double green = Integer.MIN_VALUE; //(Green Value) This attribute stores the percentage for the Green channel of the transformation.
	private double red = Integer.MIN_VALUE; //(Red Value) This attribute stores the percentage for the Red channel of the transformation.
	
	public RgbColorTransform() {
		
	}
	
	RgbColorTransform(InternalXMLStreamReader reader) throws XMLStreamException {
		String b = reader.get().getAttributeValue(null, "b");
		String g = reader.get().getAttributeValue(null, "g");
		String r = reader.get().getAttributeValue(null, "r");
		
		if (b != null && b.length() > 0) {
			// Divides by 1000 to get percent, so b="50000" becomes 50.0.
			blue = Integer.parseInt(b) / 1000.0;
		}
		
		if (g != null && g.length() > 0) {
			green = Integer.parseInt(g) / 1000.0;
		}
		
		if (r != null && r.length() > 0) {
			red = Integer.parseInt(r) / 1000.0;
		}
		
		// Moves to the closing p:rgb so the reader ends on this element's end tag.
		while (true) {
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("rgb") && reader.get().getNamespaceURI().equals(Util.P)) {
				break;
			}

			reader.get().next();
		}
	}
	
	public RgbColorTransform clone() {
		RgbColorTransform copy = new RgbColorTransform();
		
		copy.blue = blue;
		copy.green = green;
		copy.red = red;
				
		return copy;
	}
	
	public String toString() {	
		String xml = "<p:rgb";
	
		if (blue > Integer.MIN_VALUE) {
			// Converts back to thousandths and rounds: 12.3456 becomes 12346. A value set to
			// MIN_VALUE or lower is treated as unset.
			xml += " b=\"" + (int)Math.round(blue * 1000) + "\"";
		}
		
		if (green > Integer.MIN_VALUE) {
			xml += " g=\"" + (int)Math.round(green * 1000) + "\"";
		}
		
		if (red > Integer.MIN_VALUE) {
			xml += " r=\"" + (int)Math.round(red * 1000) + "\"";
		}
		
		xml += "/>";
		
		return xml;
	}

	public double getBlue() {
		return blue;
	}

	public void setBlue(double blue) {
		this.blue = blue;
	}

	public double getGreen() {
		return green;
	}

	public void setGreen(double green) {
		this.green = green;
	}

	public double getRed() {
		return red;
	}

	public void setRed(double red) {
		this.red = red;
	}	
}
