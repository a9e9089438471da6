/* Stand-in for the vendored office library's com.syterel.office.drawing.TransformGroup2D (missing from the first commit): writes the a:xfrm of a group, at the origin with child space equal to the slide's. */
package com.syterel.office.drawing;

public class TransformGroup2D
{
	public String toString()
	{
		return "<a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/><a:chOff x=\"0\" y=\"0\"/><a:chExt cx=\"0\" cy=\"0\"/></a:xfrm>";
	}
}
