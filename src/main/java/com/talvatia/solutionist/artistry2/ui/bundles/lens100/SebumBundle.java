/*
 * Runs the sebum measurement screen, which captures and diagnoses two skin zones, U and T, each
 * with its own preview panel. A tap on a zone or the camera key checks the camera link, pinging
 * the camera and remembering the request if it is down. When the link is up it calls startPreview,
 * and camera callbacks from the listener installed in setListener drive onPreviewReady, onPreview
 * and onShot. onShot saves the frame as that zone's original image and clears both zone results.
 * Once both originals exist, runDiagnosis stores a U and a T value in SharedData, and the
 * diagnosis images it writes are shown. Which zone is active is held in currentPreview, while the
 * presence of the four fixed image files decides button states, titles and whether the screen
 * counts as diagnosed.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.SebumDiagnosisAsync;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.base.ACamera;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.CameraListener;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.AramProgress;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.MjpegView;
import com.talvatia.solutionist.artistry2.utils.SoundManager;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Zones are told apart by reference. currentPreview is compared with == against previewU and
 * previewT, and onShot, refreshTitle and the guide-image step of onPreviewReady treat any other
 * value, null included, as the T zone.
 */
public class SebumBundle extends DiagnosisBundle {

    private static final String TAG = "SebumBundle";
    /**
     * Set by startPreview and cleared by onPreviewReady and stopPreview. While it is true the key
     * listener ignores every key, so a second key press cannot start another preview request
     * before the first one is answered or times out.
     */
    private boolean isPreviewReqBlock = false;
    protected View diagnosisBtn = null;
    protected TextView toggleImageBtn = null;
    protected View sebumUguideImage = null;
    protected View sebumTguideImage = null;
    /**
     * History records for the two zones, filled by setExtras. When setExtras finishes without an
     * exception, both are either set or null, and hasExtra reports true as soon as either one is
     * set.
     */
    private JSONObject mExtraUzone = null;
    private JSONObject mExtraTzone = null;
    /**
     * The zone panel in use, either previewU or previewT, or null when no zone is chosen. The
     * camera key steps it null to U to T, stopPreview(false) steps it back, and onShot and a
     * finished diagnosis reset it to null after a T capture.
     */
    protected View currentPreview = null;
    protected View previewU = null;
    protected View previewT = null;
    /**
     * True while the captured originals are displayed and false while diagnosis images are
     * displayed. showOrgImage and showDiagImage set it, and stopPreview, refreshTitle and the
     * toggle button read it.
     */
    protected boolean isOrgImageShow = false;
    /**
     * Set when a preview is asked for while the camera is not on WIFI or USB and a ping was sent.
     * The WIFI branch of onConnection consumes it once and starts the preview, and a USB
     * connection leaves it set.
     */
    protected boolean isCameraPreviewRequest = false;
    private Timer mRunDiagnosisTask = null;

    public SebumBundle(Activity activity, JSONObject extra) {
        super(activity, extra);
    }

    /**
     * Throughout the class, left means the U zone and right means the T zone. Each zone has one
     * fixed original path and one fixed diagnosis path, so every new capture or diagnosis
     * overwrites the previous files for that zone.
     */
    protected String getLeftOrgFile() {
        return Define.getOrgFile("Sebum_U");
    }

    protected String getRightOrgFile() {
        return Define.getOrgFile("Sebum_T");
    }

    protected String getLeftDiagFile() {
        return Define.getDiagFile("Sebum_U");
    }

    protected String getRightDiagFile() {
        return Define.getDiagFile("Sebum_T");
    }

