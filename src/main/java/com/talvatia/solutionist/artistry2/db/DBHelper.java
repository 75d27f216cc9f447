package com.talvatia.solutionist.artistry2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screens' way into the live database. Each call opens a DatabaseAdapter, runs one operation
 * and closes it again. The methods are synchronized, so calls from the UI thread and from
 * background tasks take turns.
 *
 * Beyond passing calls on, it keeps three rules the adapter leaves to its caller:
 * - name, first_name and last_name are URL-encoded on write, because DatabaseAdapter URL-decodes
 *   them on every read. "50% Lee" is stored as "50%25+Lee" and read back as "50% Lee".
 * - a new diagnosis is dated now, "yyyy-MM-dd HH:mm:ss", and the same date becomes the
 *   customer's last diagnosis date of that kind.
 * - deleting a customer deletes the customer's diagnoses and image management rows too.
 */
public class DBHelper {

    public static synchronized JSONArray getUserList(Context context) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.getUserList();
        } finally {
            adapter.close();
        }
    }

    /**
     * An unknown id gives an empty object. Unlike getUserList, skin_type is not included.
     */
    public static synchronized JSONObject getUser(Context context, int userId) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.getUser(userId);
        } finally {
            adapter.close();
        }
    }

    /**
     * Returns the new user_id, or -1 when the row could not be added. dirPath is not stored:
     * customer folders are named after the user id.
     */
    public static synchronized long addUser(Context context, String imagePath, String firstName, String lastName, String name, int age, int gender,
                                            String email, String memo, int groupId, String dirPath, int skinType, String regDate) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.addUserInfo(imagePath, encode(firstName), encode(lastName), encode(name), age, gender, email, memo, groupId, dirPath, skinType, regDate);
        } finally {
            adapter.close();
        }
    }

    /**
     * Rewrites the profile fields of one customer and returns the number of rows changed. The
     * registration and last diagnosis dates stay as they are.
     */
    public static synchronized long updateUserInfo(Context context, int userId, String imagePath, String firstName, String lastName, String name, int age, int gender,
                                                   String email, String memo, int groupId, String dirPath, int skinType) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.updateUserInfo(userId, imagePath, encode(firstName), encode(lastName), encode(name), age, gender, email, memo, groupId, dirPath, skinType);
        } finally {
            adapter.close();
        }
    }

    /**
     * Deletes the customer with all of their diagnosisData and imageManagement rows. The image
     * files stay on disk.
     */
    public static synchronized boolean deleteUser(Context context, int userId) {
        boolean deleted;
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            deleted = adapter.deleteUserInfo(userId);
        } finally {
            adapter.close();
        }

        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] whereArgs = { String.valueOf(userId) };
            db.delete("diagnosisData", "user_id = ?", whereArgs);
            db.delete("imageManagement", "user_id = ?", whereArgs);
        } finally {
            helper.close();
        }
        return deleted;
    }

    /**
     * Groups ordered by name, each with group_id, group_name and customer_count.
     */
    public static synchronized JSONArray getGroupList(Context context) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.getGroupList();
        } finally {
            adapter.close();
        }
    }

    /**
     * Adds a group and returns its group_id, or -1 when it could not be added.
     */
    public static synchronized long addGroup(Context context, String groupName) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.addGroup(groupName);
        } finally {
            adapter.close();
        }
    }

    /**
     * Renames a group.
     */
    public static synchronized boolean updateGroupInfo(Context context, int groupId, String groupName) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.updateGroupInfo(groupId, groupName);
        } finally {
            adapter.close();
        }
    }

    /**
     * Deletes a group. Its customers keep the group_id, which no longer names a group, so they
     * are shown as unassigned.
     */
    public static synchronized boolean deleteGroup(Context context, int groupId) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.deleteGroup(groupId);
        } finally {
            adapter.close();
        }
    }

    /**
     * date is "yyyy-MM-dd HH:mm:ss", imagePath is relative to the customer folder and diagType is
     * the running mode (0 skin, 1 hair2, 2 hair3).
     */
    public static synchronized boolean addImageManagement(Context context, int userId, String date, String modeName, String imagePath, int diagType) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.addImageManagement(userId, date, modeName, imagePath, diagType);
        } finally {
            adapter.close();
        }
    }

    /**
     * Adds a skin diagnosis (diagnosis_type 0) dated now and makes that date the customer's
     * last_diagnosis_date.
     */
    public static synchronized boolean addSkinDiagnosis(Context context, int userId, JSONArray diagnosis) {
        String now = getNow();
        boolean added;
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            added = adapter.addSkinDiagnosis(userId, diagnosis, now);
        } finally {
            adapter.close();
        }
        if (added) {
            setLastDiagnosisDate(context, userId, "last_diagnosis_date", now);
        }
        return added;
    }

    /**
     * Adds a hair2 diagnosis (diagnosis_type 1) dated now and makes that date the customer's
     * last_hair_diagnosis_date.
     */
    public static synchronized boolean addHair2Diagnosis(Context context, int userId, JSONArray diagnosis) {
        String now = getNow();
        boolean added;
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            added = adapter.addHair2Diagnosis(userId, diagnosis, now);
        } finally {
            adapter.close();
        }
        if (added) {
            setLastDiagnosisDate(context, userId, "last_hair_diagnosis_date", now);
        }
        return added;
    }

    /**
     * Adds a hair3 diagnosis (diagnosis_type 2) dated now and makes that date the customer's
     * last_hair3_diagnosis_date.
     */
    public static synchronized boolean addHair3Diagnosis(Context context, int userId, JSONArray diagnosis) {
        String now = getNow();
        boolean added;
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            added = adapter.addHair3Diagnosis(userId, diagnosis, now);
        } finally {
            adapter.close();
        }
        if (added) {
            setLastDiagnosisDate(context, userId, "last_hair3_diagnosis_date", now);
        }
        return added;
    }

    /**
     * The customer's skin diagnoses. Each item has diagnosis_id, user_id, diagnosis_type,
     * diagnosis_date and diagnosis_data, the last being the JSON array as a string.
     */
    public static synchronized JSONArray getSkinDiagList(Context context, int userId) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.getDiagnosisList(0, userId);
        } finally {
            adapter.close();
        }
    }

    /**
     * The customer's hair2 (lens 202) diagnoses, items shaped as in getSkinDiagList.
     */
    public static synchronized JSONArray getHair2DiagList(Context context, int userId) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.getDiagnosisList(1, userId);
        } finally {
            adapter.close();
        }
    }

    /**
     * The customer's hair3 (lens 203) diagnoses, items shaped as in getSkinDiagList.
     */
    public static synchronized JSONArray getHair3DiagList(Context context, int userId) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.getDiagnosisList(2, userId);
        } finally {
            adapter.close();
        }
    }

    /**
     * The customer's images of one diagnosis type, newest first: the diagnosis images and the
     * image management rows, each with Name, DateTime, ImagePath (relative to the customer folder)
     * and IsDiagImage; image management items also carry their Id. A null modeName lists every
     * mode.
     */
    public static synchronized ArrayList<JSONObject> getImageList(Context context, int userId, int diagType, String modeName) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.getImageList(userId, diagType, modeName);
        } finally {
            adapter.close();
        }
    }

    /**
     * Deletes one image management row by its Id. The image files are left to the caller.
     */
    public static synchronized boolean deleteImageManagement(Context context, int imageManagementId) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.deleteImagemanagement(imageManagementId);
        } finally {
            adapter.close();
        }
    }

    /**
     * Replaces the diagnosis_data of one diagnosis of the customer. True only when a row changed.
     */
    public static synchronized boolean updateSkinDiagnosis(Context context, int userId, int diagId, JSONArray diagnosis) {
        DatabaseAdapter adapter = new DatabaseAdapter(context).open();
        try {
            return adapter.updateSkinDiagnosis(userId, diagId, diagnosis);
        } finally {
            adapter.close();
        }
    }

    /**
     * Merges the export file at path into the live database; version is the file's user_version.
     * A file that is not an export (it has no diagImage table, which every export gets) is not
     * read: the handler gets ImportTask.MESSAGE_IMPORT_NOT_ARTISTRY and -1 is returned. Otherwise
     * the handler gets the stage messages of DatabaseAdapter.importDatabase, ending with
     * MESSAGE_IMPORT_FINISH.
     */
    public static synchronized int importDatabase(Context context, String path, ImportTask importTask, Handler handler, int version) {
        if (!isExportFile(path)) {
            handler.sendEmptyMessage(ImportTask.MESSAGE_IMPORT_NOT_ARTISTRY);
            return -1;
        }
        DatabaseAdapter adapter = new DatabaseAdapter(context, version).open();
        try {
            return adapter.importDatabase(context, path, importTask, handler);
        } finally {
            adapter.close();
        }
    }

    private static boolean isExportFile(String path) {
        SQLiteDatabase db;
        try {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            return false;
        }
        try {
            Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", "diagImage" });
            try {
                return cursor.moveToFirst() && cursor.getInt(0) > 0;
            } finally {
                cursor.close();
            }
        } catch (SQLiteException e) {
            return false;
        } finally {
            db.close();
        }
    }

    private static void setLastDiagnosisDate(Context context, int userId, String column, String date) {
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            ContentValues cv = new ContentValues();
            cv.put(column, date);
            helper.getWritableDatabase().update("userInfo", cv, "user_id = ?", new String[] { String.valueOf(userId) });
        } finally {
            helper.close();
        }
    }

    private static String getNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    /**
     * The same encoding the rest of the app uses for names (spaces become '+'), which
     * DatabaseAdapter's URLDecoder.decode undoes.
     */
    private static String encode(String value) {
        return URLEncoder.encode(value);
    }
}
