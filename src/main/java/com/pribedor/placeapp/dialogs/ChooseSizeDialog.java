/*
 * Lets the user pick a size from a list and returns the choice through OnSizeSelectedListener. The
 * adapter starts with the passed position selected. OK reads the adapter's current selected
 * position and size and hands both to the listener, while Cancel only closes the dialog.
 */
package com.pribedor.placeapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.pribedor.placeapp.adapters.SizeAdapter;
import com.sollatra.cemacsf.R;

public class ChooseSizeDialog extends Dialog{

    Activity mActivity;

    OnSizeSelectedListener mListener;

    ListView mListView;

    SizeAdapter mAdapter;

    int mSelectedSizePosition;

    public ChooseSizeDialog(Activity activity, OnSizeSelectedListener listener, int selectedSizePosition) {
        super(activity);
        mActivity = activity;
        mListener = listener;
        mSelectedSizePosition = selectedSizePosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Copies the current window attributes and changes only width and height to WRAP_CONTENT,
        // so the other window settings are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_choose_line_size);

        mListView = (ListView)findViewById(R.id.listView);
        // The adapter is kept in mAdapter because the OK handler reads the selection from it.
        mListView.setAdapter(mAdapter = new SizeAdapter(mActivity, mSelectedSizePosition));
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, OK does nothing and the dialog stays open; only Cancel or the
                // back key closes it.
                if (mListener != null) {
                    mListener.onSizeSelected(mAdapter.getSelectedPosition(), mAdapter.getSelectedSize());
                    dismiss();
                }
            }
        });
    }

    /**
     * Receives the selected list position and the adapter's size value for that selection.
     */
    public interface OnSizeSelectedListener {

        void onSizeSelected(int selectedPosition, float selectedSize);
    }
}
