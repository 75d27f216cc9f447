/*
 * Configures the cuticle screen for lens type "203". It reports no 3D file name and uses LED value
 * 17. After the parent's view setup it calls notUseCompare.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.solutionist.artistry2.ui.bundles.CuticleBundle;

import org.json.JSONObject;

public class Cuticle203Bundle extends CuticleBundle {
	public Cuticle203Bundle(Activity activity, JSONObject object) { super(activity, object); }
	
	@Override
	public String get3DFileName() { return null; }

	@Override
	public String getLenseType() { return "203"; }

	@Override
	protected int getLED() { return 17; }

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		notUseCompare();
	}
}
