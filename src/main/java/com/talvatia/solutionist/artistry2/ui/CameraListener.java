/*
 * Base ACameraListener that leaves handling of preview and shot buffers to subclasses and gives
 * the key, connection, disconnection, idle and moisture events default handlers that each return
 * false. Subclasses then override only the events they need.
 */
package com.talvatia.solutionist.artistry2.ui;

import com.talvatia.solutionist.artistry2.base.ACameraListener;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;

public abstract class CameraListener implements ACameraListener {

    @Override
    public abstract boolean onPreview(byte[] buffer);

    @Override
    public abstract boolean onShot(byte[] buffer);

    @Override
    public boolean onKey(KEY_ID keyId, KEY_STATE state) {
        return false;
    }

    @Override
    public boolean onConnection(CONNECTION_STATE connState) {
        return false;
    }

    @Override
    public boolean onDisconnection() {
        return false;
    }

    @Override
    public boolean onIdle(int idle) {
        return false;
    }

    @Override
    public boolean onMoisture(int moisture) {
        return false;
    }
}
