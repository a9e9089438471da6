/* Stand-in for the vendored office library's com.syterel.office.drawing.TextParagraphProperties (missing from the first commit): writes a list level's paragraph properties, e.g. a:lvl1pPr. */
package com.syterel.office.drawing;

public class TextParagraphProperties
{
	private final String tag;
	private final TextRunProperties defaultTextRunProperties = new TextRunProperties();

	public TextParagraphProperties(String tag)
	{
		this.tag = tag;
	}

	public TextRunProperties getDefaultTextRunProperties()
	{
		return defaultTextRunProperties;
	}

	public String toString()
	{
		return "<a:" + tag + ">" + defaultTextRunProperties + "</a:" + tag + ">";
	}
}
