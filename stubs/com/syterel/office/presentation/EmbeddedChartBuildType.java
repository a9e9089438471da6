/* Stand-in for the vendored office library's com.syterel.office.presentation.EmbeddedChartBuildType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum EmbeddedChartBuildType
{
	NONE,
	ALL_AT_ONCE,
	CATEGORY,
	CATEGORY_ELEMENT,
	SERIES,
	SERIES_ELEMENT
}
