/*
 * Drives the lens-202 and lens-203 hair sessions of DiagnosisActivity from the app's launch, on a
 * phone layout by default and a tablet layout for one test. The PhoneCamera shadow hands the bytes
 * in sPicture to the JPEG callback as soon as a picture is taken. A StandInCamera started in setUp
 * serves the same scalp picture under FULL_SERIAL, and tearDown stops it. Each test reaches Home
 * through home(), opens a lens with open(), moves between measurements with page(), captures with
 * shoot() or shootWithPhone(), and answers each measurement's dialog with choose() or
 * markThickness(). setUp must run first, since the shadow reads the sPicture it fills.
 */
package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.MoistureBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.HairPore202Bundle;
import com.talvatia.solutionist.artistry2.utils.HairResult2Layout;
import com.talvatia.solutionist.artistry2.utils.HairResult3Layout;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.camera.StandInCamera;

/**
 * The hair sessions of lens 202 (running type 1) and lens 203 (running type 2), picked at Home,
 * from the app's start with the stand-in camera's record seeded as a certified full device behind
 * the licence check, the camera serving a scalp picture and the phone's own camera taking the hair
 * loss pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HairDiagnosisTest.PhoneCamera.class, qualifiers = "w411dp-h891dp-xxhdpi")
public class HairDiagnosisTest {

    /**
     * A landscape configuration, 1280 by 800 at mdpi, used by the lens-203 test so that the
     * activity runs with its tablet layout.
     */
    private static final String TABLET = "sw800dp-w1280dp-h800dp-land-mdpi";

    /** A full device (model letter D): skin and both hair lenses. */
    static final String FULL_SERIAL = "a1MDBAFC00123X0";

    /**
     * Static because Robolectric, not the test, creates the PhoneCamera shadow, which can reach
     * the picture only through this field; setUp fills it before any test takes a shot.
     */
    private static byte[] sPicture;

    /** The phone's own camera, whose picture is the test's scalp picture. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * Calls only the JPEG callback, at once and on the calling thread, passing no camera; the
         * shutter and raw callbacks are ignored.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(sPicture, null);
        }
    }

    /**
     * Holds scalp.jpg, which is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInCamera standIn;

    @Before
    public void setUp() throws Exception {
        // The same file is read into sPicture for the phone camera and served by the
        // StandInCamera, so both cameras see one picture.
        File picture = scalp(new File(folder.getRoot(), "scalp.jpg"));
        sPicture = Files.readAllBytes(picture.toPath());
        // Registers camera id 0 with the shadowed Camera API, so the phone-camera measurements
        // find a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Serves the one scalp picture and reports FULL_SERIAL on the control port; it is started
        // for each test and stopped in tearDown.
        standIn = new StandInCamera(Collections.singletonList(picture), FULL_SERIAL, StandInCamera.CONTROL_PORT, 0, 0);
        standIn.start();
    }

    @After
    public void tearDown() throws Exception {
        TestRig.endCamera();
        standIn.stop();
    }

    /**
     * A light scalp with a reddish quarter (top left), a flaky quarter (bottom left) and one dark
     * hair 32 pixels wide from x 464; every edge lies on the JPEG's 16-pixel blocks.
     */
    private static File scalp(File file) throws Exception {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // In the left half, rows above 240 take the first colour and the rows below take
                // the second; the right half takes the third. For example, pixel (100, 300) lies
                // in the bottom-left quarter.
                int rgb = x < 320 ? (y < 240 ? 0xD68C56 : 0xB69884) : 0xE8D0C0;
                // The dark band overrides every row from x 464 to 495, so it runs the full height
                // of the right half.
                image.setRGB(x, y, x >= 464 && x < 496 ? 0x201810 : rgb);
            }
        }
        // Saved as JPEG, the format the phone shadow passes on and the StandInCamera serves.
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * The seeded device, with the running type 0 that Settings sets for it, then Home as the start
     * opens it.
     */
    private HomeActivity home() {
        MainActivity main = TestRig.launch().get();
        // Answers the launch's list dialog with its first entry, as the settings tests also do.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Application app = TestRig.app();
        DeviceInfo device = new DeviceInfo(FULL_SERIAL, 1, 0, null);
        LitePreference.setCurrentDevice(app, device);
        LitePreference.setDeviceInfoList(app, new ArrayList<DeviceInfo>(Collections.singletonList(device)));
        LitePreference.setInt(app, "RUNNING_MODE", 0);
        return TestRig.follow(main);
    }

    /** A tap on Home's mode icon, then the diagnosis menu. */
    private static DiagnosisActivity open(HomeActivity home, int icon) {
        // TestRig.mode taps the lens icon, which decides the bundles the diagnosis screen then
        // builds.
        TestRig.mode(home, icon);
        home.getMainMenuView().findViewById(R.id.main_menu_diagnosis).performClick();
        DiagnosisActivity diagnosis = TestRig.follow(home);
        // mItems may still be null when follow returns, so the wait keeps tests from indexing a
        // null array.
        waitFor(() -> diagnosis.mItems != null);
        return diagnosis;
    }

    /** Taps the measurement's label; the frames drawn after it let the tablet's pager settle. */
    private static DiagnosisBundle page(DiagnosisActivity d, int index) {
        // The menu toggle exists only in some layouts, hence the null check. When present, it is
        // tapped first so the label is reached through the opened menu.
        View toggle = d.findViewById(R.id.ic_action_diagnosis_menu_toggle);
        if (toggle != null) {
            toggle.performClick();
        }
        d.mItems[index].getDiagnosisLabel().performClick();
        frames(d);
        // The bundle the activity now shows, which tests then shoot and diagnose.
        return d.getCurrentBundle();
    }

    /** A second of the screen's frames, as the system draws them. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a zero width or
        // height, so the window must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms advance the main looper's clock by one second, drawing the tree
        // after every step so animations and layout run as on a device.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.draw(canvas);
        }
    }

    /** A tap on the picture starts the preview, a second one takes the shot. */
    private static void shoot(DiagnosisBundle bundle) {
        View start = bundle.getView().findViewById(R.id.diagnosis_start);
        // The first tap starts the preview; the wait lets it become visible before the second tap
        // captures.
        start.performClick();
        waitFor(() -> CameraData.getInstance().isPreviewVisible());
        start.performClick();
        // The shot is done only when the preview has closed and the original picture exists, so
        // the caller can diagnose at once.
        waitFor(() -> !CameraData.getInstance().isPreviewVisible() && bundle.isOrgImageExist());
    }

    /** As shoot, with the phone's own camera, whose surface the system creates. */
    private static void shootWithPhone(DiagnosisBundle bundle) {
        View start = bundle.getView().findViewById(R.id.diagnosis_start);
        start.performClick();
        // The preview surface is the first child of the camera_image_native container.
        SurfaceView surface = (SurfaceView) ((ViewGroup) bundle.getView().findViewById(R.id.camera_image_native)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Robolectric never creates this surface, so each registered callback is told that it was
        // created and sized 1 by 1. Iterating a copy keeps callbacks that add or remove themselves
        // from disturbing the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1, 1);
        }
        // The second tap takes the picture through PhoneCamera, which answers at once; idling runs
        // what the app posts afterwards.
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The diagnose button, and the dialog it opens. */
    private static AlertDialog diagnose(DiagnosisBundle bundle) {
        bundle.getView().findViewById(R.id.diagnosis_btn).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded to wait past any progress
        // dialog and reach the measurement's own dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks the sample of the model reached with "next", and confirms it. */
    private static void choose(DiagnosisBundle bundle, int nexts, int sample) {
        AlertDialog dialog = diagnose(bundle);
        // Each "next" tap moves the dialog one model to the right, so nexts counts taps from the
        // first model.
        for (int i = 0; i < nexts; i++) {
            dialog.findViewById(R.id.to_right).performClick();
        }
        ViewGroup samples = dialog.findViewById(R.id.samples_layout);
        for (int i = 0; i < samples.getChildCount(); i++) {
            // Samples are matched by the Integer tag on each child view, not by position.
            if (Integer.valueOf(sample).equals(samples.getChildAt(i).getTag())) {
                samples.getChildAt(i).performClick();
            }
        }
        // Confirming and then idling applies the choice to the bundle before the caller reads its
        // result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Marks two points across the hair in the thickness dialog and confirms them. */
    private static String markThickness(DiagnosisBundle bundle, int gestureViewId) {
        AlertDialog dialog = diagnose(bundle);
        View gesture = dialog.findViewById(gestureViewId);
        // Two taps at x 440 and 520, either side of the band the scalp picture draws from 464 to
        // 495, at its middle row 240.
        for (int x : new int[] { 440, 520 }) {
            long now = SystemClock.uptimeMillis();
            gesture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 240, 0));
        }
        // Read before confirming, since the positive button closes the dialog.
        String length = ((TextView) dialog.findViewById(R.id.thickness_length)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return length;
    }

    private static String text(DiagnosisBundle bundle, int id) {
        return ((TextView) bundle.getView().findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return TestRig.app().getString(id);
    }

    @Test
    public void homeSwitchesAFullDeviceBetweenSkinAndTheHairLenses() {
        HomeActivity home = home();
        ViewGroup icons = home.findViewById(R.id.home_icon_layout);
        // For a full device, all of the first three mode icons are visible.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, icons.getChildAt(i).getVisibility());
        }
        // The same Home switches lenses twice: hair2 gives a HairPore202Bundle at index 6, and
        // going back to skin gives a MoistureBundle at index 1.
        assertTrue(open(home, R.id.home_hair2_icon).mItems[6] instanceof HairPore202Bundle);
        assertTrue(open(home, R.id.home_skin_icon).mItems[1] instanceof MoistureBundle);
    }

    @Test
    public void lens202SessionMeasuresEachModeAndShowsItsResult() throws Exception {
        DiagnosisActivity d = open(home(), R.id.home_hair2_icon);
        d.findViewById(R.id.select_gender).performClick();

        DiagnosisBundle loss = d.mItems[0];
        // Hair loss is shot with the phone's camera; the other lens-202 measurements here use the
        // StandInCamera through shoot.
        shootWithPhone(loss);
        // One "next" tap, then sample 2 of that model.
        choose(loss, 1, 2);
        assertEquals(2042, loss.getResultValue());
        assertEquals(3, loss.getCurrentModeLevel());
        assertTrue(text(loss, R.id.diagnosis_result_sub_result).startsWith(string(R.string.HairTypeO) + " | "));

        DiagnosisBundle scalp = page(d, 1);
        shoot(scalp);
        choose(scalp, 1, 1);
        assertEquals(2, scalp.getCurrentModeLevel());
        assertEquals(string(R.string.ScalpStatusOily2), text(scalp, R.id.diagnosis_result_text));

        DiagnosisBundle density = page(d, 2);
        shoot(density);
        AlertDialog counting = diagnose(density);
        View image = counting.findViewById(R.id.density_image);
        // Thirty taps at x 50, 60, … 340 on row 100, each counted as a hair.
        for (int hair = 0; hair < 30; hair++) {
            long now = SystemClock.uptimeMillis();
            image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50 + hair * 10, 100, 0));
        }
        counting.findViewById(R.id.density_ok).performClick();
        // The result value and the extern value differ. The raw count of 30 is the extern value,
        // which the report's density field later shows as well.
        assertEquals(26, density.getResultValue());
        assertEquals(30.0, density.getExternResultValue(), 0);

        DiagnosisBundle keratin = page(d, 3);
        shoot(keratin);
        // Keratin and exposure open no dialog: the diagnose button starts the analysis, and the
        // test waits for a result value.
        keratin.getView().findViewById(R.id.diagnosis_btn).performClick();
        waitFor(() -> keratin.getResultValue() != null);
        DiagnosisBundle exposure = page(d, 4);
        shoot(exposure);
        exposure.getView().findViewById(R.id.diagnosis_btn).performClick();
        waitFor(() -> exposure.getResultValue() != null);
        // Each finds its quarter of the picture: 100 * sqrt(1/4).
        assertEquals(50, (Integer) keratin.getResultValue(), 2);
        assertEquals(50, (Integer) exposure.getResultValue(), 2);
        assertEquals(3, exposure.getCurrentModeLevel());

        // Page 6 is the pore measurement; page 5, thickness, has its own test.
        DiagnosisBundle pore = page(d, 6);
        shoot(pore);
        choose(pore, 0, 0);
        assertEquals(5, pore.getCurrentModeLevel());
        assertEquals(string(R.string.HairPoreStatusGood1), text(pore, R.id.diagnosis_result_text));

        // Showing the report puts a HairResult2Layout first in result_layout and leaves the graph
        // capture file on disk.
        d.findViewById(R.id.btn_show_result).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HairResult2Layout result = (HairResult2Layout) ((ViewGroup) d.findViewById(R.id.result_layout)).getChildAt(0);
        assertTrue(result.isShown());
        assertEquals("30\n", ((TextView) result.findViewById(R.id.result_progress_hair_density)).getText().toString());
        assertTrue(new File(Define.RESULT_GRAPH_CAPTURE_FILE).exists());

        // outside Korea and Southeast Asia, an item's product is the picture in the device's
        // product folder
        DeviceInfo china = LitePreference.getCurrentDevice(d);
        china.setSubVendor("China");
        LitePreference.setCurrentDevice(d, china);
        // Points external storage at MAIN_ROOT so the product root path resolves under the test's
        // storage root.
        ShadowEnvironment.setExternalStorageDirectory(Define.MAIN_ROOT.toPath());
        File products = new File(d.getProductRootPath());
        products.mkdirs();
        // The product picture the thickness item is expected to open.
        TestRig.jpeg(products, "product_hair_thickness_202", 0x3366CC);
        // Clears earlier started activities, so the next one read is the one the product choice
        // starts.
        shadowOf(d).clearNextStartedActivities();
        result.findViewById(R.id.result_hair_thickness).performClick();
        // The thickness item's menu; its second entry opens the product.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        String shown = shadowOf(d).getNextStartedActivity().getDataString();
        // On failure, the assertion message shows the actual data string.
        assertTrue(shown, shown.endsWith("/product_hair_thickness_202"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void lens203SessionIsSavedToACustomerAndReopened() throws Exception {
        DiagnosisActivity d = open(home(), R.id.home_hair3_icon);
        DiagnosisBundle loss = d.mItems[0];
        shootWithPhone(loss);
        // A second hair-loss position: after the temporal tap, the next phone shot is kept
        // separately and later found as HairLoss_temporal.
        loss.getView().findViewById(R.id.hair_loss_temporal).performClick();
        shootWithPhone(loss);
        // No "next" taps, then sample 3 of the first model.
        choose(loss, 0, 3);
        assertEquals(5057, loss.getResultValue());

        DiagnosisBundle pore = page(d, 1);
        shoot(pore);
        // Four "next" taps, then sample 2.
        choose(pore, 4, 2);
        DiagnosisBundle thickness = page(d, 2);
        shoot(thickness);
        // Lens 203 uses its own gesture view; the returned length is not checked here.
        markThickness(thickness, R.id.gesture_view_203);
        assertEquals(4, thickness.getCurrentModeLevel());
        // Kept for comparison with the value restored when the session is reopened.
        Object width = thickness.getResultValue();
        DiagnosisBundle cuticle = page(d, 3);
        shoot(cuticle);
        choose(cuticle, 2, 0);
        assertEquals(string(R.string.CuticleStatusResult3_1), text(cuticle, R.id.diagnosis_result_text));

        d.findViewById(R.id.btn_show_result).performClick();
        // frames lets the tablet layout settle before the report's first child is checked.
        frames(d);
        assertTrue(((ViewGroup) d.findViewById(R.id.result_layout)).getChildAt(0) instanceof HairResult3Layout);
        // The report's graph of the four hair results.
        assertTrue(new File(Define.RESULT_GRAPH_CAPTURE_FILE).exists());
        d.findViewById(R.id.btn_close).performClick();

        // Saved to a man's record, after the warning that the session is a woman's.
        Application app = TestRig.app();
        int userId = (int) DBHelper.addUser(app, "", "Tom", "Lee", "Tom Lee", 30, 0, "tom@example.com", "", 0, "", 0, "2026-01-02 10:00:00");
        // The save-as-register choice asks for a customer through startActivityForResult. The test
        // builds that activity from the recorded intent itself.
        d.findViewById(R.id.main_menu_crm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_as_register).performClick();
        Intent choose = shadowOf(d).getNextStartedActivityForResult().intent;
        CustomerListActivity chooser = Robolectric.buildActivity(CustomerListActivity.class, choose).setup().get();
        ListView customers = (ListView) chooser.findViewById(R.id.customer_list);
        // Tom is the only customer, so row 0 is his; clicking it sets the chooser's result, which
        // is then handed back to the diagnosis screen.
        customers.getAdapter().getView(0, null, customers).performClick();
        shadowOf(d).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AlertDialog conflict = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.ConflictGender), shadowOf(conflict).getMessage().toString());
        // Confirming the gender warning saves the session anyway.
        conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray saved = DBHelper.getHair3DiagList(app, userId);
        assertEquals(1, saved.length());
        // One saved record holding the four measured items: hair loss, pore, thickness and
        // cuticle.
        assertEquals(4, new JSONArray(saved.getJSONObject(0).getString("diagnosis_data")).length());

        // Re-opened from the customer's history.
        CustomerListActivity crm = TestRig.follow(d);
        customers = (ListView) crm.findViewById(R.id.customer_list);
        customers.getAdapter().getView(0, null, customers).performClick();
        ListView history = (ListView) crm.getCustomerLayout().findViewById(R.id.customer_diagnosis_list);
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        DiagnosisActivity reopened = TestRig.follow(crm);
        waitFor(() -> reopened.mItems != null);
        assertEquals(5057, reopened.mItems[0].getResultValue());
        // The temporal hair-loss picture is restored as a diagnosis file when the session reopens.
        assertTrue(new File(Define.getDiagFile("HairLoss_temporal")).exists());
        assertEquals(width, reopened.mItems[2].getResultValue());
        assertEquals(string(R.string.CuticleStatusResult3_1), text(reopened.mItems[3], R.id.diagnosis_result_text));
        // The cuticle is marked as diagnosed, not only its text restored.
        assertTrue(reopened.mItems[3].isDiagnosised());
        reopened.findViewById(R.id.btn_show_result).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) reopened.findViewById(R.id.result_layout)).getChildAt(0).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thicknessIsTheWidthBetweenTwoMarkedPointsAtTheLensCalibration() {
        DiagnosisActivity d = open(home(), R.id.home_hair2_icon);
        DiagnosisBundle thickness = page(d, 5);
        // Sets the lens calibration through a camera query before the shot, at 0.002 mm a pixel.
        CameraData.getInstance().getCameraInstance().doQuery("SET_VAR:HAIR202_MAGCAL,0.0020", false);
        shoot(thickness);
        // The hair's 33 pixels at 0.002 mm each.
        assertEquals("0.066", markThickness(thickness, R.id.gesture_view_202));
        // The result line repeats the width with its unit.
        assertEquals("0.066 mm", text(thickness, R.id.diagnosis_result_sub_result));
        assertEquals(12, thickness.getResultValue());
        assertEquals(5, thickness.getCurrentModeLevel());
        // The saved diagnosis picture keeps the scalp's full 640-pixel width.
        Bitmap marked = BitmapFactory.decodeFile(thickness.getDiagFileName());
        assertEquals(640, marked.getWidth());
        // The hair's two edges, traced along it, are drawn in red.
        for (int x : new int[] { 463, 496 }) {
            int edge = marked.getPixel(x, 235);
            assertTrue(Color.red(edge) > 150 && Color.green(edge) < 100);
        }

        // A calibration past 0.0025 mm is not believed: 0.001875 mm a pixel.
        CameraData.getInstance().getCameraInstance().doQuery("SET_VAR:HAIR202_MAGCAL,0.0030", false);
        shoot(thickness);
        // Re-shot so the new calibration applies: 33 pixels at 0.001875 mm is 0.061875, shown
        // rounded as 0.062.
        assertEquals("0.062", markThickness(thickness, R.id.gesture_view_202));
        // The thinner width drops the mode level from 5 to 4.
        assertEquals(4, thickness.getCurrentModeLevel());
    }
}
