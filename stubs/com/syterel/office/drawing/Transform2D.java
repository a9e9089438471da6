/* Stand-in for the vendored office library's com.syterel.office.drawing.Transform2D (missing from the first commit): writes a:xfrm. */
package com.syterel.office.drawing;

public class Transform2D
{
	private Offset offset;
	private Extents extents;

	public void setOffset(Offset offset)
	{
		this.offset = offset;
	}

	public void setExtents(Extents extents)
	{
		this.extents = extents;
	}

	public String toString()
	{
		return "<a:xfrm>" + (offset != null ? offset : "") + (extents != null ? extents : "") + "</a:xfrm>";
	}
}
