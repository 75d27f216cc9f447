/*
 * Scores scalp keratin from a stored image in the background and reports the level to an
 * OnDiagnosisListener. onPreExecute notifies the listener and opens an indeterminate progress
 * dialog. doInBackground decodes the original file, crops its top-left 640x480 region, runs the
 * keratin analysis with seven caller-given bounds, writes the output image to the result path and
 * returns the display level. onPostExecute dismisses the dialog before passing the level on, and
 * onCancelled just dismisses it. Both rely on onPreExecute having set the dialog.
 */
package com.talvatia.apm.hair.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;

public class KeratinOfScalpDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

	/**
	 * Assigned in onPreExecute; onPostExecute and onCancelled call isShowing on it without a null
	 * check.
	 */
	private ProgressDialog dialog;
	private Context mContext;
	private OnDiagnosisListener mListener;
	private static final String TAG = "KeratinOfScalpDiagnosisAsync";

	public KeratinOfScalpDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		mContext = context;
		mListener = listener;
	}

	// sdcard 의 파일을 분석해 진단 값을 반환한다.
	@Override
	protected Integer doInBackground(Object... params) {

		// Expected params: original path, result path, then the L, A and B lower/upper bounds and
		// a W lower bound, seven Integers at indices 2-8; a type mismatch throws
		// ClassCastException.
		String m_sDiagOriginalFile = (String) params[0]; // Original Image 파일
		String m_sDiagResultFile = (String) params[1]; // Analysis Image 파일

		Integer newKeratinLLowerBound = (Integer) params[2];
		Integer newKeratinLUpperBound = (Integer) params[3];
		Integer newKeratinALowerBound = (Integer) params[4];
		Integer newKeratinAUpperBound = (Integer) params[5];
		Integer newKeratinBLowerBound = (Integer) params[6];
		Integer newKeratinBUpperBound = (Integer) params[7];
		Integer newKeratinWLowerBound = (Integer) params[8];

		Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
		Log.d(TAG, "m_sDiagResultFile: " + m_sDiagResultFile);

		int nValue = 0;

		Bitmap bm = Utils.decodeFile(m_sDiagOriginalFile);

		Image opImgOriginal = new Image(bm.getWidth(), bm.getHeight(), false);
        // Pixels are copied row by row into mpRGB with stride equal to the width, then the bitmap
        // is recycled since the copy is all that is used.
        bm.getPixels(opImgOriginal.mpRGB, 0, opImgOriginal.mWidth, 0, 0,
        		opImgOriginal.mWidth, opImgOriginal.mHeight);
        bm.recycle();

        // The analysis sees only the top-left 640x480 area, e.g. 640 of 1280 columns and 480 of
        // 960 rows.
        Rect roi = new Rect(0, 0, 640, 480);
        Image TrimImg = opImgOriginal.GetCropImage(roi);

        SkinAnalysis mSkinAnalysis = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        // This copy of the crop is given to the analysis as its output image and saved afterwards.
        Image opImgAnal = new Image(TrimImg);

        // An exception is printed and ignored, so m_SLevelScalpKeratin is read regardless of
        // whether the analysis finished.
        try {
			mSkinAnalysis.doScalpKeratin4(TrimImg, opImgAnal,
					newKeratinLLowerBound,
					newKeratinLUpperBound,
					newKeratinALowerBound,
					newKeratinAUpperBound,
					newKeratinBLowerBound,
					newKeratinBUpperBound,
					newKeratinWLowerBound
					);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The raw keratin level is converted to the user-facing value returned by the task.
		nValue = Utils.getDisplayValue(mSkinAnalysis.m_SLevelScalpKeratin);
		Log.i("LEVEL", "MODE_EXPOSURE, Value : " + nValue);

        Bitmap dest = Bitmap.createBitmap(opImgAnal.mpRGB, opImgAnal.mWidth,
        		opImgAnal.mHeight, Bitmap.Config.ARGB_8888);
        try {
        	// An existing result file is deleted first, then the image is written at quality 100;
        	// any error is logged and the level is still returned.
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
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// The dialog is dismissed before the listener gets the result.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		if (mListener != null) {
			mListener.onCompleteDiagnosis(result);
		}
	}

	// 작업 시작을 listener 를 통해 알리고 진행 다이얼로그를 띄운다.
	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPrepare();
		}

		dialog = ProgressDialog.show(mContext, "",
                mContext.getResources().getString(R.string.Analyzing), true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// onPostExecute is not called after cancellation, so only the dialog is closed and no
		// result reaches the listener.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
