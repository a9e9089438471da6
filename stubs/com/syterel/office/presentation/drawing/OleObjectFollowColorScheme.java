/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.OleObjectFollowColorScheme (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation.drawing;

public enum OleObjectFollowColorScheme
{
	NOT_DEFINED,
	FULL,
	NONE,
	TEXT_AND_BACKGROUND
}
