/*
 * Runs one diagnosis mode on screen: it owns that mode's view, takes a capture through the shared
 * camera, analyzes it and shows stars, titles, progress bars and description text. A tap or camera
 * key calls startPreview, and frames arrive through the CameraListener that setListener installs.
 * onShot then writes a 640x480 JPEG to getOrgFileName, and runDiagnosis hands the subclass's
 * AsyncTask to executeDiagnosisTask, whose listener stores the result and refreshes the views.
 * Results, side values and selections live in SharedData under getMode. Whether a capture or an
 * analysis exists is read only from files, through isOrgImageExist and isDiagnosised. In history
 * mode capture is refused, and saved records come back through setExtras.
 */
package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry2.base.ACamera;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.CameraListener;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.Frag;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.MoistureBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.RadianceBundle;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.AramProgress;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.MjpegView;
import com.talvatia.solutionist.artistry2.utils.SoundManager;
import com.talvatia.solutionist.artistry2.utils.Utils;
import com.talvatia.solutionist.artistry2.widget.RadianceRedLineView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply file paths, mode keys, the analysis task, result storage and the level shown
 * as stars. This base class links those pieces to camera callbacks, keys, touches and the view
 * refreshes.
 */
public abstract class DiagnosisBundle extends Frag {
	private static final String TAG = "DiagnosisBundle";

	/**
	 * Created on the first showProgress and reused by later calls. hideProgress dismisses it and
	 * sets it back to null, so the next showProgress builds a new dialog.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set by startPreview and cleared by stopPreview or onPreviewReady. While it is true the key
	 * listener ignores every key, so a second preview or shot cannot start before the camera
	 * answers the first request.
	 */
	private boolean isPreviewReqBlock = false;
	private boolean isLongClicked = false;
	/**
	 * Set only by alwaysUseAnalysis. refreshDiagnosisBtn and onPreviewReady read it to leave the
	 * analyze button enabled even when a result already exists.
	 */
	private boolean mUseAlwaysAnalysis = false;
	/**
	 * Index given by the owner through setIndex and returned unchanged by getIndex.
	 */
	private int mTag = 0;
	/**
	 * Becomes true in setExtra and is never reset here. refreshTitle reads it in history mode to
	 * choose between a dated title and "None".
	 */
	private boolean mHasExtra = false;
	private JSONObject mExtras = null;
	private JSONObject mCustomerInfo = null;
	/**
	 * Set by setDiagnosisDate. In history titles only the text before its first space is shown.
	 */
	protected String mDiagnosisDate = null;
	/**
	 * Built on the first getKeyListener call; later calls return the same listener.
	 */
	private KeyListener mKeyListener = null;

