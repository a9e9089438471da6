package com.pribedor.placeapp.adapters.crm;

import android.content.Context;

import com.pribedor.placeapp.objects.crm.Contact;

import java.util.ArrayList;

/**
 * Contacts of a company, shown as the contacts of a project are.
 */
public class CRMCompanyContactAdapter extends CRMProjectContactAdapter {

    /**
     * No behaviour of its own; every row is bound by CRMProjectContactAdapter.
     */
    public CRMCompanyContactAdapter(Context context, ArrayList<Contact> list) {
        super(context, list);
    }
}
