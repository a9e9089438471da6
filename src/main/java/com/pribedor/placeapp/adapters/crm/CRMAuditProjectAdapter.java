/*
 * Shows AuditProject names in a RecyclerView and reports taps on a row as the bound position
 * through an optional IOnItemClicklistener. replaceData swaps in a new list and triggers a full
 * rebind.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.AuditProject;
import com.sollatra.cemacsf.R;

import java.util.List;

public class CRMAuditProjectAdapter extends RecyclerView.Adapter<CRMAuditProjectAdapter.ViewHolder> {

	List<AuditProject> mData;
	Context mContext;

	private IOnItemClicklistener mOnClickListener;

	public CRMAuditProjectAdapter(Context mContext, List<AuditProject> mData) {
		this.mData = mData;
		this.mContext = mContext;
	}
	
	/**
	 * The reference is replaced, not copied, so later changes to data are seen by the adapter
	 * without another notify call.
	 */
	public void replaceData(List<AuditProject> data){
		this.mData = data;
		notifyDataSetChanged();
	}

	public void setItemListener(IOnItemClicklistener listener){
		// The field is read at click time, so a listener set after rows are bound still receives
		// their clicks.
		mOnClickListener = listener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvAuditProjectName;

		public ViewHolder(View itemView) {
			super(itemView);
			tvAuditProjectName = (TextView) itemView.findViewById(R.id.tv_audit_project_name);
			// Selection is set once when the holder is created. Recycling does not clear it, so
			// binds need not repeat it.
			tvAuditProjectName.setSelected(true);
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

		AuditProject item = mData.get(position);

		holder.tvAuditProjectName.setText(item.getName());
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickListener != null){
					// Reports the position captured at bind time, not the holder's current adapter
					// position.
					mOnClickListener.onItemClick(position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	public interface IOnItemClicklistener{
		void onItemClick(int position);
	}
}
