package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;

/**
 * Runs sebum analysis on the U-zone and T-zone images in the background and passes both display
 * levels to the listener, U first.
 */
public class SebumDiagnosisAsync extends AsyncTask<Object, Void, Integer[]> {

	private ProgressDialog dialog;
	private Context mContext;
	private OnDiagnosisListener mListener;
	private static final String TAG = "SebumDiagnosisAsync";

	public SebumDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		mContext = context;
		mListener = listener;
	}

	// sdcard 의 파일을 분석해 진단 값을 반환한다.
	@Override
	protected Integer[] doInBackground(Object... params) {

		// params order: U-zone source path, T-zone source path, then the Integer R bound. Each
		// result is written beside its source, "X.jpg" giving "X_diag.jpg" as Define.getDiagFile
		// names it.
		String uOriginalFile = (String) params[0];
		String tOriginalFile = (String) params[1];
		Integer newSebumR = (Integer) params[2];

		Log.d(TAG, "uOriginalFile: " + uOriginalFile);
		Log.d(TAG, "tOriginalFile: " + tOriginalFile);
		Log.d(TAG, "Sebum R: " + newSebumR);

		int uValue = analyse(uOriginalFile, newSebumR);
		int tValue = analyse(tOriginalFile, newSebumR);
		Log.i("LEVEL", "MENU_SEBUM, U : " + uValue + ", T : " + tValue);

		return new Integer[] {uValue, tValue};
	}

	/**
	 * Analyses one zone's image, saves the marked image beside it and returns the display level.
	 */
	private int analyse(String m_sDiagOriginalFile, Integer newSebumR) {
		String m_sDiagResultFile = m_sDiagOriginalFile.substring(0,
				m_sDiagOriginalFile.lastIndexOf('.')) + "_diag.jpg";

		Bitmap bm = Utils.decodeFile(m_sDiagOriginalFile);

		// Pixels are copied into the library Image before the bitmap is recycled, since bm cannot
		// be read after recycle.
		Image opImgOriginal = new Image(bm.getWidth(), bm.getHeight(), false);
        bm.getPixels(opImgOriginal.mpRGB, 0, opImgOriginal.mWidth, 0, 0,
        		opImgOriginal.mWidth, opImgOriginal.mHeight);
        bm.recycle();

        // Only the top-left 640x480 region is analysed, whatever the source size.
        Rect roi = new Rect(0, 0, 640, 480);
        Image TrimImg = opImgOriginal.GetCropImage(roi);

        SkinAnalysis mSkinAnalysis = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        // Starts as a copy of the crop; the analysis marks its result into it.
        Image opImgAnal = new Image(TrimImg);

        // If analysis throws, the level is still read and the copy of the crop is still saved.
        try {
			mSkinAnalysis.doSkinSebum(TrimImg, opImgAnal, newSebumR);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int nValue = Utils.getDisplayValue(mSkinAnalysis.m_SLevelSebum);

        Bitmap dest = Bitmap.createBitmap(opImgAnal.mpRGB, opImgAnal.mWidth,
        		opImgAnal.mHeight, Bitmap.Config.ARGB_8888);
        try {
        	// Any existing result file is deleted first, then written at quality 100.
        	File file = new File(m_sDiagResultFile);
        	if (file.exists())
        		file.delete();
        	Image.saveImage(dest, 100, m_sDiagResultFile);
            dest.recycle();
        } catch (Exception e) {
        	e.printStackTrace();
        }

		return nValue;
	}

	// runnable operation 이 완료된 후 실행된다. 넘겨받은 값을 listenr 를 통해 caller 에 알린다.
	@Override
	protected void onPostExecute(Integer[] result) {
		super.onPostExecute(result);

		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		if (mListener != null) {
			mListener.onCompleteDiagnosis(result[0], result[1]);
		}
	}

	// 작업 시작을 listener 를 통해 알리고 진행 다이얼로그를 띄운다.
	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPrepare();
		}

		// The dialog exists only after this runs, so the dismiss calls in onPostExecute and
		// onCancelled rely on it.
		dialog = ProgressDialog.show(mContext, "",
                mContext.getResources().getString(R.string.Analyzing), true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
