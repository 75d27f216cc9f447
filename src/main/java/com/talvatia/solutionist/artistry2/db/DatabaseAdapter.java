/*
 * Wraps one writable SQLite database through a helper. Reads turn rows of userInfo, groupInfo,
 * diagnosisData and imageManagement into JSON objects or lists, and writes build ContentValues for
 * inserts, updates and deletes. open() must run before any other call and close() after, because
 * every query goes through the handle that open() stores. Image lists merge pictures named inside
 * stored diagnosis JSON with separately managed images, newest first. importDatabase copies
 * another database file in a fixed order (groups, users, diagnoses, diagnosis image blobs, managed
 * images, managed image blobs), passing old-to-new id maps between steps through importShareData
 * and reporting progress through a Handler and the ImportTask.
 */
package com.talvatia.solutionist.artistry2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database adapter class
 *
 */
public class DatabaseAdapter {
    private static final String TAG = DatabaseAdapter.class.getSimpleName();
    /**
     * Holds the id and directory maps built during one importDatabase run. It is recreated at the
     * start of each run, filled by the user and diagnosis steps, and read by the two blob steps,
     * so those steps depend on the earlier ones having run.
     */
    ImportDBShareData importShareData;
    /**
     * Null until open() runs; every read and write in this class goes through it.
     */
    private SQLiteDatabase mDb;
    private DataBaseHelper mDbHelper;
    private final Context mContext;
    /**
     * Version passed to every ImportDBHelper built during an import; the one-argument constructor
     * takes DataBaseHelper.DATABASE_VERSION.
     */
    private int mVersion;
    
    /**
     * Parses the DateTime values in getImageList's sort. The import steps write diagnosis_date and
     * date in this same year-month-day hour:minute:second pattern, so imported rows parse.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Builds the helper but does not open the database; open() must follow before any query.
     */
    public DatabaseAdapter(Context context) {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
        mVersion = DataBaseHelper.DATABASE_VERSION;
    }
    
    /**
     * Differs from the other constructor only in the version later handed to import helpers.
     */
    public DatabaseAdapter(Context context, int version) {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(mContext);
        mVersion = version;
    }
    
    /**
     * Does no work and returns this, so a caller can chain it before open().
     */
    public DatabaseAdapter createDatabase() throws SQLException {
        return this;
    }
    
    /**
     * Opens through the helper first and only then keeps its writable handle. An SQLException is
     * logged and rethrown, so mDb keeps its earlier value and the caller sees the failure.
     */
    public DatabaseAdapter open() throws SQLException {
        try {
            mDbHelper.open();
            mDb = mDbHelper.getWritableDatabase();
        } catch (SQLException mSQLException) {
            Log.e(TAG, "open >>" + mSQLException.toString());
            throw mSQLException;
        }
        return this;
    }
    
    /**
     * Closes the handle before the helper; nothing may use mDb after this until open() runs again.
     */
    public void close() {
        mDb.close();
        mDbHelper.close();
    }
    
