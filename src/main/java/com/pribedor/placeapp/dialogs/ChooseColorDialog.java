/*
 * Shows a list of colours with Cancel and OK in a title-less window sized to its content. OK
 * passes the adapter's selected colour to the listener given to the constructor and then closes;
 * Cancel only closes. The adapter is built in onCreate, so there is no selection to read until the
 * dialog has been shown.
 */
package com.pribedor.placeapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.pribedor.placeapp.adapters.ColorAdapter;
import com.sollatra.cemacsf.R;

/**
 * Lets the user pick a line colour from ColorAdapter.COLORS and reports it through
 * OnColorSelectedListener.
 */
public class ChooseColorDialog extends Dialog {

    Activity mActivity;

    /**
     * May be null, in which case OK just closes the dialog.
     */
    OnColorSelectedListener mListener;

    /**
     * Set in onCreate; stays null until the dialog is first shown.
     */
    ColorAdapter mAdapter;

    public ChooseColorDialog(Activity activity, OnColorSelectedListener listener) {
        super(activity);
        mActivity = activity;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView further down, or the title feature can no longer be
        // removed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Copies the current window attributes so that only width and height change; WRAP_CONTENT
        // sizes the window to the list and buttons.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_choose_line_color);

        ((ListView) findViewById(R.id.listView)).setAdapter(mAdapter = new ColorAdapter(mActivity, 0));
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the selection at the moment OK is pressed, so the last pick in the list is
                // what gets reported.
                if (mListener != null)
                    mListener.onColorSelected(mAdapter.getSelectedColor());
                dismiss();
            }
        });
    }

    public interface OnColorSelectedListener {

        void onColorSelected(int color);
    }
}
