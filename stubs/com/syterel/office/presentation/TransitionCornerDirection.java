/* Stand-in for the vendored office library's com.syterel.office.presentation.TransitionCornerDirection (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum TransitionCornerDirection
{
	NONE,
	LEFT_DOWN,
	LEFT_UP,
	RIGHT_DOWN,
	RIGHT_UP
}
