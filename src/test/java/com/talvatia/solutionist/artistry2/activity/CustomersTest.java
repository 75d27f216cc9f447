/*
 * Drives the customer screens under Robolectric by clicking views, dialogs and popup menus as a
 * user would. Each test starts the app through TestRig, stores a device and its vendor in
 * preferences, then opens the customer list from Home's main menu. A screen opened for a result is
 * entered with follow(), which records the started intent in the field opened, and back() later
 * hands that screen's result to its caller against the same intent, so back() must come after the
 * follow() of the same screen. Other apps are registered as intent filters on the shadow package
 * manager, and Gallery serves image files by index. Data goes in through the screens or straight
 * through DBHelper, and assertions read rows, counts and dialogs back.
 */
package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CustomerLayout;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.camera.StandInCamera;

/**
 * The customer screens as the app joins them: the customer list from Home's menu, new customers
 * with their photo and the privacy consent, groups, the customer's panel with its history and
 * album, and picking a customer for the running diagnosis.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    /**
     * String.format(SKIN, 40) gives [{"Name":"Question"},{"Name":"Hydration","Result":40}], a
     * two-entry skin diagnosis for DBHelper.addSkinDiagnosis; the history row's hydration column
     * shows that number.
     */
    private static final String SKIN = "[{\"Name\":\"Question\"},{\"Name\":\"Hydration\",\"Result\":%d}]";

    /**
     * The rule makes a new folder for each test and deletes it afterwards, so images written by
     * image() and TestRig.jpeg do not pass from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = TestRig.app();
    /**
     * Only the album test sets this; elsewhere it stays null, and then crm() does not wait for a
     * WiFi connection and tearDown() does not stop it.
     */
    private StandInCamera camera;
    /** The intent of the screen a test opened last with follow(), for its result. */
    private Intent opened;

    @After
    public void tearDown() throws Exception {
        // The dialog belongs to a process-wide instance, so it is dismissed here to keep a dialog
        // left open by one test out of the next.
        AramDialog.getInstance().dismissDialog();
        TestRig.endCamera();
        // The null check lets the tests that never made a camera pass through tearDown.
        if (camera != null) {
            camera.stop();
        }
    }

    /**
     * The gallery app's images: content://media/external/images/media/<n> is the n-th file added,
     * with its path in the _data column as MediaStore gives it.
     */
    public static class Gallery extends ContentProvider {
        /**
         * The list only grows; a file's index in it is the number at the end of its Uri, so a Uri
         * handed out earlier keeps pointing at the same file.
         */
        private static final ArrayList<File> FILES = new ArrayList<File>();

        static Uri add(File file) {
            FILES.add(file);
            return Uri.parse("content://media/external/images/media/" + (FILES.size() - 1));
        }

        /**
         * Projection, selection and order are ignored: the cursor has one row with MediaStore's
         * DATA column, so a caller resolving the Uri to a path gets the file's path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            // A last segment that is not a number throws NumberFormatException, and an index never
            // handed out by add() throws IndexOutOfBoundsException.
            cursor.addRow(new Object[] { FILES.get(Integer.parseInt(uri.getLastPathSegment())).getPath() });
            return cursor;
        }

        /**
         * The file is opened read-only whatever mode the caller asks for.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(FILES.get(Integer.parseInt(uri.getLastPathSegment())), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves reads: insert returns null, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The other apps the customer screens use: a camera app, a crop app and a gallery. Robolectric
     * moves external storage with every test while Define.MAIN_ROOT keeps the first test's, so
     * the FileProvider is given that root again, as on a device, where both are the same.
     */
    private void installApps() throws Exception {
        // Points external storage back at the root Define.MAIN_ROOT holds, so files written
        // through FileProvider Uris land where the app looks for them.
        ShadowEnvironment.setExternalStorageDirectory(Define.MAIN_ROOT.toPath());
        // FileProvider keeps, in its static sCache, the path rules it built for each authority;
        // clearing that map through reflection makes the next lookup build them again from the
        // storage root just set.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The camera filter has no data scheme, so any image-capture intent resolves to it.
        installApp("camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        // The crop filter matches only intents whose data is a content Uri of an image type.
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataScheme("content");
        crop.addDataType("image/*");
        installApp("crop", crop);
        // ACTION_OPEN_DOCUMENT with a content scheme is the intent the new-customer form and the
        // album's import start for the gallery.
        IntentFilter gallery = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        gallery.addDataScheme("content");
        installApp("gallery", gallery);
    }

    private void installApp(String name, IntentFilter filter) {
        // The package and class names only give the filter something to hang on; resolving an
        // intent depends on the filter alone.
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // addActivityIfNotPresent keeps a repeated call within one test from adding the component
        // twice.
        pm.addActivityIfNotPresent(component);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without
        // that category would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * The app's start, then a certified full device (the camera's record) of the vendor stored by
     * the test, with the running type 0 that Settings sets for it, then Home, the running type
     * picked at its icon, and Customers in Home's main menu.
     */
    private CustomerListActivity crm(String vendor) {
        return crm(vendor, 0);
    }

    private CustomerListActivity crm(String vendor, int runningType) {
        Activity main = TestRig.launch().get();
        // Takes the first item of the dialog the app shows at its start.
        pick(0);
        // A device built with the full serial from HairDiagnosisTest; the vendor set on it
        // decides, among other things, whether the privacy terms come before a new customer.
        DeviceInfo device = new DeviceInfo(HairDiagnosisTest.FULL_SERIAL, 1, 0, null);
        device.setSubVendor(vendor);
        // The device is stored both as the current device and as the only entry of the device
        // list, so every screen that reads either sees the same record.
        LitePreference.setCurrentDevice(app, device);
        ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        devices.add(device);
        LitePreference.setDeviceInfoList(app, devices);
        LitePreference.setInt(app, "RUNNING_MODE", 0);
        ConnectActivity home = TestRig.follow(main);
        // Only when a camera is running does Home connect to it; waiting for the WiFi state keeps
        // the rest of the test from running before the connection exists.
        if (camera != null) {
            waitFor(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI);
        }
        // runningType indexes TestRig.MODES: 0 for most tests, 1 for the hair-device album test.
        TestRig.mode(home, TestRig.MODES[runningType]);
        // When Home has a sliding menu the main menu sits inside it, so the menu icon is clicked
        // to open it; without one the main menu is already on screen.
        if (home.getSlidingMenu() != null) {
            home.findViewById(R.id.ic_action_menu).performClick();
        }
        home.getMainMenuView().findViewById(R.id.main_menu_crm).performClick();
        return TestRig.follow(home);
    }

    /**
     * peekNextStartedActivity leaves the intent in the queue, so TestRig.follow can still take it;
     * the result type comes from the caller's variable, and a mismatch fails with
     * ClassCastException there.
     */
    private <T extends Activity> T follow(Activity from) {
        opened = shadowOf(from).peekNextStartedActivity();
        return TestRig.follow(from);
    }

    /** Gives the caller the result of the screen follow() opened last, as the system would. */
    private void back(Activity caller, Activity screen) {
        // Running the main looper first lets the screen finish and set its result before the
        // result is read; receiveResult then calls the caller's onActivityResult with the code and
        // data paired with the intent follow() recorded.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(caller).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void pick(int item) {
        // Positions count from 0 in the list of the most recent alert dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click may post work to the main looper; idling runs it before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        // The message of the most recent alert dialog, compared with string resources to tell
        // which refusal or warning appeared.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Only fills in the names; the customer is not stored until save() presses OK and returns to
     * the list.
     */
    private NewCustomerActivity form(CustomerListActivity list, String first, String last) {
        list.findViewById(R.id.btn_crm_new_customer).performClick();
        NewCustomerActivity form = follow(list);
        ((EditText) form.findViewById(R.id.first_name_view)).setText(first);
        ((EditText) form.findViewById(R.id.last_name_view)).setText(last);
        return form;
    }

    private void save(CustomerListActivity list, NewCustomerActivity form) {
        // After OK the form finishes, and back() hands its result to the list so the list takes in
        // the change.
        form.findViewById(R.id.btn_ok).performClick();
        back(list, form);
    }

    private void register(CustomerListActivity list, String first, String last) {
        save(list, form(list, first, last));
    }

    private static View row(CustomerListActivity list, int position) {
        ListView view = (ListView) list.findViewById(R.id.customer_list);
        // populateItems lays out the ListView's rows, so getChildAt returns a row view to click or
        // read.
        shadowOf(view).populateItems();
        return view.getChildAt(position);
    }

    private static String rows(CustomerListActivity list, int id) {
        ListView view = (ListView) list.findViewById(R.id.customer_list);
        StringBuilder text = new StringBuilder();
        // Each row is built through the adapter rather than taken from the laid-out children, so
        // rows off screen count too.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Every value is followed by ';': two rows give "Ann Lee;Bob Kim;", an empty list
            // gives "".
            text.append(((TextView) view.getAdapter().getView(i, null, view).findViewById(id)).getText()).append(';');
        }
        return text.toString();
    }

    private static String names(CustomerListActivity list) {
        return rows(list, R.id.customer_name);
    }

    /** The panel's action as the phone's options menu offers it. */
    private static void action(CustomerListActivity list, int id) {
        list.findViewById(R.id.ic_action_results_option).performClick();
        // The button opens a popup menu, and its click listener is called directly with the item
        // found by id.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    private File image(String name, int width, int height) throws Exception {
        // A blank ARGB bitmap compressed to JPEG at quality 90; only its width and height matter,
        // for instance 640x480 for the camera shot and 80x80 for the gallery picture.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = folder.newFile(name);
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static int thumbnailWidth(View row) {
        // The casts assume the thumbnail holds a BitmapDrawable; its width tells which picture,
        // cropped or not, was kept.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.customer_user_thumbnail)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void registersCustomersWithAPhotoFromTheCameraOrTheGallery() throws Exception {
        installApps();
        CustomerListActivity list = crm("China");

        // The camera app's photo is larger than 100x100, so the crop app makes it 100x100.
        NewCustomerActivity form = form(list, "Ann", "Lee");
        // Clicking the picture opens a choice dialog: item 0 takes a photo with the camera, item 1
        // picks one from the gallery.
        form.findViewById(R.id.user_info_picture).performClick();
        pick(0);
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        // The capture intent names where the camera app must write, and the test writes the
        // 640x480 JPEG to that Uri as such an app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(image("shot.jpg", 640, 480).toPath()));
        }
        // The result carries no data because a camera app that was given EXTRA_OUTPUT returns
        // nothing else.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        // The crop is asked for on the same Uri the camera wrote, so the shot itself is what gets
        // cropped.
        assertEquals(output, crop.getData());
        // The crop app returns its 100x100 bitmap in the "data" extra, which is why the first
        // thumbnail is 100 wide.
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        save(list, form);

        // A small picture from the gallery is taken as it is; the name keeps its '%'.
        form = form(list, "Bob", "50% Kim");
        form.findViewById(R.id.user_info_picture).performClick();
        pick(1);
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        // The gallery answers with a Gallery Uri of an 80x80 file; no crop is started for it, and
        // the second thumbnail keeps width 80.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Gallery.add(image("bob.jpg", 80, 80))));
        save(list, form);

        // The names keep the order of registration, and "Bob 50% Kim" keeps its '%'.
        assertEquals("Ann Lee;Bob 50% Kim;", names(list));
        assertEquals("(2 items)", ((TextView) list.findViewById(R.id.customer_item_count)).getText().toString());
        assertEquals(100, thumbnailWidth(row(list, 0)));
        assertEquals(80, thumbnailWidth(row(list, 1)));
    }

    @Test
    public void anEmptyNameOrAWrongEmailIsRefused() {
        CustomerListActivity list = crm("China");
        // An empty last name is refused first, before the email is checked.
        NewCustomerActivity form = form(list, "Ann", "");
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.PleaseInputInfo), message());

        ((EditText) form.findViewById(R.id.last_name_view)).setText("Lee");
        ((EditText) form.findViewById(R.id.email)).setText("ann@");
        // "ann@" has no domain, so the email check refuses it with the last name now filled.
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.InvalidEmailAddr), message());
        // The form stays open and nothing reaches the database after either refusal.
        assertFalse(form.isFinishing());
        assertEquals(0, DBHelper.getUserList(app).length());
    }

    @Test
    public void thaiAndKoreaVendorsAgreeToThePrivacyTermsBeforeANewCustomer() {
        CustomerListActivity list = crm("Thai");
        // Home asked at its start for the consent to the privacy manual, as StartTest follows.
        shadowOf(app).getNextStartedActivity();
        assertEquals(View.VISIBLE, list.findViewById(R.id.privacy_manual_all_time).getVisibility());

        // For this vendor the new-customer button opens the privacy terms instead of the form.
        list.findViewById(R.id.btn_crm_new_customer).performClick();
        PrivacyTermActivity terms = follow(list);
        View ok = terms.findViewById(R.id.privacy_ok);
        // OK is enabled only once both checks are clicked: after the first it is still disabled,
        // after the second it is enabled.
        terms.findViewById(R.id.privacy_first_ok).performClick();
        assertFalse(ok.isEnabled());
        terms.findViewById(R.id.privacy_second_ok).performClick();
        assertTrue(ok.isEnabled());
        // Cancelling the terms starts no form, which the assertNull confirms once the result is
        // back.
        terms.findViewById(R.id.privacy_cancel).performClick();
        back(list, terms);
        assertNull(shadowOf(list).getNextStartedActivity());

        list.findViewById(R.id.btn_crm_new_customer).performClick();
        terms = follow(list);
        terms.findViewById(R.id.privacy_first_ok).performClick();
        terms.findViewById(R.id.privacy_second_ok).performClick();
        // Agreeing with both checks and OK makes the list start NewCustomerActivity on return.
        terms.findViewById(R.id.privacy_ok).performClick();
        back(list, terms);
        assertEquals(NewCustomerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Korea's terms come in Korean.
        DeviceInfo device = LitePreference.getCurrentDevice(app);
        // Only the stored device changes; the next click reads the vendor again and opens the
        // terms with a Korean locale.
        device.setSubVendor("Korea");
        LitePreference.setCurrentDevice(app, device);
        list.findViewById(R.id.btn_crm_new_customer).performClick();
        assertEquals(PrivacyTermActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ko", list.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void findsFiltersAndSortsCustomers() throws Exception {
        CustomerListActivity list = crm("China");
        // Registration order gives Cara id 1, Bob id 2 and Ann id 3, the ids the two diagnoses
        // below use.
        register(list, "Cara", "Moon");
        NewCustomerActivity form = form(list, "Bob", "Kim");
        // Clicking the gender button makes Bob male, which the filter and his row show below.
        form.findViewById(R.id.select_gender).performClick();
        save(list, form);
        register(list, "Ann", "Lee");
        DBHelper.addSkinDiagnosis(app, 1, new JSONArray(String.format(SKIN, 40)));
        // Ann's diagnosis is made more than a second after Cara's, so the two dates cannot tie.
        Thread.sleep(1100);
        DBHelper.addSkinDiagnosis(app, 3, new JSONArray(String.format(SKIN, 50)));

        ((EditText) list.findViewById(R.id.btn_crm_search)).setText("OO");
        // "OO" matches only "Moon", so the search compares without regard to case.
        assertEquals("Cara Moon;", names(list));
        list.findViewById(R.id.btn_cancel_search).performClick();
        list.findViewById(R.id.btn_all_gender).performClick();
        // Item 1 of the gender filter keeps only male customers; item 0 shows everyone again.
        pick(1);
        assertEquals("Bob Kim;", names(list));
        assertEquals("Male / 10s / No group;", rows(list, R.id.customer_gender_age_group));
        list.findViewById(R.id.btn_all_gender).performClick();
        pick(0);

        list.findViewById(R.id.sortname).performClick();
        // The first click on the name sort gives Cara, Bob, Ann.
        assertEquals("Cara Moon;Bob Kim;Ann Lee;", names(list));
        list.findViewById(R.id.sortdate).performClick();
        // Ascending by latest diagnosis: Cara's earlier diagnosis before Ann's, and Bob, without
        // one, last.
        assertEquals("Cara Moon;Ann Lee;Bob Kim;", names(list));
        list.findViewById(R.id.sortdate).performClick();
        // A second click reverses the dated rows but leaves Bob, who has no diagnosis, last.
        assertEquals("Ann Lee;Cara Moon;Bob Kim;", names(list));
        // Dated rows show the day in the form like 9999-99-99 with digits, and a customer without
        // a diagnosis shows "-".
        assertTrue(rows(list, R.id.customer_recent_diagnosis).matches("\\d{4}-\\d\\d-\\d\\d;\\d{4}-\\d\\d-\\d\\d;-;"));
    }

    @Test
    public void sortingByDatePutsTheManyCustomersWithoutADiagnosisLast() throws Exception {
        CustomerListActivity list = crm("China");
        // Every third of 36 customers has a skin diagnosis.
        for (int i = 0; i < 36; i++) {
            // The ids addUser returns are used for the diagnoses, so each skin diagnosis goes to
            // its own customer.
            int id = (int) DBHelper.addUser(app, "", "Ann", "Lee " + i, "Ann Lee " + i, 30, 1, "", "", 0, "", 0, "2024-01-01 10:00:00");
            // i = 0, 3, ..., 33 gives 12 customers with a diagnosis and 24 without.
            if (i % 3 == 0) {
                DBHelper.addSkinDiagnosis(app, id, new JSONArray(String.format(SKIN, 40)));
            }
        }
        // Date ascending, then descending: the twelve dated rows first, the others after them.
        for (int order = 0; order < 2; order++) {
            list.findViewById(R.id.sortdate).performClick();
            String dates = rows(list, R.id.customer_recent_diagnosis);
            // The pattern requires exactly 12 dates followed by 24 dashes in both orders; the
            // message shows the row text when it fails.
            assertTrue(dates, dates.matches("(\\d{4}-\\d\\d-\\d\\d;){12}(-;){24}"));
        }
    }

    @Test
    public void editsAndDeletesACustomerFromTheirPanel() throws Exception {
        CustomerListActivity list = crm("China");
        register(list, "Ann", "Lee");
        row(list, 0).performClick();
        CustomerLayout panel = list.getCustomerLayout();
        // The file sits in the customer's folder, so renaming the customer can be checked not to
        // lose it.
        File image = new File(panel.getCustomerDirPath(), "ImageManagement/Pore_20240101_120000.jpg");
        image.getParentFile().mkdirs();
        image.createNewFile();

        // The memo of the info panel is kept when it loses focus.
        panel.findViewById(R.id.btn_user_info).performClick();
        EditText memo = (EditText) panel.findViewById(R.id.customer_description);
        // The memo is saved on losing focus, so it must take the focus first for clearFocus() to
        // trigger the save.
        assertTrue(memo.requestFocus());
        memo.setText("Likes tea");
        memo.clearFocus();

        action(list, R.id.customer_btn_edit);
        NewCustomerActivity form = follow(list);
        assertEquals("Lee", ((EditText) form.findViewById(R.id.last_name_view)).getText().toString());
        // The edit form is filled from the stored customer, memo included, which shows the focus
        // change saved it.
        assertEquals("Likes tea", ((EditText) form.findViewById(R.id.memo)).getText().toString());
        ((EditText) form.findViewById(R.id.last_name_view)).setText("Park");
        save(list, form);
        // Both the open panel's title and the list row show the new last name once the form's
        // result is back.
        assertEquals("Ann Park", ((TextView) panel.findViewById(R.id.registcustomer)).getText().toString());
        assertEquals("Ann Park;", names(list));
        // The picture made before the rename is still in the customer's folder.
        assertTrue(image.exists());

        action(list, R.id.customer_btn_edit);
        form = follow(list);
        form.findViewById(R.id.btn_delete_user).performClick();
        // Deleting asks for confirmation; OK runs the deletion before back() returns to the list.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        back(list, form);
        // The panel of the deleted customer is hidden and the list is empty.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("", names(list));
    }

    private static void addGroup(GroupListActivity groups, String name) {
        ((EditText) groups.findViewById(R.id.group_name_input)).setText(name);
        groups.findViewById(R.id.group_add).performClick();
    }

    /**
     * Clicks a row's rename or delete button and returns the custom view of the dialog it opens;
     * for rename that view is the name field.
     */
    private static View groupRow(GroupListActivity groups, int position, int button) {
        ListView view = (ListView) groups.findViewById(R.id.group_list);
        shadowOf(view).populateItems();
        view.getChildAt(position).findViewById(button).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @Test
    public void groupsAreAddedRenamedAndDeleted() {
        CustomerListActivity list = crm("China");
        list.findViewById(R.id.btn_crm_edit_group).performClick();
        GroupListActivity groups = follow(list);
        addGroup(groups, "VIP");
        // A name already in the list is refused with a dialog instead of being added twice.
        addGroup(groups, "VIP");
        assertEquals(app.getString(R.string.CustGroupExists), message());
        addGroup(groups, "Walk-in");
        groups.findViewById(R.id.btn_close).performClick();
        back(list, groups);
        list.findViewById(R.id.btn_all_group).performClick();
        // Item 0 of the group filter shows every group, so item 1 is the first group added, VIP.
        pick(1);
        TextView filter = (TextView) list.findViewById(R.id.btn_all_group);
        assertEquals("VIP", filter.getText().toString());

        // The filtered group is renamed and the other deleted: the filter follows the new name.
        list.findViewById(R.id.btn_crm_edit_group).performClick();
        groups = follow(list);
        ((EditText) groupRow(groups, 0, R.id.group_list_rename)).setText("Gold");
        ok(ShadowAlertDialog.getLatestAlertDialog());
        groupRow(groups, 1, R.id.group_list_delete);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        groups.findViewById(R.id.btn_close).performClick();
        back(list, groups);
        // The filter button, still set to the renamed group, shows its new name after the group
        // screen closes.
        assertEquals("Gold", filter.getText().toString());
        list.findViewById(R.id.btn_all_group).performClick();
        // With Walk-in gone the filter dialog holds the entry for every group and Gold.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void assignsAGroupToAndDeletesTheCheckedCustomers() {
        // The group is added before the list opens, so it is already offered when groups are
        // assigned.
        DBHelper.addGroup(app, "VIP");
        CustomerListActivity list = crm("China");
        register(list, "Ann", "Lee");
        register(list, "Bob", "Kim");
        row(list, 1).findViewById(R.id.btn_checkbox).performClick();
        // Checking one row turns the count into a selection count.
        assertEquals("(1 selected)", ((TextView) list.findViewById(R.id.customer_item_count)).getText().toString());
        list.findViewById(R.id.btn_crm_assign_group).performClick();
        pick(1);
        // Only the checked customer, Bob, gets VIP; Ann keeps no group.
        assertEquals("Female / 10s / No group;Female / 10s / VIP;", rows(list, R.id.customer_gender_age_group));
        list.findViewById(R.id.btn_all_group).performClick();
        pick(1);
        assertEquals("Bob Kim;", names(list));

        // With the VIP filter on, checking all selects only Bob, so the deletion removes him alone
        // and Ann survives.
        list.findViewById(R.id.customer_all_check).performClick();
        list.findViewById(R.id.btn_crm_delete).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        list.findViewById(R.id.btn_all_group).performClick();
        pick(0);
        assertEquals("Ann Lee;", names(list));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void thePanelShowsTheHistoryAndOpensANewDiagnosisAPastOneOrACompare() throws Exception {
        // The qualifiers give a large landscape screen for this test.
        CustomerListActivity list = crm("China");
        register(list, "Ann", "Lee");
        DBHelper.addSkinDiagnosis(app, 1, new JSONArray(String.format(SKIN, 40)));
        Thread.sleep(1100);
        // The second diagnosis, with hydration 60, is made more than a second after the first, so
        // it is the newer one.
        DBHelper.addSkinDiagnosis(app, 1, new JSONArray(String.format(SKIN, 60)));
        row(list, 0).performClick();
        CustomerLayout panel = list.getCustomerLayout();
        ListView history = (ListView) panel.findViewById(R.id.customer_diagnosis_list);
        shadowOf(history).populateItems();
        assertEquals(2, history.getChildCount());
        // The history lists the newest diagnosis first, so row 0 shows 60.
        assertEquals("60", ((TextView) history.getChildAt(0).findViewById(R.id.hydration)).getText().toString());

        panel.findViewById(R.id.customer_btn_compare).performClick();
        // In compare mode a click selects a row instead of opening it; both diagnoses are selected
        // before the compare starts.
        history.performItemClick(history.getChildAt(0), 0, 0);
        history.performItemClick(history.getChildAt(1), 1, 1);
        panel.findViewById(R.id.customer_btn_compare_start).performClick();
        Intent compare = shadowOf(list).getNextStartedActivity();
        assertEquals(CompareHighVersionActivity.class.getName(), compare.getComponent().getClassName());
        // The DIAGNOSIS extra is a JSON object whose diagnosis_date is itself JSON text, parsed
        // again to look for its LEFT entry.
        String dates = new org.json.JSONObject(new org.json.JSONObject(compare.getStringExtra("DIAGNOSIS")).getString("diagnosis_date")).toString();
        assertTrue(dates, dates.indexOf("LEFT") >= 0);

        // A past diagnosis opens for review; its back button returns to the customer's panel.
        panel.findViewById(R.id.customer_btn_compare_cancel).performClick();
        // Row 1 is the older diagnosis, which is why the review's extra contains its hydration 40.
        history.performItemClick(history.getChildAt(1), 1, 1);
        DiagnosisActivity review = TestRig.follow(list);
        assertTrue(review.getIntent().getStringExtra("DIAGNOSIS").contains("40"));
        // The screen shows its back button once it has loaded the diagnosis.
        waitFor(() -> review.findViewById(R.id.btn_back_to_diagnosis_list).getVisibility() == View.VISIBLE);
        // The review returns to a new list screen with this customer's panel open, not to the bare
        // list.
        review.findViewById(R.id.btn_back_to_diagnosis_list).performClick();
        list = TestRig.follow(review);
        panel = list.getCustomerLayout();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Ann Lee", ((TextView) panel.findViewById(R.id.registcustomer)).getText().toString());

        // A new diagnosis starts without a DIAGNOSIS extra and with the panel's customer already
        // filled in.
        panel.findViewById(R.id.customer_btn_diagnosis).performClick();
        DiagnosisActivity diagnosis = TestRig.follow(list);
        waitFor(() -> "Ann Lee".equals(((TextView) diagnosis.findViewById(R.id.user_info_name)).getText().toString()));
        assertFalse(diagnosis.getIntent().hasExtra("DIAGNOSIS"));
    }

    @Test
    public void theDiagnosisTakesTheCustomerPickedFromTheList() {
        CustomerListActivity list = crm("China");
        register(list, "Ann", "Lee");
        register(list, "Bob", "Kim");
        list.getSlidingMenu().findViewById(R.id.main_menu_diagnosis).performClick();
        DiagnosisActivity diagnosis = TestRig.follow(list);
        // The picture gets its click listener only once the diagnosis screen is ready, so clicking
        // before that would do nothing.
        waitFor(() -> diagnosis.findViewById(R.id.user_info_picture).hasOnClickListeners());
        diagnosis.findViewById(R.id.user_info_picture).performClick();
        // From the diagnosis screen the customer list opens for choosing and returns the picked
        // customer as its result.
        CustomerListActivity choose = follow(diagnosis);
        ((EditText) choose.findViewById(R.id.btn_crm_search)).setText("bob");
        // The search "bob" leaves Bob Kim as the only row, so row 0 is him.
        row(choose, 0).performClick();
        assertTrue(choose.isFinishing());
        back(diagnosis, choose);
        waitFor(() -> "Bob Kim".equals(((TextView) diagnosis.findViewById(R.id.user_info_name)).getText().toString()));
        // Once a customer is picked, the age can no longer be changed on the diagnosis screen.
        assertFalse(diagnosis.findViewById(R.id.select_age).isEnabled());
    }

    private boolean startCamera() throws Exception {
        try {
            // A BindException means the camera's port is still held elsewhere; returning false
            // lets the caller wait and try again.
            camera.start();
            return true;
        } catch (java.net.BindException e) {
            return false;
        }
    }

    @Test
    public void importsAndTakesPicturesForTheCustomersAlbum() throws Exception {
        // Only the provider is needed here, because the import result is handed to the list
        // directly.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The camera serves one JPEG and answers as a device with the full serial on its control
        // port; the loop below retries its start once a second for up to 300000 ms, five minutes,
        // then fails.
        camera = new StandInCamera(Collections.singletonList(TestRig.jpeg(folder.getRoot(), "skin.jpg", 0xE0B090)),
                HairDiagnosisTest.FULL_SERIAL, StandInCamera.CONTROL_PORT, 0, 0);
        // Other test runs on this machine may hold the camera's port for a while.
        for (long end = System.currentTimeMillis() + 300000; !startCamera(); ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(1000);
        }
        CustomerListActivity list = crm("China");
        register(list, "Ann", "Lee");
        row(list, 0).performClick();
        // The album is opened from the panel's options menu.
        action(list, R.id.customer_btn_images);

        list.findViewById(R.id.btn_import).performClick();
        // The import starts the gallery for a result, and the returned Gallery Uri becomes the
        // album's first picture.
        Intent gallery = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Gallery.add(TestRig.jpeg(folder.getRoot(), "face.jpg", 0xC09070))));
        GridView album = (GridView) list.getCustomerLayout().findViewById(R.id.customer_image_grid);
        assertEquals(1, album.getAdapter().getCount());

        // The camera's keys: DOWN picks the next mode, CAMERA previews, shoots and confirms.
        camera.sendKey("DOWN");
        TextView led = (TextView) list.findViewById(R.id.btn_viewer_led);
        // Pressing DOWN on the camera moves the LED mode to Melanin, which the label shows once
        // the key has been handled.
        waitFor(() -> app.getString(R.string.Melanin).equals(led.getText().toString()));
        camera.sendKey("CAMERA");
        waitFor(() -> list.getCustomerLayout().findViewById(R.id.preview_cancel_button).getVisibility() == View.VISIBLE);
        // The second CAMERA press takes the shot and shows a dialog titled with the mode; the
        // third accepts it.
        camera.sendKey("CAMERA");
        waitFor(() -> "Melanin".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        camera.sendKey("CAMERA");
        // The album shows the LED's mode, now the new shot only; All shows both.
        waitFor(() -> album.getAdapter().getCount() == 1);
        // The picture's path is relative to the customer's folder and starts with the mode's name.
        String path = ((org.json.JSONObject) album.getAdapter().getItem(0)).getString("ImagePath");
        assertTrue(path, path.startsWith("ImageManagement/Melanin_"));
        assertTrue(new File(list.getCustomerLayout().getCustomerDirPath(), path).exists());
        led.performClick();
        // Item 0 of the LED list shows every mode, so the imported picture and the new shot both
        // appear.
        pick(0);
        assertEquals(2, album.getAdapter().getCount());
    }

    @Test
    public void onAHairDeviceTheAlbumStartsOnHairLossAndTheKeysGoThroughItsModes() {
        // Running type 1 is passed so that the album starts on the hair-loss modes.
        CustomerListActivity list = crm("China", 1);
        register(list, "Ann", "Lee");
        row(list, 0).performClick();
        action(list, R.id.customer_btn_images);
        TextView led = (TextView) list.findViewById(R.id.btn_viewer_led);
        assertEquals("Hair loss (front)", led.getText().toString());
        // The remote's DOWN button goes to the next hair-loss mode, handled on the main looper.
        list.onRemoteClick(R.id.remote_btn_down);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hair loss (temple)", led.getText().toString());

        // The LED list gives the same label as the keys.
        led.performClick();
        // Picking item 1 and pressing DOWN lands on the same label as before, so the list and the
        // keys step through the modes in the same order.
        pick(1);
        list.onRemoteClick(R.id.remote_btn_down);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hair loss (temple)", led.getText().toString());
    }

    @Test
    public void namesWithPercentOrNoFirstNameKeepTheListWholeAfterAnImport() throws Exception {
        // Bob's last name holds a '%', the case the import must not lose.
        DBHelper.addUser(app, "", "Ann", "Lee", "Ann Lee", 30, 1, "", "", 0, "", 0, "2024-01-01 10:00:00");
        DBHelper.addUser(app, "", "Bob", "50% Kim", "Bob 50% Kim", 30, 0, "", "", 0, "", 0, "2024-01-01 10:00:00");
        File file = new File(app.getFilesDir(), "Artistry2.db");
        // execute().get() waits for the export to finish writing the file before it is opened.
        new com.talvatia.solutionist.artistry2.db.ExportTask(app, file.getPath()).execute().get();
        // Flag 0 is OPEN_READWRITE, needed for the UPDATE that blanks Ann's first name.
        android.database.sqlite.SQLiteDatabase exported = android.database.sqlite.SQLiteDatabase.openDatabase(file.getPath(), null, 0);
        // A file from elsewhere may hold a customer without a first name.
        exported.execSQL("UPDATE userInfo SET first_name = '' WHERE name = ?", new Object[] { "Ann Lee" });
        // The file's version is read before closing it and passed to the import; closing first
        // keeps the file from being held open during the import.
        int version = exported.getVersion();
        exported.close();
        // Deleting the app's database makes the import rebuild it from the file alone.
        app.deleteDatabase(com.talvatia.solutionist.artistry2.db.DataBaseHelper.DATABASE_NAME);
        DBHelper.importDatabase(app, file.getPath(), new com.talvatia.solutionist.artistry2.db.ImportTask(app, file.getPath(), version),
                new android.os.Handler(Looper.getMainLooper()), version);
        // Idling the main looper runs the import work posted to the handler before the list opens.
        shadowOf(Looper.getMainLooper()).idle();

        // Both rows survive: Ann's still reads "Ann Lee" with an empty first name, and Bob's '%'
        // does not drop any row.
        assertEquals("Ann Lee;Bob 50% Kim;", names(crm("China")));
    }
}
