/*
 * Abstract camera device that subclasses drive by implementing preview, shot, moisture and Wi-Fi
 * hooks. Subclasses report results through the protected on* methods, which forward them to at
 * most one registered ACameraListener. Key, message, preview-ready and preview-failed events are
 * posted through a Handler, so the listener gets them on the Handler's thread. Preview frames,
 * shots, idle and moisture values are delivered directly on the calling thread. Connection state
 * is static, so every instance shares it, and a switch to Wi-Fi calls afterConnectWifi. Shot and
 * moisture results also broadcast ACTION_DIAGNOSIS_COMPLETE through getContext().
 */
package com.talvatia.solutionist.artistry2.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.talvatia.solutionist.artistry2.utils.Log;

public abstract class ACamera {
    protected abstract Context getContext();
    private ACameraListener mListener = null;
    private boolean mKeyEnable = true;

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so construction
     * must happen on a thread that has one.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so every ACamera instance and the static getter see one shared state.
     */
    private static CONNECTION_STATE mConnectionState = CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED;
    private CONNECTION_STATE mPrevConnectionState;

    /* ConnectionState */
    public static CONNECTION_STATE getConnectionState() { return mConnectionState; }
    public CONNECTION_STATE getPrevConnectionState() { return mPrevConnectionState; }
    public void setConnectionState(CONNECTION_STATE state) {
        // The old state is kept before overwriting. Setting the same state twice makes the
        // previous and current states equal.
        mPrevConnectionState = mConnectionState;
        mConnectionState = state;

        Log.v("AP", "change state to : " + mConnectionState + ", prev : " + mPrevConnectionState + ", mListener : " + mListener);
        if(mListener != null) {
            mListener.onConnection(state);
        }

        Log.v("SE_REQ", "state : " + state);
        // afterConnectWifi runs synchronously, after the listener has already been told about the
        // Wi-Fi state.
        if(state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
            afterConnectWifi();
        }
    }

    public void setKeyEnable(boolean isEnable) {
        mKeyEnable = isEnable;
    }

    public void onKey(final KEY_ID keyId, final KEY_STATE state) {
        Log.v("PA", "mListener : " + mListener);
        if(mListener != null) {
            Log.v("PA", "mKeyEnable : " + mKeyEnable);
            // Disabling keys drops only the camera menu key; all other keys still reach the
            // listener.
            if(!mKeyEnable && keyId == KEY_ID.KEY_ID_MENU_CAMERA) {
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is checked again inside the Runnable, because it may be removed
                    // between posting and running.
                    if(mListener != null) {
                        mListener.onKey(keyId, state);
                    }
                }
            });
        }
    }
    public abstract void doMoisture();
    protected abstract void afterConnectWifi();

    protected void onPreview(byte[] image) {
        if(mListener != null) {
            mListener.onPreview(image);
        }
    }
    protected void onMessageReceived(final String message) {
        Log.v("AP", "onMessageReceived, mListener : " + mListener);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.v("AP", "onMessageReceived, send to mListener : " + mListener);
                if(mListener != null) {
                    mListener.onMessageReceived(message);
                }
            }
        });
    }
    protected void onPreviewReady() {
        if(mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("WE", "call from ACamera");
                    if(mListener != null) {
                        mListener.onPreviewReady();
                    }
                }
            });
        }
    }
    protected void onPreviewFailed() {
        if(mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mListener != null) {
                        mListener.onPreviewFailed();
                    }
                }
            });
        }
    }

    protected void onShot(byte[] image) {
        if(mListener != null) {
            mListener.onShot(image);
        }

        // The broadcast is sent even when no listener is registered, so getContext() must return a
        // usable Context here.
        getContext().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
    }

    protected void onIdle(int state) {
        if(mListener != null) {
            mListener.onIdle(state);
        }
    }

    protected void onMoisture(int value) {
        if(mListener != null) {
            mListener.onMoisture(value);
        }

        getContext().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
    }

    public abstract void startPreview();
    public abstract void stopPreview();

    public abstract void takeShot(boolean requestAED);

    public void setCameraListener(ACameraListener listener) {
        mListener = listener;
    }

    /**
     * Clears the listener only if it is the one currently registered. The return value is false in
     * every case.
     */
    public boolean removeCameraListener(ACameraListener listener) {
        if(mListener == listener) {
            mListener = null;
        }

        return false;
    }
}
