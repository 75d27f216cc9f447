/*
 * Rewrites an already existing SQLite database into an export form. It keeps only the chosen
 * users, turns text timestamps into epoch milliseconds, URL-decodes names, copies image files into
 * BLOB columns, and shifts and rewrites the diagnosis JSON. runExport drives every step on the
 * single connection that open() stores in mDataBase. Each helper first reads a table into a map or
 * list and only then writes back, because several steps drop or rebuild the very table they read
 * from. Progress goes out two ways: Handler messages 1 to 4 mark phases, and the ExportTask gets
 * total and done counts per image. Most helpers catch and print their own exceptions so the export
 * carries on, but the schema statements run through execSQL uncaught, and a failure there
 * propagates out of runExport.
 */
package com.talvatia.solutionist.artistry2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only opens the named database; all schema changes are made by runExport and not by the onCreate
 * or onUpgrade callbacks.
 */
public class ExportDBHelper extends SQLiteOpenHelper {
    private final Context       mContext;
    /**
     * Set by open() and used directly by every export helper, so open() must have run before
     * runExport, or the first execSQL throws a NullPointerException.
     */
    private SQLiteDatabase      mDataBase;

    /**
     * recreateUserInfoTable runs the four userInfo statements in this order: move the old table
     * aside, create the new layout, copy the shared columns, then drop the moved copy.
     */
    private final static String SQL_RENAME_USER_INFO_TABLE   = "ALTER TABLE userInfo rename to userInfo_1;";
    /**
     * The new layout stores every date as INT64 epoch milliseconds and declares profile_image_data
     * along with the two hair diagnosis date columns.
     */
    private final static String SQL_CREATE_USERINFO_TABLE    = "CREATE TABLE userInfo (\n" +
                                                                "  user_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                                                                "  profile_image_path TEXT, \n" +
                                                                "  name TEXT NOT NULL, \n" +
                                                                "  first_name TEXT, \n" +
                                                                "  last_name TEXT, \n" +
                                                                "  age INTEGER, \n" +
                                                                "  gender INTEGER, \n" +
                                                                "  email TEXT, \n" +
                                                                "  registered_date INT64, \n" +
                                                                "  memo TEXT, \n" +
                                                                "  last_diagnosis_date INT64, \n" +
                                                                "  group_id INTEGER NOT NULL, \n" +
                                                                "  customer_dir_path TEXT NOT NULL, \n" +
                                                                "  skin_type INTEGER, \n" +
                                                                "  last_hair3_diagnosis_date INT64, \n" +
                                                                "  last_hair_diagnosis_date INT64, \n" +
                                                                "  profile_image_data BLOB);\n";

    /**
     * registered_date, last_hair_diagnosis_date and last_hair3_diagnosis_date are not in this
     * column list, so they start out NULL and get values only from the map read beforehand.
     * last_diagnosis_date is copied as text and then overwritten the same way. profile_image_data
     * is also left out and is filled later by insertProfileImageBlob.
     */
    private final static String SQL_COPY_USERINFO_DATA       = "INSERT INTO userInfo(user_id, profile_image_path, name, first_name, last_name, age, gender, email, memo, last_diagnosis_date, group_id, customer_dir_path, skin_type) select user_id, profile_image_path, name, first_name, last_name, age, gender, email, memo, last_diagnosis_date, group_id, customer_dir_path, skin_type from userInfo_1;";
    private final static String SQL_DROP_USERINFO1_TABLE     = "DROP TABLE userInfo_1;";


    /**
     * Same move, create, copy, drop sequence for diagnosisData. All five columns are copied, and
     * diagnosis_date keeps its text until convertDateColumnToIntColumnDiagInfoTable overwrites it.
     */
    private final static String SQL_RENAME_DIAGNOSIS_DATA_TABLE   = "ALTER TABLE diagnosisData rename to diagnosisData_1;";
    private final static String SQL_CREATE_DIAGNOSIS_DATA_TABLE    = "CREATE TABLE diagnosisData (\n" +
            "  diagnosis_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  diagnosis_date INT64, \n" +
            "  user_id INTEGER, \n" +
            "  diagnosis_type INTEGER, \n" +
            "  diagnosis_data TEXT);\n";

    private final static String SQL_COPY_DIAGNOSIS_DATA       = "INSERT INTO diagnosisData(diagnosis_id, diagnosis_date, user_id, diagnosis_type, diagnosis_data) select diagnosis_id, diagnosis_date, user_id, diagnosis_type, diagnosis_data from diagnosisData_1;";
    private final static String SQL_DROP_DIAGNOSIS1_TABLE     = "DROP TABLE diagnosisData_1;";


    /**
     * Runs second in runExport. SQLite rejects ADD for a column that already exists, so the source
     * userInfo must not have profile_image_data yet.
     */
    private final static String SQL_ADD_PROFILE_IMAGE_COLUMN = "ALTER TABLE userInfo ADD profile_image_data BLOB;";

    /**
     * runExport drops and recreates this table only after getExportImageManagementInfoList has
     * read the old rows (id, date text, image_path). The new layout holds the image bytes instead
     * of a path and has no id column.
     */
    private final static String SQL_DELETE_IMAGEMANAGEMENT                     = "DROP TABLE imageManagement;";
    private final static String SQL_IMAGE_MANAGEMENT_CREATE                     = "CREATE TABLE imageManagement (\n" +
            "  user_id INTEGER NOT NULL, \n" +
            "  date INT64, \n" +
            "  mode_name TEXT, \n" +
            "  image BLOB, \n" +
            "  diagnosis_type INTEGER);\n";


