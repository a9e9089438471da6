/* Stand-in for the vendored office library's com.syterel.office.presentation.TransitionSideDirection (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum TransitionSideDirection
{
	NONE,
	DOWN,
	LEFT,
	RIGHT,
	UP
}
