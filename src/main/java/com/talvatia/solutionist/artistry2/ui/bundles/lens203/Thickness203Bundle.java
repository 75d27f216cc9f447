/*
 * Configures the thickness screen for lens type "203": no 3D file name, LED value 16, and its own
 * gesture view id. It calls notUseCompare after the parent's view setup, and takes its default
 * ratio from the shared calibration value, bounded as shown.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.bundles.ThicknessBundle;

import org.json.JSONObject;

public class Thickness203Bundle extends ThicknessBundle {
	public Thickness203Bundle(Activity activity, JSONObject object) { super(activity, object); }
	
	@Override
	public String get3DFileName() { return null; }

	@Override
	public String getLenseType() { return "203"; }

	@Override
	protected int getLED() { return 16; }

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		notUseCompare();
	}

	@Override
    protected double getDefaultRatio() {
        double value = SharedData.getInstance().getThicknessCal();

        // A stored 0.002 is returned as is, while 0 or 0.003 becomes the default; a negative value
        // passes neither test and is returned unchanged.
        if(value > 0.0025 || value == 0) {
            value = 0.001875; // unset or above 0.0025: fall back to the default ratio
        }

        return value;
    }

	@Override
	protected int getGestureViewId() { return R.id.gesture_view_203; }
}
