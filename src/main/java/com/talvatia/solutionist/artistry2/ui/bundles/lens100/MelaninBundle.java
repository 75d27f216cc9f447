/*
 * Runs a melanin skin diagnosis and exposes its result and level for this mode. getDiagnosisTask
 * builds a MelaninDiagnosisAsync task, and executeDiagnosisTask starts it with the original and
 * diagnosis file paths followed by seven melanin parameters from AlgoUtil. The result is written
 * to and read back from the SharedData singleton under the melanin mode. The level is derived from
 * that result and the user's skin type, and other methods supply names, sample images and a
 * gender-specific guide background.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.MelaninDiagnosisAsync;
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
 * 멜라닌 진단 BUNDLE 클래스
 */
public class MelaninBundle extends DiagnosisBundle {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Both lists start empty and are returned as-is by the getters; nothing here adds to them, so
	 * every call hands back the same instance.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();
	
	/**
	 * 생성자. 
	 * @param activity 현재 BUNDLE이 포함된 ACTIVITY 객체 넘김
	 * @param data  JSON 데이터 객체
	 */
	public MelaninBundle(Activity activity, JSONObject data) {
		super(activity, data);
	}

	@Override
	public Object getResultValue() {
		// Reads the shared store rather than a field, so the value saved by setResultValue
		// outlives this bundle instance.
		return SharedData.getInstance().getResultValue("MODE_MELANIN");
	}
	
	private int getResultValueInt() {
		// A missing result counts as 0; a non-null value must be an Integer, or the unboxing cast
		// throws ClassCastException.
		return getResultValue() != null ? (int)getResultValue() : 0;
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

	/**
	 * 진단 종류에 맞는 진단 ASYNC TASK 객체를 리턴하는 메서드
	 * @param listener 진단 결과를 전달할 리스너
	 */
	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		// Logs each algorithm parameter before the task is built, in the same order they are
		// passed in executeDiagnosisTask.
		Log.e(TAG, "melaL: " + AlgoUtil.getAlgo("MELA_L"));

		Log.e(TAG, "melaB1: " + AlgoUtil.getAlgo("MELA_B1"));
		Log.e(TAG, "melaA1: " + AlgoUtil.getAlgo("MELA_A1"));
		Log.e(TAG, "melaB2: " + AlgoUtil.getAlgo("MELA_B2"));
		Log.e(TAG, "melaR1: " + AlgoUtil.getAlgo("MELA_R1"));
		Log.e(TAG, "melaR2: " + AlgoUtil.getAlgo("MELA_R2"));
		Log.e(TAG, "melaW: " + AlgoUtil.getAlgo("MELA_W"));

		return new MelaninDiagnosisAsync(getActivity(), listener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		// The arguments are positional (original file, diagnosis file, then L, B1, A1, B2, R1, R2
		// and W), so this order must match what the task reads; true is returned once execution is
		// requested.
		task.execute(getOrgFileName(), getDiagFileName(),

				Integer.valueOf(AlgoUtil.getAlgo("MELA_L")),

				Integer.valueOf(AlgoUtil.getAlgo("MELA_B1")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_A1")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_B2")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_R1")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_R2")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_W"))
		);
		return true;
	}
	
	@Override
	protected int[] getCompareImages() {
		// The sample images are ordered good, normal, bad.
		return new int[] {R.drawable.sample_melanin_good, R.drawable.sample_melanin_normal, R.drawable.sample_melanin_bad};
	}

	@Override
	protected int getGuideBgId() {
		// Comparing from the constant keeps a null gender from throwing; any value other than the
		// female one, null included, gets the male guide.
		if ("gender_female".equals(SharedData.getInstance().getUserGender())) {
			return R.drawable.guide_melanin;
		} else {
			return R.drawable.guide_male_melanin;
		}
	}

	@Override
	protected void setResultValue(Object value) {
		SharedData.getInstance().setMelaninResultValue(value);
	}
	
	@Override
	public String getModeName() {		
		return "Melanin";
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Melanin);
	}	

	@Override
	public String getMode() {		
		return "MODE_MELANIN";
	}

	@Override
	protected int getLED() {		
		return 4;
	}

	@Override
	public String get3DFileName() {		
		return null;
	}
	
	@Override
	public String getJSONKeyName() {
		return "Melanin";
	}
	
	@Override
	public int getCurrentModeLevel() {		
		// The level uses the integer result, which is 0 when nothing is stored, together with the
		// current skin type.
		return SkinDefineData.getMelaninLevel(getResultValueInt(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
}
