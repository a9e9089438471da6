/*
 * Holds one Presentation in a single lazily created instance, so code without a direct reference
 * can get it or set it.
 */
package com.syterel.office.presentation;

public class SharedPresentation 
{
	private static SharedPresentation instance = null;

    private Presentation presentation;
    
    private SharedPresentation()
    {
    		
    }

    public static SharedPresentation getInstance()
    {
        // The instance is created on the first call and reused on every later call.
        if (instance == null)
        {
        		instance = new SharedPresentation();
        }

        return instance;
    }
    
	public Presentation getPresentation() 
	{
		return presentation;
	}

	public void setPresentation(Presentation value)
	{
		this.presentation = value;
	}

}
