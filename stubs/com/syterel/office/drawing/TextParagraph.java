/* Stand-in for the vendored office library's com.syterel.office.drawing.TextParagraph (missing from the first commit): writes a:p. */
package com.syterel.office.drawing;

import java.util.ArrayList;
import java.util.List;

public class TextParagraph
{
	private TextAlignmentType alignment;
	private final List<TextRun> content = new ArrayList<TextRun>();

	public void setAlignment(TextAlignmentType alignment)
	{
		this.alignment = alignment;
	}

	public List<TextRun> getContent()
	{
		return content;
	}

	public String toString()
	{
		StringBuilder xml = new StringBuilder("<a:p>");
		if (alignment != null)
		{
			xml.append("<a:pPr algn=\"").append(alignment.token).append("\"/>");
		}
		for (TextRun run : content)
		{
			xml.append(run);
		}
		return xml.append("</a:p>").toString();
	}
}
