/*
 * Turns skin and hair measurement values into localized result titles and descriptions for
 * display. Most methods first reduce a raw value to a level, usually 1 to 5 with 0 meaning not yet
 * analysed. They get it from SkinDefineData.getSkinLevel when the lens type is 100 and from
 * HairConverter otherwise, then map the bands 1–2, 3 and 4–5 to string resources. Sebum results
 * are judged from the sum and the difference of two readings instead of a level. Scalp, hair pore
 * and cuticle comparison texts are found by building a resource name at runtime. All localized
 * text is read through the Context passed to the constructor.
 */
package com.talvatia.solutionist.artistry2.ui.algorithm;

import android.content.Context;
import android.content.res.Resources;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.utils.Log;

public class ResultStringUtil {

    private static final String TAG = "ResultStringUtil";
    /**
     * Source of every string resource and of the package name used for runtime resource lookups;
     * it is set once in the constructor and never replaced.
     */
    private Context mContext;

    /**
     * getHairLossTypeString picks a constant by ordinal, so this order fixes the integer codes: 0
     * is M_TYPE, 2 is U_TYPE, 3 is COMPLEX_TYPE, 4 is WOMAN_TYPE. Reordering the constants changes
     * which label each stored code shows.
     */
    public enum HairLossType{
        M_TYPE,
        O_TYPE,
        U_TYPE,
        COMPLEX_TYPE,
        WOMAN_TYPE;
    }

    /**
     * The ordinal order here, GOOD at 0 through HAIR_LOSS at 7, is the same order as the mainIndex
     * cases that getResultBodyByCompareIndex turns into resource-name fragments.
     */
    public enum  CompareStatusTypeNormal {
        GOOD,
        OILY,
        SENSITIVITY,
        DRY,
        DANDRUFF,
        SEBORRHEA,
        INFLAMMATION,
        HAIR_LOSS;
    }

    /**
     * In the cuticle branch of getResultBodyByCompareIndex, mainIndex 0 returns one fixed text and
     * higher indexes use a two-number resource name; GOOD is the constant at ordinal 0 here.
     */
    public enum CompareStatusTypeCuticle {
        GOOD,
        SLIGHTLY,
        DAMAGED,
        EXTREMELY,
        TRICHOCLASIA;
    }

    public ResultStringUtil(Context context){
        mContext = context;
    }

    /**
     * Returns a band title for one metric, the before-analysis text for a non-positive score, or
     * null when the derived level is outside 0 to 5.
     */
    public String getResultTitle(String mode, int score, int lensType, int skinType){
        int level = 0;
        String resultTitle = "";

        // This check runs before any level lookup, so zero or negative scores never reach
        // SkinDefineData or HairConverter.
        if(score <= 0)
            return mContext.getString(R.string.BeforeAnalysis);

        // 100 selects the skin level table, anything else the hair score conversion
        if(lensType == 100) {
            level = SkinDefineData.getSkinLevel(mode, score, skinType);
        } else {
            level = HairConverter.getLevelFromScore(score);
        }

        // Level 0 gives the before-analysis text, 1 or 2 intensive care, 3 care needed and 4 or 5
        // good.
        resultTitle = getResultTitleByLevel(level);
        Log.v("TITLE","level : " + level + ", title : " + resultTitle);
        return resultTitle;
    }

    /**
     * Scales the raw elasticity by an age factor and a fixed 0.85 before looking up the skin
     * level, then maps the level to low, normal or high.
     */
    public String getResultTitleElasticity(int rawElasticity, int skinType, int age) {
        int level;
        // Age factor example: age 30 gives (170 − 60) / 100 = 1.1, and raw 100 becomes 100 × 1.1 ×
        // 0.85 = 93.5, truncated to 93 by the int cast. At age 85 the factor is 0, and above 85 it
        // is negative.
        double offset = (170.0 - (age*2)) / 100.0;

        // The level is computed before the non-positive check below, so getSkinLevel is still
        // called for values that end up as the before-analysis text.
        level = SkinDefineData.getSkinLevel("MODE_ELASTICITY", (int)((double)rawElasticity*offset*0.85), skinType);

        if(rawElasticity <= 0) {
            return mContext.getString(R.string.BeforeAnalysis);
        }

        switch (level) {
            case 1:
            case 2:
                return mContext.getString(R.string.ElasticityLow);
            case 3:
                return mContext.getString(R.string.Normal);
            case 4:
            case 5:
                return mContext.getString(R.string.ElasticityHigh);
        }

        // A level outside 1 to 5 falls through the switch and the method returns null.
        return null;
    }

