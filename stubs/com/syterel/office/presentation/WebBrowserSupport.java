/* Stand-in for the vendored office library's com.syterel.office.presentation.WebBrowserSupport (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum WebBrowserSupport
{
	NONE,
	VERSION_3,
	VERSION_3_AND_4,
	VERSION_4
}
