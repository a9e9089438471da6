/*
 * Wraps one floating-point animation value, read from and written as p:fltVal with the number in
 * its val attribute. The reader constructor parses val and skips to the end tag. toString omits
 * val while the value still holds its sentinel.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class FloatValue implements ITimeAnimationValue
{
	/**
	 * Integer.MIN_VALUE, widened to double, marks no value; a number at or below it is kept but
	 * never written.
	 */
	private double value = Integer.MIN_VALUE;

	public FloatValue()
	{
	}
	
	FloatValue(InternalXMLStreamReader reader) throws XMLStreamException
	{
		readElement(reader);
	}
	
	private void readElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		String valueString = reader.get().getAttributeValue(null, "val");
		
		if (valueString != null && valueString.length() > 0) 
		{
			// Double.parseDouble throws NumberFormatException on text that is not a number.
			value = Double.parseDouble(valueString);
		}
		
		while (true)
		{
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("fltVal") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}

			reader.get().next();
		}
	}
	
	public FloatValue clone()
	{
		FloatValue newFloatValue = new FloatValue();
		newFloatValue.value = value;
		return newFloatValue;
	}
	
	public String toString()
	{
		// Example: 0.5 writes <p:fltVal val="0.5" /> and the default writes <p:fltVal />;
		// concatenating a double uses Double.toString, so 1 is written as 1.0.
		String outputString = "<p:fltVal" + (value > Integer.MIN_VALUE ? " val=\"" + value + "\"" : "") + " />";
		return outputString;
	}

	public double getValue() 
	{
		return value;
	}

	public void setValue(double value) 
	{
		this.value = value;
	}
}
