/*
 * Drives the app against a StandInCamera that serves one generated JPEG. setUp starts that camera,
 * launches the app, picks the first item of the opening dialog and follows to PhoneHomeActivity,
 * then waits until the stored current device has the camera's serial, which shows that Home has
 * connected. The tests read shared state from the CameraData singleton and the static LiteCamera
 * connection state. tearDown runs endCamera before stopping the camera, so that listeners and
 * flags left in CameraData do not reach the next test.
 */
package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.activity.phone.PhoneHomeActivity;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.CameraListener;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.camera.StandInCamera;

/**
 * The camera as the app joins it: Home connects, the device is recorded, and its events reach the
 * screen in front.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards; the JPEG is written
     * into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A copy-on-write list, so listeners can append while a waitFor condition reads it without a
     * ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private StandInCamera standIn;
    /**
     * The exact bytes of the served file, so the shot can be compared byte for byte.
     */
    private byte[] jpeg;
    private ActivityController<MainActivity> main;
    private PhoneHomeActivity home;

    @Before
    public void setUp() throws Exception {
        // A 640x480 image of a single colour, written as JPEG by TestRig.jpeg.
        File image = TestRig.jpeg(folder.getRoot(), "skin.jpg", 0xE0B090);
        jpeg = Files.readAllBytes(image.toPath());
        // The camera serves only this one image, under its default serial and on its control port.
        standIn = new StandInCamera(Collections.singletonList(image), StandInCamera.DEFAULT_SERIAL, StandInCamera.CONTROL_PORT, 0, 0);
        standIn.start();
        main = TestRig.launch();
        // follow casts to the assigned type, so this fails with a ClassCastException if the first
        // item does not start PhoneHomeActivity.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        home = TestRig.follow(main.get());
        // Home connects asynchronously. serialOfCurrentDevice gives null until a device is
        // recorded, and calling equals on the constant handles that null.
        waitFor(() -> StandInCamera.DEFAULT_SERIAL.equals(serialOfCurrentDevice()));
    }

    @After
    public void tearDown() throws Exception {
        // endCamera clears CameraData and disconnects while the camera's server is still up.
        TestRig.endCamera();
        standIn.stop();
    }

    /**
     * Null while no current device is stored; otherwise that device's serial.
     */
    private String serialOfCurrentDevice() {
        Application app = TestRig.app();
        return LitePreference.getCurrentDevice(app) == null ? null : LitePreference.getCurrentDevice(app).getOrgSerialNumber();
    }

    @Test
    public void homeConnectsAndRecordsTheDevice() {
        // getConnectionState is static, so this reads the state of the camera that Home connected.
        assertEquals(CONNECTION_STATE.CONNECTION_STATE_WIFI, LiteCamera.getConnectionState());
        ImageView wifi = home.findViewById(R.id.wifi_icon);
        // getCreatedFromResId names the drawable resource the icon was set from.
        assertEquals(R.drawable.setting_wifi_four, shadowOf(wifi.getDrawable()).getCreatedFromResId());
        assertEquals(1, home.getDeviceList().size());

        // The disconnect completes asynchronously, so the icon is checked only after waitFor sees
        // DISCONNECTED.
        home.disconnectCamera();
        waitFor(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
        assertEquals(R.drawable.wifi_off, shadowOf(wifi.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keysGoToTheNewestListenerUntilOneConsumesThem() {
        // This listener declines every key by returning false, so each key it receives also
        // continues past it.
        CameraData.getInstance().setKeyListener(new KeyListener() {
            @Override
            public boolean onKey(KEY_ID id, KEY_STATE state) {
                events.add("older " + id);
                return false;
            }
        });
        KeyListener newest = new KeyListener() {
            @Override
            public boolean onKey(KEY_ID id, KEY_STATE state) {
                events.add("newest " + id);
                // Consumes only MENU_UP; any other key is passed on to the older listener.
                return id == KEY_ID.KEY_ID_MENU_UP;
            }
        };
        CameraData.getInstance().setKeyListener(newest);

        // The newest listener does not consume CAMERA, so the older one receives it as well.
        standIn.sendKey("CAMERA");
        waitFor(() -> events.contains("older KEY_ID_MENU_CAMERA"));
        standIn.sendKey("UP");
        waitFor(() -> events.contains("newest KEY_ID_MENU_UP"));
        // The on-screen remote's down button goes through the same listener chain as the camera's
        // keys.
        home.onRemoteClick(R.id.remote_btn_down);
        waitFor(() -> events.contains("older KEY_ID_MENU_DOWN"));
        // The newest listener consumed UP, so the older one never saw it.
        assertEquals(false, events.contains("older KEY_ID_MENU_UP"));
        // The older listener is left for endCamera to clear.
        CameraData.getInstance().removeKeyListener(newest);
    }

    @Test
    public void previewShotAndMoistureReachTheScreensListener() {
        // Index 0 holds a preview frame and index 1 the shot; an array lets the anonymous listener
        // write them.
        final byte[][] received = new byte[2][];
        CameraData.getInstance().setCameraListener(new CameraListener() {
            @Override
            public boolean onPreview(byte[] buffer) {
                received[0] = buffer;
                return true;
            }

            @Override
            public boolean onShot(byte[] buffer) {
                received[1] = buffer;
                return true;
            }

            @Override
            public boolean onPreviewReady() {
                // add on a list always returns true, so each of these callbacks reports the event
                // as handled.
                return events.add("ready");
            }

            @Override
            public boolean onPreviewFailed() {
                return events.add("failed");
            }

            @Override
            public boolean onMessageReceived(String message) {
                return false;
            }

            @Override
            public boolean onIdle(int idle) {
                return events.add("idle " + idle);
            }

            @Override
            public boolean onMoisture(int moisture) {
                return events.add("moisture " + moisture);
            }
        });

        // Preview starts in two calls: startPreview(1) until onPreviewReady fires, then
        // startPreview() until a frame arrives.
        CameraData.getInstance().startPreview(1);
        waitFor(() -> events.contains("ready"));
        CameraData.getInstance().startPreview();
        waitFor(() -> received[0] != null);
        // The bytes that reach onShot must equal the served file exactly.
        CameraData.getInstance().getCameraInstance().takeShot(true);
        waitFor(() -> received[1] != null);
        CameraData.getInstance().stopPreview();
        assertArrayEquals(jpeg, received[1]);

        // The value is set on the camera before the measurement is requested, so the event can be
        // matched.
        standIn.setMoisture(30000);
        CameraData.getInstance().getCameraInstance().doMoisture();
        waitFor(() -> events.contains("moisture 30000"));
        // The idle event with 50000 must be recorded before the moisture event.
        assertTrue(events.indexOf("idle 50000") < events.indexOf("moisture 30000"));
        // Cleared so that no later callback reaches this listener.
        CameraData.getInstance().setCameraListener(null);
    }
}
