/* Stand-in for the vendored office library's com.syterel.office.drawing.GroupFill (missing from the first commit): keeps the a:grpFill element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class GroupFill
{
	private final String xml;

	public GroupFill(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private GroupFill(String xml)
	{
		this.xml = xml;
	}

	public GroupFill clone()
	{
		return new GroupFill(xml);
	}

	public String toString()
	{
		return xml;
	}
}
