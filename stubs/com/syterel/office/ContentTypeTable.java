/* Stand-in for the vendored office library's com.syterel.office.ContentTypeTable (missing from the first commit): the [Content_Types].xml part, read and written. */
package com.syterel.office;

import com.syterel.xml.stream.XMLStreamException;
import com.syterel.xml.stream.XMLStreamReader;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContentTypeTable
{
	private final Map<String, String> defaults = new LinkedHashMap<String, String>();
	private final Map<String, String> overrides = new LinkedHashMap<String, String>();

	public ContentTypeTable()
	{
	}

	public ContentTypeTable(byte[] buffer) throws XMLStreamException
	{
		XMLStreamReader reader = new InternalXMLStreamReader(new ByteArrayInputStream(buffer)).get();
		while (reader.hasNext())
		{
			if (reader.isStartElement() && "Default".equals(reader.getLocalName()))
			{
				defaults.put(reader.getAttributeValue(null, "Extension"), reader.getAttributeValue(null, "ContentType"));
			}
			else if (reader.isStartElement() && "Override".equals(reader.getLocalName()))
			{
				overrides.put(reader.getAttributeValue(null, "PartName"), reader.getAttributeValue(null, "ContentType"));
			}
			reader.next();
		}
	}

	/** The first part of that content type, without the leading "/" (a zip entry name), or null. */
	public String getPartName(String contentType)
	{
		for (Map.Entry<String, String> entry : overrides.entrySet())
		{
			if (entry.getValue().equals(contentType))
			{
				return Util.trim(entry.getKey(), "/");
			}
		}
		return null;
	}

	public String getExtension(String contentType)
	{
		for (Map.Entry<String, String> entry : defaults.entrySet())
		{
			if (entry.getValue().equals(contentType))
			{
				return entry.getKey();
			}
		}
		return null;
	}

	public void addDefault(String extension, String contentType)
	{
		defaults.put(extension, contentType);
	}

	/** partName is a zip entry name; it is written with a leading "/". */
	public void addOverride(String partName, String contentType)
	{
		overrides.put("/" + partName, contentType);
	}

	public String toString()
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
		for (Map.Entry<String, String> entry : defaults.entrySet())
		{
			xml.append("<Default Extension=\"").append(entry.getKey()).append("\" ContentType=\"").append(entry.getValue()).append("\"/>");
		}
		for (Map.Entry<String, String> entry : overrides.entrySet())
		{
			xml.append("<Override PartName=\"").append(entry.getKey()).append("\" ContentType=\"").append(entry.getValue()).append("\"/>");
		}
		return xml.append("</Types>").toString();
	}
}
