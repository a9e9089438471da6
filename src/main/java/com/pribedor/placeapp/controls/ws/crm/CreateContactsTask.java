/*
 * Creates each contact in the list on the CRM service for the given user, one call per contact, in
 * list order.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.Contact;

import java.util.List;

/**
 * CreateContactsTask : Ce task permettra d'ajouter une liste de contacts
 */
public class CreateContactsTask extends BaseCRMTask<Boolean>
{
	List<Contact> contacts;
	String userId;
	public CreateContactsTask(Context context, @Nullable ApiListener<Boolean> listener, String userId, List<Contact> contacts)
	{
		super(context, listener);
		this.userId = userId;
		this.contacts = contacts;
	}

	/**
	 * The created results are discarded. An exception stops the loop, so later contacts are not
	 * sent, and an empty list returns true with no calls.
	 */
	@Override protected Boolean callApiMethod() throws Exception
	{
		for(Contact contact : contacts)
		{
			mApi.createContact(contact, userId);
		}

		return true;
	}
}