    /**
     * Maps raw hydration to dry, normal or moist through the hydration skin level; non-positive
     * input gives the before-analysis text and levels outside 1 to 5 give null.
     */
    public String getResultTitleHydration(int rawHydration, int skinType) {
        int level;
        level = SkinDefineData.getSkinLevel("MODE_HYDRATION", rawHydration, skinType);

        Log.v("TITLE", "level : " + level);
        if(rawHydration <= 0) {
            return mContext.getString(R.string.BeforeAnalysis);
        }

        switch (level) {
            case 1:
            case 2:
                return mContext.getString(R.string.HydrationDry);
            case 3:
                return mContext.getString(R.string.Normal);
            case 4:
            case 5:
                return mContext.getString(R.string.HydrationMoist);
        }

        return null;
    }

    /**
     * Classifies sebum as dry, oily or combination from the two readings' total and their absolute
     * difference.
     */
    public String getResultTitleSebum(int mainSebum, int subSebum){
        String resultStr = "";
        int totalSebum = mainSebum + subSebum;
        int diff = Math.abs(subSebum - mainSebum);

        // Only an exact total of 0 counts as not analysed; a negative total skips both ranges
        // below and is labelled combination.
        if(totalSebum == 0) {
            return mContext.getString(R.string.BeforeAnalysis);
        }

        // With both readings non-negative and a total of at most 30, the difference can be at most
        // 30, so this branch gives dry. Combination appears here only when one reading is
        // negative, for example main −30 and sub 40, total 10, difference 70.
        if(totalSebum <= 30 && totalSebum >=0){
            if(diff <= 50){
                resultStr = mContext.getString(R.string.Dry);
            }
            else{
                resultStr = mContext.getString(R.string.Combination);
            }
        }
        else if(totalSebum >= 70 && totalSebum <= 200){
            if(diff <= 50){
                resultStr = mContext.getString(R.string.Oily);
            }
            else{
                resultStr = mContext.getString(R.string.Combination);
            }
        }
        else{
            resultStr = mContext.getString(R.string.Combination);
        }

        return resultStr;
    }

    /**
     * Converts the one-based class to the zero-based index HairConverter expects, then reuses the
     * generic level title, so an unmapped level returns null.
     */
    public String getResultTitleHairLoss(int hairLossClass) {
        int level = HairConverter.getLevelHairLoss(hairLossClass-1);
        String str = null;

        str = getResultTitleByLevel(level);

        Log.v("HL", "classIndex : " + hairLossClass + ", level : " + level + ", str : " + str);

        return str;
    }

    /**
     * Description text for hydration. Only exactly 0 gives the default moisture text.
     */
    public String getResultBodyHydration(int rawHydration, int skinType) {
        String resultBody;
        int level = SkinDefineData.getSkinLevel("MODE_HYDRATION", rawHydration, skinType);

        if(rawHydration == 0) {
            return mContext.getString(R.string.ResultMoistureDefault);
        }

        // Any level other than 1, 2 or 3 uses HydrationResult3 through the default branch; this
        // includes 4 and 5, and also 0 or a negative value that was not caught above.
        switch (level) {
            case 1:
            case 2:
                resultBody = mContext.getString(R.string.HydrationResult1);
                break;
            case 3:
                resultBody = mContext.getString(R.string.HydrationResult2);
                break;
            default:
                resultBody = mContext.getString(R.string.HydrationResult3);
        }

        return resultBody;
    }

