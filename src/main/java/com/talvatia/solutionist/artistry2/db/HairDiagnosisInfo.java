package com.talvatia.solutionist.artistry2.db;

import android.content.Context;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hair diagnosis record (hair2 or hair3) read from an import file: a result for each measured
 * item, its image paths relative to the customer folder and the selected indexes. toJSonString
 * turns it back into the diagnosis_data JSON the app stores. The Context is used only to look up
 * the display names.
 */
public class HairDiagnosisInfo {
    private int diagId;
    private int userId;
    private long diagDate;
    /**
     * The score part only. The hair loss type sits in the first number of hairLossIndex.
     */
    private int hairLossResult;
    private int scalpStatusResult;
    private int hairDensityResult;
    private int hairDensityValue;
    private int keratinResult;
    private int exposureResult;
    private int thicknessResult;
    private double thicknessValue;
    private int hairPoreResult;
    private int cuticleResult;
    private String hairLossFrontPath;
    private String hairLossTemporalPath;
    private String scalpStatusPath;
    private String hairDensityPath;
    private String keratinPath;
    private String exposurePath;
    private String thicknessPath;
    private String hairPorePath;
    private String cuticlePath;
    private String hairDensityMskPath;
    private String keratinMskPath;
    private String exposureMskPath;
    private String thicknessMskPath;
    /**
     * "type,class index", e.g. "1,3"; empty when the source had no class.
     */
    private String hairLossIndex;
    private String scalpStatusIndex;
    private String keratinIndex;
    private String exposureIndex;
    private String hairPoreIndex;
    private String cuticleIndex;
    private Context mContext;

    public HairDiagnosisInfo(Context context, int diagId, int userId, long diagDate,
            int hairLossResult, int scalpStatusResult, int hairDensityResult, int hairDensityValue,
            int keratinResult, int exposureResult, int thicknessResult, double thicknessValue,
            int hairPoreResult, int cuticleResult,
            String hairLossFrontPath, String hairLossTemporalPath, String scalpStatusPath, String hairDensityPath,
            String keratinPath, String exposurePath, String thicknessPath, String hairPorePath, String cuticlePath,
            String hairDensityMskPath, String keratinMskPath, String exposureMskPath, String thicknessMskPath,
            String hairLossIndex, String scalpStatusIndex, String keratinIndex, String exposureIndex,
            String hairPoreIndex, String cuticleIndex) {
        mContext = context;
        this.diagId = diagId;
        this.userId = userId;
        this.diagDate = diagDate;
        this.hairLossResult = hairLossResult;
        this.scalpStatusResult = scalpStatusResult;
        this.hairDensityResult = hairDensityResult;
        this.hairDensityValue = hairDensityValue;
        this.keratinResult = keratinResult;
        this.exposureResult = exposureResult;
        this.thicknessResult = thicknessResult;
        this.thicknessValue = thicknessValue;
        this.hairPoreResult = hairPoreResult;
        this.cuticleResult = cuticleResult;
        this.hairLossFrontPath = hairLossFrontPath;
        this.hairLossTemporalPath = hairLossTemporalPath;
        this.scalpStatusPath = scalpStatusPath;
        this.hairDensityPath = hairDensityPath;
        this.keratinPath = keratinPath;
        this.exposurePath = exposurePath;
        this.thicknessPath = thicknessPath;
        this.hairPorePath = hairPorePath;
        this.cuticlePath = cuticlePath;
        this.hairDensityMskPath = hairDensityMskPath;
        this.keratinMskPath = keratinMskPath;
        this.exposureMskPath = exposureMskPath;
        this.thicknessMskPath = thicknessMskPath;
        this.hairLossIndex = hairLossIndex;
        this.scalpStatusIndex = scalpStatusIndex;
        this.keratinIndex = keratinIndex;
        this.exposureIndex = exposureIndex;
        this.hairPoreIndex = hairPoreIndex;
        this.cuticleIndex = cuticleIndex;
    }

    public int getDiagId() {
        return diagId;
    }

    /**
     * The customer's id in the live database.
     */
    public int getUserId() {
        return userId;
    }

