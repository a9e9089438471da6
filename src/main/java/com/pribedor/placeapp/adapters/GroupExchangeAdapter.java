/*
 * Renders a list of FormExchange messages as rows of item_exchange, each showing who sent it
 * (client or operator) with a day/month/year date, an optional text body and an optional
 * underlined file link. The constructor resolves the translated labels once through
 * TranslationsDataHelper. getView reuses row views through a ViewHolder kept in the view tag, so
 * each bind has to reset every widget that an earlier item may have changed. Tapping the file link
 * passes the item's file string to an ACTION_VIEW intent.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GroupExchangeAdapter extends ArrayAdapter<FormExchange> {

    /**
     * One formatter serves every row; no locale or time zone is passed, so the device defaults
     * apply. The pattern gives a zero-padded day and month and a four-digit year.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Applied to the three text views only when a row is first inflated, because recycled rows
     * already carry it.
     */
    private int mTextColor;
    private String mStringMe;
    private String mStringOperator;
    private String mStringFile;

    public GroupExchangeAdapter(Context context, List<FormExchange> forms, String groupId, int textColor) {
        super(context, R.layout.item_exchange, forms);

        mTextColor = textColor;

        // Labels are looked up by key once here rather than on every bind.
        TranslationsDataHelper taTranslation = TranslationsDataHelper.getInstance(getContext());
        mStringMe = taTranslation.getTranslation("me", "Me").getValue();
        mStringOperator = taTranslation.getTranslation("operator", "Operator").getValue();

        mStringFile = taTranslation.getTranslation("item_file", "No File").getValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only new rows are inflated and colored; a recycled row gets its holder back from the
        // tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_exchange, parent, false);

            holder = new ViewHolder();

            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_exchange_date);
            holder.tvDate.setTextColor(mTextColor);
            holder.tvFile = (TextView) convertView.findViewById(R.id.tv_exchange_file);
            holder.tvFile.setTextColor(mTextColor);
            holder.tvText = (TextView) convertView.findViewById(R.id.tv_exchange_text);
            holder.tvText.setTextColor(mTextColor);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FormExchange item = getItem(position);

        // Set User info
        String text;
        // The sender prefix depends only on isClient, e.g. a client item shows the "me" label, a
        // space, then the formatted date.
        if (item.isClient())
            text = mStringMe;
        else
            text = mStringOperator;

        // The Date constructor reads getDate() as epoch milliseconds.
        holder.tvDate.setText(text + " " + mDateFormater.format(new Date(item.getDate())));

        // text
        if (TextUtils.isEmpty(item.getText())) {
            // Hiding the view when the text is empty or null stops a recycled row from still
            // showing the text of a previous item.
            holder.tvText.setVisibility(View.GONE);
        } else {
            holder.tvText.setVisibility(View.VISIBLE);
            holder.tvText.setText(item.getText());
        }

        // file
        if (TextUtils.isEmpty(item.getFile())) {
            holder.tvFile.setVisibility(View.GONE);
            // The listener is cleared so that a recycled row with no file cannot open the file of
            // an earlier item.
            holder.tvFile.setOnClickListener(null);
        } else {
            // The underline tags make the translated label look like a link; the file string
            // itself is never shown.
            holder.tvFile.setText(Html.fromHtml("<u>" + mStringFile + "</u>"));
            holder.tvFile.setVisibility(View.VISIBLE);

            holder.tvFile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent;
                    // The item is read again at click time by the position captured when the row
                    // was bound.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getItem(position).getFile()));

                    // If no activity can handle the URI, startActivity throws, and the exception
                    // message is shown in a toast instead.
                    try {
                        getContext().startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the three view lookups so that recycled rows skip findViewById.
     */
    private class ViewHolder {

        private TextView tvDate;
        private TextView tvText;
        private TextView tvFile;
    }

}
