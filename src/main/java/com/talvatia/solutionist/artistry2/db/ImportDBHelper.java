/*
 * Reads a separate SQLite database through SQLiteOpenHelper and turns its group, customer,
 * diagnosis and image-management rows into info objects. It also writes the database's image blobs
 * out as JPEG files under per-customer directories. open() must run first: it opens the database
 * and creates the ImportDBShareData whose maps the setters and the diagnosis and image-writing
 * methods all go through. Callers supply the user-id-to-customer-id map and the directory map
 * through the setters. The diagnosis list methods then fill the diagnosis folder map, which
 * importDiagImageBlob reads together with the diagnosis id map to decide where each image goes.
 * Query methods catch exceptions, print them, and return what they gathered so far, 0 or null
 * instead of throwing.
 */
package com.talvatia.solutionist.artistry2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportDBHelper extends SQLiteOpenHelper {

    /**
     * Holds the four lookup maps shared between import steps. It is null until open() runs, so any
     * setter or map read called before open() fails with a NullPointerException.
     */
    private ImportDBShareData importShareData;
    private final Context mContext;
    /**
     * Assigned by open() and used by every query method; close() closes it before the helper's own
     * close.
     */
    private SQLiteDatabase mDataBase;

    /**
     * Counts calls to importDiagImageBlob for progress reporting over the helper's whole lifetime;
     * nothing in this class resets it.
     */
    private int importDiagImageCount = 0;

    /**
     * A null CursorFactory is passed, so queries use the default cursor; the name picks which
     * database file is opened.
     */
    public ImportDBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        mContext = context;
    }

    /**
     * Left empty, together with onUpgrade, so no tables are ever created or altered here: every
     * query relies on the named file already holding groupInfo, userInfo, diagnosisData, diagImage
     * and imageManagement.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Gets a readable handle and installs fresh, empty maps. Calling open() again therefore
     * discards any maps passed to the setters earlier, so the setters must be called after the
     * last open().
     */
    public boolean open() throws SQLException
    {
        mDataBase = getReadableDatabase();

        importShareData = new ImportDBShareData();
        // The maps start empty, so until setIdMap and setDirMap supply entries, every lookup
        // returns null and the import methods skip all rows.
        importShareData.setDiagDirMap(new HashMap<Integer, String>());
        importShareData.setDiagIdMap(new HashMap<Integer, Integer>());
        importShareData.setDirMap(new HashMap<Integer, String>());
        importShareData.setIdMap(new HashMap<Integer, Integer>());

        return mDataBase != null;
    }

    /**
     * Closes the handle obtained in open() before letting SQLiteOpenHelper close its own
     * reference.
     */
    @Override
    public synchronized void close() {

        if (mDataBase != null) {
            mDataBase.close();
        }

        super.close();
    }


    /**
     * Builds one GroupInfo per groupInfo row, with class_id fixed at 0 because the table does not
     * supply it. The result is empty when the table has no rows, and partial if a row fails to
     * read.
     */
    public ArrayList<GroupInfo> getImportDBGroupInfoList() {

        ArrayList<GroupInfo> ret = new ArrayList<GroupInfo>();

        Cursor c = null;

        try {
            String query = String.format("SELECT * FROM %s;",
                    "groupInfo");

            c = mDataBase.rawQuery(query, null);

            if (c != null && c.moveToFirst()) {

                do {

                    int group_id = c.getInt(c.getColumnIndex("group_id"));
                    String group_name = c.getString(c.getColumnIndex("group_name"));
                    int class_id = 0;

                    GroupInfo item = new GroupInfo(group_id, group_name, class_id);

                    ret.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Returns the row count of diagImage, or 0 when the table is empty or the query throws, for
     * example because the table is absent.
     */
    public int getDiagCount() {

        int result = 0;

        Cursor c = null;

        try {
            String query = "SELECT COUNT(*) FROM diagImage;";

            c = mDataBase.rawQuery(query, null);

            if (c.moveToFirst()) {
                result = c.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Same as getDiagCount but for imageManagement, returning 0 on an empty table or any failure.
     */
    public int getImageManagementCount() {

        int result = 0;

        Cursor c = null;

        try {
            String query = "SELECT COUNT(*) FROM imageManagement;";

            c = mDataBase.rawQuery(query, null);

            if (c.moveToFirst()) {
                result = c.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * userId is formatted with %d, so only an integer reaches the SQL text. Only the first
     * matching row's profile_image_data is returned. The result is null when no row matches, the
     * column holds NULL, or the query fails. The return inside try still runs the finally block,
     * so the cursor is closed in every case.
     */
    public byte[] getProfileImageBlob(int userId) {

        Cursor c = null;

        try {
            String query = String.format("SELECT * FROM %s where user_id=%d;",
                    "userInfo",
                    userId);

            c = mDataBase.rawQuery(query, null);

            byte[] blob = null;

            if (c != null && c.moveToFirst()) {

                blob = c.getBlob(c.getColumnIndex("profile_image_data"));

            }

            return blob;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }


    /**
     * Lists imageManagement rows as items with id -1. Each item's relative path is built exactly
     * as importImageManagementBlob names the file it writes, so the path points to that file.
     * diagnosis_type is shifted down by one, so a stored 1 becomes 0.
     */
    public ArrayList<ImageManagementItemInfo> getImportImageManagementList() {

        ArrayList<ImageManagementItemInfo> ret = new ArrayList<ImageManagementItemInfo>();

        Cursor c = null;

        try {
            String query = String.format("SELECT * FROM %s;",
                    "imageManagement");

            c = mDataBase.rawQuery(query, null);

            // One formatter serves all rows and uses the device's default time zone. A row with
            // mode_name "Face" taken at 14:05:09 gets
            // "ImageManagement/Face_<yyyyMMdd>_140509.jpg".
            SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

            if (c != null && c.moveToFirst()) {

                do {

                    int userId = c.getInt(c.getColumnIndex("user_id"));
                    long diagDate = c.getLong(c.getColumnIndex("date"));
                    int diagnosisType = 0;
                    diagnosisType = c.getInt(c.getColumnIndex("diagnosis_type")) - 1;
                    String modeString = c.getString(c.getColumnIndex("mode_name"));

                    String filePath = String.format("%s%s%s_%s.jpg", "ImageManagement",
                            File.separator,
                            modeString,
                            fileDateFormat.format(new Date(diagDate)));

                    ImageManagementItemInfo item = new ImageManagementItemInfo(
                            -1,
                            userId,
                            filePath,
                            diagDate,
                            modeString, diagnosisType);

                    ret.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Writes each imageManagement blob to <customer directory>/ImageManagement/<mode>_<stamp>.jpg.
     * It needs the id map and directory map set after open(). Progress starts at 0 and rises by
     * one per row. The loop also stops when the calling thread is interrupted, checked after each
     * row.
     */
    public void importImageManagementBlob(Handler mHandler, int progressType, ImportTask task) {

        // The first progress message goes out before the query, so the receiver sees it even when
        // the table is empty.
        mHandler.sendEmptyMessage(ImportTask.MESSAGE_IMPORT_DIAGIMAGE);                                   // 프로그래스 증가
        int progress = 0;
        task.onProgressUpdate(progressType, progress);

        Cursor c = null;

        try {
            String query = "SELECT * FROM imageManagement;";

            c = mDataBase.rawQuery(query, null);

            if (c != null && c.moveToFirst()) {

                // The second message is sent only when at least one row exists.
                mHandler.sendEmptyMessage(ImportTask.MESSAGE_IMPORT_DIAGIMAGE);                                    // 프로그래스 증가

                do {
                    // The counter rises before the skip checks below, so skipped rows still count.
                    // The first row reports 1.
                    progress++;
                    task.onProgressUpdate(progressType, progress);

	            	/* 1. 고객 아이디 변환 */
                    int userId = c.getInt(c.getColumnIndex("user_id"));
                    String modeStr = c.getString(c.getColumnIndex("mode_name"));
                    long diagDate = c.getLong(c.getColumnIndex("date"));

                    // Inside a do-while, continue jumps to the loop condition, so the cursor still
                    // advances. Rows whose user_id has no customer mapping are skipped.
                    if (importShareData.getIdMap().get(userId) == null)
                        continue;

                    int customerId = importShareData.getIdMap().get(userId).intValue();

	                /* 2. 저장할 폴더명 가져오기 */
                    if (importShareData.getDirMap().get(customerId) == null)
                        continue;

                    String customerDirectory = importShareData.getDirMap().get(customerId);

                    File dirFile = new File(customerDirectory + File.separator + "ImageManagement");
                    // The return value of mkdirs is not checked. If the folder is missing, the
                    // write below throws IOException, which the outer catch takes, and that ends
                    // the whole loop rather than only this row.
                    dirFile.mkdirs();

                    SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

                    // The name repeats the "ImageManagement" folder because customerDirectory is
                    // prepended next, giving
                    // <customerDirectory>/ImageManagement/<mode>_<stamp>.jpg.
                    String fileName = String.format("%s" + File.separator + "%s_%s.jpg",
                            "ImageManagement",
                            modeStr,
                            fileDateFormat.format(new Date(diagDate)));
                    String outPath = customerDirectory + File.separator + fileName;

                    // mode_name comes from the imported file. A value such as "../x" would resolve
                    // to <customerDirectory>/x_<stamp>.jpg, outside the ImageManagement folder, so
                    // that row is skipped.
                    if (!isInsideDirectory(dirFile, new File(outPath)))
                        continue;

                    // A NULL image column yields null, which bytesToFile ignores, so no file is
                    // written for that row.
                    byte[] imageData = c.getBlob(c.getColumnIndex("image"));

                    bytesToFile(imageData, outPath);

                } while (c.moveToNext() && !Thread.currentThread().isInterrupted());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Reads only diagnosis_type 1 rows and records each row's folder name in the diagnosis folder
     * map before the customer check. Rows dropped later still leave a folder entry. The id map
     * must already be set, or every row is left out.
     */
    public ArrayList<SkinDiagnosisInfo> getImportSkinDiagnosisList() {

        ArrayList<SkinDiagnosisInfo> ret = new ArrayList<SkinDiagnosisInfo>();

        Cursor c = null;

        try {
            String query = String.format("SELECT * FROM %s where %s=%d;",
                    "diagnosisData",
                    "diagnosis_type", 1);

            c = mDataBase.rawQuery(query, null);

            SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            if (c != null && c.moveToFirst()) {

                do {
                    // diagnosis info
                    int diagnosisId = c.getInt(c.getColumnIndex("diagnosis_id"));
                    int userId = c.getInt(c.getColumnIndex("user_id"));
                    long diagnosisDate = c.getLong(c.getColumnIndex("diagnosis_date"));
                    Log.e("TAG", "getImportSkinDiagnosisList date:" + diagnosisDate);

                    String questionResult = "";
                    int hydrationResult = 0, elasticityResult = 0, sebumUResult = 0, sebumTResult = 0, poreResult = 0, melaninResult = 0, radianceResult = 0, troubleResult = 0, wrinkleResult = 0, sensitivityResult = 0;
                    double radianceValue = 0.0;

                    String sebumUPath = null, sebumTPath = null, porePath = null;
                    String melaninPath = null, radiancePath = null, troublePath = null, wrinkleIdxPath = null, sensitivityPath = null;
                    String sebumUMskPath = null, sebumTMskPath = null, poreMskPath = null, melaninMskPath = null;
                    String radianceMskPath = null, wrinkleDiagPath = null, troubleMskPath = null, sensitivityMskPath = null;

                    String diagDataString = c.getString(c.getColumnIndex("diagnosis_data"));

                    // The folder name is the diagnosis time to the second, so two diagnoses taken
                    // within the same second share a folder name.
                    String diagDir = folderFormat.format(new Date(diagnosisDate));

                    // 폴더명 저장
                    importShareData.getDiagDirMap().put(diagnosisId, diagDir);

                    String diagLastName = diagDir + File.separator;

                    try {

                        // diagnosis_data is a JSON array of objects with a Name and a Result, and
                        // names are matched ignoring case. Unknown names are ignored. Image paths
                        // of measurements not present stay null. A JSONException stops reading the
                        // remaining entries, but values already parsed are kept and the row is
                        // still added.
                        JSONArray jArray = new JSONArray(diagDataString);
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jObj = jArray.getJSONObject(i);

                            String name = jObj.getString("Name");

                            if (name.equalsIgnoreCase("Question")) {
                                questionResult = jObj.getString("Result");
                            } else if (name.equalsIgnoreCase("Hydration")) {
                                hydrationResult = jObj.getInt("Result");
                            } else if (name.equalsIgnoreCase("Elasticity")) {
                                elasticityResult = jObj.getInt("Result");
                            } else if (name.equalsIgnoreCase("Sebum_U")) {
                                sebumUResult = jObj.getInt("Result");
                                sebumUPath = diagLastName + "Sebum_U.jpg";
                                sebumUMskPath = diagLastName + "Sebum_U_diag.jpg";
                            } else if (name.equalsIgnoreCase("Sebum_T")) {
                                sebumTResult = jObj.getInt("Result");
                                sebumTPath = diagLastName + "Sebum_T.jpg";
                                sebumTMskPath = diagLastName + "Sebum_T_diag.jpg";
                            } else if (name.equalsIgnoreCase("Pore")) {
                                poreResult = jObj.getInt("Result");
                                porePath = diagLastName + "Pore.jpg";
                                poreMskPath = diagLastName + "Pore_diag.jpg";
                            } else if (name.equalsIgnoreCase("Melanin")) {
                                melaninResult = jObj.getInt("Result");
                                melaninPath = diagLastName + "Melanin.jpg";
                                melaninMskPath = diagLastName + "Melanin_diag.jpg";
                            } else if (name.equalsIgnoreCase("Radiance")) {
                                radianceResult = jObj.getInt("Result");
                                // Radiance alone also needs ExValue. Without it, getDouble throws
                                // and parsing of the rest of this row's entries stops.
                                radianceValue = jObj.getDouble("ExValue");
                                radiancePath = diagLastName + "Radiance.jpg";
                                radianceMskPath = diagLastName + "Radiance_diag.jpg";
                            } else if (name.equalsIgnoreCase("Trouble")) {
                                troubleResult = jObj.getInt("Result");
                                troublePath = diagLastName + "Trouble.jpg";
                                troubleMskPath = diagLastName + "Trouble_diag.jpg";
                            } else if (name.equalsIgnoreCase("Wrinkle")) {
                                wrinkleResult = jObj.getInt("Result");
                                wrinkleIdxPath = diagLastName + "Wrinkle.jpg";
                                wrinkleDiagPath = diagLastName + "Wrinkle_diag.jpg";
                            } else if (name.equalsIgnoreCase("Hemoglobin") || name.equalsIgnoreCase("Sensitivity")) {
                                sensitivityResult = jObj.getInt("Result");
                                sensitivityPath = diagLastName + "Sensitivity.jpg";
                                sensitivityMskPath = diagLastName + "Sensitivity_diag.jpg";
                            }
                        }

                    } catch (JSONException ex) {
                        Logger.getLogger(DBUtils.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    if (importShareData == null)
                        Log.e("TAG", "import share data is null");
                    if (importShareData.getIdMap() == null)
                        Log.e("TAG", "import share id map is null");

                    Log.e("TAG", "userID:"+userId);

                    // A diagnosis whose customer is not in the file is skipped.
                    Integer customerId = importShareData.getIdMap().get(userId);
                    if (customerId == null) {
                        continue;
                    }

                    // The item carries the mapped customer id, not the source user_id. Its paths
                    // are relative to the customer directory, matching the <stamp>/<name>.jpg
                    // files that importDiagImageBlob writes.
                    SkinDiagnosisInfo item = new SkinDiagnosisInfo(
                            mContext,
                            diagnosisId,
                            customerId,
                            diagnosisDate,
                            questionResult,
                            hydrationResult,
                            elasticityResult,
                            sebumUResult,
                            sebumTResult,
                            poreResult,
                            melaninResult,
                            radianceResult,
                            troubleResult,
                            wrinkleResult,
                            sensitivityResult,
                            sebumUPath,
                            sebumTPath,
                            porePath,
                            melaninPath,
                            radiancePath,
                            troublePath,
                            wrinkleIdxPath,
                            sensitivityPath,
                            sebumUMskPath,
                            sebumTMskPath,
                            poreMskPath,
                            melaninMskPath,
                            radianceMskPath,
                            troubleMskPath,
                            wrinkleDiagPath,
                            sensitivityMskPath,
                            radianceValue
                    );
                    ret.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Replaces the user-id-to-customer-id map consulted by the diagnosis lists and the
     * image-management import. It must come after open(), which would otherwise overwrite it.
     */
    public void setIdMap(HashMap<Integer, Integer> map) {
        importShareData.setIdMap(map);

    }

    /**
     * Replaces the map from id to directory path that both image writers use to find the target
     * folder. It must come after open().
     */
    public void setDirMap(HashMap<Integer, String> map) {
        importShareData.setDirMap(map);

    }

    /**
     * Replaces the map that importDiagImageBlob uses to turn a diag_id into the key for the
     * directory map. Rows whose diag_id is missing from it are skipped there.
     */
    public void setDiagIdMap(HashMap<Integer, Integer> map) {
        importShareData.setDiagIdMap(map);
    }

    /**
     * Replaces the diagnosis folder map. The diagnosis list methods add to whatever map is set
     * here.
     */
    public void setDiagDirMap(HashMap<Integer, String> map) {
        importShareData.setDiagDirMap(map);
    }

    /**
     * Returns the live map rather than a copy made here, so it reflects folder names added by the
     * diagnosis list methods called so far.
     */
    public HashMap<Integer, String> getDiagDirMap() {
        return importShareData.getDiagDirMap();
    }

    /**
     * Writes one image column (and optionally its mask column) of every diagImage row to
     * <directory>/<diagnosis folder>/<fileName>.jpg and <fileName>_diag.jpg. The column names are
     * concatenated into the SQL text. It relies on the diagnosis id map, the directory map and the
     * folder map, which the diagnosis list methods fill, so those lists must be built first.
     */
    public void importDiagImageBlob(Handler handler, int progressType, ImportTask task, String columnName, String maskColumnName, String fileName) {

        Cursor c = null;

        try {

            // A null or empty mask column name selects only diag_id and the image column, and no
            // mask file is written.
            if (TextUtils.isEmpty(maskColumnName)) {
                String query = "SELECT diag_id, " + columnName + " FROM diagImage;";
                c = mDataBase.rawQuery(query, null);
            } else {
                String query = "SELECT diag_id, " + columnName + ", " + maskColumnName + " FROM diagImage;";
                c = mDataBase.rawQuery(query, null);
            }

            handler.sendEmptyMessage(ImportTask.MESSAGE_IMPORT_DIAGIMAGE);                                    // 프로그래스 증가
            // The shared counter is reported before it is incremented, so the first call reports 0
            // and the third reports 2, regardless of how many rows each call writes.
            task.onProgressUpdate(8, importDiagImageCount);
            importDiagImageCount++;

            Log.e("TAG", "cursor column count :" + c.getColumnCount());
            Log.e("TAG", "cursor count :" + c.getCount());

            if (c != null && c.moveToFirst()) {
                c.getCount();

                do {
                    c.getPosition();
                    // diagnosis info
                    int diagnosisId = c.getInt(c.getColumnIndex("diag_id"));


                    // A diag_id absent from the diagnosis id map is skipped. Its diagnosis was not
                    // mapped, so no target folder is known.
                    if (importShareData.getDiagIdMap().get(diagnosisId) != null) {
                        // userID를 뽑아냄
                        int userId = importShareData.getDiagIdMap().get(diagnosisId).intValue();

                        // 유저 디렉토리 폴더 가져오기
                        String diagDir = importShareData.getDirMap().get(userId);

                        // The folder joins the directory with the stamp name recorded by the
                        // diagnosis lists. With fileName "Pore", the file lands at
                        // <dir>/<stamp>/Pore.jpg, matching the Pore path stored in the skin
                        // diagnosis item.
                        File newDiagDir = new File(diagDir + File.separator + importShareData.getDiagDirMap().get(diagnosisId));
                        if (!newDiagDir.exists()) {
                            newDiagDir.mkdirs();
                        }

                        byte[] imageData = c.getBlob(c.getColumnIndex(columnName));

                        Log.v("TAG", "imageData : " + imageData + ", file : " + newDiagDir + File.separator + fileName + ".jpg");

                        // A NULL blob makes bytesToFile return without creating a file.
                        bytesToFile(imageData, newDiagDir + File.separator + fileName + ".jpg");

                        if (!TextUtils.isEmpty(maskColumnName)) {
                            byte[] maskImageData = c.getBlob(c.getColumnIndex(maskColumnName));

                            // The mask is written only when a mask column was requested and its
                            // value for this row is not NULL.
                            if (maskImageData != null) {
                                bytesToFile(maskImageData, newDiagDir + File.separator +fileName + "_diag.jpg");
                            }
                        }

                    }

                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * makes the directory itself fail, and so does a sibling sharing its prefix: with base
     * /a/ImageManagement, /a/ImageManagement/x.jpg passes but /a/ImageManagementX/x.jpg and
     * /a/x.jpg do not. getCanonicalPath can throw IOException, which ends the caller's loop.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * A null array is a no-op. FileOutputStream truncates an existing file, so a repeated import
     * overwrites earlier output. The parent folder must exist, which both callers ensure with
     * mkdirs. Write failures propagate as IOException to the caller's catch, and the stream is
     * closed either way.
     */
    private void bytesToFile(byte[] _bytes, String _fileName) throws IOException {

        if (_bytes == null) {
            return;
        }

        File file = new File(_fileName);

        file.createNewFile();

        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(_bytes);
        } finally {
            fos.close();
        }

    }


    /**
     * Reads rows of the given diagnosis_type and records each folder name in diagDirMap, as the
     * skin list does. Fields absent from the JSON stay "" here rather than null. Rows whose user_id
     * is not in the id map are left out.
     */
    public ArrayList<HairDiagnosisInfo> getImportHairDiagnosisList(int diagnosisType) {

        ArrayList<HairDiagnosisInfo> ret = new ArrayList<HairDiagnosisInfo>();

        Cursor c = null;

        try {
            // diagnosisType is formatted with %d, so only an integer enters the SQL text.
            String query = String.format("SELECT * FROM %s where %s=%d;",
                    "diagnosisData",
                    "diagnosis_type", diagnosisType);

            c = mDataBase.rawQuery(query, null);

            SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            if (c != null && c.moveToFirst()) {

                do {
                    // diagnosis info
                    int diagnosisId = c.getInt(c.getColumnIndex("diagnosis_id"));
                    int userId = c.getInt(c.getColumnIndex("user_id"));
                    long diagnosisDate = c.getLong(c.getColumnIndex("diagnosis_date"));

                    // Results start at 0 and paths and indexes at "", so a measurement missing
                    // from the JSON reaches HairDiagnosisInfo with those defaults.
                    int hairLossResult = 0, scalpStatusResult = 0, hairDensityResult = 0, hairDensityValue = 0, keratinResult = 0, exposureResult = 0, thicknessResult = 0, hairPoreResult = 0, cuticleResult = 0;
                    double thicknessValue = 0;
                    String hairLossFrontPath = "", hairLossTemporalPath = "", scalpStatusPath = "", hairDensityPath = "", keratinPath = "", exposurePath = "", thicknessPath = "", hairPorePath = "", cuticlePath = "";
                    String hairDensityMskPath = "", keratinMskPath = "", exposureMskPath = "", thicknessMskPath = "";
                    String hairLossIndex = "", scalpStatusIndex = "", keratinIndex = "", exposureIndex = "", hairPoreIndex = "", cuticleIndex = "";

                    String diagDataString = c.getString(c.getColumnIndex("diagnosis_data"));

                    // The bare stamp is stored in the folder map first. The separator is appended
                    // only afterwards, for building the relative paths below.
                    String diagLastName = folderFormat.format(new Date(diagnosisDate));


                    // 폴더명 저장
                    importShareData.getDiagDirMap().put(diagnosisId, diagLastName);

                    diagLastName += File.separator;

                    try {

                        JSONArray jArray = new JSONArray(diagDataString);
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jObj = jArray.getJSONObject(i);

                            String name = jObj.getString("Name");

                            // HairLoss yields two image paths, front and temporal, and needs
                            // Index. A missing Index throws and stops the rest of this row's
                            // entries, through the outer catch.
                            if (name.equalsIgnoreCase("HairLoss")) {
                                hairLossResult = jObj.getInt("Result");
                                hairLossFrontPath = diagLastName + "HairLossFront.jpg";
                                hairLossTemporalPath = diagLastName + "HairLossTemporal.jpg";
                                hairLossIndex = jObj.getString("Index");
                            } else if (name.equalsIgnoreCase("ScalpStatus")) {
                                scalpStatusResult = jObj.getInt("Result");
                                scalpStatusPath = diagLastName + "ScalpStatus.jpg";
                                scalpStatusIndex = jObj.getString("Index");
                            } else if (name.equalsIgnoreCase("HairDensity")) {
                                hairDensityResult = jObj.getInt("Result");
                                hairDensityPath = diagLastName + "HairDensity.jpg";
                                hairDensityMskPath = diagLastName + "HairDensity_diag.jpg";
                                // ExValue is read as an int here, while HairThickness reads its
                                // ExValue as a double.
                                hairDensityValue = jObj.getInt("ExValue");
                            } else if (name.equalsIgnoreCase("KeratinOfScalp")) {
                                keratinResult = jObj.getInt("Result");
                                keratinPath = diagLastName + "KeratinOfScalp.jpg";
                                keratinMskPath = diagLastName + "KeratinOfScalp_diag.jpg";
                                // Index is optional only for KeratinOfScalp, ExposureOfScalp and
                                // CuticleStatus. This inner try keeps its absence from ending the
                                // parse, leaving the index as "".
                                try {
                                    keratinIndex = jObj.getString("Index");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if (name.equalsIgnoreCase("ExposureOfScalp")) {
                                exposureResult = jObj.getInt("Result");
                                exposurePath = diagLastName + "ExposureOfScalp.jpg";
                                exposureMskPath = diagLastName + "ExposureOfScalp_diag.jpg";
                                try {
                                    exposureIndex = jObj.getString("Index");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if (name.equalsIgnoreCase("HairThickness")) {
                                thicknessResult = jObj.getInt("Result");
                                thicknessPath = diagLastName + "HairThickness.jpg";
                                thicknessMskPath = diagLastName + "HairThickness_diag.jpg";
                                thicknessValue = jObj.getDouble("ExValue");
                            } else if (name.equalsIgnoreCase("HairPoreStatus")) {
                                hairPoreResult = jObj.getInt("Result");
                                hairPorePath = diagLastName + "HairPoreStatus.jpg";
                                hairPoreIndex = jObj.getString("Index");
                            } else if (name.equalsIgnoreCase("CuticleStatus")) {
                                cuticleResult = jObj.getInt("Result");
                                // The CuticleStatus entry maps to the file name Cuticle.jpg, not
                                // CuticleStatus.jpg, so the image written for it must use that
                                // name.
                                cuticlePath = diagLastName + "Cuticle.jpg";
                                try {
                                    cuticleIndex = jObj.getString("Index");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                    } catch (Exception ex) {
                        // Any parse failure ends this row's entry loop. The row is still built
                        // from the values gathered before the failure.
                        ex.printStackTrace();
                    }


                    // The item is created and added only when the user has a customer mapping.
                    HairDiagnosisInfo item = null;

                    // A diagnosis whose customer is not in the file is skipped.
                    if (importShareData.getIdMap().get(userId) != null) {
                        int customerId = importShareData.getIdMap().get(userId).intValue();

                        item = new HairDiagnosisInfo(
                                mContext,
                                diagnosisId,
                                customerId,
                                diagnosisDate,
                                hairLossResult,
                                scalpStatusResult,
                                hairDensityResult,
                                hairDensityValue,
                                keratinResult,
                                exposureResult,
                                thicknessResult,
                                thicknessValue,
                                hairPoreResult,
                                cuticleResult,
                                hairLossFrontPath,
                                hairLossTemporalPath,
                                scalpStatusPath,
                                hairDensityPath,
                                keratinPath,
                                exposurePath,
                                thicknessPath,
                                hairPorePath,
                                cuticlePath,
                                hairDensityMskPath,
                                keratinMskPath,
                                exposureMskPath,
                                thicknessMskPath,
                                hairLossIndex,
                                scalpStatusIndex,
                                keratinIndex,
                                exposureIndex,
                                hairPoreIndex,
                                cuticleIndex
                        );
                        ret.add(item);
                    }
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }

    /**
     * Builds one CustomerInfo per userInfo row, keyed by the source user_id. Dates are turned into
     * "yyyy-MM-dd HH:mm:ss" strings in the device's time zone.
     */
    public ArrayList<CustomerInfo> getImportDBCustomerList() {

        ArrayList<CustomerInfo> ret = new ArrayList<CustomerInfo>();

        Cursor c = null;

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String query = String.format("SELECT * FROM %s;",
                    "userInfo");

            c = mDataBase.rawQuery(query, null);

            if (c != null && c.moveToFirst()) {

                do {

                    int userId = c.getInt(c.getColumnIndex("user_id"));
                    String name = c.getString(c.getColumnIndex("name"));
                    // Empty text columns are turned into null, so "" and NULL reach CustomerInfo
                    // the same way; the same rule is applied to each text field below.
                    if (TextUtils.isEmpty(name)) {
                        name = null;
                    }
                    String profileImagePath = c.getString(c.getColumnIndex("profile_image_path"));
                    if (TextUtils.isEmpty(profileImagePath)) {
                        profileImagePath = null;
                    }
                    String firstName = c.getString(c.getColumnIndex("first_name"));
                    if (TextUtils.isEmpty(firstName)) {
                        firstName = null;
                    }
                    String lastName = c.getString(c.getColumnIndex("last_name"));
                    if (TextUtils.isEmpty(lastName)) {
                        lastName = null;
                    }
                    int age = c.getInt(c.getColumnIndex("age"));
                    int gender = c.getInt(c.getColumnIndex("gender"));
                    String email = c.getString(c.getColumnIndex("email"));
                    if (TextUtils.isEmpty(email)) {
                        email = null;
                    }
                    long registeredDate = c.getLong(c.getColumnIndex("registered_date"));
                    String memo = c.getString(c.getColumnIndex("memo"));
                    if (TextUtils.isEmpty(memo)) {
                        memo = null;
                    }

                    // An SQLException while reading skin_type is treated as skin type 0.
                    int skinType;
                    try {
                        skinType = c.getInt(c.getColumnIndex("skin_type"));
                    } catch (SQLException e) {
                        e.printStackTrace();
                        skinType = 0;
                    }

                    long lastSkinDiagDate = c.getLong(c.getColumnIndex("last_diagnosis_date"));
                    long lastHairDiagDate = c.getLong(c.getColumnIndex("last_hair_diagnosis_date"));
                    long lastHair3DiagDate = c.getLong(c.getColumnIndex("last_hair3_diagnosis_date"));

                    // The registration date is always formatted, even when it is 0, which then
                    // shows the epoch in local time.
                    String registeredDateStr = simpleDateFormat.format(new Date(registeredDate));

                    Log.e("TAG", "lastSkinDiagDate:" + lastSkinDiagDate);
                    // A last diagnosis date of 0 becomes null instead of an epoch string; the hair
                    // and hair3 dates below follow the same rule.
                    String lastSkinDiagDateStr = lastSkinDiagDate != 0L ? simpleDateFormat.format(new Date(lastSkinDiagDate)) : null;
                    Log.e("TAG", "lastSkinDiagDateStr:" + lastSkinDiagDateStr);

                    String lastHairDiagDateStr = lastHairDiagDate != 0L ? simpleDateFormat.format(new Date(lastHairDiagDate)) : null;
                    String lastHair3DiagDateStr = lastHair3DiagDate != 0L ? simpleDateFormat.format(new Date(lastHair3DiagDate)) : null;

                    int groupId = c.getInt(c.getColumnIndex("group_id"));

                    CustomerInfo item = new CustomerInfo(
                            userId,
                            profileImagePath,
                            firstName,
                            lastName,
                            name,
                            age,
                            gender,
                            email,
                            registeredDateStr,
                            memo,
                            lastSkinDiagDateStr,
                            lastHairDiagDateStr,
                            lastHair3DiagDateStr,
                            groupId,
                            null,
                            skinType);

                    ret.add(item);
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ret;
    }
}
