/*
 * Shows group documents in an expandable list, with one header per category and that category's
 * documents as children. mDocuments.get(i) must hold the documents of mCategories.get(i), because
 * group and child counts are read from the two lists by the same index. Header clicks act as an
 * accordion, tracked in mSelectedGroup: only the selected header is expanded and drawn in the
 * light colour pair. A document row opens its detail screen, and its attachment area opens the
 * file URL in an app chosen by the user.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.GroupDocDetailActivity;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntranetGroupDocAdapter extends BaseExpandableListAdapter {

    public class ViewHolder {
        Button btnView;
        View layoutAttachment;
        TextView tvAttachment;
        TextView tvCreator;
        TextView tvDescription;
        TextView tvTime;
        TextView tvTitle;
    }

    /**
     * Pair 1 colours the selected header; pair 2 colours the other headers and the View button.
     * Both pairs are set by initData.
     */
    private int colorBackground1;
    private int colorBackground2;
    private int colorText1;
    private int colorText2;
    private Context mContext;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

    private List<List<GroupDocument>> mDocuments;

    private List<GroupDocumentCategory> mCategories;

    private ExpandableListView mListView;
    /**
     * Index of the expanded, highlighted group; it starts at 0 and is -1 when no group is
     * expanded.
     */
    private int mSelectedGroup = 0;
    private String stringPostBy;
    private String stringView;

    public IntranetGroupDocAdapter(Context context, ExpandableListView listView,
            List<GroupDocumentCategory> categories, List<List<GroupDocument>> items) {
        mContext = context;
        mDocuments = items;
        mCategories = categories;
        mListView = listView;
        initData();
    }

    @Override
    public GroupDocument getChild(int groupPosition, int childPosititon) {
        return mDocuments.get(groupPosition).get(childPosititon);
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
            holder = new ViewHolder();
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_intranet_doc, parent, false);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvCreator = (TextView) convertView
                    .findViewById(R.id.tv_creator);
            holder.tvDescription = (TextView) convertView
                    .findViewById(R.id.tv_description);
            holder.tvAttachment = (TextView) convertView
                    .findViewById(R.id.tv_filename);
            holder.layoutAttachment = convertView
                    .findViewById(R.id.layout_attachment);
            holder.tvTitle.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvAttachment
                    .setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvCreator.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvTime.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvDescription.setTextColor(Utils
                    .getIntranetTextColor(mContext));

            holder.btnView = (Button) convertView.findViewById(R.id.btn_view);

            // The corner radius 5 is passed to Utils as given, with no dp conversion.
            holder.btnView.setBackgroundDrawable(Utils.createRoundedConerDrawable(
                    colorBackground2, 5));
            holder.btnView.setTextColor(colorText2);
            ((ImageView) convertView.findViewById(R.id.ic_attachment))
                    .setImageResource(R.drawable.ic_attachment);

            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }

        final GroupDocument item = getChild(groupPosition, childPosition);
        holder.tvTitle.setText(item.getName());
        holder.btnView.setText(stringView);
        holder.tvCreator.setText(stringPostBy + " "
                + item.getCreatorName());

        holder.tvAttachment.setText("");

        holder.tvDescription.setText(item.getDescription());

        // getCreatedDate is passed to new Date(long) as epoch milliseconds and shown as
        // day/month/year, for example 05/03/2021.
        holder.tvTime.setText(mDateFormater.format(new Date(item
                .getCreatedDate())));
        holder.btnView.setText(stringView);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        GroupDocDetailActivity.class);
                intent.putExtra("document",
                        getChild(groupPosition, childPosition));
                // Casts the context to BaseActivity, so the adapter must be created with a
                // BaseActivity context or this click throws ClassCastException.
                intent.putExtra("title",
                        ((BaseActivity) mContext).getNavTitle());
                mContext.startActivity(intent);
            }
        });

        holder.layoutAttachment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent_http = new Intent(android.content.Intent.ACTION_VIEW);
                myIntent_http.setData(Uri.parse(item.getFileUrl()));
                // Wraps the ACTION_VIEW intent in a chooser so the user picks which app opens the
                // file URL.
                mContext.startActivity(Intent.createChooser(myIntent_http, "Choose application"));
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDocuments.get(groupPosition).size();
    }

    @Override
    public GroupDocumentCategory getGroup(int groupPosition) {
        return mCategories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mCategories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_intranet_group_form_section, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition).getTitle());

        // The highlight follows mSelectedGroup, and the click handler calls notifyDataSetChanged
        // so headers are redrawn with the right colours.
        if (groupPosition == mSelectedGroup) {
            ((TextView) convertView).setBackgroundColor(colorBackground1);
            ((TextView) convertView).setTextColor(colorText1);
        } else {
            ((TextView) convertView).setBackgroundColor(colorBackground2);
            ((TextView) convertView).setTextColor(colorText2);
        }

        // only one group is expanded at a time
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking another header collapses the open one and expands the clicked one.
                // Clicking the open header collapses it and sets the selection to -1. The check
                // for >= 0 skips the collapse when nothing was open.
                if (mSelectedGroup != groupPosition) {
                    if (mSelectedGroup >= 0) {
                        mListView.collapseGroup(mSelectedGroup);
                    }
                    mSelectedGroup = groupPosition;
                    mListView.expandGroup(groupPosition);
                } else {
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

    private void initData() {
        TranslationsDataHelper taTranslations = TranslationsDataHelper.getInstance
                (mContext);
        stringView = taTranslations.getTranslation("view_comment",
                "View Comment").getValue();
        stringPostBy = taTranslations.getTranslation("post_by",
                "Post by").getValue();

        // Each colour pair is parsed on its own, so a bad or missing light pair falls back without
        // affecting pair 2. A missing value gives "#null", which Color.parseColor rejects.
        try {
            colorBackground1 = Color.parseColor("#"
                    + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBackLight"));
            colorText1 = Color.parseColor("#"
                    + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleTextLight"));
        } catch (Exception ex) {
            colorBackground1 = 0xFF0101BC;
            colorText1 = 0xFFFFFFFF;
        }

        try {
            colorBackground2 = Color.parseColor("#"
                    + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack"));
            colorText2 = Color.parseColor("#"
                    + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText"));
        } catch (Exception ex) {
            colorBackground2 = 0xFF0101BC;
            colorText2 = 0xFFFFFFFF;
        }
    }
}
