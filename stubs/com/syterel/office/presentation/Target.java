/* Stand-in for the vendored office library's com.syterel.office.presentation.Target (missing from the first commit). */
package com.syterel.office.presentation;

public abstract class Target
{
	public abstract Target clone();
}
