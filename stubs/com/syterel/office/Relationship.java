/* Stand-in for the vendored office library's com.syterel.office.Relationship (missing from the first commit): a .rels part, read and written. */
package com.syterel.office;

import com.syterel.xml.stream.XMLStreamException;
import com.syterel.xml.stream.XMLStreamReader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class Relationship
{
	private final List<RelationshipItem> items = new ArrayList<RelationshipItem>();

	public Relationship()
	{
	}

	public Relationship(byte[] buffer) throws XMLStreamException
	{
		XMLStreamReader reader = new InternalXMLStreamReader(new ByteArrayInputStream(buffer)).get();
		while (reader.hasNext())
		{
			if (reader.isStartElement() && "Relationship".equals(reader.getLocalName()))
			{
				items.add(new RelationshipItem(reader.getAttributeValue(null, "Id"), reader.getAttributeValue(null, "Type"),
						reader.getAttributeValue(null, "Target"), reader.getAttributeValue(null, "TargetMode")));
			}
			reader.next();
		}
	}

	public List<RelationshipItem> getItems()
	{
		return items;
	}

	/** Adds a relationship of the given type (its last path segment) and returns its new id. */
	public String add(String type, String target)
	{
		String id = "rId" + (items.size() + 1);
		items.add(new RelationshipItem(id, type.contains("/") ? type : "http://schemas.openxmlformats.org/officeDocument/2006/relationships/" + type, target, null));
		return id;
	}

	public String toString()
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
		for (RelationshipItem item : items)
		{
			xml.append(item);
		}
		return xml.append("</Relationships>").toString();
	}
}
