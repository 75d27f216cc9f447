package com.talvatia.solutionist.artistry2.pc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.talvatia.solutionist.artistry2.base.ACameraListener;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.camera.StandInCamera;

/**
 * LiteCamera against the stand-in camera, both in this process on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteCameraTest {

    private static final String SERIAL = "a1MABAFBC00456X";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final List<String> mEvents = new CopyOnWriteArrayList<String>();
    private volatile byte[] mFrame;
    private volatile byte[] mShot;
    private byte[] mJpeg;
    private StandInCamera mStandIn;
    private LiteCamera mCamera;

    @Before
    public void setUp() throws Exception {
        File image = mFolder.newFile("skin.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", image);
        mJpeg = Files.readAllBytes(image.toPath());
        mStandIn = new StandInCamera(Collections.singletonList(image), SERIAL, StandInCamera.CONTROL_PORT, 0, 0);
        mStandIn.start();

        Context context = RuntimeEnvironment.getApplication();
        LitePreference.setString(context, "CAMERA_ADDRESS", "127.0.0.1");
        mCamera = new LiteCamera(context);
        mCamera.setCameraListener(new Recorder());
        mCamera.makeCameraPing();
        waitFor(() -> mEvents.contains("connection:CONNECTION_STATE_WIFI"));
    }

    @After
    public void tearDown() throws Exception {
        mCamera.disconnect();
        waitFor(() -> mEvents.contains("connection:CONNECTION_STATE_DISCONNECTED"));
        mStandIn.stop();
    }

    @Test
    public void connectsReportsSerialAndPassesKeys() {
        assertEquals(CONNECTION_STATE.CONNECTION_STATE_WIFI, LiteCamera.getConnectionState());
        waitFor(() -> SERIAL.equals(mCamera.getSerial()));

        mStandIn.sendKey("CAMERA");
        waitFor(() -> mEvents.contains("key:KEY_ID_MENU_CAMERA,KEY_STATE_UP"));
    }

    @Test
    public void previewThenShotOnTheMainThread() {
        mCamera.turnLED(0);
        waitFor(() -> mEvents.contains("ready"));

        mCamera.startPreview();
        waitFor(() -> mFrame != null);
        assertArrayEquals(mJpeg, mFrame);
        mCamera.stopPreview();

        mCamera.takeShot(true);
        waitFor(() -> mShot != null);
        assertArrayEquals(mJpeg, mShot);
        assertTrue(mEvents.contains("shot on main"));
    }

    @Test
    public void moistureGivesIdleThenReading() {
        mStandIn.setMoisture(28000);
        mCamera.doMoisture();
        waitFor(() -> mEvents.contains("moisture:28000"));
        assertEquals(Arrays.asList("idle:50000", "moisture:28000"), mEvents.subList(mEvents.size() - 2, mEvents.size()));
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out; events : " + mEvents);
    }

    private class Recorder implements ACameraListener {
        @Override
        public boolean onKey(KEY_ID keyId, KEY_STATE state) {
            return mEvents.add("key:" + keyId + "," + state);
        }

        @Override
        public boolean onPreview(byte[] image) {
            mFrame = image;
            return false;
        }

        @Override
        public boolean onPreviewReady() {
            return mEvents.add("ready");
        }

        @Override
        public boolean onPreviewFailed() {
            return mEvents.add("failed");
        }

        @Override
        public boolean onShot(byte[] image) {
            mShot = image;
            return mEvents.add(Looper.myLooper() == Looper.getMainLooper() ? "shot on main" : "shot off main");
        }

        @Override
        public boolean onIdle(int value) {
            return mEvents.add("idle:" + value);
        }

        @Override
        public boolean onMoisture(int value) {
            return mEvents.add("moisture:" + value);
        }

        @Override
        public boolean onMessageReceived(String message) {
            return false;
        }

        @Override
        public boolean onConnection(CONNECTION_STATE status) {
            return mEvents.add("connection:" + status);
        }

        @Override
        public boolean onDisconnection() {
            return false;
        }
    }
}
