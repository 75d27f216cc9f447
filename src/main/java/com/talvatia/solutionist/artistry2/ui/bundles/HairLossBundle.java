package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.utils.AramProgress;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.SoundManager;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hair loss screen of both hair lenses. Two pictures, the front and the temporal view, are taken
 * with the device's own camera (android.hardware.Camera), not the diagnosis camera; the side
 * buttons choose which one the screen shows and takes. The diagnosis is the hair loss pattern the
 * user picks: a type (ResultStringUtil.HairLossType; women get the woman type only, others the M,
 * O, U and complex types) and a class, I to VII. The result is (type + 1) * 1000 plus the class's
 * score from HairConverter, the form SharedData and the result screens split again, and the
 * selected index is "type,class - 1". The chosen pattern's front and temporal pictures become the
 * two diagnosis images.
 */
public class HairLossBundle extends HairDiagnosisBundle {
    private static final String TAG = "HairLossBundle";

    /**
     * Classes shown for each hair loss type.
     */
    private static final int CLASS_COUNT = 7;

    /**
     * The pattern pictures' name part of each type, by HairLossType ordinal: M, O, U, complex,
     * woman.
     */
    private static final String[] TYPE_FILE_NAMES = { "tm", "to", "tu", "tc", "tw" };

    private boolean mIsTemporal;
    private NativePreview mPreview;
    private ImageView mPreviewCover;
    private int mCameraIndex;
    private int mMarginWidth;
    private int mMarginHeight;
    private int[] mModelTypes;

    public HairLossBundle(Activity activity, JSONObject jsonobject) {
        super(activity, jsonobject);
    }

    @Override
    public String getJSONKeyName() {
        return "HairLoss";
    }

