package com.talvatia.solutionist.artistry2.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.talvatia.solutionist.artistry2.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A database exported by ExportTask and imported, as ImportTask does, into a fresh live database
 * gives back its customers, groups, diagnoses and last diagnosis dates.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    /** Question, Hydration and Elasticity have no DiagImagePath, as the skin screens save them. */
    private static final String SKIN = "[{\"Name\":\"Sebum_U\",\"Result\":30,\"ImagePath\":\"d/Sebum_U.jpg\",\"DiagImagePath\":\"d/Sebum_U_diag.jpg\"},"
            + "{\"Name\":\"Sebum_T\",\"Result\":50,\"ImagePath\":\"d/Sebum_T.jpg\",\"DiagImagePath\":\"d/Sebum_T_diag.jpg\"},"
            + "{\"Name\":\"Question\",\"Result\":\"1,2,0\"},"
            + "{\"Name\":\"Hydration\",\"Result\":40},"
            + "{\"Name\":\"Elasticity\",\"Result\":60},"
            + "{\"Name\":\"Wrinkle\",\"Result\":70,\"ImagePath\":\"d/Wrinkle.jpg\",\"DiagImagePath\":\"d/Wrinkle_diag.jpg\"}]";
    private static final String HAIR2 = "[{\"Name\":\"HairLoss\",\"Result\":3045,\"ImagePath\":\"d/HairLossFront.jpg\",\"ImagePath2\":\"\"},"
            + "{\"Name\":\"ScalpStatus\",\"Result\":2,\"Index\":\"1\",\"ImagePath\":\"d/ScalpStatus.jpg\"},"
            + "{\"Name\":\"HairDensity\",\"Result\":3,\"ExValue\":120,\"ImagePath\":\"d/HairDensity.jpg\",\"DiagImagePath\":\"d/HairDensity_diag.jpg\"},"
            + "{\"Name\":\"HairPoreStatus\",\"Result\":4,\"Index\":\"2\",\"ImagePath\":\"d/HairPoreStatus.jpg\"}]";
    private static final String HAIR3 = "[{\"Name\":\"Cuticle\",\"Result\":2,\"Index\":\"1\",\"ImagePath\":\"d/Cuticle.jpg\"},"
            + "{\"Name\":\"HairThickness\",\"Result\":3,\"ExValue\":0.07,\"ImagePath\":\"d/HairThickness.jpg\",\"DiagImagePath\":\"d/HairThickness_diag.jpg\"},"
            + "{\"Name\":\"KeratinOfScalp\",\"Result\":4,\"Index\":\"0\",\"ImagePath\":\"d/KeratinOfScalp.jpg\",\"DiagImagePath\":\"d/KeratinOfScalp_diag.jpg\"}]";
    private static final String ORPHAN_SKIN = "[{\"Name\":\"Pore\",\"Result\":45,\"ImagePath\":\"d/Pore.jpg\",\"DiagImagePath\":\"d/Pore_diag.jpg\"}]";
    private static final String ORPHAN_HAIR = "[{\"Name\":\"HairLoss\",\"Result\":2030,\"ImagePath\":\"d/HairLossFront.jpg\",\"ImagePath2\":\"\"}]";
    private static final String[] DATES = { "registered_date", "last_diagnosis_date", "last_hair_diagnosis_date", "last_hair3_diagnosis_date" };

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void exportThenImportGivesBackCustomersGroupsDiagnosesAndDates() throws Exception {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        int vip = (int) adapter.addGroup("VIP");
        adapter.close();
        // Diagnoses of a deleted customer, left in files written before deleteUser took them along.
        DBHelper.addSkinDiagnosis(context, 999, new JSONArray(ORPHAN_SKIN));
        DBHelper.addHair2Diagnosis(context, 999, new JSONArray(ORPHAN_HAIR));
        // Skin type 0 (Asian) with both hair kinds, skin type 1 (European) with hair3 only.
        int ann = (int) DBHelper.addUser(context, "", "Ann", "Lee", "Ann Lee", 30, 1, "a@b.c", "memo", vip, "", 0, "2024-01-01 10:00:00");
        int bo = (int) DBHelper.addUser(context, "", "Bo", "Kim", "Bo Kim", 40, 0, "", "", 0, "", 1, "2024-02-01 11:00:00");
        DBHelper.addSkinDiagnosis(context, ann, new JSONArray(SKIN));
        DBHelper.addHair2Diagnosis(context, ann, new JSONArray(HAIR2));
        DBHelper.addHair3Diagnosis(context, ann, new JSONArray(HAIR3));
        DBHelper.addHair3Diagnosis(context, bo, new JSONArray(HAIR3));
        Map<String, JSONObject> before = usersByName();

        File file = new File(context.getFilesDir(), "Artistry2.db");
        ExportTask task = new ExportTask(context, file.getAbsolutePath());
        task.execute();
        assertEquals(Integer.valueOf(0), task.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(file.getPath() + "-journal").exists());
        assertEquals(context.getString(R.string.ExportCompleteMessage, file.getAbsolutePath()),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        context.deleteDatabase(DataBaseHelper.DATABASE_NAME);
        SQLiteDatabase exported = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int version = exported.getVersion();
        exported.close();
        DBHelper.importDatabase(context, file.getPath(), new ImportTask(context, file.getPath(), version),
                new Handler(Looper.getMainLooper()), version);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, JSONObject> after = usersByName();
        assertEquals(before.keySet(), after.keySet());
        JSONArray groups = DBHelper.getGroupList(context);
        assertEquals(1, groups.length());
        assertEquals("VIP", groups.getJSONObject(0).getString("group_name"));
        assertEquals(groups.getJSONObject(0).getString("group_id"), after.get("Ann Lee").getString("group_id"));
        assertEquals("0", after.get("Bo Kim").getString("group_id"));
        for (String name : before.keySet()) {
            for (String date : DATES) {
                assertEquals(name + " " + date, before.get(name).optString(date), after.get(name).optString(date));
            }
        }
        assertTrue(after.get("Ann Lee").has("last_hair_diagnosis_date"));
        assertTrue(after.get("Bo Kim").has("last_hair3_diagnosis_date"));

        int newAnn = after.get("Ann Lee").getInt("user_id");
        int newBo = after.get("Bo Kim").getInt("user_id");
        assertEquals(results(SKIN), diagnosisResults(0, newAnn));
        assertEquals(results(HAIR2), diagnosisResults(1, newAnn));
        assertEquals(results(HAIR3), diagnosisResults(2, newAnn));
        assertEquals(results(HAIR3), diagnosisResults(2, newBo));
        assertTrue(diagnosisResults(1, newBo).isEmpty());
    }

    private Map<String, JSONObject> usersByName() throws Exception {
        Map<String, JSONObject> users = new HashMap<>();
        JSONArray list = DBHelper.getUserList(context);
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i));
        }
        return users;
    }

    /** Name to Result of every item of the user's one diagnosis of this type. */
    private Map<String, String> diagnosisResults(int type, int userId) throws Exception {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        JSONArray list = adapter.getDiagnosisList(type, userId);
        adapter.close();
        return list.length() == 0 ? new HashMap<>() : results(list.getJSONObject(0).getString("diagnosis_data"));
    }

    private static Map<String, String> results(String diagnosis) throws Exception {
        Map<String, String> results = new HashMap<>();
        JSONArray items = new JSONArray(diagnosis);
        for (int i = 0; i < items.length(); i++) {
            results.put(items.getJSONObject(i).getString("Name"), items.getJSONObject(i).getString("Result"));
        }
        return results;
    }
}
