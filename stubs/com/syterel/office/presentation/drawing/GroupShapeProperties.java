/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.GroupShapeProperties (missing from the first commit): writes p:grpSpPr. */
package com.syterel.office.presentation.drawing;

import com.syterel.office.drawing.TransformGroup2D;

public class GroupShapeProperties
{
	private TransformGroup2D transformGroup2D;

	public void setTransformGroup2D(TransformGroup2D transformGroup2D)
	{
		this.transformGroup2D = transformGroup2D;
	}

	public String toString()
	{
		return "<p:grpSpPr>" + (transformGroup2D != null ? transformGroup2D : "") + "</p:grpSpPr>";
	}
}
