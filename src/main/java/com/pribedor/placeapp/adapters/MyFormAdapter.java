/*
 * Lists saved forms grouped under labels, and each row shows the form's title, its response date
 * and a delete icon. Only one group stays open, because expanding a group collapses the one
 * recorded in lastGroupExpanded. Deleting asks for confirmation first. A locally saved form is
 * then dropped at once; otherwise the web service is asked to remove it, and the removal finishes
 * in the web-service callbacks this adapter receives as listener. The context must be a
 * BaseActivity, since rows take their text colour from it.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.FormsSaveTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.SaveFormWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class MyFormAdapter extends BaseExpandableListAdapter implements WebServiceCommunicatorListener {
	
	private Context mContext;
	private TranslationsDataHelper mTATranslation;
	/**
	 * Each pair is a group label and its forms; remove() edits these lists in place.
	 */
	private List<Pair<String, List<Form>>> mItems;
	private SimpleDateFormat mDateFormater;
	private LoadingDialog mDialog;
	/**
	 * Form waiting for a server-side delete; set when the request is sent and cleared on error.
	 */
	private Form mDeletingForm;
	private ExpandableListView mListView;
	
	/**
	 * Index of the open group, or -1 when none is open.
	 */
	private int lastGroupExpanded = -1;
	
	public MyFormAdapter(Context context, List<Pair<String, List<Form>>> items, ExpandableListView listView) {
		mItems = items;
		mContext = context;
		mTATranslation = TranslationsDataHelper.getInstance(context);
		ImageLoader.getInstance().clearMemoryCache();
		mDialog = new LoadingDialog(context);
		mDialog.setCancelable(false);
        // The translated word for 'at' is quoted into the pattern as literal text, so the output
        // is the date, that word, then a 12-hour time. The locale comes from the session language,
        // with 'fr' as the default.
        String at = mTATranslation.getTranslation("at", "at").getValue();
        mDateFormater = new SimpleDateFormat("dd/MM/yyyy '" + at + "' hh:mm", 
        		new Locale(new SessionManager(context).getLanguage("fr")));
		mListView = listView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Form getChild(int groupPosition, int childPosition) {
		return mItems.get(groupPosition).second.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child and group ids are a constant 0, and hasStableIds returns false.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_form, parent, false);
			
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			// Casting the context here is why it must be a BaseActivity; any other context throws
			// ClassCastException.
			viewHolder.tvTitle.setTextColor(((BaseActivity) mContext).getTextColor());
			viewHolder.icDelete = (ImageView) convertView.findViewById(R.id.ic_remove);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tvDate.setTextColor(((BaseActivity) mContext).getTextColor());
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Form item = getChild(groupPosition, childPosition);
		viewHolder.tvTitle.setText(item.getTitle());
		// The listener is replaced on every bind, so a recycled row deletes the form now at its
		// positions.
		viewHolder.icDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete(groupPosition, childPosition);
			}
		});
		// The Date constructor treats getResponseDate as milliseconds since the epoch.
		viewHolder.tvDate.setText(mDateFormater.format(new Date(item.getResponseDate())));
		
		// Even and odd rows alternate between two grey backgrounds.
		if (childPosition % 2 == 0)
			convertView.setBackgroundColor(Color.parseColor("#AEAEAE"));
		else
			convertView.setBackgroundColor(Color.parseColor("#D4D4D4"));
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mItems.get(groupPosition).second.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return mItems.get(groupPosition).first;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myform_section, parent, false);
		}
		
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		tvTitle.setText(getGroup(groupPosition));
		ImageView icIndicator = (ImageView) convertView.findViewById(R.id.ic_indicator);
		// The indicator image follows the expanded state passed in by the list.
		icIndicator.setImageResource(isExpanded ? R.drawable.group_indicator_selected : 
			R.drawable.group_indicator_empty);
		
		return convertView;
	}

	@Override
	public int getGroupCount() {
		return mItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		// lastGroupExpanded is updated before the old group is collapsed. The resulting
		// onGroupCollapsed call then sees a different index and keeps the new value.
		int lastGroup = lastGroupExpanded;
		lastGroupExpanded = groupPosition;
		if (lastGroup >= 0)
			mListView.collapseGroup(lastGroup);
		super.onGroupExpanded(groupPosition);
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		// Only collapsing the tracked group clears the record.
		if (groupPosition == lastGroupExpanded)
			lastGroupExpanded = -1;
		super.onGroupCollapsed(groupPosition);
	}
	
	private void onDelete(final int groupPosition, final int childPosition) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mTATranslation.getTranslation("remove", "Remove").getValue() + "?");
		builder.setPositiveButton(mTATranslation.getTranslation("yes", "Yes").getValue(),
                new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The form is looked up by its positions when Yes is pressed.
						Form form = getChild(groupPosition, childPosition);
						// Status 0: form only saved locally
						if (form.getStatus() == 0) {
							// A local-only form is deleted from the saved-forms table, announced
							// by a broadcast, and removed from the list at once.
							FormsSaveTableAdapter adapter = new FormsSaveTableAdapter(mContext);
					    	adapter.remove(form.getSavedId());
					    	
					    	Intent intent = new Intent("com.sollatra.cemacsf.REMOVED_LOCAL_FORM");
			            	mContext.sendBroadcast(intent);
					    	
					    	remove(form);
						} else {
							// Otherwise the server removes the response by its id, and the form
							// stays in mDeletingForm until onConnectionDone or onConnectionError
							// runs.
							SaveFormWSControl control = new SaveFormWSControl(mContext, MyFormAdapter.this);
							control.removeForm(getChild(groupPosition, childPosition).getResponseId());
							mDeletingForm = form;
						}
					}
				});
		
		builder.setNegativeButton(mTATranslation.getTranslation("cancel", "Cancel").getValue(),
	            new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
		
		builder.create().show();
	}
	
	private class ViewHolder {
		public TextView tvTitle, tvDate;
		public ImageView icDelete;
	}

	@Override
	public void onConnectionOpen(BaseWSControl baseControl, WebServiceCommunicator.WebServiceFlag flag) {
		// The loading dialog, made non-cancelable in the constructor, stays up until the request
		// ends.
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl baseControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		mDialog.dismiss();
		Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
		mDeletingForm = null;
	}

	@Override
	public void onConnectionDone(BaseWSControl baseControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		mDialog.dismiss();
		// The form leaves the list and the local table only after the server answers.
		if (mDeletingForm != null) {
			remove(mDeletingForm);
			FormsSaveTableAdapter adapter = new FormsSaveTableAdapter(mContext);
	    	adapter.remove(mDeletingForm.getSavedId());
			notifyDataSetChanged();
		}
	}
	
	private void remove(Form form) {
		// Removes an equal form from the first group list that contains one, then stops. A form
		// found in no group leaves the data unchanged, and a group left empty stays in the list as
		// an empty group.
		for (int i = 0; i < mItems.size(); ++i) {
			Pair<String, List<Form>> groups = mItems.get(i);
			boolean success = groups.second.remove(form);
			if (success) break;
		}
		notifyDataSetChanged();
	}

}
