/* Stand-in for the vendored office library's com.syterel.office.drawing.Extents (missing from the first commit): writes a:ext. */
package com.syterel.office.drawing;

import com.syterel.office.Unit;

public class Extents
{
	private final Unit cx;
	private final Unit cy;

	public Extents(Unit cx, Unit cy)
	{
		this.cx = cx;
		this.cy = cy;
	}

	public String toString()
	{
		return "<a:ext cx=\"" + cx.toEnglishMetricUnit() + "\" cy=\"" + cy.toEnglishMetricUnit() + "\"/>";
	}
}
