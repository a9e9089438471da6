/* Stand-in for the vendored office library's com.syterel.office.drawing.TextRunProperties (missing from the first commit): writes a:defRPr. */
package com.syterel.office.drawing;

public class TextRunProperties
{
	private int fontSize;

	/** In points. */
	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public String toString()
	{
		return fontSize > 0 ? "<a:defRPr sz=\"" + fontSize * 100 + "\"/>" : "<a:defRPr/>";
	}
}
