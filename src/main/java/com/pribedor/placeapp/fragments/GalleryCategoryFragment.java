/*
 * Shows the gallery categories as a list and opens a picture gallery for the one tapped. reload
 * reads categories from the local table first and asks the web service only when that table has
 * none. The reply in onConnectionDone is parsed, replaces the table's contents and is bound to the
 * list, so later loads come from the table. The three connection callbacks switch between the
 * progress bar and the no-data text, and a row tap starts GalleryActivity with that row's
 * category.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.GalleryActivity;
import com.pribedor.placeapp.adapters.GalleryCategoryAdapter;
import com.pribedor.placeapp.controls.db.GalleryCategoriesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.PicturesWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.util.List;

public class GalleryCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener {

    private TextView mTvNodata;
    private ListView mLstView;

    private View mProgressBar;
    private GalleryCategoryAdapter mAdapter;

    /**
     * Holds whatever list was last shown, either from the table or from the parsed reply, and the
     * adapter is built over this same list.
     */
    private List<GalleryCategory> mItems;

    private PicturesWSControl mWSPictures;
    private ConfigsDataHelper mTAConfigs;
    private GalleryCategoriesTableAdapter mTableApdapter;
    private TranslationsDataHelper mTATranslations;

    /**
     * Id read from the "articleid" config and sent along with the category request.
     */
    private String funSpotId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    /**
     * Cache first: a non-empty table list is bound at once; otherwise the list is left as the
     * layout set it until the web reply arrives. It needs initComponents to have set the views and
     * helpers before it runs.
     */
    public void reload() {
        mItems = mTableApdapter.getAll();
        // A null list and an empty list both lead to the web request.
        if (mItems != null && mItems.size() > 0) {
            mAdapter = new GalleryCategoryAdapter(getActivity(), mItems);
            mTvNodata.setVisibility(View.GONE);
            mLstView.setVisibility(View.VISIBLE);
            mLstView.setAdapter(mAdapter);
        } else {
            // The language is always fixed to "fr" here, whatever the session language is.
            mWSPictures.getCategories(funSpotId, "fr");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        // The adapter row at the tapped position is put in the intent, which needs GalleryCategory
        // to be Serializable or Parcelable.
        intent.putExtra("category", mAdapter.getItem(pos));
        getActivity().startActivity(intent);
    }

    @Override
    protected void initComponents() {
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mWSPictures = new PicturesWSControl(getActivity(), this);
        mTableApdapter = new GalleryCategoriesTableAdapter(getActivity());
        funSpotId = mTAConfigs.getConfig("articleid");
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mLstView = (ListView) getView().findViewById(R.id.list);
        mProgressBar = getView().findViewById(R.id.ln_progressbar);
    }

    @Override
    protected void addListener() {
        mLstView.setOnItemClickListener(this);
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        // The text the layout already gives the view is passed as the default, so it stays when no
        // "no_item" translation exists.
        mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
        // The no-data text is hidden as the request starts, so the success path only has to show
        // it again for an empty result.
        mTvNodata.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
        mTvNodata.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);
        if (flag == WebServiceFlag.GET_GALLERY_CATS) {
            mItems = mWSPictures.parseCategories(response);
            // The table is cleared before adding, so it holds only the latest reply and no stale
            // or duplicate rows.
            mTableApdapter.clear();
            for (GalleryCategory item : mItems) {
                mTableApdapter.add(item);
            }

            mAdapter = new GalleryCategoryAdapter(getActivity(), mItems);
            mLstView.setAdapter(mAdapter);

            // Only the empty case needs handling, since onConnectionOpen already hid the no-data
            // text.
            if (mAdapter.getCount() == 0) {
                mTvNodata.setVisibility(View.VISIBLE);
            }
        }
    }
}
