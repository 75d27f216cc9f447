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
        ProductsTest.showResult(activity, "report-skin-result.png");
        String date = ((android.widget.TextView) activity.findViewById(R.id.result_layout_date)).getText().toString();
        String[] report = sendEmail(activity, new Intent[1]);

        assertEquals("ann@example.com", report[0]);
        assertTrue(report[1].contains("Ann Lee") && report[1].contains("Date: " + date));
        // The sebum zones in the text, pore 20 and melanin 70 as their bars.
        assertTrue(report[1].contains("U-zone : 40") && report[1].contains("T-zone : 50"));
        assertTrue(report[1].contains("#MODE_SKIN_PORE .bar-graph2-bottom {width:20%;}"));
        assertTrue(report[1].contains("#MODE_SKIN_MELANIN .bar-graph2-bottom {width:70%;}"));
        assertImagesEmbedded(report[1], 19);
    }

    @Test
    public void compareReportGoesToTheCustomersAddress() throws Exception {
        ProductsTest.start("Japan");
        JSONObject user = ProductsTest.addCustomer("Ann");
        JSONObject first = ProductsTest.saveSession(user.getInt("user_id"), ProductsTest.DRY_SPOTTED, "20240301_101010");
        JSONObject second = ProductsTest.saveSession(user.getInt("user_id"), ProductsTest.WRINKLED, "20240401_101010");
        // Both sessions measured the same items in the same order; the panel pairs the sebum zones.
        JSONArray[] sides = { new JSONArray(), new JSONArray() };
        JSONObject[] sessions = { first, second };
        for (int side = 0; side < 2; side++) {
            JSONArray items = new JSONArray(sessions[side].getString("diagnosis_data"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("Name").equals("Sebum_U")) {
                    sides[side].put(new JSONObject().put("Name", "Sebum").put("DisplayName", "Sebum").put("Sebum_U", item)
                            .put("Sebum_T", items.getJSONObject(i + 1)));
                } else if (!item.getString("Name").equals("Sebum_T")) {
                    sides[side].put(item);
                }
            }
        }
        JSONObject diagnosis = new JSONObject()
                .put("diagnosis_data", new JSONArray().put(new JSONObject().put("LEFT", sides[0]).put("RIGHT", sides[1])).toString())
                .put("diagnosis_date", new JSONObject().put("LEFT", first.getString("diagnosis_date")).put("RIGHT", second.getString("diagnosis_date")).toString());
        Intent intent = new Intent(TestRig.app(), CompareHighVersionActivity.class).putExtra("USER_INFO", user.toString())
                .putExtra("DIAGNOSIS", diagnosis.toString());
        CompareHighVersionActivity compare = Robolectric.buildActivity(CompareHighVersionActivity.class, intent).setup().get();
        TestRig.waitFor(() -> compare.findViewById(R.id.send_email) != null);
        ProductsTest.save(compare, "report-compare.png");
        String[] report = sendEmail(compare, new Intent[1]);
        assertEquals("ann@example.com", report[0]);
        assertTrue(report[1].contains("Name: Ann Lee") && report[1].contains("Date: " + second.getString("diagnosis_date").substring(0, 10)));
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
