/*
 * Compound input field: a FrameLayout holding one inflated layout with an EditText and a text view
 * used as its icon, coloured from IncidentConfig. XML attributes supply the icon text, input type
 * and hint. The accessors read and write the inner EditText directly.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribedor.placeapp.controls.IncidentConfig;
import com.sollatra.cemacsf.R;

public class IncidentLayoutEditText extends FrameLayout {

    private TextView mIconTextView;
    private EditText mEditText;

    String iconCode;

    public IncidentLayoutEditText(Context context) {
        super(context);
        init();
    }

    public IncidentLayoutEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncidentLayoutEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IncidentLayoutEditText, defStyle, 0);

        // Read before init() because init applies iconCode to the icon view. The one-argument
        // constructor leaves it null, so no icon text is set there.
        iconCode = a.getString(2);

        // Without the attribute, the field is plain text.
        int inputType = a.getInt(1,
                InputType.TYPE_CLASS_TEXT);

        init();
        mEditText.setInputType(inputType);
        mEditText.setHint(a.getString(0));

        try {
            a.recycle();
        } catch (Exception e) {
        }
    }

    private void init() {
        // Clears any existing children so the inflated layout is the only child. It is inflated
        // with attachToRoot false and added explicitly below.
        removeAllViews();

        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View layout = mInflater.inflate(R.layout.layout_incident_edittext, this, false);

        mEditText = (EditText) layout.findViewById(R.id.edit_text);
        mIconTextView = (TextView) layout.findViewById(R.id.font_text_view);

        layout.setBackgroundColor(IncidentConfig.getInstance(getContext()).getColorBackground());
        mEditText.setTextColor(IncidentConfig.getInstance(getContext()).getTextColor());

        addView(layout);

        if (iconCode != null) {
            mIconTextView.setText(iconCode);
        }
    }

    public CharSequence getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setHint(CharSequence text) {
        mEditText.setHint(text);
    }

    public void setIcon(String iconCode) {
        this.iconCode = iconCode;
        mIconTextView.setText(iconCode);
    }

    public CharSequence getHint() {
        // Returns an empty string rather than null when no hint is set.
        return mEditText.getHint() == null ? "" : mEditText.getHint();
    }
}
