/* Stand-in for the vendored office library's com.syterel.office.drawing.FillRectangle (missing from the first commit): writes a:fillRect. */
package com.syterel.office.drawing;

public class FillRectangle
{
	public String toString()
	{
		return "<a:fillRect/>";
	}
}
