/* Stand-in for the vendored office library's com.syterel.office.CoreProperty (missing from the first commit): docProps/core.xml. OfficeDocument calls its members by short names. */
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

	public String a() { return get(NAMES[0]); }
	public String b() { return get(NAMES[1]); }
	public String c() { return get(NAMES[2]); }
	public Date d() { return getDate(NAMES[3]); }
	public String e() { return get(NAMES[4]); }
	public String f() { return get(NAMES[5]); }
	public String g() { return get(NAMES[6]); }
	public String h() { return get(NAMES[7]); }
	public String i() { return get(NAMES[8]); }
	public String j() { return get(NAMES[9]); }
	public Date k() { return getDate(NAMES[10]); }
	public Date l() { return getDate(NAMES[11]); }
	public String m() { return get(NAMES[12]); }
	public String n() { return get(NAMES[13]); }
	public String o() { return get(NAMES[14]); }
	public String p() { return get(NAMES[15]); }

	public void a(String value) { set(NAMES[0], value); }
	public void b(String value) { set(NAMES[1], value); }
	public void c(String value) { set(NAMES[2], value); }
	public void d(String value) { set(NAMES[4], value); }
	public void e(String value) { set(NAMES[5], value); }
	public void f(String value) { set(NAMES[6], value); }
	public void g(String value) { set(NAMES[7], value); }
	public void h(String value) { set(NAMES[8], value); }
	public void i(String value) { set(NAMES[9], value); }
	public void j(String value) { set(NAMES[12], value); }
	public void k(String value) { set(NAMES[13], value); }
	public void l(String value) { set(NAMES[14], value); }
	public void m(String value) { set(NAMES[15], value); }

	public void a(Date value) { set(NAMES[3], value); }
	public void b(Date value) { set(NAMES[10], value); }
	public void c(Date value) { set(NAMES[11], value); }

	public String toString()
	{
		return toXml("<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
				+ "xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">", "</cp:coreProperties>");
	}
}
