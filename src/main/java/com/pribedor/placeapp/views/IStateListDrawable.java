/*
 * State-list drawable with one solid colour while pressed and another for every other state, built
 * from either hex strings or ARGB ints.
 */
package com.pribedor.placeapp.views;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class IStateListDrawable extends StateListDrawable {
    public IStateListDrawable(String normalColor, String activeColor) {
        // If a string fails to parse, its colour stays -1, which as ARGB is opaque white.
        int normalColorInt = -1;
        int activeColorInt = -1;
        try {
            normalColorInt = Color.parseColor("#" + normalColor);    
        } catch (Exception e) {
        }
        
        try {
            activeColorInt = Color.parseColor("#" + activeColor);    
        } catch (Exception e) {
        }
        
        // The pressed entry goes first because the empty state set matches any state and the first
        // match wins.
        addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(activeColorInt));
        addState(new int[] {}, new ColorDrawable(normalColorInt));
    }
    
    public IStateListDrawable(int normalColor, int activeColor) {
        addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(activeColor));
        addState(new int[] {}, new ColorDrawable(normalColor));    
    }
}
