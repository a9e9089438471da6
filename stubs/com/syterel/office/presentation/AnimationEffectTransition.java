/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationEffectTransition (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum AnimationEffectTransition
{
	NONE,
	IN,
	OUT
}
