package com.talvatia.solutionist.artistry2.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.hair.diagnosis.KeratinOfScalpDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry2.ui.bundles.HairDiagnosisBundle;

import org.json.JSONObject;

/**
 * Lens 202 scalp keratin screen with LED value 11. The capture is analysed by
 * KeratinOfScalpDiagnosisAsync, whose level, the amount of keratin from 0 to 100, is the score,
 * and whose marked image is the diagnosis image.
 */
public class KeratinOfScalpBundle extends HairDiagnosisBundle {

    public KeratinOfScalpBundle(Activity activity, JSONObject jsonobject) {
        super(activity, jsonobject);
    }

    @Override
    public String getJSONKeyName() {
        return "KeratinOfScalp";
    }

    @Override
    public String getModeName() {
        return "KeratinOfScalp";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.KeratinOfScalp);
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_KERATIN_OF_SCALP";
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    protected int getLED() {
        return 11;
    }

    @Override
    protected int getLayout() {
        return R.layout.hair_diagnosis_fragment;
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        return new KeratinOfScalpDiagnosisAsync(getActivity(), listener);
    }

    /**
     * After the two files the task takes the lower and upper bounds of L, A and B, then the lower
     * bound of W. They come from the keratin settings of AlgoUtil: L from KERATIN_HL and
     * KERATIN_HG, A from KERATIN_TH1 and KERATIN_TH2, B from KERATIN_TH3 and KERATIN_G, and W from
     * KERATIN_W.
     */
    @Override
    protected String[] getDiagnosisAlgoKeys() {
        return new String[] { AlgoUtil.KERATIN_HL, AlgoUtil.KERATIN_HG, AlgoUtil.KERATIN_TH1, AlgoUtil.KERATIN_TH2,
                AlgoUtil.KERATIN_TH3, AlgoUtil.KERATIN_G, AlgoUtil.KERATIN_W };
    }
}
