/*
 * Customer progress widget that picks its bar drawable by orientation and by running type.
 * Horizontal or not is taken from Utils.USE_HORIZONTAL; running type 0 gets the skin drawables,
 * and every other type gets the hair ones.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;

public class CustomerProgress extends AramProgress {
	public CustomerProgress(Context context) {
		super(context);
	}
	
	public CustomerProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomerProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected int getProgressResourceId() {
		// The layout editor preview always uses the horizontal skin drawable, without querying the
		// running type.
		if(isInEditMode()) {
			return R.drawable.progressbar_customer_horizontal_skin;
		}
		int resourceId = 0;

		// running type 0 is the skin mode
		if(Utils.USE_HORIZONTAL) {
            // Any type other than 0, including unexpected values, falls through to the hair
            // variant.
            if(ConnectActivity.getRunningType(getContext()) == 0) {
                resourceId = R.drawable.progressbar_customer_horizontal_skin;
            } else {
                resourceId = R.drawable.progressbar_customer_horizontal_hair;
            }

		} else {
            if(ConnectActivity.getRunningType(getContext()) == 0) {
                resourceId = R.drawable.progressbar_customer_skin;
            } else {
                resourceId = R.drawable.progressbar_customer_hair;
            }
		}
		
		return resourceId;
	}
}
