/*
 * Uploads the image pairs handed over in the start intent to S3, one file at a time, and reports
 * progress through broadcasts. onStartCommand builds a queue of JSON items from the FILES extra,
 * each carrying the CUSTOMER object and counting two files toward the total, then calls
 * doCheckAndSend. doCheckAndSend uploads the head item's ImagePath first and, once the item is
 * flagged ORIGINAL_SENDED, its DiagImagePath. The transfer listener passes state changes to
 * sendBroadcastIntent, which advances the queue and calls doCheckAndSend again. The queue, the
 * failed list and the total are shared by these callbacks, and the service stops itself when the
 * queue empties or an upload cannot start.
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

public class AWSUploadService extends Service {

    /**
     * Pending items in order; index 0 is the one being uploaded, and it stays at the head until
     * its second file completes or it errors or is canceled.
     */
    private ArrayList<JSONObject> mItems = null;
    private JSONObject mCustomerInfo = null;
    /**
     * Two per accepted item, one for each of its files, e.g. three items give 6; sent unchanged as
     * TOTAL in every file result broadcast.
     */
    private int mTotal = 0;
    /**
     * Items that errored or were canceled, sent as a JSON string in the FAILED extra.
     */
    private JSONArray mFailedItems = null;

    public AWSUploadService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any parse error here or in the loop lands in the catch below, so no upload starts
            // for this intent.
            String strCustomer = intent.getStringExtra("CUSTOMER");
            mCustomerInfo = new JSONObject(strCustomer);

            // Each start resets the queue, the failed list and the total.
            mItems = new ArrayList<JSONObject>();
            mFailedItems = new JSONArray();
            mTotal = 0;
            JSONArray objects = new JSONArray(intent.getStringExtra("FILES"));
            for (int objindx = 0; objindx < objects.length(); objindx++) {
                JSONObject obj = objects.getJSONObject(objindx);
                // Only entries with a DiagImagePath are queued and counted; such an entry must
                // also have ImagePath, or getString throws and the whole start is abandoned.
                if (obj.has("DiagImagePath")) {
                    String sendingStringA = obj.getString("ImagePath");

                    if(sendingStringA.startsWith("aws::") == true) {
                        sendingStringA = sendingStringA.substring("aws::".length());
                    }
                    String sendingStringB = obj.getString("DiagImagePath");

                    if(sendingStringB.startsWith("aws::") == true) {
                        sendingStringB = sendingStringB.substring("aws::".length());
                    }

                    // The customer object travels with the item, so it also appears in the FAILED
                    // extra.
                    obj.put("CUSTOMER", mCustomerInfo);
                    Log.v("USER", "send, atom : " + obj.toString(4));
                    mItems.add(obj);
                    mTotal += 2;
                }
            }

            // Starts the first upload; later ones are chained from the transfer listener.
            doCheckAndSend();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }

    /**
     * Uploads the head of mItems. It does nothing while mItems is null and stops the service once
     * the list is empty or when an upload cannot be started.
     */
    private void doCheckAndSend() {
        if (mItems != null) {
            if (mItems.size() > 0) {
                try {
                    Log.v("USER", "call 1");
                    S3Manager manager = ConnectActivity.getS3Manager(getApplicationContext());
                    Log.v("USER", "call 2, s3Manager : " + manager);
                    if (manager != null) {
                        // The head is not removed here; sendBroadcastIntent or onError removes it.
                        JSONObject atomFile = mItems.get(0);
                        String fileName = "";
                        // sendBroadcastIntent sets ORIGINAL_SENDED after the first file completes,
                        // which switches this item to its second file.
                        if(atomFile.has("ORIGINAL_SENDED") && atomFile.getBoolean("ORIGINAL_SENDED") == true) {
                            fileName = atomFile.getString("DiagImagePath");
                        } else {
                            fileName = atomFile.getString("ImagePath");
                        }
                        if(fileName.startsWith("aws::") == true) {
                            fileName = fileName.substring("aws::".length());
                        }
                        Log.v("USER", "fileName : " + fileName);
                        // Files are read from a per-user folder: USER_IMAGE_DIR followed by the
                        // customer's user_id, so user_id 42 gives USER_IMAGE_DIR + "42".
                        File destination = new File(Define.USER_IMAGE_DIR + mCustomerInfo.getInt("user_id"));
                        // Slashes become underscores in the key only, so "sub/a.jpg" is read from
                        // the subfolder but stored as "sub_a.jpg".
                        String objectKey = fileName.replace('/', '_');
                        File file = new File(destination, fileName);
                        TransferObserver observer = manager.uploadFileToS3(file, objectKey);
                        Log.v("USER", "one observer : " + observer);
                        if (observer != null) {
                            // Resets the receiver's progress to 0 of this file's length before any
                            // transfer progress arrives.
                            Intent intent = new Intent("ACTION_COGNITO_PROGRESS_CHANGED");
                            intent.putExtra("CURRENT", 0);
                            intent.putExtra("TOTAL", (int) file.length());
                            sendBroadcast(intent);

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
                                    intent.putExtra("CURRENT", (int) bytesCurrent);
                                    intent.putExtra("TOTAL", (int) bytesTotal);
                                    sendBroadcast(intent);
                                }

                                @Override
                                public void onError(int id, Exception ex) {
                                    Log.e("USER", ex.toString(), ex);
                                    // Only moves the item; the result broadcast and the next
                                    // upload come from sendBroadcastIntent when a FAILED state is
                                    // delivered.
                                    mFailedItems.put(mItems.remove(0));
                                }
                            });
                        } else {
                            // With no observer the service stops and the remaining items are not
                            // sent.
                            sendFailedBroadcast();
                            stopSelf();
                        }
                    } else {
                        sendFailedBroadcast();
                        stopSelf();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sendFailedBroadcast();
                    stopSelf();
                }
            } else {
                // The queue is empty, so every item has completed or failed.
                stopSelf();
            }
        }
    }

    /**
     * Handles one state change for the head item: COMPLETED, FAILED and CANCELED update the queue,
     * broadcast a file result and start the next upload, while every other state is ignored.
     */
    private void sendBroadcastIntent(TransferState state) {
        switch (state) {
            case IN_PROGRESS: {
                return;
            }
            case COMPLETED:
            {
                // After the first COMPLETED the flag is set and the item goes back to the head, so
                // the next doCheckAndSend uploads its DiagImagePath; the second COMPLETED finds
                // the flag true and leaves the item removed.
                JSONObject uploadAtom = mItems.remove(0);
                try {
                    if(uploadAtom.has("ORIGINAL_SENDED") == false || uploadAtom.getBoolean("ORIGINAL_SENDED") == false) {
                        uploadAtom.put("ORIGINAL_SENDED", true);
                        mItems.add(0, uploadAtom);
                        break;
                    }
                } catch (Exception ex) {
                    // If the flag cannot be read, the item stays removed and is treated as done.
                    ex.printStackTrace();
                }
            }
            // COMPLETED falls into this case once both files are done, leaving the item removed.
            // FAILED does not change mItems here, as onError has already moved the head item.
            // CANCELED moves the head item to the failed list.
            case FAILED: {
                break;
            }
            case CANCELED: {
                mFailedItems.put(mItems.remove(0));
                break;
            }
            default:
                // Other states send no broadcast and do not advance the queue.
                return;
        }

        Intent intent = new Intent("ACTION_COGNITO_FILE_RESULT");
        // The enum is passed as a Serializable extra.
        intent.putExtra("STATE", state);
        // Counts two per item still queued, so a half-done item still counts fully: with 3 items
        // (TOTAL 6), COUNT stays 6 after the first original completes and drops to 4 after its
        // second file.
        intent.putExtra("COUNT", mItems.size() * 2);
        intent.putExtra("TOTAL", mTotal);
        intent.putExtra("FAILED", mFailedItems.toString());
        intent.putExtra("CLASS", "UPLOAD");
        sendBroadcast(intent);

        // The result goes out before the next upload starts, so a failure that doCheckAndSend
        // reports arrives last.
        doCheckAndSend();
    }

    /**
     * Sent when an upload cannot be started; unlike the file result it carries no extras.
     */
    private void sendFailedBroadcast() {
        Intent intent = new Intent("ACTION_COGNITO_FILE_FAILED");
        sendBroadcast(intent);
    }
}
