/* Stand-in for the vendored office library's com.syterel.office.presentation.PrintColorMode (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum PrintColorMode
{
	BLACK_WHITE,
	COLOR,
	GRAYSCALE,
	NONE
}