    /**
     * Uses the same age-scaled value as getResultTitleElasticity but has no guard for non-positive
     * input. A level outside 1 to 5 returns an empty string, not null.
     */
    public String getResultBodyElasticity(int rawElasticity, int skinType, int age) {
        int level;
        String resultBody = "";
        double offset = (170.0 - (age*2)) / 100.0;

        level = SkinDefineData.getSkinLevel("MODE_ELASTICITY", (int)((double)rawElasticity*offset*0.85), skinType);

        switch (level) {
            case 1:
            case 2:
                resultBody = mContext.getString(R.string.ElasticityResult1);
                break;
            case 3:
                resultBody = mContext.getString(R.string.ElasticityResult2);
                break;
            case 4:
            case 5:
                resultBody = mContext.getString(R.string.ElasticityResult3);
                break;
            default:
        }

        return resultBody;
    }

    /**
     * Picks the level the same way as getResultTitle, but has no score guard. The mode string then
     * selects the metric's text in getResultBodyByLevel, whose default branches handle level 0.
     */
    public String getResultBody(String mode, int score, int lensType, int skinType){
        String resultBody = "";
        int level = 0;

        if(lensType == 100) {
            level = SkinDefineData.getSkinLevel(mode, score, skinType);
        } else {
            level = HairConverter.getLevelFromScore(score);
        }

        Log.v("PP", "name : " + mode + ", value : " + score + ", mode : " + lensType + ", skinType : " + skinType +
                ", level : " + level);
        resultBody = getResultBodyByLevel(mode, level);
        return resultBody;
    }

    /**
     * Builds comparison texts for the scalp, hair pore and cuticle modes by assembling a resource
     * name from the main and sub indexes. The mode must match exactly.
     */
    public String getResultBodyByCompareIndex(String mode, int score, int mainIndex, int subIndex) {
        String name = "";
        String stringId = "";
        int resId = 0;
        Resources res;

        Log.v("INDEX", "mode : " + mode + ", value : " + score + ", main : " + mainIndex + ", sub : " + subIndex);

        if(mode.equals("MODE_HAIR_SCALP_STATUS")) {
            // A non-positive score returns the scalp default text before the indexes are looked
            // at.
            if(score <= 0) {
                return mContext.getString(R.string.ScalpStatusDefault);
            }

            // A mainIndex outside 0 to 7 leaves the name empty, so the lookup name becomes just
            // the prefix plus the sub number.
            switch (mainIndex) {
                case 0:
                    name = "Good";
                    break;
                case 1:
                    name = "Oily";
                    break;
                case 2:
                    name = "Sensitivity";
                    break;
                case 3:
                    name = "Dry";
                    break;
                case 4:
                    name = "Dandruff";
                    break;
                case 5:
                    name = "Seborrhea";
                    break;
                case 6:
                    name = "Inflammation";
                    break;
                case 7:
                    name = "HairLoss";
                    break;
            }

            res = mContext.getResources();
            // subIndex is zero-based while the resource names are one-based; mainIndex 1 with
            // subIndex 0 gives "ScalpStatusOily1".
            stringId = "ScalpStatus" + name + (subIndex+1) ;
            // getIdentifier returns 0 when no string resource has this name, and getString(0) then
            // throws Resources.NotFoundException.
            resId = res.getIdentifier(stringId, "string", mContext.getPackageName());
            String string = mContext.getString(resId);
            Log.v("MRES","stringId : " + stringId + ", resId : " + resId + ", string : " + string);

            return string;
        } else if(mode.equals("MODE_HAIR_PORE_STATUS")) {
            Log.v("INDEX", "find hair pore.. value : " + score);
            // A non-positive score returns the hair pore default text before the indexes are
            // looked at.
            if(score <= 0) {
                return mContext.getString(R.string.HairPoreStatusDefault);
            }

            switch (mainIndex) {
                case 0:
                    name = "Good";
                    break;
                case 1:
                    name = "Oily";
                    break;
                case 2:
                    name = "Sensitivity";
                    break;
                case 3:
                    name = "Dry";
                    break;
                case 4:
                    name = "Dandruff";
                    break;
                case 5:
                    name = "Seborrhea";
                    break;
                case 6:
                    name = "Inflammation";
                    break;
                case 7:
                    name = "HairLoss";
                    break;
            }

            res = mContext.getResources();
            // Same scheme with a different prefix; mainIndex 3 with subIndex 2 gives
            // "HairPoreStatusDry3".
            stringId = "HairPoreStatus" + name + (subIndex+1) ;
            resId = res.getIdentifier(stringId, "string", mContext.getPackageName());
            String string = mContext.getString(resId);
            Log.v("MRES","stringId : " + stringId + ", resId : " + resId + ", string : " + string);

            return string;
        } else if(mode.equals("MODE_HAIR_CUTICLE")) {
            if(score <= 0) {
                return mContext.getString(R.string.CuticleStatusDefault);
            }

            // A main index of 0 has one fixed text and does not depend on subIndex.
            if(mainIndex == 0) {
                return mContext.getString(R.string.CuticleStatusResult1);
            }

            Log.v("CU", "compareMainIndex : " + mainIndex + ", compareSubIndex : " + subIndex);
            // Both indexes are shifted to one-based; mainIndex 2 with subIndex 1 gives
            // "CuticleStatusResult3_2", and an unknown name throws during getString below.
            stringId = String.format("CuticleStatusResult%d_%d", mainIndex+1, subIndex+1);
            resId = mContext.getResources().getIdentifier(stringId, "string", mContext.getPackageName());
            return mContext.getString(resId);
        }

        // Any mode other than the three above returns null.
        String desc = null;
        System.out.println("desc: " + desc);
        return desc;
    }

