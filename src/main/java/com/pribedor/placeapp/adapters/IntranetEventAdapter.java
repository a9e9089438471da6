/*
 * Drives an expandable list of IntranetEvent with one or two groups. When the today list is
 * non-empty, group 0 holds today's events under a translated "Today" header, and group 1 holds all
 * events with its header hidden. Otherwise the single group 0 holds all events and its header is
 * hidden. getChild, getChildrenCount and getGroup all use the same test, position 0 while
 * getGroupCount is above 1, so they agree on which list backs a group. Child rows show a photo,
 * title, a single date or a from/to range, the category and the time. The connector words are
 * loaded once by initMonthData, which the constructor calls last.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.IntranetEvent;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class IntranetEventAdapter extends BaseExpandableListAdapter {

    /**
     * The locale is built from the session language (default "fr") with country "fr"; the pattern
     * is all numeric.
     */
    private SimpleDateFormat mDateFormater;
    /**
     * A single Calendar is reused for each conversion; each setTimeInMillis is read back at once,
     * before the next one.
     */
    private Calendar mCalendar;
    private List<IntranetEvent> mEvents;
    /**
     * May be null, which getGroupCount treats the same as empty.
     */
    private List<IntranetEvent> mTodayEvents;
    private String mStringTo;
    private String mStringFrom;
    private String mStringHour;

    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default)
            .showImageForEmptyUri(R.drawable.bg_img_default).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    private Context mContext;

    public IntranetEventAdapter(Context context, List<IntranetEvent> event, List<IntranetEvent> todayEvent) {
        mContext = context;
        mEvents = event;
        mTodayEvents = todayEvent;

        mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(new SessionManager(context).getLanguage("fr"), "fr"));
        mCalendar = Calendar.getInstance();

        initMonthData();
    }

    @Override
    public IntranetEvent getChild(int groupPosition, int childPosititon) {

        // The same test as getChildrenCount, so a child index always falls inside the list counted
        // for its group.
        if (groupPosition == 0 && getGroupCount() > 1)
            return mTodayEvents.get(childPosititon);
        else
            return mEvents.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_intranet_event, parent, false);

            holder.ivLogo = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_event);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tvEventCat = (TextView) convertView.findViewById(R.id.tv_event_cat);

            // Text colors are applied only when a row is inflated.
            holder.tvTitle.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvTime.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvDate.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvEventCat.setTextColor(Utils.getIntranetTextColor(mContext));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final IntranetEvent item = getChild(groupPosition, childPosition);

        ImageLoader.getInstance().displayImage(item.getPhoto(), holder.ivLogo, mOptions);
        holder.tvTitle.setText(item.getTitle());
        
        // An end of 0 or an end equal to the begin instant gives a single date. Otherwise the row
        // shows, e.g., "from d1 to d2" with the translated words; when those translations are
        // empty, only the two dates remain, separated by spaces.
        if(item.getDateEnd() == 0 || item.getDateEnd() == item.getDateBegin() ){
        	mCalendar.setTimeInMillis(item.getDateBegin());
            holder.tvDate.setText(mDateFormater.format(mCalendar.getTime()));
        } else {
        	mCalendar.setTimeInMillis(item.getDateBegin());
        	holder.tvDate.setText(mStringFrom + " " + mDateFormater.format(mCalendar.getTime()));
            
        	mCalendar.setTimeInMillis(item.getDateEnd());
        	// Appends to the text set just above, so the two steps must stay in this order.
        	holder.tvDate.append(" " + mStringTo + " " + mDateFormater.format(mCalendar.getTime()));
        }
        
        holder.tvEventCat.setText(item.getEventCategoryName());
        // Hour, the translated hour word and minute are joined as they come, with no padding or
        // spaces added here.
        holder.tvTime.setText(item.getEventHour() + mStringHour + item.getEventMin());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if (groupPosition == 0 && getGroupCount() > 1)
            return mTodayEvents.size();
        else
            return mEvents.size();
    }

    @Override
    public String getGroup(int groupPosition) {

        // Returns null for every hidden header; only group 0 of a two-group list gets the "today"
        // label.
        return groupPosition == 0 && getGroupCount() > 1 ? TranslationsDataHelper.getInstance(mContext)
                .getTranslation("today", "Today").getValue() : null;
    }

    @Override
    public int getGroupCount() {

        // Null or empty today list gives 1, otherwise 2.
        return mTodayEvents == null || mTodayEvents.size() == 0 ? 1 : 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // The group layout's root must be a TextView, because the view is cast to one when bound.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_intranet_event_group, parent, false);
        }

        ((TextView) convertView).setText(getGroup(groupPosition));
        
        // The header is shown only for group 0 when there are two groups, so in a one-group list
        // the events are listed with no header.
        if(getGroupCount() == 1 || groupPosition == 1) {
        	convertView.setVisibility(View.GONE);
        } else {
        	convertView.setVisibility(View.VISIBLE);
        }

        // The no-op listener makes the header clickable, so taps stop here and never reach the
        // list's group-click handling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * "from" and "to" have empty defaults, so a missing translation leaves only the dates in a
     * range.
     */
    private void initMonthData() {
        TranslationsDataHelper taTranslations = TranslationsDataHelper.getInstance(mContext);

        mStringHour = taTranslations.getTranslation("hour", "hour").getValue();
        mStringFrom = taTranslations.getTranslation("from", "").getValue();
        mStringTo = taTranslations.getTranslation("to", "").getValue();
    }

    /**
     * Holds the child-row view lookups that getChildView stores in the view tag.
     */
    public class ViewHolder {

        ImageView ivLogo;
        TextView tvGroup;
        TextView tvTime;
        TextView tvTitle;
        TextView tvEventCat;
        TextView tvDate;
    }
}
