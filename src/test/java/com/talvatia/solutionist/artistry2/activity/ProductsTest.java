/*
 * Runs the app under Robolectric through the recommended-product flows of one saved skin session.
 * The static helpers are called in order. start launches MainActivity, picks the first language
 * and stores a certified skin device with a sub-vendor. addCustomer and saveSession write a
 * customer and a ten-item session through DBHelper, and openSavedSession opens
 * DiagnosisHighVersionActivity on them. showResult reveals and draws the summary. The tests then
 * check the product labels chosen for two result sets, the single Korean image, the inline picture
 * of one result item and the Settings replacement of a product picture.
 */
package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.NewKoreaSolution;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.activity.tablet.TabletSettingActivity;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Recommended products: from a finished skin session's result summary, the recommendation
 * screens, the product of one result item, and the product pictures in Settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ProductsTest {

    /** Results in saved order: hydration, elasticity, sebum U, T, pore, melanin, radiance, trouble, wrinkle, sensitivity. */
    static final int[] DRY_SPOTTED = { 30, 60, 40, 50, 20, 70, 55, 10, 45, 15 };
    /**
     * Same order as DRY_SPOTTED, but hydration is 80 instead of 30 and wrinkle 90 instead of 45.
     * With these values the test below expects labels 2, 3, 4, 7, 8, 10, 11 and 12 of the twelve
     * to change, while the remover, vitamin, serum and Bmpl labels stay.
     */
    static final int[] WRINKLED = { 80, 20, 10, 10, 20, 30, 40, 10, 90, 15 };
    /**
     * saveSession pairs NAMES[i] with results[i], so both result arrays must keep ten entries in
     * this exact order.
     */
    private static final String[] NAMES = { "Hydration", "Elasticity", "Sebum_U", "Sebum_T", "Pore", "Melanin", "Radiance", "Trouble",
            "Wrinkle", "Sensitivity" };

    /**
     * Runs after every test, passed or failed, so the next test starts without a dialog or camera
     * left over.
     */
    @After
    public void tearDown() {
        // AramDialog is a process-wide singleton, so a dialog left open here would still be its
        // current dialog in the next test.
        AramDialog.getInstance().dismissDialog();
        TestRig.endCamera();
    }

    /**
     * The app started from the launcher (its product pictures copied out), then a certified skin
     * device of this sub-vendor, as tests begin behind the licence check.
     */
    static void start(String vendor) {
        // The app's storage root is fixed when Define is first loaded, in the JVM's first test;
        // the FileProvider's external root is this test's, so both are pointed at the same folder.
        ShadowEnvironment.setExternalStorageDirectory(Define.MAIN_ROOT.toPath());
        // The application object is fetched before launching, because the device preferences below
        // are written against it.
        Application app = TestRig.app();
        // The first run shows a list dialog. Picking item 0 moves MainActivity on to its next
        // screen.
        MainActivity main = TestRig.launch().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Takes that next screen off MainActivity's started-activity queue, so the queue is empty
        // for the test.
        shadowOf(main).getNextStartedActivity();
        // The device carries StartTest's skin serial. Its certification and running mode are
        // written straight into preferences rather than earned through the app.
        DeviceInfo device = new DeviceInfo(StartTest.SKIN_SERIAL, 1, 0, null);
        device.setSubVendor(vendor);
        LitePreference.setCurrentDevice(app, device);
        // RUNNING_MODE 0 is the value SettingsTest's certify uses before the diagnosis screen
        // lists skin items.
        LitePreference.setInt(app, "RUNNING_MODE", 0);
        // The pictures are copied out asynchronously, so the test polls until the logo file exists
        // before any screen reads the product folder.
        waitFor(() -> new File(Define.PRODUCT_FOLDER, "solutions_logo.png").exists());
    }

    /**
     * A customer with one saved skin session of these results, stored as the diagnosis screen
     * saves one (its images in the customer's folder), opened from the customer's history as the
     * customer panel opens it.
     */
    static DiagnosisHighVersionActivity openSavedSession(String name, int[] results) throws Exception {
        // The customer must exist before the session, because saveSession files the session and
        // its images under the customer's user_id.
        JSONObject user = addCustomer(name);
        // The folder name is fixed, so every session saved by this helper uses the same image
        // folder name under its customer.
        JSONObject diagnosis = saveSession(user.getInt("user_id"), results, "20240301_101010");
        // Both extras are JSON strings: the customer row from the list and the session row from
        // the history list.
        Intent intent = new Intent(TestRig.app(), DiagnosisHighVersionActivity.class).putExtra("USER_INFO", user.toString())
                .putExtra("DIAGNOSIS", diagnosis.toString());
        DiagnosisHighVersionActivity activity = Robolectric.buildActivity(DiagnosisHighVersionActivity.class, intent).setup().get();
        // The screen is usable only once the show-result button becomes enabled. Every caller
        // clicks it next through showResult.
        waitFor(() -> activity.findViewById(R.id.btn_show_result).isEnabled());
        return activity;
    }

    /** A customer aged 30, female, as the customer list lists it. */
    static JSONObject addCustomer(String name) throws Exception {
        Application app = TestRig.app();
        // The arguments give age 30 and gender 1 per the method comment, and an e-mail built from
        // the lower-cased name. ReportTest checks the mail goes to that address.
        int userId = (int) DBHelper.addUser(app, "", name, "Lee", name + " Lee", 30, 1, name.toLowerCase() + "@example.com", "", 0, "", 0,
                "2024-01-01 10:00:00");
        // addUser returns only the id, so the row is looked up in the full list. That way the JSON
        // has the same shape the customer list shows.
        JSONArray users = DBHelper.getUserList(app);
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("user_id") == userId) {
                return users.getJSONObject(i);
            }
        }
        // This is reached only when the id is not in the list. Callers then fail on the null.
        return null;
    }

    /** Saves a skin session of these results as the diagnosis screen does; returns its history row. */
    static JSONObject saveSession(int userId, int[] results, String folderName) throws Exception {
        // The folder is USER_IMAGE_DIR plus the user id, with the session folder inside it. The
        // ImagePath values below are relative to the user folder.
        File folder = new File(Define.USER_IMAGE_DIR + userId, folderName);
        folder.mkdirs();
        JSONArray data = new JSONArray();
        for (int i = 0; i < NAMES.length; i++) {
            // replaceAll("_.", "") drops an underscore and the character after it. For example,
            // "Sebum_U" becomes "Sebum", so both sebum zones share the display name.
            JSONObject item = new JSONObject().put("Name", NAMES[i]).put("DisplayName", NAMES[i].replaceAll("_.", "")).put("Result", results[i]);
            // Hydration and elasticity, indexes 0 and 1, get no pictures or Index. The other eight
            // items each get a photo and a diag photo, 16 files in all.
            if (i > 1) {
                // The colour argument adds i, so each item's photo and diag photo differ from
                // every other item's.
                TestRig.jpeg(folder, NAMES[i] + ".jpg", 0x806040 + i);
                TestRig.jpeg(folder, NAMES[i] + "_diag.jpg", 0x406080 + i);
                item.put("Index", "0,0").put("ImagePath", folderName + "/" + NAMES[i] + ".jpg")
                        .put("DiagImagePath", folderName + "/" + NAMES[i] + "_diag.jpg");
            }
            data.put(item);
        }
        // The new session is appended to the history, so it is read back as the last row.
        DBHelper.addSkinDiagnosis(TestRig.app(), userId, data);
        JSONArray list = DBHelper.getSkinDiagList(TestRig.app(), userId);
        return list.getJSONObject(list.length() - 1);
    }

    /** Opens the result summary as the user sees it, drawn: drawing captures the chart the report shows. */
    static void showResult(Activity activity) throws Exception {
        activity.findViewById(R.id.btn_show_result).performClick();
        waitFor(() -> activity.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view. With the class's native graphics mode this is a
        // real draw of the whole window.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * T is fixed by the caller's variable, such as Activity or NewKoreaSolution. A screen of
     * another type fails with a ClassCastException at the assignment.
     */
    private static <T extends Activity> T recommendation(DiagnosisHighVersionActivity activity) throws Exception {
        showResult(activity);
        View button = activity.findViewById(R.id.show_recommend_product);
        // The recommendation button is only clicked while it is enabled after the summary shows.
        // If it stays disabled, the test fails here rather than on a missing screen.
        assertTrue(button.isEnabled());
        button.performClick();
        return TestRig.follow(activity);
    }

    /**
     * The top row is read before the bottom row, so labels come out in on-screen order.
     */
    private static List<String> labels(Activity screen) {
        List<String> labels = new ArrayList<String>();
        for (int row : new int[] { R.id.top_container, R.id.bottom_container }) {
            ViewGroup container = screen.findViewById(row);
            for (int i = 0; i < container.getChildCount(); i++) {
                ViewGroup product = (ViewGroup) container.getChildAt(i);
                // Only children with exactly two children count as product tiles, an image then
                // its text. Any other child is skipped. Each counted tile must show a loaded
                // bitmap.
                if (product.getChildCount() == 2) {
                    assertTrue(((ImageView) product.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
                    labels.add(((TextView) product.getChildAt(1)).getText().toString());
                }
            }
        }
        return labels;
    }

    /**
     * Resolves each id in the given order, so the list compares one-for-one with labels.
     */
    private static List<String> strings(int... ids) {
        List<String> strings = new ArrayList<String>();
        for (int id : ids) {
            strings.add(TestRig.app().getString(id));
        }
        return strings;
    }

    @Test
    public void recommendedProductsFollowTheSessionsResults() throws Exception {
        start("Japan");
        // The second session is saved for a new customer in the same test, so only the results
        // differ between the two screens.
        Activity dry = recommendation(openSavedSession("Ann", DRY_SPOTTED));
        assertEquals(strings(R.string.RecommendLipEyeRemover, R.string.RecommendClWater, R.string.RecommendHydraForming,
                R.string.RecommendHydraSoftLotion, R.string.RecommendIntensiveVitamin, R.string.RecommendSignatureSerum,
                R.string.RecommendHAmpl, R.string.RecommendSAmpl, R.string.RecommendBmpl, R.string.RecommendHydraEye,
                R.string.RecommendHydraGelLotion, R.string.RecommendHydraMoistCream), labels(dry));

        Activity wrinkled = recommendation(openSavedSession("Bo", WRINKLED));
        assertEquals(strings(R.string.RecommendLipEyeRemover, R.string.RecommendClOil, R.string.RecommendYouthExtForm,
                R.string.RecommendYouthSoftLotion, R.string.RecommendIntensiveVitamin, R.string.RecommendSignatureSerum,
                R.string.RecommendWAmpl, R.string.RecommendFAmpl, R.string.RecommendBmpl, R.string.RecommendYouthExtEye,
                R.string.RecommendYouthExtEmergen, R.string.RecommendYouthExtCream), labels(wrinkled));
    }

    @Test
    public void koreaShowsTheOneRecommendationImage() throws Exception {
        start("Korea");
        NewKoreaSolution screen = recommendation(openSavedSession("Ann", DRY_SPOTTED));
        // Hydration, melanin and radiance rank first; U 40 and T 50 make the oily sebum type 3.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_recommand)).getDrawable()).getBitmap();
        // hrm_3.png is one of the pictures start waits for. Its suffix follows the sebum type
        // named in the comment above.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(Define.PRODUCT_FOLDER + "hrm_3.png")));
    }

    @Test
    public void aResultItemShowsTheProductPictureOfItsLevel() throws Exception {
        start("Thai");
        // The picture Settings keeps for dry skin (hydration 30 is dry).
        File root = new File(ConnectActivity.getProductRootPath(StartTest.SKIN_SERIAL));
        // The product root for the skin serial may not exist yet, so it is created before the
        // picture is written into it.
        root.mkdirs();
        // The file is written under the name getProductRename gives for the dry-hydration key, as
        // Settings would store it.
        File dry = TestRig.jpeg(root, ConnectActivity.getProductRename("skin_hydration_dry"), 0x3366CC);
        DiagnosisHighVersionActivity activity = openSavedSession("Ann", DRY_SPOTTED);
        showResult(activity);

        // Tapping a result item opens a two-entry menu. Entry 1 is the one that shows the item's
        // product picture.
        activity.findViewById(R.id.result_hydration).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, menu.getListView().getCount());
        shadowOf(menu).clickOnItem(1);

        ImageView inline = activity.findViewById(R.id.iv_recommand);
        assertEquals(View.VISIBLE, inline.getVisibility());
        Bitmap shown = ((BitmapDrawable) inline.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(dry.getPath())));
        inline.performClick();
        // Tapping the inline picture starts a view of the sub-vendor's shop page, which this
        // asserts from the intent's data.
        assertEquals("https://shop-th.example/skincare", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsReplacesAProductPictureWithAPickedFile() throws Exception {
        start("Thai");
        TabletSettingActivity settings = Robolectric.buildActivity(TabletSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_product).performClick();
        ImageView moisture = settings.findViewById(R.id.skin_hydration_moisture);
        // The product panel loads its pictures after a delay. The looper is advanced 100 ms before
        // waiting for the click listener it attaches once loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> moisture.hasOnClickListeners());
        moisture.performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = TestRig.jpeg(TestRig.app().getCacheDir(), "picked.jpg", 0x33AA55);
        // Registering the media authority lets the content resolver route the query for the picked
        // URI to the cursor set below.
        ShadowContentResolver.registerProviderInternal("media", null);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The cursor reports a first row, and any column reads as the picked file's path. close
        // does nothing, so the activity can close it safely.
        shadowOf(settings.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return picked.getPath();
            }

            @Override
            public void close() {
            }
        });
        // The gallery's answer is delivered to the request the click started, carrying the media
        // URI.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // A moisture-hydration picture is kept under the name product_hydration_0 in the serial's
        // product root.
        File kept = new File(ConnectActivity.getProductRootPath(StartTest.SKIN_SERIAL), "product_hydration_0");
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(kept.toPath()));
        // Compares a pixel of the shown bitmap with the kept file's first pixel, so the view shows
        // the new picture and not the one it had before.
        assertTrue(((BitmapDrawable) moisture.getDrawable()).getBitmap().getPixel(10, 10) == BitmapFactory.decodeFile(kept.getPath()).getPixel(0, 0));
    }
}
