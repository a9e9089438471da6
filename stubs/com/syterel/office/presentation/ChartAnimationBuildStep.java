/* Stand-in for the vendored office library's com.syterel.office.presentation.ChartAnimationBuildStep (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum ChartAnimationBuildStep
{
	NONE,
	ALL_POINTS,
	CATEGORY,
	GRID_LEGEND,
	CATEGORY_POINTS,
	SERIES_POINTS,
	SERIES
}
