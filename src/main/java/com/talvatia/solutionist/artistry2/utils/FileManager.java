package com.talvatia.solutionist.artistry2.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * File and folder helpers: copying and deleting folders, and finding the file behind a picked
 * Uri.
 */
public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();

    private static FileManager mInstance = null;

    private FileManager() { }

    public static FileManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileManager();
        }
        return mInstance;
    }

    /**
     * The file system path of a picked file, so it can be opened as a File or a database: a file
     * Uri's own path, a file on the primary shared storage picked through the documents UI
     * ("primary:ASA2.0/x.db"), or else the DATA column the provider gives for the Uri. Null when
     * none of these finds it.
     */
    public String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + File.separator + split[1];
            }
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            try {
                return Utils.queryDataColumn(context, uri, null, null);
            } catch (Exception e) {
                Log.e(TAG, "getPath >>" + e.toString());
            }
        }
        return null;
    }

    /**
     * Copies every file and subfolder of source into target, creating target as needed and
     * overwriting files of the same name. A missing source copies nothing. source and target must
     * be different folders: copying a file onto itself empties it.
     */
    public static void copyFolder(File source, File target) {
        if (!source.isDirectory()) {
            return;
        }
        if (!target.exists()) {
            target.mkdirs();
        }
        File[] files = source.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            File targetFile = new File(target, file.getName());
            if (file.isDirectory()) {
                copyFolder(file, targetFile);
            } else {
                Utils.fileCopy(file, targetFile);
            }
        }
    }

    /**
     * Deletes everything inside dir, subfolders included, and dir itself when deleteSelf is true.
     * A missing dir is left alone.
     */
    public static void deleteDir(File dir, boolean deleteSelf) {
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file, true);
                } else {
                    file.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    /**
     * Deletes the files directly inside dir whose names contain nameContains, e.g. "journal" for
     * the "x.db-journal" files SQLite leaves beside a database. Subfolders are not searched.
     */
    public static void deleteFiles(File dir, String nameContains) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().contains(nameContains)) {
                file.delete();
            }
        }
    }
}
