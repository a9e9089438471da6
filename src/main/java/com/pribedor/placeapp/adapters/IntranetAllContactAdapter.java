/*
 * Lists IntranetContact rows with a name, company, optional function and category, photo, and an
 * add-contact button. The button colors come from hex strings in
 * IntranetDashboardFragment.CONFIGS, parsed once in the constructor, with fallback colors if
 * parsing fails. Button taps report the contact and its position to the OnViewClickListener the
 * caller supplied. When the host is GroupDashboardActivity, the button is hidden for groups whose
 * access type is "LC" or "FR".
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.util.List;

public class IntranetAllContactAdapter extends ArrayAdapter<IntranetContact> {

    private int mBtnTextColor;
    private int mBtnBgColor;
    private int mBtnConerRadius;
    /**
     * May be null; it is checked at click time, so a null listener makes the button do nothing.
     */
    private OnViewClickListener mListenter;
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .showImageOnLoading(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
            .showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

    /**
     * Receives the tapped contact and its adapter position.
     */
    public interface OnViewClickListener {

        void onAddContactListener(IntranetContact contact, int position);
    }

    public IntranetAllContactAdapter(Context context, List<IntranetContact> contacts, OnViewClickListener listenter) {
        super(context, R.layout.item_intranet_allcontact, contacts);

        mListenter = listenter;

        try {
            // Config values are stored without the '#', e.g. "0101bc" becomes "#0101bc". A missing
            // key gives "#null", which fails to parse. Any failure resets both colors together,
            // even when the first one parsed.
            mBtnBgColor = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack"));
            mBtnTextColor = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText"));
        } catch (Exception e) {
            // The top byte ff makes the fallback background fully opaque.
            mBtnBgColor = 0xff0101bc;
            mBtnTextColor = Color.WHITE;
        }

        // The corner radius is converted from 5dp to pixels once and reused for every button
        // background.
        mBtnConerRadius = (int) Utils.convertDpToPixel(5, context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_intranet_allcontact, parent, false);

            holder = new ViewHolder();

            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
            holder.tvFunction = (TextView) convertView.findViewById(R.id.tv_funtion);
            holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tv_categoryname);
            holder.imvPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.btnAdd = (TextView) convertView.findViewById(R.id.btn_add);
            // The button label, color and rounded background do not vary by contact, so they are
            // set only at inflation.
            holder.btnAdd.setText(TranslationsDataHelper.getInstance(getContext())
                    .getTranslation("add_contact", "Add Contact").getValue());
            holder.btnAdd.setTextColor(mBtnTextColor);
            holder.btnAdd.setBackgroundDrawable(Utils.createRoundedConerDrawable(mBtnBgColor, mBtnConerRadius));

            holder.tvName.setTextColor(Utils.getIntranetTextColor(getContext()));
            holder.tvCompany.setTextColor(Utils.getIntranetTextColor(getContext()));
            holder.tvFunction.setTextColor(Utils.getIntranetTextColor(getContext()));
            holder.tvCategoryName.setTextColor(Utils.getIntranetTextColor(getContext()));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IntranetContact item = getItem(position);

        // The name is the first name plus a space, then the last name. With only a first name, the
        // result keeps a trailing space; with only a last name, it is just that; with neither, it
        // is empty.
        String fullName = "";
        if (TextUtils.isEmpty(item.getFirstName()))
            fullName = "";
        else
            fullName = item.getFirstName() + " ";
        if (!TextUtils.isEmpty(item.getLastName()))
            fullName += item.getLastName();
        holder.tvName.setText(fullName);
        if (TextUtils.isEmpty(item.getFunction())) {
            holder.tvFunction.setVisibility(View.GONE);
        } else {
            holder.tvFunction.setVisibility(View.VISIBLE);
            holder.tvFunction.setText(item.getFunction());
        }
        // Unlike function and category, an empty company leaves the view visible with empty text,
        // so the row layout stays steady.
        holder.tvCompany.setText(TextUtils.isEmpty(item.getCompany()) ? "" : item.getCompany());
        if (TextUtils.isEmpty(item.getCategoryName())) {
            holder.tvCategoryName.setVisibility(View.GONE);
        } else {
            holder.tvCategoryName.setText(item.getCategoryName());
            holder.tvCategoryName.setVisibility(View.VISIBLE);
        }

        // Clears the previous row's photo before the new load starts.
        holder.imvPhoto.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(item.getPhoto(), holder.imvPhoto, mOptions);

        // Rebound on each call so the click reports this row's position; the contact is read again
        // by getItem when the button is tapped.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListenter != null) {
                    mListenter.onAddContactListener(getItem(position), position);
                }
            }
        });

        // The check runs only inside GroupDashboardActivity and reads its static GROUP. Since that
        // value is the same for every row, all buttons in the list are hidden together.
        if (getContext() instanceof GroupDashboardActivity) {
            if (GroupDashboardActivity.GROUP.getAccessType().equals("LC")
                    || GroupDashboardActivity.GROUP.getAccessType().equals("FR"))
                holder.btnAdd.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {

        ImageView imvPhoto;
        TextView tvCompany;
        TextView tvFunction;
        TextView tvName;
        TextView tvCategoryName;
        TextView btnAdd;
    }

}
