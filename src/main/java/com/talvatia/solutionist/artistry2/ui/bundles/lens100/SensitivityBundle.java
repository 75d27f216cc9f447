/*
 * Runs the hemoglobin-based sensitivity diagnosis on a single captured image. getDiagnosisTask
 * builds a HemoDiagnosisAsync, and executeDiagnosisTask starts it with the original and diagnosis
 * file paths plus four algorithm settings. The result is read back from SharedData under
 * "MODE_SENSITIVITY" and turned into a level together with the user's skin type.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.HemoDiagnosisAsync;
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

/**
 * Hemoglobin - Sensitivity
 */
public class SensitivityBundle extends DiagnosisBundle {
    private final String TAG = getClass().getSimpleName();

    public SensitivityBundle(Activity activity, JSONObject parent) {
        super(activity, parent);
    }

    private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    @Override
    protected int getLED() {
        return 5;
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Hemoglobin);
    }

    @Override
    public Object getResultValue() {
        return SharedData.getInstance().getResultValue("MODE_SENSITIVITY");
    }

    private int getResultValueInt() {
    	// Missing results count as 0; a stored value must be an Integer, or the cast fails.
    	return getResultValue() != null ? (int) getResultValue() : 0;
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
    public AsyncTask getDiagnosisTask(OnDiagnosisListener lis) {
    	// Logs the four algorithm settings that executeDiagnosisTask passes on next.
    	Log.e(TAG, "hemoL0: "+AlgoUtil.getAlgo("HEMO_L0"));
        Log.e(TAG, "hemoA0: "+AlgoUtil.getAlgo("HEMO_A0"));
        Log.e(TAG, "hemoA20: "+AlgoUtil.getAlgo("HEMO_A20"));
        Log.e(TAG, "hemoW0: "+AlgoUtil.getAlgo("HEMO_W0"));

        return new HemoDiagnosisAsync(getActivity(), lis);
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        // Arguments go in this order: original path, diagnosis path, then L0, A0, A20 and W0. A
        // setting that is not numeric makes Integer.valueOf throw before the task starts.
        task.execute(getOrgFileName(), getDiagFileName(),
                Integer.valueOf(AlgoUtil.getAlgo("HEMO_L0")), Integer.valueOf(AlgoUtil.getAlgo("HEMO_A0")),
                Integer.valueOf(AlgoUtil.getAlgo("HEMO_A20")), Integer.valueOf(AlgoUtil.getAlgo("HEMO_W0"))
        );

        return true;
    }
    
	@Override
	protected int[] getCompareImages() {
		// Sample images ordered good, normal, bad.
		return new int[]{
				R.drawable.sample_hemoglobin_good,
				R.drawable.sample_hemoglobin_normal,
				R.drawable.sample_hemoglobin_bad
				};
	}
	
	@Override
	protected int getGuideBgId() {
		// Only the exact value "gender_female" selects the female guide; any other value,
		// including null, gets the male one.
		return "gender_female".equals(SharedData.getInstance().getUserGender()) ? R.drawable.guide_melanin : R.drawable.guide_male_melanin;
	}

    @Override
    protected void setResultValue(Object value) {
        SharedData.getInstance().setSensitivityResultValue(value);
    }
    
	@Override
	public int getCurrentModeLevel() {
		// The level depends on both the stored result and the skin type, so it changes when either
		// changes.
		return SkinDefineData.getSensitivityLevel(getResultValueInt(), SharedData.getInstance().getSkinTypeValue(getActivity()));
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
        return "MODE_SENSITIVITY";
	}

}
