/*
 * Once it has a background, this LinearLayout is measured at its full given width and at a height
 * of three quarters of that width; otherwise it measures as usual.
 */
package com.talvatia.solutionist.artistry2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScaleFillLinearLayout extends LinearLayout {

    public ScaleFillLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleFillLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleFillLinearLayout(Context context) {
        super(context);
    }

    // keep width fixed and set height to 3/4 of the width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	if(this.getBackground() != null) {
    		// A width of 800 gives a height of 600; the fraction is truncated, so 801 also gives
    		// 600. Both specs are EXACTLY, so children cannot change the size.
    		float ratio = 3f / 4;
    		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
    		super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY),
    				MeasureSpec.makeMeasureSpec((int) (originalWidth * ratio), MeasureSpec.EXACTLY));
    		
    	} else {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);	
    	}
    }
}
