/*
 * Runs the hydration measurement screen. A click or the camera key either starts a moisture
 * reading on a camera linked by WiFi or USB, or pings the camera and defers the start until a WiFi
 * connection callback arrives. The listener installed by setListener receives the idle baseline
 * and the touch reading, turns their difference into a 1 to 100 score stored in SharedData, and
 * refreshes the title, bars, description and graph on the UI thread. A 15-second timer starts with
 * each measurement, is cancelled by any reading or disconnect, and otherwise falls back to a retry
 * state. The graph is captured to a JPEG file after layout whenever the score differs from the
 * last capture.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MoistureBundle extends DiagnosisBundle implements
        View.OnClickListener {
    private final String TAG = "TTT";

    /**
     * Set when a start request found no WiFi or USB link and a ping was issued; the WiFi branch of
     * onConnection consumes it to start the deferred measurement and then clears it.
     */
    private boolean isCameraPreviewRequest = false;
    private KeyListener mKeyListener = null;
    /**
     * Timeout timer for the running measurement; startTimer replaces it and stopTimer nulls it, so
     * at most one is pending.
     */
    private Timer mTimer = null;
    /**
     * Score of the last written graph capture. Starting at -1 keeps the first capture from being
     * skipped, since scores stored here are 1 to 100 and a missing score reads as 0.
     */
    private int mSavedResultValue = -1;

    public MoistureBundle(Activity activity, JSONObject jsonObject) {
        super(activity, jsonObject);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header is filled only once the view exists; onAnimationEnd then redraws the bars,
        // rating and description from the currently stored score.
        if (getView() != null) {
            String strTitle = String.format("%s %s",
                    getString(R.string.Hydration), getString(R.string.Results));
            TextView tvTitle = (TextView) getView().findViewById(
                    R.id.diagnosis_result_title);
            tvTitle.setText(strTitle);
            TextView tvSubTitle = (TextView) getView().findViewById(
                    R.id.diagnosis_result_sub_title);
            tvSubTitle.setText(getResultTitle());
            Log.v("PR", "call onAnimationEnd, 7");
            onAnimationEnd();
        }
    }

    /**
     * 모드를 실행한 후 결과를 저장할 저장 객체를 생성해 준다.
     */
    @Override
    public JSONArray getSavedJSON(File file, String fileName, boolean makeAll) {
        // A score reading as 0 (none stored) produces no save entry, so callers get null rather
        // than an empty array; the same null is returned if building the JSON fails.
        if (getResultValueInt() == 0)
            return null;

        JSONObject item = null;
        JSONArray list = null;
        try {
            item = new JSONObject();
            item.put("DisplayName", getJSONKeyDisplayName());
            item.put("Name", getJSONKeyName());
            // Result holds the raw object from SharedData, not the int from getResultValueInt.
            item.put("Result", getResultValue());

            list = new JSONArray();
            list.put(item);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return super.createView(inflater);
    }

    @Override
    public void onAnimationEnd() {
        Log.v("PR", "call onAnimationEnd in moisture, this : " + this);
        Log.v("PR", "call refreshProgress, 7");

        // Without a view there is nothing to refresh; the calls below all need view lookups.
        if (getView() == null)
            return;

        // Both bars are redrawn with animation, including the average bar that depends on age and
        // skin type.
        refreshProgress(true, true);
        refreshRatingBar();
        refreshResultDescription();
        // Rebinding the start button on each call keeps its clicks routed to onClick.
        getView().findViewById(R.id.moisture_diagnosis_start)
                .setOnClickListener(this);

        View v = getViewResultStar();
        if (v != null) {
            v.setVisibility(View.GONE);
        }

        // In history mode without extras no measurement can be started, so the state text reads
        // None, the empty image is shown and the camera-preview button is hidden.
        if (CameraData.getInstance().isHistoryMode() == true && hasExtra() == false) {
            TextView tvState = (TextView) getView().findViewById(R.id.diagnosis_state);
            tvState.setText(R.string.None);
            ImageView ivNoneImage = (ImageView) getView().findViewById(R.id.none_image);
            ivNoneImage.setImageResource(R.drawable.empty_img);
            getView().findViewById(R.id.ic_camera_preview).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        View fragment = getView();
        if (fragment == null)
            return;
    }

    @Override
    public KeyListener getKeyListener() {
        // Created once and cached; later calls return the same instance.
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {

                @Override
                public boolean onKey(KEY_ID key_id, KEY_STATE key_state) {
                    // While the result view is shown, keys are left unconsumed for other handlers.
                    if (CameraData.getInstance().isResultView()) {
                        return false;
                    }

                    switch (key_id) {
                        case KEY_ID_MENU_DOWN:
                        case KEY_ID_MENU_UP:

                            // Up and down are swallowed only while keys are disabled; otherwise
                            // they break out and return false, keeping their default handling.
                            if (!CameraData.getInstance().isKeyEnable())
                                return true;
                            break;
                        case KEY_ID_MENU_CAMERA:

                            // Mirrors onClick: without a WiFi or USB link the camera key pings the
                            // camera and marks a deferred start, or shows the disconnect dialog if
                            // a ping is already running.
                            if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI
                                    && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
                                if (!CameraData.getInstance().isPingProcessRunning()) {
                                    LiteCamera camera = CameraData.getInstance()
                                            .getCameraInstance();
                                    if (camera != null)
                                        camera.makeCameraPing();

                                    isCameraPreviewRequest = true;
                                } else {
                                    Utils.showDisconnectDialog(getActivity());
                                }
                            } else {
                                // Connected but in history mode, the key only plays the click
                                // sound and is consumed.
                                if (CameraData.getInstance().isHistoryMode()) {
                                    SoundManager.playClick();
                                    return true;
                                }


                                if (getView() != null) {
                                    onClick(getView().findViewById(
                                            R.id.moisture_diagnosis_start));
                                }
                            }
                            // The camera key is consumed whichever branch ran.
                            return true;
                    }

                    return false;
                }
            };
        }
        return mKeyListener;
    }

    private void startTimer() {
        // Cancelling first keeps a repeated start from leaving an older timer that would later
        // fire a stale retry.
        stopTimer();

        mTimer = new Timer();
        // Fires once after 15000 ms unless stopTimer runs first; onMoisture calls it for every
        // reading, and a disconnect calls it too.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the view changes are posted to the
                // UI thread.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Clears the in-progress flag, shows Retry both in the state text and as a
                        // toast, and closes the waiting progress.
                        CameraData.getInstance().setHydrationDiagnosising(false);
                        TextView tvState = (TextView) getView().findViewById(
                                R.id.diagnosis_state);
                        tvState.setText(R.string.Retry);

                        Toast.makeText(getActivity(), getString(R.string.Retry),
                                Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                });
            }
        }, 15000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Makes the graph visible and requests a redraw, then defers the capture to the next layout
     * pass.
     */
    private void invalidateGraph() {
        Log.e("TAG", "invalidateGraph");
        final LinearLayout graph = (LinearLayout) getView().findViewById(R.id.graph);
        graph.setVisibility(View.VISIBLE);
        graph.invalidate();

        // The capture waits for a layout pass so the graph is drawn with the new value. The
        // listener removes itself after that pass, and the value check skips the write when the
        // result is unchanged since the last capture.
        graph.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // After a reading, refreshProgress (for a score above 0) and onMoisture
                        // both call invalidateGraph, so two listeners are registered. The first
                        // writes the capture and records the score; the second sees the same score
                        // and skips.
                        graph.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (getResultValueInt() != mSavedResultValue) {
                            saveGraph();
                        }
                    }
                });
    }

    private void saveGraph() {
        // Recording the score before capturing lets later layout passes with the same score skip
        // saveGraph; refreshAgeSkinType calls this directly and always writes.
        mSavedResultValue = getResultValueInt();
        LinearLayout graph = (LinearLayout) getView().findViewById(R.id.graph);
        Log.v("GR", "save??");
        // The drawing cache supplies a bitmap of the graph as currently rendered; it is released
        // once the file is written.
        graph.setDrawingCacheEnabled(true);
        graph.buildDrawingCache();

        Bitmap captureBitmap = graph.getDrawingCache();

        File tempFolder = new File(Define.TEMP_DIR);
        // If the directory cannot be created, opening the stream below throws and the exception is
        // logged.
        tempFolder.mkdirs();

        try {
            FileOutputStream fos = new FileOutputStream(
                    Define.HYDRATION_GRAPH_CAPTURE_FILE);
            try {
                // Quality 100 is the highest JPEG setting; the inner finally closes the stream
                // even if compress or flush throws.
                captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e("MK", e.toString(), e);
        }

        // The cache is disabled and destroyed even after a failed write, because the catch above
        // does not leave the method.
        graph.setDrawingCacheEnabled(false);
        graph.destroyDrawingCache();
    }

    /**
     * 모드 별로 데이터를 가져오기 위한 리스너를 설정해준다.
     */
    @Override
    public void setListener() {
        MoistureListener listener = new MoistureListener() {
            // Touch-free baseline from the latest onIdle, from which onMoisture subtracts the
            // reading. It belongs to this listener instance, so each setListener call starts again
            // from 0.
            private int idleValue = 0;

            @Override
            public boolean onMoisture(int value) {
                Log.e(TAG, "moisture value:" + value);
                // Every reading, error codes included, cancels the 15-second retry timer.
                stopTimer();

                // -2 ends the measurement with the TimeoutCheckMoisture message in the state text
                // and a toast; the stored score is left unchanged.
                if (value == -2) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CameraData.getInstance().setHydrationDiagnosising(false);
                            TextView tvState = (TextView) getView().findViewById(
                                    R.id.diagnosis_state);
                            tvState.setText(R.string.TimeoutCheckMoisture);

                            hideProgress();

                            Toast.makeText(getActivity(),
                                    getString(R.string.TimeoutCheckMoisture),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                    return true;
                }
                // -1 ends the measurement with the InitError toast; the state text is not set and
                // the stored score is left unchanged.
                if (value == -1) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CameraData.getInstance().setHydrationDiagnosising(false);
                            TextView tvState = (TextView) getView().findViewById(
                                    R.id.diagnosis_state);

                            hideProgress();
                            Toast.makeText(getActivity(),
                                    getString(R.string.InitError), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                    return true;
                }

                SoundManager.playNotify();
                CameraData.getInstance().getCameraVersion();
                double dt = 1.6875;
                // Both readings are integer-divided by 1000 before subtracting, so only whole
                // thousands count. Example: idle 50000 and reading 30000 give (50 - 30) * 1.6875 =
                // 33.75.
                double d = (idleValue / 1000 - value / 1000) * dt;

                // Continuing the example: 33.75^0.55 * 3.7 is about 25.6 and 33.75^0.77 * 3.2
                // about 48.1, so v is about 73.7.
                double v = Math.pow(d, 0.55) * 3.7 + Math.pow(d, 0.77) * 3.2;

                // 73.7 rounds to 74, and values above 100 are capped at 100. A reading at or above
                // the baseline gives d of 0 or less, so pow yields 0 or NaN, and Math.round(NaN)
                // is 0. Either way the score becomes 1, so a completed measurement never stores 0,
                // which would read as no result.
                int moist = (int) Math.min(Math.round(v), 100.0);
                if (moist == 0)
                    moist = 1;

                // The score is stored and the diagnosis is notified on the callback's thread; only
                // the view updates below are posted to the UI thread.
                setResultValue(moist);
                notifyDiagnosis();
                CameraData.getInstance().setHydrationDiagnosising(false);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ViewPager pager = (ViewPager) getView().findViewById(
                                R.id.diagnosis_result_pager);

                        if (pager != null) {
                            String sub = LitePreference.getCurrentDevice(getActivity()).getSubVendor();
                            // When the device's sub-vendor string equals "Australia", the result
                            // layer is hidden before the pager refreshes.
                            if(sub.equals("Australia")){
                                hideResultLayer();
                            }

                            ViewGroup vParent = (ViewGroup) getView().findViewById(R.id.page_control);
                            // The page control is shown only once a score above 0 exists.
                            vParent.setVisibility(isDiagnosised() ? View.VISIBLE : View.INVISIBLE);

                            pager.getAdapter().notifyDataSetChanged();
                        }

                        refreshRatingBar();
                        Log.v("PR", "call refreshProgress, 9");
                        // Only the value bar is redrawn here; for a score above 0 this also
                        // triggers invalidateGraph.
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
                // Stores the baseline for the next onMoisture, then prompts the user to touch the
                // skin.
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
            public boolean onConnection(CONNECTION_STATE state) {
                // A disconnect closes the progress, cancels the timer and clears the in-progress
                // flag; onConnection returns false for every state.
                if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });

                    stopTimer();
                    CameraData.getInstance().setHydrationDiagnosising(false);

                } else if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Resumes only a start that was deferred by a ping, using the same
                            // steps as a connected click; a USB connection does not resume it.
                            if (isCameraPreviewRequest) {
                                CameraData.getInstance().setHydrationDiagnosising(true);
                                showProgress(getString(R.string.Waiting));
                                startTimer();
                                LiteCamera camera = CameraData.getInstance()
                                        .getCameraInstance();
                                if (camera != null)
                                    camera.doMoisture();

                                isCameraPreviewRequest = false;
                            }
                        }
                    });
                } else if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // When another device takes the connection, an open preview is
                            // stopped.
                            if (CameraData.getInstance().isPreviewVisible())
                                stopPreview(false);
                        }
                    });
                }

                return false;
            }
        };

        CameraData.getInstance().setCameraListener(listener);
    }

    @Override
    protected String getResultTitle() {
        Log.v("KP", "refresh title");
        // The title depends on both the score and the user's skin type, so it changes when either
        // does.
        String mResultTitle = new ResultStringUtil(getActivity()).
                getResultTitleHydration(getResultValueInt(),
                        SharedData.getInstance().getSkinTypeValue(getActivity()));
        return mResultTitle;
    }

    /**
     * 나이, 스킨 타입이 바뀔 경우 불러와지는 함수이며 화면 갱신에 사용한다.
     */
    @Override
    public void refreshAgeSkinType() {
        super.refreshAgeSkinType();

        // Unlike invalidateGraph, this writes without the score check, so the file is rewritten
        // after an age or skin-type change even when the score is the same.
        saveGraph();
    }

    @Override
    protected void refreshRatingBar() {
        getResultValueInt();
        if (getView() == null)
            return;

        // This rating refresh only updates the subtitle text from getResultTitle.
        TextView tvSubTitle = getViewSubResultTitle();
        tvSubTitle.setText(getResultTitle());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.moisture_diagnosis_start) {
            // With a WiFi or USB link, and after the history-mode and key-enable checks, the
            // in-progress flag, the progress and the 15-second timer are all set before
            // doMoisture, so either a reading or the timeout can clear them.
            if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
                    || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
                // 검사 항목 선택 불가
                if (CameraData.getInstance().isHistoryMode())
                    return;

                if (!CameraData.getInstance().isKeyEnable())
                    return;

                CameraData.getInstance().setHydrationDiagnosising(true);
                showProgress(getString(R.string.Waiting));
                startTimer();

                LiteCamera camera = CameraData.getInstance().getCameraInstance();
                if (camera != null)
                    camera.doMoisture();

            } else {
                // Without a link, this pings the camera and defers the start to onConnection,
                // unless a ping is already running, in which case the disconnect dialog is shown.
                if (!CameraData.getInstance().isPingProcessRunning()) {
                    LiteCamera camera = CameraData.getInstance().getCameraInstance();
                    if (camera != null)
                        camera.makeCameraPing();

                    isCameraPreviewRequest = true;
                } else {
                    Utils.showDisconnectDialog(getActivity());
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored while the screen is not resumed; onResume refreshes through
        // onAnimationEnd instead.
        if (isResumed() == false)
            return;

        Log.v("PR", "call refreshProgress, 8");
        // Both bars are redrawn because the average bar depends on the age value that
        // ACTION_AGE_CHANGED reports.
        refreshProgress(true, true);
        refreshRatingBar();
        refreshResultDescription();

        invalidateGraph();
    }

    @Override
    public String[] registBroadcastList() {
        return new String[]{"ACTION_AGE_CHANGED"};
    }

    @Override
    public String getDiagFileName() {
        // This and the four file-name getters below all return null, so callers must handle null
        // rather than an empty name or list.
        return null;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

    // 3D 파일명 관련 존재하지 않으므로 null 처리함.
    @Override
    public String get3DFileName() {
        return null;
    }

    // 수분 이미지 관련 존재하지 않으므로 null 처리함.
    @Override
    public String getOrgFileName() {
        return null;
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }

    @Override
    public String getJSONKeyName() {
        return "Hydration";
    }

    @Override
    public void refreshProgress(boolean isAnim, boolean includeAverage) {
        Log.v("PR", "call refreshProgress, this : " + this);
        if (getView() == null)
            return;

        // The average bar shows the standard value from SkinDefineData for this mode, age and skin
        // type.
        if (includeAverage) {
            AramProgress aveBar = (AramProgress) getView().findViewById(
                    R.id.moisture_ave);
            int ave = SkinDefineData.getStandardValue(getMode(),
                    SharedData.getInstance().getAgeValue(),
                    SharedData.getInstance().getSkinTypeValue(getActivity()));
            aveBar.setProgress(ave, isAnim);
        }

        AramProgress valueBar = (AramProgress) getView().findViewById(
                R.id.moisture_value);
        // With no stored score the value bar is set to 0 and the graph is left as it is.
        valueBar.setProgress(getResultValueInt(), isAnim);
        Log.e("TAG", "result value:" + getResultValue());
        // 수분 수치가 있으면 그래프를 그린다.
        if (getResultValueInt() > 0) {
            getView().findViewById(R.id.hydration_graph).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.hydration_graph).invalidate();
            invalidateGraph();
        }
    }

    @Override
    protected void decodeAnalysisBottomTitle() {
        // Sets the same Hydration Results header that onResume writes.
        String strTitle = String.format("%s %s", getString(R.string.Hydration),
                getString(R.string.Results));
        TextView tvTitle = (TextView) getView().findViewById(R.id.diagnosis_result_title);
        tvTitle.setText(strTitle);
    }

    @Override
    public String getModeName() {
        return "Hydration";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Hydration);
    }

    @Override
    public Object getResultValue() {
        // Scores live in SharedData, not in this object; setResultValue writes them through
        // setHydrationResultValue.
        return SharedData.getInstance().getResultValue("MODE_HYDRATION");
    }

    private int getResultValueInt() {
        Object value = getResultValue();
        // null maps to 0; a non-null value is unboxed and must be an Integer, or the cast throws
        // ClassCastException.
        return value != null ? (int) value : 0;
    }

    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        Log.e(TAG, "acneW: " + AlgoUtil.getAlgo("ACNE_W"));
        Log.e(TAG, "acneR: " + AlgoUtil.getAlgo("ACNE_R"));
        Log.e(TAG, "acneS: " + AlgoUtil.getAlgo("ACNE_S"));
        // Returns a new task on every call; executeDiagnosisTask below returns false without
        // running it.
        return new HydrationDiagnosisAsync(getActivity(), listener);
    }

    @Override
    public int getCurrentModeLevel() {
        int value = getResultValueInt();
        // The level depends on both the score and the skin type, so the same score can rate
        // differently for another skin type.
        int level = SkinDefineData.getHydrationLevel(value, SharedData.getInstance()
                .getSkinTypeValue(getActivity()));
        return level;
    }

    @Override
    public boolean isDiagnosised() {
        // A score of 0 or a missing one counts as not diagnosed; completed readings are at least
        // 1.
        return getResultValueInt() > 0;
    }

    @Override
    protected int[] getCompareImages() {
        // Hydration has no comparison images, so an empty array is returned rather than null.
        return new int[]{};
    }

    // 수분 가이드 이미지
    @Override
    protected int getGuideBgId() {
        if (SharedData.getInstance().getUserGender() == "gender_female") {
            return R.drawable.guide_moisture;
        } else {
            return R.drawable.guide_male_moisture;
        }
    }

    @Override
    public String getMode() {
        return "MODE_HYDRATION";
    }

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.moisture_fragment;
    }

    @Override
    protected void clearResultValue() {
        // Storing null makes getResultValueInt read 0 again, so isDiagnosised reports false.
        setResultValue(null);
    }

    @Override
    protected void setResultValue(Object obj) {
        SharedData.getInstance().setHydrationResultValue(obj);
    }

    @Override
    protected int getLED() {
        return 0;
    }

    @Override
    protected String getResultStringByStar(int star) {
        ResultStringUtil resultStringUtil = new ResultStringUtil(
                getActivity());
        String resultStringHydration = resultStringUtil
                .getResultBodyHydration(getResultValueInt(),
                        SharedData.getInstance().getSkinTypeValue(getActivity()));
        Log.v("KP", "prev send, SharedData.getInstance().getAgeValue(): "
                + SharedData.getInstance().getAgeValue());
        return resultStringHydration;
    }

    @Override
    public int getResultIntByStar(int star) {
        // Folds the five hydration levels into three ratings: levels 1 and 2 give 0, level 3 gives
        // 1, and levels 4 and 5 give 2. Any other level, or no score, gives -1. Example: level 4
        // returns 2.
        int value = getResultValueInt();
        int mRatedValue = 0;
        if (value <= 0)
            return -1;

        int level = SkinDefineData.getSkinLevel("MODE_HYDRATION", value,
                SharedData.getInstance().getSkinTypeValue(getActivity()));
        Log.v("TITLE", "level : " + level);
        switch (level) {
            case 1:
            case 2:
                mRatedValue = 0;
                break;
            case 3:
                mRatedValue = 1;
                break;
            case 4:
            case 5:
                mRatedValue = 2;
                break;
            default:
                mRatedValue = -1;
                break;
        }

        return mRatedValue;
    }

    private double getRatio(int skintone, int average) {
        int ave = skintone - average;
        if (ave <= 3000) {
            return 3.0;
        } else if (ave <= 4000) {
            return 2.9;
        } else if (ave <= 5000) {
            return 2.8;
        } else if (ave <= 6000) {
            return 2.7;
        } else if (ave <= 7000) {
            return 2.6;
        } else if (ave <= 8000) {
            return 2.5;
        } else if (ave <= 9000) {
            return 2.4;
        } else if (ave <= 10000) {
            return 2.3;
        } else if (ave <= 11000) {
            return 2.2;
        } else if (ave <= 12000) {
            return 2.1;
        } else if (ave <= 13000) {
            return 2.0;
        } else if (ave <= 14000) {
            return 1.9;
        } else if (ave <= 15000) {
            return 1.8;
        } else if (ave <= 16000) {
            return 1.7;
        } else if (ave <= 17000) {
            return 1.6;
        } else if (ave <= 18000) {
            return 1.5;
        } else if (ave <= 19000) {
            return 1.4;
        } else if (ave <= 20000) {
            return 1.3;
        } else if (ave <= 21000) {
            return 1.2;
        } else if (ave <= 22000) {
            return 1.1;
        } else {
            return 1;
        }
    }
}
