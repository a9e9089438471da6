/* Stand-in for the vendored office library's com.syterel.office.drawing.Color (missing from the first commit). */
package com.syterel.office.drawing;

public abstract class Color
{
	protected IColorChoice colorChoice;

	public abstract Color clone();
}
