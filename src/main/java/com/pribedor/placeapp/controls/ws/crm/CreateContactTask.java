/*
 * Keeps a user id and a contact; callApiMethod returns the Contact that mApi.createContact gives
 * back.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.Contact;

/**
 * CreateContactTask : Ce task permettra d'ajouter un contact
 */
public class CreateContactTask extends BaseCRMTask<Contact>
{
	String userId;
	Contact contact;

	public CreateContactTask(Context context, @Nullable ApiListener<Contact> listener, String userId, Contact contact)
	{
		super(context, listener);
		this.userId = userId;
		this.contact = contact;
	}

	@Override protected Contact callApiMethod() throws Exception
	{
		// The API takes the contact first and the user id second, the reverse of the constructor's
		// order.
		return mApi.createContact(contact, userId);
	}
}
