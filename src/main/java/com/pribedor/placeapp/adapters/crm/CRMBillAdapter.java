/*
 * Renders ProjectBill rows in a RecyclerView showing reference, validation date and a
 * status-tinted icon, reusing the item_crm_quote layout. A tap anywhere on the row is reported
 * through the constructor's OnItemClickListener. The row's layout_view is hidden on every bind,
 * and its "view" label is translated.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.ProjectBill;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CRMBillAdapter extends RecyclerView.Adapter<CRMBillAdapter.ViewHolder> {

	List<ProjectBill> mData;
	Context mContext;
	OnItemClickListener mListener;
	/**
	 * Formats validation dates as day/month/year with default-locale rules.
	 */
	SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");

	public CRMBillAdapter(Context mContext, List<ProjectBill> mData, OnItemClickListener listener) {

		this.mData = mData;
		this.mContext = mContext;
		this.mListener = listener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvDevisReference, tvDevisDateEmission, mTvView;
		ImageView imgIcon;
		View mView;

		public ViewHolder(View itemView) {
			super(itemView);
			tvDevisReference = (TextView) itemView.findViewById(R.id.tv_reference);
			tvDevisDateEmission = (TextView) itemView.findViewById(R.id.tv_date_emission);
			imgIcon = (ImageView) itemView.findViewById(R.id.rd_button);
			mView = itemView.findViewById(R.id.layout_view);
			mTvView = (TextView) itemView.findViewById(R.id.tv_view);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null){
						// getLayoutPosition is read when the click happens, so the index reflects
						// the row's current place in the layout rather than a value captured at
						// bind time.
						mListener.onItemClick(getLayoutPosition());
					}
				}
			});
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_quote, parent, false);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		ProjectBill item = mData.get(position);

		// Hidden on every bind, so no recycled holder ever shows it.
		holder.mView.setVisibility(View.GONE);
		// The label is looked up by the "view" key, with "View" as the fallback value.
		holder.mTvView.setText(TranslationsDataHelper.getInstance(mContext).getTranslation("view", "View").getValue());
		holder.tvDevisReference.setText(item.getReference());
		holder.tvDevisDateEmission.setText(formater.format(new Date(item.getValidateDate())));

		// Statuses 1 to 6 each get their own fixed tint, applied with SRC_IN so the icon keeps its
		// shape but takes that colour. Any other status leaves whatever filter the holder already
		// had.
		if (item.getStatus() == 1) {
			holder.imgIcon.setColorFilter(Color.parseColor("#F8AD39"), PorterDuff.Mode.SRC_IN);
		} else if (item.getStatus() == 2) {
			holder.imgIcon.setColorFilter(Color.parseColor("#8BBB6B"), PorterDuff.Mode.SRC_IN);
		} else if (item.getStatus() == 3) {
			holder.imgIcon.setColorFilter(Color.parseColor("#EA0F00"), PorterDuff.Mode.SRC_IN);
		} else if (item.getStatus() == 4) {
			holder.imgIcon.setColorFilter(Color.parseColor("#4340E1"), PorterDuff.Mode.SRC_IN);
		} else if (item.getStatus() == 5) {
			holder.imgIcon.setColorFilter(Color.parseColor("#A0A0A0"), PorterDuff.Mode.SRC_IN);
		} else if (item.getStatus() == 6) {
			holder.imgIcon.setColorFilter(Color.parseColor("#6097CF"), PorterDuff.Mode.SRC_IN);
		}
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	public interface OnItemClickListener{
		public void onItemClick(int position);
	}
}
