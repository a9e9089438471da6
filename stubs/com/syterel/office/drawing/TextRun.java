/* Stand-in for the vendored office library's com.syterel.office.drawing.TextRun (missing from the first commit): writes a:r. */
package com.syterel.office.drawing;

import com.syterel.office.Util;

public class TextRun
{
	private final String text;
	private int fontSize;
	private boolean bold;
	private SolidFill solidFill;

	public TextRun(String text)
	{
		this.text = text;
	}

	/** In points. */
	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	public void setSolidFill(SolidFill solidFill)
	{
		this.solidFill = solidFill;
	}

	public String toString()
	{
		return "<a:r><a:rPr lang=\"en-US\"" + (fontSize > 0 ? " sz=\"" + fontSize * 100 + "\"" : "") + (bold ? " b=\"1\"" : "")
				+ (solidFill != null ? ">" + solidFill + "</a:rPr>" : "/>") + "<a:t>" + Util.encodeEscapeCharacters(text) + "</a:t></a:r>";
	}
}
