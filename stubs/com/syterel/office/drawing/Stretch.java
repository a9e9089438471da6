/* Stand-in for the vendored office library's com.syterel.office.drawing.Stretch (missing from the first commit): writes a:stretch. */
package com.syterel.office.drawing;

public class Stretch
{
	private FillRectangle fillRectangle;

	public void setFillRectangle(FillRectangle fillRectangle)
	{
		this.fillRectangle = fillRectangle;
	}

	public String toString()
	{
		return "<a:stretch>" + (fillRectangle != null ? fillRectangle : "") + "</a:stretch>";
	}
}
