/*
 * Shows contacts as single text lines and narrows them with a text filter. The constructor points
 * mData and mFilteredData at the given list. getCount, getItem and getView read only
 * mFilteredData. The filter always searches mData and replaces mFilteredData with its result list.
 * Matching strips accents and lowercases both the query and "first last", so "jose" finds "José
 * Martin".
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class CRMContactAdapter extends ArrayAdapter<Contact> {
    /**
     * mData is the full set the filter searches; mFilteredData is what the list shows, and it is
     * the same list object until the first filter result arrives.
     */
    private List<Contact> mData,mFilteredData;

    public CRMContactAdapter(Context context, List<Contact> data) {
        super(context, R.layout.item_crm_contact, data);
        mData = data;
        mFilteredData = mData;
    }

    @Override
    public int getCount() {
        return mFilteredData.size();
    }

    @Nullable
    @Override
    public Contact getItem(int position) {
        return mFilteredData.get(position);
    }

    /**
     * Calls the superclass first, then also removes the contact from mData so later filtering no
     * longer returns it.
     */
    @Override
    public void remove(Contact object) {
        super.remove(object);
        mData.remove(object);
    }

    @Override
    public void add(Contact object) {
        super.add(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_crm_client, parent, false);
        }
        Contact contact = getItem(position);
        // The text reads "First Last - Company". The company name comes from the linked company
        // object when there is one, and otherwise from the name stored on the contact.
        String value = contact.getFirstName() + " " + contact.getLastName();
        if(contact.getCompany() != null)
            value += " - " + contact.getCompany().getName();
        else
            value += " - " + contact.getCompanyName();
        ((TextView)convertView.findViewById(android.R.id.text1)).setText(value);
        return convertView;
    }

    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new Filter.FilterResults();

            ArrayList<Contact> list = new ArrayList<>();
            // A null or empty query copies all of mData, which brings back the unfiltered list.
            if (constraint != null && constraint.length() > 0) {
                String filter = Utils.removeAccent(constraint.toString()).toLowerCase();
                for (Contact object : mData) {
                    if (Utils.removeAccent(object.getFirstName() + " " + object.getLastName()).toLowerCase().contains(filter)) {
                        list.add(object);
                    }
                }
            }
            else
            {
                list.addAll(mData);
            }

            result.count = list.size();
            result.values = list;
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering. The list is swapped before
            // notifyDataSetChanged so the next getCount and getView calls see the filtered rows.
            mFilteredData = (ArrayList<Contact>)results.values;
            notifyDataSetChanged();
        }
    };

    @NonNull
    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
