/*
 * Shows the lines of a quote, each with a name, price, quantity and tax rate, plus three caption
 * labels that are translated on every bind. The values come from the ProjectQuoteLine at that
 * position. Each caption is looked up through TranslationsDataHelper, passing the key and the
 * caption's current text. The adapter handles no clicks.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.ProjectQuoteLine;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.List;

public class CRMQuoteDetailAdapter extends RecyclerView.Adapter<CRMQuoteDetailAdapter.ViewHolder> {
    List<ProjectQuoteLine> mData;
    Context mContext;


    public CRMQuoteDetailAdapter(Context context, List<ProjectQuoteLine> list) {
        mData = list;
        mContext = context;
    }

    @Override
    public CRMQuoteDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Sets the view that the adapter will use to display the items in the list
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_crm_quote_detail, parent, false);
        ViewHolder vh = new ViewHolder(mView);


        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows index directly into the list given to the constructor.
        ProjectQuoteLine item =mData.get(position);


        holder.tvDevisLineName.setText(item.getName());

        holder.tvHTPrice.setText(item.getPriceFinal()+item.getPriceUnit());
        holder.tvQuantity.setText(item.getQuantity());
        // The tax value is followed by a percent sign, so a tax of 20 shows "20%".
        holder.tvVat.setText(item.getTax()+"%");


        // The hint's current text is passed with the key. On first bind that is the text from the
        // layout. On a recycled row it is the text set by the previous lookup.
        holder.tvHTPriceHint.setText(TranslationsDataHelper.getInstance(mContext).getTranslation("ht_price",holder.tvHTPriceHint.getText().toString()).getValue());
        holder.tvQuantityHint.setText(TranslationsDataHelper.getInstance(mContext).getTranslation("quantity",holder.tvQuantityHint.getText().toString()).getValue());
        holder.tvVatHint.setText(TranslationsDataHelper.getInstance(mContext).getTranslation("vat",holder.tvVatHint.getText().toString()).getValue());

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The name, price, quantity and VAT value views, followed by the three caption views whose
         * text is replaced by translations.
         */
        TextView tvDevisLineName,tvHTPrice,tvQuantity,tvVat,tvHTPriceHint,tvQuantityHint,tvVatHint;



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

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
