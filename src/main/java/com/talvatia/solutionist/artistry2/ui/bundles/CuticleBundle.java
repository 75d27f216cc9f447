package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.content.Context;

import com.talvatia.solutionist.artistry2.R;

import org.json.JSONObject;

/**
 * Hair cuticle screen. The diagnosis is the sample the user finds closest to the capture: five
 * damage types in the order of ResultStringUtil.CompareStatusTypeCuticle, from good to split
 * hair, each with three samples. The type sets the level, good 5 down to split hair 1, and the
 * {type, sample} index chooses the result text. Lens subclasses give the lens, LED and 3D file.
 */
public abstract class CuticleBundle extends HairDiagnosisBundle {

    public CuticleBundle(Activity activity, JSONObject jsonobject) {
        super(activity, jsonobject);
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

    @Override
    protected int getLayout() {
        return R.layout.hair_diagnosis_fragment;
    }

    /**
     * Opens the sample dialog. The drawables are named by the damage type and the 1-based
     * sample, the names ResultUtil reads them by: hair_sample_cuticle_status_damaged_2 is the
     * second damaged sample.
     */
    @Override
    protected void runDiagnosis() {
        Model[] models = new Model[] {
                new Model(getString(R.string.HairSampleCuticleGood), "good", SAMPLE_COUNT),
                new Model(getString(R.string.HairSampleSlightlyDamaged), "slightly_damaged", SAMPLE_COUNT),
                new Model(getString(R.string.HairSampleDamaged), "damaged", SAMPLE_COUNT),
                new Model(getString(R.string.HairSampleExtremelyDamaged), "extremely_damaged", SAMPLE_COUNT),
                new Model(getString(R.string.HairSampleTrichoclasia), "trchoclasia_split", SAMPLE_COUNT)
        };
        showSampleDialog(new Models(models, "hair_sample_cuticle_status_%s_%d"));
    }

    /**
     * Good gives 5, slightly damaged 4, damaged 3, extremely damaged 2, split hair 1; the sample
     * does not change the level.
     */
    @Override
    protected int getSampleLevel(int modelIndex, int sampleIndex) {
        return 5 - modelIndex;
    }

    /**
     * The text of the chosen type and sample, or the default text while none is chosen.
     */
    @Override
    protected String getResultStringByStar(int star) {
        return getSampleResultString();
    }
}
