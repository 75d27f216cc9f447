/*
 * Sets up the acne ("Trouble") diagnosis step. It supplies the mode keys and labels, builds an
 * AcneDiagnosisAsync task and starts it with the original and diagnosis file paths plus three
 * integer parameters from AlgoUtil. It stores the result through SharedData and turns the stored
 * result into a level using the user's skin type. executeDiagnosisTask runs whatever task it is
 * given with these arguments.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.AcneDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class AcneBundle extends DiagnosisBundle {
    private final String TAG = getClass().getSimpleName();

    /**
     * Both lists are returned by their getters as the same instances, so callers share and can
     * change them; nothing in this class fills them.
     */
    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    public AcneBundle(Activity activity, JSONObject product) {
        super(activity, product);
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
    public Object getResultValue() {
        return SharedData.getInstance().getResultValue("MODE_TROUBLE");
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
    public String getOrgFileName() {
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    @Override
    public AsyncTask getDiagnosisTask(final OnDiagnosisListener listener) {

        Log.e(TAG, "acneW: " + AlgoUtil.getAlgo("ACNE_W"));
        Log.e(TAG, "acneR: " + AlgoUtil.getAlgo("ACNE_R"));
        Log.e(TAG, "acneS: " + AlgoUtil.getAlgo("ACNE_S"));

        return new AcneDiagnosisAsync(getActivity(), listener);
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask diagnosisTask) {

        // The arguments go in a fixed order: the original file path, then the diagnosis file path,
        // then the W, R and S values. An AsyncTask can run only once, so passing a task that has
        // already run throws IllegalStateException.
        diagnosisTask.execute(getOrgFileName(), getDiagFileName(),
                Integer.valueOf(AlgoUtil.getAlgo("ACNE_W")), Integer.valueOf(AlgoUtil.getAlgo("ACNE_R")), Integer.valueOf(AlgoUtil.getAlgo("ACNE_S")));

        // The return value is always true and says nothing about the diagnosis itself, because
        // execute only starts the work in the background.
        return true;
    }

    @Override
    protected void setResultValue(Object val) {
        SharedData.getInstance().setAcneResultValue(val);
    }

    @Override
    protected int[] getCompareImages() {
        // The images are ordered good, normal, bad.
        return new int[]{R.drawable.sample_acne_good, R.drawable.sample_acne_normal, R.drawable.sample_acne_bad};
    }

    @Override
    protected int getGuideBgId() {
        // Any gender other than exactly "gender_female", null included, picks the male guide.
        return "gender_female".equals(SharedData.getInstance().getUserGender()) ? R.drawable.guide_pore : R.drawable.guide_male_pore;
    }

    @Override
    protected int getLED() {
        return 7;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public int getCurrentModeLevel() {
        // A missing result counts as 0. A stored value that is not an Integer throws
        // ClassCastException. getResultValue is read twice, once for the null check and once for
        // the cast.
        int modeVal = (getResultValue() == null) ? 0 : (Integer) getResultValue();
        // The level depends on both the score and the skin type, so the same score can map to
        // different levels for different skin types.
        return SkinDefineData.getAcneLevel(modeVal,
                SharedData.getInstance().getSkinTypeValue(getActivity()));

    }

}
