/*
 * Binds Event objects to vertical cards with a title, an optional remote photo and an HTML
 * description. Photos load through Universal Image Loader with one shared option set. Once a
 * bitmap arrives, the view's height is recomputed from the bitmap's aspect ratio. Descriptions
 * longer than 150 characters are cut and followed by a translated "display more" label; tapping
 * the label swaps in the full text. Row taps are passed by position to the OnItemClickListener
 * given at construction.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.HtmlImageGetter;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

public class EventVerticalAdapter extends ArrayAdapter<Event> {
	
	/**
	 * Shared by every row: memory and disk caching, power-of-two downsampling, and one placeholder
	 * for loading, failure and empty URIs.
	 */
	private DisplayImageOptions mOptions;
	private OnItemClickListener mListener;
    /**
     * Placeholder height, 128 dp converted to pixels, applied before each load so a recycled row
     * does not keep the previous image's height.
     */
    private int defaultImageHeight;
	 
	/**
	 * Translated label appended after a truncated description; the part after an optional "..."
	 * becomes the clickable link.
	 */
	private String textDisplayMore;

	public EventVerticalAdapter(Context context, List<Event> homes, OnItemClickListener listener) {
		super(context, R.layout.event_item_vertical, homes);
        mOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .showImageOnLoading(R.drawable.bg_default_vertical_image)
		.showImageOnFail(R.drawable.bg_default_vertical_image)
		.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
		.displayer(new SimpleBitmapDisplayer())
		.build();
        
        // Clears the image loader's whole in-memory cache every time an adapter is created, not
        // only this adapter's images.
        ImageLoader.getInstance().clearMemoryCache();
		
		textDisplayMore = TranslationsDataHelper.getInstance(context).getTranslation("display_more", "Display more").getValue();

        defaultImageHeight = (int) Utils.convertDpToPixel(128,context);
        mListener = listener;
	}
	 
	private class ViewHolder {
        ImageView photoImageView;
        TextView tvTitle;
        TextView tvDescription;
    }
	 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		// Inflates and looks up the child views once per new row, keeping them in a ViewHolder
		// stored as the view's tag.
		if (convertView == null) { 
            convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.event_item_vertical, parent, false);
            holder = new ViewHolder();
            
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		Event item = getItem(position);
        holder.tvTitle.setText(item.getTitle());


        // Rows without a photo hide the image; visibility is changed only when it differs from the
        // wanted state.
        if(TextUtils.isEmpty(item.getPhoto())) {
            if(holder.photoImageView.getVisibility() != View.GONE)
                holder.photoImageView.setVisibility(View.GONE);
        }else {
            if(holder.photoImageView.getVisibility() != View.VISIBLE)
                holder.photoImageView.setVisibility(View.VISIBLE);

            // Resets the size to full width by the default height before loading, because a
            // recycled view may carry a previous image's height.
            ViewGroup.LayoutParams params = holder.photoImageView.getLayoutParams();
            params.height = defaultImageHeight;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.photoImageView.setLayoutParams(params);
            holder.photoImageView.requestLayout();

            // The image URL is built from the event ID and its photo file name.
            String url = "http://fr.content.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
            ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
                    // Resize the view to keep the loaded image's aspect ratio
                    view.post(new Runnable() {
                        // Posted to the view so its width is measured before use. For example, a
                        // 720 px wide view and an 800×400 bitmap give a height of 720 × 400 / 800
                        // = 360 px.
                        public void run() {
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = ((int) (view.getWidth() * loadedImage.getHeight() * 1.0f / loadedImage.getWidth()));
                            view.setLayoutParams(params);
                            view.requestLayout();
                        }
                    });

                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });
        }

        // Only the first 150 characters of the raw description string are parsed as HTML, with
        // HtmlImageGetter resolving inline images into the TextView.
        if(item.getDescription().length() > 150) {
            SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(item.getDescription().substring(0, 150), new HtmlImageGetter(holder.tvDescription), null));

            Spannable span = Spannable.Factory.getInstance().newSpannable(textDisplayMore);

            // If the label contains "...", the clickable span starts just after it, so the dots
            // stay plain. For example, "... Display more" gives index 0, start 3, and the span
            // covers " Display more". Without dots the whole label is clickable.
            int start = 0;

            int index = textDisplayMore.indexOf("...");
            if(index >= 0 && index < textDisplayMore.length()) {
                start = index + 3;
            }

            // When tapped, the span re-reads the item at this position, shows its full HTML
            // description, then removes the movement method and clickability.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((TextView)widget).setText(Html.fromHtml(getItem(position).getDescription(), new HtmlImageGetter((TextView) widget), null));
                    ((TextView) widget).setMovementMethod(null);
                    widget.setClickable(false);
                }
            }, start, textDisplayMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(span);

            holder.tvDescription.setText(builder);
            // LinkMovementMethod is what routes touches to the ClickableSpan; without it the
            // "display more" link would not react.
            holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
            holder.tvDescription.setClickable(true);

        }else {
            // Short descriptions are shown whole and the text view is made non-clickable.
            holder.tvDescription.setText(Html.fromHtml(item.getDescription(), new HtmlImageGetter(holder.tvDescription), null));
            holder.tvDescription.setClickable(false);
        }

        // A new listener is set on each bind so the callback receives the row's current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null)
                    mListener.onItemClick(position);
            }
        });

		return convertView;
	}

    /**
     * Callback that receives the adapter position of a tapped card.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
