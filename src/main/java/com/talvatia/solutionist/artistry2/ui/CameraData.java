/*
 * Holds camera-related UI state shared across the app through one lazily created instance from
 * getInstance. It keeps the connected LiteCamera, the root, current and key listeners, and flags
 * for preview, hydration diagnosis, result view, connect scenario, history mode and dialog
 * display. isKeyEnable combines four of these flags to decide whether key input is accepted. The
 * preview methods drive the camera and LED with 150 ms pauses around each command. Several setters
 * also write mIsPrevCameraUsing, so that flag follows whichever of setPreviewVisible,
 * startPreview(int), stopPreview, setHydrationCancel or setIsPrevCameraUsing ran last.
 */
package com.talvatia.solutionist.artistry2.ui;

import com.talvatia.solutionist.artistry2.base.ACameraListener;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.util.ArrayList;

public class CameraData {

    private final String TAG = getClass().getSimpleName();

    private ACameraListener mRootListener = null;
    private ACameraListener mCameraListener = null;
    /**
     * Newest first, since setKeyListener inserts at index 0.
     */
    private ArrayList<ACameraListener> mKeyListeners = new ArrayList<>();
    private LiteCamera camera;
    /**
     * Static, unlike most flags here, and reset to false only when getInstance first creates the
     * instance; the same holds for hydrationDiagnosising.
     */
    private static Boolean previewVisible = false;
    private static CameraData mInstance;
    private static Boolean hydrationDiagnosising = false;
    private boolean mIsConnectScenario = false;
    private boolean mIsResultView = false;
    private boolean mIsHistoryMode = false;
    private boolean hydrationCancel = false;
    private String mCameraVersion = null;
    private boolean mIsPrevCameraUsing = false;
    private boolean mIsDialog = false;

    public boolean isKeyEnable() {
        Log.v("KEY", "isHydrationDiagnosising() : " + isHydrationDiagnosising());
        Log.v("KEY", "isPreviewVisible() : " + isPreviewVisible());
        Log.v("KEY", "isResultView() : " + isResultView());
        Log.v("KEY", "isConnectScenario() : " + isConnectScenario());
        // Any one condition blocks keys, e.g. a visible preview alone makes this false whatever
        // the other flags are.
        return  !isHydrationDiagnosising() && !isPreviewVisible() && !isResultView() && !isConnectScenario() ;
    }

    public boolean isConnectScenario() {
        return mIsConnectScenario;
    }
    public void setConnectScenario(boolean isConnectScenario) {
        this.mIsConnectScenario = isConnectScenario;
    }
    public boolean isResultView() {
        return mIsResultView;
    }

    public void setResultView(boolean isResultView) {
        this.mIsResultView = isResultView;
    }

    public boolean isHydrationDiagnosising() {
        return hydrationDiagnosising;
    }

    public void setHydrationDiagnosising(boolean isDiagnosing) {
        hydrationDiagnosising = isDiagnosing;
    }

    /**
     * Creates the instance on the first call and resets the two static flags only then; later
     * calls return the same object.
     */
    public static CameraData getInstance() {
        if(mInstance == null) {
            mInstance = new CameraData();
            previewVisible = false;
            hydrationDiagnosising = false;
        }
        return mInstance;
    }

    public void setCameraListenerRoot(ACameraListener listenerRoot) {
        this.mRootListener = listenerRoot;
    }

    public ACameraListener getCameraRootListener() {
        return this.mRootListener;
    }

    public void setCameraListener(ACameraListener listener) {
        Log.v("AP", "setCameraListener, instance : " + listener);
        this.mCameraListener = listener;
    }

    public ACameraListener getCameraListener() {
        return this.mCameraListener;
    }

    public void setKeyListener(ACameraListener listener) {
        // The same listener can be added more than once; removeKeyListener then removes only its
        // first match, which is the most recent registration.
        mKeyListeners.add(0, listener);
    }
    public void removeKeyListener(ACameraListener listener) {
        if(mKeyListeners.contains(listener) == false) return;
        mKeyListeners.remove(listener);
    }
    public ArrayList<ACameraListener> getKeyListeners() {
        // Returns the stored list itself, so changes made by callers affect the registered
        // listeners.
        return mKeyListeners;
    }

    public LiteCamera getCameraInstance() {
        return camera;
    }

    public void setCameraInstance(LiteCamera camera) {
        this.camera = camera;
    }

    public boolean isPreviewVisible() {
        return previewVisible;
    }

    public void setPreviewVisible(boolean previewVisible) {
        // Writes the static flag and mirrors it into mIsPrevCameraUsing.
        this.previewVisible = previewVisible;
        mIsPrevCameraUsing = previewVisible;
    }

    public Boolean previewVisibleProperty() {
        return previewVisible;
    }

    /**
     * Only switches the LED with flag, pausing 150 ms before and after; it neither starts the
     * preview nor sets previewVisible, yet marks the camera as in use even when no camera is set.
     */
    public void startPreview(int flag) {
        if (camera != null) {
            try {
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.turnLED(flag);
            try {
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIsPrevCameraUsing = true;
    }
    public void startPreview() {
        // A camera must have been set with setCameraInstance before this call.
        camera.startPreview();
        previewVisible = true;
    }

    public void stopPreview() {
        // Talks to the camera only when a preview is visible, but clears both flags either way.
        if (camera != null && previewVisible) {
            try {
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.stopPreview();
            try {
                Thread.sleep(150);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.turnOffLED();
        }
        previewVisible = false;
        mIsPrevCameraUsing = false;
    }

    public void setHistoryMode(boolean historyMode) {
        mIsHistoryMode = historyMode;
    }

    public boolean isHistoryMode() {
        return mIsHistoryMode;
    }

    public boolean isHydrationCancel() {
        return hydrationCancel;
    }

    public void setHydrationCancel(boolean hydrationCancel) {
        // Cancelling hydration marks the camera as not in use; clearing the cancel marks it in
        // use.
        this.mIsPrevCameraUsing = !hydrationCancel;
        this.hydrationCancel = hydrationCancel;
    }

    public boolean hydrationCancelProperty() {
        return hydrationCancel;
    }

    public void setCameraVersion(String version) {
        this.mCameraVersion = version;
    }

    public String getCameraVersion() {
        return this.mCameraVersion;
    }
    public boolean isPingProcessRunning() {
        // Goes through mInstance, so it reports on the camera held by the instance that
        // getInstance created.
        if (mInstance.getCameraInstance() != null) {
            return mInstance.getCameraInstance().isPingRunning();
        }

        return false;
    }

    public CONNECTION_STATE getPrevConnectionState() {
        if(camera != null) {
            return camera.getPrevConnectionState();
        } else {
            // With no camera set, the previous state is reported as disconnected.
            return CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED;
        }
    }

    public boolean isPrevCameraUsing() {
        return mIsPrevCameraUsing;
    }

    public void setIsPrevCameraUsing(boolean isPrevCameraUsing) {
        this.mIsPrevCameraUsing = isPrevCameraUsing;
    }

    public void setIsDialog(boolean isDialog) {

        this.mIsDialog = isDialog;
    }

    public boolean isDialog() {

        return this.mIsDialog;
    }
}
