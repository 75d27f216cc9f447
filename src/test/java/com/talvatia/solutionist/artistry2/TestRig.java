package com.talvatia.solutionist.artistry2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.talvatia.solutionist.artistry2.activity.MainActivity;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the app's start from the launcher with its permissions granted and the
 * camera's address on this machine, test images, and waiting on the main looper.
 */
public final class TestRig {

    private TestRig() {
    }

    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LitePreference.setString(app, "CAMERA_ADDRESS", "127.0.0.1");
        return app;
    }

    /**
     * Opens MainActivity from the launcher intent. The first run clears the settings in onCreate,
     * so the camera's address is set again right after it.
     */
    public static ActivityController<MainActivity> launch() {
        Application app = app();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).create();
        LitePreference.setString(app, "CAMERA_ADDRESS", "127.0.0.1");
        return main.start().postCreate(null).resume().visible();
    }

    /**
     * Ends the camera that a test's Home connected, with the screens' listeners and states kept
     * in CameraData: they outlive the activities, as in the app.
     */
    public static void endCamera() {
        CameraData data = CameraData.getInstance();
        data.getKeyListeners().clear();
        data.setCameraListener(null);
        data.setIsDialog(false);
        data.setResultView(false);
        data.setPreviewVisible(false);
        data.setHistoryMode(false);
        LiteCamera camera = CameraData.getInstance().getCameraInstance();
        if (camera != null) {
            CameraData.getInstance().setCameraInstance(null);
            camera.disconnect();
            camera.setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the screen that the activity started last, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Home's mode icons, by the running type each picks. */
    public static final int[] MODES = { R.id.home_skin_icon, R.id.home_hair2_icon, R.id.home_hair3_icon };

    /**
     * A tap on Home's mode icon (R.id.home_skin_icon, home_hair2_icon or home_hair3_icon), which
     * Home shows for the certified device's model: the running type a user picks.
     */
    public static void mode(Activity home, int icon) {
        View mode = home.findViewById(icon);
        if (mode.getVisibility() != View.VISIBLE) {
            throw new AssertionError("Home offers no such mode");
        }
        mode.performClick();
    }

    /**
     * A JPEG of one colour, as the camera would send it.
     */
    public static File jpeg(File dir, String name, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
        throw new AssertionError("timed out");
    }
}
