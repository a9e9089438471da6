/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationColorDirection (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum AnimationColorDirection
{
	NONE,
	COUNTER_CLOCKWISE,
	CLOCKWISE
}
