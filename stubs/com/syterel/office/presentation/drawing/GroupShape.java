/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.GroupShape (missing from the first commit): writes a shape tree; one that was read is kept as read. */
package com.syterel.office.presentation.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

import java.util.ArrayList;
import java.util.List;

public class GroupShape
{
	private String id;
	private String name;
	private GroupShapeProperties shapeProperties = new GroupShapeProperties();
	private List<IGroupElement> elements = new ArrayList<IGroupElement>();
	private String xml;

	public GroupShape()
	{
	}

	/** Reads the element the reader is on, which ends with the given tag. */
	public GroupShape(InternalXMLStreamReader reader, String endTag) throws XMLStreamException
	{
		xml = reader.get().readElement();
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public GroupShapeProperties getShapeProperties()
	{
		return shapeProperties;
	}

	public List<IGroupElement> getElements()
	{
		return elements;
	}

	/** The elements are shared with the copy. */
	public GroupShape clone()
	{
		GroupShape clone = new GroupShape();
		clone.id = id;
		clone.name = name;
		clone.shapeProperties = shapeProperties;
		clone.elements = new ArrayList<IGroupElement>(elements);
		clone.xml = xml;
		return clone;
	}

	/** The XML under the given element name; null elements are left out. */
	public String toXml(String tag)
	{
		if (xml != null)
		{
			return xml;
		}
		StringBuilder result = new StringBuilder("<p:" + tag + "><p:nvGrpSpPr><p:cNvPr id=\"" + id + "\" name=\"" + Util.encodeEscapeCharacters(name)
				+ "\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr>").append(shapeProperties);
		for (IGroupElement element : elements)
		{
			if (element != null)
			{
				result.append(element);
			}
		}
		return result.append("</p:").append(tag).append('>').toString();
	}
}
