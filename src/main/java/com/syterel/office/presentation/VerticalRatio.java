/*
 * Holds the numerator and denominator of a DrawingML a:sy scale ratio. The reader constructor
 * reads the d and n attributes and then skips to the closing a:sy; toString writes back only the
 * values that were set.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class VerticalRatio
{	
	/**
	 * Long.MIN_VALUE marks a value that is unset, and toString omits it.
	 */
	private long d;
	private long n;
	
	public VerticalRatio()
	{
		d = Long.MIN_VALUE;
		n = Long.MIN_VALUE;
	}
	
	/**
	 * The denominator comes first in this parameter order.
	 */
	public VerticalRatio(long denominator, long numerator)
	{
		d = denominator;
		n = numerator;
	}
	
	VerticalRatio(InternalXMLStreamReader reader) throws XMLStreamException
	{
		d = Long.MIN_VALUE;
		n = Long.MIN_VALUE;
		
		parse(reader);
	}
	
	private void parse(InternalXMLStreamReader reader) throws XMLStreamException
	{
		String text = reader.get().getAttributeValue(null, "d");
		String text2 =reader.get().getAttributeValue(null, "n");	
		
		if (text != null && text.length() > 0)
		{
			d = Long.parseLong(text);
		}
		
		if (text2 != null && text2.length() > 0)
		{
			n = Long.parseLong(text2);
		}	
		
		// Advances past any content until the closing a:sy in the DrawingML namespace.
		while(true)
		{
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("sy") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
			{
				break;
			}
			
			reader.get().next();
		}
	}	
	
	public VerticalRatio clone()
	{		
		VerticalRatio copy = new VerticalRatio();
		copy.d = d;
		copy.n = n;
		
		return copy;
	}
	
	public String toString()
	{
		String str = "";
		
		
		// n is written before d, so d=100000 and n=50000 give <a:sy n="50000" d="100000"/>.
		if (n > Long.MIN_VALUE)
		{
			str += " n=\"" + n + "\"";
		}
		
		str = "<a:sy" + str;
			
		if (d > Long.MIN_VALUE)
		{
			str += " d=\"" + d + "\"";
		}
		
		str += "/>";
				
		return str;
	}
	
	public long getDenominator()
	{
		return d;
	}
	
	public void setDenominator(long denominator)
	{
		this.d = denominator;
	}
	
	public long getNumerator()
	{
		return n;
	}	
	
	public void setNumerator(long numerator)
	{
		this.n = numerator;
	}	
	
}
