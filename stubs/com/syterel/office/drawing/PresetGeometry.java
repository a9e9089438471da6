/* Stand-in for the vendored office library's com.syterel.office.drawing.PresetGeometry (missing from the first commit): writes a:prstGeom. */
package com.syterel.office.drawing;

public class PresetGeometry
{
	private final ShapeType shapeType;

	public PresetGeometry(ShapeType shapeType)
	{
		this.shapeType = shapeType;
	}

	public String toString()
	{
		return "<a:prstGeom prst=\"" + shapeType.token + "\"><a:avLst/></a:prstGeom>";
	}
}
