/*
 * Lists intranet groups, one row each with a name, a description and a View button. The
 * constructor works out the button colours and corner radius once. getView inflates and styles a
 * row only when no recycled view is passed in. Later calls on a recycled row only change its two
 * texts through the ViewHolder.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.IntranetGroup;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.List;

public class IntranetGroupAdapter extends ArrayAdapter<IntranetGroup> {
    private int mBtnBgColor;
    private int mBtnTextColor;
    private int mBtnConerRadius;

    public IntranetGroupAdapter(Context context, List<IntranetGroup> objects) {
        super(context, R.layout.item_intranet_allcontact, objects);

        // get colors
        try {
            // Colours come from the dashboard's config values as hex without the leading "#". If
            // either parse throws, the catch resets both colours, so a valid background is also
            // replaced by the default when the text colour is bad.
            mBtnBgColor = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack"));
            mBtnTextColor = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText"));
        }
        catch (Exception e) {
            // catch color default
            mBtnBgColor = 0xFF0101BC;
            mBtnTextColor = Color.WHITE;
        }

        // Button corner radius of 5dp in pixels.
        mBtnConerRadius = (int) Utils.convertDpToPixel(5, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The label, colours and rounded background are set only at inflation, and recycled rows
        // keep them.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_intranet_group, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
            holder.btnView = (Button) convertView.findViewById(R.id.btn_view);
            holder.btnView.setText(TranslationsDataHelper.getInstance(getContext()).getTranslation("view", "View").getValue());
            holder.btnView.setTextColor(mBtnTextColor);
            holder.btnView.setBackgroundDrawable(Utils.createRoundedConerDrawable(mBtnBgColor, mBtnConerRadius));
            holder.tvName.setTextColor(Utils.getIntranetTextColor(getContext()));
            holder.tvDescription.setTextColor(Utils.getIntranetTextColor(getContext()));

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only these two texts change from one position to the next.
        IntranetGroup item = getItem(position);
        holder.tvName.setText(item.getName());
        holder.tvDescription.setText(item.getDescription());

        return convertView;
    }

    /**
     * Kept in the row's tag so findViewById runs once per inflated row, not on every getView call.
     */
    private class ViewHolder {
        TextView tvName;
        TextView tvDescription;
        Button btnView;
    }
}
