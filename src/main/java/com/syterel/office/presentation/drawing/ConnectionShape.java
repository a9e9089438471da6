/*
 * Models a connector shape, the p:cxnSp element, with its non-visual properties, shape properties,
 * optional style, macro and published flag. Parsing reads the two attributes and then walks the
 * child events, handing each recognised start tag to that child's own reader constructor until the
 * cxnSp end tag is reached. toString writes the children back in a fixed order (nvCxnSpPr, spPr,
 * style) and leaves out parts that render empty. clone duplicates each child object rather than
 * sharing it.
 */
package com.syterel.office.presentation.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.office.presentation.PresentationEnumUtil;
import com.syterel.xml.stream.XMLStreamException;

public class ConnectionShape implements IGroupElement
{
	/**
	 * Both child objects start as default instances, so clone and toString can call them without a
	 * null check; only style may be null, meaning absent.
	 */
	private NonVisualConnectorProperties nonVisualDrawingProperties = new NonVisualConnectorProperties();
	private ShapeProperties shapeProperties = new ShapeProperties();
	private ShapeStyle style;
	private boolean publish;
	private String macro;
		
	public ConnectionShape()
	{
		
	}

	ConnectionShape(InternalXMLStreamReader reader) throws XMLStreamException
	{
		parseElement(reader);
	}

	private void parseElement(InternalXMLStreamReader reader) throws XMLStreamException 
	{
		// The macro is kept exactly as read, so an empty attribute becomes "" and is written back
		// as macro="".
		macro = reader.get().getAttributeValue(null, "macro");
		String fPublishedString = reader.get().getAttributeValue(null, "fPublished");

		if (fPublishedString != null && fPublishedString.length() > 0)
		{
			publish = PresentationEnumUtil.parseBoolean(fPublishedString);
		}

		// After a child constructor consumes its element, the same pass still checks for the cxnSp
		// end tag before advancing one event, so the loop ends on that tag.
		while (true)
		{
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("spPr") && reader.get().getNamespaceURI().equals(Util.P))
			{
				shapeProperties = new ShapeProperties(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("style") && reader.get().getNamespaceURI().equals(Util.P))
			{
				style = new ShapeStyle(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("nvCxnSpPr") && reader.get().getNamespaceURI().equals(Util.P))
			{
				nonVisualDrawingProperties = new NonVisualConnectorProperties(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("extLst") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
			{
				while (!reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("extLst") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
				{
					reader.get().next();
				}
			}

			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cxnSp") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}
			reader.get().next();
		}
	}

	@Override
	public ConnectionShape clone()
	{
		ConnectionShape connectionShape = new ConnectionShape();
		// The non-visual properties are duplicated with copy() and the shape properties with
		// clone(); style is cloned only when present.
		connectionShape.nonVisualDrawingProperties = nonVisualDrawingProperties.copy();
		connectionShape.shapeProperties = shapeProperties.clone();
		
		if (style != null)
		{
			connectionShape.style = style.clone();
		}
		
		connectionShape.publish = publish;
		connectionShape.macro = macro;

		return connectionShape;
	}

	@Override
	public String toString()
	{
		String macroXml = "";

		if (macro != null)
		{
			macroXml = " macro=\"" + Util.encodeEscapeCharacters(macro) + "\"";
		}

		// fPublished is written only as "1" and only when publish is true, and it comes after the
		// macro attribute.
		String startTag = "<p:cxnSp" + (publish ? macroXml + " fPublished=\"1\"" : macroXml) + ">";

		String nvCxnSpPrXml = nonVisualDrawingProperties.toString();

		// A bare nvCxnSpPr pair is left out. This relies on that child's toString producing
		// exactly this string when nothing is set.
		if (!nvCxnSpPrXml.equals("<p:nvCxnSpPr></p:nvCxnSpPr>"))
		{
			startTag += nvCxnSpPrXml;
		}

		String spPrXml = shapeProperties.toString();

		// ShapeProperties.isEmpty decides whether the spPr output adds anything.
		if (!ShapeProperties.isEmpty(spPrXml))
		{
			startTag += spPrXml;
		}

		String styleXml = "";

		// Style has no emptiness test, so any non-null style is written.
		if (style != null)
		{
			styleXml = style.toString();
			startTag += styleXml;
		}

		return startTag + "</p:cxnSp>";
	}

	public ShapeStyle getStyle()
	{
		return style;
	}

	public void setStyle(ShapeStyle style) 
	{
		this.style = style;
	}

	public String getMacro() 
	{
		return macro;
	}

	public void setMacro(String macro)
	{
		this.macro = macro;
	}

	public boolean isPublish()
	{
		return publish;
	}

	public void setPublish(boolean publish)
	{
		this.publish = publish;
	}

	/**
	 * Returns the held object itself, so changes made by a caller show up in later toString and
	 * clone calls; there is no setter for this property or for the shape properties.
	 */
	public NonVisualConnectorProperties getNonVisualDrawingProperties()
	{
		return nonVisualDrawingProperties;
	}

	public ShapeProperties getShapeProperties() 
	{
		return shapeProperties;
	}
}
