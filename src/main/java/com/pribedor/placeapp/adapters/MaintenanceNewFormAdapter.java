package com.pribedor.placeapp.adapters;

import android.content.Context;

import com.pribedor.placeapp.objects.Form;

import java.util.List;

/**
 * The maintenance forms that can be started, shown like the public ones.
 */
public class MaintenanceNewFormAdapter extends NewFormAdapter {

	/**
	 * No behaviour of its own; every row is bound by NewFormAdapter.
	 */
	public MaintenanceNewFormAdapter(Context context, List<Form> objects) {
		super(context, objects);
	}
}
