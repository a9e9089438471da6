/* Stand-in for the vendored office library's com.syterel.office.drawing.IColorChoice (missing from the first commit). */
package com.syterel.office.drawing;

public interface IColorChoice
{
	IColorChoice clone();
}
