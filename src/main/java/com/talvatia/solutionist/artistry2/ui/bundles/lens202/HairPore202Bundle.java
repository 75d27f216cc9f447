package com.talvatia.solutionist.artistry2.ui.bundles.lens202;

import android.app.Activity;

import com.talvatia.solutionist.artistry2.ui.bundles.HairPoreBundle;

import org.json.JSONObject;

/**
 * Lens 202 hair pore screen with no 3D file and LED value 13; compare is switched off after base
 * view setup.
 */
public class HairPore202Bundle extends HairPoreBundle {
    public HairPore202Bundle(Activity activity, JSONObject object) {
        super(activity, object);
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    protected int getLED() {
        return 13;
    }
}
