/* Stand-in for the vendored office library's com.syterel.office.presentation.SplitterBarState (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum SplitterBarState
{
	NONE,
	MAXIMIZED,
	MINIMIZED,
	RESTORED
}
