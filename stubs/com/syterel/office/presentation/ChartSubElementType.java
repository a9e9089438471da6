/* Stand-in for the vendored office library's com.syterel.office.presentation.ChartSubElementType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum ChartSubElementType
{
	NONE,
	CATEGORY,
	GRID_LEGEND,
	POINT_IN_CATEGORY,
	POINT_IN_SERIES,
	SERIES
}
