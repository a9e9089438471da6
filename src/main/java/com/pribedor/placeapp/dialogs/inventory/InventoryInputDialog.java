/*
 * Numeric input dialog that limits the value to nine characters with at most two digits after the
 * decimal point.
 */
package com.pribedor.placeapp.dialogs.inventory;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;

import com.afollestad.materialdialogs.MaterialDialog;

public class InventoryInputDialog extends MaterialDialog {
	public InventoryInputDialog(MaterialDialog.Builder builder) {
		super(builder);
	}

	@Override
	public void show() {
		// Applied on every show, and setFilters replaces any filters already on the builder's
		// input field.
		getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		getInputEditText().setFilters(new InputFilter[] { new CustomInputFilter(), new InputFilter.LengthFilter(9) });
		super.show();
	}

	/** Rejects input that would leave more than two digits after the decimal point. */
	public static class CustomInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// A lone decimal point always passes. Any other input is checked against the text it
			// would produce when spliced over the replaced range. Example: dest 12.34 with 5 typed
			// at the end gives 12.345, which has three digits after the point, so empty text is
			// returned and the keystroke is dropped.
			if (!source.toString().equals(".")) {
				String destinationString = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend);
				int index = destinationString.indexOf('.');
				if (index >= 0) {
					String afterPoint = destinationString.substring(index + 1);
					if (afterPoint.length() > 2) {
						source = "";
					}
				}
			}
			return source;
		}
	}
}
