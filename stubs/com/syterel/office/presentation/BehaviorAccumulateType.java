/* Stand-in for the vendored office library's com.syterel.office.presentation.BehaviorAccumulateType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum BehaviorAccumulateType
{
	NONE,
	NOT_DEFINED,
	ALWAYS
}
