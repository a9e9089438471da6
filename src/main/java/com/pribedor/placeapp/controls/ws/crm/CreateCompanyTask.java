/*
 * Creates one company on the CRM service for the given user and returns whatever createCompany
 * gives back.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.objects.crm.Company;

/**
 * CreateCompanyTask : Ce task permettra d'ajouter une entreprise
 */
public class CreateCompanyTask extends BaseCRMTask<Company>
{
	Company company;
	String userId;
	/**
	 * The parameter named contact holds the company to create.
	 */
	public CreateCompanyTask(Context context, @Nullable ApiListener<Company> listener, String userId, Company contact)
	{
		super(context, listener);
		this.userId = userId;
		company = contact;
	}

	@Override protected Company callApiMethod() throws Exception
	{
		return mApi.createCompany(company, userId);
	}
}