    /**
     * One row per diagnosis with one BLOB per image slot; insertDiagImageBlob binds the 29 image
     * columns by position after diag_id. The bracketed [acne] is only a quoted identifier and is
     * referenced as plain acne in the insert.
     */
    private final static String SQL_CREATE_DIAG_IMAGE_TABLE                     =
            "CREATE TABLE diagImage (" +
            "diag_id INTEGER NOT NULL, " +
            "sebum_u BLOB, " +
            "sebum_t BLOB, " +
            "sebum_u_diag BLOB, " +
            "sebum_t_diag BLOB, " +
            "pore BLOB, " +
            "pore_diag BLOB, " +
            "melanin BLOB, " +
            "melanin_diag BLOB, " +
            "radiance BLOB, " +
            "radiance_diag BLOB, " +
            "[acne] BLOB, " +
            "acne_diag BLOB, " +
            "wrinkle BLOB, " +
            "wrinkle_diag BLOB, " +
            "hemoglobin BLOB, " +
            "hemoglobin_diag BLOB, " +
            "hair_loss_front BLOB, " +
            "hair_loss_temporal BLOB, " +
            "hair_scalp_status BLOB, " +
            "hair_density BLOB, " +
            "hair_density_diag BLOB, " +
            "hair_keratin_of_scalp BLOB, " +
            "hair_keratin_of_scalp_diag BLOB, " +
            "hair_exposure_of_scalp BLOB, " +
            "hair_exposure_of_scalp_diag BLOB, " +
            "hair_thickness BLOB, " +
            "hair_thickness_diag BLOB, " +
            "hair_pore_status BLOB, " +
            "hair_cuticle_status BLOB" +
            ");";

    /**
     * Pairs a diagnosis id with a map from diagImage column name to absolute image file path; a
     * column that is missing from the map ends up NULL in the inserted row.
     */
    private class ExportDiagImageInfo {
        int diagId;
        HashMap<String, String> map;

        public ExportDiagImageInfo(int diagId, HashMap<String, String> map) {
            this.diagId = diagId;
            this.map = map;
        }

        public int getDiagId() {
            return diagId;
        }

        public HashMap<String, String> getMap() {
            return map;
        }
    }



    /**
     * Pairs a user id with that user's stored profile_image_path, which may be null.
     */
    private class ExportProfileImageInfo {
        int userId;
        String imagePath;

        public ExportProfileImageInfo(int userId, String imagePath) {
            this.userId = userId;
            this.imagePath = imagePath;
        }

        public int getUserId() {
            return userId;
        }

        public String getImagePath() {
            return imagePath;
        }
    }

    /**
     * Handed to SQLiteOpenHelper. Whichever callback opening triggers does nothing, so opening
     * changes no tables apart from the stored version number.
     */
    private final static int DATABASE_VERSION = 2101;
    

    /**
     * dbName goes straight to SQLiteOpenHelper and names the database file to be reworked; nothing
     * is opened until open() is called.
     */
    public ExportDBHelper(final Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);

