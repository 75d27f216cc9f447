/*
 * Supplies the wrinkle-specific parts of the one-image comparison screen built by
 * CompareOneBundle: the mode keys and names, empty file-name lists, the 3D file path, and the
 * level function. The level function is found by reflection as SkinDefineData.getWrinkleLevel, the
 * same function WrinkleBundle calls directly.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.CompareOneBundle;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class WrinkleCompareBundle extends CompareOneBundle {
	private final String TAG = getClass().getSimpleName();
	
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();
		

	public WrinkleCompareBundle(Activity activity, JSONObject info) {
		super(activity, info);
	}
	
	@Override
	public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Wrinkle);
	}
	
	@Override
	public ArrayList<String> getOrgFileNames() {
		return mOrgFileNames;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return mDiagFileNames;
	}
	
	@Override
	public String get3DFileName() {
		return Define.get3DFile(getModeName());
	}
	
	@Override
	protected Method getCurrentModelLevelMethod() {
		try {
			return SkinDefineData.class.getMethod("getWrinkleLevel", new Class[] {int.class, int.class});
		} catch(Exception ex) {
			Log.e("LEVELMETHOD", ex.toString(), ex);
			return null;
		}
	}
	
	@Override
	public String getJSONKeyName() {
		return "Wrinkle";
	}
	
	@Override
	public String getMode() {
		return "MODE_WRINKLE";
	}
	
	@Override
	public String getModeName() {
		return "Wrinkle";
	}
    
}
