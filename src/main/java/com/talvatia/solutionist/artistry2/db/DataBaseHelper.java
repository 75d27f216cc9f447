package com.talvatia.solutionist.artistry2.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper of the live database, the one DatabaseAdapter reads and writes. onCreate makes its
 * four tables. Dates are stored as "yyyy-MM-dd HH:mm:ss" text. ExportDBHelper copies these tables
 * by column name and opens the copy at the same version, so the column names and the version must
 * stay in step with it.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Artistry2.db";
    /**
     * Import accepts files whose version / 1000 is 2, and ExportDBHelper opens the copied file at
     * 2101, so a higher value here would make the export fail on downgrade.
     */
    public static final int DATABASE_VERSION = 2101;

    private final static String SQL_CREATE_GROUP_INFO_TABLE = "CREATE TABLE groupInfo (\n" +
            "  group_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  group_name TEXT);\n";

    /**
     * name holds "first last". DBHelper stores the three name columns URL-encoded, and
     * DatabaseAdapter decodes them on every read. group_id 0 means no group.
     */
    private final static String SQL_CREATE_USER_INFO_TABLE = "CREATE TABLE userInfo (\n" +
            "  user_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  profile_image_path TEXT, \n" +
            "  name TEXT NOT NULL, \n" +
            "  first_name TEXT, \n" +
            "  last_name TEXT, \n" +
            "  age INTEGER, \n" +
            "  gender INTEGER, \n" +
            "  email TEXT, \n" +
            "  registered_date TEXT, \n" +
            "  memo TEXT, \n" +
            "  last_diagnosis_date TEXT, \n" +
            "  group_id INTEGER NOT NULL, \n" +
            "  customer_dir_path TEXT NOT NULL, \n" +
            "  skin_type INTEGER, \n" +
            "  last_hair3_diagnosis_date TEXT, \n" +
            "  last_hair_diagnosis_date TEXT);\n";

    /**
     * diagnosis_type is 0 for skin, 1 for hair2 and 2 for hair3. diagnosis_data holds a JSON
     * array.
     */
    private final static String SQL_CREATE_DIAGNOSIS_DATA_TABLE = "CREATE TABLE diagnosisData (\n" +
            "  diagnosis_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  diagnosis_date TEXT, \n" +
            "  user_id INTEGER, \n" +
            "  diagnosis_type INTEGER, \n" +
            "  diagnosis_data TEXT);\n";

    /**
     * image_path is relative to the customer folder, e.g. "ImageManagement/Pore_20240101_120000.jpg".
     */
    private final static String SQL_CREATE_IMAGE_MANAGEMENT_TABLE = "CREATE TABLE imageManagement (\n" +
            "  imagemanagement_id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
            "  user_id INTEGER NOT NULL, \n" +
            "  date TEXT, \n" +
            "  mode_name TEXT, \n" +
            "  image_path TEXT, \n" +
            "  diagnosis_type INTEGER);\n";

    private SQLiteDatabase mDataBase;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_GROUP_INFO_TABLE);
        db.execSQL(SQL_CREATE_USER_INFO_TABLE);
        db.execSQL(SQL_CREATE_DIAGNOSIS_DATA_TABLE);
        db.execSQL(SQL_CREATE_IMAGE_MANAGEMENT_TABLE);
    }

    /**
     * 2101 is the only schema there is, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Opens the database, creating the file and its tables on first use. Throws SQLException when
     * the file cannot be opened.
     */
    public boolean open() throws SQLException {
        mDataBase = getWritableDatabase();
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null) {
            mDataBase.close();
        }

        super.close();
    }
}
