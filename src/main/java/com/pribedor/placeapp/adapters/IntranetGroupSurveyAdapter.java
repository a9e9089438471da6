/*
 * Shows surveys in an expandable list with exactly two headers: group 0 holds new surveys and
 * group 1 holds the user's own forms. The constructor calls initData, which loads the translated
 * header and button labels and the header colors. Header clicks drive expansion through the list
 * view and keep at most one header highlighted. Clicking a survey row opens the answering screen
 * for group 0, or the report screen for group 1, passing the form as the "survey" extra.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsReportActivity;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.List;

public class IntranetGroupSurveyAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<Form> mMySurvey;
	private List<Form> mNewSurvey;
	private ExpandableListView mListView;

	/**
	 * Position of the highlighted header, or -1 when none is selected. It starts at 0, so "new
	 * survey" is drawn as selected.
	 */
	private int mSelectedGroup = 0;

	private String stringView;
	private String stringResponse;
	private String stringMyForm;
	private String stringNewForm;
	/**
	 * Pair 1 colors the selected header. Pair 2 colors the unselected header and the row buttons.
	 */
	private int colorBackground1;
	private int colorText1;
	private int colorBackground2;
	private int colorText2;

	public IntranetGroupSurveyAdapter(ExpandableListView listView,
			Context context, List<Form> newForm, List<Form> myForm) {
		mContext = context;
		mMySurvey = myForm;
		mNewSurvey = newForm;
		mListView = listView;
		// Must run before any view is built, because both row builders read the labels and colors
		// it sets.
		initData();
	}

	@Override
	public Form getChild(int groupPosition, int childPosititon) {
		// Group 0 maps to the new surveys. Any other position, in practice 1, maps to the user's
		// forms.
		return groupPosition == 0 ? mNewSurvey.get(childPosititon) : mMySurvey
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Lookups, text colors and button styling happen once per inflated row. Recycled rows
		// reuse the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_intranet_group_survey,
					parent, false);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvTime.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.tvTitle.setTextColor(Utils.getIntranetTextColor(mContext));
			holder.btnView = (Button) convertView.findViewById(R.id.btn_view);
			holder.btnView.setBackgroundDrawable(Utils
					.createRoundedConerDrawable(colorBackground2, 5));
			holder.btnView.setTextColor(colorText2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Form item = getChild(groupPosition, childPosition);
		holder.tvTitle.setText(item.getTitle());
		// New surveys get the "Response" label and the user's forms get the "View" label. The date
		// field is blanked in both cases, so a recycled row shows no date.
		if (groupPosition == 0) {
			holder.btnView.setText(stringResponse);
			holder.tvTime.setText("");
		} else {
			holder.btnView.setText(stringView);
			holder.tvTime.setText("");
		}
		// A new listener is attached on every bind, so a recycled row routes by its current group
		// and child.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (groupPosition == 0) {
					Intent intent = new Intent(mContext,
							GroupSurveyQuestionsActivity.class);
					intent.putExtra("survey",
							getChild(groupPosition, childPosition));
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							GroupSurveyQuestionsReportActivity.class);
					intent.putExtra("survey",
							getChild(groupPosition, childPosition));
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupPosition == 0 ? mNewSurvey.size() : mMySurvey.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupPosition == 0 ? stringNewForm : stringMyForm;
	}

	@Override
	public int getGroupCount() {
		// Fixed at two, matching the two lists that getChild and getChildrenCount choose between.
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The header layout's root must be a TextView, because the code below casts it as one.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.item_intranet_group_form_section, parent, false);
		}
		((TextView) convertView).setText(getGroup(groupPosition));
		// Both colors are set on every bind, because a recycled header may last have shown the
		// other state.
		if (groupPosition == mSelectedGroup) {
			((TextView) convertView).setBackgroundColor(colorBackground1);
			((TextView) convertView).setTextColor(colorText1);

		} else {
			((TextView) convertView).setBackgroundColor(colorBackground2);
			((TextView) convertView).setTextColor(colorText2);

		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the selection. For example, with 0 selected, clicking 1 collapses 0,
				// selects 1 and expands it; clicking 1 again sets -1 and collapses it. After that,
				// clicking 0 skips the collapse step.
				if (mSelectedGroup != groupPosition) {
					if (mSelectedGroup >= 0)
						mListView.collapseGroup(mSelectedGroup);
					mSelectedGroup = groupPosition;
					mListView.expandGroup(groupPosition);
				} else {
					mSelectedGroup = -1;
					mListView.collapseGroup(groupPosition);
				}
				// Redraws both headers so the highlight follows the new selection.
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

	public class ViewHolder {
		TextView tvTitle;
		Button btnView;
		TextView tvTime;
	}

	/**
	 * Labels fall back to the given English text when no translation exists.
	 */
	private void initData() {
		TranslationsDataHelper taTranslations = TranslationsDataHelper
				.getInstance(mContext);
		stringNewForm = taTranslations.getTranslation("new_survey",
				"New Survey").getValue();
		stringMyForm = taTranslations.getTranslation("resultat", "Result")
				.getValue();
		stringResponse = taTranslations.getTranslation("response", "Response")
				.getValue();
		stringView = taTranslations.getTranslation("view", "View").getValue();
		// A missing config key produces "#null", which fails to parse. A failure on either color
		// resets both colors of the pair to the fixed fallback.
		try {
			colorBackground1 = Color
					.parseColor("#"
							+ IntranetDashboardFragment.CONFIGS
									.get("IntraColorTitleBackLight"));
			colorText1 = Color.parseColor("#"
					+ IntranetDashboardFragment.CONFIGS
							.get("IntraColorTitleTextLight"));
		} catch (Exception e) {
			colorBackground1 = 0xFF0101BC;
			colorText1 = Color.WHITE;
		}
		try {
			colorBackground2 = Color.parseColor("#"
					+ IntranetDashboardFragment.CONFIGS
							.get("IntraColorTitleBack"));
			colorText2 = Color.parseColor("#"
					+ IntranetDashboardFragment.CONFIGS
							.get("IntraColorTitleText"));
		} catch (Exception e) {
			colorBackground2 = 0xFF0101BC;
			colorText2 = Color.WHITE;
		}
	}
}
