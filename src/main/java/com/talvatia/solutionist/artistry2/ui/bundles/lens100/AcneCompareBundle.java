/*
 * Sets up acne ("Trouble") mode for a single-image comparison, using the same mode keys and labels
 * as the diagnosis bundle and no 3D file. It hands back SkinDefineData.getAcneLevel as a
 * reflective Method, so a caller can turn a score and a skin type into a level.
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

public class AcneCompareBundle extends CompareOneBundle {
    private final String TAG = getClass().getSimpleName();

    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    public AcneCompareBundle(Activity activity, JSONObject product) {
        super(activity, product);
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
    public String getJSONKeyName() {
        return "Trouble";
    }

    @Override
    public String getModeName() {
        return "Trouble";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Trouble);
    }

    @Override
    public String getMode() {
        return "MODE_TROUBLE";
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        Method method = null;
        try {
            Class<?> cls = SkinDefineData.class;
            // getMethod finds only public methods whose parameters are exactly (int, int). If the
            // method is renamed or its signature changes, the lookup fails at run time, not at
            // compile time. The method is static, so invoke can take a null target.
            method = cls.getMethod("getAcneLevel", int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }

        // This returns null when the lookup failed and the error was logged, so callers must check
        // for null before invoking.
        return method;
    }
}
