package com.talvatia.solutionist.artistry2.db;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs the database export off the main thread. The live database file is copied to the export
 * path and ExportDBHelper converts that copy in place, for every customer. A progress dialog with
 * a Cancel button follows the stages; when the task ends it gives way to a dialog saying whether
 * the file was written, cancelled or failed. A cancelled or failed export leaves no file behind.
 */
public class ExportTask extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = "ExportTask";

    /**
     * Stage codes ExportDBHelper.runExport sends: 1 before the profile images, 2 before the
     * diagnosis images and again before the image management images. Its 3 (done) and 4
     * (cancelled) need no handling here, since the task's end follows them.
     */
    private static final int MESSAGE_EXPORT_PROFILE_IMAGE = 1;
    private static final int MESSAGE_EXPORT_IMAGE = 2;
    /**
     * onProgressUpdate's (total, done), passed on to the main thread as arg1 and arg2.
     */
    private static final int MESSAGE_EXPORT_PROGRESS = 5;

    private static final int RESULT_OK = 0;
    private static final int RESULT_FAIL = -1;

    private Context mContext;
    private String mExportPath;
    private ProgressDialog mProgressDialog;
    private int mImageStageCount = 0;

    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case MESSAGE_EXPORT_PROFILE_IMAGE:
                    updateMessage(mContext.getString(R.string.ExportProfileImageMessage));
                    break;
                case MESSAGE_EXPORT_IMAGE:
                    mImageStageCount++;
                    updateMessage(mContext.getString(mImageStageCount == 1 ? R.string.ExportDiagImageMessage : R.string.ExportImageManagementMessage));
                    break;
                case MESSAGE_EXPORT_PROGRESS:
                    if (mProgressDialog != null){
                        mProgressDialog.setMax(msg.arg1);
                        mProgressDialog.setProgress(msg.arg2);
                    }
                    break;
            }
        }
    };

    /**
     * exportPath is the file to write; an existing file there is replaced.
     */
    public ExportTask(Context context, String exportPath){
        mContext = context;
        mExportPath = exportPath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress(mContext.getString(R.string.ExportCopyMessage));
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            deleteExportFiles();
            copyLiveDatabase(new File(mExportPath));
            ExportDBHelper exportDBHelper = new ExportDBHelper(mContext, mExportPath);
            try {
                exportDBHelper.open();
                exportDBHelper.runExport(mExportPath, null, mHandler, this);
            } finally {
                exportDBHelper.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            deleteExportFiles();
            return RESULT_FAIL;
        }
        new File(mExportPath + "-journal").delete();
        if (isCancelled()) {
            deleteExportFiles();
        }
        return RESULT_OK;
    }

    /**
     * Called by ExportDBHelper on the background thread with (total, done) of the current stage.
     */
    @Override
    public void onProgressUpdate(Integer... values) {
        mHandler.obtainMessage(MESSAGE_EXPORT_PROGRESS, values[0], values[1]).sendToTarget();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        dismissProgress();
        String message = result == RESULT_OK
                ? mContext.getString(R.string.ExportCompleteMessage, mExportPath)
                : mContext.getString(R.string.ExportFailMessage);
        AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton(R.string.OK, null).create());
    }

    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        dismissProgress();
        AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(R.string.ExportCancelMessage).setPositiveButton(R.string.OK, null).create());
    }

    /**
     * Copies the live database file to target. DBHelper's methods are synchronized on its class
     * and close the database before they return, so while this holds that lock no call has the
     * live file open and the copy is a whole database.
     */
    private void copyLiveDatabase(File target) throws IOException {
        synchronized (DBHelper.class) {
            try (InputStream is = new FileInputStream(mContext.getDatabasePath(DataBaseHelper.DATABASE_NAME));
                 OutputStream os = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            }
        }
    }

    /**
     * Deletes the export file and the journal SQLite may leave beside it. A stale journal must go
     * before a new copy is written, or SQLite would roll it back into the new file.
     */
    private void deleteExportFiles(){
        new File(mExportPath).delete();
        new File(mExportPath + "-journal").delete();
    }

    private void showProgress(String message){
        dismissProgress();

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        // ExportDBHelper checks isCancelled between items and stops at the next one.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel(false);
            }
        });
        AramDialog.getInstance().showDialog(mProgressDialog);
    }

    private void dismissProgress(){
        if (mProgressDialog != null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void updateMessage(String message){
        if (mProgressDialog != null){
            mProgressDialog.setMessage(message);
        }
    }
}
