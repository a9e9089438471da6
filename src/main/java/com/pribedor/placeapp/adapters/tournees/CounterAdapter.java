/*
 * Binds a list of Counter objects to RecyclerView rows inflated from item_tournee_counter. Each
 * row shows the counter code, description, start and end PK values, reading value and date.
 * onCreateViewHolder inflates a row, and its ViewHolder looks up the six TextViews once, so
 * onBindViewHolder only copies the fields of the item at the given position into them. The
 * constructor keeps the given list by reference, so the host must call the RecyclerView notify
 * methods after changing that list.
 */
package com.pribedor.placeapp.adapters.tournees;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.fragments.tournees.MainFragment;
import com.pribedor.placeapp.objects.tournee.Counter;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CounterAdapter extends RecyclerView.Adapter<CounterAdapter.ViewHolder> {
    List<Counter> mData;
    List<Counter> mSelectedItems = new ArrayList<>();
    OnItemClickListener mListener;
    /**
     * Pattern of two-digit day, two-digit month and four-digit year separated by slashes, built
     * with the default locale and shared by every row this adapter binds.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public CounterAdapter(List<Counter> data, OnItemClickListener listener) {
        mData = data;
        mListener = listener;
    }

    /**
     * Returns the backing object for a row; a position outside the list makes List.get throw.
     */
    public Counter getItem(int position) {
        return mData.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public CounterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CounterAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tournee_counter,
                parent, false));
    }

    @Override
    public void onBindViewHolder(CounterAdapter.ViewHolder holder, int position) {
        Counter item = mData.get(position);
        holder.tvTitle.setText(item.getCounterCode());
        holder.tvDescription.setText(item.getDescription());
        // Every comma in the formatted text becomes a dot, so a value formatted as 12,5 is shown
        // as 12.5; the same conversion is applied to the end value below.
        holder.tvFrom.setText(MainFragment.NUMBER_FORMATTER.format(item.getBeginPK()).replaceAll(",", "."));
        holder.tvTo.setText(MainFragment.NUMBER_FORMATTER.format(item.getEndPK()).replaceAll(",", "."));
        // TextUtils.isEmpty is true for both null and an empty string, so a counter without a
        // reading shows blank text.
        holder.tvReleve.setText(TextUtils.isEmpty(item.getValue()) ? "" : item.getValue());
        // The stored date is passed to Date(long), which reads it as milliseconds since the epoch,
        // then formatted with the day/month/year pattern above.
        holder.tvDate.setText(mDateFormat.format(new Date(item.getDate())));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<Counter> getSelectedStore() {
        return mSelectedItems;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        TextView tvFrom;
        TextView tvTo;
        TextView tvReleve;
        TextView tvDate;

        public ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvDescription = (TextView) v.findViewById(R.id.tv_description);
            tvFrom = (TextView) v.findViewById(R.id.tv_from);
            tvTo = (TextView) v.findViewById(R.id.tv_to);
            tvReleve = (TextView) v.findViewById(R.id.tv_releve);
            tvDate = (TextView) v.findViewById(R.id.tv_time);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks on counter items are not forwarded to the listener
                    if (mListener != null) {
                    }
                }
            });
        }
    }
}
