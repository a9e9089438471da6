/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationDiagramBuildType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum AnimationDiagramBuildType
{
	NONE,
	ALL_AT_ONCE,
	EACH_LEVEL_AT_ONCE,
	LEVEL_ONE_BY_ONE,
	ELEMENTS_ONE_BY_ONE
}
