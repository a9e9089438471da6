/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.PlaceholderSize (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation.drawing;

public enum PlaceholderSize
{
	NONE,
	FULL,
	HALF,
	QUARTER
}
