/*
 * Shows intranet contacts as rows with name, function, category, company and photo, plus buttons
 * to dial, send SMS, email, open an in-app message, remove the contact or add it to the device
 * address book. mAllContact holds the full list and mVisibleContact the rows that getCount and
 * getItem serve. The Filter builds a fresh sublist from mAllContact on a background thread and
 * swaps it into mVisibleContact when it publishes. Button visibility depends on each contact's
 * fields and on "true" flags in IntranetDashboardFragment.CONFIGS, which are read again every time
 * a row is bound. Removing a contact goes to the listener; remove() drops it from both lists.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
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

public class IntranetMyContactAdapter extends BaseAdapter implements Filterable {

    /**
     * The rows actually shown. Until the first filter result is published, this field refers to
     * the same list object as mAllContact.
     */
    private List<IntranetContact> mVisibleContact;
    /**
     * The full source list. Filtering always searches this list, so narrowing the query never
     * loses contacts that an earlier query hid.
     */
    private List<IntranetContact> mAllContact;
    private Context mContext;
    private OnViewClickListenter mListenter;
    private Filter mFilter;
    /**
     * Caches images in memory and on disk, shows the default avatar while loading, on failure and
     * for an empty URI, and downsamples large images by powers of two.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .showImageOnLoading(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar)
            .showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    /**
     * Translated label for the add button, looked up once and reused on every inflated row.
     */
    private String mStringAdd;
    private int mBtnBgColor, mBtnTextColor;
    /**
     * Corner radius of the add button in pixels, converted from 5dp in the constructor.
     */
    private int mBtnConerRadius;


    /**
     * Both list fields start as the caller's list, so changes the caller makes to it show up here
     * until a filter result replaces mVisibleContact.
     */
    public IntranetMyContactAdapter(Context context, List<IntranetContact> contact, OnViewClickListenter listenter) {
        this.mListenter = listenter;
        this.mAllContact = contact;
        this.mContext = context;
        this.mVisibleContact = contact;
        mFilter = new Filter() {

            @Override
            protected void publishResults(CharSequence constraint,
                                          Filter.FilterResults results) {
                // results.values is always the ArrayList built by performFiltering, so this
                // unchecked cast holds. Filter publishes on the UI thread, so notifying the list
                // here is allowed.
                mVisibleContact = (List<IntranetContact>) results.values;
                notifyDataSetChanged();
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Runs off the UI thread. A contact matches if the lowercased query is a substring
                // of its first name, its last name or the combined "first last".
                FilterResults results = new FilterResults();
                List<IntranetContact> filteredArrList = new ArrayList<IntranetContact>();
                // The constraint must not be null. Lowercasing both sides makes matching
                // case-insensitive. An empty query matches every contact with a non-empty first or
                // last name, but a contact with both names empty is never matched.
                String s = constraint.toString().toLowerCase();
                for (int i = 0; i < mAllContact.size(); i++) {
                    IntranetContact data = mAllContact.get(i);
                    // Accumulates the combined name for the last check. If the first name is
                    // empty, it becomes " smith" with a leading space, which still matches "smith"
                    // as a substring.
                    String name = "";
                    if (!TextUtils.isEmpty(data.getFirstName())) {
                        name = data.getFirstName().toLowerCase();
                        if (data.getFirstName().toLowerCase().contains(s)) {
                            filteredArrList.add(data);
                            continue;
                        }
                    }
                    if (!TextUtils.isEmpty(data.getLastName())) {
                        name += " " + data.getLastName().toLowerCase();
                        if (data.getLastName().toLowerCase().contains(s)) {
                            filteredArrList.add(data);
                            continue;
                        }
                    }
                    // match against the full "first last" name as well
                    if (name.length() > 0) {
                        if (name.contains(s))
                            filteredArrList.add(data);
                        continue;
                    }

                }

                results.count = filteredArrList.size();
                results.values = filteredArrList;
                return results;
            }
        };
        mStringAdd = TranslationsDataHelper.getInstance(mContext).getTranslation("add", "Add").getValue();
        // A missing key turns into "#null", and Color.parseColor then throws
        // IllegalArgumentException. Any failure resets both colors to the fixed fallback pair,
        // even if the background value alone parsed correctly.
        try {
            mBtnBgColor = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleBack"));
            mBtnTextColor = Color.parseColor("#" + IntranetDashboardFragment.CONFIGS.get("IntraColorTitleText"));
        } catch (Exception e) {
            mBtnBgColor = 0xFF0101BC;
            mBtnTextColor = 0xFFFFFFFF;
        }
        mBtnConerRadius = (int) Utils.convertDpToPixel(5, context);
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        // Uses a ViewHolder: lookups and styling that are the same for every row run only when a
        // row is first inflated. Recycled rows reuse the holder stored in the view tag.
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_intranet_mycontact, arg2, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvCompany = (TextView) view.findViewById(R.id.tv_company);
            holder.tvCategoryName = (TextView) view.findViewById(R.id.tv_categoryname);
            holder.tvFunction = (TextView) view.findViewById(R.id.tv_funtion);
            holder.imvPhoto = (ImageView) view.findViewById(R.id.img_photo);
            holder.btnEmail = view.findViewById(R.id.btn_email);
            holder.btnPhone = view.findViewById(R.id.btn_phone);
            holder.btnPhone2 = view.findViewById(R.id.btn_phone2);
            holder.btnMessage = view.findViewById(R.id.btn_message);
            holder.btnSMS = view.findViewById(R.id.btn_sms);
            holder.btnRemove = view.findViewById(R.id.btn_remove);
            holder.btnAdd = (Button) view.findViewById(R.id.btn_add);
            holder.btnAdd.setText(mStringAdd);
            holder.btnAdd.setTextColor(mBtnTextColor);
            holder.btnAdd.setBackgroundDrawable(Utils.createRoundedConerDrawable(mBtnBgColor, mBtnConerRadius));
            holder.tvName.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvCategoryName.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvFunction.setTextColor(Utils.getIntranetTextColor(mContext));
            holder.tvCompany.setTextColor(Utils.getIntranetTextColor(mContext));

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every optional view below is set to VISIBLE or GONE on each bind. A recycled row would
        // otherwise keep the visibility left over from the contact it showed before.
        IntranetContact item = getItem(position);
        // Joins the names with a space only after a non-empty first name. For example, "Ann" and
        // "Lee" give "Ann Lee", "Ann" alone gives "Ann ", and "Lee" alone gives "Lee".
        String name = TextUtils.isEmpty(item.getFirstName()) ? "" : item.getFirstName() + " ";
        name += TextUtils.isEmpty(item.getLastName()) ? "" : item.getLastName();
        holder.tvName.setText(name);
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
        holder.tvCompany.setText(TextUtils.isEmpty(item.getCompany()) ? "" : item.getCompany());
        // Clears the recycled row's previous photo before the asynchronous load starts for this
        // contact.
        holder.imvPhoto.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(item.getPhoto(), holder.imvPhoto, mOptions);
        // The second phone button appears only when tel2 is non-empty and the "IntraContacIstTel"
        // flag is "true". The same flag also controls the main phone button.
        if (!TextUtils.isEmpty(item.getTel2())) {
            if ("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContacIstTel"))) {
                holder.btnPhone2.setVisibility(View.VISIBLE);
            } else {
                holder.btnPhone2.setVisibility(View.GONE);
            }
            // Click handlers call getItem(position) when clicked rather than holding the bound
            // item, so they read from whatever visible list is current at that moment. If no app
            // can handle the dial intent, the exception is swallowed and nothing happens.
            holder.btnPhone2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:" + getItem(position).getTel2()));
                        mContext.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            holder.btnPhone2.setVisibility(View.GONE);
        }
        // The SMS and main phone buttons both depend on a non-empty tel, and each also has its own
        // CONFIGS flag.
        if (!TextUtils.isEmpty(item.getTel())) {
            if ("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContactIsSMS"))) {
                holder.btnSMS.setVisibility(View.VISIBLE);
            } else {
                holder.btnSMS.setVisibility(View.GONE);
            }
            if ("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContacIstTel"))) {
                holder.btnPhone.setVisibility(View.VISIBLE);
            } else {
                holder.btnPhone.setVisibility(View.GONE);
            }
            holder.btnSMS.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.setData(Uri.parse("smsto:" + getItem(position).getTel()));
                        mContext.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });
            holder.btnPhone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:" + getItem(position).getTel()));
                        mContext.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            holder.btnSMS.setVisibility(View.GONE);
            holder.btnPhone.setVisibility(View.GONE);
        }
        // The in-app message button needs both the "IntraContactIsMessage" flag and a non-empty
        // device type on the contact.
        if ("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContactIsMessage"))) {
            if (!TextUtils.isEmpty(item.getDeviceType())) {
                holder.btnMessage.setVisibility(View.VISIBLE);
                holder.btnMessage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens PostMessageActivity and passes the contact as the "contact" extra.
                        Intent intent = new Intent(mContext, PostMessageActivity.class);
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
        // The email button needs both the "IntraContactIsMail" flag and a non-empty email address.
        if ("true".equals(IntranetDashboardFragment.CONFIGS.get("IntraContactIsMail"))) {
            if (!TextUtils.isEmpty(item.getEmail())) {
                holder.btnEmail.setVisibility(View.VISIBLE);
                holder.btnEmail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_SEND with the message/rfc822 type asks for an email client,
                            // with the recipient prefilled from the contact.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getItem(position).getEmail()});
                            intent.setType("message/rfc822");
                            mContext.startActivity(intent);
                        } catch (Exception exception) {
                        }
                    }
                });
            } else {
                holder.btnEmail.setVisibility(View.GONE);
            }
        } else {
            holder.btnEmail.setVisibility(View.GONE);
        }
        // Only reports the contact and its position in the visible list to the listener. The
        // adapter's lists change only when remove() is called.
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mListenter != null) {
                    mListenter.onRemoveContact(getItem(position), position);
                }
            }
        });
        // Opens the system contact editor, prefilled with this contact's email, both phones, name,
        // job title, company and postal address.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                IntranetContact item = getItem(position);
                intent
                        .putExtra(ContactsContract.Intents.Insert.EMAIL, item.getEmail())
                        .putExtra(ContactsContract.Intents.Insert.PHONE, item.getTel())
                        .putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, item.getTel2())
                        .putExtra(ContactsContract.Intents.Insert.NAME, item.getFirstName() + " " + item.getLastName())
                        .putExtra(ContactsContract.Intents.Insert.JOB_TITLE, item.getFunction())
                        .putExtra(ContactsContract.Intents.Insert.COMPANY, item.getCompany())
                        .putExtra(ContactsContract.Intents.Insert.POSTAL, item.getAddress());
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        return mVisibleContact.size();
    }

    @Override
    public IntranetContact getItem(int pos) {
        return mVisibleContact.get(pos);
    }

    /**
     * Always 0, so rows have no stable IDs.
     */
    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * List.remove(Object) drops the first element equal to the contact from each list. While both
     * fields still refer to the same list, the second call runs on that same list again.
     */
    public void remove(IntranetContact contact) {
        mAllContact.remove(contact);
        mVisibleContact.remove(contact);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvCompany;
        TextView tvCategoryName;
        ImageView imvPhoto;
        View btnMessage;
        View btnEmail;
        View btnPhone;
        View btnSMS;
        View btnPhone2;
        View btnRemove;
        Button btnAdd;
        TextView tvFunction;

    }

    /**
     * Callbacks supplied by the host. onRemoveContact receives the contact and its position in the
     * visible list.
     */
    public interface OnViewClickListenter {
        public void onRemoveContact(IntranetContact member, int position);

        public void onSendMessage(IntranetContact member, int position);
    }

}
