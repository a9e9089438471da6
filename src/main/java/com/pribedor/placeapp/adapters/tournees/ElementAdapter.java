/*
 * Shows a list of Element objects in a RecyclerView, each row giving the parent code and the start
 * and end PK values. The ViewHolder looks up its views once when it is created. It forwards row
 * clicks to the OnItemClickListener with the row's layout position. The host can map that position
 * back to an Element through getItem, which reads the same list the rows are bound from.
 */
package com.pribedor.placeapp.adapters.tournees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.fragments.tournees.MainFragment;
import com.pribedor.placeapp.objects.tournee.Element;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class ElementAdapter extends RecyclerView.Adapter<ElementAdapter.ViewHolder> {
    List<Element> mData;
    List<Element> mSelectedItems = new ArrayList<>();
    OnItemClickListener mListener;

    public ElementAdapter(List<Element> data, OnItemClickListener listener) {
        mData = data;
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public Element getItem(int position) {
        return mData.get(position);
    }

    @Override
    public ElementAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ElementAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tournee_element,
                parent, false));
    }

    @Override
    public void onBindViewHolder(ElementAdapter.ViewHolder holder, int position) {
        Element item = mData.get(position);
        holder.tvTitle.setText(item.getParentCode());
        // The description view is hidden on every bind, so element rows never show it; because
        // holders are reused, any change that shows it for some rows must set the visibility
        // explicitly for all of them here.
        holder.tvDescription.setVisibility(View.GONE);
        // Commas in the formatted PK text are turned into dots, for example 3,25 becomes 3.25,
        // matching the end value on the next line.
        holder.tvFrom.setText(MainFragment.NUMBER_FORMATTER.format(item.getBeginPK()).replaceAll(",", "."));
        holder.tvTo.setText(MainFragment.NUMBER_FORMATTER.format(item.getEndPK()).replaceAll(",", "."));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<Element> getSelectedStore() {
        return mSelectedItems;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        TextView tvFrom;
        TextView tvTo;

        public ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvDescription = (TextView) v.findViewById(R.id.tv_description);
            tvFrom = (TextView) v.findViewById(R.id.tv_from);
            tvTo = (TextView) v.findViewById(R.id.tv_to);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The constructor accepts a null listener, in which case clicks do nothing.
                    // getLayoutPosition is the position as currently laid out, which can briefly
                    // differ from the adapter position while an update is pending.
                    if (mListener != null) {
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }
}