    @Override
    public JSONArray getSavedJSON(File folder, String folderValue, boolean isAws) {
        if (getResultValue() == null) {
            return null;
        }

        try {
            JSONObject object6 = new JSONObject();
            object6.put("DisplayName", getJSONKeyName());
            object6.put("Name", "Sebum_U");
            object6.put("Result", SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"));
            object6.put("DiagImagePath", (isAws ? "aws::" : "") + moveToUserFolder(getLeftDiagFile(), folder, folderValue));
            object6.put("ImagePath", (isAws ? "aws::" : "") + moveToUserFolder(getLeftOrgFile(), folder, folderValue));

            JSONObject object7 = new JSONObject();
            object7.put("DisplayName", getJSONKeyName());
            object7.put("Name", "Sebum_T");
            object7.put("Result", SharedData.getInstance().getResultValueInt("MODE_SEBUM_T"));
            object7.put("DiagImagePath", (isAws ? "aws::" : "") + moveToUserFolder(getRightDiagFile(), folder, folderValue));
            object7.put("ImagePath", (isAws ? "aws::" : "") + moveToUserFolder(getRightOrgFile(), folder, folderValue));

            JSONArray array = new JSONArray();
            array.put(object6);
            array.put(object7);

            return array;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected boolean hasExtra() {
        return mExtraUzone != null || mExtraTzone != null;
    }

    @Override
    public void setExtras(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Log.v("EXTRA", "item : " + object);
                if (object.getString("Name").equals("Sebum_U")) {
                    mExtraUzone = object;
                } else if (object.getString("Name").equals("Sebum_T")) {
                    mExtraTzone = object;
                }

                // Copying and loading wait until both zones are known, so a record with only one
                // zone never overwrites the working images or results.
                if (mExtraTzone != null && mExtraUzone != null) {
                    if (mExtraUzone.has("ImagePath"))
                        Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("ImagePath"), getLeftOrgFile());
                    if (mExtraUzone.has("DiagImagePath"))
                        Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("DiagImagePath"), getLeftDiagFile());

                    if (mExtraTzone.has("ImagePath"))
                        Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("ImagePath"), getRightOrgFile());
                    if (mExtraTzone.has("DiagImagePath"))
                        Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("DiagImagePath"), getRightDiagFile());

                    // getInt throws when Result is missing. The catch below then skips the break
                    // and the clearing step, so already-copied files and an already-set U value
                    // stay in place.
                    SharedData.getInstance().setSebumUResultValue(mExtraUzone.getInt("Result"));
                    SharedData.getInstance().setSebumTResultValue(mExtraTzone.getInt("Result"));
                    break;
                }
            }

            // A record that lacks either zone is dropped entirely, so hasExtra stays false and the
            // history title shows None.
            if (mExtraTzone == null || mExtraUzone == null) {
                mExtraTzone = null;
                mExtraUzone = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getJSONKeyName() {
        return "Sebum";
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = super.createView(inflater);
        TextView uzone = (TextView) view.findViewById(R.id.uzone_guide);
        TextView tzone = (TextView) view.findViewById(R.id.tzone_guide);
        uzone.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
        tzone.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPreview(false);
    }

    /**
     * 프로그레스바를 초기화시키는 메서드.
     */
    protected void initProgress() {
        View view = getView();
        if (view != null) {
            ((AramProgress) view.findViewById(R.id.tzone_ave)).setProgress(0, false);
            ((AramProgress) view.findViewById(R.id.tzone_value)).setProgress(0, false);
            ((AramProgress) view.findViewById(R.id.uzone_ave)).setProgress(0, false);
            ((AramProgress) view.findViewById(R.id.uzone_value)).setProgress(0, false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isResumed()) {
            return;
        }

        refreshProgress(true, true);
        refreshRatingBar();
        refreshResultDescription();
    }

    @Override
    public String[] registBroadcastList() {
        return new String[]{
                "ACTION_AGE_CHANGED",
        };
    }

    private KeyListener mKeyListener = null;

    /**
     * Created once and reused. The guards run in order: result view shown, diagnosis running, or
     * preview request pending. Each one returns false, so the key is left unconsumed and no
     * preview or diagnosis starts while any of them holds.
     */
    @Override
    public KeyListener getKeyListener() {
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {

                @Override
                public boolean onKey(KEY_ID keyid, KEY_STATE keystate) {
                    if (CameraData.getInstance().isResultView()) {
                        return false;
                    }

                    if (isRunDiagnosis()) {
                        return false;
                    }

                    if (isPreviewReqBlock) {
                        return false;
                    }

                    switch (keyid) {
                        case KEY_ID_MENU_CAMERA:
                            return onKeyCamera();
                        case KEY_ID_MENU_MODE:
                            return onKeyMode();
                        // UP and DOWN only cancel a visible preview, and otherwise they pass the
                        // key on unconsumed.
                        case KEY_ID_MENU_UP:
                        case KEY_ID_MENU_DOWN:
                            if (CameraData.getInstance().isPreviewVisible()) {
                                SoundManager.playClick();
                                stopPreview(false);
                                return true;
                            }

                            return false;
                    }

                    return false;
                }

            };
        }

        return mKeyListener;
    }

    @Override
    protected boolean onKeyMode() {
        if (getDiagnosisDialog() != null) {
            SoundManager.playClick();
            return true;
        }

        if (CameraData.getInstance().isPreviewVisible()) {
            SoundManager.playClick();
            return true;
        }

        SoundManager.playClick();
        if (isExistUOrgImage() && isExistTOrgImage() && !isDiagnosised()) {
            runDiagnosis();
            return true;
        }

        return false;
    }

    @Override
    protected boolean onKeyCamera() {
        if (getDiagnosisDialog() != null) {
            SoundManager.playClick();
            return true;
        }

        if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
            if (!CameraData.getInstance().isPingProcessRunning()) {
                LiteCamera camera = CameraData.getInstance().getCameraInstance();
                if (camera != null) {
                    camera.makeCameraPing();
                }
                isCameraPreviewRequest = true;
                return true;
            }

            Utils.showDisconnectDialog(getActivity());
            return false;
        }

        if (CameraData.getInstance().isHistoryMode()) {
            SoundManager.playClick();
            return true;
        }

        if (CameraData.getInstance().isPreviewVisible()) {
            takeShotByKey();
        } else {
            if (currentPreview == null) {
                currentPreview = previewU;
            } else {
                if (currentPreview == previewU) {
                    currentPreview = previewT;
                }
            }
            startPreview();
        }

        return true;
    }

    /**
     * Assumes a camera instance is present. The captured frame arrives later through onShot, which
     * saves it for whatever zone currentPreview names at that time.
     */
    protected void takeShotByKey() {
        CameraData.getInstance().getCameraInstance().takeShot(true);
    }

    /**
     * 진단을 구동하는 메서드.
     */
    @Override
    protected void runDiagnosis() {
        new SebumDiagnosisAsync(getActivity(), new OnDiagnosisListener() {

            @Override
            public void onPrepare() {
                setRunDiagnosis(true);
            }

            @Override
            public void onCompleteDiagnosis(Object... objects) {
                // Results are raised to at least 1, because 0 means no result to getResultValue,
                // refreshTitle and getSavedJSON. For example, a returned 0 and 45 are stored as 1
                // and 45.
                int sebumU = Math.max(1, (int) objects[0]);
                int sebumT = Math.max(1, (int) objects[1]);
                SharedData.getInstance().setSebumUResultValue(sebumU == 0 ? 1 : sebumU);
                SharedData.getInstance().setSebumTResultValue(sebumT == 0 ? 1 : sebumT);
                showDiagImage();
                refreshRatingBar();
                refreshResultDescription();
                refreshProgress(true, false);
                refreshDiagnosisBtn();
                Log.i(TAG, "currentPreview set null -1");
                // Clearing the zone here makes the next camera key press start again from U.
                currentPreview = null;
                notifyDiagnosis();
                setRunDiagnosis(false);
            }
        }).execute(
                getLeftOrgFile(),
                getRightOrgFile(),
                AlgoUtil.getAlgo("SEBUM_R")
        );
    }

    @Override
    protected void startPreview() {
        isPreviewReqBlock = true;
        CameraData.getInstance().startPreview(getLED());
        Utils.startProgressTimer(getActivity(), new Runnable() {
            @Override
            public void run() {
                stopPreview(false);
            }
        });
    }

    @Override
    public View getPreviewLayout() {
        return currentPreview;
    }

    @Override
    public boolean onPreviewReady() {
        isPreviewReqBlock = false;
        Utils.stopProgressTimer(getActivity());
        // Views may not be bound yet when the first preview arrives. In that case they are bound
        // here and the zone is picked with the same null -> U -> T rule as onKeyCamera. A preview
        // that arrives with no zone chosen goes to U.
        if (previewU == null) {
            Log.i(TAG, "onPreviewReady-1");
            initInstance(getView());
            if (currentPreview == null) {
                currentPreview = previewU;
            } else if (currentPreview == previewU) {
                currentPreview = previewT;
            }
        } else if (currentPreview == null) {
            currentPreview = previewU;
        }
        // While previewing, the diagnosis button only follows isAlwaysAnalysis, and the image
        // toggle is disabled. refreshDiagnosisBtn and refreshImageToggleBtn restore both buttons
        // from the files on disk afterwards.
        diagnosisBtn.setEnabled(isAlwaysAnalysis());
        toggleImageBtn.setEnabled(false);
        if (currentPreview != null)
            currentPreview.findViewById(R.id.preview_cancel_button).setVisibility(View.VISIBLE);
        // The guide outline of the active zone is hidden so the live picture is not covered.
        // refreshCaptureImage shows it again when no image is loaded.
        if (currentPreview == previewU) {
            sebumUguideImage.setVisibility(View.INVISIBLE);
        } else {
            sebumTguideImage.setVisibility(View.INVISIBLE);
        }
        currentPreview.findViewById(R.id.captured_image).setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTitle();
            }
        }, 200);

        // An MJPEG view is shown here and then receives frames through onPreview. A WebView pulls
        // the stream itself in onPreviewWebview, which also calls CameraData.startPreview, so this
        // path returns false and skips the call below.
        View view = currentPreview.findViewById(R.id.camera_image);
        if (view instanceof MjpegView) {
            view.setVisibility(View.VISIBLE);
        } else if (view instanceof WebView) {
            onPreviewWebview();
            return false;
        }

        CameraData.getInstance().startPreview();
        return true;
    }

    @Override
    public void refreshDiagnosisBtn() {
        File uorg = new File(getLeftOrgFile());
        File torg = new File(getRightOrgFile());
        if (uorg.exists() && torg.exists() && !isDiagnosised()) {
            diagnosisBtn.setEnabled(true);
        } else {
            diagnosisBtn.setEnabled(isAlwaysAnalysis());
        }

        refreshViewPager();
    }

    /**
     * The page control under the result pager is visible only when both diagnosis images exist.
     * The adapter is notified so the pages are rebuilt from current results, and for one fixed
     * sub-vendor value the result layer is hidden first.
     */
    private void refreshViewPager() {
        ViewPager view = (ViewPager) getView().findViewById(R.id.diagnosis_result_pager);
        if (view != null) {
            if (((ConnectActivity) getActivity()).getSubVendor().equals("Australia")) {
                hideResultLayer();
            }
            ((ViewGroup) getView().findViewById(R.id.page_control)).setVisibility(isDiagnosised() ? View.VISIBLE : View.INVISIBLE);
            view.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onAnimationEnd() {
        decodeAnalysisBottomTitle();
        refreshRatingBar();
        refreshResultDescription();
        refreshProgress(true, true);
        refreshTitle();
        refreshImageToggleBtn(isOrgImageShow);
        refreshDiagnosisBtn();

        if (isOrgImageExist()) {
            if (isOrgImageShow) {
                showOrgImage(true);
            } else {
                showDiagImage();
            }
        } else {
            if (CameraData.getInstance().isHistoryMode()) {
                refreshCaptureImage(previewU);
                refreshCaptureImage(previewT);
            }
        }
    }

    @Override
    public boolean isOrgImageExist() {
        try {
            File r = new File(getRightOrgFile());
            File l = new File(getLeftOrgFile());
            return r.exists() && l.exists();
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public void refreshTitle() {
        // Binds the zone views on first use, because the comparisons below need previewU to be
        // set.
        if (previewU == null) {
            initView(getView());
        }

        View v = getView();
        TextView uGuide = (TextView) v.findViewById(R.id.uzone_guide);
        TextView tGuide = (TextView) v.findViewById(R.id.tzone_guide);

        if (CameraData.getInstance().isPreviewVisible()) {
            if (currentPreview == previewU) {
                uGuide.setText(R.string.Previewing);
            } else {
                tGuide.setText(R.string.Previewing);
            }
            return;
        }

        if (CameraData.getInstance().isHistoryMode()) {
            Log.v("SEB", "hasExtra : " + hasExtra());
            if (hasExtra()) {
                String date = "";
                // Keeps only the text before the first space of the stored diagnosis date, so a
                // date followed by a time shows just the date.
                if (!TextUtils.isEmpty(mDiagnosisDate)) {
                    date = mDiagnosisDate.split(" ")[0];
                }
                Log.v("SEB", "isOrgImageShow : " + isOrgImageShow);
                if (isOrgImageShow) {
                    uGuide.setText(date + " " + getString(R.string.TakenImage));
                    tGuide.setText(date + " " + getString(R.string.TakenImage));
                } else {
                    uGuide.setText(date + " " + getString(R.string.DiagnosisImage));
                    tGuide.setText(date + " " + getString(R.string.DiagnosisImage));
                }
            } else {
                uGuide.setText(R.string.None);
                tGuide.setText(R.string.None);
            }
            return;
        }

        final int sebumU = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");
        final int sebumT = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");

        if (currentPreview == previewU) {
            // A zero result with an existing original means the zone was captured but not
            // diagnosed, so the label names the image set on display. Without an original, the
            // label prompts the user to measure.
            if (sebumU == 0) {
                File org = new File(Define.getOrgFile("Sebum_U"));
                if (org.exists()) {
                    if (isOrgImageShow) {
                        uGuide.setText(R.string.TakenImage);
                    } else {
                        uGuide.setText(R.string.DiagnosisImage);
                    }
                } else {
                    uGuide.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
                }
            } else {
                uGuide.setText(R.string.Complete);
            }
        } else {
            if (sebumT == 0) {
                File org = new File(Define.getOrgFile("Sebum_T"));
                if (org.exists()) {
                    if (isOrgImageShow) {
                        tGuide.setText(R.string.TakenImage);
                    } else {
                        tGuide.setText(R.string.DiagnosisImage);
                    }
                } else {
                    tGuide.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
                }
            } else {
                tGuide.setText(R.string.Complete);
            }
        }

        if (sebumU != 0 && sebumT != 0) {
            uGuide.setText(R.string.Complete);
            tGuide.setText(R.string.Complete);
        }
    }

    @Override
    public void setListener() {
        showSkinTypeLabel();
        CameraListener cameraListener = new CameraListener() {

            @Override
            public boolean onPreview(byte[] buffer) {
                return SebumBundle.this.onPreview(buffer);
            }

            @Override
            public boolean onPreviewReady() {
                return SebumBundle.this.onPreviewReady();
            }

            @Override
            public boolean onShot(byte[] buffer) {
                return SebumBundle.this.onShot(buffer);
            }

            @Override
            public boolean onConnection(CONNECTION_STATE connectionState) {
                // On disconnect, a preview counts as active only while its cancel button is
                // visible. onPreviewReady shows that button and stopPreview hides it.
                if (connectionState == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
                    if (currentPreview != null && currentPreview.findViewById(R.id.preview_cancel_button).getVisibility() == View.VISIBLE) {
                        stopPreview(false);
                    }
                } else if (connectionState == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isCameraPreviewRequest) {
                                isCameraPreviewRequest = false;
                                File file = new File(getLeftOrgFile());
                                File l = new File(getRightOrgFile());
                                if (currentPreview == null || !file.exists()) {
                                    currentPreview = previewU;
                                } else {
                                    if (currentPreview == previewU) {
                                        startPreview();
                                        return;
                                    } else if (currentPreview == previewT) {
                                        startPreview();
                                        return;
                                    }
                                }
                                startPreview();
                            }
                        }
                    });

                } else if (connectionState == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (CameraData.getInstance().isPreviewVisible()) {
                                stopPreview(false);
                            }
                        }
                    });
                }

                // Every connection state returns false.
                return false;
            }

            @Override
            public boolean onPreviewFailed() {
                stopPreview(false);
                return true;
            }

            @Override
            public boolean onMessageReceived(String message) {
                return false;
            }
        };

        CameraData.getInstance().setCameraListener(cameraListener);
    }

    @Override
    public boolean onPreview(byte[] buf) {
        if (currentPreview != null) {
            View view = currentPreview.findViewById(R.id.camera_image);
            if (view instanceof MjpegView) {
                MjpegView image = (MjpegView) view;
                image.drawImage(buf);
            }
        }
        return false;
    }

    @Override
    public boolean onPreviewWebview() {
        //WebView 지원 가능할 경우 동작하기
        if (currentPreview != null) {
            View view = currentPreview.findViewById(R.id.camera_image);
            if (view instanceof WebView) {
                final WebView web = (WebView) view;

                if (web != null) {
                    web.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_UP:

                                    // Ignored while the camera resolution change is pending, the
                                    // same guard every click handler in initInstance uses.
                                    if (Utils.isNowWaitingCamResolution()) {
                                        return false;
                                    }
                                    // Same offline handling as the camera key: ping once and
                                    // remember the request, or show the disconnect dialog when a
                                    // ping is already running.
                                    if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
                                        if (!CameraData.getInstance().isPingProcessRunning()) {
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

                                    if (CameraData.getInstance().isHistoryMode()) {
                                        return false;
                                    }
                                    if (CameraData.getInstance().isPreviewVisible()) {
                                        takeShotByKey();
                                    } else {
                                        startPreview();
                                    }

                                    return true;
                            }
                            return false;
                        }
                    });
                }

                // The page below is inline HTML that embeds the stream as an image. Images must
                // load automatically for it to show, and overview mode fits the page to the view.
                WebSettings settings = web.getSettings();
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setJavaScriptEnabled(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setLoadWithOverviewMode(true);

                // Navigations stay inside this view. A cover view is shown while a page loads and
                // hidden when it finishes, so the user does not see the page being drawn.
                web.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.v("FF", "onPageFinished, currentPreview : " + currentPreview);
                        super.onPageFinished(view, url);
                        try {
                            if (currentPreview != null && currentPreview.findViewById(R.id.camera_image_cover) != null) {
                                currentPreview.findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Log.v("FF", "onPageStarted");

                        super.onPageStarted(view, url, favicon);
                        if (currentPreview != null && currentPreview.findViewById(R.id.camera_image_cover) != null)
                            currentPreview.findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                    }
                });

                // Loads markup whose image source is relative to a base URL built from the camera
                // address, so the stream is fetched straight from the camera. Black margins fill
                // any space around the image.
                web.loadDataWithBaseURL("https://" + LiteCamera.getAddress(getActivity()) + ":8080", "<html><head><title></title></head>"
                                + "<body style=\"margin:0; padding:0\" bgcolor=\"#000000\">"
                                + "<img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>",
                        "text/html", "utf-8", null);
                CameraData.getInstance().startPreview();
            }
        }
        return false;
    }

    @Override
    public boolean onShot(byte[] buffer) {
        LiteCamera camera = CameraData.getInstance().getCameraInstance();
        if (camera != null) {
            camera.stopPreview();
        }

        stopPreview(true);
        clearResultValue();
        notifyDiagnosis();
        try {
            String file = null, diagFile = null;
            if (currentPreview == previewU) {
                file = getLeftOrgFile();
                diagFile = getLeftDiagFile();
            } else {
                file = getRightOrgFile();
                diagFile = getRightDiagFile();
            }

            // Deleting the zone's diagnosis image makes isDiagnosised false, which re-enables
            // diagnosis once both originals exist. The original is deleted before it is rewritten.
            new File(diagFile).delete();
            new File(file).delete();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // The frame is decoded, scaled by get640480bitmap and written as a JPEG at quality
                // 100, and the stream is closed in finally even when encoding fails.
                Bitmap myBitmap = Utils.decodeByteArray(buffer, 0, buffer.length);
                Bitmap compress = get640480bitmap(myBitmap);
                compress.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            // Registers the new JPEG with the media scanner. An IOException is only logged, and
            // the screen refresh below still runs.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{new File(file).getPath()},
                    new String[]{"image/jpeg"}, null);
        } catch (IOException e) {
            Log.e("TEST", e.toString(), e);
        }

        // Passing false shows the original only in the active zone and leaves the other zone's
        // image as it was.
        showOrgImage(false);
        doResultAnimation();
        refreshRatingBar();
        refreshResultDescription();
        refreshProgress(false, false);
        refreshDiagnosisBtn();
        refreshTitle();
        refreshImageToggleBtn(false);

        // After a T capture the zone resets so the next camera press starts at U. After a U
        // capture it stays U, so the next press steps to T.
        if (currentPreview == previewT) {
            currentPreview = null;
        }

        // With auto analysis turned on and both originals on disk, the diagnosis is posted to run
        // 10 ms later rather than from inside this callback.
        if (LitePreference.getBoolean(getActivity(), "USE_AUTO_ANALYSIS", false)) {
            String UFileName = getLeftOrgFile();
            String TFileName = getRightOrgFile();

            File u = new File(UFileName);
            File t = new File(TFileName);
            if (u.exists() && t.exists()) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runDiagnosis();
                    }
                }, 10);
            }
        }
        return false;
    }

    @Override
    protected void refreshImageToggleBtn(boolean isOrgShowing) {
        if (isOrgShowing) {
            toggleImageBtn.setText(R.string.ShowDiagnosisPhoto);
        } else {
            toggleImageBtn.setText(R.string.ShowTakenPhoto);
        }

        File uDiag = new File(getLeftDiagFile());
        File tDiag = new File(getRightDiagFile());
        if (uDiag.exists() && tDiag.exists()) {
            toggleImageBtn.setEnabled(true);
        } else {
            toggleImageBtn.setEnabled(false);
        }
    }

    @Override
    protected void deleteOrgImage() {
        String uOrg = getLeftOrgFile();
        String tOrg = getRightOrgFile();

        File f = new File(uOrg);
        if (f.exists()) {
            f.delete();
        }

        f = new File(tOrg);
        if (f.exists()) {
            f.delete();
        }
    }

    @Override
    protected void deleteDiagnosisImage() {
        Log.v("ZZ", "call delete DiagnosisImage");
        String uDiag = getLeftDiagFile();
        String tDiag = getRightDiagFile();

        File f = new File(uDiag);
        if (f.exists()) {
            f.delete();
        }

        f = new File(tDiag);
        if (f.exists()) {
            f.delete();
        }
    }

    @Override
    public void stopPreview(boolean isKeepPreview) {
        isPreviewReqBlock = false;
        Utils.stopProgressTimer(getActivity());

        if (!CameraData.getInstance().isPreviewVisible()) {
            return;
        }

        if (currentPreview == null) {
            return;
        }

        CameraData.getInstance().stopPreview();
        if (isOrgImageShow) {
            showOrgImage(false);
        } else {
            showDiagImage();
        }

        // Hiding both cancel buttons also tells onConnection that no preview is active. A WebView
        // is blanked so its stream stops loading.
        if (currentPreview != null) {
            previewU.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
            previewT.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);

            View v = currentPreview.findViewById(R.id.camera_image);
            v.setVisibility(View.GONE);
            if (v instanceof WebView) {
                WebView webView = (WebView) v;
                webView.stopLoading();
                webView.loadUrl("about:blank");
            }
        }

        // Without a keep request, the zone steps back: U goes to null and T goes to U. For
        // example, cancelling a T preview leaves U selected, so the next camera press steps to T
        // again and retries it.
        if (!isKeepPreview) {
            if (currentPreview == previewU) {
                currentPreview = null;
            } else if (currentPreview == previewT) {
                currentPreview = previewU;
            }
        }
    }

    @Override
    public void showOrgImage() {
        showOrgImage(true);
    }

    protected void showOrgImage(boolean isAll) {
        // With isAll set, both zones show their originals. Otherwise only the active zone does,
        // and with no zone chosen the path stays null and nothing is loaded. The toggle label
        // follows isDiagnosised.
        isOrgImageShow = true;

        if (isAll) {
            refreshCaptureImage(previewU, getLeftOrgFile());
            refreshCaptureImage(previewT, getRightOrgFile());
        } else {
            String path = null;
            if (currentPreview == previewU) {
                path = getLeftOrgFile();
            } else if (currentPreview == previewT) {
                path = getRightOrgFile();
            }

            if (!TextUtils.isEmpty(path)) {
                refreshCaptureImage(currentPreview, path);
            }
        }

        refreshImageToggleBtn(isDiagnosised());
        refreshTitle();
    }

    @Override
    protected void showDiagImage() {
        isOrgImageShow = false;
        refreshCaptureImage(previewU, getLeftDiagFile());
        refreshCaptureImage(previewT, getRightDiagFile());
        refreshImageToggleBtn(false);

        refreshTitle();
    }

    /**
     * Checks only that the U original exists. The mode key and the diagnosis button need this and
     * the T check below to both be true.
     */
    private boolean isExistUOrgImage() {
        File u = new File(getLeftOrgFile());
        if (u.exists()) {
            return true;
        }

        return false;
    }

    private boolean isExistTOrgImage() {
        File t = new File(getRightOrgFile());
        if (t.exists()) {
            return true;
        }

        return false;
    }

    @Override
    public int getCurrentModeLevel() {
        return 0;
    }


    @Override
    public boolean isDiagnosised() {
        String uDiagFile = getLeftDiagFile();
        File file = new File(uDiagFile);
        if (!file.exists()) {
            return false;
        }

        String tDiagFile = getRightDiagFile();
        file = new File(tDiagFile);
        if (!file.exists()) {
            return false;
        }

        return true;
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        return null;
    }

    @Override
    protected String getResultTitle() {
        return new ResultStringUtil(getActivity()).getResultTitleSebum(SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"), SharedData.getInstance().getResultValueInt("MODE_SEBUM_T"));
    }

    /**
     * 스킨타입레이블을 보여주는 메서드.
     */
    private void showSkinTypeLabel() {
        TextView v = (TextView) getView().findViewById(R.id.skintype_label);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 결과 제목을 갱신하는 메서드.
     */
    @Override
    protected void refreshRatingBar() {
        // This bundle shows no stars, since initInstance hides the rating bar. Only the sub-result
        // title text is set, and nothing happens before the view exists.
        if (getView() == null) {
            return;
        }

        getViewSubResultTitle().setText(getResultTitle());
    }

    @Override
    public void refreshProgress(boolean isAnimated, boolean isReload) {
        Log.v("PR", "call refreshProgress, this : " + this);
        if (isReload) {
            ((AramProgress) getView().findViewById(R.id.tzone_ave)).setProgress(
                    SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(),
                            SharedData.getInstance().getSkinTypeValue(getActivity())), isAnimated);
            ((AramProgress) getView().findViewById(R.id.uzone_ave)).setProgress(
                    SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(),
                            SharedData.getInstance().getSkinTypeValue(getActivity())), isAnimated);
        }

        ((AramProgress) getView().findViewById(R.id.tzone_value)).setProgress(SharedData.getInstance().getResultValueInt("MODE_SEBUM_T"), isAnimated);
        ((AramProgress) getView().findViewById(R.id.uzone_value)).setProgress(SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"), isAnimated);
    }

    @Override
    protected void initView(View v) {
        if (v == null) {
            return;
        }

        initViewPager();
        refreshGuideBg();
        initInstance(v);
    }

    /**
     * Binds the two zone panels and their guide images, which are looked up inside each panel.
     * Every click handler here does nothing while the camera resolution change is pending.
     */
    private void initInstance(View v) {
        previewU = v.findViewById(R.id.uzone_diagnosis_start);
        previewT = v.findViewById(R.id.tzone_diagnosis_start);
        sebumUguideImage = previewU.findViewById(R.id.bg_image_u);
        sebumTguideImage = previewT.findViewById(R.id.bg_image_t);

        previewU.findViewById(R.id.preview_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNowWaitingCamResolution()) {
                    return;
                }
                stopPreview(false);
            }
        });

        previewT.findViewById(R.id.preview_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNowWaitingCamResolution()) {
                    return;
                }
                stopPreview(false);
            }
        });

        // Uses the same start condition as the mode key, so a click with an image missing or a
        // diagnosis already done does nothing.
        diagnosisBtn = v.findViewById(R.id.diagnosis_btn);
        diagnosisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNowWaitingCamResolution()) {
                    return;
                }
                if (isExistUOrgImage() && isExistTOrgImage() && !isDiagnosised()) {
                    runDiagnosis();
                }
            }
        });

        toggleImageBtn = (TextView) v.findViewById(R.id.toggle_img_btn);
        toggleImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNowWaitingCamResolution()) {
                    return;
                }
                if (isOrgImageShow) {
                    showDiagImage();
                } else {
                    showOrgImage(true);
                }
            }
        });

        // A tap selects this zone directly, unlike the camera key's stepping. If any preview is
        // visible, the zone is switched before the shot, so the frame is saved as this zone's
        // original even when the other zone's preview is running.
        previewU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNowWaitingCamResolution()) {
                    return;
                }

                // Offline handling matches the camera key, and the zone is not selected until a
                // connected tap.
                if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
                    if (!CameraData.getInstance().isPingProcessRunning()) {
                        LiteCamera camera = CameraData.getInstance().getCameraInstance();
                        if (camera != null) {
                            camera.makeCameraPing();
                        }
                        isCameraPreviewRequest = true;
                    } else {
                        Utils.showDisconnectDialog(getActivity());
                    }

                    return;
                }

                if (CameraData.getInstance().isHistoryMode()) {
                    return;
                }

                if (CameraData.getInstance().isPreviewVisible()) {
                    currentPreview = previewU;
                    takeShotByKey();
                } else {
                    currentPreview = previewU;
                    startPreview();
                }
            }
        });

        // Mirror of the U tap handler, selecting and capturing for the T zone.
        previewT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNowWaitingCamResolution()) {
                    return;
                }

                if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
                    if (!CameraData.getInstance().isPingProcessRunning()) {
                        LiteCamera camera = CameraData.getInstance().getCameraInstance();
                        if (camera != null) {
                            camera.makeCameraPing();
                        }
                        isCameraPreviewRequest = true;
                    } else {
                        Utils.showDisconnectDialog(getActivity());
                    }

                    return;
                }

                if (CameraData.getInstance().isHistoryMode()) {
                    return;
                }

                if (CameraData.getInstance().isPreviewVisible()) {
                    currentPreview = previewT;
                    takeShotByKey();
                } else {
                    currentPreview = previewT;
                    startPreview();
                }
            }
        });

        // Stars are not used for sebum, so the bar is hidden when the layout has one.
        RatingBar ratingBar = getViewResultStar();
        if (ratingBar != null) {
            ratingBar.setVisibility(View.GONE);
        }

        // The label shows the action the next tap performs. Tapping while it reads on sends
        // REMOTE_CONTROLLER_ON and switches the label to off, and the other way round.
        View remoteController = v.findViewById(R.id.toggle_remote_controller);
        if (remoteController != null) {
            remoteController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tt = (TextView) v;
                    if (tt.getText().toString().equals(getString(R.string.RemoconOn))) {
                        tt.setText(R.string.RemoconOff);
                        getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
                    } else {
                        tt.setText(R.string.RemoconOn);
                        getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));

                    }
                }
            });
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.sebum_fragment;
    }


    /**
     * 성별에 따른 가이드 이미지의 백그라운드 id를 불러오는 메서드.
     *
     * @return 가이드 이미지 백그라운드 id
     */
    @Override
    protected int getGuideBgId() {
        if (SharedData.getInstance().getUserGender() == "gender_female")
            return R.drawable.guide_sebum_t;

        return R.drawable.guide_male_sebum_t;
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Sebum);
    }


    /**
     * @return LED켤 때 필요한 mode값을 리턴함.
     */
    @Override
    protected int getLED() {
        return 1;
    }

    @Override
    public Object getResultValue() {
        if (SharedData.getInstance().getResultValueInt("MODE_SEBUM_T") == 0) {
            return null;
        }

        if (SharedData.getInstance().getResultValueInt("MODE_SEBUM_U") == 0) {
            return null;
        }

        return (SharedData.getInstance().getResultValueInt("MODE_SEBUM_U") + SharedData.getInstance().getResultValueInt("MODE_SEBUM_T")) / 2;
    }

    @Override
    public String getModeName() {
        return "Sebum";
    }

    @Override
    public String getMode() {
        return "MODE_SEBUM";
    }

    @Override
    protected int[] getCompareImages() {
        return new int[0];
    }

    /**
     * 프리뷰를 중지했을 때 해당모드에 필요한 결과값을 0으로 초기화하는 메서드.
     */
    @Override
    protected void clearResultValue() {
        // Zeroing both zones makes getResultValue null and getResultIntByStar return -1 until the
        // next diagnosis. onShot calls this for every capture.
        SharedData.getInstance().setSebumUResultValue(0);
        SharedData.getInstance().setSebumTResultValue(0);
        SharedData.getInstance().setExternResultValue(getMode(), 0.0d);
        SharedData.getInstance().setSelectedIndex(getMode(), null);
    }

    @Override
    protected void setResultValue(Object value) {
        if (currentPreview == previewU) {
            SharedData.getInstance().setSebumTResultValue(0);
        }

        if (currentPreview == previewT) {
            SharedData.getInstance().setSebumUResultValue(0);
        }
    }

    @Override
    protected String getResultStringByStar(int star) {
        return new ResultStringUtil(getActivity()).getResultBodySebum(
                SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"),
                SharedData.getInstance().getResultValueInt("MODE_SEBUM_T")
        );
    }

    @Override
    public int getResultIntByStar(int star) {
        // totalSebum is the sum of both zones and diff their absolute difference. Sum 0 gives -1. A
        // sum of 1..30 gives 2, or 1 if the difference is over 50. A sum of 70..200 gives 0, or 1 if
        // the difference is over 50. Every other sum gives 1. Example: U=60, T=80 gives sum 140 and
        // difference 20, so the result is 0.
        int totalSebum = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U") + SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
        int diff = Math.abs(SharedData.getInstance().getResultValueInt("MODE_SEBUM_T") - SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"));

        if (totalSebum == 0) {
            return -1;
        } else if (0 <= totalSebum && totalSebum <= 30) {
            if (diff <= 50) {
                return 2;
            }
            return 1;
        } else if (70 <= totalSebum && totalSebum <= 200) {
            if (diff <= 50) {
                return 0;
            }

            return 1;
        }

        return 1;
    }

    @Override
    public void refreshGender() {
        Log.v("PR", "call refreshProgress, 5");
        refreshProgress(true, true);
        notifyDiagnosis();
        refreshGuideBg();
    }


    /**
     * 가이드 배경의 이미지를 세팅 후 리프레쉬.
     */
    @Override
    protected void refreshGuideBg() {
        // Any gender value that does not match the female value gets the male guide images, for
        // both zones.
        ImageView image_u = (ImageView) getView().findViewById(R.id.bg_image_u);
        ImageView image_t = (ImageView) getView().findViewById(R.id.bg_image_t);
        if (SharedData.getInstance().getUserGender() == "gender_female") {
            image_u.setImageResource(R.drawable.guide_sebum_u);
            image_t.setImageResource(R.drawable.guide_sebum_t);
        } else {
            image_u.setImageResource(R.drawable.guide_male_sebum_u);
            image_t.setImageResource(R.drawable.guide_male_sebum_t);
        }
    }

    @Override
    protected void refreshResultDescription() {
        Log.e("KK", "refreshResultDescription");
        if (getView() == null) {
            return;
        }

        try {
            TextView tv = getViewSubResultText();
            int level = getCurrentModeLevel();
            String result = getResultStringByStar(level);
            Log.v("KK", "level : " + level + ", result : " + result);

            tv.setText(result);
            if (SharedData.getInstance().getResultValueInt("MODE_SEBUM_U") > 0) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refreshCaptureImage(View parent, Bitmap image) {
        super.refreshCaptureImage(parent, image);
        ImageView image_u = (ImageView) getView().findViewById(R.id.bg_image_u);
        ImageView image_t = (ImageView) getView().findViewById(R.id.bg_image_t);

        if (image == null) {
            if (currentPreview == previewU) {
                image_u.setVisibility(View.VISIBLE);
            }
            if (currentPreview == previewT) {
                image_t.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    @Override
    public String getOrgFileName() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    @Override
    public void doResultAnimation() {
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask diagAsync) {
        return false;
    }

}
