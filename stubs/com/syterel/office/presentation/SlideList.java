/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideList (missing from the first commit). */
package com.syterel.office.presentation;

public abstract class SlideList
{
	public abstract SlideList clone();
}
