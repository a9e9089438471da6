/*
 * Shows forms in an expandable list with three fixed sections: new forms, the user's forms and
 * forms to manage, each backed by its own list from the constructor. Section headers act as an
 * accordion. Tapping a closed header collapses the selected section, expands the tapped one and
 * redraws the headers; tapping the open one collapses it and leaves none selected. Each form row
 * shows its title and, once answered or saved, a response date and a colored status dot; tapping a
 * row opens GroupFormQuestionsActivity with that form. Labels come from translations and header
 * colors from dashboard configuration, both read once in the constructor.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.GroupFormQuestionsActivity;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.CircleView;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntranetGroupFormAdapter extends BaseExpandableListAdapter{

	public class ViewHolder{
		TextView tvTitle;
		TextView tvTime;
		CircleView viewStatus;
		Button btnView;
	}

	/**
	 * Held so the header click handlers can expand and collapse sections themselves.
	 */
	private ExpandableListView mListView;

	private String stringNewForm, stringMyForm, stringManagerForm;
	private String stringResponse, stringView;
	/**
	 * The "1" pair colors the selected header; the "2" pair colors unselected headers and the row
	 * button.
	 */
	private int colorBackground1;
	private int colorBackground2;
	private int colorText1;
	private int colorText2;
	
	private List<Form> mNewForms;
	private List<Form> mMyForms;
	private List<Form> mManageForms;
	private Context mContext;
	@SuppressLint("SimpleDateFormat") private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Index of the highlighted section, or -1 after the user collapses the open one; it starts at
	 * 0, so the first header is drawn as selected.
	 */
	private int mSelectedGroup = 0;
	public IntranetGroupFormAdapter(Context context, ExpandableListView listview, List<Form> newForm, List<Form> myForm, List<Form> managerForm) {
		mContext = context;
		mMyForms = myForm;
		mNewForms = newForm;
		mManageForms = managerForm;
		mListView = listview;
		initData();

	}

	@Override
	public Form getChild(int groupPosition, int childPosititon) {
		// Group 0 maps to new forms, 1 to the user's forms and any other index to managed forms;
		// getChildrenCount and getGroup repeat this mapping.
		return groupPosition == 0 ? mNewForms.get(childPosititon) : (groupPosition == 1 ? mMyForms.get(childPosititon): mManageForms.get(childPosititon));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_intranet_group_form, parent,false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvTime.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvTitle.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.viewStatus = (CircleView) convertView.findViewById(R.id.view_status);
			holder.btnView = (Button) convertView.findViewById(R.id.btn_view);
			holder.btnView.setBackgroundDrawable(Utils.createRoundedConerDrawable(colorBackground2, 5));
			holder.btnView.setTextColor(colorText2);
			// A non-clickable button lets taps reach the row's own click listener, so the button
			// acts only as a label.
			holder.btnView.setClickable(false);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		Form form = getChild(groupPosition, childPosition);
		holder.tvTitle.setText(form.getTitle());
		// A form counts as unanswered when it has no response id and its saved id is 0. Such rows
		// show the translated "Response" label with no date or status dot.
		if(TextUtils.isEmpty(form.getResponseId()) && form.getSavedId() == 0l){
			holder.btnView.setText(stringResponse);
			holder.tvTime.setText("");
			holder.viewStatus.setVisibility(View.GONE);
		}else{
			holder.btnView.setText(stringView);
			holder.tvTime.setText(mDateFormater.format(new Date(form.getResponseDate())));
			holder.viewStatus.setVisibility(View.VISIBLE);
			// Status 1 and status 2 each get their own fixed color, and every other value shares a
			// third.
			if(form.getStatus() == 1){
				holder.viewStatus.setColor(Color.parseColor("#FF6A00"));
			}else if(form.getStatus() == 2){
				holder.viewStatus.setColor(Color.parseColor("#267F00"));
			}else{
				holder.viewStatus.setColor(Color.parseColor("#FF0000"));
			}
		}

		// Set on every bind so that a recycled row opens the form at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GroupFormQuestionsActivity.class);
				intent.putExtra("form", getChild(groupPosition, childPosition));
				// Only forms in the manage section carry the is_manage flag.
				if(groupPosition == 2){
					intent.putExtra("is_manage", true);
				}
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition == 0 ? mNewForms.size() : (groupPosition== 1 ? mMyForms.size() : mManageForms.size());
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupPosition == 0? stringNewForm : ( groupPosition == 1 ? stringMyForm : stringManagerForm);
	}

	@Override
	public int getGroupCount() {
		// There are always three sections, even when a list is empty.
		return 3;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_intranet_group_form_section, parent,false);
		}
		((TextView)convertView).setText(getGroup(groupPosition));
		// Header colors are applied on every bind, which is why the click handler calls
		// notifyDataSetChanged after changing mSelectedGroup.
		if(groupPosition == mSelectedGroup){
			((TextView)convertView).setBackgroundColor(colorBackground1);
			((TextView)convertView).setTextColor(colorText1);
		}else{
			((TextView)convertView).setBackgroundColor(colorBackground2);
			((TextView)convertView).setTextColor(colorText2);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mSelectedGroup != groupPosition){
					// Skips collapsing in the -1 state, where no section is open.
					if(mSelectedGroup >= 0){
						mListView.collapseGroup(mSelectedGroup);	
					}
					mSelectedGroup = groupPosition;
					mListView.expandGroup(groupPosition);
				}else{
					mSelectedGroup = -1;
					mListView.collapseGroup(groupPosition);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	private void initData(){
		TranslationsDataHelper taTranslations = TranslationsDataHelper.getInstance(mContext);
		stringNewForm = taTranslations.getTranslation("new_form", "New Form").getValue();
		stringMyForm = taTranslations. getTranslation("my_form", "My Form").getValue();
		stringManagerForm = taTranslations. getTranslation("manage_form", "Manager Form").getValue();
		stringResponse = taTranslations. getTranslation("response", "Response").getValue();
		stringView = taTranslations. getTranslation("view", "View").getValue();
		// Each configured value gets a "#" prefix before parsing. Any exception while reading or
		// parsing either value resets both colors of that pair to the same fixed fallback.
		try {
			colorBackground1 = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBackLight"));
			colorText1 = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleTextLight"));
		} catch (Exception e) {
			colorBackground1 = 0xFF0101BC;
			colorText1 = Color.WHITE;
		}

		try {
			colorBackground2 = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack"));
			colorText2 = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText"));
		} catch (Exception e) {
			colorBackground2 = 0xFF0101BC;
			colorText2 = Color.WHITE;
		}
	}
}
