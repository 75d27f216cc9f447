/*
 * Builds the localized labels, rating texts, descriptions and Base64-encoded images for an
 * analysis result report, using values read from the SharedData singleton. Text comes from
 * getString, which looks up a string resource by name and falls back to the key itself. Rating and
 * description methods turn raw scores into levels 1 to 5 through SkinDefineData or HairConverter,
 * then pick a resource key for each band of levels. Image methods open a capture file or a
 * drawable, encode it with HtmlUtil and fall back to an empty placeholder drawable on failure.
 * Several hair methods parse "type,index" compare strings that SharedData stores.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.html.HtmlGenerator;
import com.talvatia.solutionist.artistry2.html.HtmlUtil;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The only instance state is the Context. Every result value is read from SharedData on each call,
 * so the output always reflects what the singleton holds at that moment.
 */
public class ResultUtil {
    /**
     * Used only by the log calls in getLevelDescriptionString.
     */
    private static final String TAG = "ResultUtil";
    /**
     * Supplies resources, the package name and drawables to every text and image lookup, so it
     * must be non-null before any of those methods is called.
     */
    private Context mContext = null;

    public ResultUtil(Context _context) {
        this.mContext = _context;

    }

    /**
     * Resolves a string resource from its name at run time rather than from a compiled R id. This
     * lets callers build keys by concatenation, such as "ScalpStatusOily" plus a number.
     */
    private String getString(String key) {
        String result = "";

        try {
            Resources resources = mContext.getResources();
            Log.v("STRING_UTIL", "key : " + key);
            // getIdentifier returns 0 when no string resource has this name. getString(0) then
            // throws Resources.NotFoundException, which the catch below handles.
            int resourceId = resources.getIdentifier(key, "string", mContext.getPackageName());
            result = resources.getString(resourceId);
            Log.v("STRING_UTIL", "result : " + result);
        } catch (Exception e) {
            Log.e("STRING_UTIL",e.toString(), e);
            // Returning the key means a missing resource shows up in the report as the raw key
            // text, for example "HydrationDry", rather than raising an error.
            result = key;
        }

        return result;
    }


    /**
     * The label getters pass fixed resource names through getString, so each one falls back to its
     * own key if the resource is absent.
     */
    public String getNameLabelTxt() {
        return getString("Name");
    }

    public String getAgeLabelTxt() {
        return getString("Age");
    }

    public String getGenderLabelTxt() {
        return getString("Gender");
    }

    public String getDateLabelTxt() {
        return getString("Date");
    }

    /**
     * Name and age come straight from the singleton with no formatting, and getUserAge returns the
     * same age value that the elasticity correction below uses.
     */
    public String getUserName() {
        return (SharedData.getInstance().getName());
    }

    public int getUserAge() {
        return SharedData.getInstance().getAgeValue();
    }