    /**
     * Builds "type | Class roman (description)" from a HairLossType ordinal and a zero-based loss
     * level. For example, type 0 and level 2 give the M-type label, roman "III" and Class3Desc.
     */
    public String getHairLossTypeString(int hairLossType, int hairLossLevel) {
        StringBuilder sb = new StringBuilder();

        // An ordinal outside 0 to 4 makes values() indexing throw ArrayIndexOutOfBoundsException
        // before anything is appended.
        switch(HairLossType.values()[hairLossType]) {
            case M_TYPE:
                sb.append(mContext.getString(R.string.HairTypeM));
                break;
            case O_TYPE:
                sb.append(mContext.getString(R.string.HairTypeO));
                break;
            case COMPLEX_TYPE:
                sb.append(mContext.getString(R.string.HairTypeComplex));
                break;
            case U_TYPE:
                sb.append(mContext.getString(R.string.HairTypeU));
                break;
            case WOMAN_TYPE:
                sb.append(mContext.getString(R.string.HairTypeWoman));
                break;
            default:
                break;
        }
        sb.append(" | ");
        sb.append(mContext.getString(R.string.Class) + " ");
        sb.append(getHairLossClassTxt(hairLossLevel));
        sb.append(" (");

        // The level is zero-based, so it is shifted by one to match the one-based description
        // resources. A level outside 0 to 6 adds nothing, which leaves empty parentheses.
        switch(hairLossLevel+1) {
            case 1:
                sb.append(mContext.getString(R.string.Class1Desc));
                break;
            case 2:
                sb.append(mContext.getString(R.string.Class2Desc));
                break;
            case 3:
                sb.append(mContext.getString(R.string.Class3Desc));
                break;
            case 4:
                sb.append(mContext.getString(R.string.Class4Desc));
                break;
            case 5:
                sb.append(mContext.getString(R.string.Class5Desc));
                break;
            case 6:
                sb.append(mContext.getString(R.string.Class6Desc));
                break;
            case 7:
                sb.append(mContext.getString(R.string.Class7Desc));
                break;
            default:
                break;
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * Uses the same thresholds as getResultTitleSebum but has no zero guard, so two zero readings
     * give a total of 0 and a difference of 0, which falls in the dry branch.
     */
    public String getResultBodySebum(int mainSebum, int subSebum) {
        int totalSebum;
        int diff;
        totalSebum = mainSebum + subSebum;
        diff = Math.abs(subSebum - mainSebum);

        String resultBody = null;

        if(totalSebum <= 30 && totalSebum >=0){
            if(diff <= 50){
                resultBody = mContext.getString(R.string.SebumDryDescription);
            }
            else{
                resultBody = mContext.getString(R.string.SebumCombinationDescription);
            }
        }
        else if(totalSebum >= 70 && totalSebum <= 200){
            if(diff <= 50){
                resultBody = mContext.getString(R.string.SebumOilyDescription);
            }
            else{
                resultBody = mContext.getString(R.string.SebumCombinationDescription);
            }
        }
        else{
            resultBody = mContext.getString(R.string.SebumCombinationDescription);
        }

        return resultBody;
    }

    /**
     * Finds the metric by substring match on mode, tried in the order written, so the first block
     * whose key is contained in mode wins. Radiance alone needs an exact match.
     */
    public String getResultBodyByLevel(String mode, int level) {
        String str = null;

        // In this block and the next two, levels 1–2, 3 and 4–5 pick three texts and any other
        // level, including 0, gets the metric's default text.
        if(mode.contains("MODE_WRINKLE")) {
            switch (level) {
                case 1:
                case 2:
                    str = mContext.getString(R.string.WrinkleResult1);
                    break;
                case 3:
                    str = mContext.getString(R.string.WrinkleResult2);
                    break;
                case 4:
                case 5:
                    str = mContext.getString(R.string.WrinkleResult3);
                    break;
                default:
                    str = mContext.getString(R.string.WrinkleResultDefault);
                    break;
            }
        } else if(mode.contains("MODE_PORE")) {
            switch (level) {
                case 1:
                case 2:
                    str = mContext.getString(R.string.PoreResult1);
                    break;
                case 3:
                    str = mContext.getString(R.string.PoreResult2);
                    break;
                case 4:
                case 5:
                    str = mContext.getString(R.string.PoreResult3);
                    break;
                default:
                    str = mContext.getString(R.string.ResultPoreDefault);
            }
        } else if(mode.contains("MODE_MELANIN")) {
            switch (level) {
                case 1:
                case 2:
                    str = mContext.getString(R.string.MelaninResult1);
                    break;
                case 3:
                    str = mContext.getString(R.string.MelaninResult2);
                    break;
                case 4:
                case 5:
                    str = mContext.getString(R.string.MelaninResult3);
                    break;
                default:
                    str = mContext.getString(R.string.MelaninResultDefault);
                    break;
            }
        } else if(mode.equals("MODE_RADIANCE")) {
            if(level == 1 || level == 2) {
                str = mContext.getString(R.string.RadianceResult1);
            } else if(level == 3) {
                str = mContext.getString(R.string.RadianceResult2);
            } else if(level == 4 || level == 5) {
                str = mContext.getString(R.string.RadianceResult3);
            }
        } else if(mode.contains("MODE_TROUBLE")) {
            if(level == 1 || level == 2) {
                str = mContext.getString(R.string.AcneResult1);
            } else if(level == 3) {
                str = mContext.getString(R.string.AcneResult2);
            } else if(level == 4 || level == 5) {
                str = mContext.getString(R.string.AcneResult3);
            } else {
                str = mContext.getString(R.string.AcneResultDefault);
            }
        } else if(mode.contains("MODE_SENSITIVITY")) {
            if(level == 1 || level == 2) {
                str = mContext.getString(R.string.HemoglobinResult1);
            } else if(level == 3) {
                str = mContext.getString(R.string.HemoglobinResult2);
            } else if(level == 4 || level == 5) {
                str = mContext.getString(R.string.HemoglobinResult3);
            } else {
                str = mContext.getString(R.string.HemoglobinResultDefault);
            }
        } else if(mode.contains("MODE_HAIR_DENSITY")) {
            if(level == 1 || level == 2) {
                str = mContext.getString(R.string.HairDensityIntensiveCare);
            } else if(level == 3) {
                str = mContext.getString(R.string.HairDensityCareNeeded);
            } else if(level == 4 || level == 5) {
                str = mContext.getString(R.string.HairDensityGood);
            } else {
                str = mContext.getString(R.string.HairDensityDefault);
            }
        } else if(mode.contains("MODE_HAIR_KERATIN_OF_SCALP")) {
            if(level == 1 || level == 2) {
                str = mContext.getString(R.string.KeratinOfScalpIntensiveCare);
            } else if(level == 3) {
                str = mContext.getString(R.string.KeratinOfScalpCareNeeded);
            } else if(level == 4 || level == 5) {
                str = mContext.getString(R.string.KeratinOfScalpGood);
            } else {
                str = mContext.getString(R.string.KeratinOfScalpDefault);
            }
        } else if(mode.contains("MODE_HAIR_EXPOSURE_OF_SCALP")) {
            if(level == 1 || level == 2) {
                str = mContext.getString(R.string.ExposureOfScalpIntensiveCare);
            } else if(level == 3) {
                str = mContext.getString(R.string.ExposureOfScalpCareNeeded);
            } else if(level == 4 || level == 5) {
                str = mContext.getString(R.string.ExposureOfScalpGood);
            } else {
                str = mContext.getString(R.string.ExposureOfScalpDefault);
            }
        }
        else if(mode.contains("MODE_HAIR_THICKNESS")) {
            if(level == 1 || level == 2) {
                str = mContext.getString(R.string.HairThicknessIntensiveCare);
            } else if(level == 3) {
                str = mContext.getString(R.string.HairThicknessCareNeeded);
            } else if(level == 4 || level == 5) {
                str = mContext.getString(R.string.HairThicknessGood);
            } else {
                str = mContext.getString(R.string.HairThicknessDefault);
            }
        } else if(mode.contains("MODE_HAIR_LOSS")) {
            // Hair loss gives each level 1 to 5 its own text instead of banding them; 0 and any
            // other value get the default.
            switch(level) {
                case 1:
                    str = mContext.getString(R.string.HairLossLevel1);
                    break;
                case 2:
                    str = mContext.getString(R.string.HairLossLevel2);
                    break;
                case 3:
                    str = mContext.getString(R.string.HairLossLevel3);
                    break;
                case 4:
                    str = mContext.getString(R.string.HairLossLevel4);
                    break;
                case 5:
                    str = mContext.getString(R.string.HairLossLevel5);
                    break;
                case 0:
                default:
                    str = mContext.getString(R.string.HairLossDefault);
                    break;
            }
        } else {
            // A mode that matches none of the keys yields null, and the null is printed just
            // below.
            str = null;
        }

        if(str == null) {
            System.out.println("desc: " + str);
        }
        return str;
    }

    /**
     * Shared title mapping used by getResultTitle and getResultTitleHairLoss. Any level outside 0
     * to 5 returns null.
     */
    public String getResultTitleByLevel(int level) {
        String str = null;

        switch(level) {
            case 0:
                str = mContext.getString(R.string.BeforeAnalysis);
                break;
            case 1:
            case 2:
                str = mContext.getString(R.string.LevelIntensiveCare);
                break;
            case 3:
                str = mContext.getString(R.string.LevelCareNeeded);
                break;
            case 4:
            case 5:
                str = mContext.getString(R.string.LevelGood);
                break;
            default:
                break;
        }

        return str;
    }

    /**
     * Turns a zero-based class index into a Roman numeral: negative gives "None", 0 to 6 give "I"
     * to "VII", and anything higher returns null.
     */
    private String getHairLossClassTxt(int classIndex) {
        if(classIndex<0)
            return "None";

        String str = null;
        switch(classIndex) {
            case 0:
                str = "I"; break;
            case 1:
                str = "II"; break;
            case 2:
                str = "III"; break;
            case 3:
                str = "IV"; break;
            case 4:
                str = "V"; break;
            case 5:
                str = "VI"; break;
            case 6:
                str = "VII"; break;
            default:
                break;
        }

        return str;
    }
}