	/**
	 * Moves the Radiance red line in a sweep. Each message moves it 2 steps and reposts itself
	 * after 20 ms. Starting from 0, the counter reaches 402 on the 201st message, and the 202nd
	 * message finishes the sweep, so it lasts about four seconds after the 50 ms start delay in
	 * runDiagnosis.
	 */
	private Handler mAnimationHandler = new Handler() {
		// Sweep counter kept between messages. It is reset to 0 when a sweep ends, so the next
		// sweep starts from the top.
		private int mYpos = 0;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View parent = getView();
			RadianceRedLineView cover = (RadianceRedLineView) parent.findViewById(R.id.camera_image_cover);

			if (cover == null)
				return;

			cover.setVisibility(View.VISIBLE);
			// End of the sweep: the result views that the Radiance path in runDiagnosis left
			// untouched are refreshed, and the line comes to rest at the middle (0.5).
			if (mYpos > 400) {
				mYpos = 0;
				doResultAnimation();
				refreshRatingBar();
				refreshResultDescription();
				refreshProgress(true, false);
				refreshDiagnosisBtn();
				cover.setRedLineYPos(0.5);
			} else {
				mYpos += 2;
				// The line moves back and forth every 100 steps. For example, 30 is in an even
				// band and gives 0.3, moving down. 130 is in an odd band and gives 1 - 0.3 = 0.7,
				// moving up. So 0..400 makes two full down-and-up passes.
				if ((mYpos / 100) % 2 == 0) {
					cover.setRedLineYPos((mYpos % 100) / 100f);
				} else {
					cover.setRedLineYPos(1 - (mYpos % 100) / 100f);
				}
				// Uses message code 0. The onPreviewReady callback removes code 0 messages, which
				// stops a sweep that is still running when a preview starts.
				mAnimationHandler.sendEmptyMessageDelayed(0, 20);
			}
		};
	};

	/**
	 * True only while a non-Radiance analysis task runs, from onPrepare to the end of
	 * onCompleteDiagnosis. The key listener refuses all keys during that time.
	 */
	private boolean mIsDiagnosisRunning = false;

	/**
	 * Which picture is on screen: true for the original capture, false for the analyzed image.
	 * refreshTitle, stopPreview, onResume and onAnimationEnd use it to restore the same choice.
	 */
	public boolean isOrgImageShow = false;
	private View mView = null;

	/**
	 * Set when a tap or camera key finds no WIFI or USB link and starts a ping. When the listener
	 * later reports WIFI, the preview starts and the flag is cleared.
	 */
	private boolean isCameraPreviewRequest = false;

	/**
	 * The label is a separate small view for the mode selector. The two result groups are the
	 * phone pager pages built in initViewPager. The phone branches of the result getters read from
	 * those pages, so they fail until initViewPager has run.
	 */
	private LinearLayout mDiagnosisLabel = null;
	private View mResultGroupLeft = null;
	private View mResultGroupRight = null;

	/**
	 * On tablets the main view is built here. On phones createView is left to the caller. The
	 * label icon is then looked up by name; for example, running type 1 and mode name "Moisture"
	 * give "ic_hair_moisture_normal". getIdentifier returns 0 when no such drawable exists.
	 */
	public DiagnosisBundle(Activity act, JSONObject customerInfo) {
		super(act);
		mCustomerInfo = customerInfo;
		LayoutInflater inflater = act.getLayoutInflater();
		if (!WakeLockActivity.isPhone(getActivity())) {
			createView(inflater);
		}
		mDiagnosisLabel = (LinearLayout) inflater.inflate(R.layout.diagnosis_label, null);
		// The label carries this bundle as its tag, so code that only has the label view can get
		// back to the bundle.
		mDiagnosisLabel.setTag(this);
		TextView diagnosisName = (TextView) mDiagnosisLabel.findViewById(R.id.name);
		diagnosisName.setText(getDiagnosisModeName(inflater.getContext()));
		if (WakeLockActivity.isPhone(act)) {
			ImageView img = (ImageView) mDiagnosisLabel.findViewById(R.id.selection);
			int runningType = ConnectActivity.getRunningType(getActivity());
			String appendStr = "skin";
			// Running type 0 selects skin icons, 1 or 2 select hair icons, and any other value
			// keeps the "skin" default.
			if (runningType == 0) {
				appendStr = "skin";
			} else if (runningType == 1 || runningType == 2) {
				appendStr = "hair";
			}
			String resName = "ic_" + appendStr + "_" + getModeName().toLowerCase() + "_normal";

			int resId = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
			Log.v("MOM", "resName : " + resName + ", resId : " + resId);
			img.setImageResource(resId);
		}
	}

	/**
	 * Defaults to the JSON key name. A subclass can override it to save a different DisplayName.
	 */
	public String getJSONKeyDisplayName() {
		return getJSONKeyName();
	}

	protected boolean hasExtra() {
		return mHasExtra;
	}

	protected JSONObject getExtra() {
		return mExtras;
	}

	public void setIndex(int index) {
		mTag = index;
	}

	/**
	 * Copies the file into targetParent and returns its path relative to the user directory. For
	 * example, userFolder "12" and a source named org.jpg give "12/org.jpg". When userFolder is
	 * empty, nothing is copied and only the bare file name is returned.
	 */
	protected String moveToUserFolder(String source, File targetParent, String userFolder) {
		File originFile = new File(source);
		File targetFile = new File(targetParent, originFile.getName());
		Log.v("FI", "source : " + originFile + ", tar : " + targetFile);
		if (TextUtils.isEmpty(userFolder)) {
			return originFile.getName();
		}

		Utils.fileCopy(originFile, targetFile);
		return userFolder + "/" + originFile.getName();
	}

	/**
	 * Side value kept in SharedData under getMode, so getSavedJSON and other readers see it.
	 * Radiance uses it as the red line position, a fraction of the image height.
	 */
	protected void setExternResultValue(double value) {
		SharedData.getInstance().setExternResultValue(getMode(), value);
	}

	public double getExternResultValue() {
		return SharedData.getInstance().getExternResultValue(getMode());
	}

	/**
	 * Stored as one text value, for example 2 and 0 become "2,0". clearResultValue stores null for
	 * the same key.
	 */
	protected void setSelectedIndex(int selected, int secondSelected) {
		Log.v("CU", "call setSelected.. main : " + selected);
		SharedData.getInstance().setSelectedIndex(getMode(), selected + "," + secondSelected);
	}

	/**
	 * The base version reports {0, 0}. Modes that keep a selection override it.
	 */
	public int[] getSelectedIndex() {
		return new int[2];
	}

	/**
	 * Builds a one-element array describing this mode's saved result. It returns null when there
	 * is no result, or when building the JSON or copying a file throws.
	 */
	public JSONArray getSavedJSON(File targetParent, String userFolder, boolean isAWS) {
		if (getResultValue() == null) {
			return null;
		}

		try {
			JSONObject modeObj = new JSONObject();
			modeObj.put("DisplayName", getJSONKeyDisplayName());
			modeObj.put("Name", getJSONKeyName());
			modeObj.put("Result", getResultValue());
			double externValue = getExternResultValue();
			// ExValue is written only when it is positive, so a cleared value of 0 is left out.
			if (externValue > 0)
				modeObj.put("ExValue", externValue);

			int[] index = getSelectedIndex();

			// The two scalp modes fix the first index at 8 and leave Index out when the second
			// index is negative; for example {0, 3} is saved as "8,3". Every other mode saves both
			// indexes as "a,b".
			if (getMode().equals("MODE_HAIR_KERATIN_OF_SCALP") || getMode().equals("MODE_HAIR_EXPOSURE_OF_SCALP")) {
				if (index[1] >= 0) {
					modeObj.put("Index", "8," + index[1]);
				}
			} else
				modeObj.put("Index", index[0] + "," + index[1]);

			// The Question mode has no images. Every other mode copies both images into the user
			// folder and records their relative paths.
			if (!getModeName().equals("Question")) {
				String orgPath = moveToUserFolder(getOrgFileName(), targetParent, userFolder);
				// When isAWS is set, each path gets the "aws::" prefix in front of the relative
				// path.
				modeObj.put("ImagePath", (isAWS ? "aws::" : "") + orgPath);
				String diagPath = moveToUserFolder(getDiagFileName(), targetParent, userFolder);
				modeObj.put("DiagImagePath", (isAWS ? "aws::" : "") + diagPath);
			}

			JSONArray array = new JSONArray();
			array.put(modeObj);

			return array;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the start control, or null while the view has not been built.
	 */
	public View getPreviewLayout() {
		View parent = getView();
		if (parent == null)
			return null;
		return parent.findViewById(R.id.diagnosis_start);
	}

	/**
	 * Needs the view to be built already. The analyze button stays disabled in history mode.
	 */
	protected void alwaysUseAnalysis() {
		mUseAlwaysAnalysis = true;
		getView().findViewById(R.id.diagnosis_btn).setEnabled(!CameraData.getInstance().isHistoryMode());
	}

	protected boolean isAlwaysAnalysis() {
		return mUseAlwaysAnalysis;
	}

	public int getIndex() {
		return mTag;
	}

	protected JSONObject getCustomerInfo() {
		return mCustomerInfo;
	}

	/**
	 * Replacing the customer runs the full onAnimationEnd redraw, so titles, stars and bars follow
	 * the new customer's data.
	 */
	public void setCustomerInfo(JSONObject customerInfo) {
		mCustomerInfo = customerInfo;
		Log.v("PR", "call onAnimationEnd, 6");
		onAnimationEnd();
	}

	/**
	 * Any call marks the bundle as having a saved record, even when obj is null.
	 */
	protected void setExtra(JSONObject obj) {
		mExtras = obj;
		mHasExtra = true;
	}

	/**
	 * Finds the first saved record whose Name equals getJSONKeyName and restores it. It sets the
	 * result and the side value, then copies the saved images back to the working paths, so the
	 * file-based checks isOrgImageExist and isDiagnosised see them. If any step throws, the steps
	 * already done stay applied and the later ones are skipped.
	 */
	public void setExtras(JSONArray extras) {
		try {
			for (int i = 0; i < extras.length(); i++) {
				JSONObject extra = extras.getJSONObject(i);
				if (extra.getString("Name").equals(getJSONKeyName())) {
					setExtra(extra);
					Log.i(TAG, "setExtra-1");
					// Question results are stored as text. Every other mode reads Result as an
					// int.
					if (extra.getString("Name").equals("Question")) {
						Log.i(TAG, "setExtra-2");
						setResultValue(mExtras.getString("Result"));
					} else {
						Log.i(TAG, "setExtra-3");
						setResultValue(mExtras.getInt("Result"));
					}

					if (mExtras.has("ExValue")) {
						setExternResultValue(mExtras.getDouble("ExValue"));
					}

					if (mExtras.has("ImagePath")) {
						// Saved paths are relative to the user directory. For example, user_id 12
						// resolves to Define.USER_IMAGE_DIR + "12" + "/" + ImagePath.
						String filePath = getParentFromExtra() + "/" + mExtras.getString("ImagePath");
						Utils.fileCopy(filePath, getOrgFileName());
					}

					if (mExtras.has("DiagImagePath")) {
						String filePath = getParentFromExtra() + "/" + mExtras.getString("DiagImagePath");
						Utils.fileCopy(filePath, getDiagFileName());
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDiagnosisDate(String apmDate) {
		mDiagnosisDate = apmDate;
	}

	/**
	 * Builds the customer's image directory from user_id. It returns null when customer info is
	 * missing or has no int user_id; the exception is only printed.
	 */
	protected File getParentFromExtra() {
		try {
			File parentFile = new File(Define.USER_IMAGE_DIR + mCustomerInfo.getInt("user_id"));
			Log.v("EXTR", "parentFile : " + parentFile);
			return parentFile;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reuses an open dialog and just changes its message. Otherwise it opens a new one. If that
	 * fails, the error is logged and the field stays null.
	 */
	public void showProgress(String message) {
		if (mProgressDialog == null) {
			if (mProgressDialog == null) {
				try {
					mProgressDialog = ProgressDialog.show(getActivity(), null, message);
				} catch (Exception e) {
					Log.e("DIALOG", e.toString(), e);
				}
			}
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.setMessage(message);
			}
		}
	}

	/**
	 * Handles the broadcast registered below, and only while resumed. It redraws the average bar,
	 * stars and description for the new age.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (isResumed()) {
			Log.v("PR", "call refreshProgress, 3");
			refreshProgress(true, true);
			doResultAnimation();
			refreshRatingBar();
			refreshResultDescription();
		}
	}

	@Override
	public String[] registBroadcastList() {
		// Only the age-change action is registered for this bundle.
		String[] array = new String[1];
		array[0] = "ACTION_AGE_CHANGED";
		return array;
	}

	/**
	 * Returning false reports the key as not consumed. Every key is refused while the result view
	 * is showing, an analysis is running, or a preview request is still pending.
	 */
	@Override
	public KeyListener getKeyListener() {
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID key_id, KEY_STATE state) {
					Log.v("KEY", "onKey bundle, CameraData.getInstance().isResultView() : "
					        + CameraData.getInstance().isResultView());
					if (CameraData.getInstance().isResultView()) {
						return false;
					}

					if (isRunDiagnosis()) {
						return false;
					}
					if (isPreviewReqBlock) {
						return false;
					}

					switch (key_id) {
						// Menu up or down cancels a visible preview and consumes the key.
						// Otherwise it falls through and is not consumed.
						case KEY_ID_MENU_DOWN:
						case KEY_ID_MENU_UP:
							if (CameraData.getInstance().isPreviewVisible()) {
								SoundManager.playClick();
								stopPreview(false);
								return true;
							}
							break;

						case KEY_ID_MENU_CAMERA:
							return onKeyCamera();
						case KEY_ID_MENU_MODE:
							return onKeyMode();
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
	 * The checks run in order: an open diagnosis dialog, Radiance needing a Melanin result, the
	 * connection, history mode, and then a shot or a preview. Every branch reports the key as
	 * consumed.
	 */
	protected boolean onKeyCamera() {
		Log.v("KEY", "onKeyCamera");
		if (getDiagnosisDialog() != null) {
			SoundManager.playClick();
			return true;
		}

		// Radiance cannot be captured while the shared Melanin result reads 0. The user is asked
		// to run Melanin first.
		if (this instanceof RadianceBundle
		        && SharedData.getInstance().getResultValueInt("MODE_MELANIN") == 0) {
			AramDialog.getInstance()
			        .showDialog(
			                new AlertDialog.Builder(getActivity()).setMessage(R.string.PerformMelaninAnalysis)
			                        .setPositiveButton(R.string.OK, null).create());
			return true;
		}

		// With neither WIFI nor USB, a ping starts when none is running, and the preview request
		// is remembered so onConnection can start it on WIFI. If a ping is already running, the
		// disconnect dialog is shown.
		if ((ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI)
		        && (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB)) {

			if (CameraData.getInstance().isPingProcessRunning() == false) {
				LiteCamera camera = CameraData.getInstance().getCameraInstance();
				if (camera != null) {
					camera.makeCameraPing();
				}
				isCameraPreviewRequest = true;
				return true;
			}

			Utils.showDisconnectDialog(getActivity());

			return true;
		}

		if (CameraData.getInstance().isHistoryMode()) {
			SoundManager.playClick();
			return true;
		}

		// A press while the preview shows takes the shot. A press without a preview starts one.
		if (CameraData.getInstance().isPreviewVisible()) {
			CameraData.getInstance().getCameraInstance().takeShot(true);
			return true;
		} else {
			startPreview();
			return true;
		}
	}

	/**
	 * Starts an analysis only when a capture exists and either re-analysis is allowed or no result
	 * exists yet. It returns false for a missing capture or a finished analysis, so the key is
	 * left unconsumed.
	 */
	protected boolean onKeyMode() {
		if (getDiagnosisDialog() != null) {
			SoundManager.playClick();
			return true;
		}

		if (CameraData.getInstance().isPreviewVisible()) {
			SoundManager.playClick();
			return true;
		}
		if (!isOrgImageExist()) {
			return false;
		}
		if (enableReAnalysis() || !isDiagnosised()) {
			runDiagnosis();
			SoundManager.playClick();
			return true;
		}

		return false;
	}

	/**
	 * Dismisses and forgets the dialog, so the next showProgress creates a new one.
	 */
	public void hideProgress() {
		Log.v("MO", "call hideProgress");
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Installs this bundle's callbacks on the shared CameraData. onResume calls it, so the bundle
	 * that was resumed last receives camera events.
	 */
	public void setListener() {
		CameraListener listener = new CameraListener() {
			@Override
			public boolean onShot(final byte[] buffer) {
				return DiagnosisBundle.this.onShot(buffer);
			}

			@Override
			public boolean onPreview(final byte[] buffer) {
				return DiagnosisBundle.this.onPreview(buffer);
			}

			@Override
			public boolean onPreviewReady() {
				// Stops a running Radiance sweep before the preview takes over the image area.
				mAnimationHandler.removeMessages(0);

				return DiagnosisBundle.this.onPreviewReady();
			}

			@Override
			public boolean onMessageReceived(String message) {
				return false;
			}

			@Override
			public boolean onConnection(final CONNECTION_STATE state) {
				Log.v("READY", "Bundle onConnection, state : " + state);
				// A disconnect stops the preview only when the cancel button is visible, which
				// means a preview is showing. runOnUiThread posts the view work to the UI thread.
				if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
					View cancelButton = getView().findViewById(R.id.preview_cancel_button);
					if (cancelButton != null && cancelButton.getVisibility() == View.VISIBLE) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								stopPreview(false);
							}
						});

					}
				} else if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Runs a preview request deferred by a failed connection check. In the
							// Radiance branch without a Melanin result, the early return leaves
							// the flag set, so the next WIFI report tries again.
							if (isCameraPreviewRequest) {
								if (getModeName().equals("Radiance")
								        && SharedData.getInstance().getResultValueInt("MODE_MELANIN") == 0) {
									AramDialog
									        .getInstance()
									        .showDialog(
									                new AlertDialog.Builder(getActivity()).setMessage(
									                        R.string.PerformMelaninAnalysis)
									                        .setPositiveButton(R.string.OK, null).create());
									return;
								}
								startPreview();
								isCameraPreviewRequest = false;
							}
						}
					});
				} else if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
					// Another device took the camera: a visible preview is closed.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (CameraData.getInstance().isPreviewVisible()) {

								stopPreview(false);

							}
						}
					});
				}
				// No connection state is reported as consumed.
				return false;
			}

			@Override
			public boolean onPreviewFailed() {
				// A failed preview is handled like a cancel.
				stopPreview(false);
				return true;
			}
		};
		CameraData.getInstance().setCameraListener(listener);
		return;
	}

	/**
	 * Zone OL 레이더 그래프 그리기 위한 용도
	 */
	private void drawRadianceGraph(double yPos) {
		// Stores yPos as the side value and draws the graph at pixel row yPos * 480; for example
		// 0.5 gives row 240. Only a RadianceBundle passes the cast. In any other subclass the
		// ClassCastException is not caught, because only IOException is.
		View parent = getView();
		if (parent != null) {
			final int h = parent.findViewById(R.id.camera_image).getHeight();
		}

		setExternResultValue(yPos);

		// The graph row scale of 480 matches the 480-pixel height of captures saved by onShot.
		try {
			((RadianceBundle) this).drawLineGraph((int) (yPos * 480.0));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zone OL 레이더 그래프의 빨간색을 보여주기 위한 용도
	 */
	private void showRadianceRedLine() {
		// Redraws the graph at the stored side value and shows the red-line cover over the image.
		double yPos = SharedData.getInstance().getExternResultValue(getMode());
		Log.i(TAG, "showRadianceRedLine yPos:" + yPos);
		drawRadianceGraph(yPos);

		RadianceRedLineView cover = (RadianceRedLineView) getView().findViewById(R.id.camera_image_cover);
		if (cover == null)
			return;

		cover.setVisibility(View.VISIBLE);
	}

	/**
	 * 각 Bundle 에 맞는 Diagnosis Task 를 시작하는데 사용
	 */
	protected void runDiagnosis() {
		// Both branches pass the subclass's task to executeDiagnosisTask. The subclass decides how
		// the task runs and when the listener is called.
		if (getModeName().equals("Radiance")) {
			// Radiance completes in two stages. The task's completion draws the graph at the
			// middle, which sets the result, tells the screen so its label is marked done, and
			// starts the sweep. The rating, description, progress and button refreshes
			// run only when the sweep ends in mAnimationHandler. This branch never sets the
			// running flag, so keys are not blocked by it.
			executeDiagnosisTask(getDiagnosisTask(new OnDiagnosisListener() {
				@Override
				public void onPrepare() {
				}

				@Override
				public void onCompleteDiagnosis(Object... results) {
					drawRadianceGraph(0.5);
					notifyDiagnosis();

					RadianceRedLineView cover = (RadianceRedLineView) getView().findViewById(R.id.camera_image_cover);
					if (cover == null)
						return;

					cover.setVisibility(View.VISIBLE);

					// First sweep step after 50 ms. The handler then moves the line every 20 ms.
					mAnimationHandler.sendEmptyMessageDelayed(0, 50);
				}
			}));
		} else {
			executeDiagnosisTask(getDiagnosisTask(new OnDiagnosisListener() {

				@Override
				public void onPrepare() {
					// Keys are blocked from the start of the task until the last refresh below.
					setRunDiagnosis(true);
				}

				@Override
				public void onCompleteDiagnosis(Object... results) {
					Log.v("KK", "call onComplete");
					// The task's first result must be an Integer; any other type throws here. The
					// stored level is at least 1: 0 becomes 1 and 7 stays 7.
					setResultValue(Math.max(1, ((Integer) results[0]).intValue()));
					// The result is stored before these refreshes because each of them reads
					// getResultValue. showDiagImage loads whatever file is at getDiagFileName.
					doResultAnimation();
					showDiagImage();
					refreshRatingBar();
					refreshResultDescription();
					Log.v("PR", "call refreshProgress, 6");
					refreshProgress(true, false);
					refreshDiagnosisBtn();
					View btn = getView().findViewById(R.id.compare_btn);
					if (btn != null) {
						btn.setEnabled(true);
					}
					notifyDiagnosis();
					// Cleared last, so keys stay blocked until every view is refreshed.
					setRunDiagnosis(false);
				}
			}));
		}
	}

	protected void setRunDiagnosis(boolean isRun) {
		mIsDiagnosisRunning = isRun;
	}

	protected boolean isRunDiagnosis() {
		return mIsDiagnosisRunning;
	}

	/**
	 * Blocks keys and asks CameraData to start with the subclass's LED setting. It then starts a
	 * progress timer whose runnable cancels the preview. onPreviewReady and stopPreview stop that
	 * timer.
	 */
	protected void startPreview() {
		isPreviewReqBlock = true;
		CameraData.getInstance().startPreview(getLED());
		Log.v("WE", "call timer?");
		Utils.startProgressTimer(getActivity(), new Runnable() {
			@Override
			public void run() {
				Log.v("WE", "useWEb : " + false);
				stopPreview(false);
			}

		});
	}

	/**
	 * 프리뷰, 진단 상태, 이전 상태와 결과등에 따른 Title 갱신을 위해 사용
	 */
	@Override
	public void refreshTitle() {

		// Live mode shows, in order of priority: previewing, then the measure prompt while the
		// guide background is visible, then taken image or complete depending on isOrgImageShow.
		// History mode shows a dated title only for a restored record with a result; otherwise it
		// shows "None".
		View parent = getView();

		if (parent == null) {
			return;
		}

		TextView state = (TextView) parent.findViewById(R.id.diagnosis_state);
		ImageView bgImage = (ImageView) parent.findViewById(R.id.bg_image);

		if (!CameraData.getInstance().isHistoryMode()) {
			if (CameraData.getInstance().isPreviewVisible()) {
				state.setText(getString(R.string.Previewing));
			} else {
				if (bgImage.getVisibility() == View.VISIBLE) {
					// 측정전
					state.setText(getDiagnosisTitle(getActivity()) + " " + getString(R.string.MeasurePoint));
				} else {
					if (isOrgImageShow) {
						// 캡쳐된 이미지 보여줌
						state.setText(getString(R.string.TakenImage));
					} else {
						// 진단 완료
						state.setText(getString(R.string.Complete));
					}
				}
			}
		} else if (hasExtra()) {

			String year = "";
			if (!TextUtils.isEmpty(mDiagnosisDate)) {
				// Keeps the text before the first space; for example "A B" gives "A".
				year = mDiagnosisDate.split(" ")[0];
			}

			if (getResultValue() != null) {
				if (isOrgImageShow) {
					state.setText(year + " " + getString(R.string.TakenImage));
				} else {
					state.setText(year + " " + getString(R.string.DiagnosisImage));
				}
			} else {
				state.setText(R.string.None);
			}
		} else {
			state.setText(R.string.None);
		}
	}

	/**
	 * Acts only when the camera view is a WebView. It enables JavaScript, loads a page whose image
	 * points at a stream path relative to the camera's address on port 8080, and then starts the
	 * shared preview. It returns false in every case.
	 */
	public boolean onPreviewWebview() {

		View main = getView();

		if (main != null) {
			View camera_image = main.findViewById(R.id.camera_image);
			if (camera_image instanceof WebView) {
				WebView webview = (WebView) camera_image;

				WebSettings webSettings = webview.getSettings();
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setLoadsImagesAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);

				// -- webView 리스너를 등록한다.
				webview.setWebViewClient(new WebViewClient() {
					// page 로딩이 시작될때 호출된다.
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Log.v("FF", "onPageStarted");
						super.onPageStarted(view, url, favicon);
						// Hides the red-line cover as the page starts, so it does not overlay the
						// stream, and shows the WebView.
						if (getView() != null && getView().findViewById(R.id.camera_image_cover) != null) {
							getView().findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
						}
						view.setVisibility(View.VISIBLE);
					}

					// Keeps every navigation inside this WebView instead of handing it to another
					// app.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						Log.v("FF", "onPageFinished url:" + url);

						super.onPageFinished(view, url);
					}
				});

				final String html = "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>";
				webview.loadDataWithBaseURL("https://" + LiteCamera.getAddress(getActivity()) + ":8080", html, "text/html", "utf-8", null);
				CameraData.getInstance().startPreview();
			}
		}

		return false;
	}

	/**
	 * Hands each frame to the camera view when it is an MjpegView. Other view types drop the
	 * frame. It returns false in every case.
	 */
	public boolean onPreview(byte[] buffer) {
		View parent = getView();
		if (parent == null) {
			return false;
		}

		View camera_image = parent.findViewById(R.id.camera_image);
		if (camera_image instanceof MjpegView) {
			MjpegView mvi = (MjpegView) camera_image;
			mvi.drawImage(buffer);
		}

		return false;
	}

	/**
	 * 촬영이 완료된후, 전송받은 후 이를 수행하기 위해 사용
	 */
	public boolean onShot(byte[] buffer) {
		// 촬영 전송 완료
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		// The camera's preview is stopped first. stopPreview(true) then resets the views without
		// restoring the old picture, because the new capture is shown below.
		if (camera != null) {
			camera.stopPreview();
		}

		stopPreview(true);

		// 1. 파일 저장
		if (buffer != null) {
			// The old result is cleared before its files are replaced, so no stale result is
			// paired with the new capture.
			clearResultValue();

			// 촬영된 이미지를 저장한다!!
			try {

				String orgFilePath = getOrgFileName();
				String diagFilePath = getDiagFileName();

				// Both old files are deleted, so isDiagnosised reads false for the new capture
				// until an analysis writes a new result file.
				File diagFile = new File(diagFilePath);
				diagFile.delete();

				File imgfile = new File(orgFilePath);
				imgfile.delete();

				FileOutputStream fos = new FileOutputStream(orgFilePath);
				try {
					// Scaled to exactly 640x480 whatever the source aspect ratio, then written as
					// a JPEG at quality 100.
					Bitmap bitmap = Utils.decodeByteArray(buffer, 0, buffer.length);
					bitmap = get640480bitmap(bitmap);

					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					fos.flush();
				} finally {
					// Closing in finally releases the file even when compressing or flushing
					// throws.
					fos.close();
				}

				// The media scanner registers the JPEG so that other apps can find it.
				MediaScannerConnection.scanFile(getActivity(), new String[] { new File(orgFilePath).getPath() },
						new String[] { "image/jpeg" }, null);

			} catch (IOException ex) {
				Log.e("TEST", ex.toString(), ex);
			}
		}

		Log.v("PR", "showOrgImage-1");
		// Shows the new capture and redraws the empty result. The progress bar is updated without
		// animation and without recomputing the average.
		showOrgImage();
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
		Log.v("PR", "call refreshProgress, 4");
		refreshProgress(false, false);

		refreshDiagnosisBtn();
		refreshTitle();

		refreshImageToggleBtn(false);

		// Starts an analysis right away when the auto-analysis preference is on.
		doDiagnosisIfOptionOn();

		// A new Melanin capture invalidates Radiance, which needs a Melanin result. The Radiance
		// result is cleared and both of its image files are deleted.
		if (getModeName().equals("Melanin")) {
			SharedData.getInstance().setResultValue("MODE_RADIANCE", null);

			try {
				String finePath = Define.getOrgFile("Radiance");
				File zoneOlImage = new File(finePath);
				zoneOlImage.delete();

				finePath = Define.getDiagFile("Radiance");
				File zoneOlDiagImage = new File(finePath);
				zoneOlDiagImage.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Other screens are told which mode took a shot, and only in the Melanin case.
			notifyOnShot(getModeName());
		}

		return false;
	}

	/**
	 * Reads USE_AUTO_ANALYSIS, which defaults to false.
	 */
	protected void doDiagnosisIfOptionOn() {
		boolean use_auto_analysis = LitePreference.getBoolean(getActivity(), "USE_AUTO_ANALYSIS", false);
		if (use_auto_analysis) {
			runDiagnosis();
		}
	}

	/**
	 * Scales without filtering. It returns null when scaling throws, for example on a null bitmap.
	 */
	public static Bitmap get640480bitmap(Bitmap bitmap) {
		try {
			return Bitmap.createScaledBitmap(bitmap, 640, 480, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Sets the analyze button. With re-analysis off and the capture missing or already analyzed,
	 * the button follows mUseAlwaysAnalysis. In every other case it is enabled except in history
	 * mode. The view must exist.
	 */
	public void refreshDiagnosisBtn() {
		View btn = getView().findViewById(R.id.diagnosis_btn);
		String fileName = getOrgFileName();
		// A null capture path leaves the button and the pager unchanged.
		if (fileName == null) {
			return;
		}
		File orgFile = new File(fileName);
		if (!enableReAnalysis() && (!orgFile.exists() || isDiagnosised())) {
			btn.setEnabled(mUseAlwaysAnalysis);
		} else {
			btn.setEnabled(!CameraData.getInstance().isHistoryMode());
		}

		// Phone layouts only: the page dots show once an analysis exists. notifyDataSetChanged
		// rebuilds the pages, so the count switches between 1 and 2.
		ViewPager pager = (ViewPager) getView().findViewById(R.id.diagnosis_result_pager);
		if (pager != null) {
			ViewGroup control = (ViewGroup) getView().findViewById(R.id.page_control);

			// With the sub vendor "Australia", the phone result layer is hidden.
			if (((ConnectActivity) getActivity()).getSubVendor().equals("Australia")) {
				hideResultLayer();
			}

			control.setVisibility(isDiagnosised() ? View.VISIBLE : View.INVISIBLE);
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * 프리뷰를 종료한다. 종료후 타이틀 갱신등이 이루어진다.
	 */
	public void stopPreview(boolean isAfterShot) {
		Log.i(TAG, "stopPreview");

		// The key block, the timer and the shared camera are reset before the view check, so they
		// are reset even when no view exists.
		isPreviewReqBlock = false;

		Utils.stopProgressTimer(getActivity());

		CameraData.getInstance().stopPreview();

		View parent = getView();
		if (parent == null) {
			return;
		}

		View preview_cancel = parent.findViewById(R.id.preview_cancel_button);
		if (preview_cancel != null) {
			preview_cancel.setVisibility(View.GONE);
		}

		// The camera view is hidden. A WebView also stops loading and goes blank, so no old frame
		// stays visible.
		View cameraImage = parent.findViewById(R.id.camera_image);

		if (cameraImage != null) {
			cameraImage.setVisibility(View.GONE);
			if (cameraImage instanceof WebView) {
				WebView webview = (WebView) cameraImage;
				webview.stopLoading();
				webview.loadUrl("about:blank");
			}
		}

		// Clears the captured picture; the restore below may set it again.
		ImageView captured = (ImageView) parent.findViewById(R.id.captured_image);
		if (captured != null) {
			captured.setImageBitmap(null);
			captured.setVisibility(View.GONE);
		}

		// A cancelled preview brings back whichever picture was showing. After a shot, onShot
		// shows the new capture instead.
		if (!isAfterShot) {
			if (isOrgImageShow) {
				Log.v("PR", "showOrgImage-2");
				showOrgImage();
			} else {
				showDiagImage();
			}
		}

		refreshDiagnosisBtn();

		refreshImageToggleBtn(isOrgImageShow);
		View compareButton = getView().findViewById(R.id.compare_btn);
		// Compare is enabled only when both files exist. It is not disabled here; onPreviewReady
		// disables it.
		if (compareButton != null && isDiagnosised() && isOrgImageExist()) {
			compareButton.setEnabled(true);
		}

		refreshTitle();
	}

	/**
	 * 원본 이미지를 보여준다.
	 */
	public void showOrgImage() {
		// The toggle label offers the analyzed image only when an analysis exists.
		isOrgImageShow = true;
		refreshImageToggleBtn(isDiagnosised());
		refreshTitle();
		refreshCaptureImage(getView(), getOrgFileName());
	}

	/**
	 * 분석된 이미지를 보여준다.
	 */
	protected void showDiagImage() {
		// Switches to the analyzed image. If its file is missing, refreshCaptureImage shows the
		// empty state.
		isOrgImageShow = false;
		refreshImageToggleBtn(false);
		refreshTitle();
		refreshCaptureImage(getView(), getDiagFileName());
	}

	/**
	 * A null bitmap draws the empty state.
	 */
	protected void refreshCaptureImage(View parent) {
		refreshCaptureImage(parent, (Bitmap) null);
	}

	/**
	 * With a bitmap: the picture shows on gray, the guide background hides and the guide icon
	 * becomes refresh. The cover shows only for Radiance with an analysis file. Without a bitmap:
	 * history mode shows a placeholder, and live mode shows the guide background and the preview
	 * icon.
	 */
	protected void refreshCaptureImage(View parent, Bitmap bitmap) {
		if (parent == null)
			return;
		ImageView captured = (ImageView) parent.findViewById(R.id.captured_image);
		RadianceRedLineView cover = (RadianceRedLineView) parent.findViewById(R.id.camera_image_cover);
		ImageView guide = (ImageView) parent.findViewById(R.id.zone_capture_image);
		View bgImg = parent.findViewById(R.id.bg_image);

		Log.v("CAP", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode()
				+ ", captureGuide : " + guide + ", this : " + this);

		// The capture guide icon is hidden in history mode, where capture is refused.
		if (guide != null) {
			if (CameraData.getInstance().isHistoryMode()) {
				guide.setVisibility(View.GONE);
			} else {
				guide.setVisibility(View.VISIBLE);
			}
		}

		if (bitmap != null) {
			if (captured != null) {
				captured.setImageBitmap(bitmap);
				captured.setBackgroundColor(Color.GRAY);
				captured.setVisibility(View.VISIBLE);
			}
			// The Radiance cover stays visible only when its analysis file exists, so the red line
			// sits over a finished result.
			if (cover != null) {
				if (getModeName().equals("Radiance") && new File(getDiagFileName()).exists()) {
					cover.setVisibility(View.VISIBLE);
				} else if (cover != null) {
					cover.setVisibility(View.GONE);
				}
			}

			if (bgImg != null) {
				bgImg.setVisibility(View.INVISIBLE);
			}

			if (guide != null) {
				guide.setImageResource(R.drawable.ic_refresh);
			}
		} else {
			// Without a picture, the red line is always hidden.
			if (cover != null) {
				cover.setVisibility(View.GONE);
			}

			if (CameraData.getInstance().isHistoryMode()) {
				if (captured != null) {
					captured.setImageResource(R.drawable.empty_img);
					// 관리자 모드인 경우에는 bg 를 보여지지 않도록 함
					captured.setVisibility(View.VISIBLE);
				}

			} else {
				// 이미지가 null 인 경우에는 historyMode 가 off 인 경우 이므로 프리뷰 모드로 진입락한다.
				if (captured != null) {
					captured.setVisibility(View.GONE);
				}
				if (bgImg != null) {
					Log.v("SE", "visible here? 1");
					bgImg.setVisibility(View.VISIBLE);
				}
				if (guide != null) {
					guide.setImageResource(R.drawable.ic_camera_preview);
				}

			}
		}
	}

	/**
	 * 촬영된 이미지를 보여준다.
	 * 
	 * @param imgPath
	 *            이미지 Path
	 */
	protected void refreshCaptureImage(View parent, String imgPath) {
		// A null path or a missing file leaves the bitmap null, which leads to the empty state.
		Bitmap bitmap = null;
		File f = null;
		if (imgPath != null) {
			f = new File(imgPath);
		}

		if (f != null && f.exists()) {
			Bitmap capture = Utils.decodeFile(imgPath);
			bitmap = capture;
		}

		refreshCaptureImage(parent, bitmap);
	}

	/**
	 * 촬영된 이미지, 분석된 이미지와 그 결과값을 삭제한다. 분류의 초기화, 결과의 초기화 등에 사용
	 */
	public void clearImageValues() {
		// Deletes both files and clears the stored result, so the mode reads as never captured.
		deleteOrgImage();

		Log.v("ZZ", "call from clearImageValue, this : " + this);
		deleteDiagnosisImage();

		clearResultValue();

		return;
	}

	/**
	 * 해당 Bundle 의 UI 를 제공한다.
	 */
	public View getView() {
		// Null until createView runs. On phones the constructor does not build the view.
		return mView;
	}

	/**
	 * 해당 Bundle 의 UI 를 생성한다. 따라서 해당 Bundle 의 종류별 서로 UI 가 다를 경우 내부적으로 처리되도록 구현될 필요가 있다.
	 */
	public View createView(LayoutInflater inflater) {
		// Inflates the view only once; later calls return the same view. mView is set before
		// initView, which reads it through getView.
		if (mView == null) {
			mView = inflater.inflate(getLayout(), null);

			initView(mView);

			// For the sub vendor "Australia" the result container is hidden; for any other it is
			// shown.
			if (((ConnectActivity) getActivity()).getSubVendor().equals("Australia")) {
				if (mView != null && mView.findViewById(R.id.result_container) != null) {
					mView.findViewById(R.id.result_container).setVisibility(View.INVISIBLE);
				}

			} else {
				if (mView != null && mView.findViewById(R.id.result_container) != null) {
					mView.findViewById(R.id.result_container).setVisibility(View.VISIBLE);
				}
			}

			TextView state = (TextView) mView.findViewById(R.id.diagnosis_state);
			if (state != null)
				state.setText(getDiagnosisTitle(inflater.getContext()) + " "
						+ inflater.getContext().getString(R.string.MeasurePoint));
		}
		return mView;
	}

	/**
	 * Needs the view. The guide image comes from the subclass.
	 */
	protected void refreshGuideBg() {
		ImageView bg = (ImageView) getView().findViewById(R.id.bg_image);
		int resId = getGuideBgId();
		bg.setImageResource(resId);
	}

	/**
	 * Only layouts with a result pager reach the adapter code. The adapter is set once, and the
	 * two page views are inflated with it.
	 */
	protected void initViewPager() {
		ViewPager viewPager = (ViewPager) getView().findViewById(R.id.diagnosis_result_pager);
		if (viewPager != null) {
			if (((ConnectActivity) getActivity()).getSubVendor().equals("Australia")) {
				hideResultLayer();
			}

			// A pager that already has an adapter keeps it, so repeated calls do not inflate new
			// pages.
			if (viewPager.getAdapter() == null) {
				mResultGroupLeft = getActivity().getLayoutInflater().inflate(R.layout.diagnosis_result_text_group,
						null);
				mResultGroupRight = getActivity().getLayoutInflater().inflate(R.layout.diagnosis_result_text, null);

				viewPager.setAdapter(new PagerAdapter() {

					@Override
					public boolean isViewFromObject(View view, Object object) {
						return view == object;
					}

					@Override
					public int getCount() {
						// The second page exists only after an analysis.
						return isDiagnosised() ? 2 : 1;
					}

					@Override
					public int getItemPosition(Object object) {
						Log.v("PAGER", "getItemPosition, object : " + object);
						// POSITION_NONE makes notifyDataSetChanged remove and re-add every page,
						// so the page count follows isDiagnosised.
						return POSITION_NONE;
					};

					@Override
					public Object instantiateItem(View container, int position) {
						Log.v("PAGER", "instantiate, position : " + position);
						View resultView = null;
						// Position 0 is the title and stars group. Position 1 is the description
						// page, which for Radiance shows the graph and the state text instead of
						// plain text.
						switch (position) {
							case 0:
								resultView = mResultGroupLeft;
								break;
							case 1:
								resultView = mResultGroupRight;
								if (getModeName().equals("Radiance")) {
									mResultGroupRight.findViewById(R.id.radiance_result_graph).setVisibility(
											View.VISIBLE);
									mResultGroupRight.findViewById(R.id.radiance_result_state).setVisibility(
											View.VISIBLE);
									mResultGroupRight.findViewById(R.id.diagnosis_result_text).setVisibility(View.GONE);
								}

								break;
						}

						// The same two views are reused each time. destroyItem removes them first,
						// because an Android view can have only one parent.
						Log.v("PAGER", "view : " + resultView);
						((ViewPager) container).addView(resultView);
						return resultView;
					}

					@Override
					public void destroyItem(View container, int position, Object view) {
						((ViewPager) container).removeView((View) view);
					}
				});

				// Switches the page dots so the current page is highlighted.
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						Log.e(TAG, "onPageSelected");
						ImageView page1 = (ImageView) getView().findViewById(R.id.page_control_1);
						ImageView page2 = (ImageView) getView().findViewById(R.id.page_control_2);
						switch (position) {
							case 0:
								page1.setImageResource(R.drawable.page_control_skin);
								page2.setImageResource(R.drawable.page_control_normal);
								break;
							case 1:
								page1.setImageResource(R.drawable.page_control_normal);
								page2.setImageResource(R.drawable.page_control_skin);
								break;
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
			}
		}
	}

	/**
	 * 진단별 UI 를 초기화한다. 필요한 UI 초기화의 경우 한 곳에서만 관리되도록 한다.
	 */
	protected void initView(View parent) {
		// Runs after mView is set, because these calls read getView.
		initViewPager();
		refreshGuideBg();

		View diagnosis_start = parent.findViewById(R.id.diagnosis_start);
		if (diagnosis_start != null) {
			// Uses the same checks as onKeyCamera, with one more check for a pending resolution
			// change. The Radiance check comes after the connection check here.
			diagnosis_start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 해상도 변경 적용중인 상태면 return 해줌
					if (Utils.isNowWaitingCamResolution()) {
						return;
					}

					if ((ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI)
							&& (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB)) {

						if (CameraData.getInstance().isPingProcessRunning() == false) {
							LiteCamera camera = CameraData.getInstance().getCameraInstance();
							if (camera != null) {
								camera.makeCameraPing();
							}
							isCameraPreviewRequest = true;
							return;
						}

						Utils.showDisconnectDialog(getActivity());
						return;
					}

					if (getModeName().equals("Radiance")
							&& SharedData.getInstance().getResultValueInt("MODE_MELANIN") == 0) {
						AramDialog.getInstance().showDialog(
								new AlertDialog.Builder(getActivity()).setMessage(R.string.PerformMelaninAnalysis)
										.setPositiveButton(R.string.OK, null).create());
						return;
					}

					if (CameraData.getInstance().isHistoryMode()) {
						return;
					}

					if (CameraData.getInstance().isPreviewVisible()) {
						CameraData.getInstance().getCameraInstance().takeShot(true);
					} else {
						startPreview();
					}
				}
			});

		}

		final View cameraImage = parent.findViewById(R.id.camera_image);
		if (cameraImage != null) {
			// Only a finger lift acts. It uses the same checks as the start control and either
			// takes a shot or starts a preview.
			cameraImage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					Log.e(TAG, "onTouch cameraImage");
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_UP:
							// 해상도 변경 적용중인 상태면 return 해줌
							if (Utils.isNowWaitingCamResolution()) {
								return false;
							}

							if ((ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI)
									&& (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB)) {

								if (CameraData.getInstance().isPingProcessRunning() == false) {
									LiteCamera camera = CameraData.getInstance().getCameraInstance();
									if (camera != null) {
										camera.makeCameraPing();
									}
									isCameraPreviewRequest = true;
								} else {
									Utils.showDisconnectDialog(getActivity());
								}
								return true;
							}

							if (getModeName().equals("Radiance")
									&& SharedData.getInstance().getResultValueInt("MODE_MELANIN") == 0) {
								AramDialog.getInstance().showDialog(
										new AlertDialog.Builder(getActivity())
												.setMessage(R.string.PerformMelaninAnalysis)
												.setPositiveButton(R.string.OK, null).create());
								// The Radiance and history refusals return false, so the touch is
								// not consumed.
								return false;
							}

							if (CameraData.getInstance().isHistoryMode()) {
								return false;
							}

							if (CameraData.getInstance().isPreviewVisible()) {
								CameraData.getInstance().getCameraInstance().takeShot(true);
							} else {
								startPreview();
							}

							return true;
					}
					return false;
				}
			});
		}

		final RadianceRedLineView cover = (RadianceRedLineView) parent.findViewById(R.id.camera_image_cover);

		// A tap on the red-line cover is forwarded to the camera view as a synthetic lift, so it
		// behaves like a tap on the image. A long press moves the Radiance position.
		if (cover != null) {
			cover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e(TAG, "onClick");
					// forward the click to the camera image as a touch-up event
					long now = SystemClock.uptimeMillis();
					MotionEvent upEvent = MotionEvent.obtain(now, now,
					        MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
					// The synthetic event reaches the touch listener above and goes through its
					// ACTION_UP checks.
					cameraImage.dispatchTouchEvent(upEvent);
				}
			});

			cover.setOnLongClickListener(new RadianceRedLineView.OnLongClickListener() {
				@Override
				public void onLongClick(View v, double yPos) {
					Log.i(TAG, "redLineView.getHeight():" + cover.getHeight());
					Log.i(TAG, "yPercent:" + yPos);
					Log.i(TAG, "(int)(redLineView.getHeight() * yPercent):" + (int) (cover.getHeight() * yPos));
					// yPos is the pressed fraction of the cover height. It is stored as the result
					// position and redrawn, and the description is refreshed.
					setExternResultValue(yPos);
					drawRadianceGraph(yPos);
					refreshResultDescription();
				}
			});
		}

		View diagnosis_btn = parent.findViewById(R.id.diagnosis_btn);
		if (diagnosis_btn != null) {
			// Runs an analysis only when no resolution change is pending, no preview is showing
			// and a capture exists.
			diagnosis_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 해상도 변경 적용중인 상태면 return 해줌
					if (Utils.isNowWaitingCamResolution()) {
						return;
					}

					if (CameraData.getInstance().isPreviewVisible()) {
						return;
					}

					if (!isOrgImageExist()) {
						return;
					}
					// The button stays idle while previewing, without a capture, or when a
					// result already exists and neither re-analysis nor always-analysis is on.
					if (!enableReAnalysis() && isDiagnosised() && !isAlwaysAnalysis()) {
						return;
					}
					runDiagnosis();
				}
			});
		}

		View compare_btn = parent.findViewById(R.id.compare_btn);
		if (compare_btn != null) {
			compare_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 해상도 변경 적용중인 상태면 return 해줌
					if (Utils.isNowWaitingCamResolution()) {
						return;
					}

					// Sends the compare request by broadcast: the mode name, the capture path, the
					// subclass's sample image ids and three fixed labels.
					Intent compareIntent = new Intent("ACTION_SHOW_COMPARE");
					compareIntent.putExtra("MODE_NAME", getDiagnosisModeName(getActivity()));
					compareIntent.putExtra("ORG_FILE", getOrgFileName());
					compareIntent.putExtra("COMPARE_FILES", getCompareImages());

					compareIntent.putExtra("COMPARE_NAMES", new String[] { getString(R.string.Good),
							getString(R.string.Normal), getString(R.string.Bad) });
					getActivity().sendBroadcast(compareIntent);
				}
			});
		}

		View toggle_img_btn = parent.findViewById(R.id.toggle_img_btn);
		if (toggle_img_btn != null) {
			toggle_img_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 해상도 변경 적용중인 상태면 return 해줌
					if (Utils.isNowWaitingCamResolution()) {
						return;
					}

					// Toggles between the original and the analyzed image.
					if (isOrgImageShow) {
						showDiagImage();
					} else {
						Log.v("PR", "showOrgImage-3");
						showOrgImage();
					}
				}
			});
		}

		View preview_cancel = parent.findViewById(R.id.preview_cancel_button);
		// Cancels a visible preview the same way as the menu keys.
		if (preview_cancel != null) {
			preview_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 해상도 변경 적용중인 상태면 return 해줌
					if (Utils.isNowWaitingCamResolution()) {
						return;
					}

					if (CameraData.getInstance().isPreviewVisible()) {
						stopPreview(false);
					}
				}
			});
		}

		// The label shows the action of the next press. Pressing while it reads "on" switches it
		// to "off" and broadcasts REMOTE_CONTROLLER_ON, and the reverse.
		View remoteOnOff = mView.findViewById(R.id.toggle_remote_controller);
		if (remoteOnOff != null) {
			remoteOnOff.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final TextView remoteOnOff = (TextView) v;
					String strOn = getString(R.string.RemoconOn);
					String str = remoteOnOff.getText().toString();

					if (str.equals(strOn)) {
						remoteOnOff.setText(R.string.RemoconOff);
						getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
					} else {
						remoteOnOff.setText(R.string.RemoconOn);
						getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));
					}
				}
			});
		}
	}

	/**
	 * Default layout. A subclass can override it for a different screen.
	 */
	protected int getLayout() {
		return R.layout.diagnosis_fragment;
	}

	/**
	 * An id of 0 means no entry animation.
	 */
	public void setAnimation(int animRes) {
		mAnimId = animRes;
	}

	private int mAnimId = 0;

	/**
	 * Runs only when an animation id is set, and needs mView.
	 */
	public void startAnim() {
		if (mAnimId > 0) {
			Animation animation = onCreateAnimation(mAnimId);
			mView.setAnimation(animation);
			animation.start();
		}
	}

	/**
	 * When the animation ends it calls onAnimationEnd, so the full redraw happens once the entry
	 * animation finishes.
	 */
	public Animation onCreateAnimation(int animRes) {
		Animation animator = AnimationUtils.loadAnimation(getActivity(), animRes);
		animator.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("TEST", "Animation started.");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.d("TEST", "Animation repeating.");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.v("PR", "call onAnimationEnd, 4");
				DiagnosisBundle.this.onAnimationEnd();
			}
		});

		return animator;
	}

	/**
	 * Sets the results heading to the mode title followed by "Results". It does nothing before the
	 * view exists.
	 */
	protected void decodeAnalysisBottomTitle() {
		Log.v("BUN", "decodeAnalysisBottomTitle, getView : " + getView());
		if (getView() == null) {
			return;
		}

		getViewResultTitle().setText(getDiagnosisTitle(getActivity()) + " " + getString(R.string.Results));
	}

	/**
	 * Main full redraw. MoistureBundle skips the picture and result part but still refreshes the
	 * remote label and the selected text below. Radiance with the analyzed choice shows the
	 * original, with the red line at the stored position.
	 */
	public void onAnimationEnd() {
		Log.v("PER", "onAnimationEnd, this : " + this);
		if (!(this instanceof MoistureBundle)) {
			if (getView() != null) {
				if (isOrgImageExist()) {
					if (isOrgImageShow) {
						Log.v("PR", "showOrgImage-4");
						showOrgImage();
					} else {
						if (getModeName().equals("Radiance")) {
							Log.v("PR", "showOrgImage-5");
							showOrgImage();
							RadianceRedLineView cover = (RadianceRedLineView) getView().findViewById(
							        R.id.camera_image_cover);
							// A stored position of 0 means none, and the line keeps its current
							// place.
							if (getExternResultValue() != 0) {
								cover.setRedLineYPos(getExternResultValue());
							}
						} else {
							showDiagImage();
						}
					}
				} else {
					// History mode with no capture shows the placeholder picture.
					if (CameraData.getInstance().isHistoryMode()) {
						refreshCaptureImage(getView()); // null 이미지
					}
				}

				refreshTitle();

				decodeAnalysisBottomTitle();
				doResultAnimation();
				refreshRatingBar();
				refreshResultDescription();

				Log.v("PR", "call refreshProgress, 2");
				refreshProgress(true, true);

				refreshImageToggleBtn(false);
				refreshDiagnosisBtn();

				Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : "
						+ CameraData.getInstance().isHistoryMode());
				// A restored record in history mode enables compare.
				if (CameraData.getInstance().isHistoryMode()) {
					Log.v("BUNDLE", "getExtra : " + getExtra());
					if (getExtra() != null) {
						View btn = getView().findViewById(R.id.compare_btn);
						if (btn != null) {
							btn.setEnabled(true);
						}
					}
				}
			}
		}

		refreshRemote();
		if (mView == null)
			return;

		// Marks these texts as selected. A TextView set to marquee scrolls only while it is
		// selected.
		View subTitle = mView.findViewById(R.id.diagnosis_result_sub_title);
		if (subTitle != null) {
			subTitle.setSelected(true);
		}
		View subResult = mView.findViewById(R.id.diagnosis_result_sub_result);
		if (subResult != null) {
			subResult.setSelected(true);
		}
	}

	/**
	 * Sets the remote label from SHOW_REMOTE, which defaults to true. True shows the "off" label,
	 * meaning the next press turns the remote off.
	 */
	private void refreshRemote() {
		Log.e(TAG, "refreshRemote");
		final View remoteGuide = getActivity().findViewById(R.id.remote_controller);

		TextView remoteOnOff = null;
		if (mView != null) {
			remoteOnOff = (TextView) mView.findViewById(R.id.toggle_remote_controller);
		}

		if (remoteOnOff != null) {
			boolean isShowRemote = LitePreference.getBoolean(getActivity(), "SHOW_REMOTE", true);
			Log.v("REM", "remoteOnOff : " + remoteOnOff + ", remoteController : " + remoteGuide + ", isShowRemote : "
					+ isShowRemote);

			if (isShowRemote) {
				remoteOnOff.setText(R.string.RemoconOff);
			} else {
				remoteOnOff.setText(R.string.RemoconOn);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera listener is installed again on each resume, so this bundle receives camera
		// events.
		setListener();
		refreshRemote();

		// -- 처음 나타나는 경우와 resume 시에는 데이터가 초기화 될 수 있도록 한다.
		refreshAgeSkinType();

		// An analyzed capture keeps the last picture choice. A capture that is not yet analyzed
		// shows the original.
		if (isOrgImageExist()) {
			if (isDiagnosised()) {
				if (isOrgImageShow) {
					showOrgImage();
				} else {
					showDiagImage();
				}
			} else {
				showOrgImage();
			}
		}
	}

	/**
	 * Phone only: the result pager goes back to its first page.
	 */
	protected void refreshDiagnosisResultAdapter() {
		if (ConnectActivity.isPhone(getActivity())) {
			ViewPager viewPager = (ViewPager) getView().findViewById(R.id.diagnosis_result_pager);
			if (viewPager != null) {
				try {
					viewPager.setCurrentItem(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Phone only: hides the result layer when the layout has one.
	 */
	protected void hideResultLayer() {
		if (ConnectActivity.isPhone(getActivity())) {
			View layer = getView().findViewById(R.id.diagnosis_result_container);
			if (layer != null) {
				layer.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen closes any preview and restores the picture that was showing.
		stopPreview(false);

		if (mView != null) {
			refreshDiagnosisResultAdapter();
		}
	}

	/**
	 * Redraws the average bar, stars and text after an age or skin-type change.
	 */
	public void refreshAgeSkinType() {
		refreshProgress(true, true);
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
	}

	/**
	 * Needs the view. The average bar comes from SkinDefineData for this mode, age and skin type.
	 * The value bar shows the result, or 0 when there is none; a non-null result must be an
	 * Integer.
	 */
	public void refreshProgress(boolean useAnimation, boolean useAverage) {
		Log.v("PR", "call refreshProgress, this : " + this);
		if (getView() == null)
			return;
		if (useAverage) {
			int avg = SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(),
					SharedData.getInstance().getSkinTypeValue(getActivity()));
			((AramProgress) getView().findViewById(R.id.progress_ave)).setProgress(avg, useAnimation);
		}

		((AramProgress) getView().findViewById(R.id.progress_value)).setProgress(
		        getResultValue() != null ? ((Integer) getResultValue()).intValue() : 0, useAnimation);
	}

	/**
	 * Sets the label for the picture choice. Radiance always disables the toggle. Other modes
	 * enable it only when the analysis file exists.
	 */
	protected void refreshImageToggleBtn(boolean show_orgImage) {
		TextView toggle_img_btn = (TextView) getView().findViewById(R.id.toggle_img_btn);
		if (toggle_img_btn != null) {
			if (show_orgImage) {
				toggle_img_btn.setText(getString(R.string.ShowDiagnosisPhoto));
			} else {
				toggle_img_btn.setText(getString(R.string.ShowTakenPhoto));
			}
		}

		if (getModeName().equals("Radiance")) {
			toggle_img_btn.setEnabled(false);
		} else {
			String tarPath = getDiagFileName();
			if (tarPath != null && !(toggle_img_btn == null)) {
				if (new File(tarPath).exists()) {
					toggle_img_btn.setEnabled(true);
				} else {
					toggle_img_btn.setEnabled(false);
				}
			} else if (toggle_img_btn != null) {
				toggle_img_btn.setEnabled(false);
			}
		}
	}

	/**
	 * An empty or null path is skipped, and a missing file is left alone.
	 */
	protected void deleteOrgImage() {
		Log.v("FILE", "delete org");
		String orgFileName = getOrgFileName();
		if (!TextUtils.isEmpty(orgFileName)) {
			File orgFile = new File(orgFileName);
			if (orgFile.exists())
				orgFile.delete();
		}

	}

	/**
	 * Same rules as deleteOrgImage, for the analysis file.
	 */
	protected void deleteDiagnosisImage() {
		String diagFileName = getDiagFileName();

		if (!TextUtils.isEmpty(diagFileName)) {
			File diagFile = new File(diagFileName);
			if (diagFile.exists()) {
				diagFile.delete();
			}
		}
	}

	/**
	 * Looks up the title text from the mode, the result (0 when none), the lens type as an int and
	 * the skin type. A lens type that is not a number makes parseInt throw.
	 */
	protected String getResultTitle() {
		String result = null;

		ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());

		int resultInt = 0;
		if (getResultValue() != null) {
			resultInt = ((Integer) getResultValue()).intValue();
		}

		result = resultStringUtil.getResultTitle(getMode(), resultInt, Integer.parseInt(getLenseType()),
		        SharedData.getInstance().getSkinTypeValue(getActivity()));
		return result;
	}

	/**
	 * Looks up the body text from the same inputs as getResultTitle.
	 */
	protected String getResultStringByStar(int star) {
		String result = null;

		ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());

		int resultInt = 0;
		if (getResultValue() != null) {
			resultInt = ((Integer) getResultValue()).intValue();
		}

		result = resultStringUtil.getResultBody(getMode(), resultInt, Integer.parseInt(getLenseType()),
		        SharedData.getInstance().getSkinTypeValue(getActivity()));
		return result;
	}

	/**
	 * Maps stars to three bands: 1 or 2 give 0, 3 gives 1, 4 or 5 give 2, and any other value
	 * gives -1.
	 */
	public int getResultIntByStar(int star) {
		switch (star) {
		case 1:
		case 2:
			return 0;

		case 3:
			return 1;

		case 4:
		case 5:
			return 2;
		}

		return -1;
	}

	/**
	 * Only the sub title is updated. The tablet branch needs the view, and the phone branch needs
	 * the pager pages.
	 */
	protected void refreshRatingBar() {
		View parent = getView();

		getViewSubResultTitle().setText(getResultTitle());
	}

	/**
	 * Shows the body text for the current level. Radiance instead shows the graph loaded from its
	 * analysis file and a band text that uses the same bands as getResultIntByStar. Any exception
	 * is printed and the views stay as they were.
	 */
	protected void refreshResultDescription() {
		Log.e("KK", "refreshResultDescription");
		if (getView() == null)
			return;

		try {
			TextView tv = getViewSubResultText();
			int level = getCurrentModeLevel();
			String result = getResultStringByStar(level);
			Log.v("KK", "level : " + level + ", result : " + result);
			tv.setText(result);

			if (getModeName().equals("Radiance")) {
				getRadianceGraphView().setVisibility(View.VISIBLE);
				getRadianceGraphView().setImageBitmap(Utils.decodeFile(getDiagFileName()));
				// A level of -1 hides the Radiance band text.
				if (level != -1) {
					getRadianceResultView().setVisibility(View.VISIBLE);
					switch (level) {
						case 1:
						case 2:
							getRadianceResultView().setText(
							        getActivity().getResources().getString(R.string.RadianceResult1));
							break;
						case 3:
							getRadianceResultView().setText(
							        getActivity().getResources().getString(R.string.RadianceResult2));
							break;
						case 4:
						case 5:
							getRadianceResultView().setText(
							        getActivity().getResources().getString(R.string.RadianceResult3));
							break;
					}
				} else {
					getRadianceResultView().setVisibility(View.GONE);
				}
				tv.setVisibility(View.GONE);

			} else {
				// For other modes the text is visible only when the level is 1 or more. INVISIBLE
				// keeps its space in the layout.
				if (level >= 1) {
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract String getOrgFileName();

	public abstract String get3DFileName();

	/**
	 * Receives the task built by getDiagnosisTask. The subclass decides how it runs.
	 */
	public abstract boolean executeDiagnosisTask(AsyncTask task);

	public abstract AsyncTask getDiagnosisTask(OnDiagnosisListener listener);

	/**
	 * Called with null to clear, an Integer for most modes, and a String for Question.
	 */
	protected abstract void setResultValue(Object result);

	public abstract Object getResultValue();

	/**
	 * The selector label built in the constructor, tagged with this bundle.
	 */
	public LinearLayout getDiagnosisLabel() {
		return mDiagnosisLabel;
	}

	public String getDiagnosisTitle(Context context) {
		return getDiagnosisModeName(context);
	}

	/**
	 * Sets the stars to the subclass's current level. This needs the view, and on phones the pager
	 * pages.
	 */
	public void doResultAnimation() {
		View parent = getView();
		if (getResultValue() != null && getResultValue() instanceof Integer) {
			((Integer) getResultValue()).intValue();
		}

		if (parent != null) {
			RatingBar star = getViewResultStar();
			if (star != null) {
				star.setRating(getCurrentModeLevel());
			}
		}
	}

	/**
	 * Clears the result, the side value (0), the selection and the stars. The image files are left
	 * in place.
	 */
	protected void clearResultValue() {
		Log.i(TAG, "clearResultValue");
		setResultValue(null);
		setExternResultValue(0);
		SharedData.getInstance().setSelectedIndex(getMode(), null);

		if (getView() != null) {
			RatingBar star = getViewResultStar();
			if (star != null) {
				star.setRating(0);
			}
		}
	}

	/**
	 * On phones the result views come from the pager pages built in initViewPager. On tablets they
	 * come from the main view.
	 */
	protected TextView getViewResultTitle() {
		if (ConnectActivity.isPhone(getActivity())) {
			return (TextView) mResultGroupLeft.findViewById(R.id.diagnosis_result_title);
		}

		return (TextView) getView().findViewById(R.id.diagnosis_result_title);
	}

	protected TextView getViewSubResultTitle() {
		if (ConnectActivity.isPhone(getActivity())) {
			return (TextView) mResultGroupLeft.findViewById(R.id.diagnosis_result_sub_title);
		}

		return (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
	}

	protected TextView getViewSubResult() {
		TextView text;
		if (ConnectActivity.isPhone(getActivity())) {
			text = (TextView) mResultGroupLeft.findViewById(R.id.diagnosis_result_sub_result);
		} else {
			text = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
		}
		// Makes the sub result visible every time it is fetched.
		text.setVisibility(View.VISIBLE);
		return text;
	}

	protected TextView getViewSubResultText() {
		if (ConnectActivity.isPhone(getActivity())) {
			return (TextView) mResultGroupRight.findViewById(R.id.diagnosis_result_text);
		}

		return (TextView) getView().findViewById(R.id.diagnosis_result_text);
	}

	protected RatingBar getViewResultStar() {
		if (ConnectActivity.isPhone(getActivity())) {
			return (RatingBar) mResultGroupLeft.findViewById(R.id.diagnosis_result_star);
		}

		return (RatingBar) getView().findViewById(R.id.diagnosis_result_star);
	}

	protected ImageView getRadianceGraphView() {
		if (ConnectActivity.isPhone(getActivity())) {
			return (ImageView) mResultGroupRight.findViewById(R.id.radiance_result_graph);
		}

		return (ImageView) getView().findViewById(R.id.radiance_result_graph);
	}

	protected TextView getRadianceResultView() {
		if (ConnectActivity.isPhone(getActivity())) {
			return (TextView) mResultGroupRight.findViewById(R.id.radiance_result_state);
		}

		return (TextView) getView().findViewById(R.id.radiance_result_state);
	}

	public abstract String getDiagFileName();

	public abstract ArrayList<String> getOrgFileNames();

	public abstract ArrayList<String> getDIagFileNames();

	public abstract String getModeName();

	protected abstract int getLED();

	public abstract String getJSONKeyName();

	public abstract String getMode();

	/**
	 * Default lens type. The result text lookups parse it as an int.
	 */
	public String getLenseType() {
		return "100";
	}

	/**
	 * The default null means no dialog, so the key checks go on.
	 */
	protected Dialog getDiagnosisDialog() {
		return null;
	}

	protected abstract int getGuideBgId();

	public abstract int getCurrentModeLevel();

	protected abstract int[] getCompareImages();

	public abstract String getDiagnosisModeName(Context context);

	/**
	 * Both limits equal the number of sample image ids the subclass supplies.
	 */
	public int getCompareMaxCategory() {
		return getCompareImages().length;
	}

	public int getCompareMaxIndex() {
		return getCompareImages().length;
	}

	/**
	 * True only when both the analysis file and the capture file exist.
	 */
	public boolean isDiagnosised() {
		File file = new File(getDiagFileName());
		Log.v("TEST", "this : " + this + ", diagFile.exist : " + file.exists());

		return file.exists() && isOrgImageExist();
	}

	/**
	 * Default false: a finished analysis is not run again unless always-analysis is on.
	 */
	protected boolean enableReAnalysis() {
		return false;
	}

	/**
	 * Any exception, such as a null path, counts as no capture.
	 */
	public boolean isOrgImageExist() {
		try {
			if (new File(getOrgFileName()).exists()) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Puts the view in preview state. Keys are unblocked and the timeout timer is stopped. Compare
	 * and toggle are disabled, and analyze stays enabled only with always-analysis outside history
	 * mode. The cancel button and the live camera view are shown in place of the capture. The view
	 * must exist.
	 */
	public boolean onPreviewReady() {
		// 1. 이미지 숨기고
		Log.v("WE", "onPreviewReady");
		isPreviewReqBlock = false;
		Utils.stopProgressTimer(getActivity());
		View parent = getView();
		View diagnosis_btn = parent.findViewById(R.id.diagnosis_btn);
		if (diagnosis_btn != null) {
			diagnosis_btn.setEnabled(CameraData.getInstance().isHistoryMode() ? false : mUseAlwaysAnalysis);
		}
		View btn = parent.findViewById(R.id.compare_btn);
		if (btn != null) {
			btn.setEnabled(false);
		}
		View toggle_img_btn = parent.findViewById(R.id.toggle_img_btn);
		if (toggle_img_btn != null) {
			toggle_img_btn.setEnabled(false);
		}
		View preview_cancel = parent.findViewById(R.id.preview_cancel_button);
		if (preview_cancel != null) {
			preview_cancel.setVisibility(View.VISIBLE);
		}
		View captureImg = parent.findViewById(R.id.captured_image);
		captureImg.setVisibility(View.GONE);
		View preview = getView().findViewById(R.id.camera_image);
		preview.setVisibility(View.VISIBLE);

		// The title is refreshed 200 ms later, on a Handler tied to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshTitle();
			}
		}, 200);

		// Returns true, reporting the callback as handled.
		CameraData.getInstance().startPreview();
		// 2. 프리뷰 적용
		return true;
	}

	/**
	 * After a gender change, the average bar and the guide background are redrawn and other
	 * screens are notified.
	 */
	public void refreshGender() {
		Log.v("PR", "call refreshProgress, 5");
		refreshProgress(true, true);
		notifyDiagnosis();
		refreshGuideBg();
	}

	/**
	 * One comparison set. The first constructor gives one name for every sample. The second gives
	 * one name per sample, in an array sized by modelCount.
	 */
	public class Model {
		private String mName = null;
		private String mFileName = null;
		private int mCount = 0;
		private String[] mNames = null;

		public Model(String name, String fileName, int modelCount) {
			mName = name;
			mFileName = fileName;
			mCount = modelCount;
			mNames = null;
		}

		public Model(int modelCount, String fileName, String... names) {
			mCount = modelCount;
			mNames = new String[mCount];
			mFileName = fileName;
			// More names than modelCount throw out of bounds. Fewer names leave null entries.
			for (int i = 0; i < names.length; i++) {
				mNames[i] = names[i];
				Log.v("MO", "loop : " + i + ", value : " + mNames[i]);
			}
		}

		/**
		 * With a single name, every index returns that name.
		 */
		public String getName(int index) {
			if (mNames == null) {
				return mName;
			}

			return mNames[index];
		}

		public String getFileName() {
			return mFileName;
		}

		public int getModelCount() {
			return mCount;
		}
	}

	/**
	 * The models plus a resource name format. getResId fills the format with the model's file name
	 * and a sample number that starts at 1.
	 */
	public class Models {
		private Model[] mModels = null;
		private String mFormat = null;

		public Models(Model[] models, String format) {
			mModels = models;
			mFormat = format;
		}

		public String getFormat() {
			return mFormat;
		}

		public Model[] getModels() {
			return mModels;
		}

		public Model getModel(int index) {
			return mModels[index];
		}

		/**
		 * A null model array counts as 0.
		 */
		public int getCount() {
			if (mModels == null) {
				return 0;
			}

			return mModels.length;
		}
	}

	/**
	 * Comparison panel: the arrows cycle through the models with wraparound, the sample strip
	 * chooses a sample in the current model, and the original capture is scaled to match the
	 * sample's size.
	 */
	public class CompareAnalysisView {
		private View mView = null;
		private Models mModels = null;
		private Model mModel = null;

		private ImageView mCompareImageView = null;
		private TextView mCurrentName = null;
		private Model mCurrentModel = null;

		/**
		 * Current model and sample, both starting at 0.
		 */
		private int mModelIndex = 0;
		private int mModelSecondIndex = 0;

		private Bitmap mSelectedBitmap = null;

		public CompareAnalysisView(Models model, String title) {
			mView = getActivity().getLayoutInflater().inflate(R.layout.compare_analysis_dialog, null);

			TextView titleText = (TextView) mView.findViewById(R.id.popup_title);
			if (titleText != null && !TextUtils.isEmpty(title)) {
				titleText.setText(title);
			}

			mModels = model;

			// The selection starts at the first model and its first sample.
			int[] selected = new int[2];

			mModelIndex = selected[0];
			mModelSecondIndex = selected[1];

			if (mModelIndex < 0) {
				mModelIndex = 0;
			}
			if (mModelSecondIndex < 0) {
				mModelSecondIndex = 0;
			}

			Log.v("HL", "mModelIndex : " + mModelIndex + ", mModelSecondIndex : " + mModelSecondIndex);

			// A single model hides both arrows, and no arrow listeners are set.
			if (mModels.getCount() == 1) {
				mView.findViewById(R.id.to_left).setVisibility(View.INVISIBLE);
				mView.findViewById(R.id.to_right).setVisibility(View.INVISIBLE);
			} else {
				mView.findViewById(R.id.to_left).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.to_right).setVisibility(View.VISIBLE);

				mView.findViewById(R.id.to_left).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Wraps around: with 3 models, left from 0 goes to 2.
						if (mModelIndex == 0) {
							mModelIndex = mModels.getCount() - 1;
						} else {
							--mModelIndex;
						}

						Log.v("PP", "mModelIndex : " + mModelIndex);

						mCurrentModel = mModels.getModel(mModelIndex);

						// A model change resets the sample to the first one.
						mModelSecondIndex = 0;
						decodeCompare();
					}
				});

				mView.findViewById(R.id.to_right).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Wraps around: with 3 models, right from 2 goes to 0.
						if (mModelIndex == mModels.getCount() - 1) {
							mModelIndex = 0;
						} else {
							++mModelIndex;
						}

						Log.v("PP", "mModelIndex : " + mModelIndex);

						mCurrentModel = mModels.getModel(mModelIndex);

						mModelSecondIndex = 0;
						decodeCompare();

					}
				});
			}

			mCompareImageView = (ImageView) mView.findViewById(R.id.compare_image);

			mCurrentName = (TextView) mView.findViewById(R.id.current_selected);

			mCurrentModel = mModels.getModel(mModelIndex);
			// The first sample is decoded only to read its size, so the original can be scaled to
			// match.
			Bitmap bitmap = Utils.decodeResource(getActivity().getResources(),
					getResId(mModels.getFormat(), mCurrentModel, mModelSecondIndex));
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			decodeCompare();

			ImageView originalView = (ImageView) mView.findViewById(R.id.original_image);
			bitmap = Utils.decodeFile(getOrgFileName());
			// The capture is stretched to the sample's width and height without filtering.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			originalView.setImageBitmap(bitmap);
		}

		/**
		 * Builds the drawable name from the format; sample index 0 becomes number 1. getIdentifier
		 * returns 0 when no such drawable exists.
		 */
		private int getResId(String format, Model model, int index) {
			String fileName = String.format(format, model.getFileName(), index + 1);
			int resId = getActivity().getResources().getIdentifier(fileName, "drawable",
					getActivity().getPackageName());

			return resId;
		}

		/**
		 * Redraws the large image and the name, then rebuilds the whole sample strip on each call.
		 * The selected sample has its cover hidden and the app background color. The others are
		 * gray with a cover.
		 */
		private void decodeCompare() {
			mSelectedBitmap = Utils.decodeResource(getActivity().getResources(),
					getResId(mModels.getFormat(), mCurrentModel, mModelSecondIndex));
			mCompareImageView.setImageBitmap(mSelectedBitmap);
			mCurrentName.setText(mCurrentModel.getName(mModelSecondIndex));

			LinearLayout samplesLayout = (LinearLayout) mView.findViewById(R.id.samples_layout);
			samplesLayout.removeAllViews();

			int modelCount = mCurrentModel.getModelCount();
			for (int i = 0; i < modelCount; i++) {

				RelativeLayout sampleView = null;
				LinearLayout.LayoutParams param = null;
				// Models with 3 samples get an invisible spacer before samples 1 and 2. That makes
				// 5 equal slots, with the samples in slots 0, 2 and 4.
				if (modelCount == 3 && i != 0) {
					sampleView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.sample_layout,
							null);
					param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					param.weight = 1;
					if (i != 0) {
						param.leftMargin = 2;
					}
					sampleView.setLayoutParams(param);
					sampleView.setVisibility(View.INVISIBLE);
					samplesLayout.addView(sampleView);
				}

				sampleView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.sample_layout, null);
				param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				param.weight = 1;
				if (i != 0) {
					param.leftMargin = 2;
				}
				sampleView.setLayoutParams(param);

				final int currentSelect = i;
				sampleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mModelSecondIndex = currentSelect;
						decodeCompare();
					}
				});
				sampleView.setTag(Integer.valueOf(i));

				ImageView sampleImageView = (ImageView) sampleView.findViewById(R.id.status_image);
				ImageView sampleCoverView = (ImageView) sampleView.findViewById(R.id.status_cover);
				sampleImageView.setImageResource(getResId(mModels.getFormat(), mCurrentModel, i));

				// Highlights only the sample at the current second index.
				if (i == mModelSecondIndex) {
					sampleCoverView.setVisibility(View.GONE);
					sampleImageView.setBackgroundColor(getActivity().getResources().getColor(R.color.artistry_bg_color));
				} else {
					sampleCoverView.setVisibility(View.VISIBLE);
					sampleImageView.setBackgroundColor(Color.rgb(170, 170, 170));
				}

				samplesLayout.addView(sampleView);
			}

			// The arrow labels show the first name of the neighboring models, with wraparound.
			Model model = getLeftModel();
			TextView tV = (TextView) mView.findViewById(R.id.to_left_text);
			tV.setText(model.getName(0));

			model = getRightModel();
			tV = (TextView) mView.findViewById(R.id.to_right_text);
			tV.setText(model.getName(0));
		}

		public View getView() {
			return mView;
		}

		/**
		 * Wraps around: from the first model the left neighbour is the last one.
		 */
		private Model getLeftModel() {
			if (mModelIndex == 0) {
				return mModels.getModel(mModels.getCount() - 1);
			} else {
				return mModels.getModel(mModelIndex - 1);
			}
		}

		private Model getRightModel() {
			if (mModelIndex == mModels.getCount() - 1) {
				return mModels.getModel(0);
			} else {
				return mModels.getModel(mModelIndex + 1);
			}
		}

		/**
		 * The current model and sample indexes, in that order.
		 */
		public int[] getCurrentmSelected() {
			Log.v("PP", "mModelIndex : " + mModelIndex + ", mModelSecondIndex : " + mModelSecondIndex);
			return new int[] { mModelIndex, mModelSecondIndex };
		}

		/**
		 * The bitmap most recently decoded by decodeCompare.
		 */
		public Bitmap getSelectedBitmap() {
			return mSelectedBitmap;
		}
	}
}
