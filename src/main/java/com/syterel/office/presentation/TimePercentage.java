/*
 * Holds a p:tmPct iteration interval as a fraction. The reader constructor divides the val
 * attribute by 1000 and skips ahead to the closing tmPct; toString multiplies by 1000 again and
 * rounds.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class TimePercentage extends IterateTimeInterval
{
	/**
	 * -1 means unset.
	 */
	private double value;
	
	public TimePercentage()
	{
		value = -1;
	}
	
	public TimePercentage(long value)
	{
		this.value = value;
	}
	
	TimePercentage(InternalXMLStreamReader reader) throws XMLStreamException
	{
		value = -1;
		
		String text = reader.get().getAttributeValue(null, "val");
		
		if (text != null && text.length() > 0)
		{
			double numeric = Double.parseDouble(text);
			// For example, val="50000" is stored as 50.0.
			value = numeric/1000;
		}
		
		while(true)
		{
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("tmPct") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}
			
			reader.get().next();
		}
	}
	
	public TimePercentage clone()
	{
		TimePercentage copy = new TimePercentage();
		copy.value = value;
		
		return copy;
	}
	
	public String toString()
	{
		String temp = "<p:tmPct";
		
		// Negative values, including the unset -1, produce a bare <p:tmPct/> with no val
		// attribute.
		if (value >= 0)
		{
			// Multiplying by 1000 and rounding reverses the parse: 25.0 gives 25000, 25.0004
			// gives 25000.
			int numeric = Integer.valueOf((int)Math.round(value * 1000));
			
			temp += " val=\"" + numeric + "\"";
		}
		
		temp += "/>";
		
		return temp;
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
