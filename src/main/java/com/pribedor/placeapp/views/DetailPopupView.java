/*
 * Shows a ListView of adapter items in a popup placed below an anchor view and centred on it
 * horizontally. The constructor inflates the list once and wires item clicks to the
 * OnItemSelectedListener, passing the popup so the caller can dismiss it. Each show call rebuilds
 * the popup's background and container around that same list view. Touches outside the popup
 * dismiss it.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.sollatra.cemacsf.R;

public class DetailPopupView {
    private CustomPopupWindow popupWindow;
    private LayoutInflater inflater;
    Context mContext;
    
    private View popUpView;
    private OnItemSelectedListener listener;

    public DetailPopupView(BaseActivity activity, ListAdapter adapter,
            OnItemSelectedListener listener) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.listener = listener;

        popUpView = inflater.inflate(R.layout.layout_popup_detail, null);
        ListView listView = (ListView) popUpView.findViewById(R.id.list);
        
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored when no listener was given.
                if (DetailPopupView.this.listener != null)
                    DetailPopupView.this.listener.onItemClick(popupWindow, position);
            }
        });
        
        popupWindow = new CustomPopupWindow(activity);
    }

    public void show(View v) {
        popupWindow.showUnderView(v, popUpView);
    }

    public void show(View v, int maxWidth) {
        popupWindow.showUnderView(v, popUpView, maxWidth);
    }

    public static interface OnItemSelectedListener {
        public void onItemClick(PopupWindow popupWindow, int position);
    }

    public class CustomPopupWindow extends PopupWindow {
        private Context mContext;

        public CustomPopupWindow(Context context) {
            super(context);

            mContext = context;
            this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            this.setTouchable(true);
            this.setFocusable(true);
            // Outside touches arrive as ACTION_OUTSIDE, and the interceptor below turns them into
            // a dismiss.
            this.setOutsideTouchable(true);

            this.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        public void showUnderView(View view, View content) {
            // The background colour comes from the "color_nav" config as hex digits without '#'.
            // With no value it stays black, and a malformed value makes Color.parseColor throw.
            String colorString = ConfigsDataHelper.getInstance(mContext).getConfig("color_nav");
            int dimmedColor = Color.BLACK;
            if (colorString != null) {
            	dimmedColor = Color.parseColor("#" + colorString);
            }
            
            // Alpha 99 of 255 keeps the config colour's RGB but makes the background translucent.
            this.setBackgroundDrawable(new ColorDrawable(Color.argb(99, Color.red(dimmedColor), Color.green(dimmedColor), Color.blue(dimmedColor))));
            
            FrameLayout container = new FrameLayout(view.getContext());
            // The same content view is reused across shows, so it is detached from its previous
            // container first, since addView throws if the child still has a parent.
            if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
            container.addView(content);
            this.setContentView(container);

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Measuring with an unspecified spec gives the content's natural width, which is
            // needed before showing so the popup can be centred.
            container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // Centres the popup on the anchor: a 200 px anchor and 300 px content give xoffset 100
            // - 150 = -50, so the popup starts 50 px left of the anchor.
            int xoffset = view.getWidth() / 2 - container.getMeasuredWidth() / 2;
            this.showAsDropDown(view, xoffset, 0);
        }

        public void showUnderView(View view, View content, int maxWidth) {
        	String colorString = ConfigsDataHelper.getInstance(mContext).getConfig("color_nav");
            int dimmedColor = Color.BLACK;
            if (colorString != null) {
            	dimmedColor = Color.parseColor("#" + colorString);
            }

            this.setBackgroundDrawable(new ColorDrawable(Color.argb(99, Color.red(dimmedColor), Color.green(dimmedColor), Color.blue(dimmedColor))));
            FrameLayout container = new FrameLayout(view.getContext());
            if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
            // A fixed layout width makes the child measure to exactly maxWidth pixels under the
            // unspecified spec, so the centring below uses that width.
            container.addView(content, new FrameLayout.LayoutParams(maxWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
            this.setContentView(container);

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int xoffset = view.getWidth() / 2 - container.getMeasuredWidth() / 2;
            this.showAsDropDown(view, xoffset, 0);
        }
    }
}
