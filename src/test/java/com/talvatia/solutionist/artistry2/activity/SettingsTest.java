/*
 * Runs Settings end to end under Robolectric, from MainActivity through Home to SettingActivity
 * panels. A StandInCamera and a StandInServer are started fresh for each test. start launches the
 * app, picks a language, points SERVER_ADDRESS at the server and waits for the camera to be
 * recorded as the current device. certify then marks that device certified, with a sub-vendor, a
 * download URL and a running mode. Tests reach panels through menu and settings, answer dialogs
 * held by the AramDialog singleton, and check preferences, files, values the camera received and
 * what the next screen shows.
 */
package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.camera.StandInCamera;
import standin.server.StandInServer;

/**
 * Settings as a user reaches it from the app's start, with the stand-in camera (its HTTP on port
 * 80, where the app reads the access-point list) and the stand-in vendor server running.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A second serial, stored beside the connected camera's device so one of two devices can be
     * deleted.
     */
    private static final String OTHER_SERIAL = "a1MABAFC00124X0";

    /**
     * A per-test folder holding the camera's picture, the server's products and gallery picks.
     * JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The fields below are set in setUp and start and read by the tests and helpers.
     */
    private Application app;
    private StandInCamera camera;
    private StandInServer server;
    private File products;
    /**
     * Set by start to the screen MainActivity leads to. menu and settings begin from it.
     */
    private ConnectActivity home;

    @Before
    public void setUp() throws Exception {
        app = TestRig.app();
        // The products folder is handed to the server. It holds one picture named by its product
        // key, which the download tests fetch.
        products = folder.newFolder("products");
        TestRig.jpeg(products, "skin_hydration_moisture", 0x3060C0);
        // The camera gets a one-picture list, its default serial and control port, and HTTP on
        // port 80.
        camera = new StandInCamera(Collections.singletonList(TestRig.jpeg(folder.getRoot(), "c.jpg", 0x808080)),
                StandInCamera.DEFAULT_SERIAL, StandInCamera.CONTROL_PORT, 80, 0);
        camera.start();
        // The server reports version "2.1", newer than the app's "2.0" shown in About, so an
        // update check finds an update. Built on port 0, it is reached only through getAddress.
        server = new StandInServer(0, "2.1", products);
        server.start();
    }

    /**
     * Clean-up runs even after a failure, so no server keeps its port for the next test.
     */
    @After
    public void tearDown() throws Exception {
        AramDialog.getInstance().dismissDialog();
        TestRig.endCamera();
        camera.stop();
        server.stop();
        // The language test switches the app to Vietnamese, so the default locale is set back to
        // English for the next test.
        Locale.setDefault(Locale.ENGLISH);
    }

    private void start() {
        // Item 0 of the first-run language list.
        start(0);
    }

    /** The app from its start: first-run language, Home, the camera connected and recorded. */
    private void start(int language) {
        ActivityController<MainActivity> main = TestRig.launch();
        // The language list is the first dialog MainActivity shows. The chosen index becomes the
        // app's language; item 1 gives the Korean labels checked in the language test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(language);
        home = TestRig.follow(main.get());
        // The server address is stored once Home is reached, before any Settings panel reads it.
        LitePreference.setString(app, "SERVER_ADDRESS", server.getAddress());
        // The camera connects asynchronously, so the test waits until a current device is stored.
        // certify reads the first stored device next.
        waitFor(() -> LitePreference.getCurrentDevice(app) != null);
    }

    /** Behind the licence check: the camera's record certified, as test code stores it. */
    private DeviceInfo certify(String subVendor, int runningType) {
        // Edits the first stored device and saves both the list and the current device. Otherwise
        // the device list and the current device would disagree.
        ArrayList<DeviceInfo> list = LitePreference.getDeviceInfoList(app);
        DeviceInfo device = list.get(0);
        device.setCertificationState(1);
        device.setSubVendor(subVendor);
        // The package URL is the server's /product/ path plus the device's original serial and
        // ".zip".
        device.setDownloadURL(server.getAddress() + "/product/" + device.getOrgSerialNumber() + ".zip");
        LitePreference.setDeviceInfoList(app, list);
        LitePreference.setCurrentDevice(app, device);
        // runningType goes into RUNNING_MODE as given. Tests pass 0, 2 or 3.
        LitePreference.setInt(app, "RUNNING_MODE", runningType);
        // Returned so a test can change it further. Such a change reaches the app only once stored
        // again with setDeviceInfoList.
        return device;
    }

    private static <T extends Activity> T menu(ConnectActivity from, int item) {
        // The item is looked up in the main-menu view and passed to the same handler a tap calls.
        // follow then returns the screen that started, typed by the caller.
        from.onMainMenuClick(from.getMainMenuView().findViewById(item));
        return TestRig.follow(from);
    }

    private SettingActivity settings(int panel) {
        // Settings is always opened from the Home that start recorded, even after earlier menu
        // moves.
        SettingActivity settings = menu(home, R.id.main_menu_settings);
        settings.findViewById(panel).performClick();
        return settings;
    }

    private static AlertDialog dialog() {
        // Reads the singleton's current dialog, or null when none has been shown. Tests poll it
        // while an answer comes from the camera or server.
        return (AlertDialog) AramDialog.getInstance().mDialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work posted by the button, such as the next dialog, before
        // the test reads dialog() again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void changingTheLanguageRestartsSettingsInIt() {
        // Language item 1 gives the Korean labels checked next.
        start(1);
        assertEquals("진단", ((TextView) home.getMainMenuView().findViewById(R.id.main_menu_diagnosis)).getText().toString());
        certify(null, 0);
        SettingActivity settings = settings(R.id.setting_general);
        assertEquals("한국어", text(settings, R.id.setting_language));

        settings.findViewById(R.id.setting_language).performClick();
        // Item 8 of the language dialog is Vietnamese, stored as LANGUAGE 8.
        shadowOf(dialog()).clickOnItem(8);

        // Changing the language finishes this Settings screen and starts a new one, which follow
        // returns.
        assertTrue(settings.isFinishing());
        SettingActivity again = TestRig.follow(settings);
        assertEquals(8, LitePreference.getInt(app, "LANGUAGE", 0));
        assertEquals("vi", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The restarted Settings opens on the general panel again, now in Vietnamese.
        assertEquals(View.VISIBLE, again.findViewById(R.id.setting_general_layout).getVisibility());
        assertEquals("Tiếng Việt", text(again, R.id.setting_language));
        assertEquals("Cài đặt chung", ((TextView) again.findViewById(R.id.setting_general).findViewById(R.id.label_title)).getText().toString());
    }

    @Test
    public void aHomeBackgroundIsSetFromTheGalleryAndRemoved() throws Exception {
        start();
        certify(null, 0);
        SettingActivity settings = settings(R.id.setting_general);
        ImageView skin = settings.findViewById(R.id.img_background_skin);
        skin.performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a file URI to a picture in the temporary folder.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestRig.jpeg(folder.getRoot(), "salon.jpg", 0xC08040))));

        // The picked picture is copied to photo_skin under MAIN_ROOT, and background slot 0 keeps
        // the copy's URI rather than the original's.
        File copy = new File(Define.MAIN_ROOT, "ASA2.0/photo_skin");
        assertEquals(Uri.fromFile(copy).toString(), LitePreference.getBackground(app, 0));
        assertTrue(skin.getDrawable() instanceof BitmapDrawable);
        ConnectActivity newHome = menu(settings, R.id.main_menu_home);
        // The new Home shows the background scaled with FIT_CENTER.
        assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) newHome.findViewById(R.id.home_bg_image)).getScaleType());

        settings = menu(newHome, R.id.main_menu_settings);
        settings.findViewById(R.id.setting_general).performClick();
        skin = settings.findViewById(R.id.img_background_skin);
        // A long press opens a menu whose item 0 removes the background. The slot goes back to
        // null, and the view shows home_bg again.
        skin.performLongClick();
        shadowOf(dialog()).clickOnItem(0);
        assertNull(LitePreference.getBackground(app, 0));
        assertEquals(R.drawable.home_bg, shadowOf(skin.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anAnalysisSwitchedOffIsGoneFromTheNextSession() {
        start();
        certify(null, 0);
        SettingActivity settings = settings(R.id.setting_analysis);
        CheckBox pore = settings.findViewById(R.id.check_pore);
        assertTrue(pore.isChecked());
        // Switching pore off, choosing European skin, auto analysis on and the algorithm option
        // are all saved at once, with no confirm step.
        pore.performClick();
        settings.findViewById(R.id.setting_skin_type_european).performClick();
        settings.findViewById(R.id.setting_auto_on).performClick();
        settings.findViewById(R.id.radio_algorithm).performClick();
        assertTrue(LitePreference.getBoolean(app, "USE_AUTO_ANALYSIS", false));
        assertTrue(LitePreference.getBoolean(app, "USE_ALGORITHM", false));

        Activity diagnosis = menu(settings, R.id.main_menu_diagnosis);
        ViewGroup labels = diagnosis.findViewById(R.id.diagnosis_item_list);
        // The diagnosis screen fills its item list after opening, so the test waits for entries
        // before reading names.
        waitFor(() -> labels.getChildCount() > 0);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < labels.getChildCount(); i++) {
            names.add(((TextView) labels.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        assertTrue(names.contains(app.getString(R.string.Melanin)));
        assertFalse(names.contains(app.getString(R.string.Pore)));
        // The skin type chosen in Settings is shown on the next diagnosis screen.
        assertEquals(app.getString(R.string.European), text(diagnosis, R.id.select_skintype));
    }

    @Test
    public void theLastAnalysisOfARunningTypeStaysOn() {
        start();
        certify(null, 2);
        for (int i = 0; i < 3; i++) {
            // With analyses 0 to 2 off for running type 2, the cuticle check, index 3, is the only
            // one left on.
            LitePreference.setUseAnalysis(app, 2, i, false);
        }
        SettingActivity settings = settings(R.id.setting_analysis);
        CheckBox cuticle = settings.findViewById(R.id.check_cuticle_status_203);
        // Turning off the last analysis is refused: the box stays checked, the preference stays
        // true, and a SelectMenuWarning toast appears.
        cuticle.performClick();

        assertTrue(cuticle.isChecked());
        assertTrue(LitePreference.getUseAnalysis(app, 2, 3));
        assertEquals(app.getString(R.string.SelectMenuWarning), ShadowToast.getTextOfLatestToast());
    }

    private static int filterOf(Activity activity) {
        // The filter is a view tagged COLOR_FILTER in the window. Its background must be a
        // ColorDrawable, or the cast fails.
        View overlay = activity.getWindow().getDecorView().findViewWithTag("COLOR_FILTER");
        return ((ColorDrawable) overlay.getBackground()).getColor();
    }

    @Test
    public void aColourFilterTintsTheNextScreen() {
        start();
        certify(null, 0);
        SettingActivity settings = settings(R.id.setting_color_filter);
        View red = settings.findViewById(R.id.color_filter_red);
        red.performClick();

        assertEquals(View.VISIBLE, red.findViewById(R.id.color_filter_checked_icon).getVisibility());
        // Red is stored as colour argb(10, 255, 0, 0), low alpha over the screen. The CRM screen
        // opened next shows the same overlay.
        assertEquals(Color.argb(10, 255, 0, 0), filterOf(settings));
        assertEquals(Color.argb(10, 255, 0, 0), filterOf(menu(settings, R.id.main_menu_crm)));
    }

    @Test
    public void checkingForAnUpdateOffersTheNewerVersion() {
        start();
        certify(null, 0);
        SettingActivity settings = settings(R.id.setting_about);
        assertEquals("2.0", text(settings, R.id.txt_version));
        CheckBox automatic = settings.findViewById(R.id.check_automatic_update);
        // Unchecking automatic update saves AUTO_UPDATE false at once.
        automatic.performClick();
        assertFalse(LitePreference.getBoolean(app, "AUTO_UPDATE", true));

        TextView check = settings.findViewById(R.id.setting_check_update);
        check.performClick();
        // The check runs against the server. When its "2.1" is newer than "2.0", the button text
        // becomes Download.
        waitFor(() -> app.getString(R.string.Download).equals(check.getText().toString()));
        assertEquals(app.getString(R.string.ExistUpdate), text(settings, R.id.txt_version_info));
        check.performClick();
        // A second press opens the store's details page for the app's package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUpdateCheckTellsTheLatestIsInstalledOrTheServerIsUnreachable() throws Exception {
        start();
        certify(null, 0);
        // A server reporting "2.0", the app's own version, with no products. It is stopped in the
        // test itself before the second check.
        StandInServer same = new StandInServer(0, "2.0", null);
        same.start();
        LitePreference.setString(app, "SERVER_ADDRESS", same.getAddress());
        SettingActivity settings = settings(R.id.setting_about);
        View check = settings.findViewById(R.id.setting_check_update);
        check.performClick();
        waitFor(() -> app.getString(R.string.LastVersionInstalled).equals(text(settings, R.id.txt_version_info)));
        // With no update, the button keeps its CheckUpdates text.
        assertEquals(app.getString(R.string.CheckUpdates), text(settings, R.id.setting_check_update));

        same.stop();
        check.performClick();
        // Once that server is stopped, the same check ends in a ConnectionFail toast.
        waitFor(() -> app.getString(R.string.ConnectionFail).equals(ShadowToast.getTextOfLatestToast()));
    }

    private ViewGroup searchNetworks(SettingActivity settings) {
        settings.findViewById(R.id.setting_search_wifi).performClick();
        ViewGroup list = settings.findViewById(R.id.setting_wifi_searched_list);
        // The camera reports two networks, so the list is ready once it holds exactly two rows.
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void theCameraJoinsAScannedNetwork() {
        start();
        certify(null, 0);
        SettingActivity settings = settings(R.id.setting_general);
        ViewGroup list = searchNetworks(settings);
        View salon = list.getChildAt(0);
        View guest = list.getChildAt(1);
        assertEquals("SalonAP", ((TextView) salon.findViewById(R.id.ap_list_item_wifi_name)).getText().toString());
        // The first network is locked and the second open. Only the first shows the lock icon.
        assertEquals(View.VISIBLE, salon.findViewById(R.id.ap_list_item_wifi_lock).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.ap_list_item_wifi_lock).getVisibility());
        // The signal icon uses the three-bar drawable for SalonAP.
        assertEquals(R.drawable.setting_wifi_three, shadowOf(((ImageView) salon.findViewById(R.id.ap_list_item_wifi_power)).getDrawable()).getCreatedFromResId());
        // The connected marker appears after the list is built, so the test waits for it.
        waitFor(() -> salon.findViewById(R.id.ap_list_item_wifi_connected).getVisibility() == View.VISIBLE);

        salon.performClick();
        AlertDialog password = dialog();
        ((EditText) password.findViewById(R.id.setting_wifi_password)).setText("salon-pass");
        // The password dialog leads to a second confirm dialog. Both must be accepted before the
        // camera is told anything.
        press(password, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.ConfirmWifiCombo), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> "SalonAP".equals(camera.getWifiSsid()));
        assertEquals("salon-pass", camera.getWifiPassword());
        // A scanned locked network is sent with encryption psk2.
        assertEquals("psk2", camera.getWifiEncryption());
    }

    @Test
    public void wifiPasswordsAreCheckedAsTheNetworkNeeds() {
        start();
        certify(null, 0);
        SettingActivity settings = settings(R.id.setting_general);
        ViewGroup list = searchNetworks(settings);

        list.getChildAt(0).performClick();
        AlertDialog password = dialog();
        EditText field = password.findViewById(R.id.setting_wifi_password);
        field.setText("1234567");
        // A scanned network's password needs at least eight characters: seven keeps OK disabled,
        // and eight enables it.
        assertFalse(password.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        field.setText("12345678");
        assertTrue(password.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Cancelling sends nothing to the camera.
        press(password, DialogInterface.BUTTON_NEGATIVE);

        // An open network needs none: the code sends "1".
        list.getChildAt(1).performClick();
        // An open network shows only the confirm dialog.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "GuestAP".equals(camera.getWifiSsid()));
        assertArrayEquals(new String[] { "1", "none" }, new String[] { camera.getWifiPassword(), camera.getWifiEncryption() });

        // A network added by hand needs its name, and a password unless it is open.
        settings.findViewById(R.id.setting_add_wifi).performClick();
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.setting_wifi_add_ssid)).setText("BackOffice");
        add.findViewById(R.id.setting_wifi_add_security_wpa).performClick();
        // Choosing WPA without a password keeps OK disabled. The six-character "office" is then
        // accepted here.
        assertFalse(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) add.findViewById(R.id.setting_wifi_add_password)).setText("office");
        press(add, DialogInterface.BUTTON_POSITIVE);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "BackOffice".equals(camera.getWifiSsid()));
        // A network added by hand with WPA is sent as psk, not the psk2 used for scanned networks.
        assertArrayEquals(new String[] { "office", "psk" }, new String[] { camera.getWifiPassword(), camera.getWifiEncryption() });
    }

    @Test
    public void thePowerOffTimerIsSetOnTheCamera() {
        start();
        certify(null, 0);
        SettingActivity settings = settings(R.id.setting_general);
        TextView timer = settings.findViewById(R.id.setting_device_sleep_timer);
        // The timer is enabled only after the camera answers with its value. It then reads 20
        // minutes.
        waitFor(timer::isEnabled);
        assertEquals("20 " + app.getString(R.string.Minutes), timer.getText().toString());

        timer.performClick();
        // Item 1 is one hour, saved as DEVICE_SLEEP 60.
        shadowOf(dialog()).clickOnItem(1);
        String hour = "1 " + app.getString(R.string.Hour);
        waitFor(() -> LitePreference.getInt(app, "DEVICE_SLEEP", 20) == 60 && hour.equals(timer.getText().toString()));

        // The camera kept it: reopened, the panel shows what the camera answers, not the setting.
        LitePreference.setInt(app, "DEVICE_SLEEP", 20);
        settings.findViewById(R.id.setting_general).performClick();
        waitFor(() -> timer.isEnabled() && hour.equals(timer.getText().toString()));
    }

    private ViewGroup devices(SettingActivity settings) {
        return settings.findViewById(R.id.layout_device_list);
    }

    @Test
    public void certifyingADeviceIsRefused() {
        start();
        // Without certify, the connected device is uncertified.
        SettingActivity settings = settings(R.id.setting_device_activation);
        View row = devices(settings).getChildAt(0);
        assertEquals(app.getString(R.string.AuthUndone) + " / " + app.getString(R.string.CurrentConnectDevice),
                ((TextView) row.findViewById(R.id.txt_description)).getText().toString());
        // The connected device's row cannot be checked for deletion.
        assertFalse(row.findViewById(R.id.check).isEnabled());
        TextView action = row.findViewById(R.id.btn_action);
        assertEquals(app.getString(R.string.GetAuth), action.getText().toString());

        action.performClick();
        // The certification request fails with ConnectionFail. The device stays uncertified, and
        // running type 3 leaves the general panel disabled.
        waitFor(() -> dialog() != null && app.getString(R.string.ConnectionFail).equals(message(dialog())));
        assertEquals(0, LitePreference.getCurrentDevice(app).getCertificationState());
        assertEquals(3, ConnectActivity.getRunningType(app));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_device_activation_layout).getVisibility());
        assertFalse(settings.findViewById(R.id.setting_general).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void downloadedProductsShowInTheProductPanel() throws Exception {
        start();
        // Thai is used so the product download controls show.
        DeviceInfo device = certify("Thai", 0);
        File folder = new File(ConnectActivity.getProductRootPath(device.getOrgSerialNumber()));
        folder.mkdirs();
        // A thumbnail already in the serial's product folder before the download runs.
        TestRig.jpeg(folder, "product_hydration_0.thumb", 0x808080);
        SettingActivity settings = settings(R.id.setting_device_activation);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.product_download_container).getVisibility());
        settings.findViewById(R.id.setting_auto_download_off).performClick();
        // Turning auto download off is saved at once. The manual button is used next.
        assertFalse(LitePreference.getBoolean(app, "AUTO_DOWNLOAD", true));
        TextView action = devices(settings).getChildAt(0).findViewById(R.id.btn_action);
        assertEquals(app.getString(R.string.RecommendProductDownload), action.getText().toString());

        action.performClick();
        // The download starts only after its confirm dialog, and a completion message follows.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> app.getString(R.string.ProductDownloadCompleteMessage).equals(message(dialog())));
        settings.findViewById(R.id.setting_product).performClick();
        ImageView moisture = settings.findViewById(R.id.skin_hydration_moisture);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The panel loads every picture before the test lets the camera go.
        waitFor(settings.findViewById(R.id.hair3_cuticlestatus_intensivecare)::hasOnClickListeners);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The shown moisture picture matches the downloaded product_hydration_0.
        assertEquals(BitmapFactory.decodeFile(new File(folder, "product_hydration_0").getPath()).getPixel(0, 0),
                ((BitmapDrawable) moisture.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void aProductDownloadWithoutAPackageOrWithAFailedOneSaysSo() {
        start();
        DeviceInfo device = certify("Thai", 0);
        // A device with no package URL. The list is replaced with just this device, so its row is
        // the first.
        device.setDownloadURL(null);
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>(Collections.singletonList(device));
        LitePreference.setDeviceInfoList(app, list);
        SettingActivity settings = settings(R.id.setting_device_activation);
        devices(settings).getChildAt(0).findViewById(R.id.btn_action).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // With no URL, the answer is NotExistRecommendProduct.
        waitFor(() -> app.getString(R.string.NotExistRecommendProduct).equals(message(dialog())));

        // A URL the server has no package for gives RecommendProductDownloadFailed.
        device.setDownloadURL(server.getAddress() + "/product/none");
        LitePreference.setDeviceInfoList(app, list);
        devices(settings).getChildAt(0).findViewById(R.id.btn_action).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> app.getString(R.string.RecommendProductDownloadFailed).equals(message(dialog())));
    }

    @Test
    public void aDeletedDeviceLosesItsProducts() throws Exception {
        start();
        certify(null, 0);
        ArrayList<DeviceInfo> list = LitePreference.getDeviceInfoList(app);
        // The second device is only stored, never connected. It has its own product folder with
        // one picture.
        list.add(new DeviceInfo(OTHER_SERIAL, 1, 0, null));
        LitePreference.setDeviceInfoList(app, list);
        File folder = new File(ConnectActivity.getProductRootPath(OTHER_SERIAL));
        folder.mkdirs();
        TestRig.jpeg(folder, "skin_hydration_moisture", 0x3060C0);
        SettingActivity settings = settings(R.id.setting_device_activation);

        ((CheckBox) devices(settings).getChildAt(1).findViewById(R.id.check)).setChecked(true);
        settings.findViewById(R.id.setting_delete).performClick();
        assertEquals(app.getString(R.string.AlertDeleteDeviceMessage), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, LitePreference.getDeviceInfoList(app).size());
        // Deleting a device removes its product folder too, and the panel drops its row. Running
        // type 0 is kept from the connected device.
        assertFalse(folder.exists());
        assertEquals(1, devices(settings).getChildCount());
        assertEquals(0, ConnectActivity.getRunningType(app));
    }

    @Test
    public void deletingTheLastConnectedDeviceLeavesRunningType3() throws Exception {
        start();
        certify(null, 0);
        SettingActivity settings = settings(R.id.setting_device_activation);
        // Once the camera stops, the panel shows the one device as disconnected, and only then can
        // its check be set.
        camera.stop();
        waitFor(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED
                && devices(settings).getChildCount() == 1 && devices(settings).getChildAt(0).findViewById(R.id.check).isEnabled());

        ((CheckBox) devices(settings).getChildAt(0).findViewById(R.id.check)).setChecked(true);
        settings.findViewById(R.id.setting_delete).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // Deleting the last device clears both the current and previous device. Running type 3
        // then disables the general panel.
        assertNull(LitePreference.getCurrentDevice(app));
        assertNull(LitePreference.getPrevDevice(app));
        assertEquals(3, ConnectActivity.getRunningType(app));
        assertFalse(settings.findViewById(R.id.setting_general).isEnabled());
    }

    @Test
    public void settingsTakesTheRunningTypeFromTheDeviceWhenTheConnectionChanges() throws Exception {
        start();
        // Running type 3 disables the general panel.
        certify(null, 3);
        SettingActivity settings = settings(R.id.setting_device_activation);
        assertFalse(settings.findViewById(R.id.setting_general).isEnabled());

        camera.stop();
        // When the connection changes, Settings reads running type 0 from the device and enables
        // general again.
        waitFor(() -> ConnectActivity.getRunningType(app) == 0 && settings.findViewById(R.id.setting_general).isEnabled());
    }

    @Test
    public void thePrivacyManualOpensFromSettingsForThaiDevices() {
        start();
        certify("Thai", 0);
        SettingActivity settings = settings(R.id.setting_general);
        View manual = settings.findViewById(R.id.privacy_manual_all_time);
        // Thai devices show the privacy-manual link in general settings. Tapping it starts
        // TermManualAllTimeActivity.
        assertTrue(manual.isShown());
        manual.performClick();
        assertEquals(TermManualAllTimeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
