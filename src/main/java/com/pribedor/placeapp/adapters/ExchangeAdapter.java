/*
 * Binds form exchange messages to rows showing a sender label with the date, optional text, and an
 * optional underlined file name. Tapping the file name builds its URL with
 * FormReviewQuestionsActivity.getFormFileUrl from the file and the response ID. It then opens that
 * URL with an ACTION_VIEW intent; any launch error is shown as a long toast. The text color passed
 * to the constructor is applied once, when each row view is inflated.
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

import com.pribedor.placeapp.activities.FormReviewQuestionsActivity;
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExchangeAdapter extends ArrayAdapter<FormExchange> {
	
	private int mTextColor;
	/**
	 * Day/month/year pattern with no time part; one instance is reused for every row.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	private String mStringMe;
	private String mStringOperator;
    /**
     * Combined with each item's file name to build the file URL at click time.
     */
    private String responseId;
    private String mStringFile;

	public ExchangeAdapter(Context context, List<FormExchange> events, String responseId, int textColor) {
		super(context, R.layout.item_exchange, events);
		this.responseId = responseId;
		this.mTextColor = textColor;
		
		TranslationsDataHelper taTranslation = TranslationsDataHelper.getInstance(getContext());
		mStringMe = taTranslation.getTranslation("me", "Me").getValue();
		mStringOperator = taTranslation.getTranslation("operator", "Operator").getValue();
        mStringFile = taTranslation.getTranslation("item_file", "No File").getValue();
	}
	
	private class ViewHolder {
		private TextView tvDate;
		private TextView tvText;
		private TextView tvFile;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Colors are set only at inflation because they are the same for every row of this
		// adapter.
		if(convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_exchange, parent, false);
			holder = new ViewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_exchange_date);
			holder.tvDate.setTextColor(mTextColor);
			holder.tvFile = (TextView) convertView.findViewById(R.id.tv_exchange_file);
			holder.tvFile.setTextColor(mTextColor);
			holder.tvText = (TextView) convertView.findViewById(R.id.tv_exchange_text);
			holder.tvText.setTextColor(mTextColor);
			
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		
		FormExchange item = getItem(position);
		
		String sender;
		// Client messages are labelled with the translated "Me", all others with "Operator"; the
		// date is read as epoch milliseconds through new Date(long).
		if(item.isClient())
			sender = mStringMe;
		else
			sender = mStringOperator;

		holder.tvDate.setText(sender + " " + mDateFormater.format(new Date(item.getDate())));

		// Visibility is set in both branches because a recycled row may still hold the previous
		// item's state.
		if(TextUtils.isEmpty(item.getText())) {
			holder.tvText.setVisibility(View.GONE);
		}
		else {
			holder.tvText.setVisibility(View.VISIBLE);
			holder.tvText.setText(item.getText());	
		}
		
		if(TextUtils.isEmpty(item.getFile())) {
			// The listener is cleared so a recycled row cannot open a previous item's file.
			holder.tvFile.setOnClickListener(null);
			holder.tvFile.setVisibility(View.GONE);
		}
		else {
			holder.tvFile.setVisibility(View.VISIBLE);
			// The file name is underlined by wrapping it in an HTML <u> tag and parsing it.
			holder.tvFile.setText(Html.fromHtml("<u>"+item.getFile()+"</u>"));
			holder.tvFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // The item is fetched again by position when clicked.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(FormReviewQuestionsActivity.getFormFileUrl(getItem(position).getFile(), responseId)));
                    // Any exception from the launch, such as no app able to view the URL, is
                    // caught and its message shown as a toast.
                    try {
                        getContext().startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
				}
			});
		}
		
		return convertView;
	}
}
