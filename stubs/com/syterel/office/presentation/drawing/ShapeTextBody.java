/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.ShapeTextBody (missing from the first commit): writes p:txBody. */
package com.syterel.office.presentation.drawing;

import com.syterel.office.drawing.TextBodyProperties;
import com.syterel.office.drawing.TextParagraph;

import java.util.ArrayList;
import java.util.List;

public class ShapeTextBody
{
	private final TextBodyProperties textBodyProperties = new TextBodyProperties();
	private final List<TextParagraph> paragraphs = new ArrayList<TextParagraph>();

	public List<TextParagraph> getParagraphs()
	{
		return paragraphs;
	}

	public TextBodyProperties getTextBodyProperties()
	{
		return textBodyProperties;
	}

	public String toString()
	{
		StringBuilder xml = new StringBuilder("<p:txBody>").append(textBodyProperties).append("<a:lstStyle/>");
		for (TextParagraph paragraph : paragraphs)
		{
			xml.append(paragraph);
		}
		return xml.append("</p:txBody>").toString();
	}
}
