/*
 * Takes no arguments of its own. callApiMethod returns the map from mApi.getTemplate, and being a
 * LinkedHashMap it iterates in insertion order.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;

import java.util.LinkedHashMap;

/**
 * GetTemplateTask : charge le template du CRM
 */
public class GetTemplateTask extends BaseCRMTask<LinkedHashMap<String, String>>
{
	public GetTemplateTask(Context context, @Nullable ApiListener<LinkedHashMap<String, String>> listener)
	{
		super(context, listener);
	}

	@Override protected LinkedHashMap<String, String> callApiMethod() throws Exception
	{
		return mApi.getTemplate();
	}
}
