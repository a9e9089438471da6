/* Stand-in for the vendored office library's com.syterel.office.FileTable (missing from the first commit): package parts by name. */
package com.syterel.office;

import java.util.HashMap;

public class FileTable extends HashMap<String, byte[]>
{
}
