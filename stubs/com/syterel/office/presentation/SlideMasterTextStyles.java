/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideMasterTextStyles (missing from the first commit): writes p:txStyles. */
package com.syterel.office.presentation;

public class SlideMasterTextStyles
{
	private SlideMasterTitleTextStyle titleStyle;

	public SlideMasterTitleTextStyle getTitleStyle()
	{
		return titleStyle;
	}

	public void setTitleStyle(SlideMasterTitleTextStyle titleStyle)
	{
		this.titleStyle = titleStyle;
	}

	public String toString()
	{
		return "<p:txStyles>" + (titleStyle != null ? titleStyle : "") + "</p:txStyles>";
	}
}
