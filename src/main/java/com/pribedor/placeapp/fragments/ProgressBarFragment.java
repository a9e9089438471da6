/*
 * Shows a progress layout with a message line. setText may be called before the view exists: it
 * stores the text, and initComponents applies it once the TextView is found.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollatra.cemacsf.R;

public class ProgressBarFragment extends BaseFragment {
	private String mText;
	private TextView mTvMessage;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.layout_progressbar, container, false);
		return v;
	}
	public void setText(String txt) {
		mText = txt;
		if (mTvMessage != null){
			mTvMessage.setText(txt);
		}
	}
	@Override
	protected void initComponents() {
		mTvMessage = (TextView) getView().findViewById(R.id.tv_progressbar);
		// Applies any text that was set before the view existed.
		setText(mText);
	}
	@Override
	protected void addListener() {
	}

}
