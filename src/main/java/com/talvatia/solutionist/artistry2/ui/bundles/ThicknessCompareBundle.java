/*
 * Comparison-screen counterpart of the thickness bundle. It supplies the thickness mode
 * identifiers and the resource name, picks the lens type from the running type, and returns null
 * for file lists, the 3D file and the model-level method. The measured thickness arrives through
 * setExternResultValue and is shown under the result. The mode level is derived from the stored
 * score through HairConverter.
 */
package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ThicknessCompareBundle extends HairCompareBundle {
    private final String TAG = this.getClass().getSimpleName();

    private double mLastThickness = 0.0d;

    public ThicknessCompareBundle(Activity activity, JSONObject jsonobject) {
        super(activity, jsonobject);
    }

    @Override
    public String getLenseType() {
        // Lens type depends only on the running type reported by ConnectActivity, so it can change
        // between calls.
        int type = ConnectActivity.getRunningType(getActivity());

        // Running type 2 uses lens 203, every other type uses 202
        if (type == 2) return "203";

        return "202";
    }

    @Override
    protected String getResultStringByStar(int star) {
        String str = new ResultStringUtil(getActivity()).getResultBody(getMode(), getResultValue(), Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
        Log.v("PP", "getResultValue() : " + getResultValue() + ", str : " + str);
        return str;
    }

    @Override
    public int getLayout() {
        int idLayout = super.getLayout();
        // Logs the resource name of the layout id returned by the superclass, then returns that id
        // unchanged.
        Log.v("LA", "idName : " + getActivity().getResources().getResourceName(idLayout));
        return idLayout;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    /**
     * Returns null rather than a list; callers must check for null.
     */
    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public String getJSONKeyName() {
        return "HairThickness";
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_THICKNESS";
    }

    @Override
    public String getModeName() {
        return "Thickness";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairThickness);
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        return null;
    }

    protected String getConstModeName() {
        return "MODE_HAIR_THICKNESS";
    }

    @Override
    protected void refreshResultDescription() {
        super.refreshResultDescription();

        TextView txtSubResult = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
        if (txtSubResult != null) {
            // The line is hidden only when both the thickness and the score are zero. Otherwise it
            // shows three decimals, e.g. 0.0613 becomes "0.061 mm".
            if ((mLastThickness == 0) && (getResultValue() == 0)) {
                txtSubResult.setText("");
                txtSubResult.setVisibility(View.GONE);
            } else {
                txtSubResult.setText(String.format(Locale.ENGLISH, "%.3f mm", mLastThickness * 1000 / 1000.0));
                txtSubResult.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected void setExternResultValue(double value) {
        super.setExternResultValue(value);
        // Keeps the displayed thickness in step with the value passed to the superclass.
        mLastThickness = value;
    }

    @Override
    public int getCurrentModeLevel() {
        HairConverter converter = new HairConverter();
        converter.setMode(getMode());
        int score = getResultValue();
        // Only positive scores are mapped to a level; zero or negative scores give level 0.
        if (score > 0) {
            return HairConverter.getLevelFromScore(score);
        }
        return 0;
    }
}
