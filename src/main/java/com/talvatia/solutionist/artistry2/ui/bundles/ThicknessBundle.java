/*
 * Runs the manual hair-thickness measurement for one capture and turns it into a score and a saved
 * diagnosis image. runDiagnosis opens a dialog: a background task decodes the original image into
 * a GestureView and wires its touch handling, then onPostExecute builds the dialog and adds a
 * helper view as an overlay window. While the user measures, the listener converts each pixel
 * distance with the subclass's getDefaultRatio and shows the value live. On OK, the pending
 * endpoints are committed, the score is computed, the gesture view is saved as the diagnosis image
 * and the result UI is refreshed. Subclasses supply the gesture view id and the pixel-to-thickness
 * ratio.
 */
package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;
import com.talvatia.solutionist.artistry2.widget.GestureView;

import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONObject;

public abstract class ThicknessBundle extends HairDiagnosisBundle {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Overlay window size, computed once on first dialog open: a quarter of the display width,
     * with height three quarters of that. For example, a 1080-pixel display gives 270 x 202, since
     * 270 / 4 * 3 = 202.5 is truncated.
     */
    private int mHelprtWidth = 0, mHelprtHeight = 0;
    private static final boolean USE_CALIBRATION = true;
    private AlertDialog mDialog = null;
    /**
     * Committed endpoints, passed to gestureView.show when the dialog reopens; they change only
     * when OK is pressed.
     */
    private Point mLeft = null, mRight = null;
    /**
     * Latest endpoints reported by the listener; they stay pending until onDialogOk copies them
     * into mLeft/mRight.
     */
    private Point mLeftTemp = null, mRightTemp = null;
    /**
     * Set while the async dialog build is running, so a repeated runDiagnosis returns early
     * instead of building a second dialog.
     */
    private boolean mIsShowDialog = false;
    private View mHelperView = null;
    /**
     * Last measured thickness (pixel distance times ratio); written by the listener and by
     * setExternResultValue.
     */
    private double mLastThickness = 0;
    private TextView mHairThickness = null;

    public ThicknessBundle(Activity activity, JSONObject jsonobject) {
        super(activity, jsonobject);
    }

    @Override
    public String getJSONKeyName() {
        return "HairThickness";
    }

    @Override
    protected String getResultStringByStar(int star) {
        String str = new ResultStringUtil(getActivity()).getResultBody(getMode(), getResultValueInt(), Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
        Log.v("PP", "getResultValue() : " + getResultValue() + ", str : " + str);
        return str;
    }

    @Override
    public String getModeName() {
        return "Thickness";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairThickness);
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_THICKNESS";
    }

