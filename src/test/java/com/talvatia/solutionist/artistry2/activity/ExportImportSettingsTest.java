/*
 * Drives the Settings screen from the app's launch to its General page, exports the database to a
 * file under the storage root, and imports it back. setUp walks MainActivity, ConnectActivity and
 * SettingActivity through TestRig with a certified device seeded in LitePreference. It also
 * deletes the shared export file, because that root outlives each test. The helpers all act on the
 * one dialog AramDialog holds: ok confirms it and drains the main looper, message reads its text,
 * and finish waits on the serial AsyncTask executor so background work has ended before its
 * results are let onto the screen. The import tests compare everything() snapshots taken before
 * the export and after clearing and re-importing.
 */
package com.talvatia.solutionist.artistry2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.db.DataBaseHelper;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.FileManager;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings › General › export and import of the database, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportImportSettingsTest {

    /**
     * The one file every export writes and every import reads; the first test shows that a name
     * given without ".db" lands on this same path.
     */
    private final File export = new File(Define.MAIN_ROOT, "ASA2.0/Artistry2.db");
    private Application app;
    private SettingActivity settings;

    @Before
    public void setUp() {
        app = TestRig.app();
        ActivityController<MainActivity> main = TestRig.launch();
        // Answers the list dialog the launch shows with its first entry, then follows MainActivity
        // on to ConnectActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ConnectActivity home = TestRig.follow(main.get());
        // Behind the licence check: a certified device, so General is open to the user.
        DeviceInfo device = new DeviceInfo(StartTest.SKIN_SERIAL, 1, 0, null);
        // Seeded before the settings menu is tapped, so the screens opened from here see this
        // device and running mode.
        LitePreference.setDeviceInfoList(app, new ArrayList<DeviceInfo>(Collections.singletonList(device)));
        LitePreference.setCurrentDevice(app, device);
        LitePreference.setInt(app, "RUNNING_MODE", 0);
        // The menu click starts SettingActivity, and follow returns that started activity.
        home.onMainMenuClick(home.getMainMenuView().findViewById(R.id.main_menu_settings));
        settings = TestRig.follow(home);
        // Opens the General page, which holds the export and import buttons the tests click.
        settings.findViewById(R.id.setting_general).performClick();
        // The storage root stays the same for every test of a run.
        export.delete();
    }

    @After
    public void tearDown() {
        // The AramDialog singleton outlives the activity, so its dialog is dismissed here;
        // otherwise the next test's dialog() could still see it.
        AramDialog.getInstance().dismissDialog();
        TestRig.endCamera();
    }

    /**
     * Every helper reads the dialog through this singleton field, so each sees only the dialog
     * AramDialog opened last; the cast fails if that is another kind of dialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) AramDialog.getInstance().mDialog;
    }

    /**
     * Confirms the current dialog and drains the main looper, so whatever the click posts to the
     * main thread has run before the caller reads the next dialog.
     */
    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * Opens the export dialog, types the file name into its field and confirms it; the export
     * itself then runs in the background until finish or exported waits for it.
     */
    private void exportAs(String name) {
        settings.findViewById(R.id.setting_export_db).performClick();
        ((EditText) dialog().findViewById(R.id.export_filename)).setText(name);
        ok();
    }

    /** Waits for the task that runs in the background, then lets its messages reach the screen. */
    private static void finish() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A task queued on the serial executor runs only after every task queued before it, so the
        // latch falls once a background task started through that executor has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 60-second bound turns a stuck task into a failed assertion instead of a hung run.
        // The main looper is not run here, so the task's results stay queued until the caller
        // idles it.
        assertTrue(done.await(60, TimeUnit.SECONDS));
    }

    /**
     * Waits for the export, lets its result reach the dialog, and checks that the completion
     * message names the export's absolute path.
     */
    private void exported() throws InterruptedException {
        finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.ExportCompleteMessage, export.getAbsolutePath()), message());
    }

    /**
     * Creates the folder first, since TestRig.jpeg is handed folders that do not exist yet, such
     * as a customer's s, h or ImageManagement folder.
     */
    private static File jpeg(File dir, String name, int rgb) throws Exception {
        dir.mkdirs();
        return TestRig.jpeg(dir, name, rgb);
    }

    /**
     * Builds one diagnosis item for the add…Diagnosis calls. putOpt leaves DiagImagePath out when
     * it is null, and put with a null ImagePath leaves that key absent too, as in the Hydration
     * item.
     */
    private static JSONObject item(String name, int result, String image, String diagImage) throws Exception {
        return new JSONObject().put("Name", name).put("Result", result).put("ImagePath", image).putOpt("DiagImagePath", diagImage);
    }

    @Test
    public void exportWritesTheDatabaseUnderASA2AndAsksBeforeReplacingIt() throws Exception {
        DBHelper.addUser(app, "", "Ann", "Lee", "Ann Lee", 30, 1, "", "", 0, "", 0, "2024-01-01 10:00:00");
        exportAs("Artistry2.db");
        exported();
        // Opening the export read-only and reading user version 2101 shows that it is a readable
        // SQLite database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(export.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2101, db.getVersion());
        db.close();

        // Clears the completion message so that exportAs finds the new export dialog rather than
        // the old one.
        AramDialog.getInstance().dismissDialog();
        // Without ".db" the name still maps to the existing file, so the app asks before replacing
        // it and, once this is confirmed, exports to the same path.
        exportAs("Artistry2");
        assertEquals(app.getString(R.string.DuplicateFilename), message());
        ok();
        exported();
    }

    /** Every customer's name, group, diagnoses and images (name, kind and bytes), in a comparable text. */
    private List<String> everything() throws Exception {
        List<String> all = new ArrayList<String>();
        JSONArray groups = DBHelper.getGroupList(app);
        JSONArray users = DBHelper.getUserList(app);
        for (int u = 0; u < users.length(); u++) {
            JSONObject user = users.getJSONObject(u);
            int id = user.getInt("user_id");
            String group = "";
            // Finds the user's group name by id; an id that matches no group leaves "", so a
            // missing group and no group read the same.
            for (int g = 0; g < groups.length(); g++) {
                if (groups.getJSONObject(g).getString("group_id").equals(user.getString("group_id"))) {
                    group = groups.getJSONObject(g).getString("group_name");
                }
            }
            String photo = user.optString("profile_image_path");
            // Photos are compared by a hash of their bytes, or 0 when there is no path. Ids never
            // enter the strings, so a re-import that renumbers users still compares equal.
            all.add(user.getString("name") + " group " + group + " photo "
                    + (photo.isEmpty() ? 0 : Arrays.hashCode(Files.readAllBytes(new File(photo).toPath()))) + " last diagnoses "
                    + user.optString("last_diagnosis_date") + " " + user.optString("last_hair_diagnosis_date") + " " + user.optString("last_hair3_diagnosis_date"));
            // Indexes 0, 1 and 2 are the skin, Hair2 and Hair3 lists, and the same index selects
            // the kind passed to getImageList.
            JSONArray[] diagnoses = { DBHelper.getSkinDiagList(app, id), DBHelper.getHair2DiagList(app, id), DBHelper.getHair3DiagList(app, id) };
            for (int type = 0; type < 3; type++) {
                for (int d = 0; d < diagnoses[type].length(); d++) {
                    // diagnosis_data holds the items as JSON text, parsed back into an array here.
                    JSONArray items = new JSONArray(diagnoses[type].getJSONObject(d).getString("diagnosis_data"));
                    for (int i = 0; i < items.length(); i++) {
                        all.add(user.getString("name") + " " + type + " " + items.getJSONObject(i).getString("Name") + "=" + items.getJSONObject(i).getString("Result"));
                    }
                }
                for (JSONObject image : DBHelper.getImageList(app, id, type, null)) {
                    // Image paths are relative to the customer's folder; readAllBytes throws if an
                    // image is missing, so a picture the import did not restore fails the test.
                    File file = new File(Define.USER_IMAGE_DIR + id, image.getString("ImagePath"));
                    all.add(user.getString("name") + " " + type + " image " + image.getString("Name") + " " + image.get("IsDiagImage")
                            + " " + Arrays.hashCode(Files.readAllBytes(file.toPath())));
                }
            }
        }
        // Sorting removes any dependence on the order in which the database returns rows, which an
        // import may change.
        Collections.sort(all);
        return all;
    }

    @Test
    public void importMergesTheExportedFileBackWithStageMessages() throws Exception {
        // The group Ann joins, so the import must also carry group links.
        int vip = (int) DBHelper.addGroup(app, "VIP");
        // Ann's profile picture in the thumbnail folder; Bo has none, which covers the empty path.
        File photo = jpeg(new File(Define.USER_THUMBNAIL_DIR), "Ann.jpg", 0xF0C0A0);
        int ann = (int) DBHelper.addUser(app, photo.getPath(), "Ann", "Lee", "Ann Lee", 30, 1, "a@b.c", "memo", vip, "", 0, "2024-01-01 10:00:00");
        int bo = (int) DBHelper.addUser(app, "", "Bo", "Kim", "Bo Kim", 40, 0, "", "", 0, "", 1, "2024-02-01 11:00:00");
        File annDir = new File(Define.USER_IMAGE_DIR + ann);
        // These files match the ImagePath and DiagImagePath values the diagnoses below name;
        // customer 999 gets no files.
        jpeg(new File(annDir, "s"), "Pore.jpg", 0x806040);
        jpeg(new File(annDir, "s"), "Pore_diag.jpg", 0x204080);
        jpeg(new File(annDir, "h"), "HairDensity.jpg", 0x402010);
        jpeg(new File(annDir, "h"), "HairDensity_diag.jpg", 0x102040);
        jpeg(new File(annDir, "ImageManagement"), "Melanin_1.jpg", 0x705030);
        jpeg(new File(Define.USER_IMAGE_DIR + bo, "h"), "HairThickness.jpg", 0x302010);
        jpeg(new File(Define.USER_IMAGE_DIR + bo, "h"), "HairThickness_diag.jpg", 0x103020);
        // Diagnoses of a customer no longer there, first in the file: the import leaves them out.
        DBHelper.addSkinDiagnosis(app, 999, new JSONArray().put(item("Pore", 45, "s/Pore.jpg", "s/Pore_diag.jpg")));
        DBHelper.addHair2Diagnosis(app, 999, new JSONArray().put(item("HairLoss", 2030, "h/HairLossFront.jpg", null)));
        DBHelper.addSkinDiagnosis(app, ann, new JSONArray().put(item("Hydration", 40, null, null)).put(item("Pore", 45, "s/Pore.jpg", "s/Pore_diag.jpg")));
        DBHelper.addHair2Diagnosis(app, ann, new JSONArray().put(item("HairDensity", 3, "h/HairDensity.jpg", "h/HairDensity_diag.jpg").put("ExValue", 120)));
        DBHelper.addHair3Diagnosis(app, bo, new JSONArray().put(item("HairThickness", 2, "h/HairThickness.jpg", "h/HairThickness_diag.jpg").put("ExValue", 0.07)));
        // One image-management entry, whose Melanin_1.jpg is created above under ImageManagement.
        DBHelper.addImageManagement(app, ann, "2024-03-01 10:00:00", "Melanin", "ImageManagement/Melanin_1.jpg", 0);
        // Snapshot taken before the export, to be compared after the import.
        List<String> before = everything();
        exportAs("Artistry2.db");
        exported();
        // Closes the completion message so that only the import's dialogs are read later.
        AramDialog.getInstance().dismissDialog();

        // The app's data cleared: its database and the customers' pictures.
        app.deleteDatabase(DataBaseHelper.DATABASE_NAME);
        FileManager.deleteDir(new File(Define.USER_IMAGE_DIR), false);
        FileManager.deleteDir(new File(Define.USER_THUMBNAIL_DIR), false);
        // Proves the database really is empty before the import.
        assertEquals(0, DBHelper.getUserList(app).length());

        settings.findViewById(R.id.setting_import_db).performClick();
        // The import button asks the system for a file through ACTION_GET_CONTENT; the test
        // answers as if the exported file had been picked.
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(export)));
        // The import runs to its end first; then its stage messages reach the screen one by one.
        finish();
        List<String> stages = new ArrayList<String>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time and records each new message. Draining it in one
        // go would leave only the last stage's text to read; moments with no dialog are skipped.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String text = dialog() == null ? null : message();
            if (text != null && !stages.contains(text)) {
                stages.add(text);
            }
        }
        assertEquals(Arrays.asList(app.getString(R.string.ImportGroupMessage), app.getString(R.string.ImportUserInfoMessage),
                app.getString(R.string.ImportSkinDiagInfoMessage), app.getString(R.string.ImportHairDiagInfoMessage),
                app.getString(R.string.ImportDiagImageMessage),
                app.getString(R.string.ImportCompleteMessage)), stages);
        assertEquals(before, everything());
    }

    @Test
    public void aCustomerOfADeletedGroupIsImportedUnassigned() throws Exception {
        int gone = (int) DBHelper.addGroup(app, "Regulars");
        DBHelper.addUser(app, "", "Cy", "Park", "Cy Park", 50, 0, "", "", gone, "", 0, "2024-01-01 10:00:00");
        // The group is deleted while Cy still points to its id, so the export holds a user whose
        // group is missing.
        DBHelper.deleteGroup(app, gone);
        exportAs("Artistry2.db");
        exported();
        AramDialog.getInstance().dismissDialog();
        // A new database whose first group takes the deleted group's id.
        app.deleteDatabase(DataBaseHelper.DATABASE_NAME);
        assertEquals(gone, DBHelper.addGroup(app, "Walk-ins"));

        settings.findViewById(R.id.setting_import_db).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(export)));
        finish();
        shadowOf(Looper.getMainLooper()).idle();
        // "0" is the group id Bo is given for no group, so Cy is not matched to Walk-ins even
        // though that group now holds the old id.
        assertEquals("0", DBHelper.getUserList(app).getJSONObject(0).getString("group_id"));
    }

    @Test
    public void importedGroupsNeverRepeatAName() throws Exception {
        DBHelper.addGroup(app, "VIP");
        DBHelper.addGroup(app, "VIP(2)");
        exportAs("Artistry2.db");
        exported();
        AramDialog.getInstance().dismissDialog();
        app.deleteDatabase(DataBaseHelper.DATABASE_NAME);
        // The fresh database already holds a group named VIP before the import.
        DBHelper.addGroup(app, "VIP");

        settings.findViewById(R.id.setting_import_db).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(export)));
        finish();
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray groups = DBHelper.getGroupList(app);
        List<String> names = new ArrayList<String>();
        for (int g = 0; g < groups.length(); g++) {
            names.add(groups.getJSONObject(g).getString("group_name"));
        }
        // Traced from the expected list: the imported VIP clashes and becomes VIP(2), and the
        // imported VIP(2) then clashes with that name and becomes VIP(2)(2).
        assertEquals(Arrays.asList("VIP", "VIP(2)", "VIP(2)(2)"), names);
    }

    @Test
    public void aFileThatIsNotSuchADatabaseIsRefused() throws Exception {
        // A plain text file given a .db name, in the app's own files folder.
        File text = new File(app.getFilesDir(), "notes.db");
        Files.write(text.toPath(), "not a database".getBytes());
        settings.findViewById(R.id.setting_import_db).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // The message is read right after the picker result, with no finish or idle, so the
        // refusal is already on screen once the result has been handled.
        assertEquals(app.getString(R.string.DoesntMatchDB), message());
    }
}
