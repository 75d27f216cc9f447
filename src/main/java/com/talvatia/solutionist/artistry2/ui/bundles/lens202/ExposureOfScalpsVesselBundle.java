package com.talvatia.solutionist.artistry2.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.hair.diagnosis.ExposureOfScalpDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry2.ui.bundles.HairDiagnosisBundle;

import org.json.JSONObject;

/**
 * Lens 202 screen of the scalp's exposed vessels (redness) with LED value 12. The capture is
 * analysed by ExposureOfScalpDiagnosisAsync, whose level, the amount of redness from 0 to 100,
 * is the score, and whose marked image is the diagnosis image.
 */
public class ExposureOfScalpsVesselBundle extends HairDiagnosisBundle {

    public ExposureOfScalpsVesselBundle(Activity activity, JSONObject jsonobject) {
        super(activity, jsonobject);
    }

    @Override
    public String getJSONKeyName() {
        return "ExposureOfScalp";
    }

    @Override
    public String getModeName() {
        return "ExposureOfScalp";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.ExposureOfScalp);
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_EXPOSURE_OF_SCALP";
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    protected int getLED() {
        return 12;
    }

    @Override
    protected int getLayout() {
        return R.layout.hair_diagnosis_fragment;
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        return new ExposureOfScalpDiagnosisAsync(getActivity(), listener);
    }

    /**
     * After the two files the task takes the lower and upper bounds of L, A and B. They come from
     * the hair redness settings of AlgoUtil: L from HAIR_HEMO_HL and HAIR_HEMO_HG, A from
     * HAIR_HEMO_A and HAIR_HEMO_A2, B from HAIR_HEMO_W and HAIR_HEMO_L.
     */
    @Override
    protected String[] getDiagnosisAlgoKeys() {
        return new String[] { AlgoUtil.HAIR_HEMO_HL, AlgoUtil.HAIR_HEMO_HG, AlgoUtil.HAIR_HEMO_A, AlgoUtil.HAIR_HEMO_A2,
                AlgoUtil.HAIR_HEMO_W, AlgoUtil.HAIR_HEMO_L };
    }
}
