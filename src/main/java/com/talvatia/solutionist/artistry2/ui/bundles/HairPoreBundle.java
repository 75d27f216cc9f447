package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.content.Context;

import com.talvatia.solutionist.artistry2.R;

import org.json.JSONObject;

/**
 * Hair pore screen. The diagnosis is the sample the user finds closest to the capture: eight
 * pore states in the order of ResultStringUtil.CompareStatusTypeNormal, from good to hair loss,
 * each with three samples of growing degree. A good pore is level 5; any other state is level 3
 * at its first sample, 2 at its second and 1 at its third. The {state, sample} index chooses the
 * result text. Lens subclasses give the lens, LED and 3D file.
 */
public abstract class HairPoreBundle extends HairDiagnosisBundle {

    public HairPoreBundle(Activity activity, JSONObject jsonobject) {
        super(activity, jsonobject);
    }

    @Override
    public String getJSONKeyName() {
        return "HairPoreStatus";
    }

    @Override
    public String getModeName() {
        return "HairPore";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairPoreStatus);
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_PORE_STATUS";
    }

    @Override
    protected int getLayout() {
        return R.layout.hair_diagnosis_fragment;
    }

    /**
     * Opens the sample dialog. The drawables are named by the state and the 1-based sample, the
     * names ResultUtil reads them by: hair_sample_hair_pore_status_oily_1 is the first oily
     * sample.
     */
    @Override
    protected void runDiagnosis() {
        showSampleDialog(new Models(getStatusModels("hair_sample_loss"), "hair_sample_hair_pore_status_%s_%d"));
    }

    /**
     * Good gives 5 whatever the sample; every other state gives 3, 2 or 1 for its first, second
     * or third sample.
     */
    @Override
    protected int getSampleLevel(int modelIndex, int sampleIndex) {
        return getStatusSampleLevel(modelIndex, sampleIndex);
    }

    /**
     * The text of the chosen state and sample, or the default text while none is chosen.
     */
    @Override
    protected String getResultStringByStar(int star) {
        return getSampleResultString();
    }
}
