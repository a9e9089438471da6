/* Stand-in for the vendored office library's com.syterel.office.presentation.ParallelTimeNode (missing from the first commit): keeps the p:par element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class ParallelTimeNode extends TimeNode
{
	private final String xml;

	ParallelTimeNode(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private ParallelTimeNode(String xml)
	{
		this.xml = xml;
	}

	public ParallelTimeNode clone()
	{
		return new ParallelTimeNode(xml);
	}

	public String toString()
	{
		return xml;
	}
}
