/*
 * Lists ProjectBillLine entries in a RecyclerView, one row per line with name, price, quantity and
 * tax. The price, quantity and tax hint labels are translated on each bind.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.ProjectBillLine;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.List;

public class CRMBillDetailAdapter extends RecyclerView.Adapter<CRMBillDetailAdapter.ViewHolder> {

	List<ProjectBillLine> mData;
	Context mContext;

	public CRMBillDetailAdapter(Context mContext, List<ProjectBillLine> mData) {

		this.mData = mData;
		this.mContext = mContext;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvDevisLineName;
		TextView tvHTPrice;
		TextView tvQuantity;
		TextView tvVat;

		TextView tvHTPriceHint;
		TextView tvQuantityHint;
		TextView tvVatHint;


		public ViewHolder(View itemView) {
			super(itemView);
			tvDevisLineName = (TextView) itemView.findViewById(R.id.tv_devislinename);
			tvHTPrice = (TextView) itemView.findViewById(R.id.tv_ht_price);
			tvQuantity = (TextView) itemView.findViewById(R.id.tv_quantity);
			tvVat = (TextView) itemView.findViewById(R.id.tv_vat);

			tvHTPriceHint = (TextView) itemView.findViewById(R.id.tv_ht_price_hint);
			tvQuantityHint = (TextView) itemView.findViewById(R.id.tv_quantity_hint);
			tvVatHint = (TextView) itemView.findViewById(R.id.tv_vat_hint);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_quote_detail, parent, false);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		ProjectBillLine item = mData.get(position);

		holder.tvDevisLineName.setText(item.getName());
		// The shown price is the + of getPriceFinal() and getPriceUnit() as returned by those
		// getters.
		holder.tvHTPrice.setText(item.getPriceFinal() + item.getPriceUnit());
		holder.tvQuantity.setText(item.getQuantity());
		// The tax value gets a percent sign appended, e.g. 20 shows as "20%".
		holder.tvVat.setText(item.getTax() + "%");

		// Each hint's current text is the translation fallback. On the first bind that is the
		// layout's text; on later binds of a recycled holder it is the value set last time.
		holder.tvHTPriceHint.setText(TranslationsDataHelper.getInstance(mContext).getTranslation("ht_price", holder.tvHTPriceHint.getText().toString()).getValue());
		holder.tvQuantityHint.setText(TranslationsDataHelper.getInstance(mContext).getTranslation("quantity", holder.tvQuantityHint.getText().toString()).getValue());
		holder.tvVatHint.setText(TranslationsDataHelper.getInstance(mContext).getTranslation("vat", holder.tvVatHint.getText().toString()).getValue());
	}

	@Override
	public int getItemCount() {

		return mData.size();
	}

	public interface OnItemClickListener{
		public void onItemClick(int position);
	}
}
