/*
 * Creates each company in the list on the CRM service for the given user, one call per company, in
 * list order.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.Company;

import java.util.List;

/**
 * CreateCompaniesTask : Ce task permettra d'ajouter une liste d'entreprises
 */
public class CreateCompaniesTask extends BaseCRMTask<Boolean>
{
	List<Company> companies;
	String userId;
	public CreateCompaniesTask(Context context, @Nullable ApiListener<Boolean> listener, String userId, List<Company> companies)
	{
		super(context, listener);
		this.userId = userId;
		this.companies = companies;
	}

	/**
	 * The created results are discarded. An exception stops the loop, so later companies are not
	 * sent, and an empty list returns true with no calls.
	 */
	@Override protected Boolean callApiMethod() throws Exception
	{
		for(Company company : companies)
		{
			mApi.createCompany(company, userId);
		}

		return true;
	}
}
