/*
 * Runs the elasticity measurement screen. A tap on the start control or the camera menu key asks
 * the device for a moisture reading, and the listener registered by setListener turns the idle
 * baseline and the touch reading into a score from 1 to 100. The score is kept in SharedData, and
 * every getter, gauge, title and save path reads it back through getResultValue instead of a
 * field. A 15-second Timer guards each request, and the first listener callback to arrive cancels
 * it. After a result, the gauges, texts and graph are refreshed on the UI thread, and the graph
 * layout is saved to a JPEG whenever the score differs from the one last saved.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.apm.skin.diagnosis.HydrationDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.ACamera;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.HydrateUtil;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.ui.MoistureListener;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.AramProgress;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.SoundManager;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElasticityBundle extends DiagnosisBundle implements View.OnClickListener {

	/**
	 * Log tag used by the moisture listener callbacks.
	 */
	private final String TAG = "TTT";
	/**
	 * Set when a start request had to ping the device first because neither Wi-Fi nor USB was
	 * connected; the next Wi-Fi connection event starts the measurement and clears it.
	 */
	private boolean isCameraPreviewRequest = false;
	/**
	 * Built on the first getKeyListener call and reused afterwards, so callers always get the same
	 * instance.
	 */
	private KeyListener mKeyListener = null;
	/**
	 * Pending 15-second timeout for the current request, or null when none is scheduled; only
	 * startTimer and stopTimer write it.
	 */
	private Timer mTimer = null;
	/**
	 * Score last written to the graph capture file. Starting at -1 differs from 0 and from every
	 * score onMoisture stores, so the first layout pass after a refresh always saves the graph.
	 */
	private int mSavedResultValue = -1;
	
	public ElasticityBundle(Activity activity, JSONObject data) {
		super(activity, data);

	}

	@Override
	public View createView(LayoutInflater layoutInflater) {
		return super.createView(layoutInflater);
	}

    @Override
    public void onResume() {
        super.onResume();
        
		// The view may not exist yet on resume, and both the titles and onAnimationEnd need it.
		if (getView() != null) {
			String title = String.format("%s %s", getString(R.string.Elasticity), getString(R.string.Results));
			getViewResultTitle().setText(title);
			getViewSubResultTitle().setText(getResultTitle());
			Log.v("PR", "call onAnimationEnd, 7");
			onAnimationEnd();
		}
    }
    
	@Override
	public JSONArray getSavedJSON(File dir, String fileNameSuffix,
			boolean isHealthChart) {
		// No measurement (a null or 0 score, through getResultValueInt) gives null instead of an
		// entry, and a JSON error also ends in null; the dir, suffix and health-chart arguments
		// are not used.
		if (getResultValueInt() == 0) {
			return null;
		} else {
			try {
				// Produces a one-element array such as [{"DisplayName": ..., "Name": "Elasticity",
				// "Result": 42}].
				JSONObject jsonSurvey = new JSONObject();
				jsonSurvey.put("DisplayName", getJSONKeyDisplayName());
				jsonSurvey.put("Name", getJSONKeyName());
				jsonSurvey.put("Result", getResultValue());
				
				return new JSONArray().put(jsonSurvey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public void onAnimationEnd() {// resume시 onResume에서부터 호출된다.
		Log.v("PR", "call onAnimationEnd in moisture, this : " + this);
		Log.v("PR", "call refreshProgress, 7");
		if(getView() == null) {
			return;
		}
		
		// Both flags true: animate the gauges and also refresh the age-based average gauge.
		refreshProgress(true, true);
		refreshRatingBar();
		refreshResultDescription();
		// The click handler is attached again on every call, so it is in place after each resume.
		getView().findViewById(R.id.moisture_diagnosis_start).setOnClickListener(this);
		if(getViewResultStar() != null) {
			getViewResultStar().setVisibility(View.GONE);
		}
		// In history mode with no extra data, the state text, placeholder image and hidden preview
		// icon show that there is nothing to display.
		if (CameraData.getInstance().isHistoryMode() && !hasExtra()) {
			TextView state = (TextView) getView().findViewById(R.id.diagnosis_state);
			state.setText(R.string.None);
			((ImageView)getView().findViewById(R.id.none_image)).setImageResource(R.drawable.empty_img);
			getView().findViewById(R.id.ic_camera_preview).setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.moisture_diagnosis_start) {
			// Without a Wi-Fi or USB link, a ping is sent and the request is held in
			// isCameraPreviewRequest until onConnection sees Wi-Fi. If a ping is already running,
			// the disconnect dialog is shown instead.
			if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
				if(!CameraData.getInstance().isPingProcessRunning()) {
					LiteCamera camera = CameraData.getInstance().getCameraInstance();
					if (camera != null) {
						camera.makeCameraPing();
					}
					isCameraPreviewRequest = true;
				} else {
					Utils.showDisconnectDialog(getActivity());
				}
				
			} else {
				// When connected, nothing starts in history mode or while keys are disabled.
				if(CameraData.getInstance().isHistoryMode()){
					return;
				}
				if(!CameraData.getInstance().isKeyEnable()) {
					return;
				}
				// The busy flag, progress dialog and 15-second timeout are all set up before
				// doMoisture is called; the listener callbacks or the timer undo them.
				CameraData.getInstance().setHydrationDiagnosising(true);
				showProgress(getString(R.string.Waiting));
				startTimer();
				LiteCamera camera = CameraData.getInstance().getCameraInstance();
				if (camera != null) {
					camera.doMoisture();
				}
			}
		}
	}
	
	@Override
	public KeyListener getKeyListener() {
		if(mKeyListener == null ) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE keyState) {
					// While the result view is shown, keys are not consumed here.
					if(CameraData.getInstance().isResultView()) {
						return false;
					}
					
					switch (keyId) {
					// The camera key mirrors onClick: it pings when there is no link, and
					// otherwise goes through onClick on the start control. In history mode only a
					// click sound plays. Every branch reports the key as handled.
					case KEY_ID_MENU_CAMERA:
						if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
							if(!CameraData.getInstance().isPingProcessRunning()) {
								LiteCamera camera = CameraData.getInstance().getCameraInstance();
								if (camera != null) {
									camera.makeCameraPing();
								}
								isCameraPreviewRequest = true;
							} else {
								Utils.showDisconnectDialog(getActivity());
							}
						} else {
							if(CameraData.getInstance().isHistoryMode()) {
								SoundManager.playClick();
								return true; 
							}
							
							if(getView() != null) {
								onClick(getView().findViewById(R.id.moisture_diagnosis_start));
							}
						}
						return true;
						
					// Up and down are swallowed while keys are disabled; otherwise they fall
					// through to default and are reported as not handled.
					case KEY_ID_MENU_UP:
					case KEY_ID_MENU_DOWN:
						if(!(CameraData.getInstance().isKeyEnable())) {
							return true;
						}
						// no break;
					default:
						break;
					}
					return false;
				}
			};
		}
		return mKeyListener;
	}
	
	/**
	 * Cancels any earlier timeout before scheduling, so at most one is pending. If 15 s pass with
	 * no callback cancelling it, the UI thread clears the busy flag, shows Retry in the state text
	 * and a toast, and hides the progress dialog.
	 */
	private void startTimer() {
		stopTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so view work is posted to the UI
				// thread.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CameraData.getInstance().setHydrationDiagnosising(false);
						TextView state = (TextView) getView().findViewById(R.id.diagnosis_state);
						state.setText(R.string.Retry);
						Toast.makeText(getActivity(), getString(R.string.Retry), Toast.LENGTH_LONG).show();
						hideProgress();
					}
					
				});
			}
			}, 15 * 1000);
	}

	/**
	 * Does nothing when no timer is pending. The Timer is dropped after cancel because a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private void stopTimer() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Shows the graph and waits for the next global layout, so the capture sees it drawn. The
	 * listener removes itself on its first call, so each invalidateGraph call saves at most once,
	 * and only when the score changed since the last save.
	 */
	private void invalidateGraph() {
		final LinearLayout l = (LinearLayout)getView().findViewById(R.id.graph);
		l.setVisibility(View.VISIBLE);
		l.invalidate();
		l.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				l.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if(getResultValueInt() != mSavedResultValue) {
					saveGraph();
				}
			}
		});
	}

	/**
	 * Null, meaning no measurement, maps to 0; otherwise the stored value is cast to Integer.
	 */
	private int getResultValueInt(){
		return getResultValue() != null ? (Integer)getResultValue() : 0;
	}
	
	/**
	 * Records the score first, so later layout passes with the same score skip saving. It creates
	 * the temp directory, then compresses the graph's drawing cache at JPEG quality 100 into the
	 * capture file. Write errors are only logged, and the cache is released in both cases.
	 */
	private void saveGraph(){
		mSavedResultValue = getResultValueInt();
		LinearLayout l = (LinearLayout)getView().findViewById(R.id.graph);
		Log.v("GR", "save??");
		l.setDrawingCacheEnabled(true);
		l.buildDrawingCache();
		Bitmap b = l.getDrawingCache();
		File dir = new File(Define.TEMP_DIR);
		dir.mkdirs();
		try {

			FileOutputStream fos = new FileOutputStream(
					Define.ELASTICITY_GRAPH_CAPTURE_FILE);
			try {
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Log.e("MK", e.toString(), e);
		}
		l.setDrawingCacheEnabled(false);
		l.destroyDrawingCache();
	}
	
	
	@Override
	public void setListener() {
		// A new listener object is built on each call, so its idleValue baseline starts at 0 each
		// time setListener runs.
		MoistureListener listener = new MoistureListener() {

			// Baseline from the latest onIdle call, which the touch reading is subtracted from.
			private int idleValue;

			@Override
			public boolean onMoisture(final int value) {
				Log.e(TAG, "moisture value:" + value);
				stopTimer();
				// -2 and -1 are error replies. Each clears the busy flag and progress and shows a
				// timeout or init-error toast, and no score is stored; the timeout was already
				// cancelled above.
				if (value == -2) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CameraData.getInstance().setHydrationDiagnosising(false);
							TextView state = (TextView) getView().findViewById(R.id.diagnosis_state);
							state.setText(R.string.TimeoutCheckMoisture);
							hideProgress();
							
							Toast.makeText(getActivity(), getString(R.string.TimeoutCheckMoisture), Toast.LENGTH_LONG).show();
						}
					});
					return true;
				}

				if (value == -1) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CameraData.getInstance().setHydrationDiagnosising(false);
							TextView state = (TextView) getView().findViewById(R.id.diagnosis_state);
							hideProgress();
							
							Toast.makeText(getActivity(), getString(R.string.InitError), Toast.LENGTH_LONG).show();
						}
					});
					return true;
				}				
				
				SoundManager.playNotify();
				CameraData.getInstance().getCameraVersion();
				// drop from the idle reading, scaled into a score capped at 100
				double ratio = ((double)(idleValue/1000 - value/1000)) * 1.6875;
				double a = Math.pow(ratio, 0.55);	
				double b = Math.pow(ratio, 0.77);	
				// Scores over 100 are capped at 100. A ratio of 0 gives 0. A negative ratio makes
				// Math.pow return NaN, which Math.round turns into 0. Both cases become 1 below,
				// so a score from this path is always 1 to 100.
				int resultIntValue = (int) Math.min(Math.round(a * 3.7 + b * 3.2), 100);
				if(resultIntValue == 0) {
					resultIntValue = 1;
				}
				
				
				// Stored in SharedData before notifyDiagnosis and before the UI refresh, which
				// both read it back through getResultValue.
				setResultValue(resultIntValue);
				notifyDiagnosis();
				
				CameraData.getInstance().setHydrationDiagnosising(false);
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ViewPager viewPager = (ViewPager) getView().findViewById(R.id.diagnosis_result_pager);
						if (viewPager != null) {
							String subVendor = LitePreference.getCurrentDevice(getActivity()).getSubVendor();
							// Devices whose sub-vendor is "Australia" hide the result layer at
							// this point.
							if(subVendor.equals("Australia")) {
								hideResultLayer();
							}
							getView().findViewById(R.id.page_control).setVisibility(isDiagnosised() ? View.VISIBLE : View.INVISIBLE);
							viewPager.getAdapter().notifyDataSetChanged();
						}
						refreshRatingBar();
						Log.v("PR", "call refreshProgress, 9");
						// false leaves the average gauge as it is. refreshProgress also reaches
						// invalidateGraph for a positive score; both layout listeners fire on the
						// same pass, and the first save updates mSavedResultValue, so the second
						// skips.
						refreshProgress(true, false);
						refreshResultDescription();
						hideProgress();
						invalidateGraph();						
					}
				});
				return true;
			}

			@Override
			public boolean onIdle(final int value) {
				Log.e(TAG, "onIdle value:" + value);
				idleValue = value;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showProgress(getString(R.string.TouchToSkin));
					}
				});

				return true;
			}

			@Override
			public boolean onConnection(CONNECTION_STATE parameter) {

				// A disconnect ends a pending request: progress hidden, timeout cancelled, busy
				// flag cleared.
				if (parameter == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideProgress();
						}
					});
					stopTimer();
					CameraData.getInstance().setHydrationDiagnosising(false);
				} else if (parameter == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(isCameraPreviewRequest) {
								CameraData.getInstance().setHydrationDiagnosising(true);
								showProgress(getString(R.string.Waiting));
								startTimer();
								LiteCamera camera = CameraData.getInstance().getCameraInstance();
								if (camera != null) {
									camera.doMoisture();
								}
								isCameraPreviewRequest = false;
							}
						}
					});
				} else if(parameter == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(CameraData.getInstance().isPreviewVisible()) {
								stopPreview(false);
							}
						}
					});
				}
				// Every connection event is reported as not handled.
				return false;
			}
		};

		CameraData.getInstance().setCameraListener(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// registBroadcastList names the age-change action. The refresh runs only while resumed and
		// includes the average gauge, which depends on age.
		if(isResumed())
		{
			Log.v("PR", "call refreshProgress, 8");
			refreshProgress(true, true);
			refreshRatingBar();
			refreshResultDescription();
			invalidateGraph();
		}
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getJSONKeyName() {
		return "Elasticity";
	}

	@Override
	public String getDiagFileName() {
		return null;
	}

	@Override
	public String getOrgFileName() {
		return null;
	}

	@Override
	public String[] registBroadcastList() {
		return new String[] {
				"ACTION_AGE_CHANGED" };
	}
	
	@Override
	protected String getResultTitle(){
		Log.v("KP", "refresh title");
		// Title text depends on the score, skin type and age together.
		String resultValue = new ResultStringUtil(getActivity()).getResultTitleElasticity(getResultValueInt(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());
		if(TextUtils.isEmpty(resultValue)) {
		} else {
		}
		return resultValue;
	}
	
	@Override
	public void refreshAgeSkinType() {
		super.refreshAgeSkinType();
		// Saves the graph every time, without the score check that invalidateGraph applies.
		saveGraph();
	}
	
	@Override
	protected void refreshRatingBar() {
		if(getView() == null) {
			return;
		}
		// Updates only the subtitle text from getResultTitle.
		getViewSubResultTitle().setText(getResultTitle());
	}
	@Override
	public void refreshProgress(boolean animate, boolean refreshAverage) {
		Log.v("PR", "call refreshProgress, this : " + this);
		if(getView() == null) {
			return;
		}
		// The average gauge shows the hydration standard value for the user's age and skin type,
		// converted with the same getElasticy call as the user's score.
		if(refreshAverage) {
			((AramProgress)getView().findViewById(R.id.elasticy_ave)).setProgress(HydrateUtil.getElasticy(SkinDefineData.getStandardValue("MODE_HYDRATION", SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), SharedData.getInstance().getAgeValue()), animate);
		}
		// A score of 0 is still converted and shown on the gauge; the graph is only shown and
		// saved for a positive score.
		int test = HydrateUtil.getElasticy(getResultValueInt(), SharedData.getInstance().getAgeValue());
		Log.v("KP", "progress getResultValue() : " + getResultValue() + ", value : " + test + ", SharedData.getInstance().getAgeValue() : " + SharedData.getInstance().getAgeValue());
		((AramProgress) getView().findViewById(R.id.elasticy_value)).setProgress(test, animate);
		
		
		if (getResultValueInt() > 0) {
			getView().findViewById(R.id.elasticy_graph).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.elasticy_graph).invalidate();
			invalidateGraph();
		}
	}

	@Override
	protected void decodeAnalysisBottomTitle() {
		String title = String.format("%s %s", getString(R.string.Elasticity), getString(R.string.Results));
		getViewResultTitle().setText(title);
	}

	@Override
	protected String getResultStringByStar(int star) {
		// The star argument is ignored; the body text comes from the score, skin type and age.
		return new ResultStringUtil(getActivity()).getResultBodyElasticity(getResultValueInt(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Elasticity);
	}

	@Override
	public Object getResultValue() {
		// setResultValue writes through setElasticityResultValue, and every score-based method
		// here reads through this getter.
		return SharedData.getInstance().getResultValue("MODE_ELASTICITY");
	}

	@Override
	protected void setResultValue(Object obj) {
		SharedData.getInstance().setElasticityResultValue(obj);
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		// Only logs three acne algorithm settings; the task returned is the hydration one.
		Log.e("TTT", "acneW: " + AlgoUtil.getAlgo("ACNE_W"));
		Log.e("TTT", "acneR: " + AlgoUtil.getAlgo("ACNE_R"));
		Log.e("TTT", "acneS: " + AlgoUtil.getAlgo("ACNE_S"));
		return new HydrationDiagnosisAsync(getActivity(), listener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		return false;
	}

	@Override
	public String getMode() {
		return "MODE_ELASTICITY";
	}

	@Override
	protected int getLayout() {
		return R.layout.elasticity_fragment;
	}

	@Override
	protected int getLED() {
		return 0;
	}

	@Override
	public String getModeName() {
		return "Elasticity";
	}

	@Override
	public int getResultIntByStar(int star) {
		// The star argument is ignored, and a score of 0 or less gives -1. The level is looked up
		// from the age-converted score and maps 1–2 to 0, 3 to 1 and 4–5 to 2; any other level
		// gives -1.
		int resultValue = getResultValueInt();
		if(resultValue <= 0) {
			return -1;
		}
		int level = SkinDefineData.getSkinLevel("MODE_ELASTICITY", HydrateUtil.getElasticy(resultValue, SharedData.getInstance().getAgeValue()), SharedData.getInstance().getSkinTypeValue(getActivity()));
		Log.v("TITLE", "level : " + level);
		switch (level) {
		case 1:	//젊음
		case 2:
			return 0;
		case 3:	//보통
			return 1;
		case 4:	//노화
		case 5:
			return 2;
		}
		return -1;
		
	}
	
	@Override
	protected int[] getCompareImages() {
		return new int[0];
	}

	@Override
	protected int getGuideBgId() {
		// Any gender value other than "gender_female", including null, gets the male guide image.
		if("gender_female".equals(SharedData.getInstance().getUserGender())) {
			return R.drawable.guide_moisture;
		} else {
			return R.drawable.guide_male_moisture;
		}
	}

	@Override
	protected void clearResultValue() {
		// null makes getResultValueInt return 0, so isDiagnosised turns false and getSavedJSON
		// returns null.
		setResultValue(null);
	}

	@Override
	public int getCurrentModeLevel() {
		// The level comes from the hydration table using the raw score and skin type, not the
		// age-converted value used elsewhere.
		return SkinDefineData.getHydrationLevel(getResultValueInt(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}

	@Override
	public boolean isDiagnosised() {
		return getResultValueInt() > 0;
	}
	
	/**
	 * Step table on value minus start: 3.0 up to 3000, then 0.1 less for each further 1000, down
	 * to 1.1 up to 22000 and 1.0 above. Example: value 9500 and start 5000 give diff 4500, which
	 * falls in the band up to 5000, so 2.8. Negative diffs fall in the first band.
	 */
	private double getRatio(int value, int start) {
		int diff =value - start;
		if(diff <= 3000) {
			return 3.0;
		} else if(diff <= 4000) {
			return 2.9;
		} else if(diff <= 5000) {
			return 2.8;
		} else if(diff <= 6000) {
			return 2.7;
		} else if(diff <= 7000) {
			return 2.6;
		} else if(diff <= 8000) {
			return 2.5;
		} else if(diff <= 9000) {
			return 2.4;
		} else if(diff <= 10000) {
			return 2.3;
		} else if(diff <= 11000) {
			return 2.2;
		} else if(diff <= 12000) {
			return 2.1;
		} else if(diff <= 13000) {
			return 2.0;
		} else if(diff <= 14000) {
			return 1.9;
		} else if(diff <= 15000) {
			return 1.8;
		} else if(diff <= 16000) {
			return 1.7;
		} else if(diff <= 17000) {
			return 1.6;
		} else if(diff <= 18000) {
			return 1.5;
		} else if(diff <= 19000) {
			return 1.4;
		} else if(diff <= 20000) {
			return 1.3;
		} else if(diff <= 21000) {
			return 1.2;
		} else if(diff <= 22000) {
			return 1.1;
		}
		
		return 1.0;
	}
}
