/*
 * Runs whole skin diagnosis sessions under Robolectric, each against a StandInCamera that serves a
 * drawn JPEG of skin. Every test goes through openDiagnosis: it launches the app through TestRig,
 * marks the current device as certified and opens the Diagnosis screen. The test then works its
 * pages (DiagnosisBundle) by clicks, camera key presses and touch events. The page, shoot and
 * measure helpers cover the usual path: pick a page and let the pager settle, tap once for the
 * preview and again for the shot, then press the analyse button and wait for a result. Outcomes
 * are read from the shown text views, the SharedData and CameraData singletons, files under Define
 * and DBHelper records.
 */
package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.activity.phone.PhoneDiagnosisActivity;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.camera.StandInCamera;

/**
 * A skin diagnosis session as the app runs it: from the start with a certified skin device record,
 * the stand-in camera serving a photo of skin and the image analysis stand-in scoring it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SkinDiagnosisTest {

    /**
     * Pages that score a photo through the analyse button, in the order the first test measures
     * them; that test saves the shown scores by index and compares them in the same order after
     * reopening. Radiance comes after Melanin because Radiance is refused until Melanin has been
     * measured.
     */
    private static final String[] IMAGE_MODES = {"Melanin", "Radiance", "Pore", "Wrinkle", "Trouble", "Sensitivity"};

    /**
     * A new directory for each test; it holds the skin photo given to StandInCamera.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown; tests also press its keys and set the moisture
     * reading it reports.
     */
    private StandInCamera standIn;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The camera gets a single non-oily photo, so every shot the app takes is that image
        // unless a test overwrites the saved file.
        standIn = new StandInCamera(Collections.singletonList(skin(new File(folder.getRoot(), "skin.jpg"), false)),
                StandInCamera.DEFAULT_SERIAL, StandInCamera.CONTROL_PORT, 0, 0);
        // Started before the app is built, so the camera is already reachable when openDiagnosis
        // waits for a current device.
        standIn.start();
        app = TestRig.app();
    }

    @After
    public void tearDown() throws Exception {
        // Cleanup runs in the reverse order of setUp: the dialog a test left open is dismissed,
        // the app's camera is ended, and only then is StandInCamera stopped.
        AramDialog.getInstance().dismissDialog();
        TestRig.endCamera();
        standIn.stop();
    }

    /** Skin with brown spots, red spots, pores, a shine and two lines; oily adds a shining patch. */
    private static File skin(File file, boolean oily) throws Exception {
        // 640 by 480 RGB; every shape drawn below lies inside this area.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE0B090));
        // The background fill covers the whole image, so every pixel that is not part of a shape
        // has this one colour.
        g.fillRect(0, 0, 640, 480);
        g.setColor(new Color(0x8A5A3A));
        g.fillOval(60, 60, 40, 30);
        g.fillOval(400, 300, 30, 30);
        g.setColor(new Color(0xF03030));
        g.fillOval(200, 100, 20, 20);
        g.fillOval(500, 80, 16, 16);
        g.setColor(new Color(0x9A7050));
        for (int i = 0; i < 12; i++) {
            // Twelve 5-pixel dots, 40 pixels apart on the row y = 400, from x = 100 to x = 540.
            g.fillOval(100 + i * 40, 400, 5, 5);
        }
        g.setColor(Color.WHITE);
        g.fillOval(300, 200, 20, 12);
        if (oily) {
            // The colour is still white from the shine, so the top-left quarter (320 by 240) turns
            // white and covers the spots at (60,60) and (200,100). The two lines are drawn
            // afterwards and stay visible.
            g.fillRect(0, 0, 320, 240);
        }
        g.setColor(new Color(0xA07050));
        g.drawLine(50, 250, 350, 230);
        g.drawLine(60, 270, 340, 260);
        g.dispose();
        // JPEG is lossy, so the pixel colours in the file are close to the drawn ones but not
        // exact.
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * Starts the app, records the connected camera as a certified device of the given sub-vendor
     * (the licence check is not passed, it is stood behind), and opens Diagnosis from the menu.
     */
    private <T extends DiagnosisActivity> T openDiagnosis(String subVendor) {
        // Launching shows an alert dialog; its first item is chosen before following the switch to
        // HomeActivity.
        ActivityController<MainActivity> main = TestRig.launch();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        HomeActivity home = TestRig.follow(main.get());
        // Waits until LitePreference holds a current device, because the edits below change that
        // record.
        waitFor(() -> LitePreference.getCurrentDevice(app) != null);
        DeviceInfo device = LitePreference.getCurrentDevice(app);
        // The edited record is written both as the current device and as the only entry in the
        // device list, so either lookup sees certification state 1 and the given sub-vendor.
        device.setCertificationState(1);
        device.setSubVendor(subVendor);
        LitePreference.setCurrentDevice(app, device);
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        list.add(device);
        LitePreference.setDeviceInfoList(app, list);
        // RUNNING_MODE is set to 0 before the menu opens the Diagnosis screen.
        LitePreference.setInt(app, "RUNNING_MODE", 0);
        home.onMainMenuClick(home.findViewById(R.id.main_menu_diagnosis));
        // T is inferred from the caller's variable: the phone-sized default gives
        // PhoneDiagnosisActivity, and the tablet test asks for DiagnosisHighVersionActivity. A
        // mismatch fails with a ClassCastException at the caller.
        T diagnosis = TestRig.follow(home);
        // mItems is filled after the activity starts; page and every test read it, so nothing runs
        // before it is set.
        waitFor(() -> diagnosis.mItems != null);
        return diagnosis;
    }

    private PhoneDiagnosisActivity openDiagnosis() {
        return openDiagnosis("Korea");
    }

    /** Moves the pager's scroll to its end, as a device's frames would. */
    private static void settle(DiagnosisActivity d) {
        // 100 steps of 20 ms move the main looper 2 seconds ahead. Calling computeScroll after
        // each step advances the pager's scroll, so getCurrentItem reports the target page.
        ViewPager pager = d.findViewById(R.id.diagnosis_pager);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    private static int current(DiagnosisActivity d) {
        // Index of the page on screen, compared with page positions and with
        // DiagnosisBundle.getIndex.
        return ((ViewPager) d.findViewById(R.id.diagnosis_pager)).getCurrentItem();
    }

    /** Opens a measurement by its label, from the phone's label menu or the tablet's list. */
    private static DiagnosisBundle page(DiagnosisActivity d, String mode) {
        // Linear search by mode name; the first match is used, and a name with no page throws an
        // AssertionError that carries the name.
        for (DiagnosisBundle b : d.mItems) {
            if (b.getModeName().equals(mode)) {
                if (d instanceof PhoneDiagnosisActivity) {
                    // On the phone the labels sit in a menu, which has to be toggled open before a
                    // label can be clicked.
                    d.findViewById(R.id.ic_action_diagnosis_menu_toggle).performClick();
                }
                b.getDiagnosisLabel().performClick();
                // Settling here means callers can check current(d) or click inside the page at
                // once.
                settle(d);
                return b;
            }
        }
        throw new AssertionError(mode);
    }

    private static void click(DiagnosisBundle b, int id) {
        // The id is looked up inside this page's own view, so the same id on another page is never
        // clicked.
        b.getView().findViewById(id).performClick();
    }

    /** Taps the photo area for the preview and again for the shot, which is saved as name. */
    private static void shoot(DiagnosisBundle b, int id, String name) {
        // The first tap shows the preview and the second takes the shot. The wait requires the
        // preview to close and the original file named name to exist under Define.
        click(b, id);
        waitFor(() -> CameraData.getInstance().isPreviewVisible());
        click(b, id);
        waitFor(() -> !CameraData.getInstance().isPreviewVisible() && new File(Define.getOrgFile(name)).exists());
    }

    private static void measure(DiagnosisBundle b) {
        // The photo is saved under the page's mode name, which measure relies on for every mode.
        shoot(b, R.id.diagnosis_start, b.getModeName());
        click(b, R.id.diagnosis_btn);
        // A non-null result value marks the analysis as done.
        waitFor(() -> b.getResultValue() != null);
        // the radiance sweep shows its result when it ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static String shown(DiagnosisBundle b, int id) {
        // Reads the percent_text inside the given container, so one helper serves the moisture,
        // sebum, elasticity and progress views.
        return ((TextView) b.getView().findViewById(id).findViewById(R.id.percent_text)).getText().toString();
    }

    private static int sebum(String zone) {
        // Reads the stored score under MODE_SEBUM_ plus "U" or "T"; the tests treat 0 as no score
        // yet.
        return SharedData.getInstance().getResultValueInt("MODE_SEBUM_" + zone);
    }

    /** Presses a camera button and waits for its effect. */
    private void key(String name, BooleanSupplier effect) {
        // The key goes to the camera, and the app reacts asynchronously, so the caller's condition
        // is polled with waitFor.
        standIn.sendKey(name);
        waitFor(effect);
    }

    private static void idle() {
        // Runs the main-looper tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // The dialog AramDialog holds at the moment; the cast fails if it is not an AlertDialog.
        return (AlertDialog) AramDialog.getInstance().mDialog;
    }

    private static List<Integer> checked(DiagnosisBundle question) {
        List<Integer> ids = new ArrayList<Integer>();
        // Scans view ids 11 to 174 inclusive, which covers every answer id used here (11 to 171).
        // An answer counts as checked when its tag is Boolean.TRUE, and the ids come out in
        // ascending order.
        for (int id = 11; id <= 174; id++) {
            View answer = question.getView().findViewById(id);
            if (answer != null && Boolean.TRUE.equals(answer.getTag())) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Picks the first customer on the list that the intent opens, as its caller receives it. */
    private static void chooseCustomer(DiagnosisActivity d, Intent choose) throws Exception {
        @SuppressWarnings("unchecked")
        Class<CustomerListActivity> cls = (Class<CustomerListActivity>) Class.forName(choose.getComponent().getClassName());
        // setup takes the activity through create, start and resume; idle then lets its list fill.
        CustomerListActivity list = Robolectric.buildActivity(cls, choose).setup().get();
        idle();
        ((ListView) list.findViewById(R.id.customer_list)).getChildAt(0).performClick();
        // Hands the list's result code and data back to the diagnosis activity as the answer to
        // its own request.
        shadowOf(d).receiveResult(choose, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    private int addCustomer() {
        // The only customer added, so she is always the first row of the customer list. The id
        // comes back as a long and is cast to int.
        return (int) DBHelper.addUser(app, "", "Ann", "Lee", "Ann Lee", 30, 1, "ann@example.com", "", -1, "", 0, "2026-12-01 10:00:00");
    }

    @Test
    public void aGuestSessionIsMeasuredSummarisedSavedToACustomerAndReopenedWithTheSameScores() throws Exception {
        PhoneDiagnosisActivity d = openDiagnosis();
        int userId = addCustomer();
        d.findViewById(R.id.select_age).performClick();
        // The third age item sets the age to 30, as the next assertion shows.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals(30, SharedData.getInstance().getAgeValue());

        // Page 0 is the questionnaire. Answers 11 and 12 are picked before ok, then 42, and next
        // moves on.
        DiagnosisBundle question = d.mItems[0];
        click(question, 11);
        click(question, 12);
        click(question, R.id.ok_btn);
        click(question, 42);
        click(question, R.id.btn_next);
        settle(d);
        // Next lands on page 1, the Hydration page.
        assertEquals(1, current(d));

        DiagnosisBundle hydration = d.mItems[1];
        // Hydration is read from the probe, with no photo taken.
        click(hydration, R.id.moisture_diagnosis_start);
        waitFor(() -> hydration.getResultValue() != null);
        // idle 50000, touch 30000: (50 - 30) x 1.6875 mapped to 74
        assertEquals("74", shown(hydration, R.id.moisture_value));

        DiagnosisBundle sebum = page(d, "Sebum");
        // The U-zone is shot before the T-zone, as in the key-driven sebum test.
        shoot(sebum, R.id.uzone_diagnosis_start, "Sebum_U");
        shoot(sebum, R.id.tzone_diagnosis_start, "Sebum_T");
        click(sebum, R.id.diagnosis_btn);
        // Waits on the T-zone score; the comparison below then checks that both stored scores
        // match the two shown values.
        waitFor(() -> sebum("T") != 0);
        assertEquals(sebum("U") + "/" + sebum("T"), shown(sebum, R.id.uzone_value) + "/" + shown(sebum, R.id.tzone_value));
        assertTrue(sebum("U") > 1);

        List<String> scores = new ArrayList<String>();
        for (String mode : IMAGE_MODES) {
            DiagnosisBundle b = page(d, mode);
            measure(b);
            // Each score must be above 1 and be the value shown on the page; the shown text is
            // kept for the reopened session.
            assertTrue(mode, (Integer) b.getResultValue() > 1);
            assertEquals(mode, b.getResultValue().toString(), shown(b, R.id.progress_value));
            scores.add(shown(b, R.id.progress_value));
        }
        // Each photo is saved as one JPEG: its first end marker (FF D9) ends the file.
        for (String name : new String[] {"Sebum_U", "Sebum_T", "Pore"}) {
            // ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset. A marker
            // found at length - 2 means nothing follows the first FF D9.
            byte[] saved = Files.readAllBytes(new File(Define.getOrgFile(name)).toPath());
            assertEquals(name, saved.length - 2, new String(saved, StandardCharsets.ISO_8859_1).indexOf("\u00FF\u00D9"));
        }

        d.findViewById(R.id.btn_show_result).performClick();
        // 100 ms of looper time lets the result layout appear before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View result = d.findViewById(R.id.result_layout);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(String.valueOf(sebum("T")), ((TextView) result.findViewById(R.id.result_tzone_result_text)).getText().toString());
        ((ViewPager) result.findViewById(R.id.result_view_pager)).setCurrentItem(2, false);
        result.findViewById(R.id.save_and_close).performClick();
        // Saving to a registered customer opens the customer list for a result; chooseCustomer
        // picks Ann Lee.
        dialog().findViewById(R.id.save_as_register).performClick();
        chooseCustomer(d, shadowOf(d).getNextStartedActivityForResult().intent);
        // Exactly one skin diagnosis record now belongs to the customer.
        assertEquals(1, DBHelper.getSkinDiagList(app, userId).length());

        HomeActivity home = TestRig.follow(d);
        home.onMainMenuClick(home.findViewById(R.id.main_menu_crm));
        CustomerListActivity crm = TestRig.follow(home);
        idle();
        ((ListView) crm.findViewById(R.id.customer_list)).getChildAt(0).performClick();
        idle();
        ListView history = (ListView) crm.findViewById(R.id.customer_diagnosis_list);
        // The first history row is the record just saved, since it is the customer's only one.
        history.performItemClick(history.getChildAt(0), 0, 0);
        PhoneDiagnosisActivity past = TestRig.follow(crm);
        waitFor(() -> past.mItems != null);

        // The reopened session restores the answers 11, 12 and 42 and the same hydration, sebum
        // and photo scores.
        assertEquals(List.of(11, 12, 42), checked(past.mItems[0]));
        assertEquals("74", shown(page(past, "Hydration"), R.id.moisture_value));
        DiagnosisBundle pastSebum = page(past, "Sebum");
        assertEquals(sebum("U") + "/" + sebum("T"), shown(pastSebum, R.id.uzone_value) + "/" + shown(pastSebum, R.id.tzone_value));
        // Scores are matched by index because the list was filled in IMAGE_MODES order.
        for (int i = 0; i < IMAGE_MODES.length; i++) {
            DiagnosisBundle b = page(past, IMAGE_MODES[i]);
            assertEquals(IMAGE_MODES[i], scores.get(i), shown(b, R.id.progress_value));
            // a past diagnosis takes no new photos
            click(b, R.id.diagnosis_start);
            assertFalse(CameraData.getInstance().isPreviewVisible());
        }
    }

    @Test
    public void radianceIsRefusedBeforeMelaninAndClearedByANewMelaninShot() throws Exception {
        PhoneDiagnosisActivity d = openDiagnosis();
        DiagnosisBundle radiance = page(d, "Radiance");
        // Radiance before any Melanin measurement shows the PerformMelaninAnalysis message and no
        // preview.
        click(radiance, R.id.diagnosis_start);
        assertEquals(app.getString(R.string.PerformMelaninAnalysis), shadowOf(dialog()).getMessage().toString());
        assertFalse(CameraData.getInstance().isPreviewVisible());
        dialog().dismiss();

        DiagnosisBundle melanin = page(d, "Melanin");
        measure(melanin);
        radiance = page(d, "Radiance");
        measure(radiance);
        assertEquals(View.VISIBLE, radiance.getDiagnosisLabel().findViewById(R.id.ic_complete).getVisibility());
        // Right after measuring, the extern value is 0.5.
        assertEquals(0.5, radiance.getExternResultValue(), 0);

        // a long press moves the red line; dragged past the photo it stops at the edge
        View cover = radiance.getView().findViewById(R.id.camera_image_cover);
        // All three events share the down time t.
        long t = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holds the press for 1.6 s of wall time before the move, which makes it a long press.
        Thread.sleep(1600);
        // Dragging 50 pixels below the cover's height clamps the value at 1.0, within 0.01.
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, cover.getHeight() + 50, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, cover.getHeight() + 50, 0));
        assertEquals(1.0, radiance.getExternResultValue(), 0.01);

        melanin = page(d, "Melanin");
        // Only a new Melanin shot is taken, no analysis: it clears Radiance's result and removes
        // its original photo.
        shoot(melanin, R.id.diagnosis_start, "Melanin");
        assertNull(radiance.getResultValue());
        assertFalse(new File(Define.getOrgFile("Radiance")).exists());
    }

    @Test
    public void theQuestionnaireKeepsUpToThreeFirstAnswersAndOneForEachOtherQuestion() throws Exception {
        PhoneDiagnosisActivity d = openDiagnosis();
        int userId = addCustomer();
        DiagnosisBundle question = d.mItems[0];
        // The fourth first-question answer (17) is refused with the AnswerLimited toast, which
        // leaves 11, 13 and 15.
        for (int id : new int[] {11, 13, 15, 17}) {
            click(question, id);
        }
        assertEquals(app.getString(R.string.AnswerLimited), ShadowToast.getTextOfLatestToast());
        // Clicking 13 again unchecks it, leaving 11 and 15.
        click(question, 13);
        // Answer 41 does not exist until ok is pressed.
        assertNull(question.getView().findViewById(41));
        click(question, R.id.ok_btn);
        // After ok the container holds 1 + 17 children.
        assertEquals(1 + 17, ((ViewGroup) question.getView().findViewById(R.id.question_container)).getChildCount());
        // Picking 43 after 41 replaces it, since only one answer is kept per other question, which
        // gives "11,15,43".
        click(question, 41);
        click(question, 43);
        assertEquals("11,15,43", question.getResultValue());

        // picking the customer keeps the answers and the questions
        d.findViewById(R.id.user_info_picture).performClick();
        chooseCustomer(d, shadowOf(d).getNextStartedActivityForResult().intent);
        assertEquals("Ann Lee", ((TextView) d.findViewById(R.id.user_info_name)).getText().toString());
        assertEquals(List.of(11, 15, 43), checked(question));
        // An answer picked after the customer is chosen is appended to the kept ones.
        click(question, 171);
        assertEquals("11,15,43,171", question.getResultValue());
        // The chosen customer's id is stored in the customer info under user_id.
        assertEquals(userId, d.getCustomerInfo().getInt("user_id"));
    }

    @Test
    public void keysAndButtonsDriveEachPhotoMeasurement() throws Exception {
        PhoneDiagnosisActivity d = openDiagnosis();
        // UP from page 0 goes to the last page, and DOWN returns to page 0.
        key("UP", () -> current(d) == d.mItems.length - 1);
        key("DOWN", () -> current(d) == 0);

        DiagnosisBundle pore = page(d, "Pore");
        // CAMERA opens the preview and cancel closes it. Two more CAMERA presses open it and take
        // the shot, and MODE runs the analysis.
        key("CAMERA", () -> CameraData.getInstance().isPreviewVisible());
        click(pore, R.id.preview_cancel_button);
        assertFalse(CameraData.getInstance().isPreviewVisible());
        key("CAMERA", () -> CameraData.getInstance().isPreviewVisible());
        key("CAMERA", () -> new File(Define.getOrgFile("Pore")).exists() && !CameraData.getInstance().isPreviewVisible());
        key("MODE", () -> pore.getResultValue() != null);
        assertEquals(app.getString(R.string.Complete), ((TextView) pore.getView().findViewById(R.id.diagnosis_state)).getText().toString());

        // The toggle switches the photo view, and the state text changes from Complete to
        // TakenImage.
        click(pore, R.id.toggle_img_btn);
        assertEquals(app.getString(R.string.TakenImage), ((TextView) pore.getView().findViewById(R.id.diagnosis_state)).getText().toString());
        click(pore, R.id.compare_btn);
        idle();
        View compare = d.findViewById(R.id.compare_layout);
        assertEquals(View.VISIBLE, compare.getVisibility());
        // The compare view pages through 3 items.
        assertEquals(3, ((ViewPager) compare.findViewById(R.id.compare_pager)).getAdapter().getCount());
        // Back closes the compare layout instead of leaving the activity.
        d.onBackPressed();
        assertEquals(View.GONE, compare.getVisibility());

        // with automatic analysis the shot is analysed at once
        LitePreference.setBoolean(app, "USE_AUTO_ANALYSIS", true);
        DiagnosisBundle wrinkle = page(d, "Wrinkle");
        click(wrinkle, R.id.diagnosis_start);
        waitFor(() -> CameraData.getInstance().isPreviewVisible());
        click(wrinkle, R.id.diagnosis_start);
        waitFor(() -> wrinkle.getResultValue() != null);
        assertEquals(wrinkle.getResultValue().toString(), shown(wrinkle, R.id.progress_value));
    }

    @Test
    public void theProbeReadsHydrationAndElasticityAndReportsItsErrors() throws Exception {
        PhoneDiagnosisActivity d = openDiagnosis();
        DiagnosisBundle hydration = page(d, "Hydration");
        // A moisture reading of -2 gives the TimeoutCheckMoisture toast, and -1 gives the
        // InitError toast; neither sets a result.
        standIn.setMoisture(-2);
        click(hydration, R.id.moisture_diagnosis_start);
        waitFor(() -> app.getString(R.string.TimeoutCheckMoisture).equals(ShadowToast.getTextOfLatestToast()));
        standIn.setMoisture(-1);
        click(hydration, R.id.moisture_diagnosis_start);
        waitFor(() -> app.getString(R.string.InitError).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(hydration.getResultValue());
        // A reading of 49000 shows 10 with the HydrationDry verdict.
        standIn.setMoisture(49000);
        click(hydration, R.id.moisture_diagnosis_start);
        waitFor(() -> hydration.getResultValue() != null);
        assertEquals("10", shown(hydration, R.id.moisture_value));
        TextView verdict = hydration.getView().findViewById(R.id.diagnosis_result_sub_title);
        assertEquals(app.getString(R.string.HydrationDry), verdict.getText().toString());

        DiagnosisBundle elasticity = page(d, "Elasticity");
        // A reading of 20000 on the Elasticity page stores 98.
        standIn.setMoisture(20000);
        click(elasticity, R.id.moisture_diagnosis_start);
        waitFor(() -> elasticity.getResultValue() != null);
        assertEquals(98, elasticity.getResultValue());
        // shown less half a point a year past twenty
        d.findViewById(R.id.select_age).performClick();
        // Shown 88 is 98 less 10 points; at half a point a year that is 20 years past twenty, so
        // the fourth age item gives 40.
        shadowOf(dialog()).clickOnItem(3);
        assertEquals("88", shown(elasticity, R.id.elasticy_value));
    }

    @Test
    public void sebumTakesTheUZoneThenTheTZoneAndScoresEach() throws Exception {
        PhoneDiagnosisActivity d = openDiagnosis();
        DiagnosisBundle sebum = page(d, "Sebum");
        // For each zone, CAMERA opens the preview and CAMERA again saves the photo under that
        // zone's name.
        for (String zone : new String[] {"Sebum_U", "Sebum_T"}) {
            key("CAMERA", () -> CameraData.getInstance().isPreviewVisible());
            key("CAMERA", () -> new File(Define.getOrgFile(zone)).exists() && !CameraData.getInstance().isPreviewVisible());
        }
        // the T-zone photo shines more
        skin(new File(Define.getOrgFile("Sebum_T")), true);
        key("MODE", () -> sebum("T") != 0);
        assertTrue(sebum("T") > sebum("U"));
        assertEquals(sebum("U") + "/" + sebum("T"), shown(sebum, R.id.uzone_value) + "/" + shown(sebum, R.id.tzone_value));
        // Analysis writes a result image for each zone under Define.getDiagFile.
        assertTrue(new File(Define.getDiagFile("Sebum_U")).exists() && new File(Define.getDiagFile("Sebum_T")).exists());
    }

    @Test
    public void aResultItemLeadsBackToItsMeasurement() throws Exception {
        PhoneDiagnosisActivity d = openDiagnosis();
        DiagnosisBundle trouble = page(d, "Trouble");
        measure(trouble);
        // Switches to the Question page before MODE; the wait then expects the result layout to
        // show.
        page(d, "Question");
        View result = d.findViewById(R.id.result_layout);
        key("MODE", () -> result.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping the acne result offers MoveDiagnosisScreen as the first list item. Choosing it
        // closes the result layout and moves the pager to Trouble's index.
        result.findViewById(R.id.result_acne).performClick();
        assertEquals(app.getString(R.string.MoveDiagnosisScreen), dialog().getListView().getAdapter().getItem(0));
        shadowOf(dialog()).clickOnItem(0);
        idle();
        assertEquals(View.GONE, result.getVisibility());
        assertEquals(trouble.getIndex(), current(d));
    }

    @Test
    public void leavingAsksAGuestAndConfirmsForACustomer() throws Exception {
        PhoneDiagnosisActivity d = openDiagnosis();
        int userId = addCustomer();
        measure(page(d, "Pore"));
        // As a guest, the home menu asks first; cancel keeps the activity open.
        d.onMainMenuClick(d.findViewById(R.id.main_menu_home));
        dialog().findViewById(R.id.cancel).performClick();
        assertFalse(d.isFinishing());

        d.findViewById(R.id.user_info_picture).performClick();
        chooseCustomer(d, shadowOf(d).getNextStartedActivityForResult().intent);
        d.onMainMenuClick(d.findViewById(R.id.main_menu_home));
        // With a customer chosen, leaving asks the SaveQuestionRegiteredUser question; positive
        // saves and finishes.
        assertEquals(app.getString(R.string.SaveQuestionRegiteredUser), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // diagnosis_data is a JSON array kept as a string. Its first entry is Pore, and its
        // DiagImagePath is relative to the customer's folder under USER_IMAGE_DIR.
        JSONArray saved = new JSONArray(DBHelper.getSkinDiagList(app, userId).getJSONObject(0).getString("diagnosis_data"));
        assertEquals("Pore", saved.getJSONObject(0).getString("Name"));
        String folder = Define.USER_IMAGE_DIR + userId + "/";
        assertTrue(new File(folder + saved.getJSONObject(0).getString("DiagImagePath")).exists());
        assertTrue(d.isFinishing());
    }

    @Test
    public void aGuestCanLeaveWithoutSaving() throws Exception {
        PhoneDiagnosisActivity d = openDiagnosis();
        int userId = addCustomer();
        measure(page(d, "Pore"));
        d.onMainMenuClick(d.findViewById(R.id.main_menu_home));
        // do_not_save finishes the activity without writing any record for the customer.
        dialog().findViewById(R.id.do_not_save).performClick();
        assertTrue(d.isFinishing());
        assertEquals(0, DBHelper.getSkinDiagList(app, userId).length());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aChinaTabletListsNoSensitivityAndMovesByLabel() throws Exception {
        // The tablet configuration with the China sub-vendor gives DiagnosisHighVersionActivity.
        DiagnosisHighVersionActivity d = openDiagnosis("China");
        List<String> modes = new ArrayList<String>();
        for (DiagnosisBundle b : d.mItems) {
            modes.add(b.getModeName());
        }
        // Nine pages in this order, with no Sensitivity page.
        assertEquals(List.of("Question", "Hydration", "Sebum", "Pore", "Melanin", "Radiance", "Elasticity", "Wrinkle", "Trouble"), modes);
        DiagnosisBundle pore = page(d, "Pore");
        // On the tablet the label is clicked straight from the list without a menu toggle; it
        // moves the pager to Pore at index 3.
        assertEquals(3, current(d));
        measure(pore);
        assertEquals(pore.getResultValue().toString(), shown(pore, R.id.progress_value));
    }
}
