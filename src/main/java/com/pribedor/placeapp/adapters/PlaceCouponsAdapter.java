/*
 * Keeps its own coupon list and overrides getCount and getItem to read from it, giving null to the
 * parent constructor, so row data comes from this list. getView lets the parent build the row.
 * When a title is set, it then writes the title into the city-name view and makes that view
 * visible.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Coupon;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupons of one place (PlaceDetailACDialog): coupon rows as in CouponsAdapter, with the
 * place name on the city line.
 */
public class PlaceCouponsAdapter extends CouponsAdapter {
	private ArrayList<Coupon> mItems = new ArrayList<Coupon>();
	private String mTitle;

	public PlaceCouponsAdapter(Context context, ArrayList<Coupon> coupons) {
		super(context, null);
		// The caller's list is copied in, so later changes to it do not reach the adapter.
		mItems.addAll(coupons);
	}

	public void setData(List<Coupon> coupons) {
		// A fresh copy replaces the list, then the list view redraws.
		mItems = new ArrayList<Coupon>(coupons);
		notifyDataSetChanged();
	}

	public void setTitle(String placeTitle) {
		mTitle = placeTitle;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Coupon getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		v = super.getView(position, v, parent);
		// With no title set, the city line stays as the parent built it.
		if (mTitle != null) {
			TextView tvCityName = (TextView) v.findViewById(R.id.tv_city_name);
			tvCityName.setText(mTitle);
			tvCityName.setVisibility(View.VISIBLE);
		}
		return v;
	}
}
