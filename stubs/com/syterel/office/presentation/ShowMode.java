/* Stand-in for the vendored office library's com.syterel.office.presentation.ShowMode (missing from the first commit). */
package com.syterel.office.presentation;

public abstract class ShowMode
{
	public abstract ShowMode clone();
}
