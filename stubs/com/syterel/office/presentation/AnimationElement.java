/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationElement (missing from the first commit). */
package com.syterel.office.presentation;

public abstract class AnimationElement
{
	public abstract AnimationElement clone();
}
