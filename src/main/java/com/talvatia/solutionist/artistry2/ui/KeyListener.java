package com.talvatia.solutionist.artistry2.ui;

import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;

/**
 * Listener for the camera's buttons only. onKey returns true when it consumed the key. Every
 * other callback returns false.
 */
public abstract class KeyListener extends EmptyCameraListener {

    @Override
    public abstract boolean onKey(KEY_ID keyId, KEY_STATE state);
}
