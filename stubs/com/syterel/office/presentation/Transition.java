/* Stand-in for the vendored office library's com.syterel.office.presentation.Transition (missing from the first commit). */
package com.syterel.office.presentation;

public abstract class Transition
{
	public abstract Transition clone();
}
