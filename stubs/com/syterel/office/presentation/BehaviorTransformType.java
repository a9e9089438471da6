/* Stand-in for the vendored office library's com.syterel.office.presentation.BehaviorTransformType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum BehaviorTransformType
{
	NONE,
	IMAGE,
	POINT
}
