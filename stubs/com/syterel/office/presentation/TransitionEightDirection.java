/* Stand-in for the vendored office library's com.syterel.office.presentation.TransitionEightDirection (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum TransitionEightDirection
{
	NONE,
	DOWN,
	LEFT,
	RIGHT,
	UP,
	LEFT_DOWN,
	LEFT_UP,
	RIGHT_DOWN,
	RIGHT_UP
}
