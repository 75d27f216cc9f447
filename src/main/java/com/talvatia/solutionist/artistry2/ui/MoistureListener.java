package com.talvatia.solutionist.artistry2.ui;

import com.talvatia.solutionist.artistry2.base.ACameraListener;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;

/**
 * Listener for a moisture measurement: onIdle brings the baseline and onMoisture the reading (or
 * -1 for an init error, -2 for a timeout). Every other callback returns false.
 */
public abstract class MoistureListener implements ACameraListener {

    @Override
    public abstract boolean onIdle(int value);

    @Override
    public abstract boolean onMoisture(int value);

    @Override
    public boolean onConnection(CONNECTION_STATE status) {
        return false;
    }

    @Override
    public boolean onKey(KEY_ID keyId, KEY_STATE state) {
        return false;
    }

    @Override
    public boolean onPreview(byte[] image) {
        return false;
    }

    @Override
    public boolean onPreviewReady() {
        return false;
    }

    @Override
    public boolean onPreviewFailed() {
        return false;
    }

    @Override
    public boolean onShot(byte[] image) {
        return false;
    }

    @Override
    public boolean onMessageReceived(String message) {
        return false;
    }

    @Override
    public boolean onDisconnection() {
        return false;
    }
}
