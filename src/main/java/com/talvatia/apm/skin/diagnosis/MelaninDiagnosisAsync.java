/*
 * Grades melanin from a stored image in the background and reports the level to an
 * OnDiagnosisListener. Along with the 640x480 crop of the capture, doInBackground loads a white
 * calibration image from the device's ASA2.0 folder, or from the app assets when that file is
 * absent. It scales the calibration image to 640x480 and passes it to the analysis along with
 * seven caller-given values. It then saves the output image and returns the display level.
 * onPreExecute notifies the listener and shows an indeterminate progress dialog. onPostExecute
 * notifies the listener before dismissing that dialog, and onCancelled only dismisses it.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MelaninDiagnosisAsync extends AsyncTask<Object, Void, Integer> {

	/**
	 * Created in onPreExecute; onPostExecute and onCancelled use it without a null check.
	 */
	private ProgressDialog dialog;
	private Context mContext;
	private OnDiagnosisListener mListener;

	private static final String TAG = "MelaninDiagnosisAsync";

	public MelaninDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		mContext = context;
		mListener = listener;
	}

	// sdcard 의 파일을 분석해 진단 값을 반환한다.
	@Override
	protected Integer doInBackground(Object... params) {

		int retValue = 0;
		// params[0] and params[1] are the original and result paths; the seven Integer analysis
		// values follow at indices 2-8.
		String m_sDiagOriginalFile = (String) params[0]; // Original Image 파일
		String m_sDiagResultFile = (String) params[1]; // Analysis Image 파일

		Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
		Log.d(TAG, "m_sDiagResultFile: " + m_sDiagResultFile);

		Bitmap bm = Utils.decodeFile(m_sDiagOriginalFile);
		int bmp_width = bm.getWidth();
		int bmp_height = bm.getHeight();

		Image opImgOriginal = new Image(bmp_width, bmp_height, false);
        // Copies the decoded pixels into mpRGB with stride equal to the width; the bitmap is
        // recycled since only the copy is used afterwards.
        bm.getPixels(opImgOriginal.mpRGB, 0, opImgOriginal.mWidth, 0, 0,
        		opImgOriginal.mWidth, opImgOriginal.mHeight);
        bm.recycle();

        // Only the top-left 640x480 area of the capture is analysed.
        Rect roi = new Rect(0, 0, 640, 480);
        Image TrimImg = opImgOriginal.GetCropImage(roi);

        SkinAnalysis mSkinAnalysis = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        Image opImgAnal = new Image(TrimImg);

        // Order is L, B1, A1, B2, R1, R2, W; a non-Integer at any of these indices throws
        // ClassCastException.
        Integer newMelaninLValue =  (Integer) params[2];
        Integer newMelaninB1Value =  (Integer) params[3];
        Integer newMelaninA1Value =  (Integer) params[4];
        Integer newMelaninB2Value =  (Integer) params[5];
        Integer newMelaninR1Value =  (Integer) params[6];
        Integer newMelaninR2Value =  (Integer) params[7];
        Integer newMelaninWValue =  (Integer) params[8];

        Log.d(TAG, "newMelaninLValue: " + newMelaninLValue);
        Log.d(TAG, "newMelaninB1Value: " + newMelaninB1Value);
        Log.d(TAG, "newMelaninA1Value: " + newMelaninA1Value);
        Log.d(TAG, "newMelaninB2Value: " + newMelaninB2Value);
        Log.d(TAG, "newMelaninR1Value: " + newMelaninR1Value);
        Log.d(TAG, "newMelaninR2Value: " + newMelaninR2Value);
        Log.d(TAG, "newMelaninWValue: " + newMelaninWValue);

        // Stays null when reading the calibration image throws IOException, and in that case the
        // catch below only logs the error.
        Bitmap bitmap_assets = null;
        try {
        	// The file on external storage takes precedence over the bundled asset of the same
        	// name.
        	String whitecalFile = Define.MAIN_ROOT + "/ASA2.0/whitecal.jpg";
        	File wfile = new File(whitecalFile);
        	if (!wfile.exists()) { // SD카드에 파일이 없는 경우, assets 에 있는 파일을 읽는다.
        		InputStream ims = mContext.getAssets().open("whitecal.jpg");
        		Bitmap bmp = Utils.decodeStream(ims);
        		ims.close();

                // Scaled without filtering to 640x480 so that it matches the size of the analysed
                // crop, whatever the source size.
                bitmap_assets = Bitmap.createScaledBitmap(bmp, 640, 480, false);
                bmp.recycle();
        	} else {
	        	FileInputStream ins = new FileInputStream(wfile);
	        	Bitmap bmp = Utils.decodeStream(ins);
	        	ins.close();

	            bitmap_assets = Bitmap.createScaledBitmap(bmp, 640, 480, false);
	            bmp.recycle();
        	}
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        // opImgProv remains null when no calibration bitmap was loaded, and it is passed to the
        // analysis in that state.
        Image opImgProv = null;
        if (bitmap_assets != null) {
        	opImgProv = new Image(bitmap_assets.getWidth(), bitmap_assets.getHeight(), false);
        	try {
	        	opImgProv = new Image(bitmap_assets.getWidth(), bitmap_assets.getHeight(), false);
	        	// Copies the calibration pixels with stride equal to the width; the bitmap is then
	        	// recycled because only this copy is needed.
	        	bitmap_assets.getPixels(opImgProv.mpRGB, 0, opImgProv.mWidth,
						0, 0, opImgProv.mWidth, opImgProv.mHeight);
	        	bitmap_assets.recycle();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
        // The analysis gets the crop, the calibration image and the output image, plus the seven
        // values read above; opImgAnal is the image saved afterwards.
        mSkinAnalysis.doSkinMelanin7(TrimImg, opImgProv, opImgAnal,
        		newMelaninLValue,
        		newMelaninB1Value,
        		newMelaninA1Value,
        		newMelaninB2Value,
        		newMelaninR1Value,
        		newMelaninR2Value,
        		newMelaninWValue
        		);

        // Maps the raw melanin level to the value shown to the user; this is what the task
        // returns.
        retValue = Utils.getDisplayValue(mSkinAnalysis.m_SLevelMelanin);
        Log.i("LEVEL", "MENU_MELANIN, Value : " + retValue);

        Bitmap dest = Bitmap.createBitmap(opImgAnal.mpRGB, opImgAnal.mWidth,
        		opImgAnal.mHeight, Bitmap.Config.ARGB_8888);
        try {
        	// Any existing result file is deleted before writing at quality 100; errors are logged
        	// and the level is still returned.
        	File file = new File(m_sDiagResultFile);
        	if (file.exists())
        		file.delete();
        	Image.saveImage(dest, 100, m_sDiagResultFile);
            dest.recycle();
        } catch (Exception e) {
        	e.printStackTrace();
        }

		return retValue;
	}

	// runnable operation 이 완료된 후 실행된다. 넘겨받은 값을 listenr 를 통해 caller 에 알린다.
	@Override
	protected void onPostExecute(Integer result) {

		// The listener is called before the dialog is dismissed, and this method does not call the
		// superclass implementation.
		if (mListener != null) {
			mListener.onCompleteDiagnosis(result);
		}
		
		if (dialog.isShowing()) {
			dialog.dismiss();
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
		// A cancelled task never runs onPostExecute, so the dialog is closed here and the listener
		// receives no result.
		super.onCancelled();
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
