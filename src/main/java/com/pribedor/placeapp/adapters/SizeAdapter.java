/*
 * Lists five line thicknesses as radio rows, sizes each row's line view to its dp value, and
 * tracks which row is selected. Checking any row stores its position and redraws the list so that
 * only that row shows as checked. getSelectedSize turns the selected dp value into pixels for
 * callers.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

public class SizeAdapter extends ArrayAdapter<Integer>{

	/**
	 * Thicknesses in dp; each row's position indexes this array.
	 */
	public static final Integer[] SIZE_DP = {2,4,6,8,10};
	/**
	 * Index into SIZE_DP supplied by the caller; it must be between 0 and 4 for getItem to resolve
	 * it in getSelectedSize.
	 */
	private int selectedPosition;
	
	public SizeAdapter(Context context, int selectedPosition) {
		super(context, R.layout.item_line, SIZE_DP);
		this.selectedPosition = selectedPosition;
	}

	@NonNull
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_line, parent, false);
		
		View v = convertView.findViewById(R.id.line);
		RadioButton mCheckBox = (RadioButton)convertView.findViewById(com.facebook.R.id.checkbox);
		// Cleared before setChecked so a recycled row does not report its old position.
		mCheckBox.setOnCheckedChangeListener(null);
		if (position == selectedPosition)
			mCheckBox.setChecked(true);
		else
			mCheckBox.setChecked(false);
		
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Records this row and redraws, so getView unchecks the previously selected row;
				// rebinding cannot fire this because the listener is set only after setChecked.
				selectedPosition = position;
				notifyDataSetChanged();
			}
		});

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
		// The row's dp value, for example 6 at position 2, is converted to pixels and truncated to
		// an int before becoming the line's height.
		params.height = (int) Utils.convertDpToPixel(getItem(position), getContext());
		return convertView;
	}
	
	public float getSelectedSize() {
		// Returns the pixel value of the selected thickness without truncating it.
		return Utils.convertDpToPixel(getItem(selectedPosition), getContext());
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
