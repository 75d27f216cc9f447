/*
 * Holds one skin diagnosis record for a user: its id, date, questionnaire text, ten integer
 * scores, and for eight of them the path of a source image and of a diagnosis image, plus an extra
 * radiance number. The constructor fills every field at once, and plain getters and setters expose
 * them, with the hemoglobin ones reading and writing sensitivityValue. toJSonString turns the
 * record into a JSON array with one object per measured item, using the Context only to look up
 * localized display names. A checked flag is kept alongside for selection and is not part of the
 * JSON.
 */
package com.talvatia.solutionist.artistry2.db;

import android.content.Context;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinDiagnosisInfo {
	private int diagId;
	private int userId;
	private long diagDate;
    /**
     * Questionnaire result, written to the JSON as is when it is non-empty.
     */
    private String questionValue;
	/**
	 * A score of 0 is treated as not measured: toJSonString skips that item.
	 */
	private int hydrationValue;
	private int elasticityValue;
	private int sebumUValue;
	private int sebumTValue;
	private int poreValue;
	private int melaninValue;
	private int radianceValue;
	private int acneValue;
	private int wrinkleValue;
	/**
	 * Stored under the sensitivity name but set and read through the hemoglobin parameter and
	 * accessors; the JSON lists it with Name Sensitivity and the Hemoglobin display string.
	 */
	private int sensitivityValue;//hemoglobin
    /**
     * Source image for each scored area, sent in the JSON as ImagePath.
     */
    private String sebumUImagePath;
    private String sebumTImagePath;
    private String poreImagePath;
    private String melaninImagePath;
    private String radianceImagePath;
    private String acneImagePath;
    private String wrinkleImagePath;
    private String hemoglobinImagePath;
    /**
     * Diagnosis image for each area, sent as DiagImagePath next to the matching source image.
     */
    private String sebumUDiagImagePath;
    private String sebumTDiagImagePath;
    private String poreDiagImagePath;
    private String melaninDiagImagePath;
    private String radianceDiagImagePath;
    private String acneDiagImagePath;
    private String wrinkleDiagImagePath;
    private String hemoglobinDiagImagePath;

    /**
     * Selection state kept only in memory; the constructor leaves it false and it is not written
     * to the JSON.
     */
    private boolean checked;
    /**
     * Used only by toJSonString to resolve display names, so it must still be a usable Context
     * when that runs.
     */
    private Context mContext;
    /**
     * Extra radiance figure, written as ExValue only on the radiance entry; the 0 default is
     * always overwritten by the constructor.
     */
    private double radianceExValue = 0d;

	/**
	 * Arguments map to fields in declaration order, with hemoglobinValue landing in
	 * sensitivityValue; because the many String paths share one type, a swapped pair still
	 * compiles, so callers must keep the order exact.
	 */
	public SkinDiagnosisInfo(Context context, int diagId, int userId, long diagDate,
			String question,
			int hydrationValue, int elasticityValue, int sebumUValue, int sebumTValue, int poreValue,
			int melaninValue, int radianceValue, int acneValue, int wrinkleValue,
			int hemoglobinValue,
            String sebumUImagePath, String sebumTImagePath, String poreImagePath,
            String melaninImagePath, String radianceImagePath, String acneImagePath, String wrinkleImagePath,
            String hemoglobinImagePath,
            String sebumUDiagImagePath, String sebumTDiagImagePath,  String poreDiagImagePath,
            String melaninDiagImagePath, String radianceDiagImagePath,  String acneDiagImagePath,
            String wrinkleDiagImagePath, String hemoglobinDiagImagePath, double radianceExValue) {
        mContext = context;
		this.diagId = diagId;
		this.userId = userId;
		this.diagDate = diagDate;
        this.questionValue = question;
		this.hydrationValue = hydrationValue;
		this.elasticityValue = elasticityValue;
		this.sebumUValue = sebumUValue;
		this.sebumTValue = sebumTValue;
		this.poreValue = poreValue;
		this.melaninValue = melaninValue;
		this.radianceValue = radianceValue;
		this.acneValue = acneValue;
		this.wrinkleValue = wrinkleValue;
		this.sensitivityValue = hemoglobinValue;
		this.sebumUImagePath = sebumUImagePath;
		this.sebumTImagePath = sebumTImagePath;
		this.poreImagePath = poreImagePath;
		this.melaninImagePath = melaninImagePath;
		this.radianceImagePath = radianceImagePath;
		this.acneImagePath = acneImagePath;
		this.wrinkleImagePath = wrinkleImagePath;
		this.hemoglobinImagePath = hemoglobinImagePath;
		this.sebumUDiagImagePath = sebumUDiagImagePath;
		this.sebumTDiagImagePath = sebumTDiagImagePath;
		this.poreDiagImagePath = poreDiagImagePath;
		this.melaninDiagImagePath = melaninDiagImagePath;
		this.radianceDiagImagePath = radianceDiagImagePath;
		this.acneDiagImagePath = acneDiagImagePath;
		this.wrinkleDiagImagePath = wrinkleDiagImagePath;
		this.hemoglobinDiagImagePath = hemoglobinDiagImagePath;
        this.radianceExValue = radianceExValue;
    }

    /**
     * Set from outside after construction; nothing in this class reads it.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getDiagId() {
		return diagId;
	}

	public void setDiagId(int diagId) {
		this.diagId = diagId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getDiagDate() {
		return diagDate;
	}

	public void setDiagDate(long diagDate) {
		this.diagDate = diagDate;
	}

    public String getQuestionValue() { return questionValue; }

    public void setQuestionValue(String questionValue) { this.questionValue = questionValue; }

	public int getHydrationValue() {
		return hydrationValue;
	}

	public void setHydrationValue(int hydrationValue) {
		this.hydrationValue = hydrationValue;
	}

	public int getElasticityValue() {
		return elasticityValue;
	}

	public void setElasticityValue(int elasticityValue) {
		this.elasticityValue = elasticityValue;
	}

	public int getSebumUValue() {
		return sebumUValue;
	}

	public void setSebumUValue(int sebumUValue) {
		this.sebumUValue = sebumUValue;
	}

	public int getSebumTValue() {
		return sebumTValue;
	}

	public void setSebumTValue(int sebumTValue) {
		this.sebumTValue = sebumTValue;
	}

	public int getPoreValue() {
		return poreValue;
	}

	public void setPoreValue(int poreValue) {
		this.poreValue = poreValue;
	}

	public void setRadianceValue(int radianceValue) {
		this.radianceValue = radianceValue;
	}
	public int getRadianceValue() {return radianceValue;}

    public int getMelaninValue() {
		return melaninValue;
	}

	public void setMelaninValue(int melaninValue) {
		this.melaninValue = melaninValue;
	}

	public int getAcneValue() {
		return acneValue;
	}

	public void setAcneValue(int acneValue) {
		this.acneValue = acneValue;
	}

	public int getWrinkleValue() {
		return wrinkleValue;
	}

	public void setWrinkleValue(int wrinkleValue) {
		this.wrinkleValue = wrinkleValue;
	}

	/**
	 * Reads sensitivityValue; there is no separate hemoglobin score.
	 */
	public int getHemoglobinValue() {
		return sensitivityValue;
	}

	public void setHemoglobinValue(int hemoglobinValue) {
		this.sensitivityValue = hemoglobinValue;
	}

	public String getSebumUImagePath() {
		return sebumUImagePath;
	}

	public void setSebumUImagePath(String sebumUImagePath) {
		this.sebumUImagePath = sebumUImagePath;
	}

	public String getSebumTImagePath() {
		return sebumTImagePath;
	}

	public void setSebumTImagePath(String sebumTImagePath) {
		this.sebumTImagePath = sebumTImagePath;
	}

	public String getPoreImagePath() {
		return poreImagePath;
	}

	public void setPoreImagePath(String poreImagePath) {
		this.poreImagePath = poreImagePath;
	}

	public String getMelaninImagePath() {
		return melaninImagePath;
	}

	public void setMelaninImagePath(String melaninImagePath) {
		this.melaninImagePath = melaninImagePath;
	}

	public String getRadianceImagePath() {
		return radianceImagePath;
	}

	public void setRadianceImagePath(String radianceImagePath) {
		this.radianceImagePath = radianceImagePath;
	}

	public String getAcneImagePath() {
		return acneImagePath;
	}

	public void setAcneImagePath(String acneImagePath) {
		this.acneImagePath = acneImagePath;
	}

	public String getWrinkleImagePath() {
		return wrinkleImagePath;
	}

	public void setWrinkleImagePath(String wrinkleImagePath) {
		this.wrinkleImagePath = wrinkleImagePath;
	}

	public String getHemoglobinImagePath() {
		return hemoglobinImagePath;
	}

	public void setHemoglobinImagePath(String hemoglobinImagePath) {
		this.hemoglobinImagePath = hemoglobinImagePath;
	}

	public String getSebumUDiagImagePath() {
		return sebumUDiagImagePath;
	}

	public void setSebumUDiagImagePath(String sebumUDiagImagePath) {
		this.sebumUDiagImagePath = sebumUDiagImagePath;
	}

	public String getSebumTDiagImagePath() {
		return sebumTDiagImagePath;
	}

	public void setSebumTDiagImagePath(String sebumTDiagImagePath) {
		this.sebumTDiagImagePath = sebumTDiagImagePath;
	}

	public String getPoreDiagImagePath() {
		return poreDiagImagePath;
	}

	public void setPoreDiagImagePath(String poreDiagImagePath) {
		this.poreDiagImagePath = poreDiagImagePath;
	}

	public String getMelaninDiagImagePath() {
		return melaninDiagImagePath;
	}

	public void setMelaninDiagImagePath(String melaninDiagImagePath) {
		this.melaninDiagImagePath = melaninDiagImagePath;
	}

	public String getRadianceDiagImagePath() {
		return radianceDiagImagePath;
	}

	public void setRadianceDiagImagePath(String radianceDiagImagePath) {
		this.radianceDiagImagePath = radianceDiagImagePath;
	}

	public String getAcneDiagImagePath() {
		return acneDiagImagePath;
	}

	public void setAcneDiagImagePath(String acneDiagImagePath) {
		this.acneDiagImagePath = acneDiagImagePath;
	}

	public String getWrinkleDiagImagePath() {
		return wrinkleDiagImagePath;
	}

	public void setWrinkleDiagImagePath(String wrinkleDiagImagePath) {
		this.wrinkleDiagImagePath = wrinkleDiagImagePath;
	}

	public String getHemoglobinDiagImagePath() {
		return hemoglobinDiagImagePath;
	}

	public void setHemoglobinDiagImagePath(String hemoglobinDiagImagePath) {
		this.hemoglobinDiagImagePath = hemoglobinDiagImagePath;
	}

    /**
     * Builds the array in a fixed order (Question, Hydration, Elasticity, Sebum_U, Sebum_T, Pore,
     * Melanin, Radiance, Trouble, Sensitivity), leaving out items whose score is 0 or whose
     * question text is null or empty. Each object carries DisplayName from resources, Result and a
     * fixed Name key, and the image-bearing items add ImagePath and DiagImagePath. With every
     * score 0 and no question the result is "[]".
     */
    public String toJSonString(){
        JSONArray jsonArray = new JSONArray();

        // TextUtils.isEmpty treats null and "" alike, so either one leaves the Question entry out.
        if (!TextUtils.isEmpty(questionValue)) {
            JSONObject tmp = new JSONObject();
            try {
                tmp.put("DisplayName", mContext.getString(R.string.Question));
                tmp.put("Result", questionValue);
                tmp.put("Name", "Question");
                // The entry is appended only after all its puts succeed; a JSONException drops
                // just this item, and the later items are still built.
                jsonArray.put(tmp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Hydration and elasticity have no images, so their objects carry only the three common
        // keys.
        if (hydrationValue != 0) {
            JSONObject tmp = new JSONObject();
            try {
                tmp.put("DisplayName", mContext.getString(R.string.Hydration));
                tmp.put("Result", hydrationValue);
                tmp.put("Name", "Hydration");
                jsonArray.put(tmp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (elasticityValue != 0) {
            JSONObject tmp = new JSONObject();
            try {
                tmp.put("DisplayName", mContext.getString(R.string.Elasticity));
                tmp.put("Result", elasticityValue);
                tmp.put("Name", "Elasticity");
                jsonArray.put(tmp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sebum U and T are emitted as a pair: if either score is non-zero, both objects are
        // added. For sebumUValue 0 and sebumTValue 5 the array gets Sebum_U with Result 0 followed
        // by Sebum_T with Result 5, both under the same Sebum display name.
        if (sebumUValue != 0 || sebumTValue != 0){
            JSONObject uObject = new JSONObject();
            try {
                uObject.put("DisplayName", mContext.getString(R.string.Sebum));
                uObject.put("Result", sebumUValue);
                uObject.put("Name", "Sebum_U");
                // JSONObject.put with a null value removes the key instead of storing null, so a
                // missing path leaves ImagePath or DiagImagePath absent from the object.
                uObject.put("ImagePath", sebumUImagePath);
                uObject.put("DiagImagePath", sebumUDiagImagePath);
                jsonArray.put(uObject);

                JSONObject tObject = new JSONObject();
                tObject.put("DisplayName", mContext.getString(R.string.Sebum));
                tObject.put("Result", sebumTValue);
                tObject.put("Name", "Sebum_T");
                tObject.put("ImagePath", sebumTImagePath);
                tObject.put("DiagImagePath", sebumTDiagImagePath);
                // A failure while building the U object skips the T object too, since both share
                // one try block.
                jsonArray.put(tObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (poreValue != 0){
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.Pore));
                object.put("Result", poreValue);
                object.put("Name", "Pore");
                object.put("ImagePath", poreImagePath);
                object.put("DiagImagePath", poreDiagImagePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // From here on the object is appended outside the try, so if a put throws, the object
            // is still added with whatever keys were set before the failure.
            jsonArray.put(object);
        }
        if (melaninValue != 0){
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.Melanin));
                object.put("Result", melaninValue);
                object.put("Name", "Melanin");
                object.put("ImagePath", melaninImagePath);
                object.put("DiagImagePath", melaninDiagImagePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (radianceValue != 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.Radiance));
                object.put("Result", radianceValue);
                object.put("Name", "Radiance");
                object.put("ImagePath", radianceImagePath);
                object.put("DiagImagePath", radianceDiagImagePath);
                // put with a double rejects NaN and infinite values with JSONException; the catch
                // logs it and the radiance entry is still appended without ExValue.
                object.put("ExValue", radianceExValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (acneValue != 0){
            JSONObject object = new JSONObject();
            try {
                // Acne is published under the Trouble name and display string.
                object.put("DisplayName", mContext.getString(R.string.Trouble));
                object.put("Result", acneValue);
                object.put("Name", "Trouble");
                object.put("ImagePath", acneImagePath);
                object.put("DiagImagePath", acneDiagImagePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (wrinkleValue != 0){
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.Wrinkle));
                object.put("Result", wrinkleValue);
                object.put("Name", "Wrinkle");
                object.put("ImagePath", wrinkleImagePath);
                object.put("DiagImagePath", wrinkleDiagImagePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        if (sensitivityValue != 0){
            JSONObject object = new JSONObject();
            try {
                object.put("DisplayName", mContext.getString(R.string.Hemoglobin));
                object.put("Result", sensitivityValue);
                // The Name key reads Sensitivity, while the display string and image paths come
                // from the hemoglobin resources and fields.
                object.put("Name", "Sensitivity");
                object.put("ImagePath", hemoglobinImagePath);
                object.put("DiagImagePath", hemoglobinDiagImagePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        // Callers receive the compact serialized text, not the JSONArray itself.
        return jsonArray.toString();
    }
}
