/*
 * Exercises the app's cloud features from the launcher onward. Each test starts StandInCognito and
 * StandInServer, makes sure an s3rver answers on the fixed port, and points the app's preferences
 * at all three. Helpers build on one another. signIn drives the login screen. measuredSession
 * fills two measurements with generated images. saveWithUpload answers the save question.
 * runServicesUntil runs by hand the services that the app started. assertUploaded matches the
 * saved paths against bucket keys and bytes. One s3rver is shared by all tests, and stopS3rver
 * ends it only if this class launched it.
 */
package com.talvatia.solutionist.artistry2.activity;

import static com.talvatia.solutionist.artistry2.TestRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.StrictMode;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.util.IOUtils;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.TestRig;
import com.talvatia.solutionist.artistry2.activity.phone.PhoneCognitoLoginActivity;
import com.talvatia.solutionist.artistry2.activity.phone.PhoneCompareActivity;
import com.talvatia.solutionist.artistry2.activity.phone.PhoneDiagnosisActivity;
import com.talvatia.solutionist.artistry2.activity.tablet.CognitoLoginActivity;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.MelaninBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.PoreBundle;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cognito.StandInCognito;
import standin.server.StandInServer;

/**
 * The cloud as a user meets it, from the app's start: sign-in from the main menu through the
 * Cognito stand-in (in-process), a skin session saved with upload to s3rver, re-opened and compared
 * with its images downloaded, Settings' upload of all stored images, the session's time-out, and
 * the failures. s3rver is the one .ci/run starts on 127.0.0.1:4568; when none listens there, the
 * test starts the npm install the README names. What the app starts as services (its own and the
 * SDK's TransferService) Robolectric only records: the test runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * The address that startS3rver probes and launches on; it is also given to the app as
     * S3_ENDPOINT and used by bucketClient.
     */
    private static final String S3_ENDPOINT = "http://127.0.0.1:4568";
    /**
     * Set only when this class launched s3rver itself. It stays null when one was already
     * listening, so stopS3rver leaves that process alone.
     */
    private static Process s3rver;

    private Application app;
    private StandInCognito cognito;
    private StandInServer server;
    private ConnectActivity home;

    @Before
    public void setUp() throws Exception {
        app = TestRig.app();
        // Runs before every test, but returns at once when the port already answers, so later
        // tests reuse the running process.
        startS3rver(app.getString(R.string.bucket_name));
        // The endpoint and sign-in URL are read back from the started object further down, not
        // fixed here.
        cognito = new StandInCognito(0, app.getString(R.string.identity_pool_id), StandInCognito.DEFAULT_ACCESS_KEY_ID);
        cognito.start();
        server = new StandInServer(0, "2.0", null);
        server.start();
        MainActivity main = TestRig.launch().get();
        // The first item of the opening dialog, then the screen it starts, as in the other tests.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        home = TestRig.follow(main);
        // Written after launch because MainActivity's first run clears the settings in onCreate.
        LitePreference.setString(app, "COGNITO_ENDPOINT", cognito.getEndpoint());
        LitePreference.setString(app, "COGNITO_LOGIN_URL", cognito.getSignInUrl());
        LitePreference.setString(app, "S3_ENDPOINT", S3_ENDPOINT);
        LitePreference.setString(app, "SERVER_ADDRESS", server.getAddress());
        // Records a device with StartTest's skin serial as the current one; the other arguments
        // are passed as they stand.
        LitePreference.setCurrentDevice(app, new DeviceInfo(StartTest.SKIN_SERIAL, 1, 0, null));
        LitePreference.setInt(app, "RUNNING_MODE", 0);
    }

    @After
    public void tearDown() {
        // The dialog is a singleton, so it is dismissed to keep it out of the next test.
        AramDialog.getInstance().dismissDialog();
        // The VM policy applies to the whole process, so it is set back to LAX before the next
        // test.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        TestRig.endCamera();
        server.stop();
        cognito.stop();
    }

    @AfterClass
    public static void stopS3rver() {
        // Only a process launched by this class is destroyed.
        if (s3rver != null) {
            s3rver.destroy();
            s3rver = null;
        }
    }

    /** Starts s3rver from the README's npm install when none listens on its port. */
    private static void startS3rver(String bucket) throws Exception {
        // An s3rver that is already running is used as it is, with whatever buckets it has.
        if (listening()) {
            return;
        }
        // A fresh data directory, so a bucket created by this launch starts out empty.
        File data = Files.createTempDirectory("s3rver").toFile();
        // Runs the locally installed s3rver on the fixed address and port and creates the app's
        // bucket. Its output is merged and discarded, so an unread pipe can never block the
        // process.
        s3rver = new ProcessBuilder(".s3rver/node_modules/.bin/s3rver", "-d", data.getPath(), "-a", "127.0.0.1", "-p", "4568",
                "--allow-mismatched-signatures", "--configure-bucket", bucket).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls every 100 ms for up to 20 seconds. If the port never opens, the loop just ends and
        // setUp continues.
        long end = System.currentTimeMillis() + 20000;
        while (!listening() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // A TCP connect that succeeds means the port is ready, and try-with-resources closes the
        // socket at once. Any exception, a refused connection for example, counts as not
        // listening.
        try (Socket socket = new Socket("127.0.0.1", 4568)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the sign-in screen from the main menu's cloud entry and signs in as a user. */
    private void signIn(ConnectActivity from) throws Exception {
        // This taps the cloud entry without opening the menu first, unlike the test that checks
        // the menu.
        from.findViewById(R.id.main_menu_cognito).performClick();
        finishSignIn(from);
        // The login result is handled asynchronously, so this waits until getS3Manager returns a
        // client.
        waitFor(() -> ConnectActivity.getS3Manager(app) != null);
    }

    /**
     * The sign-in screen that the activity opened: its page is asked for the user as the WebView
     * would, and the page's redirect handed to the screen.
     */
    private CognitoLoginActivity finishSignIn(ConnectActivity from) throws Exception {
        // The login screen was started for a result; this record keeps the intent needed to hand
        // that result back below.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The class is taken from the started intent, so whichever login subclass the app picked
        // gets built; asSubclass fails at once if it is not a CognitoLoginActivity.
        CognitoLoginActivity login = (CognitoLoginActivity) Robolectric
                .buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(CognitoLoginActivity.class), started.intent)
                .setup().get();
        WebView web = login.findViewById(R.id.web_view);
        assertEquals(LitePreference.getString(app, "COGNITO_LOGIN_URL", null), shadowOf(web).getLastLoadedUrl());
        // The page is requested directly with a user name appended; the '&' expects the sign-in
        // URL to carry a query already.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&username=ann").openConnection();
        // Redirects are not followed, so the Location header holds the callback URL the page sends
        // the browser to.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        // The callback goes to the WebViewClient, as a WebView would hand it over; the client has
        // to claim it and finish the login screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        assertTrue(login.isFinishing());
        // Robolectric does not pass results between activities, so the login's result code and
        // intent are delivered to the opener here.
        shadowOf(from).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return login;
    }

    /** Starts what the app started (its services and the SDK's TransferService) until done. */
    private void runServicesUntil(java.util.function.BooleanSupplier done) {
        // Each round drains every service intent started so far and runs it, then checks done.
        // Services started by those services are picked up in the next round.
        waitFor(() -> {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                start(service);
            }
            return done.getAsBoolean();
        });
    }

    private static void start(Intent service) {
        try {
            // Creates the service and sends it one start command with flags 0 and start id 1.
            // destroy is never called, so the service stays as that command leaves it.
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
                    .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private boolean isShown(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Looks only at the latest alert dialog: true when it is showing and its message equals
        // the given string resource.
        return dialog != null && dialog.isShowing() && app.getString(message).equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    private AlertDialog dialog(int message) {
        // Waits up to waitFor's ten seconds for the message, then returns that dialog.
        waitFor(() -> isShown(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs whatever the click handler posted before the test moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The customer's diagnosis screen, as the customer list opens it, with two measurements done. */
    private ActivityController<PhoneDiagnosisActivity> measuredSession(JSONObject customer) throws Exception {
        // The customer goes in the USER_INFO extra, with no DIAGNOSIS extra.
        ActivityController<PhoneDiagnosisActivity> screen = Robolectric.buildActivity(PhoneDiagnosisActivity.class,
                new Intent(app, PhoneDiagnosisActivity.class).putExtra("USER_INFO", customer.toString())).setup();
        DiagnosisActivity diagnosis = screen.get();
        // mItems may be filled after setup, so the test waits for it.
        waitFor(() -> diagnosis.mItems != null);
        // rgb goes up by 0x10 before each write, so the images are 0x907070, then 0x907080, and so
        // on. Each file therefore has different bytes, which lets the byte comparisons tell them
        // apart.
        int rgb = 0x907060;
        for (DiagnosisBundle item : diagnosis.mItems) {
            if (item instanceof PoreBundle || item instanceof MelaninBundle) {
                SharedData.getInstance().setResultValue(item.getMode(), 40);
                for (String path : new String[] { item.getOrgFileName(), item.getDiagFileName() }) {
                    TestRig.jpeg(new File(path).getParentFile(), new File(path).getName(), rgb += 0x10);
                }
            }
        }
        return screen;
    }

    private JSONObject customer() throws Exception {
        // Every call adds a new row, so two calls give two separate customers.
        int id = (int) DBHelper.addUser(app, "", "Ann", "Lee", "Ann Lee", 30, 1, "ann@example.com", "", 0, "", 0, "20240101");
        return DBHelper.getUser(app, id);
    }

    /** Leaves the session from the main menu and answers the save and upload questions. */
    private void saveWithUpload(DiagnosisActivity diagnosis) {
        // Home in the diagnosis menu brings up the save question for a registered customer, and
        // yes is answered.
        diagnosis.findViewById(R.id.main_menu_home).performClick();
        click(dialog(R.string.SaveQuestionRegiteredUser), DialogInterface.BUTTON_POSITIVE);
        // Moves the main looper's clock on by 500 ms so that posts delayed after the answer run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static AmazonS3Client bucketClient() {
        ClientConfiguration configuration = new ClientConfiguration();
        // s3rver is reached with the S3 signer and the S3RVER key pair.
        configuration.setSignerOverride("S3SignerType");
        AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials("S3RVER", "S3RVER"), configuration);
        s3.setEndpoint(S3_ENDPOINT);
        return s3;
    }

    @Test
    public void signInFromTheMainMenuOpensTheCloudSession() throws Exception {
        // No sign-in has happened yet in this test.
        assertEquals(ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_NOT_LOGGED_IN, home.checkS3ManagerLoginTime());
        // Opens the main menu first, as a user would, and then taps its cloud entry.
        home.findViewById(R.id.ic_action_menu).performClick();
        home.findViewById(R.id.main_menu_cognito).performClick();
        assertTrue(finishSignIn(home) instanceof PhoneCognitoLoginActivity);
        waitFor(() -> ConnectActivity.getS3Manager(app) != null);
        assertEquals(ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_LOGGED_IN, home.checkS3ManagerLoginTime());
    }

    /** The images of the session's measurements, in stored order: each one's image and analysis. */
    private static List<byte[]> images(DiagnosisActivity diagnosis) throws Exception {
        // Only items that have a result value count. Each adds its image and then its analysis
        // image, the order assertUploaded and the download checks rely on.
        List<byte[]> taken = new ArrayList<byte[]>();
        for (DiagnosisBundle item : diagnosis.mItems) {
            if (item.getResultValue() != null) {
                taken.add(Files.readAllBytes(new File(item.getOrgFileName()).toPath()));
                taken.add(Files.readAllBytes(new File(item.getDiagFileName()).toPath()));
            }
        }
        return taken;
    }

    /**
     * The stored paths of the customer's one skin diagnosis: each must be in the bucket with the
     * given bytes, under the key the upload gives it, and marked "aws::".
     */
    private List<String> assertUploaded(int userId, List<byte[]> images) throws Exception {
        // Entries are read in order, ImagePath before DiagImagePath, so the n-th path found is
        // matched to the n-th taken image.
        JSONArray data = savedData(userId);
        String bucket = app.getString(R.string.bucket_name);
        AmazonS3Client s3 = bucketClient();
        List<String> keys = bucketKeys();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < data.length(); i++) {
            for (String name : new String[] { "ImagePath", "DiagImagePath" }) {
                if (data.getJSONObject(i).has(name)) {
                    String path = data.getJSONObject(i).getString(name);
                    assertTrue(path, path.startsWith("aws::"));
                    // The key name drops the five-character 'aws::' prefix and turns slashes into
                    // underscores; 'aws::a/b.jpg' has to match a key ending in '/a_b.jpg'.
                    String key = keyEndingIn(keys, "/" + path.substring(5).replace('/', '_'));
                    assertArrayEquals(images.get(paths.size()), IOUtils.toByteArray(s3.getObject(bucket, key).getObjectContent()));
                    paths.add(path.substring(5));
                }
            }
        }
        // Every taken image must have a stored path; an extra path would already have made
        // images.get throw.
        assertEquals(images.size(), paths.size());
        return paths;
    }

    /** The entries of the customer's one skin diagnosis, as saved. */
    private JSONArray savedData(int userId) throws Exception {
        // The customer's first skin diagnosis; its diagnosis_data field is a JSON array held as a
        // string.
        return new JSONArray(DBHelper.getSkinDiagList(app, userId).getJSONObject(0).getString("diagnosis_data"));
    }

    private List<String> bucketKeys() {
        List<String> keys = new ArrayList<String>();
        // Only keys under the uploads/ prefix are listed, one page from listObjects.
        for (S3ObjectSummary object : bucketClient().listObjects(app.getString(R.string.bucket_name), "uploads/").getObjectSummaries()) {
            keys.add(object.getKey());
        }
        return keys;
    }

    /** A customer's session saved with upload; the images it took. */
    private List<byte[]> uploadedSession(JSONObject customer) throws Exception {
        // Signs in, then measures, saves with upload and runs the transfers until the success
        // dialog. The neutral button closes that dialog and the screen finishes; it is torn down
        // so later screens start on their own.
        signIn(home);
        ActivityController<PhoneDiagnosisActivity> screen = measuredSession(customer);
        List<byte[]> taken = images(screen.get());
        saveWithUpload(screen.get());
        click(dialog(R.string.Do_you_want_to_upload_all_image_data_to_the_server_now), DialogInterface.BUTTON_POSITIVE);
        runServicesUntil(() -> isShown(R.string.SendToAWSSuccessed));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        return taken;
    }

    @Test
    public void aSessionSavedWithUploadIsInTheBucketAndReopensWithItsImages() throws Exception {
        JSONObject customer = customer();
        List<byte[]> taken = uploadedSession(customer);
        List<String> paths = assertUploaded(customer.getInt("user_id"), taken);

        // With the temp directory emptied, the reopened session can show its images only after
        // downloading them.
        for (File file : new File(Define.TEMP_DIR).listFiles()) {
            file.delete();
        }
        JSONObject saved = DBHelper.getSkinDiagList(app, customer.getInt("user_id")).getJSONObject(0);
        // The saved diagnosis goes in the DIAGNOSIS extra, so the screen opens that session.
        Robolectric.buildActivity(PhoneDiagnosisActivity.class, new Intent(app, PhoneDiagnosisActivity.class)
                .putExtra("USER_INFO", customer.toString()).putExtra("DIAGNOSIS", saved.toString())).setup();
        // Waits for the fourth path's file, the second measurement's analysis image. Downloads are
        // saved in TEMP_DIR under the last segment of each path.
        runServicesUntil(() -> new File(Define.TEMP_DIR, new File(paths.get(3)).getName()).length() > 0);
        for (int i = 0; i < paths.size(); i++) {
            assertArrayEquals(taken.get(i), Files.readAllBytes(new File(Define.TEMP_DIR, new File(paths.get(i)).getName()).toPath()));
        }
    }

    /**
     * Saves the session with upload and, once the upload has started, moves the image of the
     * given uploaded item away from the customer's folder; that image, moved away.
     */
    private File uploadMovingAwayTheImageOf(int item, JSONObject customer, DiagnosisActivity diagnosis) throws Exception {
        saveWithUpload(diagnosis);
        click(dialog(R.string.Do_you_want_to_upload_all_image_data_to_the_server_now), DialogInterface.BUTTON_POSITIVE);
        // Waits until the app has started the upload service; the test then runs it itself so it
        // can move a file in between.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent upload = shadowOf(app).getNextStartedService();
        start(upload);
        // FILES is a JSON array of the items to send. With 'aws::' removed, an item's ImagePath is
        // relative to the customer's folder, USER_IMAGE_DIR followed by the user id.
        String path = new JSONArray(upload.getStringExtra("FILES")).getJSONObject(item).getString("ImagePath").substring(5);
        File image = new File(Define.USER_IMAGE_DIR + customer.getInt("user_id"), path);
        File away = new File(image.getPath() + ".away");
        // The image is renamed, not deleted, so that a test can put it back for a retry.
        assertTrue(image.renameTo(away));
        return away;
    }

    /**
     * Saves the session with upload while its first image is gone from the customer's folder when
     * its transfer runs, until the retry question shows; that image, moved away.
     */
    private File uploadFailingTheFirstImage(JSONObject customer, DiagnosisActivity diagnosis) throws Exception {
        File away = uploadMovingAwayTheImageOf(0, customer, diagnosis);
        // The transfer of item 0 finds no image, which brings up the retry question.
        runServicesUntil(() -> isShown(R.string.SendToAWSFailedRetry));
        return away;
    }

    @Test
    public void aFailedUploadOffersToSendTheFailedImagesAgain() throws Exception {
        JSONObject customer = customer();
        signIn(home);
        DiagnosisActivity diagnosis = measuredSession(customer).get();
        List<byte[]> taken = images(diagnosis);
        File away = uploadFailingTheFirstImage(customer, diagnosis);

        // The image is put back before yes is answered, so the retry can send it.
        assertTrue(away.renameTo(new File(away.getPath().replace(".away", ""))));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        runServicesUntil(() -> isShown(R.string.SendToAWSSuccessed));
        assertUploaded(customer.getInt("user_id"), taken);
    }

    @Test
    public void declinedRetryLeavesTheSessionUnsavedAndTheAppGoesOn() throws Exception {
        JSONObject customer = customer();
        signIn(home);
        uploadFailingTheFirstImage(customer, measuredSession(customer).get());

        // Declines the retry.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // the save ends as failed, with no word of success
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || isShown(R.string.SendToAWSSuccessed));
        // The wait also stops on a success dialog, so a wrong outcome fails at this assertion
        // instead of timing out.
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        // the next session's screen gets its measurements once the declined save has ended
        measuredSession(customer);
        // The declined save left the customer with no diagnosis row.
        assertEquals(0, DBHelper.getSkinDiagList(app, customer.getInt("user_id")).length());
    }

    @Test
    public void anImageGoneWhenItsTurnComesEndsTheUploadAsFailed() throws Exception {
        JSONObject customer = customer();
        signIn(home);
        // This time item 1 goes missing, and the test expects a plain failure: a Failed toast and
        // no saved row.
        uploadMovingAwayTheImageOf(1, customer, measuredSession(customer).get());

        runServicesUntil(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DBHelper.getSkinDiagList(app, customer.getInt("user_id")).length());
    }

    @Test
    public void comparingUploadedDiagnosesDownloadsTheirImages() throws Exception {
        JSONObject customer = customer();
        List<byte[]> taken = uploadedSession(customer);
        JSONObject saved = DBHelper.getSkinDiagList(app, customer.getInt("user_id")).getJSONObject(0);
        JSONArray items = new JSONArray(saved.getString("diagnosis_data"));

        // as the customer list pairs two diagnoses: here the uploaded one with itself
        JSONObject pair = new JSONObject().put("LEFT", items).put("RIGHT", items);
        String date = saved.getString("diagnosis_date");
        JSONObject diagnosis = new JSONObject().put("diagnosis_data", new JSONArray().put(pair).toString())
                .put("diagnosis_date", new JSONObject().put("LEFT", date).put("RIGHT", date).toString());
        CompareActivity compare = Robolectric.buildActivity(PhoneCompareActivity.class, new Intent(app, PhoneCompareActivity.class)
                .putExtra("USER_INFO", customer.toString()).putExtra("DIAGNOSIS", diagnosis.toString())).setup().get();
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            // The same order as images(): for each entry, the image and then the analysis image.
            paths.add(items.getJSONObject(i).getString("ImagePath").substring(5));
            paths.add(items.getJSONObject(i).getString("DiagImagePath").substring(5));
        }
        // Services are run until the compare screen has built mItems.
        runServicesUntil(() -> compare.mItems != null);
        for (int i = 0; i < paths.size(); i++) {
            // Here the downloads are named by the whole path with slashes turned into underscores.
            assertArrayEquals(taken.get(i), Files.readAllBytes(new File(Define.TEMP_DIR, paths.get(i).replace('/', '_')).toPath()));
        }
        // and the e-mail report of the pair embeds them
        ShadowEnvironment.setExternalStorageDirectory(Define.MAIN_ROOT.toPath());
        // Drains the activities started so far, so the next one started is the report's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started before
        }
        // Element 1 of what sendEmail returns is read as the report text, and every taken image
        // must appear in it Base64-encoded.
        String report = ReportTest.sendEmail(compare, new Intent[1])[1];
        for (byte[] image : taken) {
            assertTrue(report.contains(Base64.getEncoder().encodeToString(image)));
        }
    }

    @Test
    public void uploadAllFromSettingsMovesStoredImagesToTheBucket() throws Exception {
        JSONObject customer = customer();
        // Saved without upload; there is no sign-in yet, so no upload question appears and the
        // screen finishes.
        ActivityController<PhoneDiagnosisActivity> screen = measuredSession(customer);
        List<byte[]> taken = images(screen.get());
        screen.get().findViewById(R.id.main_menu_home).performClick();
        click(dialog(R.string.SaveQuestionRegiteredUser), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        signIn(home);

        home.findViewById(R.id.main_menu_settings).performClick();
        SettingActivity settings = TestRig.follow(home);
        settings.findViewById(R.id.setting_upload_db).performClick();
        // Upload-all asks for confirmation first.
        click(dialog(R.string.MustExportDB), DialogInterface.BUTTON_POSITIVE);
        runServicesUntil(() -> isShown(R.string.SendToAWSSuccessed));

        // Every image that upload-all sent is gone from the customer's folder.
        for (String path : assertUploaded(customer.getInt("user_id"), taken)) {
            assertTrue(path, !new File(Define.USER_IMAGE_DIR + customer.getInt("user_id"), path).exists());
        }

        // an upload-all stopped, then one with nothing left to send once the customer is deleted
        settings.findViewById(R.id.setting_upload_db).performClick();
        click(dialog(R.string.MustExportDB), DialogInterface.BUTTON_POSITIVE);
        // As soon as the service has started, the neutral button stops the upload, and the stopped
        // dialog confirms it; the service itself is never run.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        dialog(R.string.SendToAWSStopped);
        // With its only customer deleted, upload-all has nothing left to send.
        DBHelper.deleteUser(app, customer.getInt("user_id"));
        settings.findViewById(R.id.setting_upload_db).performClick();
        click(dialog(R.string.MustExportDB), DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.NoDataSendToAWS);
    }

    @Test
    public void uploadAllRecordsAsSentOnlyTheEntriesWhoseImagesWent() throws Exception {
        JSONObject failing = customer();
        JSONObject missing = customer();
        // Both customers' sessions are saved on the device only, with no upload.
        for (JSONObject customer : new JSONObject[] { failing, missing }) {
            ActivityController<PhoneDiagnosisActivity> screen = measuredSession(customer);
            screen.get().findViewById(R.id.main_menu_home).performClick();
            click(dialog(R.string.SaveQuestionRegiteredUser), DialogInterface.BUTTON_POSITIVE);
            screen.pause().stop().destroy();
        }
        // the second customer's last image is gone before the upload starts
        assertTrue(localImage(missing, 1, "ImagePath").delete());
        signIn(home);
        home.findViewById(R.id.main_menu_settings).performClick();
        SettingActivity settings = TestRig.follow(home);
        settings.findViewById(R.id.setting_upload_db).performClick();
        click(dialog(R.string.MustExportDB), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The upload service runs once and the looper is idled, so the next deletion comes after
        // the upload has begun.
        start(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        // the first customer's first image is gone when its transfer runs, so the transfer fails
        assertTrue(localImage(failing, 0, "ImagePath").delete());
        // Upload-all still ends with the success dialog; what it recorded as sent is checked
        // afterwards.
        runServicesUntil(() -> isShown(R.string.SendToAWSSuccessed));

        // failing: entry 0 lost its image during the transfer, entry 1 went. missing: entry 1 lost
        // its image beforehand, entry 0 went.
        assertSentOnly(failing, false, true);
        assertSentOnly(missing, true, false);
    }

    /** The local file of an image of the customer's one skin diagnosis, as saved. */
    private File localImage(JSONObject customer, int entry, String name) throws Exception {
        JSONArray data = savedData(customer.getInt("user_id"));
        // Removing 'aws::' gives the path under the customer's folder, whether or not the entry
        // was sent.
        return new File(Define.USER_IMAGE_DIR + customer.getInt("user_id"), data.getJSONObject(entry).getString(name).replace("aws::", ""));
    }

    /**
     * The customer's entries marked sent, with both images in the bucket and none kept here, are
     * the given ones; the others keep their diagnosis image here.
     */
    private void assertSentOnly(JSONObject customer, boolean... sent) throws Exception {
        // A sent entry is marked 'aws::' and has no local analysis image; an unsent entry keeps
        // that image. For sent entries, keyEndingIn throws when either image's key is not in the
        // bucket.
        JSONArray data = savedData(customer.getInt("user_id"));
        List<String> keys = bucketKeys();
        assertEquals(sent.length, data.length());
        for (int i = 0; i < sent.length; i++) {
            String path = data.getJSONObject(i).getString("DiagImagePath");
            assertEquals(path, sent[i], path.startsWith("aws::"));
            assertEquals(path, !sent[i], localImage(customer, i, "DiagImagePath").exists());
            if (sent[i]) {
                keyEndingIn(keys, "/" + path.substring(5).replace('/', '_'));
                keyEndingIn(keys, "/" + data.getJSONObject(i).getString("ImagePath").substring(5).replace('/', '_'));
            }
        }
    }

    /**
     * Returns the first key with the given ending; the error lists every key so the failure shows
     * what the bucket held.
     */
    private static String keyEndingIn(List<String> keys, String end) {
        for (String key : keys) {
            if (key.endsWith(end)) {
                return key;
            }
        }
        throw new AssertionError(end + " not in " + keys);
    }

    @Test
    public void aLoginOlderThanTheSessionAsksToSignInAgain() throws Exception {
        signIn(home);
        // A login time 3101 seconds in the past makes getS3Manager return null, as asserted next.
        LitePreference.setString(app, "COGNITO_LOGIN_TIME", String.valueOf(System.currentTimeMillis() - 3101 * 1000L));
        assertNull(ConnectActivity.getS3Manager(app));
        DiagnosisActivity diagnosis = measuredSession(customer()).get();

        // Saving with upload asks for sign-in again. Yes opens the login from the diagnosis
        // screen, and after it the screen reports logged in.
        saveWithUpload(diagnosis);
        click(dialog(R.string.Needed_login_cognito), DialogInterface.BUTTON_POSITIVE);
        finishSignIn(diagnosis);
        waitFor(() -> ConnectActivity.getS3Manager(app) != null);
        assertEquals(ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_LOGGED_IN, diagnosis.checkS3ManagerLoginTime());
    }

    /** A saved diagnosis paired with itself, as the customer list hands a pair to the compare screen. */
    private static JSONObject pairedWithItself(JSONObject saved) throws Exception {
        JSONArray items = new JSONArray(saved.getString("diagnosis_data"));
        String date = saved.getString("diagnosis_date");
        return new JSONObject().put("diagnosis_data", new JSONArray().put(new JSONObject().put("LEFT", items).put("RIGHT", items)).toString())
                .put("diagnosis_date", new JSONObject().put("LEFT", date).put("RIGHT", date).toString());
    }

    /** Runs the download that the login asked for until its progress dialog is gone. */
    private void runDownloadAfterTheLogin() {
        // The latest dialog is the download's progress dialog once it contains the total view, and
        // the download is finished when that dialog is no longer showing.
        runServicesUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.total) != null
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void afterATimeOutAndANewLoginAReopenedAndAComparedDiagnosisAreDownloaded() throws Exception {
        JSONObject customer = customer();
        uploadedSession(customer);
        JSONObject saved = DBHelper.getSkinDiagList(app, customer.getInt("user_id")).getJSONObject(0);
        // The login is expired before the saved diagnosis is reopened, so opening it asks for
        // sign-in.
        LitePreference.setString(app, "COGNITO_LOGIN_TIME", String.valueOf(System.currentTimeMillis() - 3101 * 1000L));
        ActivityController<PhoneDiagnosisActivity> screen = Robolectric.buildActivity(PhoneDiagnosisActivity.class,
                new Intent(app, PhoneDiagnosisActivity.class).putExtra("USER_INFO", customer.toString()).putExtra("DIAGNOSIS", saved.toString())).setup();
        DiagnosisActivity diagnosis = screen.get();
        click(dialog(R.string.Needed_login_cognito), DialogInterface.BUTTON_POSITIVE);
        finishSignIn(diagnosis);
        runDownloadAfterTheLogin();
        DiagnosisBundle pore = diagnosis.mItems[3]; // after Question, Moisture and Sebum
        diagnosis.findViewById(R.id.ic_action_diagnosis_menu_toggle).performClick();
        pore.getDiagnosisLabel().performClick();
        ImageView photo = pore.getView().findViewById(R.id.captured_image);
        // The page's bitmap was decoded from a TEMP_DIR file whose name starts with Pore, so it
        // came from a download.
        assertTrue(shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromPath().startsWith(Define.TEMP_DIR + "Pore"));

        screen.pause().stop().destroy();

        // the uploaded diagnosis compared with itself
        JSONObject pair = pairedWithItself(saved);
        // Expired once more, because the sign-in above renewed the login.
        LitePreference.setString(app, "COGNITO_LOGIN_TIME", String.valueOf(System.currentTimeMillis() - 3101 * 1000L));
        CompareActivity compare = Robolectric.buildActivity(PhoneCompareActivity.class, new Intent(app, PhoneCompareActivity.class)
                .putExtra("USER_INFO", customer.toString()).putExtra("DIAGNOSIS", pair.toString())).setup().get();
        click(dialog(R.string.Needed_login_cognito), DialogInterface.BUTTON_POSITIVE);
        finishSignIn(compare);
        runDownloadAfterTheLogin();
        // The left half of the first compare page shows a bitmap decoded from TEMP_DIR.
        ImageView left = compare.mItems[0].getView().findViewById(R.id.compare_left).findViewById(R.id.captured_image);
        assertTrue(shadowOf(((BitmapDrawable) left.getDrawable()).getBitmap()).getCreatedFromPath().startsWith(Define.TEMP_DIR));
    }

    @Test
    public void anAgeIsPickedOnACompareWhoseDownloadTheSignInDeclined() throws Exception {
        JSONObject customer = customer();
        uploadedSession(customer);
        JSONObject pair = pairedWithItself(DBHelper.getSkinDiagList(app, customer.getInt("user_id")).getJSONObject(0));
        LitePreference.setString(app, "COGNITO_LOGIN_TIME", String.valueOf(System.currentTimeMillis() - 3101 * 1000L));
        CompareActivity compare = Robolectric.buildActivity(PhoneCompareActivity.class, new Intent(app, PhoneCompareActivity.class)
                .putExtra("USER_INFO", customer.toString()).putExtra("DIAGNOSIS", pair.toString())).setup().get();
        click(dialog(R.string.Needed_login_cognito), DialogInterface.BUTTON_NEGATIVE);
        // without the sign-in the images are not downloaded, and the pages are not built

        TextView age = compare.findViewById(R.id.select_age);
        // The age picker stays enabled on this compare screen.
        assertTrue(age.isEnabled());
        age.performClick();
        // Item 1 of the age list makes the label read Age20.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(app.getString(R.string.Age20), age.getText().toString());
    }

    @Test
    public void aRefusedSignInAndAnInternetWithoutTheProbeAreReported() throws Exception {
        // The sign-in page of a second StandInCognito is used while the app still talks to the
        // first. The app then shows Cloud_sign_in_failed and stays not logged in.
        StandInCognito other = new StandInCognito(0, app.getString(R.string.identity_pool_id), StandInCognito.DEFAULT_ACCESS_KEY_ID);
        other.start();
        LitePreference.setString(app, "COGNITO_LOGIN_URL", other.getSignInUrl());
        home.findViewById(R.id.main_menu_cognito).performClick();
        finishSignIn(home);
        other.stop();
        dialog(R.string.Cloud_sign_in_failed).dismiss();
        assertEquals(ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_NOT_LOGGED_IN, home.checkS3ManagerLoginTime());

        LitePreference.setString(app, "COGNITO_LOGIN_URL", cognito.getSignInUrl());
        signIn(home);
        // The internet check goes to the server's /version address. Once upload is accepted, the
        // app asks for an internet connection and saves nothing.
        LitePreference.setString(app, "CHECK_204_URL", server.getAddress() + "/version");
        JSONObject customer = customer();
        saveWithUpload(measuredSession(customer).get());
        click(dialog(R.string.Do_you_want_to_upload_all_image_data_to_the_server_now), DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.Please_connect_to_an_internet);
        assertEquals(0, DBHelper.getSkinDiagList(app, customer.getInt("user_id")).length());
    }
}
