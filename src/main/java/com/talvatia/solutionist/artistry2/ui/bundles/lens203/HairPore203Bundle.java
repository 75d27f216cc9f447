/*
 * Configures the hair-pore screen for lens type "203". It reports no 3D file name and uses LED
 * value 15. After the parent's view setup it calls notUseCompare.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.solutionist.artistry2.ui.bundles.HairPoreBundle;

import org.json.JSONObject;

public class HairPore203Bundle extends HairPoreBundle {
	public HairPore203Bundle(Activity activity, JSONObject object) { super(activity, object); }

	@Override
	public String get3DFileName() { return null; }

	@Override
	public String getLenseType() { return "203"; }

	@Override
	protected int getLED() { return 15; }

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		notUseCompare();
	}
}
