/* Stand-in for the vendored office library's com.syterel.office.CoreProperty (missing from the first commit): docProps/core.xml. OfficeDocument reads and writes each property through the getter and setter of the same name. */
package com.syterel.office;

import com.syterel.xml.stream.XMLStreamException;

import java.util.Date;

public class CoreProperty extends PropertyPart
{
	private static final String[] NAMES = {"cp:category", "cp:contentStatus", "cp:contentType", "dcterms:created", "dc:creator",
			"dc:description", "dc:identifier", "cp:keywords", "dc:language", "cp:lastModifiedBy", "cp:lastPrinted", "dcterms:modified",
			"cp:revision", "dc:subject", "dc:title", "cp:version"};

	public CoreProperty()
	{
	}

	public CoreProperty(byte[] buffer) throws XMLStreamException
	{
		super(buffer, NAMES);
	}

	public String getCategory() { return get(NAMES[0]); }
	public String getContentStatus() { return get(NAMES[1]); }
	public String getContentType() { return get(NAMES[2]); }
	public Date getCreated() { return getDate(NAMES[3]); }
	public String getCreator() { return get(NAMES[4]); }
	public String getDescription() { return get(NAMES[5]); }
	public String getIdentifier() { return get(NAMES[6]); }
	public String getKeywords() { return get(NAMES[7]); }
	public String getLanguage() { return get(NAMES[8]); }
	public String getLastModifiedBy() { return get(NAMES[9]); }
	public Date getLastPrinted() { return getDate(NAMES[10]); }
	public Date getModified() { return getDate(NAMES[11]); }
	public String getRevision() { return get(NAMES[12]); }
	public String getSubject() { return get(NAMES[13]); }
	public String getTitle() { return get(NAMES[14]); }
	public String getVersion() { return get(NAMES[15]); }

	public void setCategory(String value) { set(NAMES[0], value); }
	public void setContentStatus(String value) { set(NAMES[1], value); }
	public void setContentType(String value) { set(NAMES[2], value); }
	public void setCreator(String value) { set(NAMES[4], value); }
	public void setDescription(String value) { set(NAMES[5], value); }
	public void setIdentifier(String value) { set(NAMES[6], value); }
	public void setKeywords(String value) { set(NAMES[7], value); }
	public void setLanguage(String value) { set(NAMES[8], value); }
	public void setLastModifiedBy(String value) { set(NAMES[9], value); }
	public void setRevision(String value) { set(NAMES[12], value); }
	public void setSubject(String value) { set(NAMES[13], value); }
	public void setTitle(String value) { set(NAMES[14], value); }
	public void setVersion(String value) { set(NAMES[15], value); }

	public void setCreated(Date value) { set(NAMES[3], value); }
	public void setLastPrinted(Date value) { set(NAMES[10], value); }
	public void setModified(Date value) { set(NAMES[11], value); }

	public String toString()
	{
		return toXml("<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
				+ "xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">", "</cp:coreProperties>");
	}
}
