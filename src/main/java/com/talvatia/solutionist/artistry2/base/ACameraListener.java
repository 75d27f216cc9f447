/*
 * Callbacks through which ACamera reports keys, preview frames and status, shots, idle and
 * moisture values, messages and connection changes. ACamera ignores every boolean returned.
 */
package com.talvatia.solutionist.artistry2.base;

public interface ACameraListener {
    boolean onKey(KEY_ID keyId, KEY_STATE state);
    boolean onPreview(byte[] image);
    boolean onPreviewReady();
    boolean onPreviewFailed();
    boolean onShot(byte[] image);
    boolean onIdle(int value);
    boolean onMoisture(int value);
    boolean onMessageReceived(String message);
    boolean onConnection(CONNECTION_STATE status);
    boolean onDisconnection();
}
