/*
 * Robolectric tests with native graphics open the View screen on a landscape tablet configuration
 * while a StandInCamera serves two JPEGs built by TestRig.jpeg. setUp passes through
 * MainActivity's language list to Home and waits for LiteCamera to report a Wi‑Fi connection.
 * openView then certifies the device for a sub-vendor, picks a running type and follows the main
 * menu into ViewActivity. Helpers shoot, read the LED list and compare colours channel by channel.
 * The tests cover two shots in the 2-split with a pen stroke and the saved snapshot, zoom, the
 * exit confirmation, LED lists by running type and sub-vendor, and the phone layout after a camera
 * disconnect.
 */
package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.activity.tablet.TabletHomeActivity;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.camera.StandInCamera;

/**
 * The View screen as the main menu opens it on a tablet, with the stand-in camera: shots into the
 * split views, a stroke over them, the snapshot, zoom, the LED modes and leaving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public class ViewTest {

    /**
     * Holds the two JPEGs, and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so this is read again every time.
     */
    private final Application app = TestRig.app();
    private StandInCamera standIn;
    private ConnectActivity home;

    @Before
    public void setUp() throws Exception {
        // The camera serves green and then blue photos under FULL_SERIAL. Tests press its keys
        // through sendKey.
        standIn = new StandInCamera(Arrays.asList(TestRig.jpeg(folder.getRoot(), "green.jpg", 0x00C000),
                TestRig.jpeg(folder.getRoot(), "blue.jpg", 0x0000FF)), HairDiagnosisTest.FULL_SERIAL, StandInCamera.CONTROL_PORT, 0, 0);
        standIn.start();
        MainActivity main = TestRig.launch().get();
        // Item 0 answers the first-run language list so that MainActivity moves on to Home.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Before Home, with the running type 0 that Settings sets for the device.
        certify("Japan");
        LitePreference.setInt(app, "RUNNING_MODE", 0);
        home = TestRig.follow(main);
        // No test touches the camera until the Wi‑Fi connection is up.
        waitFor(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        // The order matters here: the app's camera is ended before the server behind it stops.
        AramDialog.getInstance().dismissDialog();
        TestRig.endCamera();
        standIn.stop();
    }

    /** The camera's record (a full device: skin and hair), certified for the sub-vendor, is current. */
    private void certify(String subVendor) {
        // Makes this device both the current device and the only entry in the device list.
        DeviceInfo device = new DeviceInfo(HairDiagnosisTest.FULL_SERIAL, 1, 0, null);
        device.setSubVendor(subVendor);
        LitePreference.setCurrentDevice(app, device);
        LitePreference.setDeviceInfoList(app, new ArrayList<DeviceInfo>(Arrays.asList(device)));
    }

    /**
     * The device certified for the sub-vendor, the running type picked at Home, then View is
     * opened from Home's main menu and gets the focus.
     */
    private ViewActivity openView(int runningType, String subVendor) {
        certify(subVendor);
        // runningType indexes TestRig.MODES, so it must stay inside that array. The tests use 0, 1
        // and 2.
        TestRig.mode(home, TestRig.MODES[runningType]);
        home.getMainMenuView().findViewById(R.id.main_menu_view).performClick();
        ViewActivity view = TestRig.follow(home);
        // Called by hand so that whatever View does when it gains focus has already run before the
        // test uses it.
        view.onWindowFocusChanged(true);
        return view;
    }

    /** Starts the preview, waits for it, then shoots and waits for the photo. */
    private static void shoot(Runnable tap) {
        // The first tap opens the preview and the second takes the photo. Each step waits for the
        // preview to change before going on.
        tap.run();
        waitFor(() -> CameraData.getInstance().isPreviewVisible());
        tap.run();
        waitFor(() -> !CameraData.getInstance().isPreviewVisible());
    }

    /** Back without photos goes straight to Home. */
    private static void back(ViewActivity view) {
        view.onBackPressed();
        // With no photos, Back asks nothing and goes straight to the tablet Home.
        assertEquals(TabletHomeActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(view.isFinishing());
    }

    private List<String> ledModes(ViewActivity view) {
        view.findViewById(R.id.btn_viewer_led).performClick();
        // The list is read from the dialog that stays open, so the caller can still click an item
        // in it.
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> modes = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            modes.add((String) list.getItemAtPosition(i));
        }
        return modes;
    }

    private List<String> strings(int... ids) {
        List<String> strings = new ArrayList<String>();
        for (int id : ids) {
            strings.add(app.getString(id));
        }
        return strings;
    }

    private static String photo(View slot) {
        // The saved photo's path is stored as the tag of the slot's shot_image.
        return (String) slot.findViewById(R.id.shot_image).getTag();
    }

    private static int[] centre(View view) {
        // Window coordinates: a view at (100, 50) that is 640 wide and 480 high has its centre at
        // (420, 290).
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new int[] { xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2 };
    }

    private static void assertColour(int expected, int actual) {
        // Compares blue, green and red in turn, with shifts 0, 8 and 16, and ignores alpha. Each
        // channel may differ by less than 64 to allow for JPEG loss, so 0x00C000 matches 0x10B020
        // because the differences are 16, 16 and 32.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 64);
        }
    }

    @Test
    public void twoShotsAndAStrokeMakeOneSnapshotAndZoomShowsThePhoto() throws Exception {
        ViewActivity view = openView(0, "Japan");
        // Switches to the 2-split. The first photo is taken by tapping its slot and the second by
        // the camera's own key.
        view.findViewById(R.id.btn_viewer_2).performClick();
        View first = view.findViewById(R.id.view_2_1);
        View second = view.findViewById(R.id.view_2_2);
        shoot(() -> first.performClick());
        // Photos are named by the second they are taken in: the next is taken a second later.
        long next = System.currentTimeMillis() / 1000 + 1;
        waitFor(() -> System.currentTimeMillis() / 1000 >= next);
        // The CAMERA key does the same two steps as a tap. Its photo goes into the second slot,
        // which the next asserts confirm.
        shoot(() -> standIn.sendKey("CAMERA"));
        assertTrue(photo(first).contains("/VIEW/SKIN/Images/SKINVIEW_Pore_VGA_"));
        assertNotEquals(photo(first), photo(second));
        // The photo is saved as one JPEG: its first end marker (FF D9) ends the file.
        byte[] taken = Files.readAllBytes(new File(photo(first)).toPath());
        assertEquals(taken.length - 2, new String(taken, StandardCharsets.ISO_8859_1).indexOf("\u00FF\u00D9"));

        // A stroke from the first photo's centre to the second's, a quarter of their height up.
        view.findViewById(R.id.btn_penmode).performClick();
        int[] from = centre(first);
        int[] to = centre(second);
        // The stroke stays on one line, y, a quarter of the slot's height above the centres, so it
        // crosses both photos.
        int y = from[1] - first.getHeight() / 4;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp: down at the first centre, a move to the second and
        // up there.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to[0], y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to[0], y, 0));
        view.findViewById(R.id.save).performClick();

        // Saving posts notification 500, and its intent points at the snapshot file.
        Notification saved = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(500);
        Intent open = shadowOf(saved.contentIntent).getSavedIntent();
        assertTrue(open.getData().getPath().contains("/VIEW/SKIN/Snapshot/SKINVIEW_Split2_"));
        Bitmap snapshot = BitmapFactory.decodeFile(open.getData().getPath());
        // The snapshot is 1280 × 480. Each photo's centre (320, 240) is expected at y 360 in its
        // half, x 320 and x 960, 640 apart. The red stroke is expected at y 120 in both halves.
        assertEquals(1280, snapshot.getWidth());
        assertEquals(480, snapshot.getHeight());
        assertColour(BitmapFactory.decodeFile(photo(first)).getPixel(320, 240), snapshot.getPixel(320, 360));
        assertColour(BitmapFactory.decodeFile(photo(second)).getPixel(320, 240), snapshot.getPixel(960, 360));
        assertColour(0xFF0000, snapshot.getPixel(320, 120));
        assertColour(0xFF0000, snapshot.getPixel(960, 120));

        // Pen mode is switched off first so that the long click reaches the slot.
        view.findViewById(R.id.btn_penmode).performClick();
        second.performLongClick();
        // Item 1 of the slot's long-click menu opens the zoom screen for that photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ZoomImageActivity zoom = TestRig.follow(view);
        assertEquals(photo(second), zoom.getIntent().getStringExtra("FILE_NAME"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) zoom.findViewById(R.id.zoom_image)).getDrawable()).getBitmap();
        assertColour(BitmapFactory.decodeFile(photo(second)).getPixel(320, 240), shown.getPixel(320, 240));

        // Leaving with photos asks first.
        view.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ViewExitMessage), shadowOf(confirm).getMessage().toString());
        // Confirming the exit only leads to Home after the main looper has run the button's
        // handling.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TabletHomeActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(view.isFinishing());
    }

    @Test
    public void ledModesFollowTheRunningType() {
        // Running type 1 opens on HairLossStatus and lists seven hair modes.
        ViewActivity view = openView(1, "Japan");
        TextView led = view.findViewById(R.id.btn_viewer_led);
        assertEquals(app.getString(R.string.HairLossStatus), led.getText().toString());
        assertEquals(strings(R.string.HairLossStatus, R.string.ScalpStatus, R.string.HairDensity, R.string.KeratinOfScalp,
                R.string.ExposureOfScalp, R.string.HairThickness, R.string.HairPoreStatus), ledModes(view));
        // Picks the last mode, at position 6, so the key presses below have to wrap around.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        assertEquals(app.getString(R.string.HairPoreStatus), led.getText().toString());
        // The camera's DOWN key steps on and UP back, round the list.
        standIn.sendKey("DOWN");
        waitFor(() -> app.getString(R.string.HairLossStatus).equals(led.getText().toString()));
        standIn.sendKey("UP");
        waitFor(() -> app.getString(R.string.HairPoreStatus).equals(led.getText().toString()));
        back(view);

        // Running type 2 lists four hair modes, and type 0 lists five skin modes for Japan. The
        // China device lists the same skin modes but without Hemoglobin.
        view = openView(2, "Japan");
        assertEquals(strings(R.string.HairLossStatus, R.string.HairPoreStatus, R.string.HairThickness, R.string.CuticleStatus),
                ledModes(view));
        back(view);
        view = openView(0, "Japan");
        assertEquals(strings(R.string.Pore, R.string.Melanin, R.string.Wrinkle, R.string.Trouble, R.string.Hemoglobin),
                ledModes(view));
        back(view);
        assertEquals(strings(R.string.Pore, R.string.Melanin, R.string.Wrinkle, R.string.Trouble), ledModes(openView(0, "China")));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void onAPhoneAPreviewEndsWithTheLinkAndATapAsksTheCameraAgain() {
        ViewActivity view = openView(0, "Japan");
        // The phone has no 4-view, and the photos fit its width.
        assertNull(view.findViewById(R.id.btn_viewer_4));
        view.findViewById(R.id.btn_viewer_2).performClick();
        View slot = view.findViewById(R.id.view_2_2);
        // The slot's right edge, its centre plus half its width, must lie inside the window's
        // width.
        assertTrue(centre(slot)[0] + slot.getWidth() / 2 <= view.getWindow().getDecorView().getWidth());

        slot.performClick();
        waitFor(() -> CameraData.getInstance().isPreviewVisible());
        // Dropping the connection while the preview shows ends the preview and hides the slot's
        // cancel button.
        CameraData.getInstance().getCameraInstance().disconnect();
        waitFor(() -> !CameraData.getInstance().isPreviewVisible());
        assertEquals(View.GONE, slot.findViewById(R.id.preview_cancel_button).getVisibility());
        // The tap reconnects, and the preview it asked for opens once the camera answers.
        view.findViewById(R.id.view_2_1).performClick();
        waitFor(() -> CameraData.getInstance().isPreviewVisible());
        assertEquals(View.VISIBLE, view.findViewById(R.id.view_2_1).findViewById(R.id.preview_cancel_button).getVisibility());
        // The slot keeps the photos' 4:3 shape, within 0.05.
        assertEquals(4 / 3.0, slot.getWidth() / (double) slot.getHeight(), 0.05);
    }
}
