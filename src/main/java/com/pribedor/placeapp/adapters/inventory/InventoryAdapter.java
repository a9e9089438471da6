/*
 * Shows inventory lines in a RecyclerView and lets the user edit them in place. Each row shows the
 * box, item code, date and time of the count, a quantity and a checkbox. For items whose
 * isTournant is false, tapping the checkbox marks the line updated and tapping the quantity opens
 * an input dialog. Both edits change the item in the list, write the change to the database
 * through InventoryTableAdapter, then refresh the view. isTournant items always show quantity "1",
 * and both edits skip them.
 */
package com.pribedor.placeapp.adapters.inventory;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.dialogs.inventory.InventoryInputDialog;
import com.pribedor.placeapp.objects.inventory.Inventory;
import com.pribedor.placeapp.utils.InventoryUtils;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.ViewHolder> {

    List<Inventory> mData;
    /**
     * Item whose quantity dialog is open; the dialog callback reads this field, so it always holds
     * the last tapped row.
     */
    Inventory mSelectedItem;
    SimpleDateFormat mDateFormatter = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * "H" gives a 24-hour hour without padding, e.g. 9:05 or 17:30.
     */
    SimpleDateFormat mTimeFormatter = new SimpleDateFormat("H:mm");
    OnItemClickListener mListener;

    public InventoryAdapter(List<Inventory> data, OnItemClickListener listener) {
        this.mData = data;
        mListener = listener;
    }

    public Inventory getItem(int position) {
        return mData.get(position);
    }

    /**
     * Returns the live list, so the edits made here are visible to the caller.
     */
    public List<Inventory> getData() {
        return mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_inventory_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Inventory item = mData.get(position);
        holder.tvTitle.setText(item.getBox());
        holder.tvDescription.setText(item.getItemCode());
        // getDateInventory is read as epoch milliseconds, and one Date feeds both the date and
        // time fields.
        Date date = new Date(item.getDateInventory());
        holder.tvDate.setText(mDateFormatter.format(date));
        holder.tvTime.setText(mTimeFormatter.format(date));
        // For isTournant items the checkbox reflects conformity; for the others it reflects
        // whether the line was edited through the checkbox or the quantity dialog.
        if(item.isTournant()){
            holder.icCheckbox.setSelected(item.isConformity());
        }else{
            holder.icCheckbox.setSelected(item.isUpdated());
        }
        if(item.isTournant()) {
            // isTournant rows always show "1" with a transparent background, so they look
            // read-only.
            holder.tvQuantity.setText("1");
            holder.tvQuantity.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.tvQuantity.setSelected(true);

            // A whole-valued quantity drops its decimal part, e.g. 3.0 equals (int) 3 and shows
            // "3"; 2.5 fails the test and is formatted by InventoryUtils.toString.
            if(item.getQuantity() == (int)item.getQuantity()){
                holder.tvQuantity.setText(String.valueOf((int)item.getQuantity()));
            } else{
                holder.tvQuantity.setText(String.valueOf(InventoryUtils.toString(item.getQuantity())));
            }

            // The edit-box background marks the quantity as tappable.
            holder.tvQuantity.setBackgroundResource(android.R.drawable.editbox_background_normal);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View icCheckbox;
        TextView tvTitle;
        TextView tvDescription, tvDate, tvTime, tvQuantity;
        public ViewHolder(View v) {
            super(v);
            icCheckbox = v.findViewById(R.id.ic_checkbox);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvDescription = (TextView) v.findViewById(R.id.tv_description);
            tvDate = (TextView) v.findViewById(R.id.tv_date);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvQuantity = (TextView) v.findViewById(R.id.tv_quantity);

            // The listener is checked when each holder is created, and row clicks are only wired
            // if it is non-null at that moment.
            if (mListener != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onItemClick(getLayoutPosition());
                    }
                });
            }

            icCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Inventory item = mData.get(getLayoutPosition());
                    // One-way: an already updated line is left alone, so this tap cannot clear the
                    // checkbox, and isTournant lines are skipped.
                    if(!item.isUpdated() && !item.isTournant()) {
                        item.setUpdated(true);
                        // Persists conformity as true, keyed by item and store code, and keeps the
                        // existing comment; then only this row is redrawn.
                        InventoryTableAdapter.getInstance(v.getContext()).updateConformity(item.getItemCode(), item.getStoreCode(), true, item.getComment());
                        notifyItemChanged(getLayoutPosition());
                    }
                }
            });

            tvQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept in the field so the dialog callback, which runs later, edits this same
                    // item.
                    mSelectedItem = mData.get(getLayoutPosition());
                    if(!mSelectedItem.isTournant()) {
                        String quantity;
                        // Same whole-number test as in onBindViewHolder, used to prefill the
                        // dialog, e.g. 4.0 prefills "4".
                        if(mSelectedItem.getQuantity() == (int)mSelectedItem.getQuantity()){
                            quantity = String.valueOf((int)mSelectedItem.getQuantity());
                        } else{
                            quantity = String.valueOf(InventoryUtils.toString(mSelectedItem.getQuantity()));
                        }
                        // The title text doubles as the input hint, the current quantity is
                        // prefilled, and the false argument refuses empty input.
                        final MaterialDialog.Builder builder = new MaterialDialog.Builder(v.getContext())
                                .title(TranslationsDataHelper.getInstance(v.getContext()).getTranslation("max_quantity", "Quantity").getValue())
                                .input(TranslationsDataHelper.getInstance(v.getContext()).getTranslation("max_quantity", "Quantity").getValue(), quantity, false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        double quantity;
                                        // Input with a "." is parsed as a decimal, anything else
                                        // as a whole number. Input that does not parse, such as
                                        // "1,5", is ignored.
                                        try {
                                            if(input.toString().contains(".")){
                                                quantity = Double.parseDouble(input.toString());
                                            } else{
                                                // Whole-number input is parsed as a long and widened
                                                // to double, e.g. "12" becomes 12.0 and later shows
                                                // as "12".
                                                quantity = Long.parseLong(input.toString());
                                            }
                                        } catch (NumberFormatException e) {
                                            return;
                                        }

                                        // Memory and database are updated together, and the line
                                        // is then marked updated, so its checkbox shows selected
                                        // on the next bind; notifyDataSetChanged redraws all rows.
                                        mSelectedItem.setQuantity(quantity);
                                        InventoryTableAdapter.getInstance(dialog.getContext()).updateQuantity(mSelectedItem.getItemCode(), mSelectedItem.getStoreCode(), quantity, mSelectedItem.getComment());
                                        mSelectedItem.setUpdated(true);
                                        notifyDataSetChanged();
                                    }
                                }).negativeText(TranslationsDataHelper.getInstance(v.getContext()).getTranslation("max_cancel", "Cancel").getValue()).positiveText(TranslationsDataHelper.getInstance(v.getContext()).getTranslation("max_statut_ok", "OK").getValue());

                        new InventoryInputDialog(builder).show();
                    }
                }
            });
        }
    }

    /**
     * Row click callback, receiving the layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
