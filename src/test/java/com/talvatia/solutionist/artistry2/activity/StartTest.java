/*
 * Robolectric tests take the app from the launcher to Home, and each one sets LitePreference
 * values first because they steer that path: the language list on first launch, phone or tablet
 * Home, the permission-denied exit, Home's icons and sliding menu, file cleanup, update and
 * product downloads from a StandInServer, certification and the privacy agreement. Before every
 * test, setUp takes the app from TestRig. After every test, tearDown dismisses the AramDialog and
 * ends the camera. Tests that depend on background work either poll with TestRig.waitFor or idle
 * the main looper before they assert.
 */
package com.talvatia.solutionist.artistry2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.activity.phone.PhoneHomeActivity;
import com.talvatia.solutionist.artistry2.activity.tablet.TabletHomeActivity;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

import standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start as the launcher opens it: permissions, first-run language, running type, Home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A skin device (model letter A) whose company code is a1. */
    static final String SKIN_SERIAL = "a1MABAFC00123X0";

    /**
     * Reassigned in setUp before every test, so no test sees another test's value.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestRig.app();
    }

    @After
    public void tearDown() {
        // AramDialog is reached through getInstance and so is shared, which is why its dialog is
        // dismissed here rather than inside each test.
        AramDialog.getInstance().dismissDialog();
        TestRig.endCamera();
    }

    /**
     * The first launch after a fresh app shows the language list, and several tests below depend
     * on that.
     */
    private ActivityController<MainActivity> launch() {
        return TestRig.launch();
    }

    @Test
    public void firstRunAsksTheLanguageThenOpensHome() {
        // Set to true on purpose: the list still appears, which shows that the first run does not
        // trust this flag.
        LitePreference.setBoolean(app, "LANGUAGE_SELECTED", true);
        ActivityController<MainActivity> main = launch();

        // The first run clears what an earlier install left, so the language is asked again.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The list has nine languages. Picking position 2 stores 2 under LANGUAGE and switches the
        // locale's language to "th", as the next asserts check.
        assertEquals(9, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(2);

        assertEquals(2, LitePreference.getInt(app, "LANGUAGE", 0));
        assertEquals("th", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // After the pick, MainActivity finishes and starts Home with IS_RELOAD_FROM_LANGUAGE set.
        // Home is the phone version because this test keeps the default qualifiers.
        assertTrue(main.get().isFinishing());
        Intent home = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PhoneHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("IS_RELOAD_FROM_LANGUAGE", false));

        // Home is built from the same intent MainActivity sent, so it sees the reload extra.
        PhoneHomeActivity activity = Robolectric.buildActivity(PhoneHomeActivity.class, home).setup().get();
        assertEquals("2.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        // Puts the JVM default locale back to English so the Thai pick does not carry into later
        // tests.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void laterRunsOpenTheTabletHomeWithRunningTypeFromTheDevice() {
        // One full launch, which is then destroyed, uses up the first-run path, so the next launch
        // counts as a later run.
        launch().destroy();
        LitePreference.setBoolean(app, "LANGUAGE_SELECTED", true);
        // The running type 3 asserted below comes from this device record, since this test never
        // writes RUNNING_MODE.
        DeviceInfo device = new DeviceInfo(SKIN_SERIAL, 1, 0, null);
        LitePreference.setCurrentDevice(app, device);

        MainActivity main = launch().get();

        // The sw800dp landscape qualifiers make MainActivity pick the tablet Home.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(TabletHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, WakeLockActivity.getRunningType(app));
        // On start, the current device is also recorded as the previous one.
        assertEquals(SKIN_SERIAL, LitePreference.getPrevDevice(app).getOrgSerialNumber());

        TabletHomeActivity activity = Robolectric.buildActivity(TabletHomeActivity.class, home).setup().get();
        assertNotNull(activity.findViewById(R.id.main_menus));
        // Setting up Home creates the thumbnail folder's .nomedia file and the view folder.
        assertTrue(new File(Define.USER_THUMBNAIL_DIR, ".nomedia").exists());
        assertTrue(new File(Define.VIEW_TAKEN_FOLDER).isDirectory());
    }

    @Test
    public void aDeniedPermissionExplainsAndLeaves() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = launch().get();

        // The result is delivered by hand with request code 0, as if the system had answered the
        // permission request.
        main.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA },
                new int[] { PackageManager.PERMISSION_DENIED });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message reused for this denial is NeedWritePermissionInfo, even though the denied
        // permission is CAMERA.
        assertEquals(app.getString(R.string.NeedWritePermissionInfo), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // The activity only finishes once the dismissal has run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /**
     * Builds Home directly, without MainActivity and without an intent, so only the preferences
     * written beforehand shape it.
     */
    private PhoneHomeActivity home() {
        return Robolectric.buildActivity(PhoneHomeActivity.class).setup().get();
    }

    @Test
    public void homeShowsTheRunningTypeAndTheMenu() {
        // Turning GPS off makes Home show the GpsEnableMessage popup.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LitePreference.setInt(app, "RUNNING_MODE", 0);
        LitePreference.setCurrentDevice(app, new DeviceInfo(SKIN_SERIAL, 1, 0, null));
        PhoneHomeActivity activity = home();

        boolean gpsPopup = false;
        // The GPS popup need not be the latest dialog, so every shown dialog is checked.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            gpsPopup |= dialog instanceof AlertDialog && dialog.isShowing()
                    && app.getString(R.string.GpsEnableMessage).equals(shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        assertTrue(gpsPopup);
        ViewGroup icons = activity.findViewById(R.id.home_icon_layout);
        // With a skin device and RUNNING_MODE 0, the skin icon shows and the hair icons stay
        // hidden.
        assertEquals(View.VISIBLE, icons.findViewById(R.id.home_skin_icon).getVisibility());
        assertEquals(View.GONE, icons.findViewById(R.id.home_hair2_icon).getVisibility());

        View menu = activity.getSlidingMenu();
        assertEquals(View.GONE, menu.getVisibility());
        activity.findViewById(R.id.ic_action_menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(menu.findViewById(R.id.main_menu_home).isSelected());
        // Back closes an open sliding menu and reports true, which means the activity stays open.
        assertTrue(activity.backUsedFromSlidingMenu());
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void homeShowsTheHairTypesWithTheHairBackground() {
        // A lens-203 device (model letter F), with the running type 0 that Settings sets for it.
        LitePreference.setCurrentDevice(app, new DeviceInfo("a1MFBAFC00123X0", 1, 0, null));
        LitePreference.setInt(app, "RUNNING_MODE", 0);
        PhoneHomeActivity activity = home();
        // TestRig.mode picks the hair3 icon as the running type before the backgrounds are
        // compared.
        TestRig.mode(activity, R.id.home_hair3_icon);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_hair3_icon).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home_skin_icon).getVisibility());
        assertEquals(R.drawable.home_bg_hair, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.home_bg_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homeCleansTempAndRestoresTheWrinkleSettings() throws Exception {
        // Leaves a stray file in the temp folder and a wrinkle file with WRINKLE_H 3. Opening Home
        // deletes the stray file and rewrites WRINKLE_H to 1.
        new File(Define.TEMP_DIR).mkdirs();
        File leftover = new File(Define.TEMP_DIR, "Pore.jpg");
        leftover.createNewFile();
        new File(Define.ALGO_DIR).mkdirs();
        try (FileOutputStream out = new FileOutputStream(Define.ALGO_DIR + "algo_wrinkle.dat")) {
            out.write("{\"WRINKLE_H\":3,\"WRINKLE_W1\":13}".getBytes());
        }

        home();

        assertFalse(leftover.exists());
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(Define.ALGO_DIR + "algo_wrinkle.dat").toPath()))
                .contains("\"WRINKLE_H\":1"));
    }

    @Test
    public void homeOffersANewerVersionOncePerLaunch() throws Exception {
        // Home shows version 2.0, so a server reporting 2.1 leads to the ProgressUpdate offer.
        StandInServer server = new StandInServer(0, "2.1", null);
        server.start();
        LitePreference.setString(app, "SERVER_ADDRESS", server.getAddress());
        try {
            home();
            TestRig.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.ProgressUpdate)
                    .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            // getBoolean defaults to true here, so reading false proves Home wrote FROM_LAUNCHER
            // false after offering the update once.
            assertFalse(LitePreference.getBoolean(app, "FROM_LAUNCHER", true));
        } finally {
            // Stops the server even when waitFor or the assertion fails.
            server.stop();
        }
    }

    @Test
    public void productDownloadIsOfferedForTheDeviceThatNeedsIt() throws Exception {
        File products = new File(app.getCacheDir(), "products");
        products.mkdirs();
        // The server is given this folder, and the product it serves for the device is built from
        // the JPEG in it.
        TestRig.jpeg(products, "skin_hydration_moisture", 0x3060C0);
        StandInServer server = new StandInServer(0, "2.0", products);
        server.start();
        DeviceInfo current = new DeviceInfo(SKIN_SERIAL, 1, 0, null);
        DeviceInfo other = new DeviceInfo("a1MABAFC00124X0", 1, 0, null);
        // Only `other` is marked as needing an update and given a download URL. `current` has
        // neither.
        other.setNeedUpdate(true);
        other.setDownloadURL(server.getAddress() + "/product/a1MABAFC00124X0.zip");
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        list.add(current);
        list.add(other);
        LitePreference.setDeviceInfoList(app, list);
        PhoneHomeActivity activity = home();
        // Dismisses Home's own startup dialog so that the dialog read below is the download offer.
        AramDialog.getInstance().dismissDialog();

        // Message 1001 carries the list positions to offer. Position 1 in [current, other] is
        // `other`.
        activity.getHandler().obtainMessage(1001, new Integer[] { 1 }).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ProductDownloadPopup), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestRig.waitFor(() -> app.getString(R.string.UpdateComplete).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        server.stop();
        // After the download, the product is unpacked under that device's product root as
        // product_hydration_0.
        assertTrue(new File(ConnectActivity.getProductRootPath("a1MABAFC00124X0"), "product_hydration_0").exists());
    }

    @Test
    public void homeAsksAboutTheCurrentDeviceOnlyWithAutomaticDownload() throws Exception {
        StandInServer server = new StandInServer(0, "2.0", null);
        server.start();
        LitePreference.setString(app, "SERVER_ADDRESS", server.getAddress());
        DeviceInfo device = new DeviceInfo(SKIN_SERIAL, 1, 0, null);
        LitePreference.setDeviceInfoList(app, new ArrayList<DeviceInfo>(java.util.Collections.singletonList(device)));
        LitePreference.setCurrentDevice(app, device);
        // With AUTO_DOWNLOAD off, Home never contacts the server about the device. The 300 ms
        // sleep gives any background work time to run, because an unchanged value cannot be waited
        // for.
        LitePreference.setBoolean(app, "AUTO_DOWNLOAD", false);
        home();
        Thread.sleep(300);
        assertEquals(1, LitePreference.getDeviceInfoList(app).get(0).getCertificationState());

        // Asked, the stand-in server refuses the device, as it refuses every one.
        LitePreference.setBoolean(app, "AUTO_DOWNLOAD", true);
        // FROM_LAUNCHER is set to true again so that the second Home runs its launch-time checks
        // once more.
        LitePreference.setBoolean(app, "FROM_LAUNCHER", true);
        home();
        TestRig.waitFor(() -> LitePreference.getDeviceInfoList(app).get(0).getCertificationState() == 0);
        server.stop();
    }

    /** Home from the app's start, before any camera has connected (none runs here). */
    private HomeActivity homeFromTheStart() {
        // Item 0 is picked from the first-run language list, and TestRig.follow returns the Home
        // that MainActivity started.
        ActivityController<MainActivity> main = launch();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return TestRig.follow(main.get());
    }

    @Test
    public void diagnosisOpensBeforeAnyCameraHasConnected() {
        HomeActivity home = homeFromTheStart();
        home.onMainMenuClick(home.getMainMenuView().findViewById(R.id.main_menu_diagnosis));
        DiagnosisActivity diagnosis = TestRig.follow(home);
        // mItems is filled after the activity opens, so the test waits for it before reading the
        // pages.
        TestRig.waitFor(() -> diagnosis.mItems != null);
        assertEquals(null, LitePreference.getCurrentDevice(app));
        // Each measurement page opens too (a page builds its neighbours).
        for (DiagnosisBundle page : diagnosis.mItems) {
            // For each page, the menu is opened and that page's label is clicked, and then two
            // seconds of main-looper time pass so the page and its neighbours can be built.
            diagnosis.findViewById(R.id.ic_action_diagnosis_menu_toggle).performClick();
            page.getDiagnosisLabel().performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    @Test
    public void homeFromAnotherScreenReturnsToTheHomeUnderIt() {
        HomeActivity home = homeFromTheStart();
        home.onMainMenuClick(home.getMainMenuView().findViewById(R.id.main_menu_view));
        ConnectActivity view = TestRig.follow(home);
        view.onMainMenuClick(view.getMainMenuView().findViewById(R.id.main_menu_home));

        Intent back = shadowOf(view).getNextStartedActivity();
        assertEquals(home.getClass().getName(), back.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings back the Home already on the stack instead of stacking
        // a new one, and View finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(view.isFinishing());
    }

    @Test
    public void certifiedSeaDevicesAgreeToThePrivacyManualOnce() {
        DeviceInfo device = new DeviceInfo(SKIN_SERIAL, 1, 0, null);
        // A certified device with the Thai sub-vendor makes Home open the manual in agree mode.
        device.setSubVendor("Thai");
        LitePreference.setCurrentDevice(app, device);
        PhoneHomeActivity activity = home();

        Intent manual = shadowOf(activity).getNextStartedActivity();
        assertEquals(TermManualAllTimeActivity.class.getName(), manual.getComponent().getClassName());
        assertTrue(manual.getBooleanExtra(TermManualAllTimeActivity.KEY_IS_AGREE_MODE, false));

        TermManualAllTimeActivity terms = Robolectric.buildActivity(TermManualAllTimeActivity.class, manual).setup().get();
        // The final OK stays disabled until the first agreement is clicked.
        assertFalse(terms.findViewById(R.id.privacy_ok).isEnabled());
        terms.findViewById(R.id.privacy_first_ok).performClick();
        terms.findViewById(R.id.privacy_ok).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(terms).getResultCode());

        // The result is handed back to Home, which records IS_MANUAL_OK so the agreement is not
        // asked for again.
        shadowOf(activity).receiveResult(manual, android.app.Activity.RESULT_OK, null);
        assertTrue(LitePreference.getBoolean(app, "IS_MANUAL_OK", false));
    }
}