    /**
     * Epoch milliseconds.
     */
    public long getDiagDate() {
        return diagDate;
    }

    /**
     * Builds the JSON array the app stores for a hair diagnosis, one object per measured item in
     * the order HairLoss, ScalpStatus, HairDensity, KeratinOfScalp, ExposureOfScalp, HairThickness,
     * HairPoreStatus, Cuticle. As in SkinDiagnosisInfo, a result of 0 counts as not measured and
     * leaves the item out. Each object holds DisplayName, Name and Result, plus Index when one was
     * read, ExValue for HairDensity and HairThickness, and the image paths that item has:
     * HairLoss keeps the front view in ImagePath and the temporal view in ImagePath2, and items
     * with a diagnosis image keep it in DiagImagePath.
     *
     * The stored HairLoss Result is (type + 1) * 1000 + score, the form the result screens split
     * again. The import file keeps only the score, with the type as the first number of Index, so
     * it is put back together here: score 45 with Index "2,3" gives 3045. Without an Index the
     * score is stored as it is.
     */
    public String toJSonString() {
        JSONArray jsonArray = new JSONArray();

        if (hairLossResult != 0) {
            JSONObject object = new JSONObject();
            try {
                int result = hairLossResult;
                if (!TextUtils.isEmpty(hairLossIndex)) {
                    int type = Integer.parseInt(hairLossIndex.split(",")[0].trim());
                    result = (type + 1) * 1000 + hairLossResult;
                }
                object.put("DisplayName", mContext.getString(R.string.HairLossStatus));
                object.put("Name", "HairLoss");
                object.put("Result", result);
                putIndex(object, hairLossIndex);
                object.put("ImagePath", hairLossFrontPath);
                object.put("ImagePath2", hairLossTemporalPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (scalpStatusResult != 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.ScalpStatus));
                object.put("Name", "ScalpStatus");
                object.put("Result", scalpStatusResult);
                putIndex(object, scalpStatusIndex);
                object.put("ImagePath", scalpStatusPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (hairDensityResult != 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.HairDensity));
                object.put("Name", "HairDensity");
                object.put("Result", hairDensityResult);
                object.put("ExValue", hairDensityValue);
                object.put("ImagePath", hairDensityPath);
                object.put("DiagImagePath", hairDensityMskPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (keratinResult != 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.KeratinOfScalp));
                object.put("Name", "KeratinOfScalp");
                object.put("Result", keratinResult);
                putIndex(object, keratinIndex);
                object.put("ImagePath", keratinPath);
                object.put("DiagImagePath", keratinMskPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (exposureResult != 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.ExposureOfScalp));
                object.put("Name", "ExposureOfScalp");
                object.put("Result", exposureResult);
                putIndex(object, exposureIndex);
                object.put("ImagePath", exposurePath);
                object.put("DiagImagePath", exposureMskPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (thicknessResult != 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.HairThickness));
                object.put("Name", "HairThickness");
                object.put("Result", thicknessResult);
                object.put("ExValue", thicknessValue);
                object.put("ImagePath", thicknessPath);
                object.put("DiagImagePath", thicknessMskPath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (hairPoreResult != 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.HairPoreStatus));
                object.put("Name", "HairPoreStatus");
                object.put("Result", hairPoreResult);
                putIndex(object, hairPoreIndex);
                object.put("ImagePath", hairPorePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (cuticleResult != 0) {
            JSONObject object = new JSONObject();
            try {
                // The export file calls this item CuticleStatus; the app stores it as "Cuticle".
                object.put("DisplayName", mContext.getString(R.string.CuticleStatus));
                object.put("Name", "Cuticle");
                object.put("Result", cuticleResult);
                putIndex(object, cuticleIndex);
                object.put("ImagePath", cuticlePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        return jsonArray.toString();
    }

    /**
     * The import file reader gives "" for an absent Index, which is left out here.
     */
    private void putIndex(JSONObject object, String index) throws JSONException {
        if (!TextUtils.isEmpty(index)) {
            object.put("Index", index);
        }
    }
}
