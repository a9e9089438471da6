/* Stand-in for the vendored office library's com.syterel.office.drawing.SolidFill (missing from the first commit): writes a:solidFill; one that was read is kept as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SolidFill
{
	private IColorChoice colorChoice;
	private String xml;

	public SolidFill()
	{
	}

	public SolidFill(InternalXMLStreamReader reader) throws XMLStreamException
	{
		xml = reader.get().readElement();
	}

	public void setColorChoice(IColorChoice colorChoice)
	{
		this.colorChoice = colorChoice;
		xml = null;
	}

	public SolidFill clone()
	{
		SolidFill clone = new SolidFill();
		clone.colorChoice = colorChoice != null ? colorChoice.clone() : null;
		clone.xml = xml;
		return clone;
	}

	public String toString()
	{
		return xml != null ? xml : "<a:solidFill>" + (colorChoice != null ? colorChoice : "") + "</a:solidFill>";
	}
}
