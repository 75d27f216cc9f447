/*
 * Downloads a batch of diagnosis images from S3 into the temp directory, one file at a time, and
 * reports progress and results by broadcast. onStartCommand builds a queue from the FILES extra
 * and starts the first download. The queue holds two paths per entry that has a DiagImagePath, the
 * image first and then the diagnosis image. Each transfer's state change goes to
 * sendBroadcastIntent, which drops the head on COMPLETED, broadcasts the remaining count, the
 * start total and the failed list, and starts the new head through doCheckAndDownload. onError
 * moves the head to the failed list, and the service stops itself once the queue is empty or a
 * download cannot be started.
 */
package com.talvatia.solutionist.artistry2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.S3Manager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AWSDownloadService extends Service {
    /**
     * Paths that onError took off the queue, sent as a JSON array string in every result
     * broadcast.
     */
    private ArrayList<String> mFailedItems = null;
    /**
     * Queue of bare S3 paths. The head is the file being downloaded, and each queued entry adds
     * its image path followed by its diagnosis image path.
     */
    private ArrayList<String> mItems = null;
    private JSONObject mCustomerInfo = null;
    /**
     * Set once per start to twice the number of queued entries and not lowered as files finish, so
     * receivers compare COUNT against it. For example, three entries give 6.
     */
    private int mTotal = 0;
    /**
     * Chooses the local file name in doCheckAndDownload; read from the intent on each start.
     */
    private boolean isFromCompare = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is driven only by start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception in this block is only printed. The first download is then not started, and
        // stopSelf is not called here.
        try {
            mCustomerInfo = new JSONObject(intent.getStringExtra("CUSTOMER"));

            // Each start builds a new queue, failed list and total, so a second start replaces the
            // work of the first.
            mItems = new ArrayList<>();
            mFailedItems = new ArrayList<>();
            mTotal = 0;

            JSONArray atomList = new JSONArray(intent.getStringExtra("FILES"));
            for(int i = 0; i < atomList.length(); i++) {
                JSONObject atom = atomList.getJSONObject(i);
                Log.v("CLA", "atom : " + atom.toString(4));

                // Only entries with DiagImagePath are queued. getString throws if such an entry
                // has no ImagePath, which ends the whole start in the catch below.
                if(atom.has("DiagImagePath")) {
                    String imagePath = atom.getString("ImagePath");
                    if(imagePath.startsWith("aws::")) {
                        // The five-character "aws::" prefix is dropped, so "aws::12/a.jpg" is
                        // queued as "12/a.jpg".
                        imagePath = imagePath.substring(5);
                    }

                    String diagImagePath = atom.getString("DiagImagePath");
                    if(diagImagePath.startsWith("aws::")) {
                        diagImagePath = diagImagePath.substring(5);
                    }

                    mItems.add(imagePath);
                    mItems.add(diagImagePath);

                    mTotal += 2;
                }
            }

            // Read before the first download because doCheckAndDownload names the local file from
            // it.
            isFromCompare = intent.getBooleanExtra("IS_FROM_COMPARE", false);
            doCheckAndDownload();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Not sticky, so a killed process is not restarted with a null intent and the queue is
        // lost.
        return START_NOT_STICKY;
    }

    /**
     * An empty or null queue, or a download that cannot be started, stops the service. Otherwise
     * only mItems.get(0) is started here.
     */
    private void doCheckAndDownload() {
        if(mItems != null) {
            if(mItems.size() > 0) {
                try {
                    Log.v("USER", "call 1");

                    // The manager is looked up again for every file; null leads to a failed
                    // broadcast and a stop.
                    S3Manager s3Manager = ConnectActivity.getS3Manager(this.getApplicationContext());
                    Log.v("USER", "call 2, s3Manager : " + s3Manager);
                    if(s3Manager != null) {
                        String path = mItems.get(0);

                        // The path must have at least two '/' segments, or strings[1] throws and
                        // the catch below reports a failure. For "12/a.jpg" the local name is
                        // "12_a.jpg" in compare mode and "a.jpg" otherwise.
                        String[] strings = path.split("/");

                        String fileName;
                        if(isFromCompare) {
                            fileName = strings[0] + "_" + strings[1];
                        }
                        else {
                            fileName = strings[1];
                        }

                        File tempPath = new File(Define.TEMP_DIR);
                        File imageFile = new File(tempPath, fileName);

                        Log.v("USER", "imageFile : " + imageFile + ", fileNames[0] : " + strings[0] + ", fileNames[1] : " + strings[1]);

                        // The S3 key always joins the first two segments with '_', whatever the
                        // mode, so "12/a.jpg" is fetched from "12_a.jpg".
                        String conFileName = strings[0] + "_" + strings[1];

                        Log.v("USER", "s3FileName : " + conFileName);
                        final TransferObserver observer = s3Manager.downloadFileFromS3(imageFile, conFileName);

                        Log.v("USER", "one observer : " + observer);
                        if(observer != null) {
                            // Opening progress with CURRENT 0. File.length() gives 0 for a file
                            // that does not exist yet.
                            Intent broadcastIntent = new Intent("ACTION_COGNITO_PROGRESS_CHANGED");
                            broadcastIntent.putExtra("CURRENT", 0);
                            broadcastIntent.putExtra("TOTAL", (int)imageFile.length());
                            sendBroadcast(broadcastIntent);

                            // Every state change goes to sendBroadcastIntent, which decides
                            // whether the queue moves on.
                            observer.setTransferListener(new TransferListener() {
                                @Override
                                public void onStateChanged(int id, TransferState state) {
                                    Log.v("USER", "one result : " + state);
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

                                    Log.v("USER", "observer.getAbsoluteFilePath() : " + observer.getAbsoluteFilePath());
                                }

                                @Override
                                public void onError(int id, Exception ex) {
                                    Log.e("USER", ex.toString(), ex);
                                    // The FAILED handler does not remove anything, so this is the
                                    // only place a failed path leaves the queue.
                                    mFailedItems.add(mItems.remove(0));

                                }
                            });
                        }
                        else {
                            sendFailedBroadcast();
                            stopSelf();
                        }
                    }
                    else {
                        sendFailedBroadcast();
                        stopSelf();
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                    sendFailedBroadcast();
                    stopSelf();
                }
            }
            else {
                stopSelf();
            }
        }
        else {
            stopSelf();
        }
    }

    /**
     * Only CANCELED, FAILED and COMPLETED pass the switch. Other states return with no broadcast
     * and no next download.
     */
    private void sendBroadcastIntent(TransferState state) {
        switch(state) {
            default:
                return;

            case CANCELED:
            case FAILED:
                // 남은 것들을 가지고 다시 시도..(성공한 것만 빼고)
                break;

            case COMPLETED:
                // 성공은 일단 목록에서 삭제..
                mItems.remove(0);
                break;
        }

        Intent broadcastIntent = new Intent("ACTION_COGNITO_FILE_RESULT");
        broadcastIntent.putExtra("STATE", state);
        // COUNT is the number of paths still queued. With a total of 6, the first COMPLETED sends
        // COUNT 5.
        broadcastIntent.putExtra("COUNT", mItems.size());
        broadcastIntent.putExtra("TOTAL", mTotal);
        broadcastIntent.putExtra("FAILED", new JSONArray(mFailedItems).toString());
        broadcastIntent.putExtra("CLASS", "DOWNLOAD");
        sendBroadcast(broadcastIntent);

        // The result goes out before the next download starts, so a failure that
        // doCheckAndDownload reports arrives last.
        doCheckAndDownload();
    }

    /**
     * Carries no extras, so receivers learn only that the batch stopped.
     */
    private void sendFailedBroadcast() {
        Intent intent = new Intent("ACTION_COGNITO_FILE_FAILED");
        sendBroadcast(intent);
    }
}
