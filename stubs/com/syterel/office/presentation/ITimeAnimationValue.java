/* Stand-in for the vendored office library's com.syterel.office.presentation.ITimeAnimationValue (missing from the first commit). */
package com.syterel.office.presentation;

public interface ITimeAnimationValue
{
	ITimeAnimationValue clone();
}
