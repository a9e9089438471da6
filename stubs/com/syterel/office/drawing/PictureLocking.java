/* Stand-in for the vendored office library's com.syterel.office.drawing.PictureLocking (missing from the first commit): writes a:picLocks. */
package com.syterel.office.drawing;

public class PictureLocking
{
	private boolean noChangeAspect;

	public void setDisallowAspectRatioChange(boolean value)
	{
		noChangeAspect = value;
	}

	public String toString()
	{
		return noChangeAspect ? "<a:picLocks noChangeAspect=\"1\"/>" : "<a:picLocks/>";
	}
}
