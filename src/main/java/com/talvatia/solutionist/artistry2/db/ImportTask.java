/*
 * Runs a database import off the UI thread and reflects its stages in a horizontal progress
 * dialog. doInBackground passes the context, database path, version, the task itself and a Handler
 * to DBHelper.importDatabase, and returns its integer result. The Handler turns stage codes into
 * UI changes: the group code opens the dialog, the following codes only swap its message, and the
 * finish or mismatch code closes it, removes journal files next to the database and shows a
 * closing alert. onProgressUpdate sets the bar's maximum and position on whatever dialog is
 * currently open.
 */
package com.talvatia.solutionist.artistry2.db;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.FileManager;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.io.File;

public class ImportTask extends AsyncTask<Void, Integer, Integer> {
    private Context mContext;
    private String mDBPath;
    private int mVersion;
    /**
     * The one open progress dialog, or null before the group stage and after finish; every method
     * that touches it checks for null, so stage messages that arrive with no dialog open are
     * ignored.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Stage codes read from Message.what by mHandler; the values must stay distinct, and any code
     * outside 0 to 7 falls through the switch with no effect.
     */
    public static final int MESSAGE_IMPORT_GROUP = 0;
    public static final int MESSAGE_IMPORT_USERINFO = 1;
    public static final int MESSAGE_IMPORT_SKININFO = 2;
    public static final int MESSAGE_IMPORT_HAIR2INFO = 3;
    public static final int MESSAGE_IMPORT_HAIR3INFO = 4;
    public static final int MESSAGE_IMPORT_DIAGIMAGE = 5;
    public static final int MESSAGE_IMPORT_FINISH = 6;
    public static final int MESSAGE_IMPORT_NOT_ARTISTRY = 7;


    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the task; constructing the task on the main thread keeps all dialog work there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.e("TAG", "handler msg:" + msg.what);

            switch (msg.what){
                case MESSAGE_IMPORT_GROUP:
                    // Only this stage creates the dialog; the cancel text is handed over but the
                    // listener is null.
                    showProgress(mContext.getString(R.string.ImportGroupMessage), mContext.getString(R.string.Cancel), null);
                    break;
                case MESSAGE_IMPORT_USERINFO:
                    updateMessage(mContext.getString(R.string.ImportUserInfoMessage));
                    break;
                case MESSAGE_IMPORT_SKININFO:
                    updateMessage(mContext.getString(R.string.ImportSkinDiagInfoMessage));
                    break;
                case MESSAGE_IMPORT_HAIR2INFO:
                    updateMessage(mContext.getString(R.string.ImportHairDiagInfoMessage));
                    break;
                // Both hair stages show the same text.
                case MESSAGE_IMPORT_HAIR3INFO:
                    updateMessage(mContext.getString(R.string.ImportHairDiagInfoMessage));
                    break;
                case MESSAGE_IMPORT_DIAGIMAGE:
                    updateMessage(mContext.getString(R.string.ImportDiagImageMessage));
                    break;
                case MESSAGE_IMPORT_FINISH:
                    // Dismissing before the alert leaves a single dialog on screen; the finish and
                    // mismatch cases differ only in the alert text.
                    dismissProgress();
                    deleteJournalFiles();
                    AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(R.string.ImportCompleteMessage).setPositiveButton(R.string.OK, null).create());
                    break;
                case MESSAGE_IMPORT_NOT_ARTISTRY:
                    dismissProgress();
                    deleteJournalFiles();
                    AramDialog.getInstance().showDialog(new AlertDialog.Builder(mContext).setMessage(R.string.DoesntMatchDB).setPositiveButton(R.string.OK, null).create());
                    break;
            }
        }
    };

    public ImportTask(Context context, String dbPath, int version){
        mContext = context;
        mDBPath = dbPath;
        mVersion = version;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // The integer result goes to onPostExecute, which adds nothing to the default behaviour.
        return DBHelper.importDatabase(mContext, mDBPath, this, mHandler, mVersion);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Expects at least two values, maximum first and current second; for (200, 50) the bar is
        // scaled to 200 and filled to 50, and fewer than two values throws
        // ArrayIndexOutOfBoundsException.
        int maxProgress = values[0];
        int currentProgress = values[1];
        Exception tot = new Exception();
        Log.e("TOT", tot.toString(), tot);
        // Progress that arrives before the group stage opens the dialog, or after it closes, is
        // only logged.
        if (mProgressDialog != null){
            mProgressDialog.setMax(maxProgress);
            mProgressDialog.setProgress(currentProgress);
        }
        Log.e("TOT", "progress total:" + maxProgress);
        Log.e("TOT", "progress currentProgress:" + currentProgress);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }

    /**
     * DB 파일이 있는 폴더의 플레그파일(journal)을 지운다.
     */
    private void deleteJournalFiles(){
        // The files are looked up in the folder that holds mDBPath, not in mDBPath itself.
        File dbPath = new File(mDBPath);
        FileManager.deleteFiles(dbPath.getParentFile(), "journal");
    }

    public void showProgress(String message, String cancelButtonText, final DialogInterface.OnClickListener cancelListener){
        // Closing any earlier dialog first keeps mProgressDialog pointing at the only one shown,
        // so a repeated group message does not leave an orphan on screen.
        dismissProgress();

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the dialog stays until the finish or mismatch message dismisses it.
        mProgressDialog.setCancelable(false);
        TextUtils.isEmpty(cancelButtonText);
        AramDialog.getInstance().showDialog(mProgressDialog);
    }

    protected void dismissProgress(){
        if (mProgressDialog != null){
            mProgressDialog.dismiss();
            // Clearing the field turns updateMessage and onProgressUpdate into no-ops until a new
            // dialog is opened.
            mProgressDialog = null;
        }
    }

    public void updateMessage(String message){
        if (mProgressDialog != null){
            mProgressDialog.setMessage(message);
        }
    }

}
