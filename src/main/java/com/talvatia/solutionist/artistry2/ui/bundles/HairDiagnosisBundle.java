package com.talvatia.solutionist.artistry2.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.lib.image.Image;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.AramProgress;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base of the hair diagnosis screens of lens 202 and 203. The result is an Integer score kept in
 * SharedData under getMode(), where a low score is the good end, and its level comes from
 * HairConverter. The original and diagnosis images are TEMP_DIR/getModeName().jpg and
 * TEMP_DIR/getModeName()_diag.jpg. A screen whose result is a sample the user picks, rather than
 * an image analysis, shows its samples with showSampleDialog. The camera listener also keeps the
 * lens calibration the camera answers to "GET_VAR:HAIR<lens>_MAGCAL".
 */
public abstract class HairDiagnosisBundle extends DiagnosisBundle {
    private static final String TAG = "HairDiagnosisBundle";

    /**
     * The hair loss class (see HairConverter) whose score stands for each level, 1 to 5, when a
     * result is a chosen sample: level 1 is class VII, 2 is V, 3 is III, 4 is II and 5 is I.
     */
    private static final int[] CLASS_OF_LEVEL = {7, 5, 3, 2, 1};

    /**
     * Samples shown for each model of the hair pore, scalp and cuticle screens.
     */
    protected static final int SAMPLE_COUNT = 3;

    private AlertDialog mSampleDialog;

    public HairDiagnosisBundle(Activity activity, JSONObject jsonobject) {
        super(activity, jsonobject);
    }

    /**
     * The stored score, 0 when there is none.
     */
    protected int getResultValueInt() {
        return SharedData.getInstance().getResultValueInt(getMode());
    }

    /**
     * Hides the sample compare button. It is hidden rather than disabled, because the base class
     * enables it again after each diagnosis.
     */
    protected void notUseCompare() {
        View parent = getView();
        if (parent == null) {
            return;
        }

        View compareBtn = parent.findViewById(R.id.compare_btn);
        if (compareBtn != null) {
            compareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * As the base, then the compare button is hidden.
     */
    @Override
    protected void initView(View parent) {
        super.initView(parent);
        notUseCompare();
    }

    /**
     * The hair lenses have no 3D file.
     */
    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getOrgFileName() {
        return Define.getOrgFile(getModeName());
    }

    @Override
    public String getDiagFileName() {
        return Define.getDiagFile(getModeName());
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        ArrayList<String> names = new ArrayList<String>();
        names.add(getOrgFileName());
        return names;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        ArrayList<String> names = new ArrayList<String>();
        names.add(getDiagFileName());
        return names;
    }

    /**
     * Hair screens have no analysis task unless a subclass gives one.
     */
    @Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
        return null;
    }

    /**
     * Starts task with the original file, the diagnosis file, then the AlgoUtil setting of each
     * key of getDiagnosisAlgoKeys in turn. Returns false when there is no task, so nothing is
     * started, and true once the task is started.
     */
    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
        if (task == null) {
            return false;
        }

        String[] keys = getDiagnosisAlgoKeys();
        Object[] params = new Object[keys.length + 2];
        params[0] = getOrgFileName();
        params[1] = getDiagFileName();
        for (int i = 0; i < keys.length; i++) {
            params[i + 2] = Integer.valueOf(AlgoUtil.getAlgo(keys[i]));
        }
        task.execute(params);
        return true;
    }

    /**
     * The AlgoUtil keys whose settings the analysis task takes after the two files. Screens that
     * give a task give them.
     */
    protected String[] getDiagnosisAlgoKeys() {
        return new String[0];
    }

    @Override
    protected void setResultValue(Object result) {
        SharedData.getInstance().setResultValue(getMode(), result);
    }

    @Override
    public Object getResultValue() {
        return SharedData.getInstance().getResultValue(getMode());
    }

    /**
     * The hair lenses have no guide picture; 0 leaves the background empty.
     */
    @Override
    protected int getGuideBgId() {
        return 0;
    }

