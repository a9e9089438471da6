/* Stand-in for the vendored office library's com.syterel.office.presentation.TimeNodeRestartType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum TimeNodeRestartType
{
	NONE,
	ALWAYS,
	NEVER,
	WHEN_NOT_ACTIVE
}
