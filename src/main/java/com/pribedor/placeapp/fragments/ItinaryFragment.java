/*
 * Lists itineraries under an optional header built from the TabItinaryPicture and TabItinaryDesc
 * configs, and opens ItinaryActivity for the one tapped. The list and each itinerary's places are
 * read from local tables first. They are fetched through ItinaryWSControl only when the table is
 * empty, and each response is stored before use. onItemClick records the tapped itinerary in
 * mSelectedItem, and the GET_ITINARY_PLACES response depends on it to store the places and build
 * the intent. Both controls are kept so that onDestroyView can cancel them.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.ItinaryActivity;
import com.pribedor.placeapp.adapters.ItinaryAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.ItinaryPlacesTableAdapter;
import com.pribedor.placeapp.controls.db.ItinaryTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceWSControl;
import com.pribedor.placeapp.controls.ws.ItinaryWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Itinary;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.ScaledImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class ItinaryFragment extends BaseFragment implements
		OnItemClickListener,WebServiceCommunicatorListener {
	private ListView mListView;
	private View mHeaderView;
	private ScaledImageView mImgItinaryPicture;
	private TextView mTvItinaryTitle;
	private List<Itinary> mItems;
	private View mLayoutProgressBar;
	
	private ItinaryWSControl mWSGetItinary;
	private ItinaryWSControl mWSGetItinaryPlaces;
	private ConfigsDataHelper mTAConfigs;
	private SessionManager mSessionManager;
	/**
	 * Set on each tap and read when the places response arrives, so it decides which itinerary the
	 * places are saved under and which one is opened.
	 */
	private Itinary mSelectedItem;
	private TextView mTvNodata;
	
	private LoadingDialog mLoadingDialog;
	private TranslationsDataHelper mTranslationsDataHelper;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_itinary, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}
	@Override
	protected void initComponents() {
		mSessionManager = new SessionManager(getActivity());
		mTranslationsDataHelper = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs =  ConfigsDataHelper.getInstance(getActivity());
		mListView = (ListView) getView().findViewById(R.id.list);
		// Inflated against the list without attaching, then added as a non-selectable header
		// before any adapter is set, which older ListView versions require.
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.itinary_header, mListView, false);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		
		mImgItinaryPicture = (ScaledImageView) mHeaderView.findViewById(R.id.img_tab_intinary_picture);
		mTvItinaryTitle = (TextView) mHeaderView.findViewById(R.id.tv_itinary_title);
		mListView.addHeaderView(mHeaderView,null,false);
		
		mTvNodata.setText(mTranslationsDataHelper.getTranslation("no_event", "No data available").getValue());
		
		mLoadingDialog = new LoadingDialog(getActivity());
		// The user cannot dismiss this dialog; only the places callbacks close it.
		mLoadingDialog.setCancelable(false);
	}

	@Override
	protected void addListener() {
		mListView.setOnItemClickListener(this);
	}

	public void loadData() {
		// Both configs are read by key with no default, so either may come back null.
		String strPic = mTAConfigs.getConfig("TabItinaryPicture");
		String strDesc = mTAConfigs.getConfig("TabItinaryDesc");
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.bg_img_default)
		.showImageOnFail(R.drawable.bg_img_default)
		.showImageForEmptyUri(R.drawable.bg_img_default)
		.displayer(new SimpleBitmapDisplayer()).build();
		
		// The header is removed only when both values are null; if either is present it stays, and
		// each empty part is hidden on its own.
		if(strPic == null && strDesc == null){
			mListView.removeHeaderView(mHeaderView);
		}else{
			if(!TextUtils.isEmpty(strPic)){
				mImgItinaryPicture.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(strPic, mImgItinaryPicture,options,new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// Passes the loaded bitmap's width and height to setScale once the
						// download has finished.
						mImgItinaryPicture.setScale(loadedImage.getWidth(), loadedImage.getHeight());
					}
				});
				
			}else{
				mImgItinaryPicture.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(strDesc)){
				mTvItinaryTitle.setVisibility(View.VISIBLE);
				mTvItinaryTitle.setText(strDesc);
			}else{
				mTvItinaryTitle.setVisibility(View.GONE);
			}
		}
		
		List<Itinary> items = ItinaryTableAdapter.getInstance(getActivity()).getAll();
		// A non-empty table is shown directly with no network call; the service is asked only when
		// nothing is stored.
		if(items.size() == 0){
			mWSGetItinary = new ItinaryWSControl(getActivity(), this);
			mWSGetItinary.getItinaryList(mSessionManager.getAppCode(), mSessionManager.getLanguage("fr"));
		}else{
			setAdapter(items);
		}
	}
	private void setAdapter(List<Itinary> items){
		mItems = items;
		// An empty list only shows the no-data text and keeps whatever adapter was set before.
		if(mItems.size() == 0){
			mTvNodata.setVisibility(View.VISIBLE);
		}else{
			mTvNodata.setVisibility(View.GONE);
			mListView.setAdapter(new ItinaryAdapter(getActivity(), mItems));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// List positions count the header rows. With the header kept, a tap at position 1 maps to
		// mItems index 0. When the header was removed the count is 0, and positions map directly.
		int index = position - mListView.getHeaderViewsCount();
		mSelectedItem = mItems.get(index);
		
		ArrayList<Place> places = ItinaryPlacesTableAdapter.getInstance(getActivity()).getPlaces(mSelectedItem.getId());
		// With no stored places the request is made and the screen opens later from
		// onConnectionDone; otherwise the stored places open it at once.
		if(places.size() == 0){
			mWSGetItinaryPlaces = new ItinaryWSControl(getActivity(), this);
			mWSGetItinaryPlaces.getItinaryPlace(mSessionManager.getAppCode(), mSessionManager.getLanguage(), mSelectedItem.getId());
		}else{
			Intent intent = new Intent(getActivity(), ItinaryActivity.class);
			intent.putExtra("itinary", mSelectedItem);
			intent.putExtra("places", places);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// The itinerary list uses the inline progress layout, while a places request shows the
		// blocking dialog.
		if(flag == WebServiceFlag.GET_ITINARY){
			mLayoutProgressBar.setVisibility(View.VISIBLE);
		}else if(flag == WebServiceFlag.GET_ITINARY_PLACES){
			mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {
		if(flag == WebServiceFlag.GET_ITINARY){
			mLayoutProgressBar.setVisibility(View.GONE);
			// A failed list request shows the no-data text.
			mTvNodata.setVisibility(View.VISIBLE);
		}else if(flag == WebServiceFlag.GET_ITINARY_PLACES){
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		// Hidden for every flag, including the places response, where it was never shown.
		mLayoutProgressBar.setVisibility(View.GONE);
		if(flag == WebServiceFlag.GET_ITINARY){
			// Each parsed itinerary is stored in the table so the next loadData shows it without a
			// request.
			List<Itinary> itinaryList = ItinaryWSControl.parseItinaryList(response);
			for (int i = 0; i < itinaryList.size(); i++) {
				ItinaryTableAdapter.getInstance(getActivity()).add(itinaryList.get(i));
			}
			setAdapter(itinaryList);
		}else if(flag == WebServiceFlag.GET_ITINARY_PLACES){
			mLoadingDialog.dismiss();
			ArrayList<Place> places = GetPlaceWSControl.parsePlaces(response);
			for (int i = 0; i < places.size(); i++) {
				// The loop index is stored with each place as its order within the selected
				// itinerary.
				ItinaryPlacesTableAdapter.getInstance(getActivity()).addPlace(places.get(i), i , mSelectedItem.getId());
			}
			// An empty response stores nothing and opens no screen, which leaves the user on the
			// list.
			if(places.size() > 0){
				Intent intent = new Intent(getActivity(), ItinaryActivity.class);
				intent.putExtra("itinary", mSelectedItem);
				intent.putExtra("places", places);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels any request this fragment started before its views go away.
		if (mWSGetItinary != null) {
			mWSGetItinary.cancel();
		}
		if (mWSGetItinaryPlaces != null) {
			mWSGetItinaryPlaces.cancel();
		}
		super.onDestroyView();
	}
}