    /**
     * 1 to 5 from HairConverter, or 0 while there is no score.
     */
    @Override
    public int getCurrentModeLevel() {
        return HairConverter.getLevelFromScore(getResultValueInt());
    }

    /**
     * The hair screens hide the compare button, so there are no compare pictures.
     */
    @Override
    protected int[] getCompareImages() {
        return new int[0];
    }

    /**
     * The chosen {main, sub} index stored with setSelectedIndex, or {-1, -1} while none is
     * stored.
     */
    @Override
    public int[] getSelectedIndex() {
        int[] index = new int[] { -1, -1 };
        String selected = SharedData.getInstance().getSelectedIndex(getMode());
        if (TextUtils.isEmpty(selected)) {
            return index;
        }

        try {
            String[] values = selected.split(",");
            index[0] = Integer.parseInt(values[0].trim());
            index[1] = Integer.parseInt(values[1].trim());
        } catch (Exception e) {
            Log.e(TAG, "selected index : " + selected, e);
        }
        return index;
    }

    /**
     * A stored diagnosis also brings back the index it was saved with, so the texts and the
     * report that read it see the same selection.
     */
    @Override
    protected void setExtra(JSONObject obj) {
        super.setExtra(obj);
        if (obj.has("Index")) {
            SharedData.getInstance().setSelectedIndex(getMode(), obj.optString("Index", null));
        }
    }

    /**
     * As the base, with the average bar taken from HairConverter for the customer's age, since
     * the skin tables have no hair modes.
     */
    @Override
    public void refreshProgress(boolean useAnimation, boolean useAverage) {
        if (getView() == null)
            return;

        if (useAverage) {
            int avg = HairConverter.getStandardValue(getMode(), SharedData.getInstance().getAgeValue());
            ((AramProgress) getView().findViewById(R.id.progress_ave)).setProgress(avg, useAnimation);
        }

        ((AramProgress) getView().findViewById(R.id.progress_value)).setProgress(getResultValueInt(), useAnimation);
    }

    /**
     * Reads the camera's answer to the magnification query ThicknessBundle sends before each
     * preview, "RSP_VAR:HAIR<lens>_MAGCAL,0,<mm per pixel>", for the given lens, and keeps the
     * ratio with SharedData.setThicknessCal, whichever screen is listening when it arrives, since
     * it belongs to the lens. Its third comma-separated field is the ratio:
     * "RSP_VAR:HAIR203_MAGCAL,0,0.001875" stores 0.001875. A ratio that is not a number is logged
     * and nothing is stored; other messages are left alone.
     */
    public static void readMagnificationCalibration(String message, String lens) {
        if (!message.startsWith("RSP_VAR:HAIR" + lens + "_MAGCAL,")) {
            return;
        }

        String[] values = message.split(",");
        if (values.length >= 3) {
            try {
                SharedData.getInstance().setThicknessCal(Double.parseDouble(values[2].trim()));
            } catch (NumberFormatException e) {
                Log.e(TAG, "magnification : " + message, e);
            }
        }
    }

    /**
     * The score kept for a level, 1 to 5, of a chosen sample: the score of the class that stands
     * for the level, so HairConverter gives the same level back. 5 gives 14, 4 gives 28, 3 gives
     * 42, 2 gives 71 and 1 gives 100.
     */
    protected static int getScoreOfLevel(int level) {
        int index = Math.max(1, Math.min(CLASS_OF_LEVEL.length, level)) - 1;
        return HairConverter.getHairLossClassScore(CLASS_OF_LEVEL[index]);
    }

