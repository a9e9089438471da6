/*
 * Backs a filterable list of intranet contacts, drawing one row per contact with a name, a photo,
 * and contact buttons that the shared CONFIGS map switches on or off. The adapter keeps two lists:
 * the full set, and the set now shown, which starts as the same list object. The filter builds a
 * new list of matches, and publishing that list makes it the shown set. Row buttons either start
 * Android intents (dial, SMS, mail, in-app message) or call back to the OnViewClickListenter
 * supplied by the owner. add and remove change the full set, and remove also trims the shown set.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.PostMessageActivity;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.objects.IntranetContact;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class IntranetGroupContactAdapter extends BaseAdapter implements
        Filterable {

    /**
     * Callbacks for row actions that the owner handles itself, each receiving the contact and its
     * position in the shown list.
     */
    public interface OnViewClickListenter {
        void onAddContactListener(IntranetContact contact, int position);

        void onRemoveContact(IntranetContact contact, int position);

        void onSendMessage(IntranetContact contact, int position);
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated, not on every
     * rebind.
     */
    private class ViewHolder {
        Button btnAdd;
        View btnEmail;
        View btnMessage;
        View btnPhone;
        View btnPhone2;
        View btnRemove;
        View btnSMS;
        ImageView imvPhoto;
        TextView tvCategoryName;
        TextView tvCompany;
        TextView tvFunction;
        TextView tvName;
    }

    private OnViewClickListenter mListenter;

    /**
     * The contacts now shown; getCount, getItem and every click handler read from this list. It is
     * the same object as mAllContact until a filter result replaces it.
     */
    private List<IntranetContact> mVisibleContact;

    /**
     * The full, unfiltered contact list; each filter pass scans it, so a query never works on the
     * result of an earlier query.
     */
    private List<IntranetContact> mAllContact;
    private Context mContext;
    /**
     * Shared by every row: images are cached in memory and on disk, and the default avatar shows
     * while loading, on failure and for an empty URI.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .showImageOnLoading(R.drawable.default_avatar)
            .showImageOnFail(R.drawable.default_avatar)
            .showImageForEmptyUri(R.drawable.default_avatar)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

    private Filter mFilter;
    private int mBtnConerRadius;
    private int mBtnTextColor;
    private int mBtnBgColor;
    private String mStringAdd;

    public IntranetGroupContactAdapter(Context ctx, List<IntranetContact> data,
            OnViewClickListenter listenter) {
        mListenter = listenter;
        mAllContact = data;
        mContext = ctx;
        mVisibleContact = data;

        // Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
        // the shown list is only swapped on the UI thread.
        mFilter = new Filter() {

            @Override
            protected void publishResults(CharSequence prefix,
                    FilterResults results) {
                // Replaces the shown list with the new match list; later add calls go only to
                // mAllContact, so they are not seen until the next filter pass.
                mVisibleContact = (List<IntranetContact>) results.values;
                notifyDataSetChanged();
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                List<IntranetContact> filteredArrList = new ArrayList<IntranetContact>();
                // The query is lower-cased and each name is lower-cased too, which makes matching
                // case-insensitive. For example "ANN" becomes "ann" and matches the first name
                // "Joanne".
                String s = prefix.toString().toLowerCase();
                for (int i = 0; i < mAllContact.size(); i++) {
                    IntranetContact data = mAllContact.get(i);

                    String name = "";
                    if (!TextUtils.isEmpty(data.getFirstName())) {
                        name = data.getFirstName().toLowerCase();
                        // A match on the first name alone adds the contact, and continue stops it
                        // being added again by a later check.
                        if (data.getFirstName().toLowerCase().contains(s)) {
                            filteredArrList.add(data);
                            continue;
                        }
                    }
                    if (!TextUtils.isEmpty(data.getLastName())) {
                        // Builds "first last" so that a query spanning both names can match. With
                        // "Jean" and "Paul", the query "n p" matches "jean paul" but neither name
                        // alone.
                        name += " " + data.getLastName().toLowerCase();
                        if (data.getLastName().toLowerCase().contains(s)) {
                            filteredArrList.add(data);
                            continue;
                        }
                    }
                    // This reaches only contacts whose first or last name did not match alone. An
                    // empty query matches any contact that has a first or last name, because every
                    // string contains "".
                    if (name.length() > 0 && name.contains(s)) {
                        filteredArrList.add(data);
                    }
                }

                results.count = filteredArrList.size();
                results.values = filteredArrList;
                return results;
            }
        };

        // Looks up the translated label once; the label is applied only when a row is first
        // inflated.
        mStringAdd = TranslationsDataHelper.getInstance(mContext)
                .getTranslation("add_contact", "Add Contact").getValue();
        // A missing config value gives "#null", and a malformed one also fails Color.parseColor;
        // in either case both button colours fall back to the fixed pair below.
        try {
            mBtnBgColor = Color.parseColor("#"
                    + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack"));
            mBtnTextColor = Color.parseColor("#"
                    + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText"));
        } catch (Exception ex) {
            mBtnBgColor = 0xFF0101BC;
            mBtnTextColor = 0xFFFFFFFF;
        }
        // Converts 5dp to pixels for the Add button's rounded corners, so the corner looks the
        // same at any screen density.
        mBtnConerRadius = (int) Utils.convertDpToPixel(5f, ctx);
    }

    @Override
    public int getCount() {
        return mVisibleContact.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public IntranetContact getItem(int index) {
        return mVisibleContact.get(index);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Text, colours, background and the hidden Remove button are set only when a row is
        // inflated; a recycled row keeps that styling and only the per-contact data below is bound
        // again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_intranet_group_contact, parent, false);

            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

            holder.tvCompany = (TextView) convertView
                    .findViewById(R.id.tv_company);
            holder.tvCategoryName = (TextView) convertView
                    .findViewById(R.id.tv_categoryname);
            holder.tvFunction = (TextView) convertView
                    .findViewById(R.id.tv_funtion);
            holder.imvPhoto = (ImageView) convertView
                    .findViewById(R.id.img_photo);
            holder.btnEmail = convertView.findViewById(R.id.btn_email);
            holder.btnPhone = convertView.findViewById(R.id.btn_phone);
            holder.btnPhone2 = convertView.findViewById(R.id.btn_phone2);
            holder.btnMessage = convertView.findViewById(R.id.btn_message);
            holder.btnSMS = convertView.findViewById(R.id.btn_sms);
            holder.btnRemove = convertView.findViewById(R.id.btn_remove);
            holder.btnAdd = (Button) convertView.findViewById(R.id.btn_add);

            holder.btnAdd.setText(mStringAdd);
            holder.btnAdd.setTextColor(mBtnTextColor);
            holder.btnAdd.setBackgroundDrawable(Utils.createRoundedConerDrawable(
                    mBtnBgColor, mBtnConerRadius));
            // The Remove button is hidden on every row, so onRemoveContact can't be reached
            // through it.
            holder.btnRemove.setVisibility(View.GONE);

            holder.tvName.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvCategoryName.setTextColor(Utils
                    .getIntranetTextColor(mContext));
            holder.tvFunction.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvCompany.setTextColor(Utils.getIntranetTextColor(mContext));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final IntranetContact item = getItem(position);

        String str = "";
        // Joins the names with one space only when a first name exists. "Ann" and "Lee" give "Ann
        // Lee", and a missing first name gives "Lee" with no leading space.
        if (TextUtils.isEmpty(item.getFirstName())) {
            str = "";
        } else {
            str = item.getFirstName() + " ";
        }
        if (!TextUtils.isEmpty(item.getLastName())) {
            str += item.getLastName();
        }
        holder.tvName.setText(str);

        if (TextUtils.isEmpty(item.getFunction())) {
            holder.tvFunction.setVisibility(View.GONE);
        } else {
            holder.tvFunction.setVisibility(View.VISIBLE);
            holder.tvFunction.setText(item.getFunction());
        }
        if (TextUtils.isEmpty(item.getCategoryName())) {
            holder.tvCategoryName.setVisibility(View.GONE);
        } else {
            holder.tvCategoryName.setText(item.getCategoryName());
            holder.tvCategoryName.setVisibility(View.VISIBLE);
        }
        holder.tvCompany.setText(TextUtils.isEmpty(item.getCompany()) ? ""
                : item.getCompany());

        // Clears the old image first so a recycled row doesn't show the previous contact's photo
        // while the new one loads.
        holder.imvPhoto.setImageDrawable(null);
        ImageLoader.getInstance()
                .displayImage(item.getPhoto(), holder.imvPhoto, mOptions);

        // show the second phone button depending on account settings
        if (!TextUtils.isEmpty(item.getTel2())) {

            // The second phone button appears only when the contact has a second number and the
            // "IntraContacIstTel" config value is exactly "true". The same key controls the main
            // phone button.
            if ("true".equals(IntranetDashboardFragment.CONFIGS
                    .get("IntraContacIstTel"))) {
                holder.btnPhone2.setVisibility(View.VISIBLE);
            } else {
                holder.btnPhone2.setVisibility(View.GONE);
            }

            // call number
            holder.btnPhone2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The number is read from getItem(position) at click time, and ACTION_DIAL
                        // opens the dialer with it filled in without placing the call. Any failure
                        // to start the activity is ignored.
                        intent.setData(Uri.parse("tel:"
                                + getItem(position).getTel2()));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            holder.btnPhone2.setVisibility(View.GONE);
        }

        // SMS and phone buttons depend on the first number. With no number both are hidden,
        // whatever the config says.
        if (!TextUtils.isEmpty(item.getTel())) {

            if ("true".equals(IntranetDashboardFragment.CONFIGS
                    .get("IntraContactIsSMS"))) {
                holder.btnSMS.setVisibility(View.VISIBLE);
            } else {
                holder.btnSMS.setVisibility(View.GONE);
            }

            if ("true".equals(IntranetDashboardFragment.CONFIGS
                    .get("IntraContacIstTel"))) {
                holder.btnPhone.setVisibility(View.VISIBLE);
            } else {
                holder.btnPhone.setVisibility(View.GONE);
            }
            // sms to number
            holder.btnSMS.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // The "smsto:" scheme with ACTION_SENDTO opens a messaging app addressed
                        // to this number.
                        intent.setData(Uri.parse("smsto:"
                                + getItem(position).getTel()));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
            // call number
            holder.btnPhone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"
                                + getItem(position).getTel()));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            holder.btnSMS.setVisibility(View.GONE);
            holder.btnPhone.setVisibility(View.GONE);
        }

        // The in-app message button needs two things: the "IntraContactIsMessage" config set to
        // "true", and a non-empty device type on the contact.
        if ("true".equals(IntranetDashboardFragment.CONFIGS
                .get("IntraContactIsMessage"))) {
            // Enable the "Messages" button if the target has a device type
            if (!TextUtils.isEmpty(item.getDeviceType())) {
                holder.btnMessage.setVisibility(View.VISIBLE);
                holder.btnMessage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                PostMessageActivity.class);
                        // Passes the whole contact object to PostMessageActivity under the
                        // "contact" key.
                        intent.putExtra("contact", getItem(position));
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.btnMessage.setVisibility(View.GONE);
            }
        } else {
            holder.btnMessage.setVisibility(View.GONE);
        }

        // The mail button needs the "IntraContactIsMail" config set to "true" and a non-empty
        // email address.
        if ("true".equals(IntranetDashboardFragment.CONFIGS
                .get("IntraContactIsMail"))) {
            // Enable the "Mail" button if the target has an email address
            if (!TextUtils.isEmpty(item.getEmail())) {
                holder.btnEmail.setVisibility(View.VISIBLE);
                holder.btnEmail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_EMAIL,
                                    new String[] { getItem(position).getEmail() });
                            // The message/rfc822 type limits the chooser to apps that handle mail,
                            // and EXTRA_EMAIL must be a String array of recipients.
                            intent.setType("message/rfc822");
                            mContext.startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                });
            } else {
                holder.btnEmail.setVisibility(View.GONE);
            }
        } else {
            holder.btnEmail.setVisibility(View.GONE);
        }

        holder.btnRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListenter != null) {
                    mListenter.onRemoveContact(getItem(position), position);
                }
            }
        });

        holder.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is optional; a null listener makes the Add button do nothing.
                if (mListenter != null) {
                    mListenter.onAddContactListener(getItem(position), position);
                }
            }
        });
        return convertView;
    }

    public void add(IntranetContact contact) {
        // Appends to the full list only and does not call notifyDataSetChanged, so the caller must
        // refresh the list or filter again.
        mAllContact.add(contact);
    }

    public void remove(IntranetContact contact) {
        // Removes by equals first. When the shown list is the same object as the full list, one
        // removal covers both, so the second remove is skipped.
        mAllContact.remove(contact);
        if (mVisibleContact != mAllContact) {
            mVisibleContact.remove(contact);
        }
        // Also removes the first contact with the same id, which handles an equal-by-id copy that
        // equals did not match. The break ends the loop right after removing, before the iterator
        // can step again over the changed list.
        for (IntranetContact c : mAllContact) {
            if (c.getId().equals(contact.getId())) {
                mAllContact.remove(c);
                mVisibleContact.remove(c);
                break;
            }
        }
        notifyDataSetChanged();
    }

}
