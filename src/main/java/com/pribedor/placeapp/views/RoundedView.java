/*
 * Draws a filled circle in a plain View, sized from the view's height and anchored at its top-left
 * corner. The color comes from the layout attribute or from setColorBackground. Each constructor
 * reads the color where attributes exist, then calls initRoundedBackground to build the shared
 * Paint. onDraw reuses that Paint on every frame, and a pure white fill also gets a thin black
 * ring.
 */
package com.pribedor.placeapp.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sollatra.cemacsf.R;

public class RoundedView extends View {
	  
    private RectF rectF;
    /**
     * ARGB fill color. 0 is fully transparent, so a view with no attribute and no
     * setColorBackground call paints nothing visible.
     */
    private int roundedBackgroundColor = 0;
    private Paint roundedBackgroundPaint;  
    private boolean isTouched = false;
    
    public RoundedView(Context context) {
        super(context);
        initRoundedBackground();
    }           
    
    public RoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedView, 0, 0);
        // Reads index 0 of the styleable array and falls back to 0, which is transparent, when the
        // layout does not set it.
        roundedBackgroundColor = a.getColor(0, 0);

        try {
            a.recycle();
        } catch (Exception e) {

        }
        try {
        	a.recycle();
        } catch (Exception e) {

        }
        
        initRoundedBackground();
    }

    public RoundedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedView, defStyle, 0);
        roundedBackgroundColor = a.getColor(0, 0);
        
        try {
            a.recycle();
        } catch (Exception e) {
        	
        }
        try {
        	a.recycle();
        } catch (Exception e) {
        	
        }
        
        initRoundedBackground();
    }    
    
    public ColorStateList getDefaultColorStateList(){
        final int[][] stateList = new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] { }
            };

            final int[] colorList = new int[] {
            		Color.TRANSPARENT,
            		Color.TRANSPARENT
            };

            return new ColorStateList(stateList, colorList);
    }
    
    private void initRoundedBackground() {

        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);

        roundedBackgroundPaint = new Paint();
        roundedBackgroundPaint.setStyle(Style.FILL);
        roundedBackgroundPaint.setStrokeWidth(1f);
        roundedBackgroundPaint.setAntiAlias(true);
        roundedBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        rectF = new RectF();        
        
        invalidate();
    }

    /**
     * Stores the new ARGB color and invalidates, so the next onDraw paints the circle in it.
     */
    public void setColorBackground(int color){
      roundedBackgroundColor=color;
      this.invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
    	// This uses integer division. A height of 40 gives center (20, 20) and radius 19, and a
    	// height of 41 gives the same values. The one-pixel inset leaves room for the white-case
    	// ring drawn at radius+1.
    	int radius = this.getHeight()/2 -1;
    	Log.d("RoundedView", String.valueOf(this.getHeight()));
    	roundedBackgroundPaint.setColor(roundedBackgroundColor);
    	// Style is reset to FILL on every draw because the white branch below leaves the shared
    	// Paint stroking in black.
    	roundedBackgroundPaint.setStyle(Style.FILL);
        canvas.drawCircle(this.getHeight() / 2, this.getHeight() / 2, radius, roundedBackgroundPaint);

        // A white circle gets a black outline so it stays visible
        if(roundedBackgroundColor == Color.WHITE){
            roundedBackgroundPaint.setColor(Color.BLACK);
            roundedBackgroundPaint.setStyle(Style.STROKE);
            roundedBackgroundPaint.setStrokeWidth(1);
            canvas.drawCircle(this.getHeight() / 2, this.getHeight() / 2, radius+1, roundedBackgroundPaint);
        }
    }

}
