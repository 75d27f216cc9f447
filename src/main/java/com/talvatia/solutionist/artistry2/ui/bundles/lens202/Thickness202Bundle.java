package com.talvatia.solutionist.artistry2.ui.bundles.lens202;

import android.app.Activity;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.bundles.ThicknessBundle;

import org.json.JSONObject;

/**
 * Lens 202 thickness screen with LED value 14, compare switched off and its own gesture view id,
 * the twin of the lens 203 one.
 */
public class Thickness202Bundle extends ThicknessBundle {
    public Thickness202Bundle(Activity activity, JSONObject object) {
        super(activity, object);
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    protected int getLED() {
        return 14;
    }

    /**
     * The calibration the camera reported for this lens. 0 (none reported) or a value above
     * 0.0025 gives 0.001875 mm per pixel.
     */
    @Override
    protected double getDefaultRatio() {
        double value = SharedData.getInstance().getThicknessCal();

        if (value > 0.0025 || value == 0) {
            value = 0.001875;
        }

        return value;
    }

    /**
     * The GestureView202 of the thickness dialog.
     */
    @Override
    protected int getGestureViewId() {
        return R.id.gesture_view_202;
    }
}
