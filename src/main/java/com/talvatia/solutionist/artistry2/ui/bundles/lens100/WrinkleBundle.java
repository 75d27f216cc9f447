/*
 * Implements the wrinkle diagnosis mode on top of DiagnosisBundle, supplying its mode keys, file
 * paths, guide and sample images, and the task that runs the wrinkle analysis. getDiagnosisTask
 * builds a WrinkleDiagnosisAsync around the caller's listener, and executeDiagnosisTask starts it
 * with three file paths followed by twelve tuning values read from AlgoUtil. Results go to
 * SharedData through setResultValue. getResultValue reads them back under the "MODE_WRINKLE" key,
 * and getCurrentModeLevel turns that value into a level.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.WrinkleDiagnosisAsync;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class WrinkleBundle extends DiagnosisBundle {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Created empty and returned by reference from getOrgFileNames, so any caller that adds names
	 * changes this bundle's own list; the same holds for mDiagFileNames.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();
		

	public WrinkleBundle(Activity activity, JSONObject info) {
		super(activity, info);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    /**
     * Copies the named asset into the fixed file algo_wrinkle.dat under Define.ALGO_DIR, whatever
     * the asset is called. It then resets and redraws the result UI and may start a new diagnosis.
     * Any exception is printed and the remaining steps are skipped.
     */
    private void copyAlogFile (String strAseetFile) {
    	try {
    		File file = new File(Define.ALGO_DIR + "algo_wrinkle.dat") ;
    		InputStream in=null;
    		in = getActivity().getAssets().open(strAseetFile);
    		int size = in.available();
    		byte[] buffer = new byte[size];
    		in.read(buffer);
    		in.close();

    		FileOutputStream fos = new FileOutputStream(file);
    		try {
    			fos.write(buffer);
    			fos.flush();
    		} finally {
    			fos.close();
    		}
    		
		    // The refresh calls come only after the file is written, so any diagnosis started by
		    // doDiagnosisIfOptionOn has the new file in place.
		    deleteDiagnosisImage();
    		
    		clearResultValue();
			showOrgImage();
    		doResultAnimation();
    		refreshRatingBar();
    		refreshResultDescription();
    		Log.v("PR", "call refreshProgress, 4");
    		refreshProgress(false, false);
    		refreshDiagnosisBtn();
    		refreshTitle();
    		refreshImageToggleBtn(false);
    		doDiagnosisIfOptionOn();
    		    		
    	} catch (Exception e ) {
    		e.printStackTrace();
    	}
    }
    
	@Override
	public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Wrinkle);
	}
	
	
	@Override
	public Object getResultValue() {
		return SharedData.getInstance().getResultValue("MODE_WRINKLE");
	}
	
	/**
	 * A missing result counts as 0, so getCurrentModeLevel still gets a number before any
	 * diagnosis has stored a value.
	 */
	private int getResultValueInt() {
        return (getResultValue() != null) ? ((Integer)getResultValue()).intValue() : 0;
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
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		// Logs the same twelve AlgoUtil keys that executeDiagnosisTask passes to the task, so the
		// values used can be checked in the log.
		Log.e(TAG, "wrinkleH: " + AlgoUtil.getAlgo("WRINKLE_H"));
		Log.e(TAG, "wrinkleL: " + AlgoUtil.getAlgo("WRINKLE_L"));
		Log.e(TAG, "wrinkleT0: " + AlgoUtil.getAlgo("WRINKLE_T0"));
		Log.e(TAG, "wrinkleT1: " + AlgoUtil.getAlgo("WRINKLE_T1"));
		Log.e(TAG, "wrinkleT2: " + AlgoUtil.getAlgo("WRINKLE_T2"));
		Log.e(TAG, "wrinkleT3: " + AlgoUtil.getAlgo("WRINKLE_T3"));
		Log.e(TAG, "wrinkleW1: " + AlgoUtil.getAlgo("WRINKLE_W1"));
		Log.e(TAG, "wrinkleW2: " + AlgoUtil.getAlgo("WRINKLE_W2"));
		Log.e(TAG, "wrinkleW3: " + AlgoUtil.getAlgo("WRINKLE_W3"));
		Log.e(TAG, "wrinkleC0: " + AlgoUtil.getAlgo("WRINKLE_C0"));
		Log.e(TAG, "wrinkleC1: " + AlgoUtil.getAlgo("WRINKLE_C1"));
		Log.e(TAG, "wrinkleC2: " + AlgoUtil.getAlgo("WRINKLE_C2"));
		return new WrinkleDiagnosisAsync(getActivity(), listener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		// The task receives its arguments in this order: original, diagnosis and 3D file names,
		// then H, L, T0 to T3, W1 to W3 and C0 to C2. Reordering them changes which value the task
		// sees at each position.
		task.execute(
			getOrgFileName(),
			getDiagFileName(),
			get3DFileName(),
			
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_H")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_L")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T0")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T1")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T2")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T3")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W1")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W2")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W3")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C0")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C1")),
			Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C2"))
		);
		return true;
	}
	
	@Override
	protected int[] getCompareImages() {
		// The three samples are given in the order good, normal, bad.
		return new int[] {R.drawable.sample_wrinkle_good, R.drawable.sample_wrinkle_normal, R.drawable.sample_wrinkle_bad};
	}
	
	@Override
	protected int getGuideBgId() {
		// Only the exact string "gender_female" selects the female guide. Any other value, null
		// included, gets the male guide.
		if("gender_female".equals(SharedData.getInstance().getUserGender())) {
			return R.drawable.guide_wrinkle;
		} else {
			return R.drawable.guide_male_wrinkle;
		}
	}

	@Override
	public String get3DFileName() {
		return Define.get3DFile(getModeName());
	}	

	@Override
    protected void setResultValue(Object value) {
		SharedData.getInstance().setWrinkleResultValue(value);
	}
	
	@Override
	public int getCurrentModeLevel() {
		// Passes the stored result, or 0 when there is none, together with the user's skin type to
		// SkinDefineData.getWrinkleLevel.
		return SkinDefineData.getWrinkleLevel(getResultValueInt(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
	
	@Override
	public String getJSONKeyName() {
		return "Wrinkle";
	}
	
	@Override
    protected int getLED() {return 6;}
	
	@Override
	public String getMode() {
		return "MODE_WRINKLE";
	}
	
	@Override
	public String getModeName() {
		return "Wrinkle";
	}
    
}
