/* Stand-in for the vendored office library's com.syterel.office.ApplicationProperty (missing from the first commit): docProps/app.xml. OfficeDocument reads and writes each property through the getter and setter of the same name. */
package com.syterel.office;

import com.syterel.xml.stream.XMLStreamException;

public class ApplicationProperty extends PropertyPart
{
	private static final String[] NAMES = {"Application", "AppVersion", "Characters", "CharactersWithSpaces", "Company", "DigSig",
			"DocSecurity", "HeadingPairs", "HiddenSlides", "HLinks", "HyperlinkBase", "HyperlinksChanged", "Lines", "LinksUpToDate",
			"Manager", "MMClips", "Notes", "Pages", "Paragraphs", "PresentationFormat", "ScaleCrop", "SharedDoc", "Template",
			"TitlesOfParts", "TotalTime", "Words"};

	public ApplicationProperty()
	{
	}

	public ApplicationProperty(byte[] buffer) throws XMLStreamException
	{
		super(buffer, prefixed());
	}

	private static String[] prefixed()
	{
		String[] names = new String[NAMES.length];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = ":" + NAMES[i];
		}
		return names;
	}

	private String name(int index)
	{
		return ":" + NAMES[index];
	}

	public String getApplicationName() { return get(name(0)); }
	public String getApplicationVersion() { return get(name(1)); }
	public int getCharacterCount() { return getInt(name(2)); }
	public int getLastCharacterCount() { return getInt(name(3)); }
	public String getCompany() { return get(name(4)); }
	public String getDigitalSignature() { return get(name(5)); }
	public int getDocumentSecurity() { return getInt(name(6)); }
	public String getHeadingPairs() { return get(name(7)); }
	public String getHiddenSlideCount() { return get(name(8)); }
	public String getHyperlinkList() { return get(name(9)); }
	public String getRelativeHyperlinkBase() { return get(name(10)); }
	public boolean hasHyperlinksChanged() { return getBoolean(name(11)); }
	public int getLineCount() { return getInt(name(12)); }
	public boolean hasLinksUpToDate() { return getBoolean(name(13)); }
	public String getManager() { return get(name(14)); }
	public int getMultimediaClipCount() { return getInt(name(15)); }
	public int getNoteCount() { return getInt(name(16)); }
	public int getPageCount() { return getInt(name(17)); }
	public int getParagraphCount() { return getInt(name(18)); }
	public String getPresentationFormat() { return get(name(19)); }
	public boolean hasEnableScaling() { return getBoolean(name(20)); }
	public boolean isSharedDocument() { return getBoolean(name(21)); }
	public String getTemplateName() { return get(name(22)); }
	public String getPartTitles() { return get(name(23)); }
	public long getTotalTime() { return values.containsKey(name(24)) ? Long.parseLong(get(name(24))) : 0; }
	public int getWordCount() { return getInt(name(25)); }

	public void setApplicationName(String value) { set(name(0), value); }
	public void setApplicationVersion(String value) { set(name(1), value); }
	public void setCompany(String value) { set(name(4), value); }
	public void setDigitalSignature(String value) { set(name(5), value); }
	public void setHeadingPairs(String value) { set(name(7), value); }
	public void setHiddenSlideCount(String value) { set(name(8), value); }
	public void setHyperlinkList(String value) { set(name(9), value); }
	public void setRelativeHyperlinkBase(String value) { set(name(10), value); }
	public void setManager(String value) { set(name(14), value); }
	public void setPresentationFormat(String value) { set(name(19), value); }
	public void setTemplateName(String value) { set(name(22), value); }
	public void setPartTitles(String value) { set(name(23), value); }

	public void setCharacterCount(int value) { set(name(2), value); }
	public void setLastCharacterCount(int value) { set(name(3), value); }
	public void setDocumentSecurity(int value) { set(name(6), value); }
	public void setLineCount(int value) { set(name(12), value); }
	public void setMultimediaClipCount(int value) { set(name(15), value); }
	public void setNoteCount(int value) { set(name(16), value); }
	public void setPageCount(int value) { set(name(17), value); }
	public void setParagraphCount(int value) { set(name(18), value); }
	public void setWordCount(int value) { set(name(25), value); }

	public void setHyperlinksChanged(boolean value) { set(name(11), value); }
	public void setLinksUpToDate(boolean value) { set(name(13), value); }
	public void setEnableScaling(boolean value) { set(name(20), value); }
	public void setSharedDocument(boolean value) { set(name(21), value); }

	public void setTotalTime(long value) { set(name(24), value); }

	public String toString()
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Properties xmlns=\"http://schemas.openxmlformats.org/officeDocument/2006/extended-properties\" "
				+ "xmlns:vt=\"http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes\">");
		for (java.util.Map.Entry<String, String> entry : values.entrySet())
		{
			String tag = entry.getKey().substring(1), value = entry.getValue();
			xml.append('<').append(tag).append('>').append(value.startsWith("<") ? value : Util.encodeEscapeCharacters(value)).append("</").append(tag).append('>');
		}
		return xml.append("</Properties>").toString();
	}
}
