/* Stand-in for the vendored office library's com.syterel.office.drawing.TextBodyProperties (missing from the first commit): writes a:bodyPr. */
package com.syterel.office.drawing;

import com.syterel.office.Unit;

public class TextBodyProperties
{
	private Unit topInset;

	public void setTopInset(Unit topInset)
	{
		this.topInset = topInset;
	}

	public String toString()
	{
		return topInset != null ? "<a:bodyPr tIns=\"" + topInset.toEnglishMetricUnit() + "\"/>" : "<a:bodyPr/>";
	}
}
