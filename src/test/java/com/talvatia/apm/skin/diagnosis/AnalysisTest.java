package com.talvatia.apm.skin.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;

import com.talvatia.apm.hair.diagnosis.ExposureOfScalpDiagnosisAsync;
import com.talvatia.apm.hair.diagnosis.KeratinOfScalpDiagnosisAsync;
import com.talvatia.solutionist.artistry2.ui.algorithm.AlgoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The analysis tasks run as the lens-100 bundles run them, with the AlgoUtil bounds, on 640x480
 * skin images drawn here: more of a feature must read as a higher level, and other features must
 * not be taken for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalysisTest {

    private static final int W = 640;
    private static final int H = 480;
    private static final int SKIN = 0xDCAA96;
    private static final int BROWN = 0x96644B;
    private static final int PORE = 0x8C6455;
    private static final int RED = 0xD7696E;
    private static final int SHINE = 0xFAFAF5;
    private static final int CREASE = 0xA07D6E;
    private static final int FLAKE = 0xF0EBDC;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void darkSpotsRaiseMelaninAndPores() throws Exception {
        String clear = save("clear", skin());
        int clearMelanin = melanin(clear);
        int someMelanin = melanin(save("some", spots(skin(), 8, 9, BROWN)));
        int manyMelanin = melanin(save("many", spots(skin(), 40, 9, BROWN)));
        assertTrue(clearMelanin + " < " + someMelanin + " < " + manyMelanin,
                clearMelanin < someMelanin && someMelanin < manyMelanin);
        // Red spots are hemoglobin, not pigment.
        assertTrue(melanin(save("red", spots(skin(), 40, 9, RED))) <= someMelanin / 2);

        int clearPores = pore(clear);
        int somePores = pore(save("pores", spots(skin(), 60, 2, PORE)));
        int manyPores = pore(save("morePores", spots(skin(), 400, 2, PORE)));
        assertTrue(clearPores + " < " + somePores + " < " + manyPores,
                clearPores < somePores && somePores < manyPores);

        File diag = new File(tmp.getRoot(), "morePores_diag.jpg");
        Bitmap marked = BitmapFactory.decodeFile(diag.getPath());
        assertNotNull("the marked image is saved", marked);
        assertEquals(W, marked.getWidth());
    }

    @Test
    public void redBlobsRaiseAcneAndSensitivityButNotBrownOnes() throws Exception {
        String clear = save("clear", skin());
        String red = save("red", spots(skin(), 25, 10, RED));
        String brown = save("brown", spots(skin(), 25, 10, BROWN));

        int clearAcne = acne(clear);
        int redAcne = acne(red);
        assertTrue(clearAcne + " < " + redAcne, clearAcne < redAcne);
        assertTrue(acne(brown) <= clearAcne + 2);

        int clearHemo = hemo(clear);
        int redHemo = hemo(red);
        assertTrue(clearHemo + " < " + redHemo, clearHemo < redHemo);
        assertTrue(hemo(brown) <= clearHemo + 2);
    }

    @Test
    public void sebumGivesTheUZoneFirst() throws Exception {
        String u = save("Sebum_U", spots(skin(), 10, 6, SHINE));
        String t = save("Sebum_T", spots(skin(), 120, 6, SHINE));
        Object[] results = run(l -> new SebumDiagnosisAsync(activity, l), u, t, AlgoUtil.getAlgo("SEBUM_R"));
        assertEquals(2, results.length);
        int uLevel = (int) results[0];
        int tLevel = (int) results[1];
        assertTrue(uLevel + " < " + tLevel, 0 < uLevel && uLevel < tLevel);
        assertTrue(new File(tmp.getRoot(), "Sebum_U_diag.jpg").isFile());
        assertTrue(new File(tmp.getRoot(), "Sebum_T_diag.jpg").isFile());
    }

    @Test
    public void thinDarkLinesRaiseWrinkles() throws Exception {
        int clear = wrinkle(save("clear", skin()));
        int few = wrinkle(save("few", lines(skin(), 3)));
        int many = wrinkle(save("many", lines(skin(), 14)));
        assertTrue(clear + " < " + few + " < " + many, clear < few && few < many);
        // Round dark spots are not lines.
        assertTrue(wrinkle(save("spots", spots(skin(), 40, 9, BROWN))) < few);
    }

    @Test
    public void scalpRednessAndFlakesAreCounted() throws Exception {
        String clear = save("clear", skin());
        String red = save("red", spots(skin(), 25, 10, RED));
        String flakes = save("flakes", spots(skin(), 40, 5, FLAKE));
        // L*, a*, b* lower/upper bounds: red is a* 30 and more; flakes are light and hardly coloured.
        Object[] redness = {50, 80, 30, 80, 0, 40};
        Object[] keratin = {85, 100, -5, 5, 0, 15, 20};
        int clearRed = level(l -> new ExposureOfScalpDiagnosisAsync(activity, l), clear, redness);
        int redRed = level(l -> new ExposureOfScalpDiagnosisAsync(activity, l), red, redness);
        assertTrue(clearRed + " < " + redRed, clearRed < redRed);
        int clearFlakes = level(l -> new KeratinOfScalpDiagnosisAsync(activity, l), clear, keratin);
        int flakeFlakes = level(l -> new KeratinOfScalpDiagnosisAsync(activity, l), flakes, keratin);
        assertTrue(clearFlakes + " < " + flakeFlakes, clearFlakes < flakeFlakes);
        assertTrue(level(l -> new KeratinOfScalpDiagnosisAsync(activity, l), red, keratin) <= clearFlakes);
    }

    private int melanin(String org) throws Exception {
        return level(l -> new MelaninDiagnosisAsync(activity, l), org,
                AlgoUtil.getAlgo("MELA_L"), AlgoUtil.getAlgo("MELA_B1"), AlgoUtil.getAlgo("MELA_A1"),
                AlgoUtil.getAlgo("MELA_B2"), AlgoUtil.getAlgo("MELA_R1"), AlgoUtil.getAlgo("MELA_R2"),
                AlgoUtil.getAlgo("MELA_W"));
    }

    private int pore(String org) throws Exception {
        return level(l -> new PoreDiagnosisAsync(activity, l), org, threeD(org),
                AlgoUtil.getAlgo("PORE_H"), AlgoUtil.getAlgo("PORE_L"), AlgoUtil.getAlgo("PORE_S"),
                AlgoUtil.getAlgo("PORE_W"));
    }

    private int acne(String org) throws Exception {
        return level(l -> new AcneDiagnosisAsync(activity, l), org,
                AlgoUtil.getAlgo("ACNE_W"), AlgoUtil.getAlgo("ACNE_R"), AlgoUtil.getAlgo("ACNE_S"));
    }

    private int hemo(String org) throws Exception {
        return level(l -> new HemoDiagnosisAsync(activity, l), org,
                AlgoUtil.getAlgo("HEMO_L0"), AlgoUtil.getAlgo("HEMO_A0"), AlgoUtil.getAlgo("HEMO_A20"),
                AlgoUtil.getAlgo("HEMO_W0"));
    }

    private int wrinkle(String org) throws Exception {
        return level(l -> new WrinkleDiagnosisAsync(activity, l), org, threeD(org),
                AlgoUtil.getAlgo("WRINKLE_H"), AlgoUtil.getAlgo("WRINKLE_L"),
                AlgoUtil.getAlgo("WRINKLE_T0"), AlgoUtil.getAlgo("WRINKLE_T1"),
                AlgoUtil.getAlgo("WRINKLE_T2"), AlgoUtil.getAlgo("WRINKLE_T3"),
                AlgoUtil.getAlgo("WRINKLE_W1"), AlgoUtil.getAlgo("WRINKLE_W2"),
                AlgoUtil.getAlgo("WRINKLE_W3"), AlgoUtil.getAlgo("WRINKLE_C0"),
                AlgoUtil.getAlgo("WRINKLE_C1"), AlgoUtil.getAlgo("WRINKLE_C2"));
    }

    /**
     * Runs a single-image task with (org, diag, rest...) as its bundle does and returns its level.
     */
    private int level(Function<OnDiagnosisListener, AsyncTask<Object, Void, ?>> task, String org, Object... rest) throws Exception {
        Object[] params = new Object[rest.length + 2];
        params[0] = org;
        params[1] = org.replace(".jpg", "_diag.jpg");
        System.arraycopy(rest, 0, params, 2, rest.length);
        Object[] results = run(task, params);
        assertEquals(1, results.length);
        assertTrue(new File((String) params[1]).isFile());
        return (Integer) results[0];
    }

    private static String threeD(String org) {
        return org.replace(".jpg", "_3d.jpg");
    }

    /**
     * Executes the task made with a listener, waits for it and lets the main looper deliver the
     * results, as the bundles receive them in onCompleteDiagnosis.
     */
    private Object[] run(Function<OnDiagnosisListener, AsyncTask<Object, Void, ?>> task, Object... params) throws Exception {
        final Object[][] got = new Object[2][];
        OnDiagnosisListener listener = new OnDiagnosisListener() {
            @Override
            public void onPrepare() {
                got[0] = new Object[0];
            }

            @Override
            public void onCompleteDiagnosis(Object... results) {
                got[1] = results;
            }
        };
        AsyncTask<Object, Void, ?> started = task.apply(listener).execute(params);
        assertNotNull("onPrepare comes first", got[0]);
        started.get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("onCompleteDiagnosis", got[1]);
        return got[1];
    }

    private static int[] skin() {
        Random random = new Random(1);
        int[] px = new int[W * H];
        for (int i = 0; i < px.length; i++) {
            px[i] = noisy(SKIN, random);
        }
        return px;
    }

    private static int noisy(int rgb, Random random) {
        int out = 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = ((rgb >> shift) & 0xff) + random.nextInt(11) - 5;
            out |= Math.max(0, Math.min(255, c)) << shift;
        }
        return out;
    }

    /** Round spots of the given radius, spread at random. */
    private static int[] spots(int[] px, int count, int radius, int rgb) {
        Random random = new Random(count * 31 + radius);
        for (int k = 0; k < count; k++) {
            int cx = radius + random.nextInt(W - 2 * radius);
            int cy = radius + random.nextInt(H - 2 * radius);
            disc(px, cx, cy, radius, rgb, random);
        }
        return px;
    }

    /** Thin creases, 3 px wide and 150 to 300 px long, at random angles. */
    private static int[] lines(int[] px, int count) {
        Random random = new Random(count);
        for (int k = 0; k < count; k++) {
            double angle = random.nextDouble() * Math.PI;
            int length = 150 + random.nextInt(150);
            int x0 = 20 + random.nextInt(W - 40);
            int y0 = 20 + random.nextInt(H - 40);
            for (int t = 0; t < length; t++) {
                int x = (int) Math.round(x0 + t * Math.cos(angle));
                int y = (int) Math.round(y0 + t * Math.sin(angle));
                if (x > 1 && y > 1 && x < W - 2 && y < H - 2) {
                    disc(px, x, y, 1, CREASE, random);
                }
            }
        }
        return px;
    }

    private static void disc(int[] px, int cx, int cy, int radius, int rgb, Random random) {
        for (int y = cy - radius; y <= cy + radius; y++) {
            for (int x = cx - radius; x <= cx + radius; x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius) {
                    px[y * W + x] = noisy(rgb, random);
                }
            }
        }
    }

    /** Writes the pixels as the camera shot is written: a 640x480 JPEG. */
    private String save(String name, int[] px) throws Exception {
        File file = new File(tmp.getRoot(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }
}
