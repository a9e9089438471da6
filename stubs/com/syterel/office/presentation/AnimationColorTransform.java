/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationColorTransform (missing from the first commit). */
package com.syterel.office.presentation;

public abstract class AnimationColorTransform
{
	public abstract AnimationColorTransform clone();
}
