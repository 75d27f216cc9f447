package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.content.Context;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;

import org.json.JSONObject;

/**
 * One side of a cuticle comparison, with the mode, JSON key and name of the cuticle diagnosis.
 * The cuticle is diagnosed by picking the closest sample, so its description follows the picked
 * sample, saved as "Index" ("main,sub"), rather than the score alone.
 */
public abstract class CuticleCompareBundle extends HairCompareBundle {

	public CuticleCompareBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public String getJSONKeyName() {
		return "Cuticle";
	}

	@Override
	public String getModeName() {
		return "Cuticle";
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.CuticleStatus);
	}

	@Override
	public String getMode() {
		return "MODE_HAIR_CUTICLE";
	}

	/**
	 * The text of the picked sample. An entry without "Index" counts as sample 0,0.
	 */
	@Override
	protected String getResultStringByStar(int star) {
		String[] index = getExtra().optString("Index", "0,0").split(",");
		return new ResultStringUtil(getActivity()).getResultBodyByCompareIndex(getMode(), getResultValue(),
				Integer.parseInt(index[0].trim()), Integer.parseInt(index[1].trim()));
	}
}
