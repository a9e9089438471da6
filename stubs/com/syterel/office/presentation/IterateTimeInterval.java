/* Stand-in for the vendored office library's com.syterel.office.presentation.IterateTimeInterval (missing from the first commit). */
package com.syterel.office.presentation;

public abstract class IterateTimeInterval
{
	public abstract IterateTimeInterval clone();
}
