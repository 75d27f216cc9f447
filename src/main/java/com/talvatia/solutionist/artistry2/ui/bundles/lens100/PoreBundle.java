/*
 * Runs and reports the pore diagnosis. getDiagnosisTask builds a PoreDiagnosisAsync.
 * executeDiagnosisTask starts it with the original, diagnosis and 3D file paths that Define
 * derives from the "Pore" mode name, plus the four PORE_* parameters from AlgoUtil. The result is
 * written through setPoreResultValue and read back from SharedData under MODE_PORE.
 * getCurrentModeLevel maps the stored value and the skin type to a level through SkinDefineData.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.PoreDiagnosisAsync;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class PoreBundle extends DiagnosisBundle {

    private final String TAG = getClass().getSimpleName();

    /**
     * Both lists start empty and are returned as the same instances, so anything a caller adds
     * stays in this bundle.
     */
    private ArrayList<String> mOrgFileNames = new ArrayList<>();
    private ArrayList<String> mDiagFileNames = new ArrayList<>();

    public PoreBundle(Activity activity, JSONObject dateData) {
        super(activity, dateData);
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Pore);
    }
    
    @Override
    public Object getResultValue() {
        return SharedData.getInstance().getResultValue("MODE_PORE");
    }

    @Override
    protected int getGuideBgId() {
        // Only the exact string "gender_female" selects the female guide; any other value, null
        // included, gets the male guide.
        if("gender_female".equals(SharedData.getInstance().getUserGender()))
            return R.drawable.guide_pore;
        return R.drawable.guide_male_pore;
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
        String orgPath = Define.getOrgFile(getModeName());
        Log.v("USER", "org : " + orgPath);
        return orgPath;
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        // These logs only echo the four parameters; executeDiagnosisTask reads them again from
        // AlgoUtil when the task starts.
        Log.e(TAG, "poreH: " + AlgoUtil.getAlgo("PORE_H"));
        Log.e(TAG, "poreL: " + AlgoUtil.getAlgo("PORE_L"));
        Log.e(TAG, "poreS: " + AlgoUtil.getAlgo("PORE_S"));
        Log.e(TAG, "poreW: " + AlgoUtil.getAlgo("PORE_W"));
        return new PoreDiagnosisAsync(getActivity(), listener);
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        // The arguments are passed in a fixed order: three file paths, then the PORE_H, PORE_L,
        // PORE_S and PORE_W values as Integer. The method returns true as soon as execute has been
        // called, not when the diagnosis finishes.
        task.execute(
                getOrgFileName(),
                getDiagFileName(),
                get3DFileName(),
                Integer.valueOf(AlgoUtil.getAlgo("PORE_H")),
                Integer.valueOf(AlgoUtil.getAlgo("PORE_L")),
                Integer.valueOf(AlgoUtil.getAlgo("PORE_S")),
                Integer.valueOf(AlgoUtil.getAlgo("PORE_W"))
        );
        return true;
    }
    
    @Override
    protected int[] getCompareImages() {
        // The three sample images are ordered good, normal, bad.
        return new int[] {R.drawable.sample_pore_good, R.drawable.sample_pore_normal, R.drawable.sample_pore_bad};
    }

    @Override
    public String get3DFileName() {
		return Define.get3DFile(getModeName());
    }

    @Override
    protected void setResultValue(Object result) {
        // Writes go through the pore-specific setter, while getResultValue reads by the MODE_PORE
        // key.
        SharedData.getInstance().setPoreResultValue(result);
    }

    @Override
    public int getCurrentModeLevel() {
        // A missing result counts as 0. A stored value that is not an Integer throws a
        // ClassCastException here.
        int value = (getResultValue() != null) ? (Integer) getResultValue() : 0;
        return SkinDefineData.getPoreLevel(value, SharedData.getInstance().getSkinTypeValue(getActivity()));
    }
    
    @Override
    public String getJSONKeyName() {
        return "Pore";
    }

    @Override
    protected int getLED() {
        return 2;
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