    /**
     * Shows the captured image beside the samples of models. OK passes the chosen model and
     * sample, and the chosen sample's picture, to onSampleSelected; Cancel keeps the result as it
     * was. While the dialog is open the camera keys only click.
     */
    protected void showSampleDialog(Models models) {
        final CompareAnalysisView compareView = new CompareAnalysisView(models, getDiagnosisModeName(getActivity()));

        mSampleDialog = new AlertDialog.Builder(getActivity())
                .setView(compareView.getView())
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] selected = compareView.getCurrentmSelected();
                        onSampleSelected(selected[0], selected[1], compareView.getSelectedBitmap());
                    }
                })
                .setNegativeButton(R.string.Cancel, null).create();
        mSampleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mSampleDialog = null;
                CameraData.getInstance().setIsDialog(false);
            }
        });

        CameraData.getInstance().setIsDialog(true);
        AramDialog.getInstance().showDialog(mSampleDialog);
    }

    /**
     * Called with the choice made in showSampleDialog. The choice becomes the result: its
     * {model, sample} index is stored, its score is that of getSampleLevel, and the chosen
     * sample's picture is written as the diagnosis image. The diagnosis button then stays enabled
     * so another sample can be chosen.
     */
    protected void onSampleSelected(int modelIndex, int sampleIndex, Bitmap sample) {
        setSelectedIndex(modelIndex, sampleIndex);
        setResultValue(getScoreOfLevel(getSampleLevel(modelIndex, sampleIndex)));
        saveImage(sample, getDiagFileName());

        showDiagnosisResult();
        alwaysUseAnalysis();
    }

    /**
     * The level, 1 to 5, of a sample chosen in showSampleDialog. Screens that show samples give
     * it.
     */
    protected int getSampleLevel(int modelIndex, int sampleIndex) {
        return 0;
    }

    /**
     * The eight states of ResultStringUtil.CompareStatusTypeNormal, from good to hair loss, with
     * SAMPLE_COUNT samples each, as the hair pore and scalp screens show them. lossName is the
     * hair loss state's part of the drawable names, which the two screens name differently.
     */
    protected Model[] getStatusModels(String lossName) {
        return new Model[] {
                new Model(getString(R.string.Good), "good", SAMPLE_COUNT),
                new Model(getString(R.string.Oily), "oily", SAMPLE_COUNT),
                new Model(getString(R.string.HairSampleSensitive), "sensitive", SAMPLE_COUNT),
                new Model(getString(R.string.Dry), "dry", SAMPLE_COUNT),
                new Model(getString(R.string.HairSampleDandruff), "dandruff", SAMPLE_COUNT),
                new Model(getString(R.string.HairSampleSeborrhea), "seborrhea", SAMPLE_COUNT),
                new Model(getString(R.string.HairSampleInflammatory), "inflammatory", SAMPLE_COUNT),
                new Model(getString(R.string.HairLoss), lossName, SAMPLE_COUNT)
        };
    }

    /**
     * The level of a sample of getStatusModels: good gives 5 whatever the sample; every other
     * state gives 3, 2 or 1 for its first, second or third sample.
     */
    protected static int getStatusSampleLevel(int modelIndex, int sampleIndex) {
        if (modelIndex == ResultStringUtil.CompareStatusTypeNormal.GOOD.ordinal()) {
            return 5;
        }
        return 3 - sampleIndex;
    }

    /**
     * The text of the state and sample chosen in showSampleDialog, or the default text while none
     * is chosen; the result text of the hair pore, scalp and cuticle screens.
     */
    protected String getSampleResultString() {
        int[] index = getSelectedIndex();
        int score = index[0] >= 0 ? getResultValueInt() : 0;
        return new ResultStringUtil(getActivity()).getResultBodyByCompareIndex(getMode(), score, index[0], index[1]);
    }

    @Override
    protected Dialog getDiagnosisDialog() {
        return mSampleDialog;
    }

    /**
     * Writes bitmap as a JPEG at quality 100 to path. A failure is logged and leaves no result
     * image, so the screen reads as not diagnosed.
     */
    protected void saveImage(Bitmap bitmap, String path) {
        try {
            Image.saveImage(bitmap, 100, path);
        } catch (Exception e) {
            Log.e(TAG, "save " + path, e);
        }
    }

    /**
     * Shows a result set outside an analysis task the way the base shows a task's result, and
     * tells the activity about it.
     */
    protected void showDiagnosisResult() {
        doResultAnimation();
        showDiagImage();
        refreshRatingBar();
        refreshResultDescription();
        refreshProgress(true, false);
        refreshDiagnosisBtn();
        notifyDiagnosis();
    }
}
