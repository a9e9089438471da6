/* Stand-in for the vendored office library's com.syterel.office.CustomProperty (missing from the first commit): one property of docProps/custom.xml. */
package com.syterel.office;

public class CustomProperty
{
	private final String name;
	private final String value;

	public CustomProperty(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
