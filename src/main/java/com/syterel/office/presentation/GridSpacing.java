/*
 * Stores the spacing of a presentation grid, the p:gridSpacing element, as two Unit values carried
 * in the cx and cy attributes. The values can be given as Units or as raw English Metric Unit
 * counts. They can also be read from markup, where each attribute string goes to Unit's string
 * constructor. toString converts each value back to English Metric Units, and a null dimension
 * leaves its attribute out.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Unit;
import com.syterel.office.UnitType;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class GridSpacing 
{   
	private Unit length;
	private Unit width;
	
	public GridSpacing()
	{
	}
	
	/**
	 * Keeps the given Unit objects themselves rather than copies, so later changes to them show
	 * through here.
	 */
	public GridSpacing(Unit length, Unit width)
	{
		this.length = length;
		this.width = width;
	}
	
	/**
	 * Both numbers are taken as English Metric Units, the unit cx and cy are written in.
	 */
	public GridSpacing(long lengthInEnglishMetricUnit, long widthInEnglishMetricUnit)
	{
		this.length = new Unit(lengthInEnglishMetricUnit, UnitType.ENGLISH_METRIC_UNIT);
		this.width = new Unit(widthInEnglishMetricUnit, UnitType.ENGLISH_METRIC_UNIT);
	}

	GridSpacing(InternalXMLStreamReader reader) throws XMLStreamException
	{
		readElement(reader);
	}
	
	private void readElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		// cx fills length and cy fills width; a missing or empty attribute leaves that field null.
		String lengthString = reader.get().getAttributeValue(null, "cx");
	    String widthString = reader.get().getAttributeValue(null, "cy");
	    
	    if (lengthString != null && lengthString.length() > 0) 
	    {
	    	length = new Unit(lengthString);
	    }
	    
	    if (widthString != null && widthString.length() > 0) 
	    {
	    	width = new Unit(widthString);
	    }
	    
	    // No children are read; events are skipped until p:gridSpacing's end tag, where the reader
	    // is left.
	    while (true)
		{
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("gridSpacing") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}

			reader.get().next();
		}
	}
	
	public GridSpacing clone()
	{
		// Each non-null Unit is copied by its own clone; a null dimension stays null in the copy.
		GridSpacing clone = new GridSpacing();
		
		if (length != null) 
		{
			clone.length = length.clone();
		}
		
		if (width != null) 
		{
			clone.width = width.clone();
		}
		
		return clone;
	}
	
	public String toString()
	{
	    String attributes = "";
	    
	    if (length != null) 
	    {
	    	// Conversion happens on output, so a dimension set in another unit type is still
	    	// written in English Metric Units.
	    	attributes += " cx=\"" + length.toEnglishMetricUnit() + "\"";
	    }
	    
		    if (width != null) 
		    {
		    	attributes += " cy=\"" + width.toEnglishMetricUnit() + "\"";
		    }
	    
		    String outputString = "<p:gridSpacing" + attributes + "/>";
	
		    return outputString;
	}

	public Unit getLength() 
	{
	    return length;
	}

	public void setLength(Unit length) 
	{
	    this.length = length;
    }

	public Unit getWidth() 
	{
	    return width;
	}

	public void setWidth(Unit width) 
	{
		this.width = width;
	}
}
