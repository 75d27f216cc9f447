/*
 * Once it has a background, this RelativeLayout is measured at its full given width and at a
 * height of three quarters of that width; otherwise it measures as usual. The background is logged
 * on each measure pass.
 */
package com.talvatia.solutionist.artistry2.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry2.utils.Log;

public class ScaleFillRelativeLayout extends RelativeLayout {

    public ScaleFillRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleFillRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleFillRelativeLayout(Context context) {
        super(context);
    }

    // keep width fixed and set height to 3/4 of the width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	Drawable d = getBackground();
    	// This logs on every measure pass, and a layout can measure a view more than once.
    	Log.v("RR", "d : " + d);
    	if(d != null) {
    		float ratio = 3f / 4;
    		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
    		// A width of 1000 gives a height of 750. Both specs are EXACTLY, so children and
    		// wrap_content cannot change the result.
    		super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY),
    				MeasureSpec.makeMeasureSpec((int) (originalWidth * ratio), MeasureSpec.EXACTLY));
    		
    	} else {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);	
    	}
    }
}
