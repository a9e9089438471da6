/* Stand-in for the vendored office library's com.syterel.office.drawing.RgbHexColor (missing from the first commit): writes a:srgbClr; one that was read is kept as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class RgbHexColor implements IColorChoice
{
	private String value;
	private String xml;

	public RgbHexColor()
	{
	}

	public RgbHexColor(InternalXMLStreamReader reader) throws XMLStreamException
	{
		value = reader.get().getAttributeValue(null, "val");
		xml = reader.get().readElement();
	}

	/** Six hex digits, e.g. "ffffff". */
	public void setValue(String value)
	{
		this.value = value;
		xml = null;
	}

	public RgbHexColor clone()
	{
		RgbHexColor clone = new RgbHexColor();
		clone.value = value;
		clone.xml = xml;
		return clone;
	}

	public String toString()
	{
		return xml != null ? xml : "<a:srgbClr val=\"" + value + "\"/>";
	}
}
