/*
 * Holds the restored left region's size and auto-adjust flag, parsed from a restoredLeft element
 * and written back as a self-closing element. The size is stored as the sz attribute divided by
 * 1000, and -1 marks it as unset so toString leaves sz out.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class NormalViewRestoredLeftProperties {
	private boolean autoAdjust = true;
	/**
	 * Unset marker. toString writes sz only for size >= 0, so any negative value is treated as
	 * unset.
	 */
	private double size = -1;
	
	public NormalViewRestoredLeftProperties() {
		
	}
	
	public NormalViewRestoredLeftProperties(double size) {
		this.size = size;
	}
	
	NormalViewRestoredLeftProperties(InternalXMLStreamReader reader) throws XMLStreamException {
		parse(reader);
	}
	
	private void parse(InternalXMLStreamReader reader) throws XMLStreamException {
		String autoAdjustString = reader.get().getAttributeValue(null, "autoAdjust");
		String sizeString = reader.get().getAttributeValue(null, "sz");

		if (autoAdjustString != null && autoAdjustString.length() > 0) {
			this.autoAdjust = PresentationEnumUtil.parseBoolean(autoAdjustString);
		}
		
		if (sizeString != null && sizeString.length() > 0) {
			// Scales the attribute down by 1000, so sz="15625" gives 15.625. A non-numeric value
			// makes Double.parseDouble throw NumberFormatException.
			this.size = Double.parseDouble(sizeString) / 1000;
		}
		
		// Skips any content and stops on this element's end tag without advancing, so the parent's
		// loop sees that tag and steps past it.
		while (true) {
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("restoredLeft") && reader.get().getNamespaceURI().equals(Util.P) ) {
				break;
			}
			
			reader.get().next();
		}
	}
	
	public NormalViewRestoredLeftProperties clone() {
		NormalViewRestoredLeftProperties copy = new NormalViewRestoredLeftProperties();
		copy.autoAdjust = autoAdjust;
		copy.size = size;
		
		return copy;
	}
	
	public String toString() {
		String result = "";
		
		String part = "";
		
		if (size >= 0) {
			// Reverses the parse scale, rounding to a whole number. For example, 15.625 writes
			// sz="15625", and 15.6254 also writes 15625.
			part += " sz=\"" + (int)Math.round(size * 1000) + "\"";
		}
		
		if (!autoAdjust) {
			part += " autoAdjust=\"0\"";
		}
		
		result = "<p:restoredLeft" + part + "/>";
		
		return result;
	}
	
	/**
	 * Matches only the output with no sz and autoAdjust true, the state of a default-constructed
	 * object.
	 */
	static boolean isDefault(String value) {
		if (value.equals("<p:restoredLeft/>")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isAutoAdjust() {
		return autoAdjust;
	}
	
	public void setAutoAdjust(boolean autoAdjust) {
		this.autoAdjust = autoAdjust;
	}

	public double getSize() {
		return size;
	}
	
	/**
	 * Values outside 0 to 100 are ignored and the old size kept. This setter therefore cannot
	 * reset the size to the unset -1.
	 */
	public void setSize(double size) {
		if(size >= 0 && size <= 100) {
			this.size = size;
		}
	}
}
