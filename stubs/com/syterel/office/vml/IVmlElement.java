/* Stand-in for the vendored office library's com.syterel.office.vml.IVmlElement (missing from the first commit). */
package com.syterel.office.vml;

public interface IVmlElement
{
}
