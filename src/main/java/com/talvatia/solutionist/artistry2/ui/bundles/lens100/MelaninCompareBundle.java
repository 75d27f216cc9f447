/*
 * Describes the melanin mode for the compare screen by overriding the CompareOneBundle hooks. It
 * supplies the mode string, display name, JSON key, empty file-name lists and a reflective handle
 * to the melanin level rule.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.CompareOneBundle;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 멜라닌 비교 BUNDLE 클래스
 */
public class MelaninCompareBundle extends CompareOneBundle {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Both lists start empty and are returned unchanged by the getters; nothing here fills them.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();
	
	/**
	 * 생성자. 
	 * @param activity 현재 BUNDLE이 포함된 ACTIVITY 객체 넘김
	 * @param data  JSON 데이터 객체
	 */
	public MelaninCompareBundle(Activity activity, JSONObject data) {
		super(activity, data);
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
	public String getModeName() {		
		return "Melanin";
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Melanin);
	}	

	@Override
	public String getMode() {		
		return "MODE_MELANIN";
	}

	/**
	 * This mode has no 3D file, so null is returned.
	 */
	@Override
	public String get3DFileName() {		
		return null;
	}
	
	@Override
	public String getJSONKeyName() {
		return "Melanin";
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		// Finds SkinDefineData.getMelaninLevel(int, int) by reflection, the same rule
		// MelaninBundle calls directly; a failed lookup is logged and yields null.
		try {
			return SkinDefineData.class.getMethod("getMelaninLevel", new Class[] { Integer.TYPE, Integer.TYPE });
		} catch (Exception e) {
			Log.e("LEVELMETHOD", e.toString(), e);
			return null;	
		}
	}
}
