/*
 * Recycler view adapter that shows one audit form title per row and passes row taps to an optional
 * listener with the bound position. The data list is held by reference and can be swapped with
 * replaceData, which redraws every row. getItem turns a reported position back into its form.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Form;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * Recycler adapter listing audit form titles; clicks report the bound position.
 */
public class CRMAuditFormAdapter extends RecyclerView.Adapter<CRMAuditFormAdapter.ViewHolder> {

	/**
	 * Must not be null: getItemCount and onBindViewHolder use it with no check.
	 */
	List<Form> mData;
	Context mContext;

	private IOnItemClicklistener mOnClickListener;

	public CRMAuditFormAdapter(Context mContext, List<Form> mData) {
		this.mData = mData;
		this.mContext = mContext;
	}
	
	public void replaceData(List<Form> data){
		this.mData = data;
		// Redraws all rows, because no finer change information is given.
		notifyDataSetChanged();
	}

	public Form getItem(int position){
		return mData.get(position);
	}

	public void setItemListener(IOnItemClicklistener listener){
		mOnClickListener = listener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvFormName;

		public ViewHolder(View itemView) {
			super(itemView);
			tvFormName = (TextView) itemView.findViewById(R.id.tv_audit_project_name);
			// Selected once per holder, so the title stays selected across rebinds.
			tvFormName.setSelected(true);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_audit_project, parent, false);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		Form item = mData.get(position);

		holder.tvFormName.setText(item.getTitle());
		
		// A new listener per bind holds that position. The adapter's listener is read at tap time,
		// so a listener set after binding still receives taps.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null){
					mOnClickListener.onItemClick(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// The count comes straight from the current list.
		return mData.size();
	}

	public interface IOnItemClicklistener{
		void onItemClick(int position);
	}
}
