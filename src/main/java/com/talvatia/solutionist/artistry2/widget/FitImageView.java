/*
 * Sizes the image view to a quarter of the display's width and height, ignoring the measure specs
 * its parent passes, so the parent layout cannot shrink or stretch it.
 */
package com.talvatia.solutionist.artistry2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class FitImageView extends ImageView {

	public FitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    }

	public FitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FitImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		WindowManager wm = (WindowManager)getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		// On a 1080 by 1920 display this gives 270 by 480 pixels; integer division drops any
		// remainder.
		setMeasuredDimension(screenWidth / 4, screenHeight / 4);
	}

}
