/* Stand-in for the vendored office library's com.syterel.office.presentation.TriggerEvent (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum TriggerEvent
{
	NONE,
	BEGIN,
	END,
	ON_BEGIN,
	ON_CLICK,
	ON_DOUBLE_CLICK,
	ON_END,
	ON_MOUSE_OUT,
	ON_MOUSE_OVER,
	ON_NEXT,
	ON_PREVIOUS,
	ON_STOP_AUDIO
}
