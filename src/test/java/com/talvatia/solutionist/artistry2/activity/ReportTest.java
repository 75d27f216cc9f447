package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        TestRig.endCamera();
    }

    /** Presses send e-mail and returns the mail intent and the report's text. */
    static String[] sendEmail(Activity activity, Intent[] sent) throws Exception {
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

    /** Every picture is inline data, with the chart, and no placeholder is left unfilled. */
    static void assertImagesEmbedded(String html, int pictures) {
        assertEquals(pictures, html.split("src=\"data:image/jpg;base64,/9j/").length - 1);
        assertFalse(html.contains("base64,null"));
        assertFalse(html.replace("id=\"<$diag-rating-id$>\"", "").contains("<$"));
    }
}
