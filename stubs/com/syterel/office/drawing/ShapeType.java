/* Stand-in for the vendored office library's com.syterel.office.drawing.ShapeType (missing from the first commit): the preset shapes the code names. */
package com.syterel.office.drawing;

public enum ShapeType
{
	RECTANGLE("rect");

	final String token;

	ShapeType(String token)
	{
		this.token = token;
	}
}