    /**
     * Returns null when getUserImageStream or the encoder throws. org.json's getString throws
     * JSONException when "profile_image_path" is absent, and that exception propagates up to the
     * catch here.
     */
    public String getUserImageBase64(JSONObject jsonObject) {
        InputStream inputStream = null;
        String encodedImage = null;

        try {
            inputStream = getUserImageStream(jsonObject);
            encodedImage = HtmlUtil.getImageToBase64(inputStream);
            if (inputStream != null) { inputStream.close(); }
        } catch (Exception ex) {
            Logger.getLogger(HtmlGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }

        return encodedImage;
    }

    /**
     * Prefers the profile image file named in the JSON and falls back to a gender-specific default
     * drawable. A non-null JSON object must contain the path key, or the JSONException escapes to
     * the caller.
     */
    private InputStream getUserImageStream(JSONObject jsonObject) throws Exception
    {
        InputStream inputStream = null;

        if( jsonObject != null )
        {
            String imgStr = jsonObject.getString("profile_image_path");
            if(!TextUtils.isEmpty(imgStr))
            {
                try
                {
                    // A failure to open the file is only printed. The stream stays null, which
                    // sends control into the default-avatar branch below.
                    inputStream = new FileInputStream(new File(imgStr));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        }

        if( inputStream == null )
        {
            // Only the exact value "gender_male" selects the male drawable. Any other gender
            // string selects the female one.
            if( SharedData.getInstance().getUserGender().equals("gender_male") )
            {
                inputStream = Utils.getStreamFromResource(mContext, R.drawable.user_info_male);
            }
            else
            {
                inputStream = Utils.getStreamFromResource(mContext, R.drawable.user_info_female);
            }
        }

        return inputStream;
    }

    /**
     * Matches exact decade values only. For example, 35 hits the default branch and yields the
     * "Age10" text, not "Age30".
     */
    public String getAgeString(int age) {
        String result = null;
        switch (age) {
            case 10:
                result = getString("Age10");
                break;

            case 20:
                result = getString("Age20");
                break;

            case 30:
                result = getString("Age30");
                break;

            case 40:
                result = getString("Age40");
                break;

            case 50:
                result = getString("Age50");
                break;

            case 60:
                result = getString("Age60");
                break;

            default:
                result = getString("Age10");
                break;
        }

        return result;
    }

    /**
     * Expects the compare string as "hairLossType,classIndex" and returns the second field. For
     * example, "1,3" gives 3, and a null or empty string gives 0. A value without a comma throws
     * ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
     */
    public int getHairLossClassIndex() {
        int index = 0;
        String text = SharedData.getInstance().getHairLossCompareIndex();
        if (TextUtils.isEmpty(text)) {
            return index;
        }
        String[] arrayTemp = text.split(",");

        return Integer.valueOf(arrayTemp[1]);
    }

    public String getHairLossClassTxt() {
        if (SharedData.getInstance().getHairLossResultValue() == 0) {
            return getString("None");
        }
        String classTxt = null;
        switch (getHairLossClassIndex()) {
            case 0: classTxt = "I"; break;
            case 1: classTxt = "II"; break;
            case 2: classTxt = "III"; break;
            case 3: classTxt = "IV"; break;
            case 4: classTxt = "V"; break;
            case 5: classTxt = "VI"; break;
            case 6: classTxt = "VII"; break;
        }
        return classTxt;

    }

    /**
     * Reads the stored hydration score. Zero or negative means no measurement yet and gives
     * "BeforeAnalysis".
     */
    public String getHydrationRatingText() {
        int hydrationValue = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");

        if (hydrationValue <= 0) {
            return getString("BeforeAnalysis");
        }
        StringBuilder sb = new StringBuilder();
        SkinDefineData define = new SkinDefineData();

        // SkinDefineData turns the score and skin type into a level. Levels 1 and 2 read as dry, 3
        // as normal, and 4 and 5 as moist. Any other level appends nothing, so the method returns
        // an empty string.
        int hydrationLevel = define.getHydrationLevel(hydrationValue, SharedData.getInstance().getSkinTypeValue(mContext));
        switch (hydrationLevel) {
            case 1:
            case 2:
                sb.append(getString("HydrationDry"));
                break;
            case 3:
                sb.append(getString("Normal"));
                break;

            case 4:
            case 5:
                sb.append(getString("HydrationMoist"));
                break;
        }

        return sb.toString();
    }

    /**
     * Rates elasticity after an age correction that lowers the score for older users before it is
     * banded into a level by getSkinLevel.
     */
    public String getElasticityRatingText() {
        // The factor falls by 2 per year of age. For example, age 30 gives 170 - 60 = 110, and age
        // 60 gives 50. It reaches 0 at age 85 and turns negative above that.
        int ageCorr = 170 - SharedData.getInstance().getAgeValue() * 2;
        int ageCorrVal;
        int elasticityValue = SharedData.getInstance().getResultValueInt("MODE_ELASTICITY");

        if (elasticityValue <= 0) {
            return getString("BeforeAnalysis");
        }
        SkinDefineData define = new SkinDefineData();

        // For example, a score of 60 at age 30 gives 60 × 1.10 × 0.85 = 56.1, which the int cast
        // truncates to 56. At age 85 the corrected value is always 0.
        ageCorrVal = (int)(( elasticityValue * (ageCorr/100.0) ) * 0.85);

        StringBuilder sb = new StringBuilder();
        int level = define.getSkinLevel("MODE_ELASTICITY", ageCorrVal, SharedData.getInstance().getSkinTypeValue(mContext));
        switch (level) {
            case 1:
            case 2:
                sb.append(getString("ElasticityLow"));
                break;
            case 3:
                sb.append(getString("Normal"));
                break;

            case 4:
            case 5:
                sb.append(getString("ElasticityHigh"));
                break;
        }

        return sb.toString();
    }

    /**
     * Joins a hydration rating and an elasticity rating with " / ", both computed from the
     * supplied value. The elasticity half passes that value through the same age correction that
     * getElasticityRatingText applies.
     */
    public String getHydrationRatingText(int hydrationValue) {
        if (hydrationValue <= 0) {
            return getString("BeforeAnalysis");
        }
        StringBuilder sb = new StringBuilder();
        SkinDefineData define = new SkinDefineData();

        int hydrationLevel = define.getHydrationLevel(hydrationValue, SharedData.getInstance().getSkinTypeValue(mContext));
        switch (hydrationLevel) {
            case 1:
            case 2:
                sb.append(getString("HydrationDry"));
                break;

            case 3:
                sb.append(getString("Normal"));
                break;

            case 4:
            case 5:
                sb.append(getString("HydrationMoist"));
                break;
        }

        // The separator is appended unconditionally. If either level falls outside 1 to 5, that
        // side of the " / " is left empty.
        sb.append(" / ");

        int ageCorr = 170 - SharedData.getInstance().getAgeValue() * 2;
        int ageCorrVal;
        ageCorrVal = (int)(( hydrationValue * (ageCorr/100.0) ) * 0.85);
        int elaslevel = define.getSkinLevel("MODE_ELASTICITY", ageCorrVal, SharedData.getInstance().getSkinTypeValue(mContext));
        switch (elaslevel) {
            case 1:
            case 2:
                sb.append(getString("ElasticityLow"));
                break;

            case 3:
                sb.append(getString("Normal"));
                break;

            case 4:
            case 5:
                sb.append(getString("ElasticityHigh"));
                break;
        }

        return sb.toString();
    }

    /**
     * Produces two sentences separated by a newline: one chosen by hydration level and one by the
     * age-corrected elasticity level. Both use the same 1–2, 3 and 4–5 banding as the rating
     * methods.
     */
    public String getHydrationElasticityResultDescription() {
        int hydrationValue = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
        int level;
        StringBuilder sb = new StringBuilder();
        SkinDefineData define = new SkinDefineData();
        // The level is computed before the zero check, but the check only catches exactly 0.
        // Negative scores still go through both lookups, unlike the rating methods, which test <=
        // 0.
        level = define.getHydrationLevel(hydrationValue, SharedData.getInstance().getSkinTypeValue(mContext));
        if(hydrationValue == 0) {
            return getString("ResultMoistureDefault");
        }

        switch (level) {
            case 1:
            case 2:
                sb.append(getString("HydrationResult1"));
                break;

            case 3:
                sb.append(getString("HydrationResult2"));
                break;

            case 4:
            case 5:
                sb.append(getString("HydrationResult3"));
                break;
        }

        int ageCorr = 170 - SharedData.getInstance().getAgeValue() * 2;
        int ageCorrVal;
        // Same age correction as in getElasticityRatingText, applied to the elasticity value.
        ageCorrVal = (int)(( SharedData.getInstance().getResultValueInt("MODE_ELASTICITY") * (ageCorr/100.0) ) * 0.85);
        int elaslevel = define.getSkinLevel("MODE_ELASTICITY", ageCorrVal, SharedData.getInstance().getSkinTypeValue(mContext));

        // The newline puts the hydration and elasticity sentences on separate lines. It is
        // appended even when the hydration level matched no case.
        sb.append("\n");

        switch (elaslevel) {
            case 1:
            case 2:
                sb.append(getString("ElasticityResult1"));
                break;

            case 3:
                sb.append(getString("ElasticityResult2"));
                break;

            case 4:
            case 5:
                sb.append(getString("ElasticityResult3"));
                break;
        }
        return sb.toString();
    }

    /**
     * Same as the no-argument form, with the hydration value supplied by the caller; the
     * elasticity line is derived from it.
     */
    public String getHydrationElasticityResultDescription(int hydrationValue) {
        // The level lookup runs before the zero test, as in the no-argument form. A supplied value
        // of 0 returns "ResultMoistureDefault" without building either sentence.
        int level;
        StringBuilder sb = new StringBuilder();
        SkinDefineData define = new SkinDefineData();
        level = define.getHydrationLevel(hydrationValue, SharedData.getInstance().getSkinTypeValue(mContext));
        if(hydrationValue == 0) {
            return getString("ResultMoistureDefault");
        }

        switch (level) {
            case 1:
            case 2:
                sb.append(getString("HydrationResult1"));
                break;

            case 3:
                sb.append(getString("HydrationResult2"));
                break;

            case 4:
            case 5:
                sb.append(getString("HydrationResult3"));
                break;
        }

        int ageCorr = 170 - SharedData.getInstance().getAgeValue() * 2;
        int ageCorrVal;
        ageCorrVal = (int)(( hydrationValue * (ageCorr/100.0) ) * 0.85);
        int elaslevel = define.getSkinLevel("MODE_ELASTICITY", ageCorrVal, SharedData.getInstance().getSkinTypeValue(mContext));

        sb.append("\n");

        switch (elaslevel) {
            case 1:
            case 2:
                sb.append(getString("ElasticityResult1"));
                break;

            case 3:
                sb.append(getString("ElasticityResult2"));
                break;

            case 4:
            case 5:
                sb.append(getString("ElasticityResult3"));
                break;
        }
        return sb.toString();
    }


    /**
     * Hydration-only version of the combined description. It uses the same zero default and the
     * same three result keys, with no elasticity line.
     */
    public String getHydrationResultDescription() {
        int hydrationValue = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
        int level;
        StringBuilder sb = new StringBuilder();
        SkinDefineData define = new SkinDefineData();
        level = define.getHydrationLevel(hydrationValue, SharedData.getInstance().getSkinTypeValue(mContext));
        if(hydrationValue == 0) {
            return getString("ResultMoistureDefault");
        }

        switch (level) {
            case 1:
            case 2:
                sb.append(getString("HydrationResult1"));
                break;

            case 3:
                sb.append(getString("HydrationResult2"));
                break;

            case 4:
            case 5:
                sb.append(getString("HydrationResult3"));
                break;
        }

        return sb.toString();
    }

    /**
     * A zero elasticity score returns an empty string, whereas the hydration description returns a
     * default sentence. Callers that concatenate the two should expect that difference.
     */
    public String getElasticityResultDescription() {
        int ageCorr = 170 - SharedData.getInstance().getAgeValue() * 2;
        int ageCorrVal;
        int elasticityValue = SharedData.getInstance().getResultValueInt("MODE_ELASTICITY");
        int elaslevel;
        if(elasticityValue == 0) {
            return "";
        }

        SkinDefineData define = new SkinDefineData();

        // Same age-corrected value as getElasticityRatingText, so the description and the rating
        // always fall in the same level band.
        ageCorrVal = (int)(( elasticityValue * (ageCorr/100.0) ) * 0.85);
        elaslevel = define.getSkinLevel("MODE_ELASTICITY", ageCorrVal, SharedData.getInstance().getSkinTypeValue(mContext));

        StringBuilder sb = new StringBuilder();

        switch (elaslevel) {
            case 1:
            case 2:
                sb.append(getString("ElasticityResult1"));
                break;

            case 3:
                sb.append(getString("ElasticityResult2"));
                break;

            case 4:
            case 5:
                sb.append(getString("ElasticityResult3"));
                break;
        }


        return sb.toString();
    }

    /**
     * Builds text of the form "<type> | <Class label> <numeral> (<class description>)" from the
     * "type,class" compare string. An empty string returns "". Any parse or enum-index exception
     * is caught and logged, and the method still returns "" because result is only assigned at the
     * end.
     */
    public String getHairLossTypeTxt() {
        String result = "";
        try {
            String compareIndexString = SharedData.getInstance().getHairLossCompareIndex();

            String[] arrayTemp = null;
            int hairLossType;
            int classIndex;
            if (TextUtils.isEmpty(compareIndexString)) {
                return result;
            }
            arrayTemp = compareIndexString.split(",");
            hairLossType = Integer.valueOf(arrayTemp[0]);
            classIndex = Integer.valueOf(arrayTemp[1]);

            StringBuilder builder = new StringBuilder();
            // The first field is an ordinal into HairLossType.values(). The stored strings
            // therefore depend on the enum's declaration order, and an index past the last
            // constant throws ArrayIndexOutOfBoundsException, which the catch absorbs.
            switch (ResultStringUtil.HairLossType.values()[hairLossType]) {
                case U_TYPE:
                    builder.append(getString("HairTypeU"));
                    break;

                case O_TYPE:
                    builder.append(getString("HairTypeO"));
                    break;

                case M_TYPE:
                    builder.append(getString("HairTypeM"));
                    break;

                case COMPLEX_TYPE:
                    builder.append(getString("HairTypeComplex"));
                    break;

                case WOMAN_TYPE:
                    builder.append(getString("HairTypeWoman"));
                    break;
            }
            builder.append(" | ");
            // The "Class" label uses the compiled R.string id directly instead of the name-based
            // getString, so it has no key fallback.
            builder.append(mContext.getString(R.string.Class) + " ");
            // getHairLossClassTxt re-reads SharedData. When the hair-loss result value is zero, it
            // inserts the "None" text instead of a numeral even though the compare string is set.
            builder.append(getHairLossClassTxt());
            builder.append(" (");
            // Adding 1 turns the 0-based class index into the 1-based key suffix, so class index 0
            // selects "Class1Desc" and 6 selects "Class7Desc". Other values append nothing between
            // the parentheses.
            switch (classIndex + 1) {
                case 1:
                    builder.append(getString("Class1Desc"));
                    break;

                case 2:
                    builder.append(getString("Class2Desc"));
                    break;

                case 3:
                    builder.append(getString("Class3Desc"));
                    break;

                case 4:
                    builder.append(getString("Class4Desc"));
                    break;

                case 5:
                    builder.append(getString("Class5Desc"));
                    break;

                case 6:
                    builder.append(getString("Class6Desc"));
                    break;

                case 7:
                    builder.append(getString("Class7Desc"));
                    break;
            }
            builder.append(")");
            result = builder.toString();
        } catch (Exception ex) {
            Log.v("HR", ex.toString(), ex);
        }


        return result;
    }

    /**
     * A zero hair-loss result value gives the default text. Otherwise getLevelHairLoss turns the
     * class into a level from 1 to 5, and that level picks one of five description keys.
     */
    public String getHairLossDescriptionResultText() {
        if (SharedData.getInstance().getHairLossResultValue() == 0) {
            return getString("HairLossDefault");
        }

        int level = getLevelHairLoss();

        StringBuilder sb = new StringBuilder();
        switch (level) {
            case 1:
                sb.append(getString("HairLossLevel1"));
                break;

            case 2:
                sb.append(getString("HairLossLevel2"));
                break;

            case 3:
                sb.append(getString("HairLossLevel3"));
                break;

            case 4:
                sb.append(getString("HairLossLevel4"));
                break;

            case 5:
                sb.append(getString("HairLossLevel5"));
                break;
        }
        // Level 0, from an empty compare string or a class index outside 0 to 6, matches no case,
        // so this logs and returns an empty string.
        Log.v("HL", "des, level : " + level + ", sb : " + sb.toString());
        return sb.toString();
    }

    /**
     * Inverts the class scale. Class index 0 (numeral I) becomes level 5, and index 6 (VII)
     * becomes level 1, with indexes 2–3 and 4–5 sharing levels 3 and 2. An empty string or an
     * unmatched index gives 0.
     */
    private int getLevelHairLoss() {
        int level = 0;
        String compareIndexString = SharedData.getInstance().getHairLossCompareIndex();

        if(TextUtils.isEmpty(compareIndexString)) {
            return 0;
        }

        String[] arrayTemp = compareIndexString.split(",");
        Log.v("HL", "0 : " + arrayTemp[0] + ", 1 : " + arrayTemp[1]);
        int classIndex = Integer.valueOf(arrayTemp[1]);

        switch (classIndex) {
            case 0: level = 5; break;
            case 1: level = 4; break;
            case 2:
            case 3: level = 3; break;
            case 4:
            case 5: level = 2; break;
            case 6: level = 1; break;
        }

        return level;
    }

    /**
     * Produces the seven class icon file names for one hair-loss type. For example, U_TYPE gives
     * "loss_tu_1_icon.png" through "loss_tu_7_icon.png", and the list index i-1 corresponds to
     * class i.
     */
    public ArrayList<String> getImageNameArray(ResultStringUtil.HairLossType hairLossType) {
        ArrayList<String> result = new ArrayList<String>();
        String format = null;
        switch (hairLossType) {
            case U_TYPE:
                format = "loss_tu_%d_icon.png";
                break;

            case O_TYPE:
                format = "loss_to_%d_icon.png";
                break;

            case M_TYPE:
                format = "loss_tm_%d_icon.png";
                break;

            case WOMAN_TYPE:
                format = "loss_tw_%d_icon.png";
                break;

            case COMPLEX_TYPE:
                format = "loss_tc_%d_icon.png";
                break;
        }

        for (int i = 1 ; i <= 7 ; i++) {
            result.add(String.format(format, i));
        }
        return result;
    }

    /**
     * Converts the stored extended density result to its decimal string with no formatting.
     */
    public String getHairDensityExtValue() {
        return String.valueOf(SharedData.getInstance().getHairDensityExtResultValue());
    }

    public int getHairDensityValue()
    {
        return SharedData.getInstance().getHairDensityValue();
    }

    /**
     * Both locals read the same getter. The first decides the zero default, and the second is
     * converted to a level by HairConverter. Levels outside 1 to 5 leave the result null.
     */
    public String getHairDensityDescriptionResultText() {
        String descriptionText = null;
        int hairDensityValue = getHairDensityValue();
        int value = SharedData.getInstance().getHairDensityValue();
        if (hairDensityValue == 0) {
            return getString("HairDensityDefault");
        }

        int level = HairConverter.getLevelFromScore(value);

        switch(level) {
            case 1:
            case 2:
                descriptionText = getString("HairDensityIntensiveCare");
                break;

            case 3:
                descriptionText = getString("HairDensityCareNeeded");
                break;

            case 4:
            case 5:
                descriptionText = getString("HairDensityGood");
                break;
        }

        return descriptionText;
    }

    /**
     * Encodes the original capture image for a measurement mode. Mode names are matched
     * case-insensitively and translated into the keys that Define.getOrgFile expects, for example
     * "MODE_SKIN_HEMOGLOBIN" to "Sensitivity" and "MODE_SKIN_ACNE" to "Trouble".
     */
    public String getOrgImageBase64(String _modeName) {
        String encodeString = null;

        InputStream inputStream = null;
        try {
            File file = null;
            if (_modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_U")) {
                file = new File(Define.getOrgFile("Sebum_U"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_T")) {
                file = new File(Define.getOrgFile("Sebum_T"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_MELANIN")) {
                file = new File(Define.getOrgFile("Melanin"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_RADIANCE")) {
                file = new File(Define.getOrgFile("Radiance"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_ACNE")) {
                file = new File(Define.getOrgFile("Trouble"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_WRINKLE")) {
                file = new File(Define.getOrgFile("Wrinkle"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_PORE")) {
                file = new File(Define.getOrgFile("Pore"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_HEMOGLOBIN")) {
                file = new File(Define.getOrgFile("Sensitivity"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
                file = new File(Define.getOrgFile("ScalpStatus"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_DENSITY")) {
                file = new File(Define.getOrgFile("Density"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                file = new File(Define.getOrgFile("KeratinOfScalp"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                file = new File(Define.getOrgFile("ExposureOfScalp"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_THICKNESS")) {
                file = new File(Define.getOrgFile("Thickness"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
                file = new File(Define.getOrgFile("HairPore"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {
                file = new File(Define.getOrgFile("HairLoss_front"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {
                file = new File(Define.getOrgFile("HairLoss_temporal"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
                file = new File(Define.getOrgFile("Cuticle"));
                inputStream = new FileInputStream(file);
            }
            // When no mode matches, the stream is still null and is passed to the encoder as is.
            encodeString = HtmlUtil.getImageToBase64(inputStream);
        } catch (Exception ex) {
            // Any failure, such as FileNotFoundException when the capture was never saved,
            // replaces the image with the empty_img drawable. If that fallback also throws an
            // IOException, the method returns null.
            ex.printStackTrace();
            try {
                inputStream = Utils.getStreamFromResource(mContext, R.drawable.empty_img);
                encodeString = HtmlUtil.getImageToBase64(inputStream);
            } catch (IOException ex1) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } finally {
            // Closes whichever stream was assigned last: the file stream on success, or the
            // placeholder stream after the fallback.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        return encodeString;
    }

    /**
     * Opens the reference sample image that matches the stored compare result for a hair mode.
     * Each mode reads its own "type,subtype" string from SharedData, and a null string returns a
     * null stream.
     */
    private InputStream getCompareImage(String modeName) {
        InputStream inputStream = null;
        String compareImageName = null;
        String compareIndexString = null;
        String[] arrayTemp = null;
        int statusType = 0;
        int statusSubType = 0;
        int hairLossType;
        int classIndex;

        if (modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
            compareIndexString = SharedData.getInstance().getScalpStatusCompareIndex();
            // Only null is checked. An empty string reaches Integer.valueOf and throws
            // NumberFormatException, which getCompareImageBase64, the caller, catches.
            if (compareIndexString == null) {
                return inputStream;
            }
            arrayTemp = compareIndexString.split(",");
            statusType = Integer.valueOf(arrayTemp[0]);
            statusSubType = Integer.valueOf(arrayTemp[1]);
            compareImageName = getCompareImageName(modeName, statusType, statusSubType);
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
            compareIndexString = SharedData.getInstance().getHairPoreCompareIndex();
            if (compareIndexString == null) {
                return inputStream;
            }
            arrayTemp = compareIndexString.split(",");
            statusType = Integer.valueOf(arrayTemp[0]);
            statusSubType = Integer.valueOf(arrayTemp[1]);
            compareImageName = getCompareImageName(modeName, statusType, statusSubType);
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
            compareIndexString = SharedData.getInstance().getKeratinOfScalpComapreIndex();
            if (compareIndexString == null) {
                return inputStream;
            }
            arrayTemp = compareIndexString.split(",");
            statusType = Integer.valueOf(arrayTemp[0]);
            statusSubType = Integer.valueOf(arrayTemp[1]);
            compareImageName = getCompareImageName(modeName, statusType, statusSubType);
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            compareIndexString = SharedData.getInstance().getExposureOfScalpCompareIndex();
            if (compareIndexString == null) {
                return inputStream;
            }
            arrayTemp = compareIndexString.split(",");
            statusType = Integer.valueOf(arrayTemp[0]);
            statusSubType = Integer.valueOf(arrayTemp[1]);
            compareImageName = getCompareImageName(modeName, statusType, statusSubType);
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {
            compareIndexString = SharedData.getInstance().getHairLossCompareIndex();
            if (compareIndexString == null) {
                return inputStream;
            }

            arrayTemp = compareIndexString.split(",");
            hairLossType = Integer.valueOf(arrayTemp[0]);
            // Adding 1 makes the class number in the guide file name 1-based, so a stored class
            // index of 3 with U_TYPE and the front view resolves to "loss_tu_4_front.png".
            classIndex = Integer.valueOf(arrayTemp[1]) + 1;
            compareImageName = getHairLossGuideImageName(ResultStringUtil.HairLossType.values()[hairLossType], classIndex, true);
            inputStream = Utils.getStreamFromResourceName(mContext, compareImageName);
            return inputStream;
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {
            compareIndexString = SharedData.getInstance().getHairLossCompareIndex();
            if (compareIndexString == null) {
                return inputStream;
            }

            arrayTemp = compareIndexString.split(",");
            hairLossType = Integer.valueOf(arrayTemp[0]);
            classIndex = Integer.valueOf(arrayTemp[1]) + 1;
            compareImageName = getHairLossGuideImageName(ResultStringUtil.HairLossType.values()[hairLossType], classIndex, false);
            inputStream = Utils.getStreamFromResourceName(mContext, compareImageName);
            return inputStream;
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
            compareIndexString = SharedData.getInstance().getCuticleStatusCompareIndex();
            if (compareIndexString == null) {
                return inputStream;
            }
            arrayTemp = compareIndexString.split(",");
            int cuticleStatusType = Integer.valueOf(arrayTemp[0]);
            // The subtype gets its +1 here because getCompareImageNameCuticle uses the number as
            // given. getCompareImageName, by contrast, adds 1 itself, so the other modes pass raw
            // values.
            int cuticleStatusSubType = Integer.valueOf(arrayTemp[1]) + 1;
            compareImageName = getCompareImageNameCuticle(ResultStringUtil.CompareStatusTypeCuticle.values()[cuticleStatusType], cuticleStatusSubType);
            inputStream = Utils.getStreamFromResourceName(mContext, compareImageName);
            return inputStream;
        } else {
            // unknown modes fall back to the first scalp status sample
            compareImageName = getCompareImageName(modeName, statusType, statusSubType);
        }

        inputStream = Utils.getStreamFromResourceName(mContext, compareImageName);

        return inputStream;
    }

    /**
     * Only the keratin and exposure modes load a compare image. For every other mode the stream
     * stays null and is passed to the encoder unchanged.
     */
    public String getCompareImageBase64(String _modeName) {
        String encodeString = null;
        InputStream inputStream = null;
        try {
            if (_modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                inputStream = getCompareImage(_modeName);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                inputStream = getCompareImage(_modeName);
            }
            encodeString = HtmlUtil.getImageToBase64(inputStream);
        } catch (Exception ex) {
            Log.e("CON", ex.toString(), ex);
            try {
                encodeString = HtmlUtil.getImageToBase64(inputStream);
            } catch (IOException ex1) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return encodeString;
    }


    /**
     * Encodes the diagnosis result image for a mode using the same case-insensitive mode-to-key
     * mapping as getOrgImageBase64, but through Define.getDiagFile.
     */
    public String getDiagImageBase64(String _modeName) {
        String encodeString = null;
        InputStream inputStream = null;
        try {
            File file = null;
            Log.v("CUTI", "modeName : " + _modeName);
            // Hydration and elasticity have no per-mode key. They read fixed graph capture files
            // from Define, so those graphs must be captured to disk before this is called.
            if (_modeName.equalsIgnoreCase("MODE_SKIN_HYDRATION")) {
                file = new File(Define.HYDRATION_GRAPH_CAPTURE_FILE);
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_ELASTICITY")) {
                file = new File(Define.ELASTICITY_GRAPH_CAPTURE_FILE);
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_U")) {
                file = new File(Define.getDiagFile("Sebum_U"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_SEBUM_T")) {
                file = new File(Define.getDiagFile("Sebum_T"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_MELANIN")) {
                file = new File(Define.getDiagFile("Melanin"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_RADIANCE")) {
                file = new File(Define.getDiagFile("Radiance"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_ACNE")) {
                file = new File(Define.getDiagFile("Trouble"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_WRINKLE")) {
                file = new File(Define.getDiagFile("Wrinkle"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_PORE")) {
                file = new File(Define.getDiagFile("Pore"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_SKIN_HEMOGLOBIN")) {
                file = new File(Define.getDiagFile("Sensitivity"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_SCALP_STATUS")) {
                file = new File(Define.getDiagFile("ScalpStatus"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_DENSITY")) {
                file = new File(Define.getDiagFile("Density"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
                file = new File(Define.getDiagFile("KeratinOfScalp"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                file = new File(Define.getDiagFile("ExposureOfScalp"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_THICKNESS")) {
                file = new File(Define.getDiagFile("Thickness"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
                file = new File(Define.getDiagFile("HairPore"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_LOSS_FRONT")) {
                file = new File(Define.getDiagFile("HairLoss_front"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_LOSS_TEMPORAL")) {
                file = new File(Define.getDiagFile("HairLoss_temporal"));
                inputStream = new FileInputStream(file);
            } else if (_modeName.equalsIgnoreCase("MODE_HAIR_CUTICLE_STATUS")) {
                // The cuticle branch logs the resolved path and whether the file exists before
                // opening it. A missing file throws FileNotFoundException and ends in the
                // empty_img placeholder.
                String path = Define.getDiagFile("Cuticle");
                Log.v("CUTI", "in curicle, dir : " + path);
                File curiFil = new File(path);
                Log.v("CUTI", "curiFil.ex : " + curiFil.exists());
                inputStream = new FileInputStream(curiFil);
            }
            encodeString = HtmlUtil.getImageToBase64(inputStream);
        } catch (Exception ex) {
            Log.e("CUTI", ex.toString(), ex);
            try {
                inputStream = Utils.getStreamFromResource(mContext, R.drawable.empty_img);
                encodeString = HtmlUtil.getImageToBase64(inputStream);
            } catch (IOException ex1) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex1);
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(ResultUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return encodeString;
    }


    /**
     * Uses the same three bands as the rating methods: levels 1 and 2 need intensive care, 3 needs
     * care, and 4 and 5 are good. Any other level returns null.
     */
    public String getLevelString(int level) {
        String result = null;
        switch (level) {
            case 1:
            case 2:
                result = getString("LevelIntensiveCare");
                break;

            case 3:
                result = getString("LevelCareNeeded");
                break;

            case 4:
            case 5:
                result = getString("LevelGood");
                break;
        }

        return result;
    }

    /**
     * Selects a description string by mode. Most modes use the 1–5 level, while scalp status, hair
     * pore status and cuticle use the compare type and subtype instead and ignore the level.
     */
    public String getLevelDescriptionString(String modeName, int level, int compareStatusType, int compareStatusSubType) {
        String descStr = null;

        Log.e(TAG, "mode:" + modeName);
        Log.e(TAG, "level:" + level);
        Log.e(TAG, "compareTypeIndex:" + compareStatusType);

        // Mode names are compared case-sensitively and use short forms such as "MODE_WRINKLE" and
        // "MODE_HAIR_CUTICLE", not the "MODE_SKIN_WRINKLE" or "MODE_HAIR_CUTICLE_STATUS" names
        // that the image methods accept. Unmatched modes or levels return null.
        if (modeName.equals("MODE_WRINKLE")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("WrinkleResult1");
                    break;

                case 3:
                    descStr = getString("WrinkleResult2");
                    break;

                case 4:
                case 5:
                    descStr = getString("WrinkleResult3");
                    break;
            }
        } else if (modeName.equals("MODE_PORE")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("PoreResult1");
                    break;

                case 3:
                    descStr = getString("PoreResult2");
                    break;

                case 4:
                case 5:
                    descStr = getString("PoreResult3");
                    break;
            }
        } else if (modeName.equals("MODE_MELANIN")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("MelaninResult1");
                    break;

                case 3:
                    descStr = getString("MelaninResult2");
                    break;

                case 4:
                case 5:
                    descStr = getString("MelaninResult3");
                    break;
            }

        } else if (modeName.equals("MODE_RADIANCE")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("RadianceBad");
                    break;

                case 3:
                    descStr = getString("RadianceNormal");
                    break;

                case 4:
                case 5:
                    descStr = getString("RadianceGood");
                    break;
            }
        } else if (modeName.equals("MODE_TROUBLE")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("AcneResult1");
                    break;

                case 3:
                    descStr = getString("AcneResult2");
                    break;

                case 4:
                case 5:
                    descStr = getString("AcneResult3");
                    break;
            }
        } else if (modeName.equals("MODE_SENSITIVITY")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("HemoglobinResult1");
                    break;

                case 3:
                    descStr = getString("HemoglobinResult2");
                    break;

                case 4:
                case 5:
                    descStr = getString("HemoglobinResult3");
                    break;
            }
        } else if (modeName.equals("MODE_HAIR_SCALP_STATUS")) {
            Log.v("STRING_UTIL", "compareSubTypeIndex : " + compareStatusSubType);
            // The key is built from a status prefix plus the 1-based subtype. For example, type 1
            // with subtype 0 looks up "ScalpStatusOily1", and a key with no resource comes back as
            // the key text itself.
            switch (compareStatusType) {
                case 0:
                    descStr = getString("ScalpStatusGood" + (compareStatusSubType + 1));
                    break;

                case 1:
                    descStr = getString("ScalpStatusOily" + (compareStatusSubType + 1));
                    break;

                case 2:
                    descStr = getString("ScalpStatusSensitivity" + (compareStatusSubType + 1));
                    break;

                case 3:
                    descStr = getString("ScalpStatusDry" + (compareStatusSubType + 1));
                    break;

                case 4:
                    descStr = getString("ScalpStatusDandruff" + (compareStatusSubType + 1));
                    break;

                case 5:
                    descStr = getString("ScalpStatusSeborrhea" + (compareStatusSubType + 1));
                    break;

                case 6:
                    descStr = getString("ScalpStatusInflammation" + (compareStatusSubType + 1));
                    break;

                case 7:
                    descStr = getString("ScalpStatusHairLoss" + (compareStatusSubType + 1));
                    break;
            }
        } else if (modeName.equals("MODE_HAIR_DENSITY")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("HairDensityIntensiveCare");
                    break;

                case 3:
                    descStr = getString("HairDensityCareNeeded");
                    break;

                case 4:
                case 5:
                    descStr = getString("HairDensityGood");
                    break;
            }
        } else if (modeName.equals("MODE_HAIR_KERATIN_OF_SCALP")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("KeratinOfScalpIntensiveCare");
                    break;

                case 3:
                    descStr = getString("KeratinOfScalpCareNeeded");
                    break;

                case 4:
                case 5:
                    descStr = getString("KeratinOfScalpGood");
                    break;
            }
        } else if (modeName.equals("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("ExposureOfScalpIntensiveCare");
                    break;

                case 3:
                    descStr = getString("ExposureOfScalpCareNeeded");
                    break;

                case 4:
                case 5:
                    descStr = getString("ExposureOfScalpGood");
                    break;
            }
        } else if (modeName.equals("MODE_HAIR_THICKNESS")) {
            switch (level) {
                case 1:
                case 2:
                    descStr = getString("HairThicknessIntensiveCare");
                    break;

                case 3:
                    descStr = getString("HairThicknessCareNeeded");
                    break;

                case 4:
                case 5:
                    descStr = getString("HairThicknessGood");
                    break;
            }
        } else if (modeName.equals("MODE_HAIR_PORE_STATUS")) {
            Log.v("MRES", "result util, compreSubTypeIndex : " + compareStatusSubType);
            // Same key scheme as the scalp status branch. For example, type 3 with subtype 2 looks
            // up "HairPoreStatusDry3", and types outside 0 to 7 leave the result null.
            switch (compareStatusType) {
                case 0:
                    descStr = getString("HairPoreStatusGood" + (compareStatusSubType + 1));
                    break;

                case 1:
                    descStr = getString("HairPoreStatusOily" + (compareStatusSubType + 1));
                    break;

                case 2:
                    descStr = getString("HairPoreStatusSensitivity" + (compareStatusSubType + 1));
                    break;

                case 3:
                    descStr = getString("HairPoreStatusDry" + (compareStatusSubType + 1));
                    break;

                case 4:
                    descStr = getString("HairPoreStatusDandruff" + (compareStatusSubType + 1));
                    break;

                case 5:
                    descStr = getString("HairPoreStatusSeborrhea" + (compareStatusSubType + 1));
                    break;

                case 6:
                    descStr = getString("HairPoreStatusInflammation" + (compareStatusSubType + 1));
                    break;

                case 7:
                    descStr = getString("HairPoreStatusHairLoss" + (compareStatusSubType + 1));
                    break;
            }
        }
        else if(modeName.equals("MODE_HAIR_CUTICLE")) {
            // Type 0 uses a single key with no subtype. Other types pre-increment both parameters
            // into a 1-based pair, so type 2 with subtype 0 becomes "CuticleStatusResult3_1". The
            // increments change only the local copies.
            if(compareStatusType == 0) {
                descStr = getString("CuticleStatusResult1");
            }
            else {
                descStr = getString(String.format("CuticleStatusResult%d_%d", ++compareStatusType, ++compareStatusSubType));
            }

        }

        Log.e(TAG, "descStr:" + descStr);
        return descStr;
    }

    /**
     * Classifies the sebum pattern from the U-zone and T-zone scores by their sum and absolute
     * difference. Only a zero U score triggers the default text, so a missing T score still gets
     * classified.
     */
    public String getSebumResultDescription() {
        String result = "";
        if(SharedData.getInstance().getResultValueInt("MODE_SEBUM_U") == 0) {
            return getString("ResultSebumDefault");
        }

        // For example, U=10 and T=15 give sum 25 and difference 5, while U=20 and T=90 give sum
        // 110 and difference 70.
        int sumValue = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U") + SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
        int subVal = Math.abs(SharedData.getInstance().getResultValueInt("MODE_SEBUM_T") - SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"));

        // A sum from 0 to 30 reads as dry, and a sum from 70 to 200 reads as oily, but only when
        // the difference is at most 50. Every other case, including sums from 31 to 69, sums above
        // 200 and negative sums, reads as combination. So 25/5 gives dry, 110/70 gives
        // combination, and U=40 with T=50 (sum 90, difference 10) gives oily.
        if (sumValue <= 30 && sumValue >= 0) {
            if (subVal <= 50) {
                result = getString("SebumDryDescription");
            } else {
                result = getString("SebumCombinationDescription");
            }
        } else if (sumValue >= 70 && sumValue <= 200) {
            if (subVal <= 50) {
                result = getString("SebumOilyDescription");
            } else {
                result = getString("SebumCombinationDescription");
            }
        } else {
            result = getString("SebumCombinationDescription");
        }

        return result;
    }


    /**
     * Short-label counterpart of getSebumResultDescription with identical thresholds, so the
     * rating and the description always name the same sebum type. A zero U score gives
     * "BeforeAnalysis" instead.
     */
    public String getSebumRatingText() {
        String result = "";

        if(SharedData.getInstance().getResultValueInt("MODE_SEBUM_U") == 0) {
            return getString("BeforeAnalysis");
        }

        int sumValue = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U") + SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
        int subVal = Math.abs(SharedData.getInstance().getResultValueInt("MODE_SEBUM_T") - SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"));

        if (sumValue <= 30 && sumValue >= 0) {
            if (subVal <= 50) {
                result = getString("Dry");
            } else {
                result = getString("Combination");
            }
        } else if (sumValue >= 70 && sumValue <= 200) {
            if (subVal <= 50) {
                result = getString("Oily");
            } else {
                result = getString("Combination");
            }
        } else {
            result = getString("Combination");
        }

        return result;
    }

    /**
     * Builds the sample image resource name for scalp status, hair pore, keratin and exposure
     * modes. The subtype is made 1-based at the end, so GOOD with subtype 0 in scalp mode becomes
     * "hair_sample_scalp_status_good_1".
     */
    private String getCompareImageName(String modeName, int statusType, int compareStatusSubType) {
        String compareImageName = null;

        if (modeName.equalsIgnoreCase("MODE_HAIR_PORE_STATUS")) {
            // statusType is an ordinal into CompareStatusTypeNormal.values(), so the stored
            // compare strings depend on that enum's declaration order.
            ResultStringUtil.CompareStatusTypeNormal compareStatusType = ResultStringUtil.CompareStatusTypeNormal.values()[statusType];
            switch (compareStatusType) {
                case GOOD:
                    compareImageName = "hair_sample_hair_pore_status_good_%d";
                    break;

                case OILY:
                    compareImageName = "hair_sample_hair_pore_status_oily_%d";
                    break;

                case SENSITIVITY:
                    compareImageName = "hair_sample_hair_pore_status_sensitive_%d";
                    break;

                case DRY:
                    compareImageName = "hair_sample_hair_pore_status_dry_%d";
                    break;

                case DANDRUFF:
                    compareImageName = "hair_sample_hair_pore_status_dandruff_%d";
                    break;

                case SEBORRHEA:
                    compareImageName = "hair_sample_hair_pore_status_seborrhea_%d";
                    break;

                case INFLAMMATION:
                    compareImageName = "hair_sample_hair_pore_status_inflammatory_%d";
                    break;

                case HAIR_LOSS:
                    compareImageName = "hair_sample_hair_pore_status_hair_sample_loss_%d";
                    break;
            }
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_KERATIN_OF_SCALP")) {
            // Keratin and exposure each use one template whatever the status type, so only the
            // subtype changes the chosen image.
            compareImageName = "hair_sample_keratin_of_scalp_dandruff_%d";
        } else if (modeName.equalsIgnoreCase("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            compareImageName = "hair_sample_exposure_of_scalps_vessel_sensitivity_%d";
        } else {
            // Covers scalp status and any other mode, including the unknown-mode fallback in
            // getCompareImage, which passes 0 and 0 and so names the enum's first constant with
            // suffix 1.
            ResultStringUtil.CompareStatusTypeNormal compareStatusType = ResultStringUtil.CompareStatusTypeNormal.values()[statusType];
            switch (compareStatusType) {
                case GOOD:
                    compareImageName = "hair_sample_scalp_status_good_%d";
                    break;

                case OILY:
                    compareImageName = "hair_sample_scalp_status_oily_%d";
                    break;

                case SENSITIVITY:
                    compareImageName = "hair_sample_scalp_status_sensitive_%d";
                    break;

                case DRY:
                    compareImageName = "hair_sample_scalp_status_dry_%d";
                    break;

                case DANDRUFF:
                    compareImageName = "hair_sample_scalp_status_dandruff_%d";
                    break;

                case SEBORRHEA:
                    compareImageName = "hair_sample_scalp_status_seborrhea_%d";
                    break;

                case INFLAMMATION:
                    compareImageName = "hair_sample_scalp_status_inflammatory_%d";
                    break;

                case HAIR_LOSS:
                    compareImageName = "hair_sample_scalp_status_hair_loss_%d";
                    break;
            }
        }

        return String.format(compareImageName, compareStatusSubType + 1);
    }

    /**
     * Unlike getCompareImageName, this uses the subtype as given, so callers must already pass a
     * 1-based number, as getCompareImage does.
     */
    private String getCompareImageNameCuticle(ResultStringUtil.CompareStatusTypeCuticle compareStatusType, int compareStatusSubType) {
        String compareImageName = null;
        switch (compareStatusType) {
            case GOOD:
                compareImageName = "hair_sample_cuticle_status_good_%d";
                break;

            case SLIGHTLY:
                compareImageName = "hair_sample_cuticle_status_slightly_damaged_%d";
                break;

            case DAMAGED:
                compareImageName = "hair_sample_cuticle_status_damaged_%d";
                break;

            case EXTREMELY:
                compareImageName = "hair_sample_cuticle_status_extremely_damaged_%d";
                break;

            case TRICHOCLASIA:
                compareImageName = "hair_sample_cuticle_status_trchoclasia_split_%d";
                break;
        }

        return String.format(compareImageName, compareStatusSubType);
    }

    /**
     * Builds a hair-loss guide file name from a type code, the class number as given, and the
     * view. For example, U_TYPE with class 4 and isFront true gives "loss_tu_4_front.png", and
     * isFront false gives "loss_tu_4_temporal.png".
     */
    public String getHairLossGuideImageName(ResultStringUtil.HairLossType hairLossType, int classIndex, boolean isFront) {
        String compareImageName = null;
        String ftItem = "temporal";

        if (isFront) {
            ftItem = "front";
        }

        String tcItem = null;

        switch (hairLossType) {
            case COMPLEX_TYPE:
                tcItem = "tc";
                break;

            case U_TYPE:
                tcItem = "tu";
                break;

            case O_TYPE:
                tcItem = "to";
                break;

            case M_TYPE:
                tcItem = "tm";
                break;

            case WOMAN_TYPE:
                tcItem = "tw";
                break;
        }
        compareImageName = String.format("loss_%s_%d_%s.png", tcItem, classIndex, ftItem);


        return compareImageName;
    }
}
