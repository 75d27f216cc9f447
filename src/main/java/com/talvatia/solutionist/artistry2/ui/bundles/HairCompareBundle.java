package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.utils.AramProgress;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One side of a hair comparison. Hair results are scores whose level and average come from
 * HairConverter, not from the skin tables of SkinDefineData.
 */
public abstract class HairCompareBundle extends CompareOneBundle {

	public HairCompareBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	/**
	 * The images come from the saved entry, so there are no per-mode file lists.
	 */
	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}

	/**
	 * The level comes from the score through HairConverter (getCurrentModeLevel), so there is no
	 * SkinDefineData lookup.
	 */
	@Override
	protected Method getCurrentModelLevelMethod() {
		return null;
	}

	/**
	 * The level 1 to 5 of a positive score; 0 when there is no result.
	 */
	@Override
	protected int getCurrentModeLevel() {
		return HairConverter.getLevelFromScore(getResultValue());
	}

	/**
	 * The average bar shows the hair standard value for this mode and age.
	 */
	@Override
	public void refreshProgress(boolean isAnimation, boolean isResetAve) {
		if (getView() == null)
			return;
		if (isResetAve) {
			int ave = HairConverter.getStandardValue(getMode(), SharedData.getInstance().getAgeValue());
			((AramProgress) getView().findViewById(R.id.progress_ave)).setProgress(ave, isAnimation);
		}
		((AramProgress) getView().findViewById(R.id.progress_value)).setProgress(getResultValue(), isAnimation);
	}
}
