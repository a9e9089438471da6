/* Stand-in for the vendored office library's com.syterel.office.presentation.BehaviorAdditiveType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum BehaviorAdditiveType
{
	NONE,
	NOT_DEFINED,
	BASE,
	MULTIPLY,
	REPLACE,
	SUM
}
