/*
 * Holds the starting color of a color animation, the p:from element, by storing one DrawingML
 * color child in the colorChoice field inherited from Color. The reader constructor scans up to
 * the p:from end tag. For each of six DrawingML color element names, it passes the reader to the
 * matching color class's constructor. toString wraps the chosen color's own markup in p:from tags,
 * and clone copies that color deeply.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.office.drawing.Color;
import com.syterel.office.drawing.HslColor;
import com.syterel.office.drawing.PresetColor;
import com.syterel.office.drawing.RgbColor;
import com.syterel.office.drawing.RgbHexColor;
import com.syterel.office.drawing.SchemeColor;
import com.syterel.office.drawing.SystemColor;
import com.syterel.xml.stream.XMLStreamException;

public class FromColor extends Color
{
	public FromColor()
	{		
	}

	FromColor(InternalXMLStreamReader reader) throws XMLStreamException
	{
		while (true)
		{
			// Colors are matched against the DrawingML main namespace URI written out in full,
			// while the closing tag is matched against Util.P; if several color children occur,
			// the last one replaces the earlier ones.
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("hslClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
			{
				colorChoice = new HslColor(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("prstClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
			{
				colorChoice = new PresetColor(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("schemeClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
			{
				colorChoice = new SchemeColor(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("scrgbClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
			{
				// scrgbClr maps to RgbColor, while srgbClr below maps to RgbHexColor.
				colorChoice = new RgbColor(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("srgbClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
			{
				colorChoice = new RgbHexColor(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("sysClr") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
			{
				colorChoice = new SystemColor(reader);
			}

			// Runs after any color constructor returns, on the event that constructor left the
			// reader at; the loop leaves the reader on the p:from end tag.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("from") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}

			reader.get().next();
		}
	}
	
	public FromColor clone()
	{
		FromColor newFromColor = new FromColor();
		
		if (colorChoice != null)
		{
			// With no color, the copy has none either, and toString then writes an empty
			// <p:from></p:from>.
			newFromColor.colorChoice = colorChoice.clone();
		}
		
		return newFromColor;
	}
	
	public String toString()
	{
		String outputString = "<p:from>";
	
		if (colorChoice != null)
		{
			outputString += colorChoice.toString();
		}

		outputString += "</p:from>";
		
		return outputString;
	}
}
