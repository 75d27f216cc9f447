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
 * Runs wrinkle analysis in the background and passes the display level to the listener.
 */
public class WrinkleDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

	private ProgressDialog dialog;
	private Context mContext;
	private OnDiagnosisListener mListener;
	private static final String TAG = "WrinkleDiagnosisAsync";

	public WrinkleDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		mContext = context;
		mListener = listener;
	}

	// sdcard 의 파일을 분석해 진단 값을 반환한다.
	@Override
	protected Integer doInBackground(Object... params) {

		// params order: source path, result path, 3D view path, then twelve Integers for H, L, T0
		// to T3, W1 to W3 and C0 to C2. Nothing here makes a 3D view, so that path is only logged.
		String m_sDiagOriginalFile = (String) params[0]; // Original Image 파일
		String m_sDiagResultFile = (String) params[1]; // Analysis Image 파일
		String m_sDiag3DFile = (String) params[2];
		Integer newWrinkleH = (Integer) params[3];
		Integer newWrinkleL = (Integer) params[4];
		Integer newWrinkleT0 = (Integer) params[5];
		Integer newWrinkleT1 = (Integer) params[6];
		Integer newWrinkleT2 = (Integer) params[7];
		Integer newWrinkleT3 = (Integer) params[8];
		Integer newWrinkleW1 = (Integer) params[9];
		Integer newWrinkleW2 = (Integer) params[10];
		Integer newWrinkleW3 = (Integer) params[11];
		Integer newWrinkleC0 = (Integer) params[12];
		Integer newWrinkleC1 = (Integer) params[13];
		Integer newWrinkleC2 = (Integer) params[14];

		Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
		Log.d(TAG, "m_sDiagResultFile: " + m_sDiagResultFile);
		Log.d(TAG, "m_sDiag3DFile: " + m_sDiag3DFile);
		Log.d(TAG, "Wrinkle H: " + newWrinkleH);
		Log.d(TAG, "Wrinkle L: " + newWrinkleL);
		Log.d(TAG, "Wrinkle T0: " + newWrinkleT0);
		Log.d(TAG, "Wrinkle T1: " + newWrinkleT1);
		Log.d(TAG, "Wrinkle T2: " + newWrinkleT2);
		Log.d(TAG, "Wrinkle T3: " + newWrinkleT3);
		Log.d(TAG, "Wrinkle W1: " + newWrinkleW1);
		Log.d(TAG, "Wrinkle W2: " + newWrinkleW2);
		Log.d(TAG, "Wrinkle W3: " + newWrinkleW3);
		Log.d(TAG, "Wrinkle C0: " + newWrinkleC0);
		Log.d(TAG, "Wrinkle C1: " + newWrinkleC1);
		Log.d(TAG, "Wrinkle C2: " + newWrinkleC2);

		int nValue = 0;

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
			mSkinAnalysis.doSkinWrinkle(TrimImg, opImgAnal,
					newWrinkleH,
					newWrinkleL,
					newWrinkleT0,
					newWrinkleT1,
					newWrinkleT2,
					newWrinkleT3,
					newWrinkleW1,
					newWrinkleW2,
					newWrinkleW3,
					newWrinkleC0,
					newWrinkleC1,
					newWrinkleC2
					);
		} catch (Exception e) {
			e.printStackTrace();
		}

		nValue = Utils.getDisplayValue(mSkinAnalysis.m_SLevelWrinkle);
		Log.i("LEVEL", "MENU_WRINKLE, Value : " + nValue);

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
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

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
