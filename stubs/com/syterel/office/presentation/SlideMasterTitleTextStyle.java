/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideMasterTitleTextStyle (missing from the first commit): writes p:titleStyle. */
package com.syterel.office.presentation;

import com.syterel.office.drawing.TextParagraphProperties;

public class SlideMasterTitleTextStyle
{
	private final TextParagraphProperties listLevel1TextStyle = new TextParagraphProperties("lvl1pPr");

	public TextParagraphProperties getListLevel1TextStyle()
	{
		return listLevel1TextStyle;
	}

	public String toString()
	{
		return "<p:titleStyle>" + listLevel1TextStyle + "</p:titleStyle>";
	}
}
