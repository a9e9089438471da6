/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.Placeholder (missing from the first commit): writes p:ph. */
package com.syterel.office.presentation.drawing;

import com.syterel.office.presentation.PresentationEnumUtil;

public class Placeholder
{
	private final PlaceholderType type;

	public Placeholder(PlaceholderType type)
	{
		this.type = type;
	}

	public String toString()
	{
		return "<p:ph type=\"" + PresentationEnumUtil.parsePlaceholderType(type) + "\"/>";
	}
}
