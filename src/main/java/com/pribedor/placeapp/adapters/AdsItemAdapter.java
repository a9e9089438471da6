/*
 * Fills list rows for the ads of one sub-theme: each row shows the ad title, the theme title as
 * subtitle, an optional price with a configured currency suffix, the creation date in a
 * language-dependent format and a thumbnail loaded asynchronously. Colours, currency and date
 * format are read once in the constructor and reused for every row. Rows are recycled through
 * convertView, so getView sets every field on each call.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdsItemAdapter extends BaseAdapter {
	private List<AdsItem> lst;
	private LayoutInflater inflater;
	private SubTheme mTheme;
	protected Context context;
	private DisplayImageOptions options;
	@SuppressLint("SimpleDateFormat") private SimpleDateFormat mDateFormater;
	/**
	 * Always overwritten by initConfigs, either from config or from the color_blue resource.
	 */
	private int mTextColor=Color.WHITE;
	private String mSCurrency;

	public AdsItemAdapter(Context act, List<AdsItem> lst, SubTheme theme)  {
		this.context = act;
		this.lst = lst;
		this.mTheme=theme;
		inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default)
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.displayer(new SimpleBitmapDisplayer()).build();
		initConfigs();
		// The session language defaults to "fr"; "en" gets a month-first pattern and any other
		// language a day-first one, with month names in that language's locale.
		String language=new SessionManager(act).getLanguage("fr");
		if("en".equals(language)){
			mDateFormater=new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
		}else{
			mDateFormater=new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		}
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		return lst!=null ?  lst.size() : 0;
	}

	@Override
	public AdsItem getItem(int position) {
		// No bounds check; position must be below getCount and lst must be non-null.
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; the child views are looked up again on
		// every call.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_store_item, parent,false);
		}
		AdsItem item=getItem(position);
		TextView tvTite=(TextView)convertView.findViewById(R.id.tv_title);
		TextView tvIntroduce=(TextView)convertView.findViewById(R.id.tv_introduce);
		TextView tvPrice=(TextView)convertView.findViewById(R.id.tv_price);
		TextView tvShipping=(TextView)convertView.findViewById(R.id.tv_shipping);
		ImageView imv=(ImageView)convertView.findViewById(R.id.imv);
		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvIntroduce.setText(mTheme.getTitle());
        tvIntroduce.setTextColor(mTextColor);
		// Price must be a non-empty decimal above zero to be shown; a non-numeric string is
		// treated as no price.
		if(item.getPrice()!=null && item.getPrice().length()>0 && parsePrice(item.getPrice())>0){
			// The raw string is shown, not the parsed value: "12,50" with the default currency "$"
			// becomes "12,50$", while "0" or "abc" parse to 0 and hide the price.
			tvPrice.setText(item.getPrice()+mSCurrency);
			// Set back to visible because a recycled row may have had its price hidden.
			tvPrice.setVisibility(TextView.VISIBLE);
            tvPrice.setTextColor(mTextColor);
		}else{
			tvPrice.setVisibility(TextView.GONE);
		}
		// A TextView marquee only scrolls while the view is selected.
		tvTite.setSelected(true);
		// The creation value is handed to the Date constructor as epoch milliseconds.
		tvShipping.setText(mDateFormater.format(new Date(item.getDateCreated())));
		if (item.getImage()!=null && item.getImage().length()>0) {
			String path_current="http://fr.annonces-host.example/upload/annonce/"+item.getId()+"/"+item.getImage();
			ImageLoader.getInstance().displayImage(path_current, imv,options);

		}
		else{
			// Resetting to the default drawable keeps a recycled row from showing the previous
			// ad's image.
			imv.setImageResource(R.drawable.bg_img_default);
		}
		return convertView;
	}

	/**
	 * Assign ads data
	 * @param lst
	 */
	public void setData(ArrayList<AdsItem> lst) {
		this.lst=lst;
		notifyDataSetChanged();

	}

    /** Parse a price string (a comma separator read as a point), returning 0 when it is not a decimal */
    private static double parsePrice(String price){
        try{
            return Double.parseDouble(price.replace(',', '.'));
        }catch(NumberFormatException e){
            return 0;
        }
    }

    /** Initialize configuration data */
    private void initConfigs(){
        ConfigsDataHelper tAConfigs=ConfigsDataHelper.getInstance(context);
        String value=tAConfigs.getConfig("color_text");
        if(value!=null){
            mTextColor=Color.parseColor("#" + value);
        }else{
            mTextColor=context.getResources().getColor(R.color.color_blue);
        }

        // "$" is the default value passed for the "DeviseSigle" key; it is appended directly after
        // the price text.
        mSCurrency = tAConfigs.getConfig("DeviseSigle","$");
    }
}
