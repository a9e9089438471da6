/*
 * Builds a title bar with two image buttons around a centred title and inserts it above the layout
 * a subclass set as content. onCreate drops the window title, the subclass then sets its content
 * and calls addNavigation, and that call moves the content into a vertical column under the bar.
 * The button setters, disableBtnright and changeBtnRight act on views that addNavigation creates,
 * so they work only after it has run.
 */
package com.pribedor.placeapp.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the share dialogs: a title bar with a left and a right button, put above the
 * subclass's own content by addNavigation.
 */
public abstract class ShareKitDialog extends Dialog implements View.OnClickListener {

    /**
     * Null until addNavigation creates them.
     */
    protected ImageView btnLeft, btnRight;

    public ShareKitDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Subclasses implement initComponents and addListenner; this class never calls either itself.
     */
    public abstract void initComponents();

    public abstract void addListenner();

    /** Call after setContentView: wraps the content in a column topped by the bar. */
    public void addNavigation(String title, int leftRes, int rightRes) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Expects the subclass's layout to be the first child of the content frame; removing it
        // first lets it be re-parented into the column.
        View body = content.getChildAt(0);
        content.removeView(body);
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        btnLeft = new ImageView(getContext());
        btnLeft.setImageResource(leftRes);
        btnRight = new ImageView(getContext());
        btnRight.setImageResource(rightRes);
        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER);
        bar.addView(btnLeft);
        // Width 0 with weight 1 gives the title all the room left between the two buttons, so it
        // stays centred when both icons are the same width.
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnRight);
        column.addView(bar);
        column.addView(body);
        content.addView(column);
    }

    public void setBtnLeftOnclickListenner(View.OnClickListener listener) {
        btnLeft.setOnClickListener(listener);
    }

    public void setBtnRightOnclickListenner(View.OnClickListener listener) {
        btnRight.setOnClickListener(listener);
    }

    public void disableBtnright(boolean disable) {
        btnRight.setEnabled(!disable);
        // Dimmed to 40% so the disabled state is visible as well as enforced.
        btnRight.setAlpha(disable ? 0.4f : 1f);
    }

    public void changeBtnRight(int res) {
        btnRight.setImageResource(res);
    }
}
