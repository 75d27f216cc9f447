/*
 * Compares saved hemoglobin sensitivity results using the shared one-image compare base. This
 * class supplies labels, keys and empty file lists, and it computes the level through a reflected
 * handle to SkinDefineData.getSensitivityLevel, so the level rule stays in one place with the live
 * diagnosis bundle.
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

public class SensitivityCompareBundle extends CompareOneBundle  {

    private final String TAG = getClass().getSimpleName();


    public SensitivityCompareBundle(Activity activity, JSONObject parent) {
        super(activity, parent);
    }

    /**
     * Both lists start empty and are returned as they are.
     */
    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Hemoglobin);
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
    protected Method getCurrentModelLevelMethod() {
        try {
            // The lookup needs a public method with exactly two int parameters. If the signature
            // changes, getMethod throws, the error is logged and null is returned.
            return SkinDefineData.class.getMethod("getSensitivityLevel", int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }
        return null;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getJSONKeyName() {
        return "Sensitivity";
    }

    @Override
    public String getModeName() {
        return "Sensitivity";
    }

    @Override
    public String getMode() {
        // Same mode key as SensitivityBundle, so both read the same SharedData entry.
        return "MODE_SENSITIVITY";
    }

}
