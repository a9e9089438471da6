/*
 * Reads and writes a p:to element, which wraps exactly one DrawingML colour choice. The reader
 * constructor walks the children until the closing p:to and creates the Color subclass that
 * matches each recognised colour element. The result is stored in the inherited colorChoice field,
 * which clone copies deeply and toString wraps in p:to tags. The colour elements are matched in
 * the DrawingML namespace, while the closing element is matched in Util.P.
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

public class ToColor extends Color
{
	public ToColor()
	{
	
	}
	
	/**
	 * The loop only ends at a closing p:to, so the reader must be inside that element; nested
	 * colour constructors are handed the same reader.
	 */
	ToColor(InternalXMLStreamReader reader) throws XMLStreamException
	{
		while(true)
		{
			// Each matching colour element replaces any earlier one, so if several appear, the
			// last one is kept.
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
			
			// This end check uses the presentation namespace, not the DrawingML namespace tested
			// above for the colour children.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("to") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}
			
			reader.get().next();
		}
	}
	
	/**
	 * With no colour set, the copy also has none.
	 */
	public ToColor clone()
	{
		ToColor copy = new ToColor();
		
		if (colorChoice != null)
		{
			copy.colorChoice = colorChoice.clone();
		}
		
		return copy;
	}
	
	/**
	 * With no colour set, this writes an empty <p:to></p:to>.
	 */
	public String toString()
	{
		String str = "<p:to>";
		
		if (colorChoice != null)
		{
			str += colorChoice.toString();
		}
		
		str += "</p:to>";
		
		return str;
	}	
}
