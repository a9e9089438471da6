/*
 * Shows alert settings as rows with a name and an on/off switch image, and lets the user toggle
 * each setting in place. Tapping either the switch or the whole row flips the item's selected and
 * changed flags. The caller reads the edited items back through getList. The save button passed in
 * is shown or hidden by notifyDataSetChanged according to whether any rows remain.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.AlertSetting;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * Alert settings list adapter
 * 
 */
public class AlertSettingsAdapter extends ArrayAdapter<AlertSetting> {

	private List<AlertSetting> mList;
	private View mBtnSave;
	private int mTextColor;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param alertSettings
	 * @param btnSave
	 */
	public AlertSettingsAdapter(final Context context, List<AlertSetting> alertSettings, View btnSave) {
		super(context, R.layout.alert_settings_item, alertSettings);
		this.mList = alertSettings;
		this.mBtnSave = btnSave;

		String color = ConfigsDataHelper.getInstance(getContext()).getConfig(
				"color_text");
		if (color != null) {
			mTextColor = Color.parseColor("#" + color);
		} else {
			// Falls back to black here, unlike the cart adapters, which fall back to the blue
			// colour resource.
			mTextColor = Color.BLACK;
		}
		
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, so click listeners are
		// never shared between recycled rows.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.alert_settings_item, parent, false);
		view.setBackgroundResource(R.drawable.pressed_action);
		
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setTextColor(mTextColor);
		AlertSetting item = getItem(position);
		tvName.setText(item.getName());
		ImageView checkbox = (ImageView) view
				.findViewById(R.id.cb_is_selected);
		if (item.isSelected()) {
			checkbox.setImageResource(R.drawable.switch_on);
		}else{
			checkbox.setImageResource(R.drawable.switch_off);
		}
		
		checkbox.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				    // The item is looked up again at click time from the captured position, and
				    // the switch image is chosen from the state before the flip; then both flags
				    // are inverted. Example: a setting that starts off becomes selected and
				    // changed after one tap, and a second tap returns both to false, so changed
				    // marks only a net difference from the loaded state.
				    AlertSetting item = getItem(position);
					if (item.isSelected()) {
						((ImageView)v).setImageResource(R.drawable.switch_off);
					}else{
						((ImageView)v).setImageResource(R.drawable.switch_on);
					}
					item.setChanged(item.isChanged() ? false : true);
					item.setSelected(item.isSelected() ? false : true);
			}
		});
		
		view.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
					// Forwards the row click to the switch so both paths run the same toggle code.
					v.findViewById(R.id.cb_is_selected).performClick();
			}
		});
		
		return view;
	}

	public List<AlertSetting> getList() {
		return mList;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The save button's visibility changes only here, so it matches the list size only after
		// the first notifyDataSetChanged call.
		if(getCount() == 0){
			mBtnSave.setVisibility(View.GONE);
		}else{
			mBtnSave.setVisibility(View.VISIBLE);
		}
		super.notifyDataSetChanged();
	}

}
