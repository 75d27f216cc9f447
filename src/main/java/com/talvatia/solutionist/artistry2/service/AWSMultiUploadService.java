/*
 * Uploads the local image files of pending customer diagnoses to S3, one file at a time, then
 * rewrites the stored diagnosis so the uploaded paths carry an "aws::" prefix. onCreate takes the
 * pending customers from SettingActivity.self.mSendData, counts the local files that exist and
 * starts the loop. doCheckAndSend posts each step to a Handler and pulls the next customer when
 * the current one's entries run out, and doCheckAndSendInner uploads the head entry's ImagePath
 * and then its DiagImagePath, using ORIGINAL_SENDED to know which half is next. Transfer callbacks
 * go to sendBroadcastIntent, which advances the flag or the queue, updates the database and
 * deletes the sent local files once a customer is done, and broadcasts progress. The loop ends
 * with a final COMPLETED broadcast and stopSelf when no customers or entries are left, and
 * onDestroy keeps new steps from being posted.
 */
package com.talvatia.solutionist.artistry2.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.activity.SettingActivity;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.S3Manager;

import java.io.File;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class AWSMultiUploadService extends Service {
    /**
     * Customers still waiting. It is the same JSONArray object as SettingActivity.self.mSendData,
     * so removing the head here also removes it from the activity's array.
     */
    private JSONArray mSendData = null;
    /**
     * Local files that existed at creation, counted once and not changed afterwards; sent as
     * TOTAL.
     */
    private int mTotal = 0;
    /**
     * Serialized into the FAILED extra of every result broadcast.
     */
    private JSONArray mFailedItems = null;
    /**
     * Set in onDestroy; doCheckAndSend checks it so that no new step is posted once the service is
     * destroyed.
     */
    private boolean isStoped = false;
    /**
     * The customer being processed. It supplies user_id for the image folder and diagnosis_id for
     * the database update, and its diagnosis_data string is parsed again when the customer
     * finishes.
     */
    private JSONObject mCurrentDiagnosis = null;
    /**
     * Working copy of the current customer's entries, with the head as the entry in progress.
     * ORIGINAL_SENDED is put on these objects, not into mCurrentDiagnosis's string.
     */
    private JSONArray mDiagnosisDatas = null;
    /** DiagImagePath of each of the current customer's entries whose two files were both sent. */
    private HashSet<String> mSentImages = new HashSet<String>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.v("USER", "onStartCommand");

        try {
            mFailedItems = new JSONArray();

            // Work begins in onCreate, not onStartCommand, so a start request to an instance that
            // is already running does not read the data again.
            mSendData = SettingActivity.self.mSendData;
            for(int i = 0; i < mSendData.length(); i++) {
                JSONObject customer = mSendData.getJSONObject(i);
                JSONArray diagnosisDatas = new JSONArray(customer.getString("diagnosis_data"));

                for(int j = 0; j < diagnosisDatas.length(); j++) {
                    JSONObject diagnosisData = diagnosisDatas.getJSONObject(j);

                    Log.v("USER", "diagnosisData : " + diagnosisData);
                    if(diagnosisData.has("DiagImagePath") && diagnosisData.has("ImagePath")) {
                        String originalFileName = diagnosisData.getString("ImagePath");
                        String newFileName = diagnosisData.getString("DiagImagePath");

                        // The folder is USER_IMAGE_DIR followed by the user id, for example
                        // USER_IMAGE_DIR + "12" for user 12. File names are resolved inside it.
                        File APPT_FOLDER = new File(Define.USER_IMAGE_DIR + customer.getInt("user_id"));

                        // Each entry with both keys adds 0, 1 or 2 to the total, one for each of
                        // its files found on disk.
                        if(new File(APPT_FOLDER, newFileName).exists()) {
                            mTotal++;
                        }
                        if(new File(APPT_FOLDER, originalFileName).exists()) {
                            mTotal++;
                        }
                    }
                }
            }

            Log.v("USER", "mTotal : " + mTotal);
            // Only posts the first step; nothing is uploaded inside onCreate.
            doCheckAndSend();
        }
        catch(Exception e) {
            // An exception while counting skips doCheckAndSend, so nothing is sent and the service
            // is not stopped.
            e.printStackTrace();
        }
    }

    /**
     * Counts files not yet sent. It covers waiting customers from the second one on, plus the
     * current customer's remaining entries, where an original no longer counts once
     * ORIGINAL_SENDED is true.
     */
    private int getRemainTotal() {
        int count = 0;

        try {
            for(int i = 1; i < mSendData.length(); i++) {
                JSONObject customer = mSendData.getJSONObject(i);
                JSONArray diagnosisDatas = new JSONArray(customer.getString("diagnosis_data"));

                for(int j = 0; j < diagnosisDatas.length(); j++) {
                    JSONObject diagnosisData = diagnosisDatas.getJSONObject(j);

                    if(diagnosisData.has("DiagImagePath") && diagnosisData.has("ImagePath")) {
                        String originalFileName = diagnosisData.getString("ImagePath");
                        String newFileName = diagnosisData.getString("DiagImagePath");

                        File APPT_FOLDER = new File(Define.USER_IMAGE_DIR + customer.getInt("user_id"));

                        if(new File(APPT_FOLDER, newFileName).exists()) {
                            count++;
                        }
                        if(new File(APPT_FOLDER, originalFileName).exists()) {
                            count++;
                        }
                    }
                }
            }

            // A null mDiagnosisDatas throws here, and the catch returns the count gathered so far.
            for(int j = 0; j < mDiagnosisDatas.length(); j++) {
                JSONObject diagnosisData = mDiagnosisDatas.getJSONObject(j);

                if(diagnosisData.has("DiagImagePath") && diagnosisData.has("ImagePath")) {
                    String originalFileName = diagnosisData.getString("ImagePath");
                    String newFileName = diagnosisData.getString("DiagImagePath");

                    File APPT_FOLDER = new File(Define.USER_IMAGE_DIR + mCurrentDiagnosis.getInt("user_id"));

                    // For an entry whose original is already uploaded only the diagnosis file
                    // counts, so it adds 1 instead of 2.
                    if(!diagnosisData.has("ORIGINAL_SENDED") || !diagnosisData.getBoolean("ORIGINAL_SENDED")) {
                        if(new File(APPT_FOLDER, originalFileName).exists()) {
                            count++;
                        }
                    }
                    if(new File(APPT_FOLDER, newFileName).exists()) {
                        count++;
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStoped = true;
    }

    private void doCheckAndSendInner() {
        try {
            // Handles only the head entry, and callers reach it only when the list has at least
            // one entry.
            JSONObject diagnosisData = mDiagnosisDatas.getJSONObject(0);

            if(diagnosisData.has("DiagImagePath") && diagnosisData.has("ImagePath")) {
                String originalFileName = diagnosisData.getString("ImagePath");
                String newFileName = diagnosisData.getString("DiagImagePath");

                // A DiagImagePath that already has "aws::" marks an entry uploaded earlier, so the
                // entry is dropped without any transfer.
                if(newFileName.startsWith("aws::")) {
                    sendNext();
                    return;
                }


                File APPT_FOLDER = new File(Define.USER_IMAGE_DIR + mCurrentDiagnosis.getInt("user_id"));
                File imageFileTemp = new File(APPT_FOLDER, originalFileName);
                File diagImageFile = new File(APPT_FOLDER, newFileName);
                Log.v("USER", "imageFileTemp : " + imageFileTemp + ", exist : " + imageFileTemp.exists());

                // Both files must be on disk. Otherwise the entry is dropped and keeps its local
                // paths in the database.
                if(!imageFileTemp.exists() || !diagImageFile.exists()) {
                    sendNext();
                    return;
                }

                S3Manager s3Manager = ConnectActivity.getS3Manager(getApplicationContext());
                Log.v("USER", "call 2, s3Manager : " + s3Manager);
                if(s3Manager != null) {
                    Log.v("CCC", "atom  " + diagnosisData.toString(4));

                    String fileName;
                    // ORIGINAL_SENDED picks the half to send: ImagePath first, then DiagImagePath,
                    // so each entry takes two uploads.
                    if(diagnosisData.has("ORIGINAL_SENDED") && diagnosisData.getBoolean("ORIGINAL_SENDED")) {
                        fileName = diagnosisData.getString("DiagImagePath");
                    }
                    else {
                        fileName = diagnosisData.getString("ImagePath");
                    }

                    // Only ImagePath can arrive here with the prefix, since a prefixed
                    // DiagImagePath returned above. The original half is just marked as sent.
                    if(fileName.startsWith("aws::")) {
                        diagnosisData.put("ORIGINAL_SENDED", true);
                        return;
                    }
                    // Slashes become underscores, so "12/a.jpg" is stored under "12_a.jpg". That
                    // is the same key the download service builds from a two-segment path.
                    String conFileName = fileName.replace('/', '_');

                    File imageFile = new File(APPT_FOLDER, fileName);
                    Log.v("CNT", "imageFile : " + imageFile + ", conFileName : " + conFileName + ", exist : " + imageFile.exists());
                    Log.v("CCC", "fileName : " + fileName);

                    // Checked again because the half being sent may be either file; a missing file
                    // drops the entry.
                    if(imageFile.exists()) {
                        TransferObserver observer = s3Manager.uploadFileToS3(imageFile, conFileName);

                        Log.v("USER", "one observer : " + observer);
                        if(observer != null) {
                            // Opening progress with CURRENT 0 and the local file size as TOTAL.
                            Intent currentIntent = new Intent("ACTION_COGNITO_PROGRESS_CHANGED");
                            currentIntent.putExtra("CURRENT", 0);
                            currentIntent.putExtra("TOTAL", (int)imageFile.length());
                            sendBroadcast(currentIntent);

                            observer.setTransferListener(new TransferListener() {
                                @Override
                                public void onStateChanged(int id, TransferState state) {
                                    Log.v("USER", "one result : " + state);
                                    // COMPLETED advances the flag or the entry, CANCELED repeats
                                    // the same half, and other states are ignored in
                                    // sendBroadcastIntent.
                                    sendBroadcastIntent(state);
                                }

                                @Override
                                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                    Log.v("USER", "one progress : " + bytesCurrent + "/" + bytesTotal);
                                    Intent intent = new Intent("ACTION_COGNITO_PROGRESS_CHANGED");
                                    // Byte counts are cast to int, so values above
                                    // Integer.MAX_VALUE wrap.
                                    intent.putExtra("CURRENT", (int)bytesCurrent);
                                    intent.putExtra("TOTAL", (int)bytesTotal);
                                    sendBroadcast(intent);
                                }

                                @Override
                                public void onError(int id, Exception ex) {
                                    Log.e("USER", ex.toString(), ex);
                                    // An error drops the whole entry, including a half-sent pair,
                                    // and moves on to the next one. The FAILED state that follows
                                    // is not acted on, so only this one step goes on.
                                    sendNext();
                                }
                            });
                        }
                        else {
                            // The head entry stays in place and no further step is posted before
                            // stopSelf.
                            sendFailedBroadcast();
                            stopSelf();
                        }
                    }
                    else {
                        sendNext();
                    }
                }
                else {
                    // Unlike a null observer, a missing manager only broadcasts a failure and
                    // moves to the next entry, and each later entry meets the same check.
                    sendFailedBroadcast();
                    sendNext();
                }
            }
            else {
                // Entries missing either key are dropped with nothing uploaded.
                sendNext();
            }
        }
        catch(Exception e) {
            // An exception here is only printed and posts no further step.
            e.printStackTrace();
        }
    }

    /**
     * Removes the head entry whatever its progress, then schedules the next step. When that was
     * the customer's last entry, the entries sent before it are recorded as on COMPLETED.
     */
    private void sendNext() {
        Log.v("USER", "sendNext, mDiagnosisDatas : " + mDiagnosisDatas);
        // A null or empty list is left as is, and the next step goes ahead.
        if(mDiagnosisDatas != null && mDiagnosisDatas.length() > 0) {
            mDiagnosisDatas.remove(0);
            // If no entry of this customer was fully sent, the database is not touched and the
            // loop goes straight on.
            if(mDiagnosisDatas.length() == 0 && !mSentImages.isEmpty()) {
                sendBroadcastIntent(TransferState.COMPLETED);
                return;
            }
        }
        doCheckAndSend();
    }

    private void doCheckAndSend() {
        Log.v("USER", "isStoped  " + isStoped);
        if(isStoped) {
            return;
        }

        // new Handler() binds to the looper of the calling thread. The step runs from that looper
        // later, not inside the current call.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                try {
                    Log.v("USER", "mSendData.length : " + mSendData.length());
                    Log.v("USER", "mDiagnosisDatas : " + mDiagnosisDatas);

                    // Finishing needs both an empty customer list and no remaining entries. The
                    // last broadcast then carries COUNT 0 and TOTAL 0.
                    if(mSendData.length() == 0 && (mDiagnosisDatas == null || mDiagnosisDatas.length() == 0)) {
                        Intent broadcastIntent = new Intent("ACTION_COGNITO_FILE_RESULT");
                        Log.v("CCC", "mSendData.length().length : " + mSendData.length());
                        broadcastIntent.putExtra("STATE", TransferState.COMPLETED);
                        broadcastIntent.putExtra("COUNT", 0);
                        broadcastIntent.putExtra("TOTAL", 0);
                        broadcastIntent.putExtra("FAILED", mFailedItems.toString());
                        broadcastIntent.putExtra("CLASS", "MULTI");
                        sendBroadcast(broadcastIntent);
                        stopSelf();
                    }
                    else {
                        // The current customer still has entries, so the next one is processed
                        // before any new customer is taken.
                        if(mDiagnosisDatas != null && mDiagnosisDatas.length() > 0) {
                            // 진단데이터가 존재...
                            doCheckAndSendInner();
                        }
                        else {
                            if(mSendData.length() > 0) {
                                if(mDiagnosisDatas == null || mDiagnosisDatas.length() <= 0) {
                                    // The next customer becomes current and is removed from the
                                    // waiting list at once. mSentImages is cleared so the database
                                    // update covers only this customer.
                                    mCurrentDiagnosis = mSendData.getJSONObject(0);
                                    mSendData.remove(0);
                                    mSentImages.clear();

                                    // The entries are parsed fresh from the stored string, so no
                                    // flags carry over from an earlier run.
                                    mDiagnosisDatas = new JSONArray(mCurrentDiagnosis.getString("diagnosis_data"));
                                }
                                doCheckAndSendInner();
                            }
                            else {
                                stopSelf();
                            }
                        }
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Each step is posted rather than run inline, so transfer callbacks return before the next
        // upload starts.
        handler.post(r);
    }

    /**
     * Only COMPLETED and CANCELED continue. CANCELED leaves the head entry and ORIGINAL_SENDED
     * unchanged, so the same file is tried again. FAILED is left to onError, which drops the entry.
     */
    private void sendBroadcastIntent(TransferState state) {
        switch(state) {
            default:
                return;

            case CANCELED:
                break;

            case COMPLETED:
                try {
                    // The first COMPLETED of an entry only sets the flag. The second removes the
                    // entry and records its local DiagImagePath.
                    if(mDiagnosisDatas.length() > 0) {
                        JSONObject atom = mDiagnosisDatas.getJSONObject(0);

                        if(atom.has("ORIGINAL_SENDED") && atom.getBoolean("ORIGINAL_SENDED")) {
                            mDiagnosisDatas.remove(0);
                            atom.remove("ORIGINL_SENDED");
                            mSentImages.add(atom.getString("DiagImagePath"));
                        }
                        else {
                            Log.v("CCC", "put sended");
                            atom.put("ORIGINAL_SENDED", true);
                        }
                    }


                    // Reached when the last pair finishes here, and also from sendNext when the
                    // dropped last entry followed at least one sent pair.
                    if(mDiagnosisDatas.length() == 0) {
                        int skinId = mCurrentDiagnosis.getInt("diagnosis_id");
                        int userId = mCurrentDiagnosis.getInt("user_id");
                        // diagnosis_data is parsed again from mCurrentDiagnosis, and only the
                        // entries whose two files were sent get the "aws::" prefix. Skipped and
                        // dropped entries keep their local paths and files.
                        JSONArray diagData = new JSONArray(mCurrentDiagnosis.getString("diagnosis_data"));
                        for(int j = 0; j < diagData.length(); j++) {
                            JSONObject atom =  diagData.getJSONObject(j);
                            // optString gives an empty string for an entry without DiagImagePath,
                            // which matches no recorded name unless one was recorded as empty.
                            if(!mSentImages.contains(atom.optString("DiagImagePath"))) {
                                continue;
                            }
                            if(atom.has("DiagImagePath")) {
                                atom.put("DiagImagePath", "aws::" + atom.getString("DiagImagePath"));
                            }
                            if(atom.has("ImagePath")) {
                                atom.put("ImagePath", "aws::" + atom.getString("ImagePath"));
                            }
                        }

                        // Local files are deleted only when the update succeeds, so a failed
                        // update keeps both the local copies and the local paths on disk.
                        boolean isResult = DBHelper.updateSkinDiagnosis(this, userId, skinId, diagData);
                        if(isResult) {
                            File APPT_FOLDER = new File(Define.USER_IMAGE_DIR + userId);
                            for(int j = 0; j < diagData.length(); j++) {
                                JSONObject atom =  diagData.getJSONObject(j);
                                // The prefix added above is stripped again so the path matches the
                                // local names recorded in mSentImages.
                                if(!mSentImages.contains(atom.optString("DiagImagePath").replaceFirst("^aws::", ""))) {
                                    continue;
                                }
                                if(atom.has("DiagImagePath")) {
                                    // substring(5) drops the "aws::" added above, so
                                    // "aws::12/d.jpg" deletes "12/d.jpg" inside the user's folder.
                                    String fileName = atom.getString("DiagImagePath").substring(5);
                                    new File(APPT_FOLDER, fileName).delete();
                                }
                                if(atom.has("ImagePath")) {
                                    String fileName = atom.getString("ImagePath").substring(5);
                                    new File(APPT_FOLDER, fileName).delete();
                                }
                            }
                        }
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // This only posts the next step, or nothing once stopped, so the broadcast below still
        // goes out for every COMPLETED and CANCELED.
        doCheckAndSend();

        Intent broadcastIntent = new Intent("ACTION_COGNITO_FILE_RESULT");
        Log.v("CCC", "mSendData.length().length : " + mSendData.length());
        broadcastIntent.putExtra("STATE", state);
        // COUNT comes from getRemainTotal, which checks the disk on each call, while TOTAL stays
        // the count taken at creation.
        broadcastIntent.putExtra("COUNT", getRemainTotal());
        broadcastIntent.putExtra("TOTAL", mTotal);
        broadcastIntent.putExtra("FAILED", mFailedItems.toString());
        broadcastIntent.putExtra("CLASS", "MULTI");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Carries no extras, so receivers learn only that an upload could not be started.
     */
    private void sendFailedBroadcast() {
        Intent intent = new Intent("ACTION_COGNITO_FILE_FAILED");
        sendBroadcast(intent);
    }
}
