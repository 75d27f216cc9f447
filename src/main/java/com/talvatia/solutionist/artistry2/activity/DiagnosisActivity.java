/*
 * Base activity for a camera-driven skin or hair diagnosis screen. It builds one DiagnosisBundle
 * per analysis for the running type (1 and 2 are the two hair sets, anything else is skin). It
 * shows result and sample-comparison overlays, and saves finished diagnoses to the local database,
 * optionally after uploading their images through AWSUploadService. Most UI changes arrive as
 * broadcasts handled by the one receiver registered in onCreate, and that includes the transfer
 * reports that update mRemainSendCount and mFailedSendItems. Save and download tasks poll that
 * counter every 100 ms on a background thread until it reaches 0 (finished) or -1 (stopped). A
 * diagnosis passed in the starting intent switches the screen to a history view, and the customer,
 * whether passed in or chosen later, fills the profile and decides where saving and Back lead.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.talvatia.solutionist.artistry2.NewKoreaSolution;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.service.AWSDownloadService;
import com.talvatia.solutionist.artistry2.service.AWSUploadService;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.CameraListener;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.HairLossBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.QuestionBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.AcneBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.ElasticityBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.MelaninBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.MoistureBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.PoreBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.RadianceBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.SebumBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.SensitivityBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.WrinkleBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.DensityBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.ExposureOfScalpsVesselBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.HairPore202Bundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.KeratinOfScalpBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.ScalpStatusBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.Thickness202Bundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens203.Cuticle203Bundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens203.HairPore203Bundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens203.Thickness203Bundle;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.CoverPageFactory;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.ResultLayout;
import com.talvatia.solutionist.artistry2.utils.S3Manager;
import com.talvatia.solutionist.artistry2.utils.SerialUtil;
import com.talvatia.solutionist.artistry2.utils.SoundManager;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply item selection, key navigation, sub-view setup and the label click listener;
 * initItemList calls setSelection and initSubViews, so these must work as soon as mItems is
 * filled.
 */
public abstract class DiagnosisActivity extends ConnectActivity {
    /**
     * Intent extra holding an int array of drawable ids for the sample pages of the comparison
     * pager; MyAdapter shows one page per entry.
     */
    public static final String KEY_COMPARE_FILES = "COMPARE_FILES";
    /**
     * Intent extra holding the page titles, read in parallel with KEY_COMPARE_FILES, so both
     * arrays need the same length.
     */
    public static final String KEY_COMPARE_NAMES = "COMPARE_NAMES";
    /**
     * Intent extra holding a file path that Utils.decodeFile turns into the customer image on the
     * left of the comparison.
     */
    public static final String KEY_ORG_FILE = "ORG_FILE";
    /**
     * Intent extra whose text is prefixed to the localized sample-compare title.
     */
    public static final String KEY_MODE_NAME = "MODE_NAME";
    /**
     * Broadcast action handled by the receiver; on receipt the camera gets a menu-camera key-up
     * event.
     */
    public static final String CONNECT_ALLOW_BY_OTHER_DEVICE = "CONNECT_ALLOW_BY_OTHER_DEVICE";

    /**
     * Request code for picking a customer to save the current diagnosis to; a positive user_id in
     * the result starts the save.
     */
    private static final int REQUEST_FOR_CHOOSE_CUSTOMER = 0;
    /**
     * Request code for only swapping the profile shown on screen; its return also removes
     * mEmptyKeyListener whatever the result code.
     */
    private static final int REQUEST_FOR_CHANGE_CUSTOMER = 1;

    /**
     * Filled by each ACTION_SHOW_COMPARE broadcast that opens the comparison, and read by
     * MyAdapter for the page count and images.
     */
    private int[] mCompareResources = null;
    private String[] mCompareNames = null;
    private static final String TAG = DiagnosisActivity.class.getSimpleName();

    /**
     * Diagnosis items in display order; each item's setIndex value equals its position here, which
     * moveDiagnosis relies on. Null until initItemList runs.
     */
    protected DiagnosisBundle[] mItems = null;

    /**
     * Customer record as JSON; the code reads user_id, gender, age, name, skin_type,
     * profile_image_path and email from it. Null when no customer is chosen.
     */
    private JSONObject mCustomerInfo = null;
    /**
     * Non-null only when the activity was started with a DIAGNOSIS extra; that puts the screen in
     * history mode and changes the menu, Back and save behaviour.
     */
    private JSONArray mDiagnosisInfo = null;
    /**
     * Date of the stored diagnosis from the same extra, handed to result layouts and bundles.
     */
    private String mDiagnosisDate = null;
    /**
     * The result page inflated most recently; the email export reads its current date, so a result
     * must have been shown before send_email is clicked.
     */
    private ResultLayout mCurrentResultLayout = null;

    /**
     * Implemented by subclasses; its int result is not used in the code shown here.
     */
    protected abstract int clearSelection();

    /**
     * Called at the end of initItemList and again from initActivity's onPostExecute, so
     * implementations must tolerate a second call.
     */
    protected abstract void initSubViews();

    /**
     * Progress dialog shown during an upload or download; the receiver updates the bars in
     * mSendProgressView, so that view must exist before any progress broadcast arrives.
     */
    private Dialog mSendProgressDialog = null;
    private View mSendProgressView = null;
    /**
     * Shared between the receiver on the main thread and the polling loops on background threads:
     * above 0 means transfers are pending, 0 means all reported done, -1 means stopped by cancel,
     * failure, refusal to retry or destroy.
     */
    private int mRemainSendCount = 0;
    /**
     * Maximum of the overall progress bar; progress is shown as total minus remaining.
     */
    private int mTotalSendCount = 0;
    /**
     * Entries the service reported as failed; isAwsEnded only finishes once this is an empty
     * array, so a failed upload keeps the save waiting until the user answers the retry question.
     */
    private JSONArray mFailedSendItems = null;

    /**
     * The latest upload or download task, kept so onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, Boolean> mSendAsyncTask = null;
    /**
     * Closes the dialog through AramDialog, which showed it, and drops the reference so that a
     * second call does nothing.
     */
    private void dismissSendProgressDialog() {
        if (mSendProgressDialog != null) {
            AramDialog.getInstance().dismissDialog();
            mSendProgressDialog = null;
        }
    }

