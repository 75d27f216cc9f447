/*
 * Robolectric tests that run DBHelper against the app's own database through the test
 * application's context. Customers come from addCustomer. findUser looks them up through
 * getUserList, and countImageManagement counts their image rows with raw SQL. The tests check
 * three things: a stored diagnosis stamps its customer with the same timestamp and keeps its JSON;
 * deleting a customer removes only that customer's rows; and importing a non-SQLite file returns
 * -1 and posts one message.
 */
package com.talvatia.solutionist.artistry2.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the customer and diagnosis screens rest on, through DBHelper on the live database.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    /**
     * One diagnosis entry as JSON, shared by every test that stores a diagnosis.
     */
    private static final String DIAGNOSIS = "[{\"Name\":\"Pore\",\"DisplayName\":\"Pore\",\"Result\":45,"
            + "\"ImagePath\":\"20240101_120000/Pore.jpg\",\"DiagImagePath\":\"20240101_120000/Pore_diag.jpg\"}]";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private int addCustomer(String first, String last) {
        // The id comes back as a long and is narrowed to int. The third name field is the first
        // and last name joined by a space, for example "Ann Lee".
        return (int) DBHelper.addUser(context, "", first, last, first + " " + last, 30, 1, "", "", 0, "", 0,
                "2024-01-01 10:00:00");
    }

    /**
     * Scans the whole user list and returns null when no row has the id, which is how the deletion
     * test proves a customer is gone.
     */
    private JSONObject findUser(int userId) throws Exception {
        JSONArray users = DBHelper.getUserList(context);
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("user_id") == userId) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void skinDiagnosisIsDatedAndStampsTheCustomer() throws Exception {
        int userId = addCustomer("Ann", "Lee");
        assertTrue(DBHelper.addSkinDiagnosis(context, userId, new JSONArray(DIAGNOSIS)));

        JSONObject user = findUser(userId);
        String lastDate = user.getString("last_diagnosis_date");
        // The date is set by addSkinDiagnosis itself, so only its shape can be checked;
        // "2024-01-01 12:00:00" matches.
        assertTrue(lastDate, lastDate.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        JSONArray list = DBHelper.getSkinDiagList(context, userId);
        assertEquals(1, list.length());
        JSONObject diagnosis = list.getJSONObject(0);
        // Equality shows the diagnosis record and the customer's stamp carry one and the same
        // timestamp.
        assertEquals(lastDate, diagnosis.getString("diagnosis_date"));
        assertEquals(String.valueOf(userId), diagnosis.getString("user_id"));
        // Both sides are parsed and re-serialized, so only content is compared, not spacing.
        assertEquals(new JSONArray(DIAGNOSIS).toString(), new JSONArray(diagnosis.getString("diagnosis_data")).toString());
    }

    @Test
    public void deletingACustomerRemovesOnlyTheirDiagnosesAndImages() throws Exception {
        int gone = addCustomer("Ann", "Lee");
        int kept = addCustomer("Bo", "Kim");
        // Both customers get identical rows, so the only difference left after deletion is which
        // customer was deleted.
        for (int userId : new int[] { gone, kept }) {
            DBHelper.addSkinDiagnosis(context, userId, new JSONArray(DIAGNOSIS));
            DBHelper.addImageManagement(context, userId, "2024-01-01 12:00:00", "Pore", "ImageManagement/Pore.jpg", 0);
        }

        DBHelper.deleteUser(context, gone);

        assertEquals(null, findUser(gone));
        assertEquals(0, DBHelper.getSkinDiagList(context, gone).length());
        assertEquals(1, DBHelper.getSkinDiagList(context, kept).length());
        assertEquals(0, countImageManagement(gone));
        assertEquals(1, countImageManagement(kept));
    }

    @Test
    public void importOfAFileThatIsNoDatabaseReportsNotAnExport() throws Exception {
        // Settings refuses such a file before it starts the import task, which calls this directly.
        File text = new File(context.getFilesDir(), "notes.db");
        // Plain text bytes, so the file is not a SQLite database.
        Files.write(text.toPath(), "not a database".getBytes());
        List<Integer> messages = new ArrayList<Integer>();
        // Records each message's what code, on the main looper, in arrival order.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };

        assertEquals(-1, DBHelper.importDatabase(context, text.getPath(), new ImportTask(context, text.getPath(), 2101), handler, 2101));
        // Robolectric's main looper holds posted messages until it is idled; without this step the
        // list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(ImportTask.MESSAGE_IMPORT_NOT_ARTISTRY), messages);
    }

    private int countImageManagement(int userId) {
        // Opens its own helper and closes it in finally, so the database is released even if the
        // query throws.
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT count(*) FROM imageManagement WHERE user_id = ?",
                    new String[] { String.valueOf(userId) });
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } finally {
            helper.close();
        }
    }
}