    @Override
    protected void refreshResultDescription() {
        super.refreshResultDescription();

        TextView txtSubResult = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
        if (txtSubResult != null) {
            // The sub-result is blanked only when there is neither a measurement nor a score.
            // Otherwise the thickness is shown to three decimals, e.g. 0.0523 becomes "0.052 mm".
            if ((mLastThickness == 0) && (getResultValueInt() == 0)) {
                txtSubResult.setText("");
            } else {
                txtSubResult.setText(String.format(Locale.ENGLISH, "%.3f mm", mLastThickness * 1000 / 1000.0));
            }
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        notUseCompare();
    }

    @Override
    protected void startPreview() {
        LiteCamera camera = CameraData.getInstance().getCameraInstance();
        if (camera != null) {
            // Requests the magnification calibration variable for the current lens before the
            // preview starts, e.g. lens "202" sends "GET_VAR:HAIR202_MAGCAL".
            camera.doQuery("GET_VAR:HAIR" + getLenseType() + "_MAGCAL", false);
        }

        super.startPreview();
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected int getLED() {
        return 0;
    }

    @Override
    protected void runDiagnosis() {
        // Diagnosis here is a manual measurement in the dialog, and the result is computed only
        // when the user confirms with OK.
        showAutoDialog();
    }

    @Override
    public boolean onShot(byte[] data) {
        // Drops endpoints from the previous image so the new capture's dialog does not show stale
        // markers.
        clearResultValue();
        return super.onShot(data);
    }

    @Override
    protected void clearResultValue() {
        mLeft = null;
        mRight = null;
        mLeftTemp = null;
        mRightTemp = null;
        super.clearResultValue();
    }

    @Override
    protected void setExternResultValue(double value) {
        super.setExternResultValue(value);
        mLastThickness = value;
    }

    private void showAutoDialog() {
        // Dismissing an earlier dialog fires its dismiss listener, which removes the helper
        // overlay and resets the camera dialog flag before a new one is built.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mIsShowDialog) return;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.thickness_dialog, null);
        final GestureView gestureView = (GestureView) view.findViewById(getGestureViewId());
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                mIsShowDialog = true;
                Utils.showProgressDialog(getActivity(), getActivity().getString(R.string.Waiting));
            }

            @Override
            protected Object doInBackground(Object... params) {
                if (mHelprtWidth == 0) {
                    WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    mHelprtWidth = wm.getDefaultDisplay().getWidth() / 4;
                    mHelprtHeight = (int) (mHelprtWidth / 4f * 3f);
                }

                // Stays true until the dialog's dismiss listener resets it.
                CameraData.getInstance().setIsDialog(true);
                // Cleared so that pressing OK without measuring commits null endpoints rather than
                // values left from an earlier session.
                mLeftTemp = null;
                mRightTemp = null;

                mHairThickness = (TextView) view.findViewById(R.id.thickness_length);
                mHelperView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.thickness_helper_view, null);

                gestureView.setVisibility(View.VISIBLE);
                gestureView.setHelperView(mHelperView);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap source = Utils.decodeFile(getOrgFileName(), options);

                gestureView.initBitmap(source, mThicknessListener);
                // Every touch is forwarded to the gesture view and consumed.
                gestureView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ((GestureView) v).processTouch(event);
                        return true;
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                Utils.dismissProgressDialog();

                // Restores the committed endpoints; these are null after a new shot.
                gestureView.show(mLeft, mRight);

                // The dialog has two layout variants. Without the dummy view it uses standard
                // AlertDialog buttons. With it, the layout's own OK and cancel views are wired and
                // the dialog gets no buttons.
                if (view.findViewById(R.id.density_dialog_size_dummy) == null) {
                    mDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.HairThickness)
                            .setView(view)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onDialogOk(gestureView);
                                }
                            })
                            .setNegativeButton(R.string.Cancel, null).create();
                } else {
                    View foot = view.findViewById(R.id.density_ok);
                    if (foot != null) {
                        foot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onDialogOk(gestureView);
                            }
                        });
                    }
                    foot = view.findViewById(R.id.density_cancel);
                    if (foot != null) {
                        foot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        });
                    }

                    mDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.HairThickness)
                            .setView(view).create();
                }

                // Not cancelable, so the dialog closes only through its buttons. That makes the
                // dismiss listener the single place where the overlay is removed and the flag is
                // reset.
                mDialog.setCancelable(false);
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Removes the overlay added in onPostExecute; the null check keeps a
                        // second dismiss from removing it twice.
                        if (mHelperView != null) {
                            WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                            wm.removeView(mHelperView);
                            mHelperView = null;
                        }

                        mDialog = null;
                        CameraData.getInstance().setIsDialog(false);
                    }
                });
                AramDialog.getInstance().showDialog(mDialog);

                // Attach the helper view as a system overlay window in the top-left corner, hidden until used
                WindowManager.LayoutParams LP = new WindowManager.LayoutParams(mHelprtWidth, mHelprtHeight, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
                LP.gravity = Gravity.TOP | Gravity.LEFT;

                WindowManager mWindowManager = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                // The overlay is added after the dialog is shown and starts hidden; the gesture
                // view holds the same view through setHelperView.
                mWindowManager.addView(mHelperView, LP);
                mHelperView.setVisibility(View.GONE);

                // Lets a later runDiagnosis build a dialog again.
                mIsShowDialog = false;
            }
        }.execute(new Object());
    }


    /**
     * Commits the pending endpoints before computing, so the next dialog open shows the points the
     * score came from. Dismissing afterwards triggers the overlay cleanup.
     */
    private void onDialogOk(GestureView gestureView) {
        Log.v("TK", "set onDialogOk");

        mLeft = mLeftTemp;
        mRight = mRightTemp;
        calcThicknessResult(gestureView);
        mDialog.dismiss();
        notifyDiagnosis();

    }

    @Override
    protected Dialog getDiagnosisDialog() {
        return mDialog;
    }


    private void calcThicknessResult(View sender) {

        HairConverter converter = new HairConverter();
        converter.setMode("MODE_HAIR_THICKNESS");

        // Converts to an integer before scoring and caps it at 75. For example, 0.052 becomes 52,
        // and 0.09 becomes 90, which is capped to 75. Math.max keeps the stored score at least 1
        // whenever a result is confirmed.
        int converted = (int) (mLastThickness * 1000);
        if (converted > 75) converted = 75;
        setResultValue(Math.max(1, converter.getScore(converted)));

        // The override also sets mLastThickness to the same value.
        setExternResultValue(mLastThickness);

        // Captures the gesture view's drawing cache and writes it as a quality-100 JPEG to the
        // diagnosis file. A write failure is only printed, and the UI refresh below still runs.
        sender.buildDrawingCache();
        sender.setWillNotDraw(false);
        Bitmap bitmap = sender.getDrawingCache();
        sender.setWillNotDraw(true);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getDiagFileName());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Utils.close(fos);
        }


        doResultAnimation();
        showDiagImage();
        refreshRatingBar();
        refreshResultDescription();

        refreshProgress(true, false);
        refreshDiagnosisBtn();

        View compareBtn = getView().findViewById(R.id.compare_btn);
        if (compareBtn != null) {
            compareBtn.setEnabled(true);
        }
        notifyDiagnosis();

        alwaysUseAnalysis();
    }


    /**
     * Returns 640 divided by the captured image view's current width, e.g. a width of 320 gives
     * 2.0. A width of 0 yields infinity.
     */
    private double getRatio() {
        View capturedImage = getView().findViewById(R.id.captured_image);
        double w = capturedImage.getWidth();
        Log.v("PP", "width : " + w);
        return 640 / w;
    }

    /**
     * Callback from the gesture view with the measured pixel distance, an edge flag and the two
     * endpoints.
     */
    public interface ThicknessListener {
        void onMeasurement(double pixelResult, boolean isEdge, Point left, Point right);
    }

    private ThicknessListener mThicknessListener = new ThicknessListener() {
        private static final double DBMPP_1_DEAFULT = 0.002;
        private static final double DBMPP_2_DEAFULT = 0.0025;

        @Override
        public void onMeasurement(double pixelResult, boolean isEdge, Point left, Point right) {
            // A null left point means there is no measurement, and both pending points are
            // cleared. When left is non-null, right is expected to be non-null too.
            if (left != null) {
                mLeftTemp = new Point(left.x, left.y);
                mRightTemp = new Point(right.x, right.y);
            } else {
                mLeftTemp = null;
                mRightTemp = null;
            }

            double ratio = getDefaultRatio();

            Log.v("TK", "ratio : " + ratio + ", distance : " + pixelResult);

            // Pixel distance times the subclass ratio, e.g. 26 px with a ratio of 0.002 gives
            // 0.052.
            double dbThickness = pixelResult * ratio;
            mLastThickness = dbThickness;

            if (mHairThickness != null) {
                mHairThickness.setText(String.format(Locale.ENGLISH, "%.3f", mLastThickness * 1000 / 1000.0d));
                Log.v("TT", "dbThickness : " + dbThickness);
            }
        }

        private double getDbmpp1() {
            return DBMPP_1_DEAFULT;
        }

        private double getDbmpp2() {
            return DBMPP_2_DEAFULT;
        }
    };

    /**
     * Id of the GestureView inside the thickness_dialog layout.
     */
    abstract protected int getGestureViewId();

    /**
     * Multiplier that converts the listener's pixel distance into thickness.
     */
    abstract protected double getDefaultRatio();

    protected String getConstModeName() {
        return "MODE_HAIR_THICKNESS";
    }
}
