/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationValueType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum AnimationValueType
{
	NONE,
	COLOR,
	NUMBER,
	STRING
}