    /**
     * Single receiver for every action added in onCreate; each branch handles one action and
     * returns.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Toggles the result overlay: each broadcast rebuilds the result page, then shows it
            // if hidden or hides it if already visible.
            if ("ACTION_SHOW_RESULT".equals(intent.getAction())) {
                View view = findViewById(R.id.compare_layout);
                // A result is never opened on top of an open comparison.
                if (view != null && view.getVisibility() == View.VISIBLE) return;

                RelativeLayout resultLayout = (RelativeLayout) findViewById(R.id.result_layout);

                // Hair set 1 and hair set 2 have their own result layouts; every other running
                // type uses the skin layout.
                switch (getRunningType(DiagnosisActivity.this)) {
                    case 1:
                        mCurrentResultLayout = (ResultLayout)getLayoutInflater().inflate(R.layout.hair_result2_layout, null);
                        break;

                    case 2:
                        mCurrentResultLayout = (ResultLayout)getLayoutInflater().inflate(R.layout.hair_result3_layout, null);
                        break;

                    default:
                        mCurrentResultLayout = (ResultLayout)getLayoutInflater().inflate(R.layout.skin_result_layout, null);
                        break;
                }

                // The inflated root may not be a ResultLayout-compatible view, in which case
                // nothing is shown.
                if (mCurrentResultLayout == null)
                    return;

                // The page shows the current customer, the stored history (null outside history
                // mode) and its date.
                mCurrentResultLayout.setUserData(getCustomerInfo(), getDiagnosisInfo(), mDiagnosisDate);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                mCurrentResultLayout.setLayoutParams(params);

                // Old pages are removed so only the freshly built page is inside the container.
                resultLayout.removeAllViews();
                resultLayout.addView(mCurrentResultLayout);
                mCurrentResultLayout.setVisibility(View.VISIBLE);

                // The save-and-close button is offered only while the diagnosis main menu is
                // selected and at least one result exists.
                if (isDiagMenuSelected()) {
                    if (SharedData.getInstance().hasDiagnosisData()) {
                        // show saveandclose button
                        View save = mCurrentResultLayout.findViewById(R.id.save_and_close);
                        if (save != null) {
                            save.setVisibility(View.VISIBLE);
                        }
                        mCurrentResultLayout.showSaveAndCloseBtn();
                    }
                }

                // Closing the page hides both overlays, clears the result-view flag that the key
                // handling checks, and shows the remote controller again.
                mCurrentResultLayout.findViewById(R.id.btn_close)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                findViewById(R.id.compare_layout).setVisibility(View.GONE);
                                findViewById(R.id.result_layout).setVisibility(View.GONE);
                                CameraData.getInstance().setResultView(false);

                                View remote = findViewById(R.id.remote_controller);
                                if (remote != null && remote.getVisibility() == View.INVISIBLE) {
                                    remote.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                resultLayout.invalidate();

                View remoteLayout = findViewById(R.id.remote_controller);

                // If the result container was already visible this broadcast closes it, so sending
                // ACTION_SHOW_RESULT twice opens and then closes the overlay.
                if (resultLayout.getVisibility() == View.VISIBLE) {
                    resultLayout.setVisibility(View.GONE);
                    CameraData.getInstance().setResultView(false);

                    // the remote layout is only made INVISIBLE while a result is shown, so bring it back here
                    if (remoteLayout != null) {
                        if (remoteLayout.getVisibility() == View.INVISIBLE) {
                            remoteLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // While a result is shown the remote controller is made INVISIBLE rather than
                    // GONE, which is the state every close path looks for before restoring it.
                    resultLayout.setVisibility(View.VISIBLE);
                    CameraData.getInstance().setResultView(true);

                    if (remoteLayout != null) {
                        if (remoteLayout.getVisibility() == View.VISIBLE) {
                            remoteLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // showDiagnosisResult(position) passes the item index here; the default -1 keeps
                // the current selection.
                int position = intent.getIntExtra("POSITION", -1);
                if (position >= 0)
                    setSelectionDirect(position);
                return;
            }

            // Toggles the sample-comparison overlay, the same way the result overlay is toggled
            // above.
            if ("ACTION_SHOW_COMPARE".equals(intent.getAction())) {
                View result = findViewById(R.id.result_layout);
                View remote = findViewById(R.id.remote_controller);

                // A comparison is never opened on top of an open result.
                if (result != null && result.getVisibility() == View.VISIBLE) return;

                final View view = findViewById(R.id.compare_layout);

                // The close button hides both overlays and restores the remote controller, like
                // the result page's close button.
                view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.compare_layout).setVisibility(View.GONE);
                        findViewById(R.id.result_layout).setVisibility(View.GONE);
                        CameraData.getInstance().setResultView(false);

                        View remote = findViewById(R.id.remote_controller);
                        if (remote != null && remote.getVisibility() == View.INVISIBLE) {
                            remote.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // A visible comparison is closed, which is how showDiagnosisResult closes it by
                // sending this action without extras.
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                    CameraData.getInstance().setResultView(false);

                    if (remote != null && remote.getVisibility() == View.INVISIBLE)
                        remote.setVisibility(View.VISIBLE);
                } else {
                    // The extras are read only when opening, so a closing broadcast needs none of
                    // them.
                    String filepath = intent.getStringExtra(KEY_ORG_FILE);
                    mCompareResources = intent.getIntArrayExtra(KEY_COMPARE_FILES);
                    mCompareNames = intent.getStringArrayExtra(KEY_COMPARE_NAMES);

                    String name = intent.getStringExtra(KEY_MODE_NAME);

                    ((TextView) view.findViewById(R.id.compare_mode_title)).setText(name + " " + getString(R.string.SampleCompare));

                    ((ImageView) view.findViewById(R.id.compare_image_customer)).setImageBitmap(Utils.decodeFile(filepath));
                    ViewPager pager = (ViewPager) view.findViewById(R.id.compare_pager);
                    // Pages sit edge to edge.
                    pager.setPageMargin(0);

                    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            view.findViewById(R.id.first_page).setEnabled(false);
                            view.findViewById(R.id.second_page).setEnabled(false);
                            view.findViewById(R.id.third_page).setEnabled(false);

                            if (position == 0) {
                                view.findViewById(R.id.first_page).setEnabled(true);
                            } else if (position == 1) {
                                view.findViewById(R.id.second_page).setEnabled(true);
                            } else {
                                view.findViewById(R.id.third_page).setEnabled(true);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // A new adapter is set each time so the pager reads the arrays stored just
                    // above.
                    pager.setAdapter(new MyAdapter());

                    // Resets the dots to the first page before the overlay becomes visible.
                    initPageImage();
                    view.setVisibility(View.VISIBLE);
                    CameraData.getInstance().setResultView(true);

                    if (remote != null && remote.getVisibility() == View.VISIBLE) {
                        remote.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            }

            // A shot taken in the Melanin mode also updates the Radiance item, since the code
            // refreshes it whenever the shot's mode name is Melanin.
            if ("ACTION_ONSHOT".equals(intent.getAction())) {
                String name = intent.getStringExtra("ModeName");
                if(name != null && name.equals("Melanin")) {
                    // a melanin shot also refreshes the radiance page
                    for(DiagnosisBundle item : mItems) {
                        if(item.getModeName().equals("Radiance")) {
                            item.refreshDiagnosisBtn();
                            item.showOrgImage();
                            item.refreshTitle();

                            setSelection(item.getDiagnosisLabel(), false, false);
                        }
                    }
                }
                return;
            }

            // Sent when a measurement finishes: the result button follows hasDiagnosisData, and
            // each label's complete icon shows whether that item now has a result value.
            if ("ACTION_DIAGNOSIS_COMPLETE".equals(intent.getAction())) {
                boolean hasData = SharedData.getInstance().hasDiagnosisData();
                Log.v("RE", "hasDiagnosisData : " + hasData);
                if(hasData) {
                    findViewById(R.id.btn_show_result).setEnabled(true);
                } else {
                    findViewById(R.id.btn_show_result).setEnabled(false);
                }

                for(DiagnosisBundle item : mItems) {
                    if (item.getResultValue() != null) {
                        item.getDiagnosisLabel().findViewById(R.id.ic_complete).setVisibility(View.VISIBLE);
                    } else {
                        item.getDiagnosisLabel().findViewById(R.id.ic_complete).setVisibility(View.GONE);
                    }
                }
                return;
            }

            // Passes a menu-camera key-up to the current camera, if any, as if the device key had
            // been released.
            if (CONNECT_ALLOW_BY_OTHER_DEVICE.equals(intent.getAction())) {
                LiteCamera camera = CameraData.getInstance().getCameraInstance();
                if (camera != null) {
                    camera.onKey(KEY_ID.KEY_ID_MENU_CAMERA, KEY_STATE.KEY_STATE_UP);
                }
                return;
            }

            // Per-file upload or download report: it updates the counters that the waiting
            // background thread polls and the overall progress bar.
            if("ACTION_COGNITO_FILE_RESULT".equals(intent.getAction())) {
                // The transfer state arrives as a TransferState extra and is only logged.
                TransferState state = (TransferState) intent.getExtras().get("STATE");
                String failedItems = intent.getStringExtra("FAILED");
                // Starts from an empty array so a missing or unparsable FAILED extra means no
                // failures.
                mFailedSendItems = new JSONArray();
                try {
                    if(!TextUtils.isEmpty(failedItems)) {
                        mFailedSendItems = new JSONArray(failedItems);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // COUNT is the number of transfers still pending and TOTAL the full count, both as
                // counted by the service.
                mRemainSendCount = intent.getIntExtra("COUNT", 0);
                mTotalSendCount = intent.getIntExtra("TOTAL", 0);
                Log.v("CNT", "broadcast, state : " + state + ", mRemainSendCount : " + mRemainSendCount);


                // For example TOTAL 6 and COUNT 2 draw the overall bar at 4 of 6.
                ProgressBar total = (ProgressBar) mSendProgressView.findViewById(R.id.total);
                total.setMax(mTotalSendCount);
                total.setProgress(mTotalSendCount - mRemainSendCount);

                // Everything is reported but some entries failed; for an upload the user is asked
                // whether to retry, while the save thread keeps waiting in startSendService
                // because the failure list is not empty.
                if(mRemainSendCount == 0) {
                    if(mFailedSendItems.length() > 0) {
                        String class_ = intent.getStringExtra("CLASS");

                        if("UPLOAD".equals(class_)) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.SendToAWSFailedRetry)
                                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The retry starts the counters from the number of
                                            // failed entries and takes the customer from the
                                            // CUSTOMER object stored in the first failed entry.
                                            mRemainSendCount = mTotalSendCount = mFailedSendItems.length();
                                            Intent intent = new Intent(DiagnosisActivity.this, AWSUploadService.class);
                                            intent.putExtra("FILES", mFailedSendItems.toString());
                                            JSONObject customerInfo = null;
                                            try {
                                                customerInfo = mFailedSendItems.getJSONObject(0).getJSONObject("CUSTOMER");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Log.v("USER", "resend, customerInfo : " + customerInfo);
                                            intent.putExtra("CUSTOMER", customerInfo.toString());
                                            startService(intent);
                                        }
                                    })
                                    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // not sent again: the waiting save ends as stopped
                                            mRemainSendCount = -1;
                                            // Emptying the failure list together with -1 lets
                                            // isAwsEnded return true, so the waiting save ends and
                                            // addDiagnosisJson returns false without writing to
                                            // the database.
                                            mFailedSendItems = new JSONArray();
                                            // A customer passed in at start returns to the
                                            // customer list; otherwise the home menu is opened
                                            // through the parent class, which skips this class's
                                            // save prompt.
                                            if (mIsCustomerFromCreate) {
                                                finishToClient();
                                            } else {
                                                DiagnosisActivity.super.onMainMenuClick(findViewById(R.id.main_menu_home));
                                            }
                                        }
                                    })
                                    .create();
                            AramDialog.getInstance().showDialog(dialog);
                        } else if("DOWNLOAD".equals(class_)) {

                        }
                    }
                }
                return;
            }

            // Byte progress of the file being transferred, drawn on the second bar of the progress
            // dialog.
            if("ACTION_COGNITO_PROGRESS_CHANGED".equals(intent.getAction())) {
                int byteCurrent = intent.getIntExtra("CURRENT", 0);
                int byteTotal = intent.getIntExtra("TOTAL", 0);

                Log.v("USER", "byteCurrent : " + byteCurrent + ", byteTotal : " + byteTotal);
                ProgressBar current = (ProgressBar) mSendProgressView.findViewById(R.id.current);
                current.setMax(byteTotal);
                current.setProgress(byteCurrent);
                return;
            }

            // The whole transfer stopped: -1 ends every polling loop with a failed result and the
            // progress dialog is closed.
            if("ACTION_COGNITO_FILE_FAILED".equals(intent.getAction())) {
                mRemainSendCount = -1;
                mFailedSendItems = new JSONArray();
                dismissSendProgressDialog();
                return;
            }
        }
    };

    /**
     * After a login, any login dialog is closed, then a save dialog still held in
     * mExecuteSaveDialog is shown, or a history download that was interrupted by the timeout
     * dialog is started again.
     */
    @Override
    protected void onLoginSuccess() {
        AramDialog.getInstance().dismissDialog();
        super.onLoginSuccess();
        Log.v("UU", "onLoginSuccess");

        if(mExecuteSaveDialog != null) {
            AramDialog.getInstance().showDialog(mExecuteSaveDialog);
            mExecuteSaveDialog = null;
        } else if(mIsDownloadCognitoRequest) {
            mIsDownloadCognitoRequest = false;
            // The restarted download needs no follow-up, so its callback is empty.
            executeDownloadDiagnosis(new SendRunnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * Menu clicks in history mode just navigate; outside history mode, leaving with unsaved
     * results first offers to save them.
     */
    @Override
    public void onMainMenuClick(View v) {
        if(getDiagnosisInfo() != null) {
            switch (v.getId()) {
                // In history mode the customer-record menu does nothing.
                case R.id.main_menu_crm:
                    break;

                case R.id.main_menu_diagnosis:
                    // The diagnosis menu restarts this screen as a fresh, non-history diagnosis
                    // after stopping the camera preview.
                    Class diagClass = getMyClass(this, "DiagnosisActivity");
                    CameraData.getInstance().stopPreview();
                    startActivity(new Intent(this, diagClass));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                    break;

                default:
                    super.onMainMenuClick(v);
                    break;
            }
            return;
        }

        // hasData is true once any measurement result exists in SharedData.
        final boolean hasData = SharedData.getInstance().hasDiagnosisData();

        // The login menu always passes straight through, so a login is never blocked by the save
        // question.
        if(v.getId() != R.id.main_menu_cognito) {
            if(hasData) {
                if(getCustomerInfo() == null) {
                    // no customer yet: register and save, leave without saving, or cancel
                    View singleView = getLayoutInflater().inflate(R.layout.diagnosis_save_options, null);
                    final AlertDialog dialog = new AlertDialog.Builder(this)
                            .setView(singleView)
                            .create();
                    // Register-and-save opens the customer list in choose mode; VIEW_ID carries
                    // the clicked menu so onActivityResult can continue to it after saving, and
                    // mEmptyKeyListener keeps device keys from acting meanwhile.
                    singleView.findViewById(R.id.save_as_register).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            dialog.dismiss();
                            CameraData.getInstance().setKeyListener(mEmptyKeyListener);
                            startActivityForResult(new Intent(DiagnosisActivity.this, WakeLockActivity.getMyClass(DiagnosisActivity.this, "CustomerListActivity"))
                                    .putExtra("VIEW_ID", v.getId())
                                    .putExtra("CHOOSE_CUSTOMER", true)
                            , REQUEST_FOR_CHOOSE_CUSTOMER);
                        }
                    });
                    // Continues to the clicked menu through the parent class, so the results are
                    // not saved.
                    singleView.findViewById(R.id.do_not_save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            dialog.dismiss();
                            DiagnosisActivity.super.onMainMenuClick(v);
                        }
                    });
                    singleView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            dialog.dismiss();
                        }
                    });
                    AramDialog.getInstance().showDialog(dialog);

                } else {
                    // With a customer already set, the user confirms, the results are saved under
                    // that customer's user_id, and the menu opens only if the save succeeded.
                    AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                            .setMessage(R.string.SaveQuestionRegiteredUser)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        executeAddDiagnosis(getCustomerInfo().getInt("user_id"), new SendRunnable() {
                                            @Override
                                            public void run() {
                                                if(getresult()) {
                                                    DiagnosisActivity.super.onMainMenuClick(v);
                                                } else {
                                                    Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.Cancel, null)
                            .create());
                }
            } else {
                super.onMainMenuClick(v);
            }

        } else {
            super.onMainMenuClick(v);
        }
    }

    /**
     * Handles the two customer-list requests; CHOOSE saves the pending diagnosis, CHANGE only
     * replaces the displayed customer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The empty key listener installed before a CHANGE request is removed even if the list was
        // cancelled.
        if(requestCode == REQUEST_FOR_CHANGE_CUSTOMER) {
            CameraData.getInstance().removeKeyListener(mEmptyKeyListener);
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FOR_CHOOSE_CUSTOMER: {
                    // A missing or non-positive user_id means no customer was picked, so nothing
                    // is saved.
                    final int userId = data.getIntExtra("user_id", -1);
                    Log.v("USER", "userId : " + userId);
                    if (userId <= 0) return;
                    Log.v("USER", "ConnectActivity.getRunningType(this) : " + ConnectActivity.getRunningType(this));
                    switch (ConnectActivity.getRunningType(this)) {
                        case 0:
                            // Skin: save, then open the menu stored in VIEW_ID, or restart this
                            // screen if that menu was the diagnosis menu; a failed save shows a
                            // toast.
                            executeAddDiagnosis(userId, new SendRunnable() {
                                @Override
                                public void run() {
                                    Log.v("USER", "getresult() : " + getresult());
                                    if(getresult()) {
                                        int viewId = data.getIntExtra("VIEW_ID", -1);
                                        Log.v("USER", "viewId : " + viewId);
                                        if(viewId != R.id.main_menu_diagnosis) {
                                            DiagnosisActivity.super.onMainMenuClick(findViewById(viewId));
                                        } else {
                                            // the diagnosis menu was clicked: restart this screen
                                            Class diagClass = WakeLockActivity.getMyClass(DiagnosisActivity.this, "DiagnosisActivity");
                                            CameraData.getInstance().stopPreview();
                                            startActivity(new Intent(DiagnosisActivity.this, diagClass));
                                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                            finish();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            break;
                        case 1:
                        case 2:
                            // Defaults to true, so when the user or gender cannot be read the save
                            // proceeds without asking.
                            final boolean[] isSameGender = {true};
                            JSONObject user = DBHelper.getUser(this, userId);
                            try {
                                // The gender chosen on this screen is stored as gender_female or
                                // gender_male; it is mapped to the customer record's codes, "1"
                                // for female and "0" for male, before comparing.
                                String pcGender = SharedData.getInstance().getUserGender().equals("gender_female") ? "1" : "0";

                                String gender = user.getString("gender");
                                isSameGender[0] = pcGender.equals(gender);
                                Log.v("HL", "gender : " + gender + ", userGender : " + pcGender + ", SharedData.getInstance().getUserGender() : " + SharedData.getInstance().getUserGender());
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }

                            // A gender conflict only matters when a hair-loss result exists; then
                            // the user must confirm before the save, and cancelling saves nothing.
                            if(hasHairLossData()) {
                                if(isSameGender[0]) {
                                    sendHairData(userId, data);
                                } else {
                                    AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                                            .setMessage(R.string.ConflictGender)
                                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    sendHairData(userId, data);
                                                }
                                            })
                                            .setNegativeButton(R.string.Cancel, null)
                                            .create());
                                }
                            } else {
                                sendHairData(userId, data);
                            }

                            break;
                    }
                    break;
                }
                // Replaces the displayed customer, refreshes the profile, stops the picture from
                // reopening the list, hides the settings icon and hands the customer to every
                // item.
                case REQUEST_FOR_CHANGE_CUSTOMER: {
                    int userId = data.getIntExtra("user_id", -1);
                    Log.v("USER", "userId : " + userId);
                    if (userId > 0) {
                        try {
                            mCustomerInfo = new JSONObject(data.getStringExtra("USER_INFO"));

                            decodeUserInfo();

                            findViewById(R.id.user_info_picture).setOnClickListener(null);
                            findViewById(R.id.ic_settings_small).setVisibility(View.GONE);

                            for (DiagnosisBundle item : mItems) {
                                item.setCustomerInfo(getCustomerInfo());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves to the chosen customer and then continues to the menu stored in VIEW_ID, or restarts
     * this screen if that was the diagnosis menu; shared by both hair paths above.
     */
    private void sendHairData(final int userId, final Intent data) {
        executeAddDiagnosis(userId, new SendRunnable() {
            @Override
            public void run() {
                if(getresult()) {
                    int viewId = data.getIntExtra("VIEW_ID", -1);
                    if(viewId != R.id.main_menu_diagnosis) {
                        DiagnosisActivity.super.onMainMenuClick(findViewById(viewId));
                    } else {
                        // the diagnosis menu was clicked: restart this screen
                        Class diagClass = WakeLockActivity.getMyClass(DiagnosisActivity.this, "DiagnosisActivity");
                        CameraData.getInstance().stopPreview();
                        startActivity(new Intent(DiagnosisActivity.this, diagClass));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    }
                } else {
                    Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * True only for the hair running types when the first HairLossBundle in mItems has a result
     * value; skin always gives false.
     */
    private boolean hasHairLossData() {
        int runningType = getRunningType(this);
        if (runningType == 1 || runningType == 2) {
            for (DiagnosisBundle item : mItems) {
                if (item instanceof HairLossBundle) {
                    return item.getResultValue() != null;
                }
            }
        }
        return false;
    }

    /**
     * Upload question built by executeAddDiagnosis and shown 500 ms later; onLoginSuccess shows it
     * instead if it is still held when a login completes.
     */
    private AlertDialog mExecuteSaveDialog = null;
    /**
     * Set when a history download was stopped by the login timeout dialog; onLoginSuccess clears
     * it and restarts the download.
     */
    private boolean mIsDownloadCognitoRequest = false;
    /**
     * Saves the current results to userId. When logged in, the user may upload the images first;
     * on a login timeout the user is sent to log in and nothing is saved; for any other status the
     * save is local only. The runnable gets the outcome through setResult before run, except on
     * the timeout path and when the internet check fails.
     */
    private void executeAddDiagnosis(final int userId, final SendRunnable runnable) {
        ConnectActivity.COGNITO_STATUS status = checkS3ManagerLoginTime();
        Log.v("FF", "executeAdd, status : " + status);
        if (status == ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_LOGGED_IN) {
            // An older pending question is dismissed first so only one can be shown.
            if(mExecuteSaveDialog != null) {
                try {
                    mExecuteSaveDialog.dismiss();
                    mExecuteSaveDialog = null;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            mExecuteSaveDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.Do_you_want_to_upload_all_image_data_to_the_server_now)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSendAsyncTask = new AsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected void onPreExecute() {
                                    // The progress view is inflated before the task's background
                                    // work starts, so the receiver always finds its bars.
                                    mSendProgressView = getLayoutInflater().inflate(R.layout.upload_progress, null);
                                    mSendProgressDialog = new AlertDialog.Builder(getActivity())
                                            .setView(mSendProgressView)
                                            .setCancelable(false)
                                            .setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mRemainSendCount = -1;
                                                    dismissSendProgressDialog();
                                                }
                                            })
                                            .create();
                                    AramDialog.getInstance().showDialog(mSendProgressDialog);
                                }

                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    // A null result, not false, tells onPostExecute that no
                                    // connection was found.
                                    if(!check204()) {
                                        return null;
                                    }

                                    boolean aResult = false;

                                    try {
                                        // With toServer true this call blocks in startSendService
                                        // until all uploads are reported or stopped, then writes
                                        // to the database.
                                        aResult = addDiagnosisJson(userId, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    while (mRemainSendCount > 0) {
                                        sleep(100);
                                    }

                                    // Success needs both the database write and a counter of
                                    // exactly 0; a cancel leaves -1 and gives false.
                                    aResult = (aResult && mRemainSendCount == 0);

                                    return aResult;
                                }

                                @Override
                                protected void onPostExecute(final Boolean aResult) {
                                    dismissSendProgressDialog();

                                    // No connection: only a message is shown, and the runnable is
                                    // not called.
                                    if(aResult == null) {
                                        AramDialog.getInstance().showDialog(new AlertDialog.Builder(getActivity())
                                                .setMessage(R.string.Please_connect_to_an_internet)
                                                .setNeutralButton(R.string.ok, null)
                                                .create());
                                    } else if (!aResult) {
                                        // Failure is reported to the runnable at once, without a
                                        // message.
                                        if (runnable != null) {
                                            runnable.setResult(false);
                                            runnable.run();
                                        }
                                    } else {
                                        // On success the runnable runs only after the user
                                        // dismisses the success message.
                                        AramDialog.getInstance().showDialog(new AlertDialog.Builder(getActivity())
                                                .setMessage(R.string.SendToAWSSuccessed)
                                                .setNeutralButton(R.string.OK, null)
                                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        if (runnable != null) {
                                                            runnable.setResult(aResult);
                                                            runnable.run();
                                                        }
                                                    }
                                                })
                                                .create());
                                    }
                                }
                            };
                            mSendAsyncTask.execute();
                        }
                    })
                    .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No upload: the local save runs on the main thread, and it does not
                            // wait because toServer false skips the upload service.
                            boolean aResult = addDiagnosisJson(userId, false);
                            Log.v("FF", "aResult : " + aResult);
                            runnable.setResult(aResult);
                            runnable.run();
                        }
                    })
                    .create();
            // The question appears 500 ms after the call; clearing the field after showing it
            // keeps onLoginSuccess from showing it a second time.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mExecuteSaveDialog != null) {
                        AramDialog.getInstance().showDialog(mExecuteSaveDialog);
                        mExecuteSaveDialog = null;
                    }
                }
            }, 500);
        } else if (status == ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_TIME_OUT) {
            // Yes clears the cached login and opens the login menu; No shows nothing more, and in
            // both cases the runnable is not called.
            showCognitoTimeoutDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearCognitoCache();
                    onMainMenuClick(findViewById(R.id.main_menu_cognito));
                }
            }, null);
        } else {
            // Any other login status saves locally on the calling thread and reports the outcome
            // at once.
            boolean aResult = addDiagnosisJson(userId, false);
            Log.v("FF", "aResult : " + aResult);
            runnable.setResult(aResult);
            runnable.run();
        }
    }

    /**
     * Asks whether to log in again; either listener may be null.
     */
    private void showCognitoTimeoutDialog(DialogInterface.OnClickListener onLogin, DialogInterface.OnClickListener onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.Needed_login_cognito)
                .setPositiveButton(R.string.Yes, onLogin)
                .setNegativeButton(R.string.No, onCancel)
                .create();
        AramDialog.getInstance().showDialog(dialog);
    }

    /**
     * Installed while the customer list is open: every device key is consumed with a click sound
     * so it cannot act on this screen.
     */
    private KeyListener mEmptyKeyListener = new KeyListener() {
        @Override
        public boolean onKey(KEY_ID keyId, KEY_STATE keyState) {
            SoundManager.playClick();
            return true;
        }
    };
    /**
     * Back closes the topmost layer first: recommendation picture, sliding menu, comparison,
     * result, diagnosis menu list, camera preview; only then does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        // Clearing the image resource releases the recommendation picture before hiding its
        // overlay.
        ImageView iv = (ImageView) findViewById(R.id.iv_recommand);
        LinearLayout v = (LinearLayout) findViewById(R.id.view_recommand);
        if (v.getVisibility() == View.VISIBLE) {
            iv.setImageResource(0);
            v.setVisibility(View.GONE);
            return;
        }

        // The sliding menu of the parent class gets the next chance to consume Back.
        if(backUsedFromSlidingMenu() == true) return;

        View compare = findViewById(R.id.compare_layout);
        View result = findViewById(R.id.result_layout);
        View menus = findViewById(R.id.diagnosis_menus);
        if (compare != null && compare.getVisibility() == View.VISIBLE) {
            compare.setVisibility(View.GONE);
            CameraData.getInstance().setResultView(false);

            refreshRemoteLayout();
        } else if (result != null && result.isShown()) {
            View remote = findViewById(R.id.remote_controller);
            if (remote != null && remote.getVisibility() == View.INVISIBLE) {
                remote.setVisibility(View.VISIBLE);
            }

            result.setVisibility(View.GONE);
            CameraData.getInstance().setResultView(false);
        } else if(menus != null && menus.getVisibility() == View.VISIBLE
                && findViewById(R.id.ic_action_diagnosis_menu_toggle) != null) {
            ImageView ic = (ImageView) findViewById(R.id.ic_action_diagnosis_menu_toggle);
            ic.setImageResource(R.drawable.ic_action_arrow_down);
            menus.setVisibility(View.GONE);
            CameraData.getInstance().setResultView(false);
        } else if(CameraData.getInstance().isPreviewVisible()) {
            // Preview open: every resumed item stops its preview, and the screen stays open.
            for (DiagnosisBundle item : mItems) {
                if (item.isResumed()) {
                    item.stopPreview(false);
                }
            }
        } else {
            // A customer is set: in history mode leave directly; otherwise with results ask to
            // save first, and without results just leave.
            if (getCustomerInfo() != null) {
                if (getDiagnosisInfo() == null) {
                    if (SharedData.getInstance().hasDiagnosisData()) {
                        AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                                .setMessage(R.string.SaveQuestionRegiteredUser)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            executeAddDiagnosis(getCustomerInfo().getInt("user_id"), new SendRunnable() {
                                                @Override
                                                public void run() {
                                                    if (getresult()) {
                                                        // A customer passed in at start returns to the
                                                        // customer list; otherwise the home menu opens.
                                                        if (mIsCustomerFromCreate) {
                                                            finishToClient();
                                                        } else {
                                                            DiagnosisActivity.super.onMainMenuClick(findViewById(R.id.main_menu_home));
                                                        }
                                                    } else {
                                                        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.Cancel, null)
                                .create());
                    } else {
                        if (mIsCustomerFromCreate) {
                            finishToClient();
                        } else {
                            super.onMainMenuClick(findViewById(R.id.main_menu_home));
                        }
                    }
                } else if (mIsCustomerFromCreate) {
                    finishToClient();
                } else {
                    super.onMainMenuClick(findViewById(R.id.main_menu_home));
                }
            } else {
                // No customer: this class's own onMainMenuClick runs, so unsaved results bring up
                // the register/skip/cancel choice.
                onMainMenuClick(findViewById(R.id.main_menu_home));
            }
        }
    }

    /**
     * Checkbox view ids per running type, with the row chosen by the Integer tag of the checkbox
     * that changed.
     */
    private int[][] mAnalysisMenus = {
            // SKIN
            {R.id.check_hydration
                    , R.id.check_sebum
                    , R.id.check_pore
                    , R.id.check_melanin
                    , R.id.check_radiance
                    , R.id.check_acne
                    , R.id.check_wrinkle
                    , R.id.check_sensitivity},
            // HAIR 202
            {R.id.check_hair_loss_status_202
                    , R.id.check_scalp_status_202
                    , R.id.check_hair_density_202
                    , R.id.check_keratin_of_scalp_202
                    , R.id.check_exposure_of_scalps_vessel_202
                    , R.id.check_hair_thickness_202
                    , R.id.check_hair_pore_status_202},

            // HAIR 203
            {R.id.check_hair_loss_status_203
                    , R.id.check_hair_pore_status_203
                    , R.id.check_hair_thickness_203
                    ,R.id.check_cuticle_status_203},
    };

    /**
     * Finds the changed checkbox in the row named by its tag and logs its index; the tag must be
     * an Integer row number or the cast fails.
     */
    private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int typeIndex = (Integer)buttonView.getTag();
            for(int index=0; index<mAnalysisMenus[typeIndex].length; index++) {
                if(buttonView.getId() == mAnalysisMenus[typeIndex][index]) {
                    Log.i(TAG, "onCheckChanged, typeIndex : " + typeIndex + ", index : " + index + ", isChecked : " + isChecked);
                    break;
                }
            }
        }
    };

    protected JSONObject getCustomerInfo() {
        return mCustomerInfo;
    }

    protected JSONArray getDiagnosisInfo() {
        return mDiagnosisInfo;
    }

    /**
     * Opens the customer list with the current customer's JSON and closes this screen; it needs
     * mCustomerInfo to be set.
     */
    protected void finishToClient() {
        startActivity(new Intent(DiagnosisActivity.this, getMyClass(DiagnosisActivity.this, "CustomerListActivity"))
                .putExtra("USER_INFO", mCustomerInfo.toString())
        );
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Reads the history and customer extras, registers the receiver, empties the temp folder and
     * starts the asynchronous set-up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The DIAGNOSIS extra is a JSON object whose diagnosis_data field is itself a JSON string
        // holding the array; a parse error is only printed.
        if (intent.hasExtra("DIAGNOSIS")) {
            try {
                JSONObject diagnosisInfoJSON = new JSONObject(intent.getStringExtra("DIAGNOSIS"));
                mDiagnosisInfo = new JSONArray(diagnosisInfoJSON.getString("diagnosis_data"));
                mDiagnosisDate = diagnosisInfoJSON.getString("diagnosis_date");

                Log.v("REVIEW", "diagnosis : " + diagnosisInfoJSON.toString(4));
                Log.v("REVIEW", "getDiagnosisInfo() : " + getDiagnosisInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (intent.hasExtra("USER_INFO")) {
            try {
                // Marks the customer as passed in at start, which makes Back and save-and-leave
                // return to the customer list.
                mIsCustomerFromCreate = true;
                mCustomerInfo = new JSONObject(intent.getStringExtra("USER_INFO"));
                Log.v("DINO", "has user info, getCustomerInfo() : " + getCustomerInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SHOW_RESULT");
        filter.addAction("ACTION_SHOW_COMPARE");
        filter.addAction("ACTION_DIAGNOSIS_COMPLETE");
        filter.addAction("ACTION_ONSHOT");
        filter.addAction(CONNECT_ALLOW_BY_OTHER_DEVICE);

        filter.addAction("ACTION_COGNITO_PROGRESS_CHANGED");
        filter.addAction("ACTION_COGNITO_FILE_RESULT");
        filter.addAction("ACTION_COGNITO_FILE_FAILED");

        // Registered for the activity's lifetime and unregistered in onDestroy;
        // showDiagnosisResult sends its broadcasts back to this receiver.
        registerReceiver(mReceiver, filter);

        File tempDir = new File(Define.TEMP_DIR);
        // The temp folder is created if needed and then its direct entries are deleted, so each
        // diagnosis starts from an empty folder.
        mkdirs(tempDir, true);

        File[] files = tempDir.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }

        initActivity();

        Log.v("AC", "call onCreate");
    }

    /**
     * True when the starting intent carried USER_INFO.
     */
    private boolean mIsCustomerFromCreate = false;

    /**
     * Deletes everything below the given folder, depth first, but leaves the folder itself in
     * place.
     */
    private void deleteFolder(File file) {
        if(file != null) {
            File[] files = file.listFiles();
            for(File file1 : files) {
                if(file1.isDirectory()) {
                    deleteFolder(file1);
                }
                file1.delete();
            }
        }
    }

    /**
     * Shows a waiting dialog, prepares shared data in the background, then builds the items and
     * profile on the main thread.
     */
    private void initActivity() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Results from a previous screen are cleared before any item is created.
                SharedData.getInstance().resetAllResult();

                if (mSkinTypes == null) {
                    // Skin-type labels are built once, in the order of Define.SkinTypeResource, so
                    // a stored index maps straight to its label.
                    mSkinTypes = new String[Define.SkinTypeResource.length];
                    for (int index = 0; index < Define.SkinTypeResource.length; index++) {
                        mSkinTypes[index] = getString(Define.SkinTypeResource[index]);
                    }
                }

                // Puts this screen's key listener on the camera data.
                setKeyListener(true);
                // Age defaults to 10 when there is no customer or the record has no readable age.
                int age = 10;
                if(getCustomerInfo() != null) {
                    try {
                        age = getCustomerInfo().getInt("age");
                    } catch (Exception ex) {
                        Log.v("DINO", ex.toString(), ex);
                    }

                    try {
                        SharedData.getInstance().setName(getCustomerInfo().getString("name"));
                    } catch (Exception ex) {
                        Log.v("DINO", ex.toString(), ex);
                    }
                }

                SharedData.getInstance().setAgeValue(age);
                // Installs a camera listener that consumes no event.
                setListener();

                Log.v("AC", "2");
                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Log.v("AC", "3");

                Intent intent = getIntent();
                // In history mode the customer-record menu is highlighted instead of the diagnosis
                // menu.
                findViewById(R.id.main_menu_diagnosis).setSelected(false);
                if (intent.hasExtra("DIAGNOSIS")) {
                    setSelectedMainManu(R.id.main_menu_crm);
                } else {
                    setSelectedMainManu(R.id.main_menu_diagnosis);
                }

                // Items are built only once, on the main thread because they add views.
                if (mItems == null) {
                    initItemList(getLayoutInflater());
                }

                int skinType = SharedData.getInstance().getSkinTypeValue(getActivity());
                ((TextView) findViewById(R.id.select_skintype)).setText(mSkinTypes[skinType]);

                // With a customer the profile comes from the record; without one the settings icon
                // shows and tapping the picture opens the customer list for a CHANGE request.
                if (getCustomerInfo() != null) {
                    Log.v("DINO", "getCustomerInfo() : " + getCustomerInfo());
                    decodeUserInfo();
                } else {
                    View settingsIcon = findViewById(R.id.ic_settings_small);
                    if(settingsIcon != null) {
                        settingsIcon.setVisibility(View.VISIBLE);
                    }

                    findViewById(R.id.user_info_picture).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CameraData.getInstance().setKeyListener(mEmptyKeyListener);
                            startActivityForResult(new Intent(DiagnosisActivity.this, WakeLockActivity.getMyClass(DiagnosisActivity.this, "CustomerListActivity"))
                                            .putExtra("CHOOSE_CUSTOMER", true)
                                , REQUEST_FOR_CHANGE_CUSTOMER);
                        }
                    });
                }

                initSubViews();

                if(getCustomerInfo() != null) {
                    // The result button is enabled whenever a customer is set, even before any
                    // measurement.
                    findViewById(R.id.btn_show_result).setEnabled(true);

                    // History mode adds a back button that behaves like the system Back.
                    if(getDiagnosisInfo() != null) {
                        // add back button
                        View back = findViewById(R.id.btn_back_to_diagnosis_list);
                        back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
                        back.setVisibility(View.VISIBLE);
                    }
                }

                Log.v("AC", "4");

                Utils.dismissProgressDialog();

                // If any stored entry points to a remote image (prefix aws::), one download for
                // the whole history starts and the scan stops, since downloadDiagnosisJson gathers
                // every such entry itself.
                JSONArray diagArray = getDiagnosisInfo();
                if(diagArray != null) {
                    for(int index=0;index<diagArray.length();index++) {
                        try {
                            JSONObject obj = diagArray.getJSONObject(index);
                            if(obj.has("DiagImagePath")) {
                                String url = obj.getString("DiagImagePath");
                                if(url.startsWith("aws::")) {
                                    executeDownloadDiagnosis(new SendRunnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                    return;
                                }
                            }
                        } catch(Exception ex) {

                        }
                    }
                }
            }
        };
        task.execute();
    }

    /**
     * Starts as female, so setGender(true) on a fresh screen changes nothing.
     */
    private boolean mIsFemailSelected = true;

    /**
     * Ignores ids that are not in the current layout.
     */
    private void setText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Stores the gender in SharedData, updates the toggle and profile icon, and lets every item
     * that has a view redraw for the new gender.
     */
    private void setGender(boolean isFemale) {
        // Nothing changes when the gender is already the selected one.
        if (mIsFemailSelected == isFemale) return;

        mIsFemailSelected = isFemale;
        SharedData.getInstance().setUserGender(mIsFemailSelected ? "gender_female" : "gender_male");

        findViewById(R.id.select_gender)
                .setBackgroundResource(mIsFemailSelected ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);

        // Set Profile Icon
        ((ImageView) findViewById(R.id.user_info_picture))
                .setImageResource(mIsFemailSelected ? R.drawable.user_info_female : R.drawable.user_info_male);

        if (mItems != null) {
            for(DiagnosisBundle item : mItems) {
                if(item.getView() != null) {
                    item.refreshGender();
                }
            }
        }
    }

    /**
     * Age labels in the order Age10 to Age60, so list position which stands for age (which + 1) *
     * 10.
     */
    private String[] mAges = null;
    private String[] mSkinTypes = null;
    /**
     * Copies the customer record into SharedData and the profile views and locks the gender, age
     * and skin-type selectors; gender "1" is female.
     */
    private void decodeUserInfo() {
        String genderStr = null;
        try {
            genderStr = getCustomerInfo().getString("gender");
            setGender("1".equals(genderStr));

            int age = 10;

            if(getCustomerInfo() != null) {

                try {
                    age = getCustomerInfo().getInt("age");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SharedData.getInstance().setName(getCustomerInfo().getString("name"));

            SharedData.getInstance().setAgeValue(age);

            // skin_type is an index into Define.SkinTypeResource, used again for the label below.
            SharedData.getInstance().setSkinTypeValue(getCustomerInfo().getInt("skin_type"));

            findViewById(R.id.select_gender).setEnabled(false);

            // Profile View Setting
            setText(R.id.user_info_name, getCustomerInfo().getString("name"));

            String age_code = getCustomerInfo().getString("age");
            // The age label resource is found by name, so an age of 30 reads the string resource
            // Age30.
            setText(R.id.select_age, getString(getResources().getIdentifier("Age" + age_code, "string", getPackageName())));
            setText(R.id.select_skintype, getString(Define.SkinTypeResource[getCustomerInfo().getInt("skin_type")]));

            findViewById(R.id.select_age).setEnabled(false);
            View select_skin = findViewById(R.id.select_skintype);
            if(select_skin != null) {
                select_skin.setEnabled(false);
            }

            // A stored picture path wins; otherwise the default male or female picture follows the
            // gender code.
            String url = getCustomerInfo().getString("profile_image_path");
            if (!TextUtils.isEmpty(url)) {
                ((ImageView) findViewById(R.id.user_info_picture)).setImageBitmap(Utils.decodeFile(url));
            } else if("0".equals(genderStr)) {
                ((ImageView) findViewById(R.id.user_info_picture))
                        .setImageResource(R.drawable.user_info_male);
            } else {
                ((ImageView) findViewById(R.id.user_info_picture))
                        .setImageResource(R.drawable.user_info_female);
            }

            Log.v("GF", "hide setting..");
            findViewById(R.id.ic_settings_small).setVisibility(View.GONE);
        } catch(Exception e) {
            Log.e("AC", e.toString(), e);
        }
    }

    protected void setSelectedMainManu(int id) {
        findViewById(id).setSelected(true);
    }

    /**
     * Downloads the remote images of the shown history, then calls the runnable with the outcome;
     * without history, or with no login needed, it reports success at once.
     */
    private void executeDownloadDiagnosis(final SendRunnable runnable) {
        if(getDiagnosisInfo() != null) {
            ConnectActivity.COGNITO_STATUS status = checkS3ManagerLoginTime();
            if (status == ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_LOGGED_IN) {
                mSendAsyncTask = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        // Same progress dialog as the upload path; its Cancel sets -1 and so ends
                        // the wait with a false result.
                        mSendProgressView = getLayoutInflater().inflate(R.layout.upload_progress, null);
                        mSendProgressDialog = new AlertDialog.Builder(DiagnosisActivity.this)
                                .setView(mSendProgressView)
                                .setCancelable(false)
                                .setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mRemainSendCount = -1;
                                        dismissSendProgressDialog();
                                    }
                                })
                                .create();
                        AramDialog.getInstance().showDialog(mSendProgressDialog);
                    }

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean aResult = false;

                        try {
                            // Blocks until all downloads are reported or stopped.
                            aResult = downloadDiagnosisJson();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        while (mRemainSendCount > 0) {
                            sleep(100);
                        }

                        aResult = (aResult && mRemainSendCount == 0);
                        return aResult;
                    }

                    @Override
                    protected void onPostExecute(Boolean aResult) {
                        dismissSendProgressDialog();
                        // The result goes to the runnable without any message.
                        if (runnable != null) {
                            runnable.setResult(aResult);
                            runnable.run();
                        }
                    }
                };
                mSendAsyncTask.execute();
            } else if (status == ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_TIME_OUT) {
                showCognitoTimeoutDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCognitoCache();
                        // Remembered so onLoginSuccess restarts the download after the login.
                        mIsDownloadCognitoRequest = true;
                        onMainMenuClick(findViewById(R.id.main_menu_cognito));
                    }
                }, null);
            } else {
                runnable.setResult(true);
                runnable.run();
            }
        } else if(runnable != null) {
            runnable.setResult(true);
            runnable.run();
        }
    }

    /**
     * Created with the activity on the main thread, so posted runnables can show dialogs.
     */
    private Handler mHandler = new Handler();
    @Override
    protected void onPause() {
        // A visible camera preview is closed as if the remote down button were pressed, before the
        // activity pauses.
        if (CameraData.getInstance().isPreviewVisible()) {
            onRemoteClick(R.id.remote_btn_down);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No result broadcast can arrive after this, so any upload or download wait is ended here.
        mRemainSendCount = -1;
        mFailedSendItems = new JSONArray();
        // cancel(false) does not interrupt the background thread; the -1 above is what ends its
        // wait.
        if (mSendAsyncTask != null)
            mSendAsyncTask.cancel(false);

        if (mItems != null) {
            // Every item is paused, and the key listener is removed from the camera data.
            for(DiagnosisBundle item : mItems) {
                item.onPause();
            }
        }
        setKeyListener(false);
    }

    /**
     * Adds or removes this screen's key listener; a null listener from an override is ignored.
     */
    public void setKeyListener(boolean focused) {
        KeyListener listener = getKeyListener();

        if (listener == null) return;

        if (focused) {
            CameraData.getInstance().setKeyListener(listener);
        } else {
            CameraData.getInstance().removeKeyListener(listener);
        }


    }

    /**
     * Pager adapter over mCompareResources and mCompareNames, one inflated compare_item per
     * position.
     */
    protected class MyAdapter extends MyPagerAdapter {

        public MyAdapter() {

        }

        @Override
        public int getCount() {
            // Fails if no comparison has been opened yet, since the array is only set by
            // ACTION_SHOW_COMPARE.
            return mCompareResources.length;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = getLayoutInflater().inflate(R.layout.compare_item, null);

            ((TextView) view.findViewById(R.id.compare_title)).setText(mCompareNames[position]);
            ((ImageView) view.findViewById(R.id.compare_image)).setImageResource(mCompareResources[position]);

            ((ViewPager) container).addView(view);

            return view;

        }
    }

    private void initPageImage() {
        View view = findViewById(R.id.compare_layout);
        // Shows the dot container with the first dot lit, matching page 0.
        view.findViewById(R.id.pager_container).setVisibility(View.VISIBLE);
        view.findViewById(R.id.first_page).setEnabled(true);
        view.findViewById(R.id.second_page).setEnabled(false);
        view.findViewById(R.id.third_page).setEnabled(false);
    }

    /**
     * Item whose preview is open, used to hit-test its image and cancel button; may be null.
     */
    protected abstract DiagnosisBundle getCurrentBundle();
    /**
     * Selects the item whose label view is given; lock and force are passed through to the
     * subclass.
     */
    protected abstract boolean setSelection(View view, boolean lock, Boolean force);

    /**
     * While the camera preview is shown, only taps on the preview image, its cancel button or the
     * remote controller get through; everything else is consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is consumed while the camera is switching resolution.
        if (Utils.isNowWaitingCamResolution())
            return true;

        if (CameraData.getInstance().isPreviewVisible()) {
            // Down and move events are consumed, so a tap is judged on its ACTION_UP alone.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                DiagnosisBundle currentBundle = getCurrentBundle();
                if(currentBundle != null) {
                    View previewView = currentBundle.getPreviewLayout();
                    if (previewView != null) {
                        View view = previewView.findViewById(R.id.camera_image);
                        View cancel = previewView.findViewById(R.id.preview_cancel_button);
                        if (view != null && cancel != null) {

                            // Both rectangles come from getGlobalVisibleRect and are tested
                            // against the event position.
                            Rect rect = new Rect();
                            Rect rcancel = new Rect();
                            view.getGlobalVisibleRect(rect);
                            cancel.getGlobalVisibleRect(rcancel);

                            int x = (int) ev.getX();
                            int y = (int) ev.getY();

                            if (rect.contains(x, y) || rcancel.contains(x, y)) {
                                // A copy of the up event relabelled as a down is dispatched first,
                                // because the real down was consumed; the views then see a whole
                                // tap.
                                MotionEvent downEvent = MotionEvent.obtain(ev);
                                downEvent.setAction(MotionEvent.ACTION_DOWN);
                                super.dispatchTouchEvent(downEvent);
                                return super.dispatchTouchEvent(ev);
                            }
                        }
                    }
                }

                View remote = findViewById(R.id.remote_controller);
                Log.e(TAG, "5");
                if (remote == null || remote == null) return true;
                Rect rect = new Rect();
                remote.getGlobalVisibleRect(rect);

                // Taps on the remote controller are passed on the same way.
                if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                    MotionEvent downEvent = MotionEvent.obtain(ev);
                    downEvent.setAction(MotionEvent.ACTION_DOWN);
                    super.dispatchTouchEvent(downEvent);
                    return super.dispatchTouchEvent(ev);
                }
            }
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Click handler for the profile selectors, email export, product, result and save-and-close
     * buttons.
     */
    public void onClick(View v) {
        if(mAges == null) {
            mAges = new String[]{
                    getString(R.string.Age10)
                    , getString(R.string.Age20)
                    , getString(R.string.Age30)
                    , getString(R.string.Age40)
                    , getString(R.string.Age50)
                    , getString(R.string.Age60)
            };
        }

        // Same lazy label set-up as in initActivity, in case this click comes first.
        if (mSkinTypes == null) {
            mSkinTypes = new String[Define.SkinTypeResource.length];
            for (int index = 0; index < Define.SkinTypeResource.length; index++) {
                mSkinTypes[index] = getString(Define.SkinTypeResource[index]);
            }
        }

        switch (v.getId()) {
            case R.id.select_age:
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .setItems(mAges, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Position 0 gives age 10 and position 3 gives age 40; each
                                // resumed item then recomputes with the new age.
                                SharedData.getInstance().setAgeValue((which + 1) * 10);
                                ((TextView) findViewById(R.id.select_age)).setText(mAges[which]);
                                for(DiagnosisBundle item : mItems) {
                                    if(item.isResumed()) {
                                        Log.v("PR", "call refreshProgress, 1");
                                        item.refreshAgeSkinType();
                                    }
                                }
                            }
                        })
                        .create();
                AramDialog.getInstance().showDialog(dialog);
                break;

            case R.id.select_gender:
                setGender(!mIsFemailSelected);
                break;

            case R.id.select_skintype:
                final AlertDialog dialog1 = new AlertDialog.Builder(this)
                        .setItems(mSkinTypes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen position is stored as the skin-type index, and
                                // resumed items recompute.
                                SharedData.getInstance().setSkinTypeValue(which);
                                ((TextView) findViewById(R.id.select_skintype)).setText(mSkinTypes[which]);

                                for(DiagnosisBundle item : mItems) {
                                    if(item.isResumed()) {
                                        item.refreshAgeSkinType();
                                    }
                                }

                            }
                        })
                        .create();
                AramDialog.getInstance().showDialog(dialog1);
                break;

            case R.id.send_email :
                // Writes an HTML report in the background and then opens an email app with it
                // attached.
                AsyncTask<Object, Object, String[]> task = new AsyncTask<Object, Object, String[]>() {
                    @Override
                    protected void onPreExecute() {
                        Utils.showProgressDialog(DiagnosisActivity.this, getString(R.string.Waiting));
                    }

                    @Override
                    protected String[] doInBackground(Object... objects) {
                        new File(Define.EMAIL_FOLDER).mkdirs();
                        String currentDate = mCurrentResultLayout.getCurrentDate().replace('-', '_');
                        // Dashes in the result date become underscores, and the text is cut to its
                        // first 10 characters.
                        if(currentDate.length() > 10) {
                            currentDate = currentDate.substring(0, 10);
                        }

                        // Without a customer the file is named for Guest and no recipient is set.
                        String name = "Guest";
                        String emailAddress = null;
                        if(getCustomerInfo() != null) {
                            try {
                                name = getCustomerInfo().getString("name");
                                emailAddress = getCustomerInfo().getString("email");
                            } catch (Exception e) {
                                Log.e("NAME", e.toString(), e);
                            }
                        }

                        // The name is URL-encoded so that spaces and other symbols are safe in the
                        // file name; a guest report becomes Guest_ plus the date plus .html in the
                        // email folder.
                        String fileName = String.format("%s%s_%s.html", Define.EMAIL_FOLDER, URLEncoder.encode(name), currentDate);
                        CoverPageFactory.exportHtmlFile(DiagnosisActivity.this, fileName, mCustomerInfo, currentDate, ConnectActivity.getRunningType(DiagnosisActivity.this));

                        return new String[]{fileName, emailAddress};
                    }

                    @Override
                    protected void onPostExecute(String[] strings) {
                        Utils.dismissProgressDialog();
                        String fileName = strings[0];
                        String email = strings[1];
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        if(!TextUtils.isEmpty(email)) {
                            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                        }
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                        File f = new File(fileName);
                        Uri uri;
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        // From Android N on, the file is shared through the app's FileProvider
                        // (authority is the package name plus .provider) instead of a raw file
                        // URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(DiagnosisActivity.this, getPackageName() + ".provider", f);
                            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(f);
                        }

                        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The message/rfc822 type limits the choice to email apps.
                        emailIntent.setType("message/rfc822");
                        startActivity(emailIntent);
                    }
                };
                task.execute(new Object());
                break;
            case R.id.show_recommend_product :
                // The Korea sub-vendor gets its own recommendation screen.
                if ( getSubVendor().equals( "Korea" ) ) {
                    startActivity(new Intent(this, NewKoreaSolution.class) );
                }
                else {
                    startActivity(new Intent(this, NewSolutionActivity.class));
                }
                break;
            case R.id.btn_show_result:
                // Ignored until at least one result exists.
                if(SharedData.getInstance().hasDiagnosisData()) {
                    showDiagnosisResult();
                }
                break;
            case R.id.save_and_close:
                // Goes through onMainMenuClick with the home menu, so unsaved results are offered
                // for saving first.
                onMainMenuClick(findViewById(R.id.main_menu_home));
                break;
        }
    }

    @Override
    public void setListener() {
        // Every callback returns false, so this screen consumes no camera event.
        CameraData.getInstance().setCameraListener(new CameraListener() {
            @Override
            public boolean onConnection(CONNECTION_STATE state) {
                return false;
            }

            @Override
            public boolean onShot(byte[] jpegData) {
                return false;
            }

            @Override
            public boolean onPreview(byte[] data) {
                return false;
            }

            @Override
            public boolean onMessageReceived(String message) {
                Log.v("BT", "receive diagnosis");
                return false;
            }

            @Override
            public boolean onPreviewReady() {
                return false;
            }

            @Override
            public boolean onPreviewFailed() {
                return false;
            }
        });
    }

    /**
     * Collects each item's saved entries and writes them to the database under userId; with
     * toServer it first uploads every entry that has an image and blocks until the upload ends.
     * Returns true only if the database write reports success.
     */
    public boolean addDiagnosisJson(int userId, boolean toServer) {
        S3Manager s3Manager = ConnectActivity.getS3Manager(getActivity());
        // An upload needs an S3Manager; a local save works without one.
        if (!toServer || s3Manager != null) {
            try {
                JSONObject customerInfo = null;
                // The customer record is taken from the local user list by user_id.
                JSONArray userList = DBHelper.getUserList(this);
                for (int index = 0; index < userList.length(); index++) {
                    JSONObject user = userList.getJSONObject(index);
                    if (user.getInt("user_id") == userId) {
                        customerInfo = user;
                        break;
                    }
                }
                Log.v("USER", "customerInfo : " + customerInfo);

                JSONArray diagnosis = new JSONArray();
                JSONArray imageItems = new JSONArray();
                // The folder name is the current time in the form yyyyMMdd_HHmmss.
                String folderName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()))
                        .replaceAll("-", "").replaceAll(":", "").replace(' ', '_');
                // Images are stored under the user image folder for this user_id, in a new folder
                // for this save.
                File folder = new File(Define.USER_IMAGE_DIR + customerInfo.getInt("user_id"), folderName);
                mkdirs(folder, false);

                for (DiagnosisBundle item : mItems) {
                    Log.v("BUN", "bundle : " + item.getModeName());
                    // Each item writes its images into the folder and returns JSON entries;
                    // entries with DiagImagePath are also queued for upload.
                    JSONArray saved = item.getSavedJSON(folder, folderName, toServer);
                    Log.v("BUN", "item : " + saved);
                    if (saved != null) {
                        for (int index = 0; index < saved.length(); index++) {
                            JSONObject obj = saved.getJSONObject(index);
                            if (obj.has("DiagImagePath")) {
                                imageItems.put(obj);
                            }
                            diagnosis.put(obj);
                        }
                    }
                }

                if (toServer) {
                    // every image is counted twice by the upload service
                    mRemainSendCount = mTotalSendCount = imageItems.length() * 2;
                    mFailedSendItems = new JSONArray();
                    // Blocks until isAwsEnded; with no images the counter is 0 and the list is
                    // empty, so it returns at once.
                    startSendService(customerInfo, imageItems);
                    // The database is written only if the counter ended at exactly 0; a stop
                    // leaves -1 and the method returns false.
                    if (mRemainSendCount == 0) {
                        Log.v("USER", "skinDiagnosis : " + diagnosis.toString(4));
                        if (diagnosis.length() > 0) {
                            switch (getRunningType(this)) {
                                case 1:
                                    return DBHelper.addHair2Diagnosis(this, userId, diagnosis);
                                case 2:
                                    return DBHelper.addHair3Diagnosis(this, userId, diagnosis);
                                default:
                                    // For skin saves the contents of the local image folder are
                                    // deleted after the database write; hair saves keep them.
                                    boolean added = DBHelper.addSkinDiagnosis(this, userId, diagnosis);
                                    deleteFolder(folder);
                                    return added;
                            }
                        }
                    }
                    return false;
                }

                Log.v("FF", "skinDiagnosis : " + diagnosis.toString(4));
                // With no entries at all nothing is written and the result is false.
                if (diagnosis.length() > 0) {
                    switch (getRunningType(this)) {
                        case 1:
                            return DBHelper.addHair2Diagnosis(this, userId, diagnosis);
                        case 2:
                            return DBHelper.addHair3Diagnosis(this, userId, diagnosis);
                        default:
                            return DBHelper.addSkinDiagnosis(this, userId, diagnosis);
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True once nothing is pending (0 or the -1 stop value) and the failure list exists and is
     * empty.
     */
    private boolean isAwsEnded() {
        if (mRemainSendCount <= 0) {
            if (mFailedSendItems != null && mFailedSendItems.length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the upload service and blocks the calling thread until isAwsEnded; it must run off
     * the main thread, because the counters it waits for are changed by the receiver on the main
     * thread.
     */
    private void startSendService(JSONObject customerInfo, JSONArray files) {
        Intent intent = new Intent(this, AWSUploadService.class);
        intent.putExtra("FILES", files.toString());
        intent.putExtra("CUSTOMER", customerInfo.toString());
        startService(intent);
        while (!isAwsEnded()) {
            sleep(100);
        }
    }

    /**
     * Asks AWSDownloadService for every history entry whose image path starts with aws:: and
     * blocks until the counter leaves the positive range; true only if it ends at exactly 0. It
     * needs history and a customer to be set.
     */
    public boolean downloadDiagnosisJson() {
        if (ConnectActivity.getS3Manager(getActivity()) != null) {
            try {
                JSONObject customerInfo = getCustomerInfo();
                Log.v("USER", "customerInfo : " + customerInfo);
                JSONArray files = new JSONArray();
                JSONArray diagArray = getDiagnosisInfo();
                for (int index = 0; index < diagArray.length(); index++) {
                    JSONObject obj = diagArray.getJSONObject(index);
                    Log.v("FF", "obj : " + obj.toString(4));
                    if (obj.has("DiagImagePath") && obj.getString("DiagImagePath").startsWith("aws::")) {
                        files.put(obj);
                    }
                }
                // Counted two per file like the upload, so three remote images start the counter
                // at 6.
                mRemainSendCount = mTotalSendCount = files.length() * 2;
                Intent intent = new Intent(this, AWSDownloadService.class);
                intent.putExtra("FILES", files.toString());
                intent.putExtra("CUSTOMER", customerInfo.toString());
                startService(intent);
                while (mRemainSendCount > 0) {
                    sleep(100);
                }
                if (mRemainSendCount == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Built once by getKeyListener and shared by setKeyListener and onDestroy.
     */
    protected KeyListener mKeyListener = null;
    public KeyListener getKeyListener() {
        if (mKeyListener == null) {
            mKeyListener = new KeyListener() {
                @Override
                public boolean onKey(KEY_ID keyId, KEY_STATE keyState) {
                    Log.v("KEY", "onKey diagnosis activity\nCameraData.getInstance().isDialog() : "
                            + CameraData.getInstance().isDialog()
                            + "\n(CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) : "
                            + (CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE)
                            + "\nCameraData.getInstance().isKeyEnable() : "
                            + CameraData.getInstance().isKeyEnable());
                    // While a dialog is open every key is consumed with a click sound.
                    if (CameraData.getInstance().isDialog()) {
                        SoundManager.playClick();
                        return true;
                    }

                    boolean hasData = SharedData.getInstance().hasDiagnosisData();
                    Log.v("MOVE", "hasDiagnosisData : " + hasData);
                    // If a subclass closes its diagnosis menu with this key press, the key is
                    // consumed.
                    if (hideDiagnosisMenu()) {
                        SoundManager.playClick();
                        return true;
                    }

                    // The mode key opens the result when results exist and is always consumed.
                    if (keyId == KEY_ID.KEY_ID_MENU_MODE) {
                        if (hasData) {
                            showDiagnosisResult();
                        }
                        SoundManager.playClick();
                        return true;
                    }

                    if (CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) {
                        for (DiagnosisBundle item : mItems) {
                            if (item.getResultValue() != null) {
                                showDiagnosisResult();
                                SoundManager.playClick();
                                return true;
                            }
                        }
                    }

                    // on phones up/down switch the result pages
                    RelativeLayout resultLayout = (RelativeLayout) findViewById(R.id.result_layout);
                    switch (keyId) {
                        case KEY_ID_MENU_UP:
                            // Up shows the first result page and down the second.
                            if (resultLayout.getVisibility() == View.VISIBLE && isPhone()) {
                                ((ViewPager) resultLayout.findViewById(R.id.result_view_pager)).setCurrentItem(0);
                                SoundManager.playClick();
                                return true;
                            }
                            break;
                        case KEY_ID_MENU_DOWN:
                            if (resultLayout.getVisibility() == View.VISIBLE && isPhone()) {
                                ((ViewPager) resultLayout.findViewById(R.id.result_view_pager)).setCurrentItem(1);
                                SoundManager.playClick();
                                return true;
                            }
                            break;
                        default:
                            break;
                    }

                    // When keys are disabled, unhandled keys are returned as not consumed.
                    if (!CameraData.getInstance().isKeyEnable()) {
                        return false;
                    }

                    // Otherwise up and down move between items through the subclass.
                    switch (keyId) {
                        case KEY_ID_MENU_UP:
                            onKeyUp();
                            SoundManager.playClick();
                            return true;
                        case KEY_ID_MENU_DOWN:
                            onKeyDown();
                            SoundManager.playClick();
                            return true;
                        default:
                            return false;
                    }
                }
            };
        }
        return mKeyListener;
    }

    /**
     * Asks the receiver to show the result at position; if the comparison is open, the same
     * request closes it instead.
     */
    protected void showDiagnosisResult(int position) {
        View compereLayout = findViewById(R.id.compare_layout);
        View resultLayout = findViewById(R.id.result_layout);

        if (compereLayout != null && compereLayout.getVisibility() == View.VISIBLE) {
            sendBroadcast(new Intent("ACTION_SHOW_COMPARE"));
        } else {
            sendBroadcast(
                    new Intent("ACTION_SHOW_RESULT")
                            .putExtra("POSITION", position)
            );
        }
    }

    /**
     * -1 keeps the current item selection.
     */
    protected void showDiagnosisResult() {
        showDiagnosisResult(-1);
    }

    protected abstract View.OnClickListener getDiagnosisItemClickListener();

    /**
     * Creates the items for the running type, adds their labels to the list view and selects the
     * first item. The first item is selected afterwards, so at least one item must be created.
     */
    protected void initItemList(LayoutInflater inflater) {
        ArrayList<DiagnosisBundle> items = new ArrayList<DiagnosisBundle>();

        if(getDiagnosisInfo() != null) {
            // History mode shows every analysis of the running type whatever the preferences say.
            CameraData.getInstance().setHistoryMode(true);

            switch (ConnectActivity.getRunningType(this)) {
                case 2:
                    items.add(new HairLossBundle(this, getCustomerInfo()));
                    items.add(new HairPore203Bundle(this, getCustomerInfo()));
                    items.add(new Thickness203Bundle(this, getCustomerInfo()));
                    items.add(new Cuticle203Bundle(this, getCustomerInfo()));
                    break;

                case 1:
                    items.add(new HairLossBundle(this, getCustomerInfo()));
                    items.add(new ScalpStatusBundle(this, getCustomerInfo()));
                    items.add(new DensityBundle(this, getCustomerInfo()));
                    items.add(new KeratinOfScalpBundle(this, getCustomerInfo()));
                    items.add(new ExposureOfScalpsVesselBundle(this, getCustomerInfo()));
                    items.add(new Thickness202Bundle(this, getCustomerInfo()));
                    items.add(new HairPore202Bundle(this, getCustomerInfo()));
                    break;

                default:
                    items.add(new QuestionBundle( this, getCustomerInfo() ));
                    items.add(new MoistureBundle(this, getCustomerInfo()));
                    items.add(new SebumBundle(this, getCustomerInfo()));
                    items.add(new PoreBundle(this, getCustomerInfo()));
                    items.add(new MelaninBundle(this, getCustomerInfo()));
                    items.add(new RadianceBundle(this, getCustomerInfo()));
                    items.add(new ElasticityBundle(this, getCustomerInfo()));
                    items.add(new WrinkleBundle(this, getCustomerInfo()));
                    items.add(new AcneBundle(this, getCustomerInfo()));
                    // The Sensitivity item is left out for the China sub-vendor.
                    if ( !getSubVendor().equals("China") )
                        items.add(new SensitivityBundle(this, getCustomerInfo()));
                    break;
            }
        } else {
            // only the analyses enabled in the preferences are listed
            switch ( ConnectActivity.getRunningType( this ) ) {
                case 2:
                    // Each analysis is added only if its type and index are enabled in the
                    // preferences.
                    if ( LitePreference.getUseAnalysis( this, 2, 0) ) {
                        items.add(new HairLossBundle(this, getCustomerInfo()));
                    }
                    if ( LitePreference.getUseAnalysis( this, 2, 1) ) {
                        items.add( new HairPore203Bundle( this, getCustomerInfo() ) );
                    }
                    if ( LitePreference.getUseAnalysis( this, 2, 2) ) {
                        items.add( new Thickness203Bundle( this, getCustomerInfo() ) );
                    }
                    if ( LitePreference.getUseAnalysis( this, 2, 3 ) ) {
                        items.add( new Cuticle203Bundle( this, getCustomerInfo() ) );
                    }
                    break;

                case 1:
                    if ( LitePreference.getUseAnalysis( this, 1, 0) ) {
                        items.add(new HairLossBundle(this, getCustomerInfo()));
                    }
                    if ( LitePreference.getUseAnalysis( this, 1, 1) ) {
                        items.add(new ScalpStatusBundle(this, getCustomerInfo()));
                    }
                    if ( LitePreference.getUseAnalysis( this, 1, 2) ) {
                        items.add(new DensityBundle(this, getCustomerInfo()));
                    }
                    if ( LitePreference.getUseAnalysis( this, 1, 3) ) {
                        items.add(new KeratinOfScalpBundle(this, getCustomerInfo()));
                    }
                    if ( LitePreference.getUseAnalysis( this, 1, 4) ) {
                        items.add(new ExposureOfScalpsVesselBundle(this, getCustomerInfo()));
                    }
                    if ( LitePreference.getUseAnalysis( this, 1, 5) ) {
                        items.add(new Thickness202Bundle(this, getCustomerInfo()));
                    }
                    if ( LitePreference.getUseAnalysis( this, 1, 6) ) {
                        items.add(new HairPore202Bundle(this, getCustomerInfo()));
                    }
                    break;

                default:
                    getSubVendor();

                        // The question item is always first in the skin list, and its next button
                        // moves to the next item like the down key.
                        QuestionBundle bundle = new QuestionBundle(this, getCustomerInfo());
                        bundle.setOnNextBtnClickListener(new QuestionBundle.OnNextBtnClickListener() {
                            @Override
                            public void onClick() {
                                onKeyDown();
                            }
                        });
                        items.add(bundle);

                        if ( LitePreference.getUseAnalysis( this, 0, 0) ) {
                            items.add( new MoistureBundle( this, getCustomerInfo() ) );
                        }

                        if ( LitePreference.getUseAnalysis( this, 0, 1 ) ) {
                            items.add( new SebumBundle( this, getCustomerInfo() ) );
                        }

                        if ( LitePreference.getUseAnalysis( this, 0, 2 ) ) {
                            items.add( new PoreBundle( this, getCustomerInfo() ) );
                        }

                        if ( LitePreference.getUseAnalysis( this, 0, 3 ) ) {
                            items.add( new MelaninBundle( this, getCustomerInfo() ) );
                        }

                        if ( LitePreference.getUseAnalysis( this, 0, 4 ) ) {
                            items.add( new RadianceBundle( this, getCustomerInfo() ) );
                        }

                        if ( LitePreference.getUseAnalysis( this, 0, 5 ) ) {
                            items.add( new ElasticityBundle( this, getCustomerInfo() ) );
                        }

                        if ( LitePreference.getUseAnalysis( this, 0, 6 ) ) {
                            items.add( new WrinkleBundle( this, getCustomerInfo() ) );
                        }

                        if ( LitePreference.getUseAnalysis( this, 0, 7 ) ) {
                            items.add( new AcneBundle( this, getCustomerInfo() ) );
                        }

                        if ( LitePreference.getUseAnalysis( this, 0, 8 ) ) {
                            // Sensitivity also needs a sub-vendor other than China.
                            if ( !getSubVendor().equals("China") ) {
                                items.add( new SensitivityBundle( this, getCustomerInfo() ) );
                            }
                        }

                    break;
            }
        }

        mItems = items.toArray(new DiagnosisBundle[0]);
        LinearLayout container = (LinearLayout) findViewById(R.id.diagnosis_item_list);

        for (int index = 0; index < mItems.length; index++) {
            DiagnosisBundle item = mItems[index];

            // Each item starts from empty image values before any history is applied.
            item.clearImageValues();

            if(getDiagnosisInfo() != null) {
                Log.v("HD", "set historymode true");
                CameraData.getInstance().setHistoryMode(true);
                // In history mode the stored entries fill the item; its label text turns dark grey
                // if it has a result and light grey if not, and its complete icon follows.
                item.setExtras(getDiagnosisInfo());
                item.setDiagnosisDate(mDiagnosisDate);

                View diagnosisLabel = item.getDiagnosisLabel();
                TextView name = (TextView) diagnosisLabel.findViewById(R.id.name);
                if (item.getResultValue() != null) {
                    name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
                } else {
                    name.setTextColor(Color.rgb(0x99, 0x99, 0x99));
                }

                diagnosisLabel.findViewById(R.id.ic_complete)
                        .setVisibility(item.getResultValue() != null ? View.VISIBLE : View.GONE);

            } else {
                CameraData.getInstance().setHistoryMode(false);
                Log.v("HD", "set historymode false");
            }

            try {
                // An error here is only printed, so one item cannot stop the list from being
                // built.
                item.onAnimationEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }

            LinearLayout view = item.getDiagnosisLabel();

            // The index matches the item's position in mItems.
            item.setIndex(index);

            container.addView(view);
            view.setOnClickListener(getDiagnosisItemClickListener());
        }

        // The first item is selected with lock set.
        setSelection(mItems[0].getDiagnosisLabel(), true, false);

        initSubViews();
    }

    protected abstract void onKeyDown() ;
    protected abstract void onKeyUp();

    /**
     * Subclass hook; returning true means a menu was closed and the key is consumed.
     */
    protected boolean hideDiagnosisMenu() { return false; }

    /**
     * Shows the choices for a tapped result area: move to that diagnosis, show a recommended
     * product, both, or nothing, depending on the mode, the vendor and whether a matching item
     * exists.
     */
    public void onProductClick(final View view) {
        int viewId = view.getId();

        // Hair product names end with 202 or 203; skin products use no suffix.
        String runningKey;
        switch (getRunningType(this)) {
            case 1:
                runningKey = "202";
                break;

            case 2:
                runningKey = "203";
                break;

            default:
                runningKey = "";
                break;
        }

        String name = null;
        String modeName;
        // 1: only moving to the diagnosis screen is offered
        int moveOnly;
        switch (viewId) {
            case R.id.layout_hair_density_top:
            case R.id.result_hair_density:
                name = "product_hair_density_" + runningKey;
                modeName = "MODE_HAIR_DENSITY";
                moveOnly = 0;
                break;

            case R.id.layout_hair_loss_top:
            case R.id.result_hairloss_status:
                name = "product_hair_loss_" + runningKey;
                modeName = "MODE_HAIR_LOSS";
                moveOnly = 0;
                break;

            case R.id.result_acne:
                modeName = "MODE_TROUBLE";
                moveOnly = 0;
                break;

            case R.id.result_cuticle:
                name = "product_hair_cuticle_" + runningKey;
                modeName = "MODE_HAIR_CUTICLE";
                moveOnly = 0;
                break;

            case R.id.result_elasticity:
                modeName = "MODE_ELASTICITY";
                // Elasticity offers only the move choice, unless the sub-vendor is SEA or Thai.
                moveOnly = (!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai")) ? 1 : 0;
                break;

            case R.id.result_hair_exposure_of_scalp:
                name = "product_hair_exposure_of_scalp_" + runningKey;
                modeName = "MODE_HAIR_EXPOSURE_OF_SCALP";
                moveOnly = 0;
                break;

            case R.id.result_hair_pore_status:
                name = "product_hair_pore_status_" + runningKey;
                modeName = "MODE_HAIR_PORE_STATUS";
                moveOnly = 0;
                break;

            case R.id.result_hair_scalp_status:
                name = "product_hair_scalp_status_" + runningKey;
                modeName = "MODE_HAIR_SCALP_STATUS";
                moveOnly = 0;
                break;

            case R.id.result_hair_thickness:
                name = "product_hair_thickness_" + runningKey;
                modeName = "MODE_HAIR_THICKNESS";
                moveOnly = 0;
                break;

            case R.id.result_hydration:
                // Hydration, melanin, pore, radiance and wrinkle offer only the move choice unless
                // the sub-vendor is SEA.
                moveOnly = !SerialUtil.isSEAVendor(getSubVendor()) ? 1 : 0;
                modeName = "MODE_HYDRATION";
                break;

            case R.id.result_keratin_of_scalp:
                name = "product_hair_keratin_of_scalp_" + runningKey;
                modeName = "MODE_HAIR_KERATIN_OF_SCALP";
                moveOnly = 0;
                break;

            case R.id.result_melanin:
                moveOnly = !SerialUtil.isSEAVendor(getSubVendor()) ? 1 : 0;
                modeName = "MODE_MELANIN";
                break;

            case R.id.result_pore:
                moveOnly = !SerialUtil.isSEAVendor(getSubVendor()) ? 1 : 0;
                modeName = "MODE_PORE";
                break;

            case R.id.result_radiance:
                moveOnly = !SerialUtil.isSEAVendor(getSubVendor()) ? 1 : 0;
                modeName = "MODE_RADIANCE";
                break;

            case R.id.result_sebum:
                modeName = "MODE_SEBUM";
                moveOnly = 0;
                break;

            case R.id.result_sensitivity:
                modeName = "MODE_SENSITIVITY";
                moveOnly = 0;
                break;

            case R.id.result_wrinkle:
                moveOnly = !SerialUtil.isSEAVendor(getSubVendor()) ? 1 : 0;
                modeName = "MODE_WRINKLE";
                break;

            default:
                modeName = null;
                moveOnly = 0;
                break;
        }

        // True when an item of this mode exists on the screen.
        boolean findMode = false;
        for (DiagnosisBundle item : mItems) {
            Log.e(TAG, "modeName:" + modeName);
            Log.e(TAG, "bundle.getMode():" + item.getMode());
            if (item.getMode().equals(modeName)) {
                findMode = true;
                break;
            }
        }

        Log.v("PEK", "onProduct, viewId : " + viewId);
        Log.e(TAG, "bFindMode:" + findMode);

        // With products allowed: if the item exists, Korea gets only the move choice and other
        // vendors get move and product; if not, only the product choice is offered, except for the
        // trouble mode on Korea, which shows nothing.
        if (moveOnly == 0) {
            DeviceInfo device = LitePreference.getCurrentDevice(getActivity());
            if (findMode) {
                String[] menus = "Korea".equals(device.getSubVendor())
                        ? new String[]{getString(R.string.MoveDiagnosisScreen)}
                        : new String[]{getString(R.string.MoveDiagnosisScreen), getString(R.string.ShowRecommendProduct)};
                AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                        .setItems(menus, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int id = view.getId();
                                if (which == 0) {
                                    moveDiagnosis(id);
                                } else if (which == 1) {
                                    // SEA and Thai sub-vendors use the per-score product pictures
                                    // of peekProductSEA; others use peekProduct.
                                    if (!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai")) {
                                        peekProduct(id);
                                    } else {
                                        peekProductSEA(id);
                                    }
                                }
                            }
                        })
                        .create());
            } else if (!"MODE_TROUBLE".equals(modeName) || !"Korea".equals(device.getSubVendor())) {
                String[] menus = {getString(R.string.ShowRecommendProduct)};
                AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                        .setItems(menus, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int id = view.getId();
                                if (which == 0) {
                                    if (!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai")) {
                                        peekProduct(id);
                                    } else {
                                        peekProductSEA(id);
                                    }
                                }
                            }
                        })
                        .create());
            }
        } else if (findMode) {
            String[] menus = {getString(R.string.MoveDiagnosisScreen)};
            AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
                    .setItems(menus, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int id = view.getId();
                            if (which == 0) {
                                moveDiagnosis(id);
                            }
                        }
                    })
                    .create());
        }
    }

    /**
     * Maps the tapped area to its mode, opens the result at the index of the item whose mode
     * starts with that name, then lets the subclass close its menu.
     */
    private void moveDiagnosis(int viewId) {
        String modeName = null;
        switch (viewId) {
            case R.id.layout_hair_loss_top:
            case R.id.result_hairloss_status:
                modeName = "MODE_HAIR_LOSS";
                break;

            case R.id.layout_hair_density_top:
            case R.id.result_hair_density:
                modeName = "MODE_HAIR_DENSITY";
                break;

            case R.id.result_cuticle:
                modeName = "MODE_HAIR_CUTICLE";
                break;

            case R.id.result_hair_exposure_of_scalp:
                modeName = "MODE_HAIR_EXPOSURE_OF_SCALP";
                break;

            case R.id.result_hair_scalp_status:
                modeName = "MODE_HAIR_SCALP_STATUS";
                break;

            case R.id.result_keratin_of_scalp:
                modeName = "MODE_HAIR_KERATIN_OF_SCALP";
                break;

            case R.id.result_hair_pore_status:
                modeName = "MODE_HAIR_PORE_STATUS";
                break;

            case R.id.result_hair_thickness:
                modeName = "MODE_HAIR_THICKNESS";
                break;

            case R.id.result_hydration:
                modeName = "MODE_HYDRATION";
                break;

            case R.id.result_sebum:
                modeName = "MODE_SEBUM";
                break;

            case R.id.result_pore:
                modeName = "MODE_PORE";
                break;

            case R.id.result_melanin:
                modeName = "MODE_MELANIN";
                break;

            case R.id.result_radiance:
                modeName = "MODE_RADIANCE";
                break;

            case R.id.result_elasticity:
                modeName = "MODE_ELASTICITY";
                break;

            case R.id.result_wrinkle:
                modeName = "MODE_WRINKLE";
                break;

            case R.id.result_acne:
                modeName = "MODE_TROUBLE";
                break;

            case R.id.result_sensitivity:
                modeName = "MODE_SENSITIVITY";
                break;
        }
        Log.v("MOVE", "name : " + modeName);

        int position = -1;
        for(DiagnosisBundle item : mItems) {
            Log.v("MOVE", "bundle.getMode() : " + item.getMode());
            // When several items match, the last one in mItems wins.
            if(item.getMode().startsWith(modeName)) {
                position = item.getIndex();
            }
        }

        if(position >= 0) {
            showDiagnosisResult(position);
        }
        hideDiagnosisMenu();
    }

    /**
     * Shows a product picture chosen by the item's star score for the tapped area; some
     * sub-vendors see it in the recommendation overlay, which links to a shop page, while others
     * open it in an image viewer.
     */
    private void peekProductSEA(int viewId) {
        Log.v("PEK", "viewId : " + viewId);
        String name = null;

        final String runningkey;

        int runningType = ConnectActivity.getRunningType(this);
        switch(runningType) {
            case 2:
                runningkey = "203";
                break;

            case 1:
                runningkey = "202";
                break;

            default:
                runningkey = "";
                break;
        }

        String modeName = null;

        switch (viewId) {

            case R.id.layout_hair_loss_top:
            case R.id.result_hairloss_status:
                name = "product_hair_loss_" + runningkey;
                modeName = "MODE_HAIR_LOSS";
                break;

            case R.id.layout_hair_density_top:
            case R.id.result_hair_density:
                name = "product_hair_density_" + runningkey;
                modeName = "MODE_HAIR_DENSITY";
                break;

            case R.id.result_cuticle:
                name = "product_hair_cuticle_" + runningkey;
                modeName = "MODE_HAIR_CUTICLE";
                break;

            case R.id.result_hair_exposure_of_scalp:
                name = "product_hair_exposure_of_scalp_" + runningkey;
                modeName = "MODE_HAIR_EXPOSURE_OF_SCALP";
                break;

            case R.id.result_hair_scalp_status:
                name = "product_hair_scalp_status_" + runningkey;
                modeName = "MODE_HAIR_SCALP_STATUS";
                break;

            case R.id.result_keratin_of_scalp:
                name = "product_hair_keratin_of_scalp_" + runningkey;
                modeName = "MODE_HAIR_KERATIN_OF_SCALP";
                break;

            case R.id.result_hair_pore_status:
                name = "product_hair_pore_status_" + runningkey;
                modeName = "MODE_HAIR_PORE_STATUS";
                break;

            case R.id.result_hair_thickness:
                name = "product_hair_thickness_" + runningkey;
                modeName = "MODE_HAIR_THICKNESS";
                break;

            case R.id.result_hydration:
                name = "product_hydration";
                modeName = "MODE_HYDRATION";
                break;

            case R.id.result_sebum:
                name = "product_sebum";
                modeName = "MODE_SEBUM";
                break;

            case R.id.result_pore:
                name = "product_pore";
                modeName = "MODE_PORE";
                break;

            case R.id.result_melanin:
                name = "product_melanin";
                modeName = "MODE_MELANIN";
                break;

            case R.id.result_radiance:
                name = "product_radiance";
                modeName = "MODE_RADIANCE";
                break;

            case R.id.result_elasticity:
                name = "product_elasticity";
                modeName = "MODE_ELASTICITY";
                break;

            case R.id.result_wrinkle:
                name = "product_wrinkle";
                modeName = "MODE_WRINKLE";
                break;

            case R.id.result_acne:
                name = "product_acne";
                modeName = "MODE_TROUBLE";
                break;

            case R.id.result_sensitivity:
                name = "product_sensitivity";
                modeName = "MODE_SENSITIVITY";
                break;
        }


        Log.v("PEK", "modeName : " + modeName  + ", name : " + name);

        int result = -1;
        for(DiagnosisBundle item : mItems) {
            if(item.getMode().equals(modeName)) {
                // The star score is reversed for every area except sebum: 0 becomes 2, 2 becomes 0
                // and 1 stays 1; a negative score is kept.
                int score = item.getResultIntByStar(item.getCurrentModeLevel());
                Log.v("PEK", "bundle.getCurrentModeLevel() : " + item.getCurrentModeLevel() + ", value : " + score);
                if (score >= 0 && viewId != R.id.result_sebum)
                    score = 2 - score;

                result = score;

                break;
            }
        }

        Log.v("PEK", "name : " + name + ", value : " + result);
        // No matching item: the default logo picture opens in an image viewer.
        if(result == -1) {
            String filepath;
            switch (runningType) {
                case 1:
                case 2:
                    filepath = Define.MAIN_ROOT + "/ASA2.0/Product/solutions_logo.png";
                    break;
                default:
                    filepath = Define.MAIN_ROOT + "/ASA2.0/Product/solutions_logo.png";
                    break;
            }

            File file = new File(filepath);
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            i.setDataAndType(uri, "image/*");
            startActivity(i);
        } else {
            // Areas without a product name show nothing.
            if(!TextUtils.isEmpty(name)) {
                try {
                    String root = getProductRootPath();

                    File dir = new File(root);
                    // The file is the name plus the score in the product folder, so sebum with
                    // score 1 looks for product_sebum_1; if it is missing, the logo picture is
                    // used.
                    File file = new File(dir, name + "_" + result);
                    Log.v("NOI", "first, f : " + file + ", exist : " + file.exists());
                    if (!file.exists()) {
                        String filePath;
                        switch (runningType) {
                            case 1:
                            case 2:
                                filePath = Define.MAIN_ROOT + "/ASA2.0/Product/solutions_logo.png";
                                break;
                            default:
                                filePath = Define.MAIN_ROOT + "/ASA2.0/Product/solutions_logo.png";
                                break;
                        }

                        file = new File(filePath);
                    }
                    Log.v("NOI", "second, f : " + file + ", exist : " + file.exists());
                    Log.v("NOI", "last, f : " + file + ", exist : " + file.exists());

                    Uri uri;
                    ImageView iv = (ImageView) findViewById(R.id.iv_recommand);
                    LinearLayout v = (LinearLayout) findViewById(R.id.view_recommand);
                    // The overlay is hidden first and shown again only for the vendors listed
                    // below.
                    v.setVisibility(View.GONE);
                    iv.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }

                    // These sub-vendors show the picture in the recommendation overlay; tapping it
                    // opens the vendor's shop page in a browser, and Back closes the overlay.
                    if ( getSubVendor().equals("Thai")
                            || getSubVendor().equals("NewZealand")
                            || getSubVendor().equals("Australia")
                            || getSubVendor().equals("Malaysia")
                            || getSubVendor().equals("Singapore")
                            || getSubVendor().equals("Vietnam")
                            || getSubVendor().equals("Indonesia") ) {
                        v.setVisibility(View.VISIBLE);
                        iv.setVisibility(View.VISIBLE);
                        iv.setImageURI( uri );;
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String link = "";
                                if ( getSubVendor().equals("Thai") )
                                    link = "https://shop-th.example/skincare";
                                else if ( getSubVendor().equals("NewZealand") )
                                    link = "https://shop-nz.example/skincare";
                                else if ( getSubVendor().equals("Australia") )
                                    link = "https://shop-au.example/skincare";
                                else if ( getSubVendor().equals("Malaysia") )
                                    link = "https://shop-my.example/skincare";
                                else if ( getSubVendor().equals("Singapore") )
                                    link = "https://shop-sg.example/skincare";
                                else if ( getSubVendor().equals("Vietnam") )
                                    link = "https://shop-vn.example/skincare";
                                else if ( getSubVendor().equals("Indonesia") )
                                    link = "https://shop-id.example/skincare";

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                }
                                startActivity(intent);
                            }
                        });
                    } else {
                        // Other sub-vendors open the picture in an external image viewer.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        intent.setDataAndType(uri, "image/*");
                        startActivity(intent);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the fixed product picture for the tapped area in an image viewer, with no score
     * involved; hair areas use the 202 or 203 suffix.
     */
    private void peekProduct(int viewId) {
        Log.v("PEK", "viewId : " + viewId);

        String path = "product_moisture_elasticy";

        String runningKey = "";
        int runningType = ConnectActivity.getRunningType(this);
        switch(runningType) {
            case 2:
                runningKey = "203";
                break;

            case 1:
                runningKey = "202";
                break;

            default:
                break;
        }

        // Some areas map to a full path, others to a bare picture name; the default logo is used
        // when the file does not exist.
        switch (viewId) {
            case R.id.result_hydration:
                path = "product_moisture_elasticy";
                break;

            case R.id.result_sebum:
                path = Define.MAIN_ROOT + "/ASA2.0/Product/pore_cleansing_masque.png";
                break;

            case R.id.result_melanin:
                path = "product_melanin";
                break;

            case R.id.result_elasticity:
                path = "product_moisture_elasticy";
                break;

            case R.id.result_wrinkle:
                path = "product_wrinkle";
                break;

            case R.id.result_pore:
                path = "product_pore";
                break;

            case R.id.result_acne:
                path = Define.MAIN_ROOT + "/ASA2.0/Product/anti_blemish.png";
                break;

            case R.id.result_sensitivity:
                path = Define.MAIN_ROOT + "/ASA2.0/Product/moisture_intense_masque.png";
                break;

            case R.id.result_hairloss_status:
            case R.id.layout_hair_loss_top:
                path = "product_hair_loss_" + runningKey;
                break;

            case R.id.result_hair_density:
            case R.id.layout_hair_density_top:
                path = "product_hair_density_" + runningKey;
                break;

            case R.id.result_cuticle:
                path = "product_hair_cuticle_" + runningKey;
                break;

            case R.id.result_keratin_of_scalp:
                path = "product_hair_keratin_of_scalp_" + runningKey;
                break;

            case R.id.result_hair_scalp_status:
                path = "product_hair_scalp_status_" + runningKey;
                break;

            case R.id.result_hair_exposure_of_scalp:
                path = "product_hair_exposure_of_scalp_" + runningKey;
                break;

            case R.id.result_hair_pore_status:
                path = "product_hair_pore_status_" + runningKey;
                break;

            case R.id.result_hair_thickness:
                path = "product_hair_thickness_" + runningKey;
                break;

            default:
                path = null;
                break;
        }

        try {
            // A bare name is a picture in the device's product folder, as in peekProductSEA.
            File file = new File(path).isAbsolute() ? new File(path) : new File(getProductRootPath(), path);
            Log.v("NOI", "first, f : " + file + ", exist : " + file.exists());
            // A missing picture falls back to the logo for every running type.
            if (!file.exists()) {
                String filePath;
                switch (runningType) {
                    case 1:
                    case 2:
                        filePath = Define.MAIN_ROOT + "/ASA2.0/Product/solutions_logo.png";
                        break;
                    default:
                        filePath = Define.MAIN_ROOT + "/ASA2.0/Product/solutions_logo.png";
                        break;
                }
                file = new File(filePath);
            }

            Log.v("NOI", "second, f : " + file + ", exist : " + file.exists());
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri;
            // From Android N on the picture is shared through the FileProvider with read and write
            // grants; older versions use a file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            i.setDataAndType(uri, "image/*");
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the remote controller again if a result or comparison left it INVISIBLE.
     */
    private void refreshRemoteLayout() {
        View remote = findViewById(R.id.remote_controller);
        if (remote != null && remote.getVisibility() == View.INVISIBLE) {
            remote.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the item at this index without a label view; the result broadcast calls it with the
     * POSITION extra.
     */
    protected abstract void setSelectionDirect(int index);

}
