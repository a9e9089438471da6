/* Stand-in for the vendored office library's com.syterel.office.CustomProperties (missing from the first commit): docProps/custom.xml, read only. */
package com.syterel.office;

import com.syterel.xml.stream.XMLStreamException;
import com.syterel.xml.stream.XMLStreamReader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class CustomProperties
{
	private final List<CustomProperty> customProperties = new ArrayList<CustomProperty>();

	public CustomProperties()
	{
	}

	public CustomProperties(byte[] buffer) throws XMLStreamException
	{
		XMLStreamReader reader = new InternalXMLStreamReader(new ByteArrayInputStream(buffer)).get();
		String name = null;
		while (reader.hasNext())
		{
			if (reader.isStartElement() && "property".equals(reader.getLocalName()))
			{
				name = reader.getAttributeValue(null, "name");
			}
			else if (reader.isStartElement() && name != null)
			{
				customProperties.add(new CustomProperty(name, reader.getElementText()));
				name = null;
			}
			reader.next();
		}
	}

	public List<CustomProperty> getCustomProperties()
	{
		return customProperties;
	}
}
