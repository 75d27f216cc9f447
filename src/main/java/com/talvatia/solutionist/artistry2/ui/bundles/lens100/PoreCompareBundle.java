/*
 * Sets up the pore mode for the single-result compare screen. It supplies the display name, the
 * mode and JSON keys, and the 3D file path from Define. It also gives CompareOneBundle a
 * reflective handle to SkinDefineData.getPoreLevel(int, int) for mapping values to levels.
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

public class PoreCompareBundle extends CompareOneBundle {

    private final String TAG = getClass().getSimpleName();

    /**
     * The lists start empty, and the getters return these same instances, so changes made by
     * callers persist.
     */
    private ArrayList<String> mOrgFileNames = new ArrayList<>();
    private ArrayList<String> mDiagFileNames = new ArrayList<>();

    public PoreCompareBundle(Activity activity, JSONObject dateData) {
        super(activity, dateData);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Pore);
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
            // The method is looked up by name with two int parameters. If the lookup fails, the
            // error is logged and null is returned.
            return SkinDefineData.class.getMethod("getPoreLevel", int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }
        return null;
    }
    
    @Override
    public String getJSONKeyName() {
        return "Pore";
    }

    @Override
    public String getMode() {
        return "MODE_PORE";
    }

    @Override
    public String getModeName() {
        return "Pore";
    }
}
