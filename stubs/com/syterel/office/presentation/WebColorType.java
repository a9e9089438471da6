/* Stand-in for the vendored office library's com.syterel.office.presentation.WebColorType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum WebColorType
{
	NONE,
	BLACK_TEXT_ON_WHITE,
	BROWSER,
	PRESENTATION_ACCENT,
	PRESENTATION_TEXT,
	WHITE_TEXT_ON_BLACK
}
