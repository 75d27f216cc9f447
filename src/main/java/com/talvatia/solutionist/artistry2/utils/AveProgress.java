/*
 * Progress widget for the "ave" bar, which picks its bar drawable from Utils.USE_HORIZONTAL.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry2.R;

public class AveProgress extends AramProgress {
	public AveProgress(Context context) {
		super(context);
	}
	
	public AveProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AveProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected int getProgressResourceId() {
		// The layout editor preview always gets the horizontal drawable, whatever the flag's
		// value.
		if(isInEditMode()) {
			return R.drawable.progressbar_ave_horizontal;
		}
		int resourceId = 0;
		if(Utils.USE_HORIZONTAL) {
            resourceId = R.drawable.progressbar_ave_horizontal;
        } else {
            resourceId = R.drawable.progressbar_ave;
        }
		return resourceId;
	}
}
