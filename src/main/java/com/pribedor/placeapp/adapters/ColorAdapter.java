/*
 * Colour picker list for the drawing screen: each row shows one COLORS entry as a swatch beside a
 * radio button. The adapter itself tracks which row is selected, because radio buttons in separate
 * rows are not grouped. Checking a row stores its position and redraws the list, and
 * getSelectedColor reads the colour back.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sollatra.cemacsf.R;

/**
 * Line colours of the drawing screen, one radio row each; the checked row is the selection.
 */
public class ColorAdapter extends ArrayAdapter<Integer> {

	/**
	 * Packed ARGB ints for setBackgroundColor; seven entries, so valid positions are 0 to 6.
	 */
	public static final Integer[] COLORS = {0xFFFF0000, 0xFF000000, 0xFFFFFFFF, 0xFF0000FF, 0xFF00A000, 0xFFFFD800, 0xFFFF6A00};
	private int selectedPosition;

	public ColorAdapter(Context context, int selectedPosition) {
		super(context, R.layout.item_color, COLORS);
		this.selectedPosition = selectedPosition;
	}

	@NonNull
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_color, parent, false);

		convertView.findViewById(R.id.color).setBackgroundColor(getItem(position));
		RadioButton mCheckBox = (RadioButton) convertView.findViewById(R.id.checkbox);
		// Cleared before setChecked so a recycled row does not report its old position.
		mCheckBox.setOnCheckedChangeListener(null);
		mCheckBox.setChecked(position == selectedPosition);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Tapping row 3 stores 3 here; the redraw then unchecks the previously checked
					// row, because only position 3 matches.
					selectedPosition = position;
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	public int getSelectedColor() {
		// selectedPosition must lie within 0 to 6; the constructor does not check the value it is
		// given.
		return getItem(selectedPosition);
	}
}
