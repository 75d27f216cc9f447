/*
 * Supplies the comparison-screen settings for radiance: its mode and display names, JSON key, and
 * empty file-name lists. It also provides the level method that the CompareOneBundle base invokes,
 * obtained through reflection on SkinDefineData.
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

public class RadianceCompareBundle extends CompareOneBundle{

    private final String TAG = getClass().getSimpleName();
    /**
     * These lists are never filled here; the getters return them as they are.
     */
    private ArrayList<String> mOrgFileNames = new ArrayList<>();
    private ArrayList<String> mDiagFileNames = new ArrayList<>();

    public RadianceCompareBundle(Activity activity, JSONObject jsonEntry) {
        super(activity, jsonEntry);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Radiance);
    }

    @Override
    public String getMode() {
        return "MODE_RADIANCE";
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
        return "Radiance";
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        try{
            // Looks up SkinDefineData.getMelaninLevel(int, int) by reflection. If the lookup
            // throws, it logs and returns null, so callers must handle a null method.
            return SkinDefineData.class.getMethod("getMelaninLevel", new Class[]{Integer.TYPE, Integer.TYPE});
        } catch (Exception ex) {
            Log.e("LEVELMETHOD", ex.toString(), ex);
        }
        return null;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getJSONKeyName() {
        return "Radiance";
    }
}
