package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CustomerLayout;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.bundles.CompareBundle;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.camera.StandInCamera;

/**
 * Comparing two past diagnoses of a customer: from the customer's record in the customer list to
 * the compare screen, its pages, and back to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CompareTest {

    /**
     * The application whose shadow holds the queue of started intents that open and save read.
     */
    private Application app;
    /**
     * Camera serving the single JPEG written in setUp; started before the app is launched and
     * stopped last in tearDown, and its sendKey drives the compare pager in the tests.
     */
    private StandInCamera standIn;
    /**
     * The screen MainActivity starts; save and openRecordToCompare pick the running type on it,
     * and openRecordToCompare casts it to ConnectActivity.
     */
    private Activity home;
    /**
     * Row of the one customer added in setUp; its JSON text is the diagnosis screen's USER_INFO
     * extra, and its user_id names the customer's image folder.
     */
    private JSONObject customer;
    /**
     * Controllers in the order open built them, so tearDown can end the latest screen first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = TestRig.app();
        File temp = new File(Define.TEMP_DIR);
        // The folder must exist before TestRig.jpeg writes the camera's image into it; an existing
        // folder is left as it is.
        temp.mkdirs();
        standIn = new StandInCamera(Collections.singletonList(TestRig.jpeg(temp, "camera.jpg", 0xE0B090)),
                HairDiagnosisTest.FULL_SERIAL, StandInCamera.CONTROL_PORT, 0, 0);
        // Started before the launch so the app has a camera to find when it connects.
        standIn.start();
        ActivityController<MainActivity> main = TestRig.launch();
        // Picks the first item of the dialog the launch shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Behind the licence check: the camera's record, certified (a full device: skin and hair),
        // with the running type 0 that Settings sets for it.
        DeviceInfo device = new DeviceInfo(HairDiagnosisTest.FULL_SERIAL, 1, 0, null);
        LitePreference.setCurrentDevice(app, device);
        // The device list holds just this one device, so it is the one the app can choose.
        LitePreference.setDeviceInfoList(app, new ArrayList<DeviceInfo>(Collections.singletonList(device)));
        LitePreference.setInt(app, "RUNNING_MODE", 0);
        // Takes the intent the main screen started and builds that screen, which also registers it
        // for tearDown.
        home = open(main.get());
        waitFor(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI);
        DBHelper.addUser(app, "", "Mina", "Park", "Mina Park", 30, 1, "mina@example.com", "", 0, "", 1, "2024-01-01 10:00:00");
        // Index 0 is this customer, as it is the only one added.
        customer = DBHelper.getUserList(app).getJSONObject(0);
    }

    @After
    public void tearDown() throws Exception {
        // Their camera key listeners are app-wide: the screens opened here end as the system ends them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        // The dialog holder is a singleton, so a dialog left open would outlive this test.
        AramDialog.getInstance().dismissDialog();
        // The VM policy is process-wide, so a policy set during the test is reset before the next
        // test runs.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        TestRig.endCamera();
        standIn.stop();
    }

    /**
     * Saves a diagnosis of the customer as the diagnosis screen does when the user leaves it: the
     * running type picked at Home, the results ({ mode, result, image name[, extern value, picked
     * sample] }) and their images are in place, back asks to save, OK stores what the bundles
     * write. Each save has a second of its own, as its date and image folder are named to the
     * second.
     */
    private void save(int runningType, Object[]... results) throws Exception {
        // The mode picked at Home decides which running type the diagnosis is saved under.
        TestRig.mode(home, TestRig.MODES[runningType]);
        long second = System.currentTimeMillis() / 1000;
        // Waits until the clock moves into the next second: starting at 12.3 s past a second, the
        // wait is about 0.7 s, so this save's name cannot match the previous one's.
        waitFor(() -> System.currentTimeMillis() / 1000 != second);
        @SuppressWarnings("unchecked")
        Class<DiagnosisActivity> cls = (Class<DiagnosisActivity>) WakeLockActivity.getMyClass(app, "DiagnosisActivity");
        ActivityController<DiagnosisActivity> diagnosis = Robolectric.buildActivity(cls, new Intent().putExtra("USER_INFO", customer.toString())).setup();
        // Results are set only after the screen has filled its item list, so they are in place
        // before back is pressed.
        waitFor(() -> ((ViewGroup) diagnosis.get().findViewById(R.id.diagnosis_item_list)).getChildCount() > 0);
        File temp = new File(Define.TEMP_DIR);
        for (Object[] result : results) {
            String mode = (String) result[0];
            SharedData.getInstance().setResultValue(mode, result[1]);
            // Only results with five entries carry an extern value (a Double, such as 0.045) and a
            // picked sample (such as "0,1"); three-entry results set neither.
            if (result.length > 3) {
                SharedData.getInstance().setExternResultValue(mode, (Double) result[3]);
                SharedData.getInstance().setSelectedIndex(mode, (String) result[4]);
            }
            // A null image name, as hydration uses, writes no image files.
            if (result[2] != null) {
                // The colour channels equal the result: 40 gives 0x282828 for the taken photo and
                // 0x282800 for the analysed one below.
                TestRig.jpeg(temp, result[2] + ".jpg", 0x010101 * (Integer) result[1]);
                TestRig.jpeg(temp, result[2] + "_diag.jpg", 0x010100 * (Integer) result[1]);
            }
        }
        diagnosis.get().onBackPressed();
        // OK on the save question is what stores the results and copies their images.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper so the save is done before the screen is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must be finishing, which shows the save path closed it.
        assertTrue(diagnosis.get().isFinishing());
        // Ended here and not kept in opened, since it never passes through open.
        diagnosis.pause().stop().destroy();
        // Drains every pending started intent so the next open reads the one the following click
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the customer list the diagnosis screen went back to is not opened here
        }
    }

    /**
     * Opens the screen that the activity started last, as TestRig.follow does, and keeps it to be
     * ended after the test.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from) throws Exception {
        // Takes a started intent off the shadow's queue; save drains that queue so the intent
        // taken here is the one the preceding click started.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The screen class is loaded from the intent's component name and built with that same
        // intent, running it through setup.
        ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * From Home's mode icon and menu: the customer list, the customer's record and its compare
     * selection.
     */
    private CustomerListActivity openRecordToCompare(int runningType) throws Exception {
        TestRig.mode(home, TestRig.MODES[runningType]);
        // On a phone the menu entries are behind the action menu icon, so it is opened first.
        if (((ConnectActivity) home).isPhone()) {
            home.findViewById(R.id.ic_action_menu).performClick();
        }
        home.findViewById(R.id.main_menu_crm).performClick();
        CustomerListActivity list = open(home);
        ListView customers = (ListView) list.findViewById(R.id.customer_list);
        // Lays out the list's rows so that row 0, the only customer, exists as a child to click.
        shadowOf(customers).populateItems();
        customers.getChildAt(0).performClick();
        // A phone reaches compare through the results popup menu; a tablet uses the button on the
        // record itself.
        if (list.isPhone()) {
            list.findViewById(R.id.ic_action_results_option).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.customer_btn_compare));
        } else {
            list.getCustomerLayout().findViewById(R.id.customer_btn_compare).performClick();
        }
        return list;
    }

    /**
     * Picks the history rows (newest first) and starts the compare screen.
     */
    private CompareActivity compare(CustomerListActivity list, int... rows) throws Exception {
        CustomerLayout record = list.getCustomerLayout();
        ListView history = (ListView) record.findViewById(R.id.customer_diagnosis_list);
        // Rows must be laid out before they can be clicked.
        shadowOf(history).populateItems();
        for (int row : rows) {
            // Each click picks a row; with rows newest first, picking 0 and 1 selects the newest
            // diagnosis and the one before it.
            shadowOf(history).performItemClick(row);
        }
        record.findViewById(R.id.customer_btn_compare_start).performClick();
        CompareActivity compare = open(list);
        // The compare pages are set later, so the test waits until mItems is filled.
        waitFor(() -> compare.mItems != null);
        return compare;
    }

    /**
     * The texts of a view on the left and on the right side of a page, "left | right".
     */
    private static String sides(CompareBundle page, int id) {
        // The left and right halves of a page hold the same ids, so the one id is looked up inside
        // each half.
        return text(page.getView().findViewById(R.id.compare_left), id) + " | " + text(page.getView().findViewById(R.id.compare_right), id);
    }

    private static String text(View side, int id) {
        View view = side.findViewById(id);
        // When the id names a container and not a TextView, the text is read from its percent_text
        // child.
        return ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.percent_text))).getText().toString();
    }

    private static String names(CompareBundle[] pages) {
        StringBuilder names = new StringBuilder();
        for (CompareBundle page : pages) {
            // Names are joined by single spaces with none in front, as in "Thickness Cuticle".
            names.append(names.length() > 0 ? " " : "").append(page.getModeName());
        }
        return names.toString();
    }

    @Test
    public void comparesTwoSkinDiagnosesPageByPageAndGoesBackToTheList() throws Exception {
        // Two skin saves; the first is the older diagnosis of the two.
        save(0, new Object[] { "MODE_HYDRATION", 40, null }, new Object[] { "MODE_SEBUM_U", 20, "Sebum_U" },
                new Object[] { "MODE_SEBUM_T", 60, "Sebum_T" }, new Object[] { "MODE_PORE", 30, "Pore" }, new Object[] { "MODE_MELANIN", 55, "Melanin" });
        save(0, new Object[] { "MODE_HYDRATION", 70, null }, new Object[] { "MODE_SEBUM_U", 25, "Sebum_U" },
                new Object[] { "MODE_SEBUM_T", 50, "Sebum_T" }, new Object[] { "MODE_PORE", 45, "Pore" }, new Object[] { "MODE_MELANIN", 35, "Melanin" });

        CompareActivity compare = compare(openRecordToCompare(0), 0, 1);
        CompareBundle[] pages = compare.mItems;
        // Five modes were saved but there are four pages, since the U- and T-zone sebum results
        // share the Sebum page checked below.
        assertEquals("Hydration Sebum Pore Melanin", names(pages));
        // The older diagnosis is on the left.
        assertEquals("40 | 70", sides(pages[0], R.id.moisture_value));

        ViewPager pager = compare.findViewById(R.id.diagnosis_pager);
        pager.beginFakeDrag();
        // Dragging left by 70% of the pager's width moves to the next page.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        // Besides the page number, the test waits for the page's view to exist before reading its
        // values.
        waitFor(() -> pager.getCurrentItem() == 1 && pages[1].getView() != null);
        assertEquals("20 | 25", sides(pages[1], R.id.uzone_value));
        assertEquals("60 | 50", sides(pages[1], R.id.tzone_value));

        // DOWN moves to the next page and UP to the previous one.
        standIn.sendKey("DOWN");
        waitFor(() -> pager.getCurrentItem() == 2);
        // The header shows the name of the page in view.
        assertEquals(compare.getString(R.string.Pore), ((TextView) compare.findViewById(R.id.diagnosis_mode_name)).getText().toString());
        assertEquals("30 | 45", sides(pages[2], R.id.progress_value));
        standIn.sendKey("UP");
        waitFor(() -> pager.getCurrentItem() == 1);
        // Two UPs from page 1 go to 0 and then wrap to the last page, 3.
        standIn.sendKey("UP");
        standIn.sendKey("UP");
        waitFor(() -> pager.getCurrentItem() == 3);
        assertEquals("55 | 35", sides(pages[3], R.id.progress_value));

        compare.findViewById(R.id.btn_back_to_diagnosis_list).performClick();
        assertTrue(compare.isFinishing());
        CustomerListActivity list = open(compare);
        // Going back opens the customer list with this customer's record shown.
        assertEquals(View.VISIBLE, list.getCustomerLayout().getVisibility());
        assertEquals("Mina Park", ((TextView) list.getCustomerLayout().findViewById(R.id.registcustomer)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void comparesTheThicknessAndCuticleOfTwoHairDiagnosesOnATablet() throws Exception {
        // Extern values 0.045 and 0.030 appear below as sub-results with three decimals and "mm".
        save(2, new Object[] { "MODE_HAIR_THICKNESS", 40, "Thickness", 0.045, "0,0" }, new Object[] { "MODE_HAIR_CUTICLE", 20, "Cuticle", 0.0, "0,0" });
        save(2, new Object[] { "MODE_HAIR_THICKNESS", 60, "Thickness", 0.030, "0,0" }, new Object[] { "MODE_HAIR_CUTICLE", 35, "Cuticle", 0.0, "0,1" });

        CompareActivity compare = compare(openRecordToCompare(2), 0, 1);
        CompareBundle[] pages = compare.mItems;
        assertEquals("Thickness Cuticle", names(pages));
        assertEquals("40 | 60", sides(pages[0], R.id.progress_value));
        assertEquals("0.045 mm | 0.030 mm", sides(pages[0], R.id.diagnosis_result_sub_result));
        RatingBar left = pages[0].getView().findViewById(R.id.compare_left).findViewById(R.id.diagnosis_result_star);
        RatingBar right = pages[0].getView().findViewById(R.id.compare_right).findViewById(R.id.diagnosis_result_star);
        // The older side, 0.045, gets more stars than the newer side, 0.030.
        assertTrue(left.getRating() > right.getRating());

        // The mode list beside the pages, then the camera's key.
        pages[1].getDiagnosisLabel().performClick();
        ViewPager pager = compare.findViewById(R.id.diagnosis_pager);
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals("20 | 35", sides(pages[1], R.id.progress_value));
        // The left cuticle, picked sample "0,0", shows the first cuticle status text.
        assertEquals(compare.getString(R.string.CuticleStatusResult1), text(pages[1].getView().findViewById(R.id.compare_left), R.id.diagnosis_result_text));
        standIn.sendKey("DOWN");
        // DOWN on the last page wraps to the first.
        waitFor(() -> pager.getCurrentItem() == 0);

        // The e-mail report is of the newer diagnosis.
        ShadowEnvironment.setExternalStorageDirectory(Define.MAIN_ROOT.toPath());
        // The returned array holds the address first and the report body second.
        String report = ReportTest.sendEmail(compare, new Intent[1])[1];
        // Both the thickness and the cuticle bar width come from the newer save: 0.030 and 35.
        assertTrue(report.contains("0.030 ㎜") && report.contains("#MODE_HAIR_CUTICLE_STATUS .bar-graph2-bottom {width:35%;}"));

        compare.findViewById(R.id.btn_back_to_diagnosis_list).performClick();
        assertEquals(CustomerListActivity.class, open(compare).getClass());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sendsTheNewerDiagnosisAsTheReportToTheCustomersAddress() throws Exception {
        save(0, new Object[] { "MODE_SEBUM_U", 20, "Sebum_U" }, new Object[] { "MODE_SEBUM_T", 60, "Sebum_T" }, new Object[] { "MODE_PORE", 30, "Pore" });
        save(0, new Object[] { "MODE_SEBUM_U", 25, "Sebum_U" }, new Object[] { "MODE_SEBUM_T", 50, "Sebum_T" }, new Object[] { "MODE_PORE", 45, "Pore" });
        // The skin list is oldest first, so index 1 is the newer diagnosis, whose date the report
        // should carry.
        String date = DBHelper.getSkinDiagList(app, customer.getInt("user_id")).getJSONObject(1).getString("diagnosis_date");
        ShadowEnvironment.setExternalStorageDirectory(Define.MAIN_ROOT.toPath());

        String[] report = ReportTest.sendEmail(compare(openRecordToCompare(0), 0, 1), new Intent[1]);
        assertEquals("mina@example.com", report[0]);
        // substring(0, 10) keeps the day part of a date like "2024-01-01 10:00:00".
        assertTrue(report[1].contains("Name: Mina Park") && report[1].contains("Date: " + date.substring(0, 10)));
        // U- and T-zone values 25 and 50 come from the newer save only.
        assertTrue(report[1].contains("U-zone : 25") && report[1].contains("T-zone : 50"));
        assertTrue(report[1].contains("#MODE_SKIN_PORE .bar-graph2-bottom {width:45%;}"));
        ReportTest.assertImagesEmbedded(report[1], 7);
    }

    @Test
    public void comparesOnlyWhatTheLastTwoPicksHaveInCommonOlderOnTheLeft() throws Exception {
        // Oldest: pore only; middle: pore and wrinkle; newest: wrinkle only.
        save(0, new Object[] { "MODE_PORE", 30, "Pore" });
        save(0, new Object[] { "MODE_PORE", 45, "Pore" }, new Object[] { "MODE_WRINKLE", 20, "Wrinkle" });
        save(0, new Object[] { "MODE_WRINKLE", 40, "Wrinkle" });
        CustomerListActivity list = openRecordToCompare(0);
        CustomerLayout record = list.getCustomerLayout();
        ListView history = (ListView) record.findViewById(R.id.customer_diagnosis_list);
        shadowOf(history).populateItems();

        // The oldest and the newest have nothing in common.
        shadowOf(history).performItemClick(2);
        shadowOf(history).performItemClick(0);
        record.findViewById(R.id.customer_btn_compare_start).performClick();
        assertEquals(app.getString(R.string.CustCompareNothing), ShadowToast.getTextOfLatestToast());
        // No compare screen is started when the picks share no mode.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A third pick replaces the first one.
        shadowOf(history).performItemClick(1);
        // No rows are passed, so compare only starts the screen with the picks already made.
        CompareActivity compare = compare(list);
        assertEquals("Wrinkle", names(compare.mItems));
        // The middle save, 20, is older than the newest, 40, so it is on the left.
        assertEquals("20 | 40", sides(compare.mItems[0], R.id.progress_value));
    }

    @Test
    public void eachSideShowsItsAnalysedPhotoTogglesToTheTakenOneAndAMissingPhotoShowsEmpty() throws Exception {
        save(0, new Object[] { "MODE_PORE", 30, "Pore" });
        save(0, new Object[] { "MODE_PORE", 45, "Pore" });
        // The older diagnosis's photos are no longer on this device.
        JSONObject older = new JSONArray(DBHelper.getSkinDiagList(app, customer.getInt("user_id")).getJSONObject(0).getString("diagnosis_data")).getJSONObject(0);
        for (String key : new String[] { "ImagePath", "DiagImagePath" }) {
            // delete returning true also shows the file existed after the save.
            assertTrue(new File(Define.USER_IMAGE_DIR + customer.getInt("user_id"), older.getString(key)).delete());
        }

        CompareActivity compare = compare(openRecordToCompare(0), 0, 1);
        View left = compare.mItems[0].getView().findViewById(R.id.compare_left);
        View right = compare.mItems[0].getView().findViewById(R.id.compare_right);
        // A missing photo shows the empty image resource, and its toggle is disabled.
        assertEquals(R.drawable.empty_img, shadowOf(((ImageView) left.findViewById(R.id.captured_image)).getDrawable()).getCreatedFromResId());
        assertFalse(left.findViewById(R.id.toggle_img_btn).isEnabled());

        // A side starts with the analysed photo; the toggle switches to the taken one, and its
        // label then offers the analysed photo again.
        assertTrue(photo(right).endsWith("_Pore_diag.jpg"));
        assertTrue(text(right, R.id.diagnosis_state).endsWith(app.getString(R.string.DiagnosisImage)));
        right.findViewById(R.id.toggle_img_btn).performClick();
        assertTrue(photo(right).endsWith("_Pore.jpg"));
        assertTrue(text(right, R.id.diagnosis_state).endsWith(app.getString(R.string.TakenImage)));
        assertEquals(app.getString(R.string.ShowDiagnosisPhoto), text(right, R.id.toggle_img_btn));
    }

    @Test
    public void aSideWithoutItsAnalysedPhotoShowsItsTakenOne() throws Exception {
        save(0, new Object[] { "MODE_PORE", 30, "Pore" });
        save(0, new Object[] { "MODE_PORE", 45, "Pore" });
        // Only the older diagnosis's analysed photo is no longer on this device.
        JSONObject older = new JSONArray(DBHelper.getSkinDiagList(app, customer.getInt("user_id")).getJSONObject(0).getString("diagnosis_data")).getJSONObject(0);
        // The taken photo is kept, so the left side falls back to it.
        assertTrue(new File(Define.USER_IMAGE_DIR + customer.getInt("user_id"), older.getString("DiagImagePath")).delete());

        CompareActivity compare = compare(openRecordToCompare(0), 0, 1);
        View left = compare.mItems[0].getView().findViewById(R.id.compare_left);
        // the compare shows its copy of the taken photo
        assertEquals(new File(Define.TEMP_DIR, older.getString("ImagePath").replace('/', '_')).getPath(), photo(left));
        assertTrue(text(left, R.id.diagnosis_state).endsWith(app.getString(R.string.TakenImage)));
    }

    /**
     * The file of the photo a side shows.
     */
    private static String photo(View side) {
        ImageView image = side.findViewById(R.id.captured_image);
        // The drawable must be a BitmapDrawable made from a file, which is why the missing-photo
        // check reads the resource id instead.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath();
    }
}
