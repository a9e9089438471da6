/* Stand-in for the vendored office library's com.syterel.office.drawing.Offset (missing from the first commit): writes a:off. */
package com.syterel.office.drawing;

import com.syterel.office.Unit;

public class Offset
{
	private final Unit x;
	private final Unit y;

	public Offset(Unit x, Unit y)
	{
		this.x = x;
		this.y = y;
	}

	public String toString()
	{
		return "<a:off x=\"" + x.toEnglishMetricUnit() + "\" y=\"" + y.toEnglishMetricUnit() + "\"/>";
	}
}
