/*
 * Holds the arguments of one audit verdict. When callApiMethod runs, it passes them unchanged to
 * mApi.auditValidateForm and returns that call's Boolean.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;

/**
 * AuditValidateFormTask : valide ou rejette la reponse d'un formulaire
 */
public class AuditValidateFormTask extends BaseCRMTask<Boolean>
{
	long formId;
	String responseId;
	String userId;
	String comment;
	/**
	 * Sent as the last argument. Like the other fields, it is set once in the constructor and read
	 * only in callApiMethod.
	 */
	boolean isValidate;

	public AuditValidateFormTask(Context context, @Nullable ApiListener<Boolean> listener, long formId, String responseId, String userId, String comment, boolean isValidate)
	{
		super(context, listener);
		this.formId = formId;
		this.responseId = responseId;
		this.userId = userId;
		this.comment = comment;
		this.isValidate = isValidate;
	}

	@Override protected Boolean callApiMethod() throws Exception
	{
		return mApi.auditValidateForm(formId, responseId, userId, comment, isValidate);
	}
}
