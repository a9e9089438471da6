/* Stand-in for the vendored office library's com.syterel.office.presentation.TimeNodeSyncType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum TimeNodeSyncType
{
	NONE,
	CAN_SLIP,
	LOCKED
}
