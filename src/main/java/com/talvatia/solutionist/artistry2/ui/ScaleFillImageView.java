/*
 * Once it has a background, this RelativeLayout takes its full given width and sets its height so
 * that its shape matches the default display's height-to-width ratio. Without a background it
 * measures normally.
 */
package com.talvatia.solutionist.artistry2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ScaleFillImageView extends RelativeLayout {

    public ScaleFillImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleFillImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleFillImageView(Context context) {
        super(context);
    }

    // keep width fixed and calculate height according to aspect ratio of device
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	if(this.getBackground() != null) {
	        WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        int deviceWidth = display.getWidth();
	        int deviceHeight = display.getHeight();
	        
	        // A 1080 x 1920 display gives a ratio of about 1.78, so a view 540 wide becomes 960
	        // tall. Both specs are EXACTLY, so children cannot change the result, and a width spec
	        // of size 0 gives a height of 0.
	        float ratioFullHD = (float)deviceHeight / (float)deviceWidth;
	        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
	        super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY),
	                MeasureSpec.makeMeasureSpec((int) (originalWidth *ratioFullHD), MeasureSpec.EXACTLY));
    	}else{
    			// With no background, the parent's constraints are used unchanged.
    			super.onMeasure(widthMeasureSpec, heightMeasureSpec);	
    	}
    }
}
