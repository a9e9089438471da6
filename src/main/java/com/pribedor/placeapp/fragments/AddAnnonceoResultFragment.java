/*
 * Shows the confirmation screen after an ad is added. initComponents fills the result text with
 * the translated ads_create_end entry, falling back to the bundled string, in the hosting
 * activity's text colour.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

/**
 * Fragment ecran de resultat sur l'ajout d'une annonce sur annoncéo.
 */
public class AddAnnonceoResultFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_annonceo_result, container,
                false);
    }

    @Override
    protected void initComponents() {
        TextView tvResult = (TextView) getView().findViewById(R.id.tv_result);
        // The cast requires the host activity to be a BaseActivity.
        tvResult.setTextColor(((BaseActivity) getActivity()).getTextColor());

        tvResult.setText(
            TranslationsDataHelper.getInstance(getActivity()).getTranslation("ads_create_end", getString(R.string.add_annonceo_result)).getValue()
        );
    }

    /**
     * Left empty: the screen has nothing to react to.
     */
    @Override
    protected void addListener() {

    }

}