        this.mContext = context;
    }

    /**
     * Stores the writable connection for all later steps; the boolean only reports whether
     * mDataBase ended up set.
     */
    public boolean open() throws SQLException {
        mDataBase = this.getWritableDatabase();
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        // A helper that was never opened skips to super.close(); otherwise the connection from
        // open() is closed first.
        if (mDataBase != null) {
            mDataBase.close();
        }

        super.close();
    }

    /**
     * No schema is created here; the export only works on a file that already holds userInfo,
     * diagnosisData and imageManagement.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
    }

    /**
     * Version changes are ignored here; runExport makes its schema changes itself each time it
     * runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs the whole export in a fixed order. The id filter and date rebuilds come first, so the
     * image steps read already trimmed tables. imageManagement rows are read before that table is
     * dropped, and diagnosis_type is raised by one before the JSON passes select types 1, 2 and 3.
     * A null userIdList means all users. diagImage must not exist yet, since CREATE TABLE has no
     * IF NOT EXISTS; otherwise the first execSQL throws and nothing else runs.
     */
    public void runExport(String exportPath, ArrayList<Integer> userIdList, Handler handler, final ExportTask exportTask) {
        mDataBase.execSQL(SQL_CREATE_DIAG_IMAGE_TABLE);
        mDataBase.execSQL(SQL_ADD_PROFILE_IMAGE_COLUMN);
        // userInfo and diagnosisData rows of other users are deleted here, and the image queries
        // below filter by the same id list.
        if (userIdList != null) {
            deleteNotInUserInfo(userIdList);
        }
        // Comes after the delete so only the kept users are converted; both calls rebuild their
        // table, so every later query sees INT64 dates.
        convertDateColumnToIntColumnUserInfoTable();
        convertDateColumnToIntColumnDiagInfoTable();
        ArrayList<ExportProfileImageInfo> profileImageInfoList;
        ArrayList<ExportDiagImageInfo> diagImageInfoList;

        // Message 1 marks the start of the profile image phase; progress inside it is reported
        // through exportTask.
        handler.sendEmptyMessage(1);
        profileImageInfoList = getExportProfileImageInfoList(userIdList);

        {
            // Cancelling ends only this loop, and the diagnosis image phase still starts. Progress
            // is (total, done); for example, 4 profiles give the calls (4,1) through (4,4).
            for (int i = 0; i < profileImageInfoList.size(); i++) {
                if (exportTask.isCancelled()) {
                    break;
                }
                insertProfileImageBlob(profileImageInfoList.get(i));
                exportTask.onProgressUpdate(profileImageInfoList.size(), i + 1);
            }
        }
        // Message 2 is sent here and again before the imageManagement phase, so a receiver sees it
        // twice.
        handler.sendEmptyMessage(2);
        // Reads diagnosis_data before the JSON rewrites below, so this step still sees the old
        // element names such as Sensitivity and Cuticle.
        diagImageInfoList = getExportDiagImageInfoList(userIdList);
        for (int i = 0; i < diagImageInfoList.size(); i++) {
            if (exportTask.isCancelled()) {
                break;
            }
            insertDiagImageBlob(diagImageInfoList.get(i));
            exportTask.onProgressUpdate(diagImageInfoList.size(), i + 1);
        }

        handler.sendEmptyMessage(2);
        ArrayList<ImageManagementItemInfo> imageManagementItemInfoList;
        // Reads the old imageManagement rows while the table still has its original layout. The
        // drop and create right after discard them, and the loop below inserts them again in the
        // new layout.
        imageManagementItemInfoList = getExportImageManagementInfoList(userIdList);
        mDataBase.execSQL(SQL_DELETE_IMAGEMANAGEMENT);
        mDataBase.execSQL(SQL_IMAGE_MANAGEMENT_CREATE);
        for (int i = 0; i < imageManagementItemInfoList.size(); i++) {
            // Unlike the two loops above, cancelling here returns at once with message 4. That
            // skips the diagnosis_type shift, the JSON rewrites and message 3, and the rebuilt
            // imageManagement table keeps only the rows inserted so far.
            if (exportTask.isCancelled()) {
                handler.sendEmptyMessage(4);
                return;
            }
            insertImageManagementBlob(imageManagementItemInfoList.get(i));
            exportTask.onProgressUpdate(imageManagementItemInfoList.size(), i + 1);
        }

        // Every diagnosis row's type goes up by one. The three JSON passes then select the shifted
        // values 1, 2 and 3, which were stored as 0, 1 and 2 before this step.
        HashMap<Integer, Integer> diagTypeMap = getDiagTypeFromDiagDataTable();
        updateDiagTypeToDiagData(diagTypeMap);

        // Each pass reads all matching rows into a map and only then updates them, so its cursor
        // is already closed when the writes happen.
        HashMap<Integer, String> skinJsonDiagDataMap = getSkinJsonDiagDataMap();
        updateJsonDiagData(skinJsonDiagDataMap);

        HashMap<Integer, String> hair2JsonDiagDataMap = getHair2JsonDiagDataMap();
        updateJsonDiagData(hair2JsonDiagDataMap);

        HashMap<Integer, String> hair3JsonDiagDataMap = getHair3JsonDiagDataMap();
        updateJsonDiagData(hair3JsonDiagDataMap);

        // Message 3 marks a finished export; it is reached whenever the imageManagement loop was
        // not cancelled.
        handler.sendEmptyMessage(3);
    }

    /**
     * Writes type + 1 into each row; a row read with type 2 is stored as 3. Each update matches by
     * id, and a failure is printed and skipped so the other rows still shift. A second call would
     * raise every type again.
     */
    private void updateDiagTypeToDiagData(HashMap<Integer, Integer> diagTypeMap) {
        for (int diagId : diagTypeMap.keySet())
        {
            int diagType = diagTypeMap.get(diagId);
            try {
                ContentValues values = new ContentValues();
                values.put("diagnosis_type", (Integer) (diagType + 1));
                mDataBase.update(
                        "diagnosisData",
                        values,
                        "diagnosis_id" + " = " + diagId,
                        null);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces diagnosis_data with the rewritten JSON text for each id in the map; rows absent
     * from the map keep their data.
     */
    private void updateJsonDiagData(HashMap<Integer, String> map) {
        for (int diagId : map.keySet())
        {
            String jsonString = map.get(diagId);
            try {
                ContentValues values = new ContentValues();
                values.put("diagnosis_data", jsonString);
                mDataBase.update(
                        "diagnosisData",
                        values,
                        "diagnosis_id" + " = " + diagId,
                        null);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renames Sensitivity elements to Hemoglobin in every type 1 diagnosis and leaves all other
     * elements unchanged.
     */
    private HashMap<Integer, String> getSkinJsonDiagDataMap() {
        HashMap<Integer, String> map = new HashMap<>();
        Cursor cursor = null;

        String skinDiagContentSelection =
                String.format("SELECT * FROM %s WHERE %s=%d;",
                        "diagnosisData",
                        "diagnosis_type",
                        1);

        String skinJsonString = "0";
        try {
            cursor = mDataBase.rawQuery(skinDiagContentSelection, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                        String skinDiagData = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                        // Text that is not a JSON array throws here. The outer catch then ends the
                        // scan, so later type 1 rows are not rewritten, while rows already in the
                        // map still are.
                        JSONArray arr = new JSONArray(skinDiagData);
                        JSONArray arrNew = new JSONArray();

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            Log.v("EXPORT", "obj : " + obj.toString(4));

                            // getString throws if an element has no Name, with the same effect as
                            // a parse failure.
                            if (obj.getString("Name").equalsIgnoreCase("Sensitivity")) {
                                obj.put("Name", "Hemoglobin");
                            }
                            // arrNew is serialized and stored after every element, so the last
                            // store for a diagnosis holds the full array. A diagnosis whose array
                            // is empty never enters the map and keeps its data.
                            arrNew.put(i, obj);
                            skinJsonString = arrNew.toString();

                            map.put(diagId, skinJsonString);
                        }

                    } while (cursor.moveToNext());
                }

            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return map;
    }

    /**
     * Rewrites type 2 JSON. HairLoss results are split into a score and an Index, and every other
     * entry that has a Result_Ext moves it to DiagImagePath.
     */
    private HashMap<Integer, String> getHair2JsonDiagDataMap() {
        // Selects only type 2 rows; map building and failure handling work as in
        // getSkinJsonDiagDataMap, with one bad row ending the scan.
        HashMap<Integer, String> map = new HashMap<>();
        Cursor cursor = null;

        String healthDiagContentSelectionQuery =
                String.format("SELECT * FROM %s WHERE %s=%d;",
                        "diagnosisData",
                        "diagnosis_type",
                        2);

        String healthJsonString = "0";
        try {
            cursor = mDataBase.rawQuery(healthDiagContentSelectionQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                        String skinDiagData = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                        JSONArray arr = new JSONArray(skinDiagData);
                        JSONArray arrNew = new JSONArray();

                        for (int i = 0; i < arr.length(); i++) {

                            JSONObject obj = arr.getJSONObject(i);

                            // Hair Diagnosis를 제외한 Skin, Hair2, Hair3 에서는 DiagImage 를 result_ext를 썼음. (EXTRA_1)
                            if (obj.getString("Name").equalsIgnoreCase("HairLoss")) {

                                // Both extra result fields are removed for HairLoss, so no
                                // DiagImagePath is produced for it.
                                obj.remove("Result_Ext");
                                obj.remove("Result_Ext2");

                                // Result holds (class + 1) * 1000 + score
                                int hairLossResult = obj.getInt("Result");

                                // Integer division yields the class. Result 3045 gives 3045 / 1000
                                // - 1 = 2, and any Result below 1000 gives -1.
                                int hairLossClass = hairLossResult / 1000 - 1;

                                // Keeps only the score, so 3045 becomes 45; this value replaces
                                // Result a few lines below.
                                hairLossResult = hairLossResult % 1000;

                                // HairConverter turns the score into a value that is shifted down
                                // by one; a converter value of 0 or less turns negative and
                                // suppresses Index.
                                int hairLossIndex = HairConverter.getHairLossClassRevertScore(hairLossResult) - 1;
                                obj.put("Result", hairLossResult);

                                // Index is written as "class,index" text, so class 2 and index 5
                                // give "2,5". When either part is negative, the element gets no
                                // Index but still gets the shortened Result.
                                if( hairLossClass >= 0 && hairLossIndex >= 0) {
                                    obj.put("Index", String.format("%d,%d", hairLossClass, hairLossIndex));
                                }
                            }
                            else {
                                // Result_Ext, where an element has one, moves to DiagImagePath.
                                if (obj.has("Result_Ext")) {
                                    // JSONObject.remove returns the removed value, so put receives
                                    // it and the old key disappears in the same statement.
                                    obj.put("DiagImagePath", obj.remove("Result_Ext"));
                                }
                            }

                            // Putting at index i keeps each element at its source position.
                            arrNew.put(i, obj);
                            healthJsonString = arrNew.toString();

                            map.put(diagId, healthJsonString);
                        }

                    } while (cursor.moveToNext());
                }

            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return map;
    }

    /**
     * Type 3 counterpart of the hair2 pass. HairLoss is decoded the same way, Cuticle also gets
     * renamed to CuticleStatus, and every other element moves Result_Ext to DiagImagePath.
     */
    private HashMap<Integer, String> getHair3JsonDiagDataMap() {
        HashMap<Integer, String> map = new HashMap<>();
        Cursor cursor = null;

        String healthDiagContentSelectionQuery =
                String.format("SELECT * FROM %s WHERE %s=%d;",
                        "diagnosisData",
                        "diagnosis_type",
                        3);

        String healthJsonString = "0";
        try {
            cursor = mDataBase.rawQuery(healthDiagContentSelectionQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                        String skinDiagData = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                        JSONArray arr = new JSONArray(skinDiagData);
                        JSONArray arrNew = new JSONArray();


                        for (int i = 0; i < arr.length(); i++) {

                            JSONObject obj = arr.getJSONObject(i);

                            if (obj.getString("Name").equalsIgnoreCase("HairLoss")) {
                                obj.remove("Result_Ext");
                                obj.remove("Result_Ext2");

                                // Result holds (class + 1) * 1000 + score
                                int hairLossResult = obj.getInt("Result");

                                // Same encoding as type 2: Result 1012 gives class 0 and score 12,
                                // so Index starts with 0.
                                int hairLossClass = hairLossResult / 1000 - 1;

                                hairLossResult = hairLossResult % 1000;

                                int hairLossIndex = HairConverter.getHairLossClassRevertScore(hairLossResult) - 1;
                                obj.put("Result", hairLossResult);

                                if( hairLossClass >= 0 && hairLossIndex >= 0) {
                                    obj.put("Index", String.format("%d,%d", hairLossClass, hairLossIndex));
                                }
                            }
                            else if (obj.getString("Name").equalsIgnoreCase("Cuticle")) {
                                // The rename comes after the path move.
                                // getExportDiagImageInfoList, which matches the old Cuticle name,
                                // has already run by this point in runExport.
                                if (obj.has("Result_Ext")) {
                                    obj.put("DiagImagePath", obj.remove("Result_Ext"));
                                }
                                obj.put("Name", "CuticleStatus");
                            }
                            else {

                                if (obj.has("Result_Ext")) {
                                    obj.put("DiagImagePath", obj.remove("Result_Ext"));
                                }

                            }

                            arrNew.put(i, obj);
                            healthJsonString = arrNew.toString();

                            map.put(diagId, healthJsonString);
                        }

                    } while (cursor.moveToNext());
                }

            }
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return map;
    }

    /**
     * Snapshot of id to type for every remaining diagnosis row, read in full before any update so
     * each row is shifted once.
     */
    private HashMap<Integer, Integer> getDiagTypeFromDiagDataTable() {
        HashMap<Integer, Integer> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = mDataBase.query(
                    "diagnosisData", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                        int diagType = cursor.getInt(cursor.getColumnIndex("diagnosis_type"));
                        map.put(diagId, diagType);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Builds one entry per diagnosis of the chosen users, mapping diagImage column names to files
     * under each user's directory. A row whose JSON fails to parse or lacks a needed key is logged
     * and skipped while the other rows go on. Elements whose names are not listed below add
     * nothing.
     */
    private ArrayList<ExportDiagImageInfo> getExportDiagImageInfoList(ArrayList<Integer> userIdList) {
        Log.e("TAG", "getExportDiagImageInfoList start");
        HashMap<Integer, String> directoryMap = getUserDirectories();
        Log.e("TAG", "getExportDiagImageInfoList start-1");
        ArrayList<ExportDiagImageInfo> imageInfoList = new ArrayList<ExportDiagImageInfo>();
        Cursor cursor = null;

        try {
            cursor = null;
            // null selects every diagnosis; otherwise the ids are joined into an IN list, so [3,
            // 7] gives IN (3, 7). The %S conversion upper-cases the joined text, which leaves
            // digits unchanged.
            if (userIdList == null) {
                cursor = mDataBase.query("diagnosisData", null, null, null, null, null, null);
            }
            else {
                List<String> userIdStrings = new ArrayList<>();
                for (int i = 0; i < userIdList.size(); i++) {
                    userIdStrings.add(String.valueOf(userIdList.get(i)));
                }
                final String sqlStr = String.format("SELECT * FROM %s WHERE %s IN (%S);",
                        "diagnosisData", "user_id", TextUtils.join(", ", userIdStrings));
                cursor = mDataBase.rawQuery(sqlStr, null);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                        int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                        String skinDiagData = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                        // Directory from getUserDirectories; a user_id without a userInfo row
                        // yields null, and string concatenation then starts each path with the
                        // text null.
                        String userImageDir = directoryMap.get(userId);

                        try {
                            JSONArray arr = new JSONArray(skinDiagData);
                            int length = arr.length();
                            String fieldName = "";
                            String imagePath = "", diagNosisPath = "";
                            HashMap<String, String> diagImageMap = new HashMap<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                fieldName = obj.getString("Name");
                                if ("Sebum_U".equalsIgnoreCase(fieldName)) {
                                    // The element must have both ImagePath and DiagImagePath; a
                                    // missing key throws JSONException and drops the whole
                                    // diagnosis from the list.
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("sebum_u", imagePath);
                                    diagImageMap.put("sebum_u_diag", diagNosisPath);
                                }
                                else if ("Sebum_T".equalsIgnoreCase(fieldName)) {
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("sebum_t", imagePath);
                                    diagImageMap.put("sebum_t_diag", diagNosisPath);
                                }
                                else if ("Pore".equalsIgnoreCase(fieldName)) {
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("pore", imagePath);
                                    diagImageMap.put("pore_diag", diagNosisPath);
                                }
                                else if ("Melanin".equalsIgnoreCase(fieldName)) {
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("melanin", imagePath);
                                    diagImageMap.put("melanin_diag", diagNosisPath);
                                }
                                else if ("Radiance".equalsIgnoreCase(fieldName)) {
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("radiance", imagePath);
                                    diagImageMap.put("radiance_diag", diagNosisPath);
                                }
                                else if ("Trouble".equalsIgnoreCase(fieldName)) {
                                    // Trouble elements fill the acne columns.
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("acne", imagePath);
                                    diagImageMap.put("acne_diag", diagNosisPath);
                                }
                                else if ("Wrinkle".equalsIgnoreCase(fieldName)) {
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("wrinkle", imagePath);
                                    diagImageMap.put("wrinkle_diag", diagNosisPath);
                                }
                                else if ("Sensitivity".equalsIgnoreCase(fieldName)) {
                                    // The element still carries this name here because the rename
                                    // to Hemoglobin happens later in runExport.
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("hemoglobin", imagePath);
                                    diagImageMap.put("hemoglobin_diag", diagNosisPath);
                                }
                                else if ("HairLoss".equalsIgnoreCase(fieldName)) {
                                    // HairLoss needs both keys present, but only non-empty values
                                    // are mapped, so an empty ImagePath2 leaves hair_loss_temporal
                                    // NULL.
                                    String imagePathFront = obj.getString("ImagePath");
                                    String imagePathTemporal = obj.getString("ImagePath2");
                                    if (imagePathFront != null && !TextUtils.isEmpty(imagePathFront)) {
                                        diagImageMap.put("hair_loss_front", userImageDir + File.separator + obj.getString("ImagePath"));
                                    }
                                    if (imagePathTemporal != null && !TextUtils.isEmpty(imagePathTemporal)) {
                                        diagImageMap.put("hair_loss_temporal", userImageDir + File.separator + obj.getString("ImagePath2"));
                                    }
                                }
                                else if ("ScalpStatus".equalsIgnoreCase(fieldName)) {
                                    diagImageMap.put("hair_scalp_status", userImageDir + File.separator + obj.getString("ImagePath"));
                                }
                                else if ("HairDensity".equalsIgnoreCase(fieldName)) {
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("hair_density", imagePath);
                                    diagImageMap.put("hair_density_diag", diagNosisPath);
                                }
                                else if ("KeratinOfScalp".equalsIgnoreCase(fieldName)) {
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("hair_keratin_of_scalp", imagePath);
                                    diagImageMap.put("hair_keratin_of_scalp_diag", diagNosisPath);
                                }
                                else if ("ExposureOfScalp".equalsIgnoreCase(fieldName)) {
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("hair_exposure_of_scalp", imagePath);
                                    diagImageMap.put("hair_exposure_of_scalp_diag", diagNosisPath);
                                }
                                else if ("HairThickness".equalsIgnoreCase(fieldName)) {
                                    imagePath = userImageDir + File.separator + obj.getString("ImagePath");
                                    diagNosisPath = userImageDir + File.separator + obj.getString("DiagImagePath");
                                    diagImageMap.put("hair_thickness", imagePath);
                                    diagImageMap.put("hair_thickness_diag", diagNosisPath);
                                }
                                else if ("HairPoreStatus".equalsIgnoreCase(fieldName)) {
                                    diagImageMap.put("hair_pore_status", userImageDir + File.separator + obj.getString("ImagePath"));
                                }
                                else if ("Cuticle".equalsIgnoreCase(fieldName)) {
                                    // The hair3 pass renames Cuticle only after this list is
                                    // built, so the old name still matches here.
                                    diagImageMap.put("hair_cuticle_status", userImageDir + File.separator + obj.getString("ImagePath"));
                                }
                            }
                            // Added even when no element matched, which gives a diagImage row with
                            // only diag_id set.
                            ExportDiagImageInfo info = new ExportDiagImageInfo(diagId, diagImageMap);
                            imageInfoList.add(info);
                        } catch (JSONException parseEx) {
                            Logger.getLogger(DBUtils.class.getName()).log(Level.SEVERE, null, parseEx);
                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.e("TAG", "getExportDiagImageInfoList end");
        return imageInfoList;
    }

    /**
     * Maps each user_id to Define.USER_IMAGE_DIR with the id appended directly, so id 12 gives
     * that constant's text followed by 12; customer_dir_path is not read.
     */
    private HashMap<Integer, String> getUserDirectories() {
        HashMap<Integer, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = mDataBase.query(
                    "userInfo", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                        String dirPath = Define.USER_IMAGE_DIR + cursor.getInt(cursor.getColumnIndex("user_id"));
                        map.put(userId, dirPath);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Both maps are read before recreateUserInfoTable, because the copy leaves out three date
     * columns and keeps names encoded. The two loops then write epoch values and decoded names
     * back by user_id.
     */
    private void convertDateColumnToIntColumnUserInfoTable() {
        HashMap<Integer, ArrayList> map = getReplaceDateInfoMapCustomerInfo();
        HashMap<Integer, String> map2 = getReplaceUserNameMap();
        recreateUserInfoTable();
        for (int userId : map.keySet())
        {
            Log.e("TAG", "key:" + userId);
            ArrayList dateList = map.get(userId);
            Log.e("TAG", "regDate:" + dateList.get(0));
            Log.e("TAG", "skin diag:" + dateList.get(1));
            Log.e("TAG", "hair2 diag:" + dateList.get(2));
            Log.e("TAG", "hair3 diag:" + dateList.get(3));
            try {
                ContentValues values = new ContentValues();
                // List positions are fixed by getReplaceDateInfoMapCustomerInfo: 0 registration, 1
                // skin, 2 hair2, 3 hair3. A date that was null arrives as 0.
                values.put("registered_date", (Long) dateList.get(0));
                values.put("last_diagnosis_date", (Long) dateList.get(1));
                values.put("last_hair_diagnosis_date", (Long) dateList.get(2));
                values.put("last_hair3_diagnosis_date", (Long) dateList.get(3));

                mDataBase.update(
                        "userInfo",
                        values,
                        "user_id" + " = " + userId,
                        null);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        for (int userId : map2.keySet())
        {
            String userName = map2.get(userId);
            try {
                ContentValues values = new ContentValues();
                // URLDecoder turns + into a space and %XX sequences into characters, so "a+b%21"
                // becomes "a b!". Only SQLException is caught here, so a malformed % sequence
                // throws IllegalArgumentException out of runExport.
                values.put("name", URLDecoder.decode(userName));
                mDataBase.update(
                        "userInfo",
                        values,
                        "user_id" + " = " + userId,
                        null);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every diagnosis_date first, rebuilds the table (which copies the text dates), then
     * overwrites each row with its epoch value.
     */
    private void convertDateColumnToIntColumnDiagInfoTable() {
        HashMap<Integer, Long> map = getReplaceDateInfoMapDiagInfo();
        recreateDiagInfoTable();
        for (int diagId : map.keySet())
        {
            Log.e("TAG", "key:" + diagId);
            Long diagDate = (Long)map.get(diagId);
            try {
                ContentValues values = new ContentValues();
                values.put("diagnosis_date", diagDate);

                mDataBase.update(
                        "diagnosisData",
                        values,
                        "diagnosis_id" + " = " + diagId,
                        null);

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: the rename frees the name for the new table, and the old table is dropped
     * only after the copy. Nothing is caught here, so any failure propagates out of runExport.
     */
    private void recreateUserInfoTable() {
        mDataBase.execSQL(SQL_RENAME_USER_INFO_TABLE);
        mDataBase.execSQL(SQL_CREATE_USERINFO_TABLE);
        mDataBase.execSQL(SQL_COPY_USERINFO_DATA);
        mDataBase.execSQL(SQL_DROP_USERINFO1_TABLE);
    }

    /**
     * Same four-step rebuild for diagnosisData, also uncaught.
     */
    private void recreateDiagInfoTable() {
        mDataBase.execSQL(SQL_RENAME_DIAGNOSIS_DATA_TABLE);
        mDataBase.execSQL(SQL_CREATE_DIAGNOSIS_DATA_TABLE);
        mDataBase.execSQL(SQL_COPY_DIAGNOSIS_DATA);
        mDataBase.execSQL(SQL_DROP_DIAGNOSIS1_TABLE);
    }

    /**
     * Reads the raw names by user_id; they are decoded only when written back after the table
     * rebuild.
     */
    private HashMap<Integer, String> getReplaceUserNameMap() {
        HashMap<Integer, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = mDataBase.query(
                    "userInfo", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                        String userName = cursor.getString(cursor.getColumnIndex("name"));
                        Log.e("TAG", "userName:" + userName);
                        map.put(userId, userName);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Parses the four text timestamps of each user with yyyy-MM-dd HH:mm:ss in the device's
     * default time zone, giving milliseconds since the epoch, while null stays 0. Text that does
     * not parse throws ParseException and ends the scan, so later users get no entry and their
     * dates are not restored.
     */
    private HashMap<Integer, ArrayList> getReplaceDateInfoMapCustomerInfo() {
        HashMap<Integer, ArrayList> map = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor cursor = null;
        try {
            cursor = mDataBase.query(
                    "userInfo", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                        String regDate = cursor.getString(cursor.getColumnIndex("registered_date"));
                        String skinDiagDate = cursor.getString(cursor.getColumnIndex("last_diagnosis_date"));
                        String hair2DiagDate = cursor.getString(cursor.getColumnIndex("last_hair_diagnosis_date"));
                        String hair3DiagDate = cursor.getString(cursor.getColumnIndex("last_hair3_diagnosis_date"));
                        Log.e("TAG", "regDate:" + regDate);
                        Log.e("TAG", "skinDiagDate:" + skinDiagDate);
                        Log.e("TAG", "hair2DiagDate:" + hair2DiagDate);
                        Log.e("TAG", "hair3DiagDate:" + hair3DiagDate);

                        long regDateLong = 0;
                        long skinDiagDateLong = 0;
                        long hair2DiagDateLong = 0;
                        long hair3DiagDateLong = 0;

                        if (regDate != null) {
                            Date date1 = sdf.parse(regDate);
                            regDateLong = date1.getTime();
                        }
                        if (skinDiagDate != null) {
                            Date date2 = sdf.parse(skinDiagDate);
                            skinDiagDateLong = date2.getTime();
                        }
                        if (hair2DiagDate != null) {
                            Date date3 = sdf.parse(hair2DiagDate);
                            hair2DiagDateLong = date3.getTime();
                        }
                        if (hair3DiagDate != null) {
                            Date date4 = sdf.parse(hair3DiagDate);
                            hair3DiagDateLong = date4.getTime();
                        }

                        // A raw list of boxed Longs in the fixed order that
                        // convertDateColumnToIntColumnUserInfoTable reads back.
                        ArrayList dateList = new ArrayList();
                        dateList.add(regDateLong);
                        dateList.add(skinDiagDateLong);
                        dateList.add(hair2DiagDateLong);
                        dateList.add(hair3DiagDateLong);

                        map.put(userId, dateList);
                        Log.e("TAG", "convert regDate:" + regDateLong);
                        Log.e("TAG", "convert skinDiagDateLong:" + skinDiagDateLong);
                        Log.e("TAG", "convert hair2DiagDateLong:" + hair2DiagDateLong);
                        Log.e("TAG", "convert hair3DiagDateLong:" + hair3DiagDateLong);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Same parsing rule for diagnosis_date: null becomes 0, and an unparsable value ends the scan,
     * which leaves later rows with their copied text.
     */
    private HashMap<Integer, Long> getReplaceDateInfoMapDiagInfo() {
        HashMap<Integer, Long> map = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Cursor cursor = null;
        try {
            cursor = mDataBase.query(
                    "diagnosisData", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int diagId = cursor.getInt(cursor.getColumnIndex("diagnosis_id"));
                        String diagDate = cursor.getString(cursor.getColumnIndex("diagnosis_date"));
                        Log.e("TAG", "regDate:" + diagDate);

                        long regDateLong = 0;
                        if (diagDate != null) {
                            Date date1 = sdf.parse(diagDate);
                            regDateLong = date1.getTime();
                        }

                        map.put(diagId, regDateLong);
                        Log.e("TAG", "convert regDate:" + regDateLong);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Builds NOT IN lists from the ids, so [3, 7] deletes every userInfo and diagnosisData row
     * whose user_id is neither 3 nor 7. imageManagement is not touched here and is filtered when
     * read instead.
     */
    private void deleteNotInUserInfo(ArrayList<Integer> userInfoList) {

        List<String> userIdStrings = new ArrayList<>();

        for (int i = 0; i < userInfoList.size(); i++) {
            userIdStrings.add(String.valueOf(userInfoList.get(i)));
        }

        String sqStr = String.format("DELETE from %s where %s NOT IN (%s);",
                "userInfo", "user_id", TextUtils.join(", ", userIdStrings));
        mDataBase.execSQL(sqStr);
        mDataBase.execSQL(String.format("DELETE from %s where %s NOT IN (%s);",
                "diagnosisData", "user_id", TextUtils.join(", ", userIdStrings)));
    }

    /**
     * Compiles a per-user UPDATE with the id formatted into the SQL and the image bound as
     * parameter 1. When the path is null or the file is missing, nothing is bound, so after
     * clearBindings the column is set to NULL.
     */
    private void insertProfileImageBlob(ExportProfileImageInfo info) {
        Log.e("TAG", "insertProfileImageBlob start");
        String sqLiteStatementString =
                String.format("UPDATE userInfo set profile_image_data = ? where user_id = %d;",
                        info.getUserId());
        SQLiteStatement statement = null;
        try {
            statement = mDataBase.compileStatement(sqLiteStatementString);
            statement.clearBindings();
            String filePathTemp = info.getImagePath();
            if (filePathTemp != null)
            {
                File file2 = new File(filePathTemp);
                if (!file2.exists()) {
                } else {
                    FileInputStream fileInputStreamReader = new FileInputStream(filePathTemp);
                    try {
                        // The buffer is sized from File.length() cast to int and filled with a
                        // single read call.
                        byte[] bytes = new byte[(int) file2.length()];
                        fileInputStreamReader.read(bytes);
                        statement.bindBlob(1, bytes);
                    } finally {
                        fileInputStreamReader.close();
                    }
                }
            }

            // Runs even when no blob was bound, which writes NULL for this user.
            statement.executeUpdateDelete();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        Log.e("TAG", "insertProfileImageBlob end");
    }

    /**
     * Inserts one diagImage row. Parameter 1 is diag_id, and parameters 2 to 30 follow the column
     * list of the INSERT, where each makeBlobData call binds the file bytes or leaves the slot
     * NULL.
     */
    private void insertDiagImageBlob(ExportDiagImageInfo info) {
        String sqLiteStatementString =
                String.format("INSERT INTO diagImage " +
                        "(diag_id, " +
                        "sebum_u, " +
                        "sebum_t, " +
                        "sebum_u_diag, " +
                        "sebum_t_diag, " +
                        "pore, " +
                        "pore_diag, " +
                        "melanin, " +
                        "melanin_diag, " +
                        "radiance, " +
                        "radiance_diag, " +
                        "acne, " +
                        "acne_diag, " +
                        "wrinkle, " +
                        "wrinkle_diag, " +
                        "hemoglobin, " +
                        "hemoglobin_diag, " +
                        "hair_loss_front, " +
                        "hair_loss_temporal, " +
                        "hair_scalp_status, " +
                        "hair_density, " +
                        "hair_density_diag, " +
                        "hair_keratin_of_scalp, " +
                        "hair_keratin_of_scalp_diag, " +
                        "hair_exposure_of_scalp, " +
                        "hair_exposure_of_scalp_diag, " +
                        "hair_thickness, " +
                        "hair_thickness_diag, " +
                        "hair_pore_status, " +
                        "hair_cuticle_status) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
                        ")");

        SQLiteStatement statement = null;
        try {
            statement = mDataBase.compileStatement(sqLiteStatementString);
            statement.clearBindings();

            statement.bindLong(1, info.getDiagId());

            HashMap<String, String> diagImageMap = info.getMap();
            String imagePath = diagImageMap.get("sebum_u");
            makeBlobData(statement, imagePath, 2);

            imagePath = diagImageMap.get("sebum_t");
            makeBlobData(statement, imagePath, 3);

            imagePath = diagImageMap.get("sebum_u_diag");
            makeBlobData(statement, imagePath, 4);

            imagePath = diagImageMap.get("sebum_t_diag");
            makeBlobData(statement, imagePath, 5);

            imagePath = diagImageMap.get("pore");
            makeBlobData(statement, imagePath, 6);

            imagePath = diagImageMap.get("pore_diag");
            makeBlobData(statement, imagePath, 7);

            imagePath = diagImageMap.get("melanin");
            makeBlobData(statement, imagePath, 8);

            imagePath = diagImageMap.get("melanin_diag");
            makeBlobData(statement, imagePath, 9);

            imagePath = diagImageMap.get("radiance");
            makeBlobData(statement, imagePath, 10);

            imagePath = diagImageMap.get("radiance_diag");
            makeBlobData(statement, imagePath, 11);

            imagePath = diagImageMap.get("acne");
            makeBlobData(statement, imagePath, 12);

            imagePath = diagImageMap.get("acne_diag");
            makeBlobData(statement, imagePath, 13);

            imagePath = diagImageMap.get("wrinkle");
            makeBlobData(statement, imagePath, 14);

            imagePath = diagImageMap.get("wrinkle_diag");
            makeBlobData(statement, imagePath, 15);

            imagePath = diagImageMap.get("hemoglobin");
            makeBlobData(statement, imagePath, 16);

            imagePath = diagImageMap.get("hemoglobin_diag");
            makeBlobData(statement, imagePath, 17);

            imagePath = diagImageMap.get("hair_loss_front");
            makeBlobData(statement, imagePath, 18);

            imagePath = diagImageMap.get("hair_loss_temporal");
            makeBlobData(statement, imagePath, 19);

            imagePath = diagImageMap.get("hair_scalp_status");
            makeBlobData(statement, imagePath, 20);

            imagePath = diagImageMap.get("hair_density");
            makeBlobData(statement, imagePath, 21);

            imagePath = diagImageMap.get("hair_density_diag");
            makeBlobData(statement, imagePath, 22);

            imagePath = diagImageMap.get("hair_keratin_of_scalp");
            makeBlobData(statement, imagePath, 23);

            imagePath = diagImageMap.get("hair_keratin_of_scalp_diag");
            makeBlobData(statement, imagePath, 24);

            imagePath = diagImageMap.get("hair_exposure_of_scalp");
            makeBlobData(statement, imagePath, 25);

            imagePath = diagImageMap.get("hair_exposure_of_scalp_diag");
            makeBlobData(statement, imagePath, 26);

            imagePath = diagImageMap.get("hair_thickness");
            makeBlobData(statement, imagePath, 27);

            imagePath = diagImageMap.get("hair_thickness_diag");
            makeBlobData(statement, imagePath, 28);

            imagePath = diagImageMap.get("hair_pore_status");
            makeBlobData(statement, imagePath, 29);

            imagePath = diagImageMap.get("hair_cuticle_status");
            makeBlobData(statement, imagePath, 30);

            // Adds one row per call; a failure is printed, and that diagnosis then has no
            // diagImage row.
            statement.executeInsert();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

    }

    /**
     * Writes one row into the rebuilt imageManagement table: the parsed epoch time, the mode name,
     * the image bytes at parameter 4, and diagnosis_type raised by one to match the shift applied
     * to diagnosisData.
     */
    private void insertImageManagementBlob(ImageManagementItemInfo item) {
        String sqLiteStatementString =
                String.format("INSERT INTO imageManagement " +
                        "(user_id, " +
                        "date, " +
                        "mode_name, " +
                        "image, " +
                        "diagnosis_type) " +
                        "VALUES (?,?,?,?,?)");
        SQLiteStatement statement = null;
        try {
            statement = mDataBase.compileStatement(sqLiteStatementString);
            statement.clearBindings();

            statement.bindLong(1, item.getUserId());
            statement.bindLong(2, item.getTime());
            // bindString rejects null with IllegalArgumentException; the catch below prints it,
            // and no row is inserted.
            statement.bindString(3, item.getModeName());
            statement.bindLong(5, item.getDiagType() + 1);

            String filePathTemp = item.getFilePath();
            makeBlobData(statement, filePathTemp, 4);

            statement.executeInsert();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Binds the file's bytes at the given parameter index. A null path or a missing file leaves
     * that parameter unbound, which SQLite treats as NULL, and read errors are printed and
     * likewise leave it unbound.
     */
    private void makeBlobData(SQLiteStatement statement, String filePath, int index) {
        if (filePath != null)
        {
            try {
                FileInputStream fileInputStreamReader;
                Log.e("TAG", "inset file:" + filePath);
                File file2 = new File(filePath);
                if (!file2.exists()) {
                    Log.e("TAG", "inset file not exist");
                    return;
                } else {
                    Log.e("TAG", "inset file exist");
                    fileInputStreamReader = new FileInputStream(filePath);
                    byte[] bytes = new byte[(int) file2.length()];
                    fileInputStreamReader.read(bytes);
                    statement.bindBlob(index, bytes);
                    fileInputStreamReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the old imageManagement layout (imagemanagement_id, date text, image_path) for the
     * chosen users, or for all users when the list is null, and resolves each path under the
     * user's directory. A null or unparsable date ends the scan through the outer catch, so later
     * rows are not exported.
     */
    private ArrayList<ImageManagementItemInfo> getExportImageManagementInfoList(ArrayList<Integer> userInfoList) {
        HashMap<Integer, String> directoryMap = getUserDirectories();
        ArrayList<ImageManagementItemInfo> imageInfoList = new ArrayList<ImageManagementItemInfo>();
        String sqlStr;
        Cursor cursor = null;

        try {
            if (userInfoList == null) {
                sqlStr = String.format("SELECT * FROM %s;", "imageManagement");
            }
            else {
                List<String> userIdStrings = new ArrayList<>();
                for (int i = 0; i < userInfoList.size(); i++) {
                    userIdStrings.add(String.valueOf(userInfoList.get(i)));
                }
                sqlStr = String.format("SELECT * FROM %s WHERE %s IN (%s);",
                        "imageManagement", "user_id", TextUtils.join(", ", userIdStrings));
            }
            cursor = mDataBase.rawQuery(sqlStr, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("imagemanagement_id"));
                        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                        String dateStr = cursor.getString(cursor.getColumnIndex("date"));
                        // A new formatter is made per row, and the text is read in the device's
                        // default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = sdf.parse(dateStr);
                        long time = date.getTime();

                        String filePath = cursor.getString(cursor.getColumnIndex("image_path"));
                        String modeName = cursor.getString(cursor.getColumnIndex("mode_name"));
                        int diagType = cursor.getInt(cursor.getColumnIndex("diagnosis_type"));

                        String userImageDir = directoryMap.get(userId);
                        // The stored image_path is relative and is joined to the user directory
                        // with File.separator.
                        imageInfoList.add(new ImageManagementItemInfo(id, userId, userImageDir + File.separator + filePath, time, modeName, diagType));

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageInfoList;
    }

    /**
     * Collects user_id and profile_image_path for the chosen users, or for every user when the
     * list is null; the path is used as stored and not joined to any directory.
     */
    private ArrayList<ExportProfileImageInfo> getExportProfileImageInfoList(ArrayList<Integer> userIdList) {
        Log.e("TAG", "getExportProfileImageInfoList start");
        ArrayList<ExportProfileImageInfo> imageInfoList = new ArrayList<ExportProfileImageInfo>();
        Cursor cursor = null;

        try {
            String sqlStr;
            if (userIdList == null) {
                sqlStr = String.format("SELECT * FROM %s;", "userInfo");
            }
            else {
                List<String> userIdStrings = new ArrayList<>();
                for (int i = 0; i < userIdList.size(); i++) {
                    userIdStrings.add(String.valueOf(userIdList.get(i)));
                }
                sqlStr = String.format("SELECT * FROM %s WHERE %s IN (%s);",
                        "userInfo", "user_id", TextUtils.join(", ", userIdStrings));
            }
            Log.e("TAG", "getExportProfileImageInfoList sqlStr:" + sqlStr);

            cursor = mDataBase.rawQuery(sqlStr, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                        String imagePath = cursor.getString(cursor.getColumnIndex("profile_image_path"));
                        ExportProfileImageInfo info = new ExportProfileImageInfo(userId, imagePath);
                        imageInfoList.add(info);
                    } while (cursor.moveToNext());
                }
            }
        } catch(Exception e){
            Log.e("TAG", "getExportProfileImageInfoList Exception before");
            e.printStackTrace();
            Log.e("TAG", "getExportProfileImageInfoList Exception after");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.e("TAG", "getExportProfileImageInfoList end");
        return imageInfoList;
    }


}
