/* Stand-in for the vendored office library's com.syterel.office.presentation.ShapeTargetElement (missing from the first commit). */
package com.syterel.office.presentation;

public abstract class ShapeTargetElement
{
	public abstract ShapeTargetElement clone();
}
