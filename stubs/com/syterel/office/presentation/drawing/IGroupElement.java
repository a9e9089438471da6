/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.IGroupElement (missing from the first commit): an element of a shape tree. */
package com.syterel.office.presentation.drawing;

public interface IGroupElement
{
}
