/* Stand-in for the vendored office library's com.syterel.office.ApplicationProperty (missing from the first commit): docProps/app.xml. OfficeDocument calls its members by short names. */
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

	public String a() { return get(name(0)); }
	public String b() { return get(name(1)); }
	public int c() { return getInt(name(2)); }
	public int d() { return getInt(name(3)); }
	public String e() { return get(name(4)); }
	public String f() { return get(name(5)); }
	public int g() { return getInt(name(6)); }
	public String h() { return get(name(7)); }
	public String i() { return get(name(8)); }
	public String j() { return get(name(9)); }
	public String k() { return get(name(10)); }
	public boolean l() { return getBoolean(name(11)); }
	public int m() { return getInt(name(12)); }
	public boolean n() { return getBoolean(name(13)); }
	public String o() { return get(name(14)); }
	public int p() { return getInt(name(15)); }
	public int q() { return getInt(name(16)); }
	public int r() { return getInt(name(17)); }
	public int s() { return getInt(name(18)); }
	public String t() { return get(name(19)); }
	public boolean u() { return getBoolean(name(20)); }
	public boolean v() { return getBoolean(name(21)); }
	public String w() { return get(name(22)); }
	public String x() { return get(name(23)); }
	public long y() { return values.containsKey(name(24)) ? Long.parseLong(get(name(24))) : 0; }
	public int z() { return getInt(name(25)); }

	public void a(String value) { set(name(0), value); }
	public void b(String value) { set(name(1), value); }
	public void c(String value) { set(name(4), value); }
	public void d(String value) { set(name(5), value); }
	public void e(String value) { set(name(7), value); }
	public void f(String value) { set(name(8), value); }
	public void g(String value) { set(name(9), value); }
	public void h(String value) { set(name(10), value); }
	public void i(String value) { set(name(14), value); }
	public void j(String value) { set(name(19), value); }
	public void k(String value) { set(name(22), value); }
	public void l(String value) { set(name(23), value); }

	public void a(int value) { set(name(2), value); }
	public void b(int value) { set(name(3), value); }
	public void c(int value) { set(name(6), value); }
	public void d(int value) { set(name(12), value); }
	public void e(int value) { set(name(15), value); }
	public void f(int value) { set(name(16), value); }
	public void g(int value) { set(name(17), value); }
	public void h(int value) { set(name(18), value); }
	public void i(int value) { set(name(25), value); }

	public void a(boolean value) { set(name(11), value); }
	public void b(boolean value) { set(name(13), value); }
	public void c(boolean value) { set(name(20), value); }
	public void d(boolean value) { set(name(21), value); }

	public void a(long value) { set(name(24), value); }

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
