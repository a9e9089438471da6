/* Stand-in for the vendored office library's com.syterel.xml.stream.XMLStreamException (missing from the first commit). */
package com.syterel.xml.stream;

public class XMLStreamException extends Exception
{
	public XMLStreamException(Throwable cause)
	{
		super(cause);
	}
}
