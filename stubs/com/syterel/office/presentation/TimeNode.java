/* Stand-in for the vendored office library's com.syterel.office.presentation.TimeNode (missing from the first commit). */
package com.syterel.office.presentation;

public abstract class TimeNode
{
	public abstract TimeNode clone();
}
