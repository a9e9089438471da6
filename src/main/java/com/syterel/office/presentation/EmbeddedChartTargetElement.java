/*
 * Models a target inside an embedded chart, the p:oleChartEl element, with an optional level
 * number and sub-element type. Both attributes are parsed up front, and then the reader is run to
 * the element's end tag. toString writes only the attributes holding a set value, with -1 and NONE
 * serving as the unset markers.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class EmbeddedChartTargetElement extends ShapeTargetElement
{
	/**
	 * -1 means no lvl attribute; any parsed value replaces it, but only values of 0 or more are
	 * ever written back.
	 */
	private long level = -1;
	private ChartSubElementType type = ChartSubElementType.NONE;

	public EmbeddedChartTargetElement()
	{
	}
	
	EmbeddedChartTargetElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		String levelString = reader.get().getAttributeValue(null, "lvl");
		String typeString = reader.get().getAttributeValue(null, "type");

		if (levelString != null && levelString.length() > 0)
		{
			// Long.parseLong throws NumberFormatException on a non-numeric lvl, which ends the
			// parse.
			level = Long.parseLong(levelString);
		}

		if (typeString != null && typeString.length() > 0) 
		{
			type = PresentationEnumUtil.parseChartSubElementType(typeString);
		}

		while (true)
		{
			// Stops on p:oleChartEl's end tag without consuming it; any content inside is skipped.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("oleChartEl") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}

			reader.get().next();
		}
	}
	
	public EmbeddedChartTargetElement clone()
	{
		EmbeddedChartTargetElement clone = new EmbeddedChartTargetElement();
		clone.level = level;
		clone.type = type;
		return clone;
	}
	
	public String toString()
	{
	        String attributes = "";

		if (type != ChartSubElementType.NONE) 
		{
			attributes += " type=\"" + PresentationEnumUtil.formatChartSubElementType(type) + "\"";
		}
		
		// lvl is written after type and only when level is 0 or more; e.g. level 2 with type NONE
		// gives <p:oleChartEl lvl="2"/>.
		String outputString = "<p:oleChartEl" + (level > -1 ? attributes + " lvl=\"" + level + "\"" : attributes);
	
		outputString += "/>";
		
		return outputString;
	}

	public long getLevel() 
	{
		return level;
	}

	public void setLevel(long level) 
	{
		this.level = level;
	}

	public ChartSubElementType getType() 
	{
		return type;
	}

	public void setType(ChartSubElementType type) 
	{
		this.type = type;
	}
}
