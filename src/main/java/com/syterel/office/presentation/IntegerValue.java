package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

/** Specifies the integer value to animate to in an animation pair.
 *
 */
public class IntegerValue implements ITimeAnimationValue {
	
	/**
	 * Integer.MIN_VALUE marks an unset value, so that value itself can never be written.
	 */
	private int value = Integer.MIN_VALUE;

	public IntegerValue() {

	}
	
	IntegerValue(InternalXMLStreamReader reader) throws XMLStreamException {
		readXml(reader);
	}
	
    private void readXml(InternalXMLStreamReader reader) throws XMLStreamException {
        String valAttribute =  reader.get().getAttributeValue( null, "val" );

        if (valAttribute != null && valAttribute.length() > 0) {
            // Integer.parseInt throws NumberFormatException on text that is not an integer.
            value = Integer.parseInt( valAttribute );
        }
        
        // Skips events up to the closing p:intVal element.
        while (true) {
        	if(reader.get().isEndElement() && reader.get().getLocalName() != null &&
        			reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("intVal") &&
        			reader.get().getNamespaceURI().equals(Util.P)) {
        		break;
        	}
        	
        	reader.get().next();
        }
    }

	/** Creates a deep copy of the current IntegerValue object.
	 * 
	 * @return deep copy of the current IntegerValue object.
	 */
	@Override
	public IntegerValue clone() {
		IntegerValue copy = new IntegerValue();
		copy.value = value;
		return copy;
	}
	
	@Override
	public String toString() {
		String str = "";
		
		// Zero and negative values are still written. Only the sentinel is left out.
		if(value > Integer.MIN_VALUE) {
			str += " val=\"" + value + "\"";	
		}
		
		return "<p:intVal" + str + " />";
	}

	/** Specifies the value to animate to.
	 * 
	 * @return int value.
	 */
	public int getValue() {
		return value;
	}

	/** Specifies the value to animate to.
	 * 
	 * @param value int value.
	 */
	public void setValue(int value) {
		this.value = value;
	}
	
}
