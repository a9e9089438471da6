/*
 * Binds mixed event and news items to vertical rows: a title, an optional photo, and the HTML
 * description with inline images fetched into the description view. The photo folder depends on
 * the item type. "EV" items load from the event-group folder and all others from the news folder,
 * each followed by the item's ID and photo file name. Every bind installs a new click listener
 * that holds that row's position and forwards taps to the listener given at construction, if that
 * listener is not null.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.utils.HtmlImageGetter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * Lists home events and news vertically with an optional photo and the HTML description; a row tap goes to the
 * listener with the item's position.
 */
public class SliderVerticalAdapter extends ArrayAdapter<EventNews> {

	private DisplayImageOptions mOptions;
	private OnItemClickListener mListener;

	public SliderVerticalAdapter(Context context, List<EventNews> items, OnItemClickListener listener) {
		super(context, R.layout.event_item_vertical, items);
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.bg_default_vertical_image)
				.showImageOnFail(R.drawable.bg_default_vertical_image).build();
		mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item_vertical, parent, false);
		ImageView photo = (ImageView) convertView.findViewById(R.id.img_photo);
		TextView description = (TextView) convertView.findViewById(R.id.tv_description);
		EventNews item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
		// Set on each bind, so a recycled row does not keep the visibility of a previous photo.
		photo.setVisibility(TextUtils.isEmpty(item.getPhoto()) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(item.getPhoto()))
			ImageLoader.getInstance().displayImage("http://fr.media.example/upload/" + ("EV".equals(item.getType()) ? "EventGroup/" : "news/") + item.getId() + "/" + item.getPhoto(), photo, mOptions);
		// A null description becomes empty text; images inside the HTML are fetched by
		// HtmlImageGetter.
		description.setText(Html.fromHtml(item.getDescription() == null ? "" : item.getDescription(), new HtmlImageGetter(description), null));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured when the row is bound, so it matches the list as it was
				// at that bind.
				if (mListener != null)
					mListener.onItemClick(position);
			}
		});
		return convertView;
	}

	/**
	 * Receives the adapter position of the tapped row.
	 */
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}
}
