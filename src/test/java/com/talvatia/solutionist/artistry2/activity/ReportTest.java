package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.activity.tablet.TabletHomeActivity;


import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The e-mail report: send e-mail on a result hands an HTML report of the session to a mail app.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class ReportTest {

    @After
    public void tearDown() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        TestRig.endCamera();
    }

    /** Presses send e-mail and returns the mail intent and the report's text. */
    static String[] sendEmail(Activity activity, Intent[] sent) throws Exception {
        // As on a device for an app that targets Android 7 or later: a file:// URI may not leave the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        activity.findViewById(R.id.send_email).performClick();
        waitFor(() -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent mail = sent[0];
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return new String[] { mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0], new String(in.readAllBytes(), StandardCharsets.UTF_8) };
        }
    }

    static DiagnosisHighVersionActivity openSkin() throws Exception {
        ProductsTest.start("Japan");
        return ProductsTest.openSavedSession("Ann", ProductsTest.DRY_SPOTTED);
    }

    @Test
    public void skinReportGoesToTheCustomersAddress() throws Exception {
        DiagnosisHighVersionActivity activity = openSkin();
        ProductsTest.showResult(activity);
        String date = ((android.widget.TextView) activity.findViewById(R.id.result_layout_date)).getText().toString();
        String[] report = sendEmail(activity, new Intent[1]);

        assertEquals("ann@example.com", report[0]);
        assertTrue(report[1].contains("Ann Lee") && report[1].contains("Date: " + date));
        // The sebum zones in the text, pore 20 and melanin 70 as their bars.
        assertTrue(report[1].contains("U-zone : 40") && report[1].contains("T-zone : 50"));
        assertTrue(report[1].contains("#MODE_SKIN_PORE .bar-graph2-bottom {width:20%;}"));
        assertTrue(report[1].contains("#MODE_SKIN_MELANIN .bar-graph2-bottom {width:70%;}"));
        // The cover describes the pore result (the pore page has the same text as a result-text div).
        assertTrue(report[1].contains("<p>" + TestRig.app().getString(R.string.PoreResult3) + "</p>"));
        assertImagesEmbedded(report[1], 19);
    }

    @Test
    public void withoutATZoneReadingTheSkinReportCountsNoSebumPage() throws Exception {
        ProductsTest.start("Japan");
        int[] results = ProductsTest.DRY_SPOTTED.clone();
        results[3] = 0;
        DiagnosisHighVersionActivity activity = ProductsTest.openSavedSession("Ann", results);
        ProductsTest.showResult(activity);
        String report = sendEmail(activity, new Intent[1])[1];
        // The cover and eight measured pages.
        assertTrue(report.contains("9 / 9") && !report.contains("/ 10"));
    }

    @Test
    public void anAustralianSkinReportLeavesNoPlaceholderOnItsSebumPage() throws Exception {
        ProductsTest.start("Australia");
        // The picture Settings keeps for oily sebum (U 40 and T 50); the Australian sebum page shows none.
        File root = new File(ConnectActivity.getProductRootPath(StartTest.SKIN_SERIAL));
        root.mkdirs();
        TestRig.jpeg(root, ConnectActivity.getProductRename("skin_sebum_oily"), 0x3366CC);
        DiagnosisHighVersionActivity activity = ProductsTest.openSavedSession("Ann", ProductsTest.DRY_SPOTTED);
        ProductsTest.showResult(activity);
        assertImagesEmbedded(sendEmail(activity, new Intent[1])[1], 19);
    }

    @Test
    public void hairReportGoesToTheCustomersAddress() throws Exception {
        ProductsTest.start("Japan");
        LitePreference.setCurrentDevice(TestRig.app(), new DeviceInfo("a1MEBAFC00123X0", 1, 0, null));
        // Lens 202 picked at Home, which asks at its start for the consent to the privacy manual
        // (the device's vendor is Korea), as StartTest follows.
        TestRig.mode(Robolectric.buildActivity(TabletHomeActivity.class).setup().get(), R.id.home_hair2_icon);
        shadowOf(TestRig.app()).getNextStartedActivity();
        JSONObject user = ProductsTest.addCustomer("Ann");
        // A lens-202 session as the hair screen saves it; keratin and exposure keep no sample index.
        String folder = "20240301_101010";
        File dir = new File(Define.USER_IMAGE_DIR + user.getInt("user_id"), folder);
        dir.mkdirs();
        Object[][] items = { { "HairLoss", 2042, "1,2" }, { "ScalpStatus", 71, "1,1" }, { "HairDensity", 26, "-1,-1" },
                { "KeratinOfScalp", 50, null }, { "ExposureOfScalp", 48, null }, { "HairThickness", 12, "-1,-1" },
                { "HairPoreStatus", 100, "0,0" } };
        JSONArray data = new JSONArray();
        for (Object[] item : items) {
            TestRig.jpeg(dir, item[0] + ".jpg", 0x806040);
            TestRig.jpeg(dir, item[0] + "_diag.jpg", 0x406080);
            data.put(new JSONObject().put("Name", item[0]).put("DisplayName", item[0]).put("Result", item[1]).putOpt("Index", item[2])
                    .put("ImagePath", folder + "/" + item[0] + ".jpg").put("DiagImagePath", folder + "/" + item[0] + "_diag.jpg"));
        }
        data.getJSONObject(2).put("ExValue", 30.0);
        data.getJSONObject(5).put("ExValue", 0.066);
        DBHelper.addHair2Diagnosis(TestRig.app(), user.getInt("user_id"), data);
        JSONArray saved = DBHelper.getHair2DiagList(TestRig.app(), user.getInt("user_id"));
        Intent intent = new Intent(TestRig.app(), DiagnosisHighVersionActivity.class).putExtra("USER_INFO", user.toString())
                .putExtra("DIAGNOSIS", saved.getJSONObject(0).toString());
        DiagnosisHighVersionActivity activity = Robolectric.buildActivity(DiagnosisHighVersionActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.btn_show_result).isEnabled());
        ProductsTest.showResult(activity);
        String[] report = sendEmail(activity, new Intent[1]);
        assertEquals("ann@example.com", report[0]);
        assertTrue(report[1].contains("Ann Lee") && report[1].contains(saved.getJSONObject(0).getString("diagnosis_date").substring(0, 10)));
        // The keratin and density scores as their bars, the thickness in the text.
        assertTrue(report[1].contains("#MODE_HAIR_KERATIN_OF_SCALP .bar-graph2-bottom {width:50%;}"));
        assertTrue(report[1].contains("#MODE_HAIR_DENSITY .bar-graph2-bottom {width:26%;}") && report[1].contains("0.066"));
        assertImagesEmbedded(report[1], 12);
    }

    /**
     * Every picture is inline data, with the chart (product pictures kept for the results come
     * on top), and no placeholder is left unfilled.
     */
    static void assertImagesEmbedded(String html, int pictures) {
        assertTrue(html.split("src=\"data:image/jpg;base64,/9j/").length - 1 >= pictures);
        assertFalse(html.contains("base64,null"));
        assertFalse(html.replace("id=\"<$diag-rating-id$>\"", "").contains("<$"));
    }
}
