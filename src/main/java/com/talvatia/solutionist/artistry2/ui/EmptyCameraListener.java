/*
 * Gives every ACameraListener callback a body that does nothing and returns false, so a subclass
 * overrides only the callbacks it handles and every other event is reported as not handled.
 */
package com.talvatia.solutionist.artistry2.ui;

import com.talvatia.solutionist.artistry2.base.ACameraListener;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;

/**
 * Every callback returns false. KeyListener and MoistureListener extend it and make abstract the
 * callbacks they are for.
 */
public abstract class EmptyCameraListener implements ACameraListener {

    @Override
    public boolean onKey(KEY_ID keyId, KEY_STATE state) {
        // False tells the caller the key was not consumed; KeyListener makes this callback
        // abstract so each key listener must decide.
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
    public boolean onIdle(int value) {
        return false;
    }

    @Override
    public boolean onMoisture(int value) {
        // The reading is ignored here, including the -1 and -2 error values; MoistureListener
        // makes onIdle and onMoisture abstract instead.
        return false;
    }

    @Override
    public boolean onMessageReceived(String message) {
        return false;
    }

    @Override
    public boolean onConnection(CONNECTION_STATE status) {
        return false;
    }

    @Override
    public boolean onDisconnection() {
        return false;
    }
}
