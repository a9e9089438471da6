/*
 * Binds CRM Task items into RecyclerView rows that show team name with action, date and time, and
 * comment. Each row also has remove and add buttons that report the bound position through
 * OnClickActionListener. These buttons are shown only while a network connection exists and the
 * task status is at most 1.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CRMActivitiesAdapter extends RecyclerView.Adapter<CRMActivitiesAdapter.ViewHolder> {

	List<Task> mData;
	Context mContext;

	OnClickActionListener mListener;

	private final SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * NumberFormat.getInstance() returns the default-locale number format, cast here to
	 * DecimalFormat so a pattern can be applied.
	 */
	private final DecimalFormat mTimeFormater = (DecimalFormat) NumberFormat.getInstance();

	public CRMActivitiesAdapter(Context mContext, List<Task> mData, OnClickActionListener listener) {
		this.mData = mData;
		this.mContext = mContext;
		// The "00" pattern zero-pads minutes to two digits, e.g. minute 5 shows as "05".
		mTimeFormater.applyPattern("00");
		mListener = listener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvName, tvTime, tvCommnet;
		ImageView btnRemove, btnAdd;

		public ViewHolder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.tv_title);
			tvTime = (TextView) itemView.findViewById(R.id.tv_time);
			tvCommnet = (TextView) itemView.findViewById(R.id.tv_comment);
			btnAdd = (ImageView) itemView.findViewById(R.id.btn_add);
			btnRemove = (ImageView) itemView.findViewById(R.id.btn_remove);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_activities, parent, false);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		Task item = mData.get(position);

		holder.tvName.setText(item.getTeamName() + " - " + item.getAction());
		// The date and time go into one TextView on two lines. For hour 9 and minute 5 the second
		// line reads "9:05", because the hour itself is not padded.
		holder.tvTime.setText(mDateFormater.format(new Date(item.getActionDate())));
		holder.tvTime.append("\n");
		holder.tvTime.append(item.getHour() + ":" + mTimeFormater.format(item.getMinute()));
		holder.tvCommnet.setText(item.getComment());

		//used to hide btnRemove and btnAdd when offline
		if (Utils.isNetworkConnected(mContext) && item.getStatus() <= 1) {
			// Visibility is reassigned in both branches, so a recycled holder never keeps buttons
			// from a previous task.
			holder.btnRemove.setVisibility(View.VISIBLE);
			holder.btnAdd.setVisibility(View.VISIBLE);
		} else {
			holder.btnRemove.setVisibility(View.GONE);
			holder.btnAdd.setVisibility(View.GONE);
		}

		holder.btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The position passed is the one captured at bind time. The listener is
					// checked for null on each click because it may be null from the constructor.
					mListener.OnClickRemove(position);
				}
			}
		});

		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.OnClickAdd(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	public interface OnClickActionListener{
		void OnClickRemove(int position);
		void OnClickAdd(int position);

	}
}
