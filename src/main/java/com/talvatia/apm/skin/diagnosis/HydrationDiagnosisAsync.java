package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.solutionist.artistry2.utils.Log;

/**
 * Adjusts a hydration reading already taken; no image work and no progress dialog.
 */
public class HydrationDiagnosisAsync extends AsyncTask<Integer, Void, Integer> {

	private Context mContext;
	private OnDiagnosisListener mListener;
	private static final String TAG = "HydrationDiagnosisAsync";

	// Error 에 따른 코드를 정의한다.
	public static final int ERROR_DEVICE_ERROR		= -2;
	public static final int ERROR_SKIN_NOT_CONTACT	= -1;
	public static final int ERROR_NONE			= 0;

	private ProgressDialog dialog;

	public HydrationDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		mContext = context;
		mListener = listener;
	}

	// 측정 값을 보정해 수분 진단 값을 반환한다. 음수(에러 코드)는 그대로 반환한다.
	@Override
	protected Integer doInBackground(Integer... params) {

		// params[0] is a status: a negative value is one of the ERROR_ codes and is returned
		// unchanged. params[1] is the raw reading.
		if (params[0] < 0) {
			return params[0];
		} else {
			// Scaled by 1.3, truncated, capped at 99: 50 gives 65, 80 gives 104 and then 99.
			int i = (int) (params[1] * 1.3);
			i = i > 99 ? 99 : i;
			Log.i("LEVEL", "MENU_HYDRATION, Value : " + i);
			return i;
		}
	}

	// runnable operation 이 완료된 후 실행된다. 넘겨받은 값을 listenr 를 통해 caller 에 알린다.
	@Override
	protected void onPostExecute(Integer result) {

		if (mListener != null) {
			mListener.onCompleteDiagnosis(result);
		}
	}

	// 작업 시작을 listener 를 통해 알린다.
	@Override
	protected void onPreExecute() {

		if (mListener != null) {
			mListener.onPrepare();
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
