/* Stand-in for the vendored office library's com.syterel.office.presentation.DiagramAnimationBuildStep (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum DiagramAnimationBuildStep
{
	NONE,
	BACKGROUND,
	SHAPE
}
