/* Stand-in for the vendored office library's com.syterel.office.FileFormatException (missing from the first commit). */
package com.syterel.office;

import java.io.IOException;

public class FileFormatException extends IOException
{
	public FileFormatException(String message)
	{
		super(message);
	}
}