    @Override
    public String getModeName() {
        return "HairLoss";
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.HairLossStatus);
    }

    @Override
    public String getMode() {
        return "MODE_HAIR_LOSS";
    }

    /**
     * The lens of the running hair mode: "202" for running type 1, "203" otherwise.
     */
    @Override
    public String getLenseType() {
        return ConnectActivity.getRunningType(getActivity()) == 1 ? "202" : "203";
    }

    /**
     * The device's camera has no LED.
     */
    @Override
    protected int getLED() {
        return 0;
    }

    @Override
    protected int getLayout() {
        return R.layout.hair_loss_fragment;
    }

    /**
     * The hair loss pattern chart: the woman's for a female customer, the M type's otherwise.
     */
    @Override
    protected int getGuideBgId() {
        return "gender_female".equals(SharedData.getInstance().getUserGender()) ? R.drawable.hair_loss : R.drawable.hair_loss_tm;
    }

    private String getSideName(boolean temporal) {
        return temporal ? "HairLoss_temporal" : "HairLoss_front";
    }

    /**
     * The picture of the side shown now.
     */
    @Override
    public String getOrgFileName() {
        return Define.getOrgFile(getSideName(mIsTemporal));
    }

    /**
     * The pattern picture of the side shown now.
     */
    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getSideName(mIsTemporal));
    }

    /**
     * Front first, then temporal.
     */
    @Override
    public ArrayList<String> getOrgFileNames() {
        ArrayList<String> names = new ArrayList<String>();
        names.add(Define.getOrgFile(getSideName(false)));
        names.add(Define.getOrgFile(getSideName(true)));
        return names;
    }

    /**
     * Front first, then temporal.
     */
    @Override
    public ArrayList<String> getDIagFileNames() {
        ArrayList<String> names = new ArrayList<String>();
        names.add(Define.getDiagFile(getSideName(false)));
        names.add(Define.getDiagFile(getSideName(true)));
        return names;
    }

    /**
     * The side buttons choose the shown side, and taps on the picture or the preview use the
     * device's camera, which needs no connection to the diagnosis camera.
     */
    @Override
    protected void initView(View parent) {
        super.initView(parent);

        View.OnClickListener cameraClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyCamera();
            }
        };
        View diagnosisStart = parent.findViewById(R.id.diagnosis_start);
        if (diagnosisStart != null) {
            diagnosisStart.setOnClickListener(cameraClick);
        }

        View cameraImage = parent.findViewById(R.id.camera_image);
        if (cameraImage != null) {
            cameraImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        onKeyCamera();
                    }
                    return true;
                }
            });
        }

        View switching = parent.findViewById(R.id.preview_camera_switching);
        if (switching != null) {
            switching.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps to the next device camera, wrapping back to the first, and starts the
                    // preview again with it.
                    mCameraIndex++;
                    if (mCameraIndex >= Camera.getNumberOfCameras()) {
                        mCameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
                    }
                    stopPreview(false);
                    startPreview();
                }
            });
        }

        parent.findViewById(R.id.hair_loss_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSide(false);
            }
        });
        parent.findViewById(R.id.hair_loss_temporal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSide(true);
            }
        });
        refreshSideButtons(parent);
    }

    private void refreshSideButtons(View parent) {
        parent.findViewById(R.id.hair_loss_front).setSelected(!mIsTemporal);
        parent.findViewById(R.id.hair_loss_temporal).setSelected(mIsTemporal);
    }

    /**
     * Shows the other side's picture, its pattern picture once diagnosed. Ignored while the
     * preview runs.
     */
    private void selectSide(boolean temporal) {
        if (CameraData.getInstance().isPreviewVisible() || getView() == null) {
            return;
        }

        mIsTemporal = temporal;
        refreshSideButtons(getView());

        if (isOrgImageExist()) {
            if (isDiagnosised() && !isOrgImageShow) {
                showDiagImage();
            } else {
                showOrgImage();
            }
        } else {
            refreshCaptureImage(getView(), (String) null);
            refreshImageToggleBtn(false);
        }
        refreshDiagnosisBtn();
        refreshTitle();
    }

    /**
     * Starts the device camera's preview, or takes the picture while it runs.
     */
    @Override
    protected boolean onKeyCamera() {
        if (getDiagnosisDialog() != null || CameraData.getInstance().isHistoryMode()) {
            SoundManager.playClick();
            return true;
        }

        if (CameraData.getInstance().isPreviewVisible()) {
            takePicture();
        } else {
            startPreview();
        }
        return true;
    }

    /**
     * Puts the device camera's preview into camera_image_native. On phones the surface is 1x1
     * and the upright frames are shown in a cover image instead, as the camera gives them turned.
     */
    @Override
    protected void startPreview() {
        View parent = getView();
        if (parent == null) {
            return;
        }

        FrameLayout nativeLayout = (FrameLayout) parent.findViewById(R.id.camera_image_native);
        nativeLayout.removeAllViews();
        nativeLayout.setVisibility(View.VISIBLE);

        mPreview = new NativePreview(getActivity());
        if (WakeLockActivity.isPhone(getActivity())) {
            mPreview.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            mPreviewCover = new ImageView(getActivity());
            mPreviewCover.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mPreviewCover.setBackgroundColor(0xFF000000);
        }
        nativeLayout.addView(mPreview);
        if (mPreviewCover != null) {
            nativeLayout.addView(mPreviewCover);
        }

        View switching = parent.findViewById(R.id.preview_camera_switching);
        if (switching != null) {
            switching.setVisibility(View.VISIBLE);
        }

        onNativePreviewReady(parent);
    }

    /**
     * The base's preview-ready state without the diagnosis camera: the buttons are off, the
     * cancel button and the touch area are shown, and the preview counts as visible for the keys.
     */
    private void onNativePreviewReady(View parent) {
        parent.findViewById(R.id.diagnosis_btn).setEnabled(false);
        View toggle = parent.findViewById(R.id.toggle_img_btn);
        if (toggle != null) {
            toggle.setEnabled(false);
        }
        parent.findViewById(R.id.preview_cancel_button).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.captured_image).setVisibility(View.GONE);
        parent.findViewById(R.id.camera_image).setVisibility(View.VISIBLE);

        CameraData.getInstance().setPreviewVisible(true);
        refreshTitle();
    }

    /**
     * Closes the device camera, by removing its surface, before the base stops the preview.
     */
    @Override
    public void stopPreview(boolean isAfterShot) {
        View parent = getView();
        if (parent != null) {
            FrameLayout nativeLayout = (FrameLayout) parent.findViewById(R.id.camera_image_native);
            if (nativeLayout != null) {
                nativeLayout.removeAllViews();
                nativeLayout.setVisibility(View.GONE);
            }
            View switching = parent.findViewById(R.id.preview_camera_switching);
            if (switching != null) {
                switching.setVisibility(View.GONE);
            }
        }
        mPreview = null;
        mPreviewCover = null;

        super.stopPreview(isAfterShot);
    }

    private void takePicture() {
        Camera camera = mPreview != null ? mPreview.getCamera() : null;
        if (camera == null) {
            stopPreview(false);
            return;
        }

        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    SoundManager.playShutter();
                    onShot(Utils.getNativeCameraMirror(getActivity(), data, mCameraIndex, mMarginWidth, mMarginHeight));
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Keeps the device camera's upright JPEG as the shown side's picture. A new picture clears
     * the result, since the pattern was chosen for the pictures before it.
     */
    @Override
    public boolean onShot(byte[] buffer) {
        stopPreview(true);

        if (buffer != null) {
            clearResultValue();

            String orgFilePath = getOrgFileName();
            new File(orgFilePath).delete();
            try {
                FileOutputStream fos = new FileOutputStream(orgFilePath);
                try {
                    fos.write(buffer);
                    fos.flush();
                } finally {
                    fos.close();
                }

                MediaScannerConnection.scanFile(getActivity(), new String[] { orgFilePath },
                        new String[] { "image/jpeg" }, null);
            } catch (IOException e) {
                Log.e(TAG, e.toString(), e);
            }
        }

        showOrgImage();
        doResultAnimation();
        refreshRatingBar();
        refreshResultDescription();
        refreshProgress(false, false);
        refreshDiagnosisBtn();
        refreshTitle();
        refreshImageToggleBtn(false);

        doDiagnosisIfOptionOn();
        return false;
    }

    /**
     * Also removes both pattern pictures, which belong to the result.
     */
    @Override
    protected void clearResultValue() {
        super.clearResultValue();
        deleteDiagnosisImage();
    }

    /**
     * Both sides' pictures.
     */
    @Override
    protected void deleteOrgImage() {
        for (String name : getOrgFileNames()) {
            new File(name).delete();
        }
    }

    /**
     * Both sides' pattern pictures.
     */
    @Override
    protected void deleteDiagnosisImage() {
        for (String name : getDIagFileNames()) {
            new File(name).delete();
        }
    }

    /**
     * Opens the pattern dialog for the shown side: the woman's classes for a female customer,
     * the M, O, U and complex types' classes otherwise. The pictures are named by type, class
     * and side, as ResultUtil reads them: loss_tm_3_front is class III of the M type from the
     * front.
     */
    @Override
    protected void runDiagnosis() {
        ResultStringUtil.HairLossType[] types;
        if ("gender_female".equals(SharedData.getInstance().getUserGender())) {
            types = new ResultStringUtil.HairLossType[] { ResultStringUtil.HairLossType.WOMAN_TYPE };
        } else {
            types = new ResultStringUtil.HairLossType[] { ResultStringUtil.HairLossType.M_TYPE,
                    ResultStringUtil.HairLossType.O_TYPE, ResultStringUtil.HairLossType.U_TYPE,
                    ResultStringUtil.HairLossType.COMPLEX_TYPE };
        }

        int[] typeNames = new int[] { R.string.HairTypeM, R.string.HairTypeO, R.string.HairTypeU,
                R.string.HairTypeComplex, R.string.HairTypeWoman };
        mModelTypes = new int[types.length];
        Model[] models = new Model[types.length];
        for (int i = 0; i < types.length; i++) {
            int type = types[i].ordinal();
            mModelTypes[i] = type;
            models[i] = new Model(getString(typeNames[type]), TYPE_FILE_NAMES[type], CLASS_COUNT);
        }

        showSampleDialog(new Models(models, "loss_%s_%d_" + (mIsTemporal ? "temporal" : "front")));
    }

    /**
     * Keeps the chosen type and class: the result (type + 1) * 1000 + class score, the index
     * "type,class - 1", and the pattern's front and temporal pictures as the two diagnosis
     * images. For example class III of the U type gives 3042 and "2,2".
     */
    @Override
    protected void onSampleSelected(int modelIndex, int sampleIndex, Bitmap sample) {
        int type = mModelTypes[modelIndex];
        int hairLossClass = sampleIndex + 1;

        setSelectedIndex(type, sampleIndex);
        setResultValue((type + 1) * 1000 + HairConverter.getHairLossClassScore(hairLossClass));

        for (boolean temporal : new boolean[] { false, true }) {
            String name = String.format("loss_%s_%d_%s", TYPE_FILE_NAMES[type], hairLossClass, temporal ? "temporal" : "front");
            int resId = getActivity().getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
            Bitmap pattern = resId != 0 ? Utils.decodeResource(getActivity().getResources(), resId) : null;
            if (pattern != null) {
                saveImage(pattern, Define.getDiagFile(getSideName(temporal)));
            } else {
                Log.e(TAG, "no pattern picture " + name);
            }
        }

        showDiagnosisResult();
        alwaysUseAnalysis();
    }

    /**
     * The class, 1 to 7, of the stored result, or 0 while there is none.
     */
    private int getHairLossClass() {
        return HairConverter.getHairLossClassRevertScore(getResultValueInt() % 1000);
    }

    @Override
    public int getCurrentModeLevel() {
        return HairConverter.getLevelFromScore(getResultValueInt() % 1000);
    }

    @Override
    protected String getResultTitle() {
        int hairLossClass = getHairLossClass();
        if (hairLossClass > 0) {
            return new ResultStringUtil(getActivity()).getResultTitleHairLoss(hairLossClass);
        }
        return super.getResultTitle();
    }

    @Override
    protected String getResultStringByStar(int star) {
        return new ResultStringUtil(getActivity()).getResultBodyByLevel(getMode(), getCurrentModeLevel());
    }

    /**
     * Shows the type and class under the result, for example "U | Class III (...)".
     */
    @Override
    protected void refreshResultDescription() {
        super.refreshResultDescription();
        if (getView() == null) {
            return;
        }

        int result = getResultValueInt();
        int hairLossClass = getHairLossClass();
        if (hairLossClass > 0 && result >= 1000) {
            getViewSubResult().setText(new ResultStringUtil(getActivity()).getHairLossTypeString(result / 1000 - 1, hairLossClass - 1));
        } else {
            getViewSubResult().setText("");
        }
    }

    /**
     * The bars show the class's score: the result's part below 1000, and the score of the
     * standard class of the customer's age.
     */
    @Override
    public void refreshProgress(boolean useAnimation, boolean useAverage) {
        if (getView() == null)
            return;

        if (useAverage) {
            int standardIndex = HairConverter.getStandardValue(getMode(), SharedData.getInstance().getAgeValue());
            ((AramProgress) getView().findViewById(R.id.progress_ave)).setProgress(HairConverter.getHairLossClassScore(standardIndex + 1), useAnimation);
        }

        ((AramProgress) getView().findViewById(R.id.progress_value)).setProgress(getResultValueInt() % 1000, useAnimation);
    }

    /**
     * One entry with both sides: ImagePath and DiagImagePath for the front, ImagePath2 and
     * DiagImagePath2 for the temporal view, each only when the file exists, and Index
     * "type,class - 1" once a pattern is chosen.
     */
    @Override
    public JSONArray getSavedJSON(File targetParent, String userFolder, boolean isAWS) {
        if (getResultValue() == null) {
            return null;
        }

        try {
            JSONObject modeObj = new JSONObject();
            modeObj.put("DisplayName", getJSONKeyDisplayName());
            modeObj.put("Name", getJSONKeyName());
            modeObj.put("Result", getResultValue());

            int[] index = getSelectedIndex();
            if (index[0] >= 0 && index[1] >= 0) {
                modeObj.put("Index", index[0] + "," + index[1]);
            }

            String[] keys = new String[] { "ImagePath", "ImagePath2" };
            ArrayList<String> orgNames = getOrgFileNames();
            for (int i = 0; i < keys.length; i++) {
                if (new File(orgNames.get(i)).exists()) {
                    modeObj.put(keys[i], (isAWS ? "aws::" : "") + moveToUserFolder(orgNames.get(i), targetParent, userFolder));
                }
            }

            keys = new String[] { "DiagImagePath", "DiagImagePath2" };
            ArrayList<String> diagNames = getDIagFileNames();
            for (int i = 0; i < keys.length; i++) {
                if (new File(diagNames.get(i)).exists()) {
                    modeObj.put(keys[i], (isAWS ? "aws::" : "") + moveToUserFolder(diagNames.get(i), targetParent, userFolder));
                }
            }

            JSONArray array = new JSONArray();
            array.put(modeObj);
            return array;
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }

        return null;
    }

    /**
     * As the base, which restores the front pictures, plus the temporal ones from ImagePath2 and
     * DiagImagePath2.
     */
    @Override
    public void setExtras(JSONArray extras) {
        mIsTemporal = false;
        super.setExtras(extras);

        JSONObject extra = getExtra();
        if (!hasExtra() || extra == null) {
            return;
        }

        try {
            if (extra.has("ImagePath2")) {
                Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("ImagePath2"), Define.getOrgFile(getSideName(true)));
            }
            if (extra.has("DiagImagePath2")) {
                Utils.fileCopy(getParentFromExtra() + "/" + extra.getString("DiagImagePath2"), Define.getDiagFile(getSideName(true)));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * The device camera's preview surface. It opens the camera when the surface appears and
     * releases it when the surface goes, so removing the view closes the camera. On phones each
     * frame's upright 480x640 centre is shown in the cover image.
     */
    private class NativePreview extends SurfaceView implements SurfaceHolder.Callback {
        private Camera mCamera;
        // The preview's parameters and facing, read once when the camera opens.
        private Camera.Parameters mParams;
        private boolean mIsFront;

        private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                if (mPreviewCover == null) {
                    return;
                }

                YuvImage image = new YuvImage(data, mParams.getPreviewFormat(), mParams.getPreviewSize().width, mParams.getPreviewSize().height, null);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(mMarginWidth, mMarginHeight, mMarginWidth + Utils.CROP_WIDTH, mMarginHeight + Utils.CROP_HEIGHT), 50, baos);
                byte[] jpeg = baos.toByteArray();
                mPreviewCover.setImageBitmap(Utils.rotate(Utils.decodeByteArray(jpeg, 0, jpeg.length), mIsFront ? 270 : 90, mIsFront));
            }
        };

        NativePreview(Context context) {
            super(context);
            getHolder().addCallback(this);
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        Camera getCamera() {
            return mCamera;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                mCamera = Camera.open(mCameraIndex);
                mCamera.setPreviewDisplay(holder);
                mParams = Utils.setCameraParams(getActivity(), mCamera, mCameraIndex);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraIndex, info);
                mIsFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                // The crop is centred in the preview frame; the picture uses the same margins.
                mMarginWidth = (mParams.getPreviewSize().width - Utils.CROP_WIDTH) / 2;
                mMarginHeight = (mParams.getPreviewSize().height - Utils.CROP_HEIGHT) / 2;
            } catch (Exception e) {
                Log.e(TAG, "camera " + mCameraIndex, e);
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (mCamera == null) {
                return;
            }
            if (mPreviewCover != null) {
                mCamera.setPreviewCallback(mPreviewCallback);
            }
            mCamera.startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera == null) {
                return;
            }
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
