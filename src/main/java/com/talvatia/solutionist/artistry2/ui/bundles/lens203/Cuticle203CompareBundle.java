/*
 * Cuticle compare screen for lens type "203" that reports no 3D file name. It overrides neither
 * the LED value nor the view setup, so both stay as the parent class defines them.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.solutionist.artistry2.ui.bundles.CuticleCompareBundle;

import org.json.JSONObject;

public class Cuticle203CompareBundle extends CuticleCompareBundle {

	public Cuticle203CompareBundle(Activity activity, JSONObject object) {
		super(activity, object);
	}

	@Override
	public String get3DFileName() { return null; }

	@Override
	public String getLenseType() { return "203"; }

	/**
	 * Only delegates to the parent setup; unlike the single-view 203 bundles, it does not call
	 * notUseCompare.
	 */
	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
	}
}
