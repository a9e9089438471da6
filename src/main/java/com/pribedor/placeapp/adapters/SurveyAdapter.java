/*
 * Shows each Survey as a row with a title, a status label and a logo loaded by ImageLoader. A
 * ViewHolder stored as the row's tag lets recycled rows skip repeated view lookups. The
 * constructor resolves the text color and both label strings once, and each row's isEng flag picks
 * which label it shows.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.Survey;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

public class SurveyAdapter extends ArrayAdapter<Survey> {
	/**
	 * Parsed from the color_text config with a hash added in front. When that config is absent,
	 * the fallback here is black, unlike the store adapters.
	 */
	private int mTextColor;
	private String participate;
	private String viewResult;
	private DisplayImageOptions options;

	public SurveyAdapter(Context context, List<Survey> objects) {
		super(context, R.layout.item_survey, objects);

		String value = ConfigsDataHelper.getInstance(context).getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		}
		else {
			mTextColor = Color.BLACK;
		}
		
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		
		TranslationsDataHelper translationsDataHelper = TranslationsDataHelper.getInstance(context);
		// Each label is resolved once here, with a second argument given alongside the key, and
		// then reused for every row.
		participate = translationsDataHelper.getTranslation("participate", "participate").getValue();
		viewResult = translationsDataHelper.getTranslation("view_result", "View Result").getValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_survey, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvViewResult = (TextView) convertView.findViewById(R.id.tv_viewresult);
			// Color is applied only when a row is first inflated. It is the same for every survey
			// and survives recycling.
			holder.tvTitle.setTextColor(mTextColor);
			holder.tvViewResult.setTextColor(mTextColor);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Survey item = getItem(position);
		holder.tvTitle.setText(item.getTitle());
		// If isEng is true the row shows the participate label; if false it shows the view-result
		// label.
		holder.tvViewResult.setText(item.isEng() ? participate : viewResult);
		// The logo value is used as the full image URL. One placeholder covers loading, failure
		// and an empty value.
		ImageLoader.getInstance().displayImage(item.getLogo(), holder.imageView, options);
		
		return convertView;
	}

	/**
	 * Holds the three child views of one row, so rebinding avoids calling findViewById again.
	 */
	private class ViewHolder {
		TextView tvTitle;
		TextView tvViewResult;
		ImageView imageView;
	}

}
