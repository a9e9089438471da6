package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;

/**
 * VerifyTask : verifie le compte et renvoie la version du template (0 : deconnecte)
 */
public class VerifyTask extends BaseCRMTask<Long>
{
	String userId;

	public VerifyTask(Context context, @Nullable ApiListener<Long> listener, String userId)
	{
		super(context, listener);
		this.userId = userId;
	}

	@Override protected Long callApiMethod() throws Exception
	{
		// The result must be checked for 0 (disconnected) before it is treated as a template
		// version.
		return mApi.verify(userId);
	}
}