    /**
     * Reads the one userInfo row with this user_id and returns its columns as JSON values. When no
     * row matches or any step throws, the result is an empty JSONObject rather than null, so
     * callers test for keys, not for null.
     */
    public JSONObject getUser(int user_id) {
        Cursor cursor = null;
        try {
            // The id is an int, so plain concatenation yields a clause such as user_id = 7.
            String str = "user_id" + " = " + user_id;
            cursor = mDb.query("userInfo", null, str, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Every column here is read through getString, so numeric columns arrive as
                    // strings such as "7". Unlike getUserList, skin_type is not copied.
                    String[] sa_intkey = {"user_id", "profile_image_path", "age", "gender",
                            "email",  "registered_date", "memo",
                            "last_diagnosis_date", "last_hair_diagnosis_date", "last_hair3_diagnosis_date", "customer_dir_path", "group_id" };
                    // Name columns are kept URL-encoded in the table and decoded on the way out: a
                    // stored A+B becomes "A B".
                    String[] sa_strkey = {"name", "first_name", "last_name"};
                    
                    JSONObject json = new JSONObject();
                    for (String k : sa_intkey) {
                        String v = cursor.getString(cursor.getColumnIndex(k));
                        json.put(k, v);
                    }
                    for (String k : sa_strkey) {
                        String v = cursor.getString(cursor.getColumnIndex(k));
                        json.put(k, URLDecoder.decode(v));
                    }
                    // Closed here before the early return; the finally block below runs on this
                    // path too.
                    cursor.close();
                    return json;
                }
            }
            
        } catch (Exception mException) {
            // Any failure, such as a column missing from the table, is only logged and ends in the
            // empty object below.
            Log.e(TAG, "getUserList >>" + mException.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new JSONObject();
    }
    
    /**
     * Returns every userInfo row as a JSONArray of the same string-valued objects getUser builds,
     * plus skin_type. An empty table gives an empty array.
     */
    public JSONArray getUserList() {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s", "userInfo");
            cursor = mDb.query("userInfo", null, null, null, null, null, null);
            
            JSONArray json = new JSONArray();
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String[] sa_intkey = {"user_id", "profile_image_path", "age", "gender",
                            "email",  "registered_date", "memo",
                            "last_diagnosis_date", "last_hair_diagnosis_date", "last_hair3_diagnosis_date", "customer_dir_path", "group_id",
                           "skin_type" };
                    String[] sa_strkey = {"name", "first_name", "last_name"};
                    // One object per row, appended in cursor order; moveToFirst has already placed
                    // the cursor on the first row, so the do-while handles it before advancing.
                    do {
                        JSONObject js = new JSONObject();
                        for (String k : sa_intkey) {
                            String v = cursor.getString(cursor.getColumnIndex(k));
                            Log.v("LI", "str : " + k + ", value : " + v);
                            js.put(k, v);
                        }
                        for (String k : sa_strkey) {
                            String v = cursor.getString(cursor.getColumnIndex(k));
                            // Same decoding as in getUser, so names written through addUserInfo
                            // must have been URL-encoded.
                            js.put(k, URLDecoder.decode(v));
                        }
                        json.put(js);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // The array is returned only after all rows have converted. If any row throws, the
            // earlier rows are discarded and the caller gets the empty array below.
            return json;
        } catch (Exception mException) {
            Log.e(TAG, "getUserList >>" + mException.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new JSONArray();
    }

    /**
     * Splits all user ids into batches whose diagnosis counts add up to roughly 1000, in the order
     * the query returns users. Each row joins the current batch; once the running sum reaches 1000
     * the next user starts a new batch. Example: counts 600, 500, 200 give [u1, u2] with sum 1100,
     * then [u3]. A user with 1000 or more diagnoses closes a batch alone. No users gives an empty
     * outer list.
     */
    public ArrayList<ArrayList> getUserIds() {
        ArrayList<ArrayList> group_list = new ArrayList<ArrayList>();
        ArrayList<Integer> user_list = new ArrayList<Integer>();

        Cursor cursor = null;
        try {
            // The correlated subquery counts that user's diagnosisData rows, so a user with none
            // gets diag_count 0 and still lands in a batch.
            String sql = String.format("SELECT %s, " +
                    "(SELECT count(*) FROM %s where %s.[%s]=%s.[%s]) as diag_count " +
                    "FROM %s;", "user_id", "diagnosisData", "diagnosisData",
                    "user_id", "userInfo",  "user_id", "userInfo");
            cursor = mDb.rawQuery(sql, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int sum = 0;
                    // first group always created in do-while
                    boolean group_create = true;
                    do {
                        if (group_create) {
                            // The list is added when it is created, so ids appended to it on later
                            // rows still appear in the returned batch.
                            group_list.add(user_list);
                        }
                        int user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
                        int diag_count = cursor.getInt(cursor.getColumnIndex("diag_count"));
                        Log.e(TAG, "diagCount:" + diag_count);
                        user_list.add(user_id);
                        sum += diag_count;
                        // Reaching the limit resets the sum and prepares a fresh list that is
                        // added only when the next row arrives, so a split on the last row leaves
                        // no empty trailing batch.
                        if (sum >= 1000) {
                            sum = 0;
                            user_list = new ArrayList<Integer>();
                            group_create = true;
                        } else {
                            group_create = false;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception mException) {
            Log.e(TAG, "getDiagCountByUser >>" + mException.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return group_list;
    }
    
    /**
     * Collects the images named inside the diagnosis_data JSON arrays of one user's diagnoses of
     * one type. Each qualifying array element becomes an object with Name, ImagePath, DateTime
     * taken from the row and IsDiagImage true. With mode_name null every element is considered;
     * otherwise only elements whose Name equals the search name, ignoring case.
     */
    private JSONArray getImageListFromDiagData(int user_id, int diag_type, String mode_name) {
        Cursor cursor = null;
        try {
            // Both values are ints, so they go straight into the statement text.
            String sql = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d", "diagnosisData",
                    "user_id", user_id, "diagnosis_type", diag_type);
            Log.v("USER", "sql : " + sql);
            cursor = mDb.rawQuery(sql, null);
            
            JSONArray json = new JSONArray();
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The row's date is shared by every image taken from that row's array.
                        String date = cursor.getString(cursor.getColumnIndex("diagnosis_date"));
                        String data_s = cursor.getString(cursor.getColumnIndex("diagnosis_data"));

                        // front and temporal hair loss images are stored under the "HairLoss" entry
                        String search_name = mode_name;
                        if(mode_name != null) {
                            if((mode_name.equalsIgnoreCase("HairLossFront")) || mode_name.equalsIgnoreCase("HairLossTemporal")) {
                                search_name = "HairLoss";
                            }
                        }
                        // A row whose diagnosis_data is not a JSON array throws here, and the
                        // whole call then returns an empty array.
                        JSONArray data = new JSONArray(data_s);
                        int count = data.length();
                        String name = null;
                        for(int i = 0; i < count; i++) {
                            JSONObject obj = data.getJSONObject(i);

                            JSONObject js = new JSONObject();
                            // Every element must carry Name; getString throws when it is absent,
                            // which also ends the whole call with an empty array.
                            String s = obj.getString("Name");
                            String path = null;
                            String path2 = null;
                            // Unfiltered case: the element keeps its own Name, so a combined
                            // HairLoss element is split further down.
                            if(search_name == null) {
                                name = obj.getString("Name");
                                try {
                                    // A missing ImagePath or ImagePath2 is only logged and leaves
                                    // that path null.
                                    path = obj.getString("ImagePath");
                                } catch (Exception mException) {
                                    Log.e(TAG, "getImageListFromDiagData >>" + mException.toString());
                                }
                                try {
                                    path2 = obj.getString("ImagePath2");
                                } catch (Exception mException) {
                                    Log.e(TAG, "getImageListFromDiagData >>" + mException.toString());
                                }
                            } else {
                                // Filtered case: name becomes the requested mode, so a request for
                                // HairLossFront applied to a HairLoss element keeps only
                                // ImagePath, and a request for HairLossTemporal keeps only
                                // ImagePath2.
                                if(s.equalsIgnoreCase(search_name)) {
                                    try {
                                        path = obj.getString("ImagePath");
                                    } catch (Exception mException) {
                                        Log.e(TAG, "getImageListFromDiagData >>" + mException.toString());
                                    }
                                    try {
                                        path2 = obj.getString("ImagePath2");
                                    } catch (Exception mException) {
                                        Log.e(TAG, "getImageListFromDiagData >>" + mException.toString());
                                    }
                                    name = mode_name;
                                } else {
                                    continue;
                                }
                            }
                            js.put("DateTime", date);
                            js.put("IsDiagImage", true);
                            // Elements with neither path contribute nothing.
                            if((path == null) && (path2 == null))   continue;
                            if(((name != null) && name.equalsIgnoreCase("HairLoss")) || ((name != null) && name.equalsIgnoreCase("HairLossFront")) || ((name != null) && name.equalsIgnoreCase("HairLossTemporal"))) {
                                // A HairLoss element, either unfiltered or requested as HairLoss,
                                // yields up to two entries: ImagePath listed as HairLossFront and
                                // ImagePath2 listed as HairLossTemporal, each with the row date.
                                if(name.equalsIgnoreCase("HairLoss")) {
                                    if(path != null) {
                                        JSONObject js_front = new JSONObject();
                                        js_front.put("DateTime", date);
                                        js_front.put("IsDiagImage", true);
                                        js_front.put("Name", "HairLossFront");
                                        js_front.put("ImagePath", path);
                                        json.put(js_front);
                                    }
                                    if(path2 != null) {
                                        JSONObject js_temporal = new JSONObject();
                                        js_temporal.put("DateTime", date);
                                        js_temporal.put("IsDiagImage", true);
                                        js_temporal.put("Name", "HairLossTemporal");
                                        js_temporal.put("ImagePath", path2);
                                        json.put(js_temporal);
                                    }
                                    continue;
                                } else if(name.equalsIgnoreCase("HairLossFront")) {
                                    if(path != null) {
                                        js.put("Name", "HairLossFront");
                                        js.put("ImagePath", path);
                                        json.put(js);
                                    }
                                    continue;
                                } else if(name.equalsIgnoreCase("HairLossTemporal")) {
                                    if(path2 != null) {
                                        js.put("Name", "HairLossTemporal");
                                        js.put("ImagePath", path2);
                                        json.put(js);
                                    }
                                    continue;
                                }
                            } else if(path == null) {
                                continue;
                            } else if(name.equalsIgnoreCase("Sebum_U") || name.equalsIgnoreCase("Sebum_T")) {
                                continue;
                            }
                            js.put("Name", name);
                            js.put("ImagePath", path);
                            js.put("ImagePath", path);
                            json.put(js);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // Returned only once every row and element parsed; any exception discards partial
            // results.
            return json;
        } catch (Exception mException) {
            Log.e(TAG, "getDiagnosisList >>" + mException.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new JSONArray();
    }
    
    /**
     * Lists images stored in imageManagement for one user and diagnosis type, optionally only one
     * mode_name. Each becomes an object with Id, DateTime, ImagePath, Name and IsDiagImage false,
     * which is how callers tell them apart from diagnosis images.
     */
    private JSONArray getImageListFromImageManagement(int user_id, int diag_type, String mode_name) {
        Cursor cursor = null;
        try {
            String sql = null;
            String[] args = null;
            if(mode_name == null) {
                sql = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d", "imageManagement",
                        "user_id", user_id, "diagnosis_type", diag_type);
            } else {
                // mode_name is bound through the ? argument rather than formatted into the text,
                // so quotes inside it are passed as data.
                sql = String.format("SELECT * FROM %s WHERE %s=%d and %s=%d and %s=?", "imageManagement",
                        "user_id", user_id, "diagnosis_type", diag_type, "mode_name");
                args = new String[]{mode_name};
            }
            Log.v("USER", "sql : " + sql);
            cursor = mDb.rawQuery(sql, args);
            
            JSONArray json = new JSONArray();
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Id carries imagemanagement_id, the key that deleteImagemanagement
                        // expects.
                        int id = cursor.getInt(cursor.getColumnIndex("imagemanagement_id"));
                        String date = cursor.getString(cursor.getColumnIndex("date"));
                        String image = cursor.getString(cursor.getColumnIndex("image_path"));
                        String name = cursor.getString(cursor.getColumnIndex("mode_name"));
                        JSONObject js = new JSONObject();
                        js.put("Id", id);
                        js.put("DateTime", date);
                        js.put("ImagePath", image);
                        js.put("Name", name);
                        js.put("IsDiagImage", false);
                        json.put(js);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return json;
        } catch (Exception mException) {
            Log.e(TAG, "getDiagnosisList >>" + mException.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new JSONArray();
    }
    
    /**
     * Counts every imageManagement row of every user by stepping the cursor once per row. An empty
     * table or a failure gives 0.
     */
    private int getImageManagementCount() {
        int result = 0;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s", "imageManagement");
            Log.v("USER", "sql : " + sql);
            cursor = mDb.rawQuery(sql, null);
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        result++;
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception mException) {
            Log.e(TAG, "getDiagnosisList >>" + mException.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        
        return result;
    }
    
    /**
     * Merges diagnosis images and managed images for one user, type and optional mode into one
     * list, sorted by DateTime newest first. Items with the same time are ordered by
     * Utils.getModeNameIndex of their Name, smaller index first.
     */
    public ArrayList<JSONObject> getImageList(int user_id, int diag_type, String mode_name) {
        JSONArray array1 = getImageListFromDiagData(user_id, diag_type, mode_name);
        JSONArray array2 = getImageListFromImageManagement(user_id, diag_type, mode_name);
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        try {
            // If reading an element fails, copying stops; items added before the failure stay in
            // the list and are still sorted.
            for(int i = 0; i < array1.length(); i++) {
                list.add(array1.getJSONObject(i));
            }
            for(int i = 0; i < array2.length(); i++) {
                list.add(array2.getJSONObject(i));
            }
        } catch (Exception e) {
            Log.e(TAG, "getImageList >>" + e.toString());
        }
        // newest first; same time ordered by mode name index
        Collections.sort(list, new Comparator<JSONObject>() { 
            @Override 
            public int compare(JSONObject lhs, JSONObject rhs) { 
                try {
                    String l = lhs.getString("DateTime");
                    String r = rhs.getString("DateTime");
                    
                    // A DateTime that does not match the shared pattern throws, and that pair is
                    // then treated as equal.
                    java.util.Date lhsd = dateFormat.parse(l);
                    java.util.Date rhsd = dateFormat.parse(r);
                    // The later time returns -1 so it sorts earlier: an item at 10:00 comes before
                    // one at 09:00 on the same day.
                    if(lhsd.getTime() > rhsd.getTime()) {
                        return -1;
                    } else if(lhsd.getTime() == rhsd.getTime()) {
                        // Equal times fall back to the mode index: indices 2 and 5 return -1,
                        // putting the index-2 item first.
                        int li = Utils.getModeNameIndex(lhs.getString("Name"));
                        int ri = Utils.getModeNameIndex(rhs.getString("Name"));
                        if(li > ri) {
                            return 1;
                        } else if(li == ri) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                    else
                        return 1;
                } catch (Exception e) {
                    Log.e(TAG, "getImageList sort>>" + e.toString());
                }
                // Reached only after an exception, so items that cannot be compared keep no
                // particular order relative to each other.
                return 0; 
            } 
        });
        return list;
    }

    /**
     * Returns every group ordered by group_name ascending, each with group_id, group_name and
     * customer_count, the number of userInfo rows pointing at that group.
     */
    public JSONArray getGroupList() {
        Cursor cursor = null;
        try {
            // COUNT(*) in the correlated subquery gives 0 for a group without users, so every
            // group is listed.
            String sql = String.format("SELECT %s.*, " +
                    "(SELECT COUNT(*) from %s where %s.[%s]=%s.[%s]) as %s FROM %s ORDER BY %s ASC;", "groupInfo",
                    "userInfo", "userInfo", "group_id", "groupInfo", "group_id",
                    "customer_count", "groupInfo", "group_name");
            cursor = mDb.rawQuery(sql, null);

            JSONArray json = new JSONArray();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject js = new JSONObject();
                            js.put("group_id", cursor.getString(cursor.getColumnIndex("group_id")));
                            js.put("group_name", cursor.getString(cursor.getColumnIndex("group_name")));
                            int count = cursor.getInt(cursor.getColumnIndex("customer_count"));
                            // A negative count is written as 0.
                            if(count >= 0) {
                                js.put("customer_count", count);
                            } else {
                                js.put("customer_count", 0);
                            }
                        json.put(js);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new JSONArray();
    }

    /**
     * Returns every group_name in table order; insertGroupInfoTable uses it to avoid creating
     * duplicate names. On failure it returns the names read before the error.
     */
    public ArrayList<String> getGroupNameList() {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = mDb.query("groupInfo", null, null, null, null, null, null);

            JSONArray json = new JSONArray();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String group = cursor.getString(cursor.getColumnIndex("group_name"));
                        list.add(group);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Returns the group_name for the id, or null when no group has it or the query fails.
     */
    public String getGroupName(int group_id) {
        String groupName = null;
        Cursor cursor = null;
        try {
            cursor = mDb.query("groupInfo", new String[]{"group_name"},
                    "group_id" + " = " + group_id, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only group_name is projected, so it is column 0.
                    groupName = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception mException) {
            Log.e(TAG, "getGroupList >>" + mException.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return groupName;
    }

    /**
     * Returns the diagnosisData row with the greatest diagnosis_date across all users and types,
     * every field as a string. Unlike the list readers it returns null, not an empty object, when
     * the table is empty or the query fails.
     */
    public JSONObject getLastDiagnosis() {
        Cursor cursor = null;
        try {
            // diagnosis_date sorts as text; for the yyyy-MM-dd HH:mm:ss form the import writes,
            // text order equals time order.
            String sql = String.format("SELECT * FROM %s order by %s DESC LIMIT 1;", "diagnosisData", "diagnosis_date");
            Log.v("FKFK", "sql : " + sql);
            cursor = mDb.rawQuery(sql, null);
            Log.v("FKFK", "len : " + cursor.getCount());
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    {
                        JSONObject js = new JSONObject();
                        Log.v("KFKF", "obj : " + js);

                        String diagnosis_type = cursor.getString(cursor.getColumnIndex("diagnosis_type"));
                        js.put("diagnosis_type", diagnosis_type);

                        String diagnosis_date = cursor.getString(cursor.getColumnIndex("diagnosis_date"));
                        js.put("diagnosis_date", diagnosis_date);

                        String diagnosis_data_s = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                        // diagnosis_data stays JSON text; callers parse it themselves.
                        js.put("diagnosis_data", diagnosis_data_s);

                        String diagnosis_id = cursor.getString(cursor.getColumnIndex("diagnosis_id"));
                        js.put("diagnosis_id", diagnosis_id);

                        String user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                        js.put("user_id", user_id);

                        return js;
                    }
                }
            }
        } catch (Exception mException) {
            Log.e(TAG, "getDiagnosisList >>" + mException.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns every diagnosis of one type for one user as objects whose fields are strings, with
     * diagnosis_data left as JSON text. The type comes first in the arguments. No match or a
     * failure gives an empty array.
     */
    public JSONArray getDiagnosisList(int diag_type, int user_id) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s where diagnosis_type = %d and user_id = %d;", "diagnosisData",
                    diag_type, user_id);
            Log.v("USER", "sql : " + sql);
            cursor = mDb.rawQuery(sql, null);
            
            JSONArray json = new JSONArray();
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject js = new JSONObject();
                        String diagnosis_type = cursor.getString(cursor.getColumnIndex("diagnosis_type"));
                        js.put("diagnosis_type", diagnosis_type);
                        String diagnosis_date = cursor.getString(cursor.getColumnIndex("diagnosis_date"));
                        js.put("diagnosis_date", diagnosis_date);
                        String diagnosis_data_s = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                        js.put("diagnosis_data", diagnosis_data_s);
                        String diagnosis_id = cursor.getString(cursor.getColumnIndex("diagnosis_id"));
                        js.put("diagnosis_id", diagnosis_id);
                        String user_id2 = cursor.getString(cursor.getColumnIndex("user_id"));
                        js.put("user_id", user_id2);
                        json.put(js);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return json;
        } catch (Exception mException) {
            Log.e(TAG, "getDiagnosisList >>" + mException.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new JSONArray();
    }
    
    /**
     * Fetches one diagnosis matching type, user and diagnosis id together; a mismatch on any of
     * them returns an empty JSONObject. The cursor is closed on the return path, after an empty
     * result and in the catch, without a finally block.
     */
    public JSONObject getDiagnosis(int diag_type, int user_id, int diag_id) {
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s where diagnosis_type = %d and user_id = %d  and diagnosis_id = %d;", "diagnosisData",
                                        diag_type, user_id, diag_id);
            Log.v("USER", "sql : " + sql);
            cursor = mDb.rawQuery(sql, null);
            
            JSONArray json = new JSONArray();
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    JSONObject js = new JSONObject();
                    String diagnosis_type = cursor.getString(cursor.getColumnIndex("diagnosis_type"));
                    js.put("diagnosis_type", diagnosis_type);
                    String diagnosis_date = cursor.getString(cursor.getColumnIndex("diagnosis_date"));
                    js.put("diagnosis_date", diagnosis_date);
                    String diagnosis_data_s = cursor.getString(cursor.getColumnIndex("diagnosis_data"));
                    js.put("diagnosis_data", diagnosis_data_s);
                    String diagnosis_id = cursor.getString(cursor.getColumnIndex("diagnosis_id"));
                    js.put("diagnosis_id", diagnosis_id);
                    String user_id2 = cursor.getString(cursor.getColumnIndex("user_id"));
                    js.put("user_id", user_id2);
                    cursor.close();
                    return js;
                }
                cursor.close();
            }
        } catch (Exception mException) {
            Log.e(TAG, "getDiagnosisList >>" + mException.toString());
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return new JSONObject();
    }
    
    /**
     * Inserts a userInfo row and returns its new row id, or -1 when insert reports failure. An
     * SQLException is logged and rethrown. customer_dir_path is set to an empty string and the
     * last-diagnosis dates are left out.
     */
    public long addUserInfo(String image_path, String first_name, String last_name, String name, int age, int gender, String email, String memo, int group_id, String customer_dir_path, int skin_type, String reg_date) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("profile_image_path", image_path);
            cv.put("first_name", first_name);
            cv.put("last_name", last_name);
            // The readers URL-decode name, so callers pass it already encoded, as
            // insertUserInfoTable does.
            cv.put("name", name);
            cv.put("age", age);
            cv.put("gender", gender);
            cv.put("email", email);
            cv.put("memo", memo);
            cv.put("group_id", group_id);
            cv.put("customer_dir_path", "");
            cv.put("skin_type", skin_type);
            cv.put("registered_date", reg_date);
            id = mDb.insert("userInfo", null, cv);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addUser >>" + mSQLException.toString());
            throw mSQLException;
        }
        // insert itself returns -1 on failure, so this check passes the row id through unchanged.
        if(id != -1) {
            return id;
        }
        return -1;
    }

    /**
     * Same insert as the shorter overload, plus the three last-diagnosis dates; the import uses
     * this form to keep each customer's history dates.
     */
    public long addUserInfo(String image_path, String first_name, String last_name, String name, int age, int gender, String email, String memo, int group_id, String customer_dir_path, int skin_type, String reg_date, String last_diag_date, String last_hair_diag_date, String last_hair3_diag_date) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("profile_image_path", image_path);
            cv.put("first_name", first_name);
            cv.put("last_name", last_name);
            cv.put("name", name);
            cv.put("age", age);
            cv.put("gender", gender);
            cv.put("email", email);
            cv.put("memo", memo);
            cv.put("group_id", group_id);
            cv.put("customer_dir_path", "");
            cv.put("skin_type", skin_type);
            cv.put("registered_date", reg_date);
            Log.e("TAG", "regDate:" + reg_date);
            Log.e("TAG", "addUserInfo:" + last_diag_date);
            cv.put("last_diagnosis_date", last_diag_date);
            cv.put("last_hair_diagnosis_date", last_hair_diag_date);
            cv.put("last_hair3_diagnosis_date", last_hair3_diag_date);
            id = mDb.insert("userInfo", null, cv);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addUser >>" + mSQLException.toString());
            throw mSQLException;
        }
        if(id != -1) {
            return id;
        }
        return -1;
    }
    
    /**
     * Inserts one managed image row and returns true when insert produced a row id, false when it
     * returned -1.
     */
    public boolean addImageManagement(int user_id, String date, String mode_name, String image_path, int diag_type) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("date", date);
            cv.put("mode_name", mode_name);
            cv.put("image_path", image_path);
            cv.put("diagnosis_type", diag_type);
            id = mDb.insert("imageManagement", null, cv);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addImagemanagement >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id != -1;
    }

    /**
     * Inserts one group and returns insert's result, the new row id or -1; insertGroupInfoTable
     * casts it to int for its id map.
     */
    public long addGroup(String group_name) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("group_name", group_name);
            id = mDb.insert("groupInfo", null, cv);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addUser >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id;
    }
    
    /**
     * Replaces diagnosis_data of the diagnosis matching both user_id and diag_id. True means at
     * least one row changed; a user and id that do not belong together give false.
     */
    public boolean updateSkinDiagnosis(int user_id, int diag_id, JSONArray skin_diagnosis) {
        int id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("diagnosis_data", skin_diagnosis.toString());
            id = mDb.update("diagnosisData", cv, "user_id" + "=" + user_id + " and " + "diagnosis_id" + "=" + diag_id, null);
            Log.v("DB", "id : " + id);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addSkinDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id > 0;
    }
    
    /**
     * add skin diagnosis
     * @param user_id user id
     * @param skin_diagnosis skin diagnosis data with file path in JSONArray
     * @return true if success to add
     */
    public boolean addSkinDiagnosis(int user_id, JSONArray skin_diagnosis) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("user_id", user_id);
            // Type 0 marks a skin diagnosis; hair2 rows use 1 and hair3 rows 2, and the readers
            // filter on these values.
            cv.put("diagnosis_type", 0);
            cv.put("diagnosis_data", skin_diagnosis.toString());
            id = mDb.insert("diagnosisData", null, cv);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addSkinDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id != -1;
    }

    /**
     * add skin diagnosis
     * @param user_id user id
     * @param skin_diagnosis skin diagnosis data with file path in JSONArray
     * @return true if success to add
     */
    public boolean addSkinDiagnosis(int user_id, JSONArray skin_diagnosis, String date) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("diagnosis_type", 0);
            cv.put("diagnosis_data", skin_diagnosis.toString());
            // The import passes the source time formatted as yyyy-MM-dd HH:mm:ss, which
            // getImageList's sort and getLastDiagnosis's ordering rely on.
            cv.put("diagnosis_date", date);
            id = mDb.insert("diagnosisData", null, cv);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addSkinDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id != -1;
    }
    
    /**
     * add hair diagnosis
     * @param user_id user id
     * @param hair_diagnosis hair diagnosis data with file path in JSONArray
     * @return true if success to add
     */
    public boolean addHair2Diagnosis(int user_id, JSONArray hair_diagnosis) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("user_id", user_id);
            // Type 1 is the value getDiagnosisList and the image readers match for this hair
            // diagnosis.
            cv.put("diagnosis_type", 1);
            cv.put("diagnosis_data", hair_diagnosis.toString());
            id = mDb.insert("diagnosisData", null, cv);
            Log.v("USER", "add hair2.. id : " + id);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id != -1;
    }

    /**
     * add hair diagnosis
     * @param user_id user id
     * @param hair_diagnosis hair diagnosis data with file path in JSONArray
     * @return true if success to add
     */
    public boolean addHair2Diagnosis(int user_id, JSONArray hair_diagnosis, String date) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("diagnosis_type", 1);
            cv.put("diagnosis_data", hair_diagnosis.toString());
            // Date supplied by insertDiagInfoTable in the same pattern as skin diagnoses.
            cv.put("diagnosis_date", date);
            id = mDb.insert("diagnosisData", null, cv);
            Log.v("USER", "add hair2.. id : " + id);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id != -1;
    }
    
    /**
     * add hair diagnosis
     * @param user_id user id
     * @param hair_diagnosis hair diagnosis data with file path in JSONArray
     * @return true if success to add
     */
    public boolean addHair3Diagnosis(int user_id, JSONArray hair_diagnosis) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("user_id", user_id);
            // Type 2 separates these rows from the type 1 hair diagnoses.
            cv.put("diagnosis_type", 2);
            cv.put("diagnosis_data", hair_diagnosis.toString());
            id = mDb.insert("diagnosisData", null, cv);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id != -1;
    }
    
    /**
     * add hair diagnosis
     * @param user_id user id
     * @param hair_diagnosis hair diagnosis data with file path in JSONArray
     * @return true if success to add
     */
    public boolean addHair3Diagnosis(int user_id, JSONArray hair_diagnosis, String date) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("diagnosis_type", 2);
            cv.put("diagnosis_data", hair_diagnosis.toString());
            // Date supplied by insertDiagInfoTable in the shared pattern.
            cv.put("diagnosis_date", date);
            id = mDb.insert("diagnosisData", null, cv);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "addHairDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id != -1;
    }

    /**
     * delete user info from user id
     * @param user_id user id
     * @return true if success to delete
     */
    public boolean deleteUserInfo(int user_id) {
        long id = 0;
        try {
            // Deletes only the userInfo row; that user's diagnosisData and imageManagement rows
            // are not touched here.
            id = mDb.delete("userInfo", "user_id" + " = " + user_id, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "deleteUser >>" + mSQLException.toString());
            throw mSQLException;
        }
        // delete returns a row count, so this is true whenever the call completes, including when
        // no row matched; only a thrown SQLException reports failure.
        return id != -1;
    }

    /**
     * delete group info from group id
     * @param group_id group id
     * @return true if success to delete
     */
    public boolean deleteGroup(int group_id) {
        long id = 0;
        try {
            // Only the groupInfo row goes; users that pointed at it keep their group_id.
            id = mDb.delete("groupInfo", "group_id" + " = " + group_id, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "deleteGroups >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id != -1;
    }
    
    /**
     * delete diagnosis data by diagnosis id
     * @param diagnosis_id diagnosis id
     * @return true if success to delete
     */
    public boolean deleteDiagnosis(int diagnosis_id) {
        long id = 0;
        try {
            // Removes the row by id alone, whatever its user or type.
            id = mDb.delete("diagnosisData", "diagnosis_id" + " = " + diagnosis_id, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "deleteDiagnosis >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id != -1;
    }
    
    public boolean deleteImagemanagement(int id) {
        long iol = 0;
        try {
            // The id is the imagemanagement_id that getImageList puts under Id for managed images.
            iol = mDb.delete("imageManagement", "imagemanagement_id" + " = " + id, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "deleteImagemanagement >>" + mSQLException.toString());
            throw mSQLException;
        }
        return iol != -1;
    }

    /**
     * Overwrites the profile fields of one user and leaves registered_date and the last-diagnosis
     * dates as they were. Returns update's row count, which is 0 when no user has that id;
     * customer_dir_path is again set to an empty string.
     */
    public long updateUserInfo(int user_id, String image_path, String first_name, String last_name, String name, int age, int gender, String email, String memo, int group_id, String customer_dir_path, int skin_type) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("profile_image_path", image_path);
            cv.put("first_name", first_name);
            cv.put("last_name", last_name);
            cv.put("name", name);
            cv.put("age", age);
            cv.put("gender", gender);
            cv.put("email", email);
            cv.put("memo", memo);
            cv.put("group_id", group_id);
            cv.put("customer_dir_path", "");
            cv.put("skin_type", skin_type);
            id = mDb.update("userInfo", cv, "user_id" + " = " + user_id, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "updateUserInfo >>" + mSQLException.toString());
            throw mSQLException;
        }
        if(id != -1) {
            return id;
        }
        return -1;
    }

    public boolean updateGroupInfo(int group_id, String name) {
        long id = 0;
        try {
            ContentValues cv;
            cv = new ContentValues();
            cv.put("group_name", name);
            // Only the name changes, so users keep pointing at the same group_id.
            id = mDb.update("groupInfo", cv, "group_id" + " = " + group_id, null);
        } catch (SQLException mSQLException) {
            Log.e(TAG, "updateUserInfo >>" + mSQLException.toString());
            throw mSQLException;
        }
        return id != -1;
    }

    // Only checks that the database can be opened; the result is always -1.
    public int getVersion(String inputPath) {
        int version = -1;
        SQLiteDatabase db = null;
        try {
            // NO_LOCALIZED_COLLATORS lets SQLite open a file that has no locale metadata table; a
            // file that cannot be opened lands in the catch.
            db = SQLiteDatabase.openDatabase(inputPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if(db == null) return version;
        } catch(Exception e) {
            e.printStackTrace();
            return version;
        }
        db.close();
        return version;
    }

    /**
     * Runs the whole import on the calling thread. Each step builds its own ImportDBHelper on
     * inputPath and closes it. Any exception stops the remaining steps and is only printed;
     * MESSAGE_IMPORT_FINISH is sent and 0 returned in every case.
     */
    public int importDatabase(Context context, String inputPath, ImportTask importTask, Handler handler) {
        try {
            // Fresh maps per run, so ids from an earlier import never leak into this one.
            importShareData = new ImportDBShareData();
            ImportDBHelper importDBHelper = new ImportDBHelper(context, inputPath, mVersion);
            importDBHelper.open();
            ArrayList<GroupInfo> groupList = importDBHelper.getImportDBGroupInfoList();

            // Groups go first because each imported user needs the new id of its group from this
            // map.
            HashMap<Integer, Integer> groupNewIdMap = insertGroupInfoTable(context, groupList, importTask, handler);
            importDBHelper.close();

            // Users must precede diagnoses and managed images, which look up new user ids in
            // importShareData's idMap.
            insertUserInfoTable(context, inputPath, groupNewIdMap, importTask, handler);
            // Counted in the source file before the diagnosis inserts; the blob step takes it as
            // its progress total.
            int diagCount = getImportDiagCount(context, inputPath);
            insertDiagInfoTable(context, inputPath, importTask, handler);
            importDiagImageBlob(context, inputPath, importTask, handler, diagCount);
            insertImageManagementTable(context, inputPath, importTask, handler);
            // Counts the local table after the inserts, so rows that were already on the device
            // are part of this total.
            int imgMngtCount = getImageManagementCount();
            importImageManagementBlob(context, inputPath, importTask, handler, imgMngtCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(ImportTask.MESSAGE_IMPORT_FINISH);
        return 0;
    }

    /**
     * Hands the helper the diagnosis, directory and user maps filled by earlier steps, then lets
     * it copy managed image blobs; it must run after insertUserInfoTable and insertDiagInfoTable.
     */
    private void importImageManagementBlob(Context context, String inputPath, ImportTask importTask, Handler handler, int imgMngtCount) {
        ImportDBHelper importDBHelper = new ImportDBHelper(context, inputPath, mVersion);
        importDBHelper.open();
        importDBHelper.setDiagIdMap(importShareData.getDiagIdMap());
        importDBHelper.setDiagDirMap(importShareData.getDiagDirMap());
        importDBHelper.setDirMap(importShareData.getDirMap());
        importDBHelper.setIdMap(importShareData.getIdMap());
        importDBHelper.importImageManagementBlob(handler, imgMngtCount, importTask);
        importDBHelper.close();
    }

    /**
     * Gives the helper the diagnosis and directory maps, then copies blobs once per measurement.
     * Each call passes a source name, a second source name or null for several hair modes, and the
     * Name under which the image is listed. Unlike the managed-image step, the user id map is not
     * set here.
     */
    private void importDiagImageBlob(Context context, String inputPath, ImportTask importTask, Handler handler, int diagCount) {
        ImportDBHelper importDBHelper = new ImportDBHelper(context, inputPath, mVersion);
        importDBHelper.open();
        importDBHelper.setDiagIdMap(importShareData.getDiagIdMap());
        importDBHelper.setDiagDirMap(importShareData.getDiagDirMap());
        importDBHelper.setDirMap(importShareData.getDirMap());
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "sebum_u", "sebum_u_diag", "Sebum_U");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "sebum_t", "sebum_t_diag", "Sebum_T");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "pore", "pore_diag", "Pore");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "melanin", "melanin_diag", "Melanin");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "radiance", "radiance_diag", "Radiance");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "acne", "acne_diag", "Trouble");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "wrinkle", "wrinkle_diag", "Wrinkle");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "hemoglobin", "hemoglobin_diag", "Sensitivity");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "hair_loss_front", null, "HairLossFront");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "hair_loss_temporal", null, "HairLossTemporal");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "hair_scalp_status", null, "ScalpStatus");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "hair_density", "hair_density_diag", "HairDensity");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "hair_keratin_of_scalp", "hair_keratin_of_scalp_diag", "KeratinOfScalp");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "hair_exposure_of_scalp", "hair_exposure_of_scalp_diag", "ExposureOfScalp");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "hair_thickness", "hair_thickness_diag", "HairThickness");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "hair_pore_status", null, "HairPoreStatus");
        importDBHelper.importDiagImageBlob(handler, diagCount, importTask, "hair_cuticle_status", null, "Cuticle");
        importDBHelper.close();
    }

    /**
     * Copies each source managed-image row whose user was imported, with the old user id mapped to
     * the new one through idMap and the millisecond time formatted as yyyy-MM-dd HH:mm:ss. Rows of
     * users not in the map are skipped; cancelling stops the loop but keeps rows already inserted.
     */
    private void insertImageManagementTable(Context context, String inputPath, ImportTask importTask, Handler handler) {
        ImportDBHelper importDBHelper = new ImportDBHelper(context, inputPath, mVersion);
        importDBHelper.open();
        ArrayList<ImageManagementItemInfo> imageManagementList = importDBHelper.getImportImageManagementList();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for(int i = 0; i < imageManagementList.size(); i++) {
            if(importTask.isCancelled())    break;
            ImageManagementItemInfo imageManagementItemInfo = imageManagementList.get(i);
            // A missing entry means the user was not inserted in this run, for instance after
            // cancellation, so the image has no owner to attach to.
            if(importShareData.getIdMap().get(imageManagementItemInfo.getUserId()) != null) {
                addImageManagement(importShareData.getIdMap().get(imageManagementItemInfo.getUserId()),
                        dateFormat.format(new Date(imageManagementItemInfo.getTime())), imageManagementItemInfo.getModeName(), imageManagementItemInfo.getFilePath(), imageManagementItemInfo.getDiagType());
            }
        }
        importDBHelper.close();
    }

    /**
     * Inserts skin, hair2 and hair3 diagnoses from the source, sending a handler message before
     * each phase and a progress update per item. The helper receives idMap before the lists are
     * read, and each list's user id is inserted as given. diagIdMap records source diagnosis id to
     * user id for the blob steps.
     */
    private void insertDiagInfoTable(Context context, String inputPath, ImportTask importTask, Handler handler) {
        HashMap<Integer, Integer> diagIdMap = new HashMap<Integer, Integer>();
        ImportDBHelper importDBHelper = new ImportDBHelper(context, inputPath, mVersion);
        importDBHelper.open();
        importDBHelper.setIdMap(importShareData.getIdMap());
        ArrayList<SkinDiagnosisInfo> skinDiagnosisList = importDBHelper.getImportSkinDiagnosisList();
        ArrayList<HairDiagnosisInfo> hair2DiagnosisList = importDBHelper.getImportHairDiagnosisList(2);
        ArrayList<HairDiagnosisInfo> hair3DiagnosisList = importDBHelper.getImportHairDiagnosisList(3);
        // Taken from the helper after the three lists are read and saved for both blob steps.
        importShareData.setDiagDirMap(importDBHelper.getDiagDirMap());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        handler.sendEmptyMessage(ImportTask.MESSAGE_IMPORT_SKININFO);
        for(int i = 0; i < skinDiagnosisList.size(); i++) {
            if(importTask.isCancelled())    break;
            // Progress counts from 1, so the third of ten items reports 3 of 10.
            importTask.onProgressUpdate(skinDiagnosisList.size(), i + 1);
            SkinDiagnosisInfo skinDiagnosisInfo = skinDiagnosisList.get(i);
            Log.e("TAG", "skin diag date:" + skinDiagnosisInfo.getDiagDate());
            try {
                // A JSONException on one item is printed and the loop moves on, yet the id below
                // still enters diagIdMap.
                addSkinDiagnosis(skinDiagnosisInfo.getUserId(), new JSONArray(skinDiagnosisInfo.toJSonString()), dateFormat.format(new Date(skinDiagnosisInfo.getDiagDate())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // All three lists share one map, so a diagnosis id repeated across lists keeps the
            // user id of the last list that had it.
            diagIdMap.put(skinDiagnosisInfo.getDiagId(), skinDiagnosisInfo.getUserId());
        }

        handler.sendEmptyMessage(ImportTask.MESSAGE_IMPORT_HAIR2INFO);
        for(int i = 0; i < hair2DiagnosisList.size(); i++) {
            if(importTask.isCancelled())    break;
            importTask.onProgressUpdate(hair2DiagnosisList.size(), i + 1);
            HairDiagnosisInfo hairDiagnosisInfo = hair2DiagnosisList.get(i);
            try {
                addHair2Diagnosis(hairDiagnosisInfo.getUserId(), new JSONArray(hairDiagnosisInfo.toJSonString()), dateFormat.format(new Date(hairDiagnosisInfo.getDiagDate())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            diagIdMap.put(hairDiagnosisInfo.getDiagId(), hairDiagnosisInfo.getUserId());
        }

        handler.sendEmptyMessage(ImportTask.MESSAGE_IMPORT_HAIR3INFO);
        for(int i = 0; i < hair3DiagnosisList.size(); i++) {
            if(importTask.isCancelled())    break;
            importTask.onProgressUpdate(hair3DiagnosisList.size(), i + 1);
            HairDiagnosisInfo hairDiagnosisInfo = hair3DiagnosisList.get(i);
            try {
                addHair3Diagnosis(hairDiagnosisInfo.getUserId(), new JSONArray(hairDiagnosisInfo.toJSonString()), dateFormat.format(new Date(hairDiagnosisInfo.getDiagDate())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            diagIdMap.put(hairDiagnosisInfo.getDiagId(), hairDiagnosisInfo.getUserId());
        }
        // Stored even when cancellation cut a loop short, holding only the items processed.
        importShareData.setDiagIdMap(diagIdMap);
        importDBHelper.close();
    }

    /**
     * Opens the source only to read its diagnosis count for later progress reporting.
     */
    private int getImportDiagCount(Context context, String inputPath) {
        ImportDBHelper importDBHelper = new ImportDBHelper(context, inputPath, mVersion);
        importDBHelper.open();
        int ret = importDBHelper.getDiagCount();
        importDBHelper.close();
        return ret;
    }

    /**
     * For each source customer: writes the profile image blob, if any, to a new file under
     * USER_THUMBNAIL_DIR, remaps the group, inserts the user, records old id to new id in idMap
     * and new id to directory in dirMap, and creates the user's image directory. Both maps are
     * stored even after cancellation and then hold only the customers processed.
     */
    private void insertUserInfoTable(Context context, String inputPath, HashMap<Integer, Integer> groupNewIdMap, ImportTask importTask, Handler handler) {
        ImportDBHelper importDBHelper = new ImportDBHelper(context, inputPath, mVersion);
        importDBHelper.open();
        ArrayList<CustomerInfo> customerList = importDBHelper.getImportDBCustomerList();

        handler.sendEmptyMessage(ImportTask.MESSAGE_IMPORT_USERINFO);
        HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
        HashMap<Integer, String> dirMap = new HashMap<Integer, String>();
        for(int i = 0; i < customerList.size(); i++) {
            if(importTask.isCancelled())    break;
            importTask.onProgressUpdate(customerList.size(), i + 1);
            CustomerInfo customerInfo = customerList.get(i);

            byte[] imageBlob = importDBHelper.getProfileImageBlob(customerInfo.getId());
            if(imageBlob != null) {
                // The file name joins the URL-encoded name with the current second, so a name "A
                // B" yields a name beginning A+B_ followed by the timestamp.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String time = dateFormat.format(new Date(System.currentTimeMillis()));
                String path = Define.USER_THUMBNAIL_DIR + URLEncoder.encode(customerInfo.getName() + "_" + time) + ".jpg";
                File fileUserImage = null;
                int fileCount = 0;
                // Tries the plain name first, then name(1).jpg, name(2).jpg and so on, until a
                // file of that name does not exist yet.
                do {
                    if (fileCount == 0) {
                        fileUserImage = new File(path);
                    } else {
                        // The extension is stripped before the counter is added, so the counter
                        // goes before .jpg.
                        path = path.replaceAll(".jpg", "");
                        fileUserImage = new File(path + "(" + fileCount + ")" + ".jpg");
                    }
                    fileCount++;
                } while (fileUserImage.exists());
                // A write failure is only printed; the path below is recorded whether or not the
                // bytes were written.
                try {
                    fileUserImage.createNewFile();

                    FileOutputStream fos = new FileOutputStream(fileUserImage);
                    try {
                        fos.write(imageBlob);
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                customerInfo.setImagePath(fileUserImage.getAbsolutePath());
            }

            // Customers whose group is not among the file's groups come back unassigned (0).
            Integer newGroupId = groupNewIdMap.get(customerInfo.getGroupId());
            customerInfo.setGroupId(newGroupId != null ? newGroupId : 0);
            // A null or empty image path, name, email or memo is stored as "". The file holds the
            // full name decoded, which is encoded again as the readers expect.
            int id = (int)addUserInfo(TextUtils.isEmpty(customerInfo.getImagePath())?"":customerInfo.getImagePath(), TextUtils.isEmpty(customerInfo.getFirstName())?"":customerInfo.getFirstName(),
                    TextUtils.isEmpty(customerInfo.getLastName())?"":customerInfo.getLastName(), TextUtils.isEmpty(customerInfo.getName())?"":URLEncoder.encode(customerInfo.getName()),
                    customerInfo.getAge(), customerInfo.getGender(), TextUtils.isEmpty(customerInfo.getEmail())?"":customerInfo.getEmail(),
                    TextUtils.isEmpty(customerInfo.getMemo())?"":customerInfo.getMemo(), customerInfo.getGroupId(), null, customerInfo.getSkinType(),
                    customerInfo.getRegTime(), customerInfo.getSkinDiagTime(),
                    customerInfo.getHairDiagTime(), customerInfo.getHair3DiagTime());
            // The new id is cast from the long row id; a failed insert gives -1, and the old id
            // then maps to -1.
            idMap.put(customerInfo.getId(), id);
            dirMap.put(id, customerInfo.getDirPath(id));
            // The directory name is the new id appended to USER_IMAGE_DIR, so user 42 gets
            // USER_IMAGE_DIR followed by 42; mkdirs also creates missing parents.
            File dirUser = new File(Define.USER_IMAGE_DIR + id);
            Log.e(TAG, "userDir:" + dirUser);
            if(!dirUser.exists()) {
                dirUser.mkdirs();
            }
            Log.e("TAG", "info.getDirPath():" + customerInfo.getDirPath(id));
        }
        // Later steps read these maps, so they are stored before the helper closes.
        importShareData.setIdMap(idMap);
        importShareData.setDirMap(dirMap);
        importDBHelper.close();
    }

    /**
     * Inserts each source group under a name not yet used locally and maps its old group id to the
     * new one. Unlike the other steps, this loop does not check for cancellation.
     */
    private HashMap<Integer, Integer> insertGroupInfoTable(Context context, ArrayList<GroupInfo> groupList, ImportTask importTask, Handler handler) throws SQLException, IOException {
        HashMap<Integer, Integer> groupNewIdMap = new HashMap<Integer, Integer>();
        ArrayList<String> groupNameList = getGroupNameList();
        handler.sendEmptyMessage(ImportTask.MESSAGE_IMPORT_GROUP);
        for(int i = 0; i < groupList.size(); i++) {
            GroupInfo groupInfo = groupList.get(i);
            String groupName = groupInfo.getGroupName();
            // Counting starts at 2: if Team and Team(2) already exist, the imported Team becomes
            // Team(3).
            int suffix = 2;
            while (groupNameList.contains(groupName)) {
                // The suffix is added to the original name each time, not to the previous attempt,
                // so names never become Team(2)(3).
                groupName = groupInfo.getGroupName() + "(" + suffix + ")";
                suffix++;
            }
            groupInfo.setGroupName(groupName);
            // A failed insert gives -1, which then becomes the new id recorded for this group.
            int newId = (int)addGroup(groupName);
            // The chosen name joins the list, so two source groups with the same name still
            // receive different local names.
            groupNameList.add(groupName);
            groupNewIdMap.put(groupInfo.getGroupId(), newId);
            // Progress is reported after each group, from 1 up to the group count.
            importTask.onProgressUpdate(groupList.size(), (i + 1));
        }
        return groupNewIdMap;
    }
}
