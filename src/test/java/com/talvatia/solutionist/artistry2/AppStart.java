/*
 * Runs the same scripted start on a phone and on a tablet configuration. run launches the app
 * against StandInCamera and saves the language dialog. It picks that dialog's first item, opens
 * the screen MainActivity started, and waits for the Wi-Fi state and a battery reading. It then
 * stops the camera and waits for the disconnected state. Each save comes after its waitFor, so
 * each PNG shows the state just reached.
 */
package com.talvatia.solutionist.artistry2;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.activity.MainActivity;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.camera.StandInCamera;

/**
 * Starts the app as a user would, under Robolectric, with the stand-in camera running: the
 * launcher's MainActivity, the first-run language choice, then Home, with and without the camera.
 * Each screen is saved as a PNG under target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void phone() throws Exception {
        // The device name prefixes each saved PNG, so the phone and tablet runs write separate
        // files in the shared folder.
        run("phone");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
    public void tablet() throws Exception {
        run("tablet");
    }

    private void run(String device) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // The camera gets a one-element list: a single JPEG, written into the screens folder
        // beside the PNGs.
        StandInCamera standIn = new StandInCamera(Collections.singletonList(TestRig.jpeg(dir, "camera.jpg", 0xE0B090)),
                StandInCamera.DEFAULT_SERIAL, StandInCamera.CONTROL_PORT, 0, 0);
        standIn.start();
        ActivityController<MainActivity> main = TestRig.launch();

        AlertDialog language = ShadowAlertDialog.getLatestAlertDialog();
        save(language.getWindow().getDecorView(), new File(dir, device + "-1-language.png"));
        // Choosing the first language lets MainActivity start its next screen, which follow opens
        // on the next line.
        shadowOf(language).clickOnItem(0);

        Activity home = TestRig.follow(main.get());
        // waitFor idles the main looper and polls until LiteCamera reports Wi-Fi, failing the test
        // after ten seconds.
        waitFor(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI);
        standIn.sendBattery(80);
        // The battery text stays empty until the reading of 80 reaches Home, so the screenshot
        // waits for any text there.
        waitFor(() -> ((android.widget.TextView) home.findViewById(R.id.battery_text)).length() > 0);
        save(home.getWindow().getDecorView(), new File(dir, device + "-2-home-connected.png"));

        standIn.stop();
        waitFor(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
        save(home.getWindow().getDecorView(), new File(dir, device + "-3-home-disconnected.png"));
        ((ConnectActivity) home).disconnectCamera();
    }

    private static void save(View view, File file) throws IOException {
        View root = view.getRootView();
        // A root not yet laid out has width or height 0, which createBitmap rejects, so each side
        // is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // White fills what the views leave transparent.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
