/* Stand-in for the vendored office library's com.syterel.office.drawing.ShapeLocking (missing from the first commit): writes a:spLocks. */
package com.syterel.office.drawing;

public class ShapeLocking
{
	private boolean noGrp;

	public void setDisallowGrouping(boolean value)
	{
		noGrp = value;
	}

	public String toString()
	{
		return noGrp ? "<a:spLocks noGrp=\"1\"/>" : "<a:spLocks/>";
	}
}
