/*
 * Builds an HTML diagnosis report from the skin or hair readings held in the SharedData singleton.
 * The static exportHtmlFile stores the caller's Context in a static field and creates the single
 * factory on first use. It then hands off to the private overload, which copies nine template text
 * files from the app's html assets into Define.HTML_FOLDER and reads them back. That overload
 * builds an HtmlGenerator sized from the count of non-zero readings, fills the cover page and then
 * one body page per measured reading, and finally calls saveFile. Labels come from getString,
 * which reads string resources through the stored Context, so that Context must be set before any
 * helper runs.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.html.HtmlDiagInfo;
import com.talvatia.solutionist.artistry2.html.HtmlGenerator;
import com.talvatia.solutionist.artistry2.html.HtmlHairCoverInfo;
import com.talvatia.solutionist.artistry2.html.HtmlSkinCoverInfo;
import com.talvatia.solutionist.artistry2.html.HtmlUtil;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Has a private constructor, so the only way to use it is the static exportHtmlFile entry point,
 * which keeps one shared instance.
 */
public class CoverPageFactory {

    /**
     * Created on the first export and reused by every later call; it holds no per-report state of
     * its own.
     */
    private static CoverPageFactory mFactory;
    /**
     * Static and overwritten at the start of every export; all private helpers read resources,
     * assets and preferences through it.
     */
    private static Context mContext;

    private CoverPageFactory() {}

    /**
     * Looks up a string resource by its resource name instead of by R.string id, so keys can be
     * built as plain text.
     */
    private String getString(String key)
    {
        String result = null;
        try{
            Resources resources = mContext.getResources();
            Log.v("STRING", "key : " + key);
            // getIdentifier returns 0 when no string resource has that name, and
            // Resources.getString(0) then throws Resources.NotFoundException, which lands in the
            // catch below.
            result = resources.getString(resources.getIdentifier(key, "string", mContext.getPackageName()));
            Log.v("STRING", "key : " + key + ", result : " + result);
        }catch(Exception e) {
            Log.e("STRING", e.toString(), e);
            // Any lookup failure returns the key itself, so a missing resource named "Summary"
            // shows up in the report as the literal text Summary instead of breaking the export.
            result = key;
        }
        return result;
    }

    /**
     * Public entry point; mode 0 produces a skin report, 1 a hair report and 2 a hair report with
     * the cuticle page, and any other value leaves no generator to save.
     */
    public static void exportHtmlFile(Context context, String imageDir, JSONObject customerInfo, String date, int mode) {

        // Lazy creation with no locking; the instance is shared by every later export.
        if(mFactory == null)
        {
            mFactory = new CoverPageFactory();
        }

        // This assignment has to come before the delegated call, because every getString and every
        // resource stream used while building pages reads this field.
        mContext = context;
        // Every underscore in the date text becomes a dash before it is placed in the report, so
        // "a_b_c" is shown as "a-b-c".
        String diagnosisDateString = date.replaceAll("_", "-");

        // The HtmlGenerator returned by the private overload is dropped here; the report is
        // already written by saveFile inside it.
        mFactory.exportHtmlFile(imageDir, customerInfo, diagnosisDateString, mode);

    }

    /**
     * Performs the whole export in order: copy templates, read them, pick the templates for the
     * mode, build cover and body pages, then save.
     */
    private HtmlGenerator exportHtmlFile(String imageDir, JSONObject customerInfo, String date, int mode) {
        // mkdirs returns false when the folder already exists, and the result is not checked, so
        // repeated exports simply overwrite the copied templates.
        new File(Define.HTML_FOLDER).mkdirs();
        AssetManager assets = mContext.getAssets();
        // Template names, read both from the html asset folder and from the export folder; a name
        // added here must also exist under assets/html.
        String[] fileList = {"detail_page.txt"
                , "detail_page_ANZ.txt"
                , "detail_page_two_part.txt"
                , "image_list_page.txt"
                , "skin_style.txt", "skin_cover.txt"
                , "hair_style.txt", "hair_cover.txt"
                , "hair3_cover.txt"};
        // Copies each template from the APK assets to disk on every export, so the reads below
        // always see the asset version.
        for(String fileName : fileList) {
            try {
                InputStream is = assets.open("html/" + fileName);
                // The target path is plain concatenation, so Define.HTML_FOLDER has to end with a
                // path separator for the file to land inside the folder.
                FileOutputStream os = new FileOutputStream(Define.HTML_FOLDER + fileName);
                Utils.fileCopy(is, os);
            } catch (IOException e) {
                // A failed copy is only logged, and the loop goes on with the next template; the
                // later read of that file then works on whatever is already on disk.
                Log.e("COVER", e.toString(), e);
            }
        }
        // All three page layouts are read for every mode; the per-mode switch below only chooses
        // the stylesheet and cover template.
        String detailPageTwoPart = Utils.readFileAsString(Define.HTML_FOLDER + "detail_page_two_part.txt");
        String detailPage;
        // A device whose sub-vendor is exactly "Australia" gets the ANZ detail page layout; every
        // other sub-vendor, including a different spelling, gets the default one.
        if(LitePreference.getCurrentDevice(mContext).getSubVendor().equals("Australia")){
            detailPage = Utils.readFileAsString(Define.HTML_FOLDER + "detail_page_ANZ.txt");
        }else{
            detailPage = Utils.readFileAsString(Define.HTML_FOLDER + "detail_page.txt");
        }
        String imageListPage = Utils.readFileAsString(Define.HTML_FOLDER + "image_list_page.txt");
        // Both stay null unless mode is 0, 1 or 2; modes 1 and 2 share hair_style.txt and differ
        // only in the cover template.
        String cssString = null;
        String coverPageString = null;
        // 0: skin, 1: hair, 2: hair with cuticle
        switch(mode)
        {
            case 0:
                cssString = Utils.readFileAsString(Define.HTML_FOLDER + "skin_style.txt");
                coverPageString = Utils.readFileAsString(Define.HTML_FOLDER + "skin_cover.txt");
                break;
            case 1:
                cssString = Utils.readFileAsString(Define.HTML_FOLDER + "hair_style.txt");
                coverPageString = Utils.readFileAsString(Define.HTML_FOLDER + "hair_cover.txt");
                break;
            case 2:
                cssString = Utils.readFileAsString(Define.HTML_FOLDER + "hair_style.txt");
                coverPageString = Utils.readFileAsString(Define.HTML_FOLDER + "hair3_cover.txt");
                break;
        }


        // Set only inside the matching case below, so the mode must be one of the three handled
        // values before saveFile is reached.
        HtmlGenerator htmlGenerator = null;

        switch(mode)
        {
            case 0:
                // The page total passed in is the count of measured readings plus one; for example
                // hydration, pore and trouble measured gives 3 + 1 = 4.
                htmlGenerator = new HtmlGenerator(mContext, imageDir, cssString
                        , coverPageString, detailPage, detailPageTwoPart, imageListPage, getSkinTotalPageSize()+1);
                // The cover page is built before the body pages, so the generator sees the cover
                // first and then body pages in the order of the mode list.
                buildSkinCoverPage(htmlGenerator, customerInfo, date);
                buildSkinDiagPage(htmlGenerator, customerInfo);
                break;
            case 1:
                Log.v("CON", "export hair2");
                htmlGenerator = new HtmlGenerator(mContext, imageDir, cssString
                        , coverPageString,  detailPage, detailPageTwoPart, imageListPage, getHair2TotalPageSize()+1);
                buildHair2CoverPage(htmlGenerator, customerInfo, date);
                buildHair2DiagPage(htmlGenerator, customerInfo);

                break;
            case 2:
                htmlGenerator = new HtmlGenerator(mContext, imageDir, cssString
                        , coverPageString, detailPage, detailPageTwoPart, imageListPage, getHair3TotalPageSize()+1);
                buildHair3CoverPage(htmlGenerator, customerInfo, date);
                buildHair3DiagPage(htmlGenerator, customerInfo);

                break;
        }


        // Saving comes last, after every page for the chosen mode has been added to the generator.
        htmlGenerator.saveFile();
        return htmlGenerator;
    }

    /**
     * Fills placeholder-to-text pairs for the skin cover template, loads the user photo and radar
     * chart as base64, and passes them with the raw readings to HtmlGenerator.makeSkinCoverPage.
     */
    private void buildSkinCoverPage(HtmlGenerator htmlGenerator, JSONObject customerInfo, String date) {

        HashMap<String, String> coverPageMapping = new HashMap<String, String>();
        // The report heading depends on the app mode: in SOLUTIONIST mode it reuses the app name,
        // otherwise it uses the SkinWizard string.
        if(SharedData.getInstance().getAppMode() == SharedData.AppMode.SOLUTIONIST) {
            coverPageMapping.put("<$skin-solutionist$>", getString("app_name"));
        }else {
            coverPageMapping.put("<$skin-solutionist$>", getString("SkinWizard"));
        }
        coverPageMapping.put("<$html-title$>", getString("app_name"));
        coverPageMapping.put("<$summary-title$>", getString("Summary"));
        coverPageMapping.put("<$name-label$>", getString("Name") + ":");
        coverPageMapping.put("<$age-label$>", getString("Age") + ":");
        coverPageMapping.put("<$gender-label$>", getString("Gender") + ":");
        coverPageMapping.put("<$date-label$>", getString("Date") + ":");

        // Default name used when no customer record is passed or the record has no usable "name"
        // value.
        String customerName = "Guest";
        if(customerInfo != null) {
            try {
                // JSONObject.getString throws JSONException when the key is absent; the catch
                // leaves the name as Guest.
                customerName = customerInfo.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Age and gender shown on the cover come from SharedData, not from customerInfo, even when
        // a customer record is passed.
        int age = SharedData.getInstance().getAgeValue();
        String gender;
        // Only the exact value "gender_male" gives the male label; any other stored value,
        // including an unset one, is shown as female.
        if( SharedData.getInstance().getUserGender().equals("gender_male")) {
            gender = getString("GenderMale");
        }else{
            gender = getString("GenderFemale");
        }

        coverPageMapping.put("<$customer-name$>", customerName);
        // Unlike the hair covers, which print the bare number, the skin cover formats age through
        // Utils.getAgeUnit with the current Context.
        coverPageMapping.put("<$customer-age$>", Utils.getAgeUnit(mContext, age));
        coverPageMapping.put("<$customer-gender$>", gender);
        coverPageMapping.put("<$diagnosis-date$>", date);

        ResultUtil resultUtil = new ResultUtil(mContext);

        // Some keys use the <$...$> marker and some are bare words such as trouble_text, so they
        // must match the placeholder text in skin_cover.txt exactly.
        coverPageMapping.put("trouble_text", getString("Trouble"));
        coverPageMapping.put("<$trouble-label$>", getString("Trouble") + " : ");
        coverPageMapping.put("<$trouble-result-label$>", getTroubleResultText());
        coverPageMapping.put("trouble_only_desc", getTroubleSummaryDescriptionResultText());

        coverPageMapping.put("sensitivity_text", getString("Hemoglobin"));
        coverPageMapping.put("<$sensitivity-label$>", getString("Hemoglobin") + " : ");
        coverPageMapping.put("<$sensitivity-result-label$>", getSensitivityResultText());
        coverPageMapping.put("<$sensitivity-desc$>", getSensitivitySummaryDescriptionResultText());

        coverPageMapping.put("pore_text", getString("Pore"));
        coverPageMapping.put("<$pore-label$>", getString("Pore") + " : ");
        coverPageMapping.put("<$pore-result-label$>", getPoreResultText());
        coverPageMapping.put("<$pore-desc$>", getPoreSummaryDescriptionResultText());


        coverPageMapping.put("sebum_text", getString("Sebum"));
        coverPageMapping.put("<$uzone-label$>", getString("UZone") + " : ");
        coverPageMapping.put("<$tzone-label$>", getString("TZone") + " : ");
        // A zone value of 0 is treated as not measured throughout this class.
        int sebumT = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
        int sebumU = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");

        // An unmeasured zone is printed as the None string instead of 0; the same test is applied
        // to the T zone just below.
        if(sebumU != 0) {
            coverPageMapping.put("<$uzone-result-value$>", String.valueOf(sebumU));
        }else{
            coverPageMapping.put("<$uzone-result-value$>", getString("None"));
        }

        if(sebumT != 0) {
            coverPageMapping.put("<$tzone-result-value$>", String.valueOf(sebumT));
        }else{
            coverPageMapping.put("<$tzone-result-value$>", getString("None"));
        }

        coverPageMapping.put("<$skin-type-label$>", getString("SkinType") + " : ");
        // Skin type needs both zones, while the sebum description below is built from the zone
        // sum, so the two can disagree when only one zone was measured.
        coverPageMapping.put("<$skin-type-result-label$>", getSkinTypeText());
        coverPageMapping.put("<$sebum-desc$>", getSebumDescriptionResultText());

        // Reference sebum value shown on both zone bars; stays 0 if it cannot be computed.
        int sebumAvg = 0;
        if(customerInfo != null) {
            try {
                // With a customer record, age and skin type are read from its "age" and
                // "skin_type" keys; if either is missing the JSONException is caught and the
                // average stays 0.
                sebumAvg = SkinDefineData.getSebumStandardValue(customerInfo.getInt("age"), customerInfo.getInt("skin_type"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // Without a customer record, the same lookup uses the age and skin type stored in
            // SharedData.
            sebumAvg = SkinDefineData.getSebumStandardValue(SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(mContext));
        }
        // The U and T bars get the same reference value because it is computed once from age and
        // skin type only.
        coverPageMapping.put("<$main-usebum-bar-progress-avg-value$>", String.valueOf(sebumAvg));
        coverPageMapping.put("<$main-tsebum-bar-progress-avg-value$>", String.valueOf(sebumAvg));
        coverPageMapping.put("<$usebum-avg-progress-value$>", getString("Average"));
        coverPageMapping.put("<$usebum-diag-progress-value$>", getString("UZone"));
        coverPageMapping.put("<$tsebum-avg-progress-value$>", getString("Average"));
        coverPageMapping.put("<$tsebum-diag-progress-value$>", getString("TZone"));

        coverPageMapping.put("<$graph-legend-good$>", getString("LevelGood"));
        coverPageMapping.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
        coverPageMapping.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

        // The radar chart is read from a capture file written elsewhere; if that file is absent
        // the cover is still built, with a null chart string.
        FileInputStream fis = null;
        String radarChartImageBase64 = null;
        try {
            // FileInputStream throws FileNotFoundException when the capture file does not exist;
            // the catch below logs it and leaves the chart as null.
            fis = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE);
            radarChartImageBase64 = HtmlUtil.getImageToBase64(fis);
        } catch (Exception e) {
            Log.e("COVER", e.toString(), e);
        } finally {
            // Closed in finally so the stream is released whether encoding succeeded or threw.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("COVER", e.toString(), e);
                }
            }
        }

        // Raw readings go to HtmlSkinCoverInfo alongside the text mapping, separately from the
        // labels already derived from them.
        int trouble = SharedData.getInstance().getResultValueInt("MODE_TROUBLE");
        int sensitivity = SharedData.getInstance().getResultValueInt("MODE_SENSITIVITY");
        int pore = SharedData.getInstance().getResultValueInt("MODE_PORE");
        int sebumUVal = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");
        int sebumTVal = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");

        // The user photo is looked up through ResultUtil with the customer record, which may be
        // null for a guest.
        HtmlSkinCoverInfo mSkinCoverInfo = new HtmlSkinCoverInfo(coverPageMapping
                , resultUtil.getUserImageBase64(customerInfo), radarChartImageBase64
                , trouble
                , sebumUVal
                , sebumTVal
                , sensitivity, pore);

        // Hands the finished mapping and images to the generator; nothing is written to disk until
        // saveFile runs.
        htmlGenerator.makeSkinCoverPage(mSkinCoverInfo);
    }

    /**
     * Picks the sebum description from the sum and difference of the U and T zone readings, with
     * the same bands as getSkinTypeText but a different zero rule.
     */
    private String getSebumDescriptionResultText()
    {
        int sebumT = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
        int sebumU = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");

        // The sum sets the band and the difference separates even from uneven zones; for U=10 and
        // T=15 the sum is 25 and the difference 5.
        int result = sebumU + sebumT;
        int resultDiff = Math.abs(sebumT-sebumU);

        // Only a zero sum gives the generic summary text, so one measured zone is enough to get
        // past this check.
        if(result == 0) {
            return getString("SummarySebumDescription");
        }else{
            // Sum 0 to 30 with difference up to 50 is dry, e.g. U=10, T=15; a sum of 70 to 200
            // with difference up to 50 is oily, e.g. U=40, T=50 gives 90 and 10.
            if(result <= 30 && result >= 0) {
                if(resultDiff <= 50) {
                    return getString("SebumDryDescription");
                }else {
                    return getString("SebumCombinationDescription");
                }
            }else if(result >= 70 && result <= 200) {
                if(resultDiff <= 50) {
                    return getString("SebumOilyDescription");
                }else {
                    return getString("SebumCombinationDescription");
                }
            }else{
                // Sums from 31 to 69, sums above 200 and negative sums all fall here, so U=20,
                // T=20 (sum 40) gives the combination text.
                return getString("SebumCombinationDescription");
            }
        }
    }

    /**
     * Returns the localized skin type label from the two sebum zones, or None if either zone is 0.
     */
    private String getSkinTypeText()
    {
        int sebumT = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
        int sebumU = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");

        // Both zones must be non-zero here, whereas the description method only needs a non-zero
        // sum; U=0, T=40 gives None here but the combination description there.
        if(sebumT == 0 || sebumU == 0) {
            return getString("None");
        }

        // Re-reads the same two readings instead of reusing sebumT and sebumU; the values are
        // identical as long as SharedData does not change in between.
        int result = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U")
                + SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
        int resultDiff = Math.abs(SharedData.getInstance().getResultValueInt("MODE_SEBUM_T")
                - SharedData.getInstance().getResultValueInt("MODE_SEBUM_U"));

        // Same bands as the description method: 0 to 30 with difference up to 50 is Dry, 70 to 200
        // with difference up to 50 is Oily, anything else is Combination.
        if(result <= 30 && result >= 0) {
            if(resultDiff <= 50) {
                return getString("Dry");
            }else {
                return getString("Combination");
            }
        }else if(result >= 70 && result <= 200) {
            if(resultDiff <= 50) {
                return getString("Oily");
            }else {
                return getString("Combination");
            }
        }else{
            return getString("Combination");
        }
    }

    /**
     * Derives an elasticity value from the hydration reading and age, then returns the elasticity
     * description for its level, or an empty string when hydration is 0.
     */
    private String getElaSummaryDescriptionResultText()
    {
        int result = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
        if(result == 0)   // 수분 측정 값이 없을 때
        {
           return "";
        }else {
            SkinDefineData data = new SkinDefineData();
            int age = SharedData.getInstance().getAgeValue();
            // The age factor falls by 0.02 per year: age 35 gives (170 - 70) / 100 = 1.0, and age
            // 50 gives 0.7.
            double standard = 170 - (2 * age);
            standard = (standard / 100);
            // The product is truncated toward zero by the int cast; hydration 50 at age 35 gives
            // 50 * 1.0 * 0.85 = 42.5, so 42.
            int elasticity = (int) (result * standard * (0.85));
            StringBuilder builder = new StringBuilder();
            // The level comes from the MODE_ELASTICITY table for the stored skin type, using the
            // derived value, not a measured elasticity reading.
            int level = SkinDefineData.getSkinLevel("MODE_ELASTICITY", elasticity, SharedData.getInstance().getSkinTypeValue(mContext));


            // Levels 1 and 2 share one text and 4 and 5 share another; any level outside 1 to 5
            // leaves the builder empty, so an empty string is returned.
            switch (level) {
                case 1:
                case 2:
                    builder.append(getString("ElasticityResult1"));
                    break;
                case 3:
                    builder.append(getString("ElasticityResult2"));
                    break;
                case 4:
                case 5:
                    builder.append(getString("ElasticityResult3"));
                    break;
            }
            return builder.toString();
        }
    }

    /**
     * Returns the sensitivity description for the level of the MODE_SENSITIVITY reading, or a
     * default text when it is 0.
     */
    private String getSensitivitySummaryDescriptionResultText()
    {
        int result = SharedData.getInstance().getResultValueInt("MODE_SENSITIVITY");
        if(result == 0)   // 헤모글로빈 측정 값이 없을 때
        {
            return getString("HemoglobinResultDefault");
        } else {
            SkinDefineData data = new SkinDefineData();
            // The level depends on both the reading and the skin type stored in SharedData, so the
            // same reading can give different texts for different skin types.
            int level = data.getSensitivityLevel(result, SharedData.getInstance().getSkinTypeValue(mContext));
            StringBuilder builder = new StringBuilder();
            // Levels are grouped as 1–2, 3 and 4–5; a level outside 1 to 5 gives an empty string.
            switch (level) {
                case 1:
                case 2:
                    builder.append(getString("HemoglobinResult1"));
                    break;
                case 3:
                    builder.append(getString("HemoglobinResult2"));
                    break;
                case 4:
                case 5:
                    builder.append(getString("HemoglobinResult3"));
                    break;
            }
            return builder.toString();
        }
    }

    /**
     * Pore description from the pore level. Zero means not measured and gives an empty string.
     */
    private String getPoreSummaryDescriptionResultText()
    {
        int result = SharedData.getInstance().getResultValueInt("MODE_PORE");
        if(result == 0)
        {
            return "";
        }
        SkinDefineData data = new SkinDefineData();
        int level = data.getPoreLevel(result, SharedData.getInstance().getSkinTypeValue(mContext));
        // The level goes to ResultUtil with -1 for both extra indexes; this level-based form is
        // also used for the skin body pages.
        String desc = new ResultUtil(mContext).getLevelDescriptionString("MODE_PORE", level, -1, -1);
        // A null description from ResultUtil is turned into an empty string so the placeholder
        // never receives null.
        return desc == null ? "" : desc;
    }

    /**
     * Returns the trouble description for the level of the MODE_TROUBLE reading, using the acne
     * level table.
     */
    private String getTroubleSummaryDescriptionResultText()
    {
        int result = SharedData.getInstance().getResultValueInt("MODE_TROUBLE");
        if(result == 0)   // 트러블 측정 값이 없을 때
        {
            // An unmeasured trouble reading still gives a text, the acne default, unlike pore
            // which gives an empty string.
            return getString("AcneResultDefault");
        } else {
            SkinDefineData data = new SkinDefineData();
            int level = data.getAcneLevel(result, SharedData.getInstance().getSkinTypeValue(mContext));
            StringBuilder builder = new StringBuilder();
            // Levels 1–2, 3 and 4–5 each pick one of three texts; any other level gives an empty
            // string.
            switch (level) {
                case 1:
                case 2:
                    builder.append(getString("AcneResult1"));
                    break;
                case 3:
                    builder.append(getString("AcneResult2"));
                    break;
                case 4:
                case 5:
                    builder.append(getString("AcneResult3"));
                    break;
            }
            return builder.toString();
        }
    }


    /**
     * Returns the hydration description for the level of the MODE_HYDRATION reading, or the
     * generic moisture summary when it is 0.
     */
    private String getHydSummaryDescriptionResultText()
    {
        int result = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
        if(result == 0)   // 수분 측정 값이 없을 때
        {
            return getString("SummaryMoistureDescription");
        } else {
            SkinDefineData data = new SkinDefineData();
            int level = data.getHydrationLevel(result, SharedData.getInstance().getSkinTypeValue(mContext));
            StringBuilder builder = new StringBuilder();
            // Same three-way grouping of levels 1 to 5 as the other description helpers; any other
            // level gives an empty string.
            switch (level) {
                case 1:
                case 2:
                    builder.append(getString("HydrationResult1"));
                    break;
                case 3:
                    builder.append(getString("HydrationResult2"));
                    break;
                case 4:
                case 5:
                    builder.append(getString("HydrationResult3"));
                    break;
            }
            return builder.toString();
        }
    }

    /**
     * Returns a short elasticity label from the same derived value as the elasticity description,
     * or None when hydration is 0.
     */
    private String getElasticityResultText()
    {
        int result = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
        int age = SharedData.getInstance().getAgeValue();
        double standard = 170 - (2 * age);
        standard = (standard / 100);
        // Computed before the zero check; with a hydration of 0 the product is 0 anyway and the
        // None branch is taken.
        double elasticity = result * standard * (0.85);

        if(result == 0) {
            return getString("None");
        }else {
            SkinDefineData data = new SkinDefineData();
            // The derived value is truncated to int before the level lookup, e.g. 42.5 becomes 42.
            int level = data.getSkinLevel("MODE_ELASTICITY", (int) elasticity, SharedData.getInstance().getSkinTypeValue(mContext));
            switch(level) {
                case 1:
                case 2:
                    return getString("ElasticityLow");
                case 3:
                    return getString("ElasticityLevel1");
                case 4:
                case 5:
                    return getString("ElasticityHigh");
            }
            // Reached only for a level outside 1 to 5, in which case the caller receives null.
            return null;
        }
    }

    /**
     * Returns a short hydration label from the level of the MODE_HYDRATION reading, or None when
     * it is 0.
     */
    private String getHydrationResultText()
    {
        int result = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
        if(result == 0)
        {
            return getString("None");
        }else {
            SkinDefineData data = new SkinDefineData();
            int level = data.getHydrationLevel((int) result, SharedData.getInstance().getSkinTypeValue(mContext));

            switch (level) {
                case 1:
                case 2:
                    return getString("HydrationDry");
                case 3:
                    return getString("HydrationLevel1");
                case 4:
                case 5:
                    return getString("HydrationMoist");
            }
            // Reached only for a level outside 1 to 5, in which case the caller receives null.
            return null;
        }
    }

    /**
     * Converts the MODE_TROUBLE reading to an acne level and returns ResultUtil's generic level
     * label for it; 0 gives None.
     */
    private String getTroubleResultText()
    {
        int result = SharedData.getInstance().getResultValueInt("MODE_TROUBLE");
        if(result == 0)
        {
            return getString("None");
        }else {
            SkinDefineData data = new SkinDefineData();
            int level = data.getAcneLevel((int) result, SharedData.getInstance().getSkinTypeValue(mContext));
            ResultUtil resultUtil = new ResultUtil(mContext);

            return resultUtil.getLevelString(level);
        }
    }

    /**
     * Converts the MODE_SENSITIVITY reading to a sensitivity level and returns the generic level
     * label; 0 gives None.
     */
    private String getSensitivityResultText()
    {
        int result = SharedData.getInstance().getResultValueInt("MODE_SENSITIVITY");
        if(result == 0)
        {
            return getString("None");
        }else {
            SkinDefineData data = new SkinDefineData();
            int level = data.getSensitivityLevel((int) result, SharedData.getInstance().getSkinTypeValue(mContext));
            ResultUtil resultUtil = new ResultUtil(mContext);

            return resultUtil.getLevelString(level);
        }
    }

    /**
     * Converts the MODE_PORE reading to a pore level and returns the generic level label; 0 gives
     * None.
     */
    private String getPoreResultText()
    {
        int result = SharedData.getInstance().getResultValueInt("MODE_PORE");
        if(result == 0)
        {
            return getString("None");
        }else {
            SkinDefineData data = new SkinDefineData();
            int level = data.getPoreLevel((int) result, SharedData.getInstance().getSkinTypeValue(mContext));
            ResultUtil resultUtil = new ResultUtil(mContext);

            return resultUtil.getLevelString(level);
        }
    }

    /**
     * Returns the hair loss illustration chosen by getHairLossImageStream as a base64 string, or
     * null when reading it fails.
     */
    private String getHairLossImageBase64()
    {
        String imgString = null;
        InputStream stream;
        try {
            stream = getHairLossImageStream();
            // The first stream is decoded to a Bitmap only so its width and height can be logged;
            // decoding consumes the stream.
            Bitmap bitmap = Utils.decodeStream(stream);
            // Closed here because it is used up and cannot be read again for the encoding step.
            stream.close();

            Log.v("LOS", "width : " + bitmap.getWidth() + ", height : " + bitmap.getHeight());

            // A second stream on the same resource is opened for the base64 encoding, since the
            // first one is already consumed.
            stream = getHairLossImageStream();
            imgString = HtmlUtil.getImageToBase64(stream);
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ex) {
            // IOException is logged through java.util.logging under the HtmlGenerator class name,
            // and the method returns null.
            Logger.getLogger(HtmlGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        return imgString;
    }

    /**
     * Picks the drawable that illustrates hair loss from the hair loss result, the stored gender
     * and, for non-female users with a result, the stored compare index.
     */
    private InputStream getHairLossImageStream()
    {
        int resultValue = SharedData.getInstance().getHairLossResultValue();
        Log.v("LOS", "resultValue : " + resultValue
                + ", SharedData.getInstance().getUserGender().equals(Define.GENDER_FEMALE) : "
                + SharedData.getInstance().getUserGender().equals("gender_female"));
        // With no hair loss result, "gender_male" gets hair_loss_tm and every other gender value
        // gets hair_loss.
        if(resultValue == 0 ) {
            if(SharedData.getInstance().getUserGender().equals("gender_male")) {
                return Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tm);
            }else{
                return Utils.getStreamFromResource(mContext, R.drawable.hair_loss);
            }
        }else {
            // With a result, only "gender_female" gets the plain hair_loss image; any other value,
            // including an unset gender, goes on to the type lookup below.
            if(SharedData.getInstance().getUserGender().equals("gender_female")) {
                return Utils.getStreamFromResource(mContext, R.drawable.hair_loss);
            }else{
                // The compare index must be non-null and start with an integer field, otherwise
                // the split or parse below throws.
                String saveIndex = SharedData.getInstance().getHairLossCompareIndex();
                Log.v("LOS", "saveIndex : " + saveIndex);
                // Only the part before the first comma is used; a saved index "2,5" gives
                // typeIndex 2.
                int typeIndex = Integer.valueOf(saveIndex.split(",")[0]);
                // The number is used as an ordinal into HairLossType.values(), so it must lie
                // between 0 and the number of enum constants minus 1.
                ResultStringUtil.HairLossType selecType = ResultStringUtil.HairLossType.values()[typeIndex];

                Log.v("LOS", "typeIndex : " + typeIndex + ", selecType : " + selecType);
                // COMPLEX_TYPE, U_TYPE and O_TYPE each have their own drawable; any other type
                // falls through to hair_loss_tm.
                if (selecType == ResultStringUtil.HairLossType.COMPLEX_TYPE) {
                    return Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tc);
                } else if (selecType == ResultStringUtil.HairLossType.U_TYPE) {
                    return Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tu);
                } else if (selecType == ResultStringUtil.HairLossType.O_TYPE) {
                    return Utils.getStreamFromResource(mContext, R.drawable.hair_loss_to);
                } else {
                    return Utils.getStreamFromResource(mContext, R.drawable.hair_loss_tm);
                }
            }
        }
    }

    /**
     * Fills the hair cover mapping for mode 1, including hair loss and density fields, and passes
     * it to HtmlGenerator.makeHair2CoverPage.
     */
    private void buildHair2CoverPage(HtmlGenerator htmlGenerator, JSONObject customerInfo, String date)
    {

        HashMap<String, String> coverPageMapping = new HashMap<String, String>();
        coverPageMapping.put("<$hair-solutionist$>", getString("HairSolutionist"));
        coverPageMapping.put("<$summary-title$>", getString("Summary"));
        coverPageMapping.put("<$name-label$>", getString("Name") + ":");
        coverPageMapping.put("<$age-label$>", getString("Age") + ":");
        coverPageMapping.put("<$gender-label$>", getString("Gender") + ":");
        coverPageMapping.put("<$date-label$>", getString("Date") + ":");
        // Density unit text is set only for this cover; the mode 2 cover below has no density
        // fields.
        coverPageMapping.put("<$density-unit$>", getString("DensityUnit"));

        String customerName = "Guest";
        if(customerInfo != null) {
            try {
                customerName = customerInfo.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int age = SharedData.getInstance().getAgeValue();
        String gender;
        if( SharedData.getInstance().getUserGender().equals("gender_male")) {
            gender = getString("GenderMale");
        }else{
            gender = getString("GenderFemale");
        }

        coverPageMapping.put("<$customer-name$>", customerName);
        // Hair covers print the bare age number, without the age unit formatting used on the skin
        // cover.
        coverPageMapping.put("<$customer-age$>", String.valueOf(age));
        coverPageMapping.put("<$customer-gender$>", gender);
        coverPageMapping.put("<$diagnosis-date$>", date);

        ResultUtil resultUtil = new ResultUtil(mContext);

        // hair_loss_class and none are bare keys without the <$...$> marker and must match the
        // text in hair_cover.txt exactly.
        coverPageMapping.put("hair_loss_class", resultUtil.getHairLossClassTxt());
        coverPageMapping.put("none", getString("None"));
        // May be null if the illustration could not be read, in which case the map holds null for
        // this placeholder.
        coverPageMapping.put("<$hair-loss-type-image$>", getHairLossImageBase64());
        coverPageMapping.put("<$hair-loss-label$>", getString("HairLossStatus"));
        coverPageMapping.put("<$hair-loss-type$>", resultUtil.getHairLossTypeTxt());
        coverPageMapping.put("<$hair-loss-desc$>", resultUtil.getHairLossDescriptionResultText());
        // The progress position is the class index from ResultUtil, written as a decimal string.
        coverPageMapping.put("<$hair-loss-progress-value$>", String.valueOf(resultUtil.getHairLossClassIndex()));
        coverPageMapping.put("<$hair-loss-pointing-label$>", getString("Customer"));

        coverPageMapping.put("<$density-ext-value$>", resultUtil.getHairDensityExtValue());
        coverPageMapping.put("<$density-label$>", getString("HairDensity"));
        coverPageMapping.put("<$density-desc$>", resultUtil.getHairDensityDescriptionResultText());
        // The density reference value comes from HairConverter by age alone, not by skin or hair
        // type.
        coverPageMapping.put("<$density-bar-progress-avg-value$>", String.valueOf(HairConverter.getStandardValue("MODE_HAIR_DENSITY", age)));
        coverPageMapping.put("<$density-avg-progress-value$>", getString("Average"));
        coverPageMapping.put("<$density-diag-progress-value$>", getString("Customer"));


        coverPageMapping.put("<$graph-legend-good$>", getString("LevelGood"));
        coverPageMapping.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
        coverPageMapping.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

        // Reads the same radar capture file as the skin cover, with the same handling: a missing
        // or unreadable file leaves a null chart.
        FileInputStream fis = null;
        String radarChartImageBase64 = null;
        try {
            fis = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE);
            radarChartImageBase64 = HtmlUtil.getImageToBase64(fis);
        } catch (Exception e) {
            Log.e("COVER", e.toString(), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("COVER", e.toString(), e);
                }
            }
        }

        // Raw hair loss and density readings plus the extended density value go to the cover info
        // object next to the text mapping.
        int lossValue = SharedData.getInstance().getHairLossResultValue();
        int densityValue = SharedData.getInstance().getHairDensityValue();

        HtmlHairCoverInfo mSkinCoverInfo = new HtmlHairCoverInfo(coverPageMapping
                , resultUtil.getUserImageBase64(customerInfo)
                , radarChartImageBase64
                , lossValue, densityValue, SharedData.getInstance().getHairDensityExtResultValue());

        // Adds the mode 1 cover to the generator; it is saved only when exportHtmlFile calls
        // saveFile.
        htmlGenerator.makeHair2CoverPage(mSkinCoverInfo);
    }


    /**
     * Fills the hair cover mapping for mode 2; it matches the mode 1 cover but leaves out the
     * density labels and values.
     */
    private void buildHair3CoverPage(HtmlGenerator htmlGenerator, JSONObject customerInfo, String date)
    {

        HashMap<String, String> coverPageMapping = new HashMap<String, String>();
        coverPageMapping.put("<$hair-solutionist$>", getString("HairSolutionist"));
        coverPageMapping.put("<$summary-title$>", getString("Summary"));
        coverPageMapping.put("<$name-label$>", getString("Name") + ":");
        coverPageMapping.put("<$age-label$>", getString("Age") + ":");
        coverPageMapping.put("<$gender-label$>", getString("Gender") + ":");
        coverPageMapping.put("<$date-label$>", getString("Date") + ":");
        String customerName = "Guest";
        if(customerInfo != null) {
            try {
                customerName = customerInfo.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int age = SharedData.getInstance().getAgeValue();
        String gender;
        if( SharedData.getInstance().getUserGender().equals("gender_male")) {
            gender = getString("GenderMale");
        }else{
            gender = getString("GenderFemale");
        }

        coverPageMapping.put("<$customer-name$>", customerName);
        coverPageMapping.put("<$customer-age$>", String.valueOf(age));
        coverPageMapping.put("<$customer-gender$>", gender);
        coverPageMapping.put("<$diagnosis-date$>", date);

        // Hair loss text, image and progress value are filled exactly as on the mode 1 cover.
        ResultUtil resultUtil = new ResultUtil(mContext);

        coverPageMapping.put("hair_loss_class", resultUtil.getHairLossClassTxt());
        coverPageMapping.put("none", getString("None"));
        coverPageMapping.put("<$hair-loss-type-image$>", getHairLossImageBase64());
        coverPageMapping.put("<$hair-loss-label$>", getString("HairLossStatus"));
        coverPageMapping.put("<$hair-loss-type$>", resultUtil.getHairLossTypeTxt());
        coverPageMapping.put("<$hair-loss-desc$>", resultUtil.getHairLossDescriptionResultText());
        coverPageMapping.put("<$hair-loss-progress-value$>", String.valueOf(resultUtil.getHairLossClassIndex()));
        coverPageMapping.put("<$hair-loss-pointing-label$>", getString("Customer"));


        coverPageMapping.put("<$graph-legend-good$>", getString("LevelGood"));
        coverPageMapping.put("<$graph-legend-care-needed$>", getString("LevelCareNeeded"));
        coverPageMapping.put("<$graph-legend-intensive$>", getString("LevelIntensiveCare"));

        FileInputStream fis = null;
        String radarChartImageBase64 = null;
        try {
            fis = new FileInputStream(Define.RESULT_GRAPH_CAPTURE_FILE);
            radarChartImageBase64 = HtmlUtil.getImageToBase64(fis);
        } catch (Exception e) {
            Log.e("COVER", e.toString(), e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("COVER", e.toString(), e);
                }
            }
        }

        // The density readings are still passed to HtmlHairCoverInfo even though this cover sets
        // no density text.
        int lossValue = SharedData.getInstance().getHairLossResultValue();
        int densityValue = SharedData.getInstance().getHairDensityValue();

        HtmlHairCoverInfo mSkinCoverInfo = new HtmlHairCoverInfo(coverPageMapping
                , resultUtil.getUserImageBase64(customerInfo)
                , radarChartImageBase64
                , lossValue, densityValue, SharedData.getInstance().getHairDensityExtResultValue());

        // Uses makeHair3CoverPage, which goes with the hair3_cover.txt template chosen for mode 2.
        htmlGenerator.makeHair3CoverPage(mSkinCoverInfo);
    }


    /**
     * Adds one skin body page per measured reading, in the order of the modes array, skipping
     * every reading that is 0.
     */
    private void buildSkinDiagPage(HtmlGenerator htmlGenerator, JSONObject customerInfo) {
        // Page order in the report follows this array, so reordering it reorders the body pages.
        String modes[] = new String[]{
                "MODE_SKIN_HYDRATION",
                "MODE_SKIN_SEBUM",
                "MODE_SKIN_PORE",
                "MODE_SKIN_MELANIN",
                "MODE_RADIANCE",
                "MODE_SKIN_ELASTICITY",
                "MODE_SKIN_WRINKLE",
                "MODE_SKIN_ACNE",
                "MODE_SKIN_HEMOGLOBIN"
        };
        // Maps each page mode name to the key used for SharedData readings, SkinDefineData levels
        // and standard values, e.g. MODE_SKIN_ACNE to MODE_TROUBLE.
        HashMap<String, String> modeEntry = new HashMap<>();
        modeEntry.put("MODE_SKIN_HYDRATION", "MODE_HYDRATION");
        modeEntry.put("MODE_SKIN_SEBUM", "MODE_SEBUM");
        modeEntry.put("MODE_SKIN_PORE", "MODE_PORE");
        modeEntry.put("MODE_SKIN_MELANIN", "MODE_MELANIN");
        modeEntry.put("MODE_RADIANCE", "MODE_RADIANCE");
        modeEntry.put("MODE_SKIN_ELASTICITY", "MODE_ELASTICITY");
        modeEntry.put("MODE_SKIN_WRINKLE", "MODE_WRINKLE");
        modeEntry.put("MODE_SKIN_ACNE", "MODE_TROUBLE");
        modeEntry.put("MODE_SKIN_HEMOGLOBIN", "MODE_SENSITIVITY");

        HtmlDiagInfo mDiagInfo = null;
        ResultUtil resultUtil = new ResultUtil(mContext);
        // Each pass builds fresh image lists and a fresh map, so nothing from one page carries
        // into the next.
        for (String mode : modes) {
            // skinLevel stays 0 for hydration and elasticity, which set their rating text
            // directly, and sebumT stays 0 for every page except sebum.
            int result = 0, skinLevel = 0;
            int sebumT = 0;
            String title = null;
            ArrayList<String> originImage = new ArrayList<>();
            ArrayList<String> diagImage = new ArrayList<>();
            HashMap<String, String> diagMapping = new HashMap<>();
            SkinDefineData data = new SkinDefineData();
            // Hydration and elasticity pages get a rendered graph but no taken image, so
            // originImage stays empty for them.
            if (mode.equals("MODE_SKIN_HYDRATION")) {
                result = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
                // The continue skips the page entirely, which matches getSkinTotalPageSize not
                // counting a zero reading.
                if(result == 0) {
                    continue;
                }
                title = getString("Hydration");
                // The graph is drawn at 640×480 and saved to its capture file before the diagnosis
                // image for this mode is fetched.
                HydrationGraphView hydrationGraphView = new HydrationGraphView(mContext);
                hydrationGraphView.saveGraph(title, 640, 480, Define.HYDRATION_GRAPH_CAPTURE_FILE);
                diagImage.add(resultUtil.getDiagImageBase64("MODE_SKIN_HYDRATION"));
                diagMapping.put("<$diag-rating-level-label$>", resultUtil.getHydrationRatingText());
                diagMapping.put("hydration_only_desc", resultUtil.getHydrationResultDescription());
            } else if (mode.equals("MODE_SKIN_ELASTICITY")) {
                // Elasticity here uses the measured MODE_ELASTICITY reading, not the value derived
                // from hydration in the helpers above.
                result = SharedData.getInstance().getResultValueInt("MODE_ELASTICITY");
                if(result == 0) {
                    continue;
                }
                title = getString("Elasticity");
                ElasticityGraphView elasticityGraphView = new ElasticityGraphView(mContext);
                elasticityGraphView.saveGraph(title, 640, 480, Define.ELASTICITY_GRAPH_CAPTURE_FILE);
                diagImage.add(resultUtil.getDiagImageBase64("MODE_SKIN_ELASTICITY"));
                diagMapping.put("<$diag-rating-level-label$>", resultUtil.getElasticityRatingText());
                diagMapping.put("elasticity_only_desc", resultUtil.getElasticityResultDescription());
            } else if (mode.equals("MODE_SKIN_SEBUM")) {
                // The sebum page carries the U zone as result and the T zone separately in sebumT;
                // both must be non-zero for the page to appear.
                result = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");
                sebumT = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");

                if(result == 0 || sebumT == 0) {
                    continue;
                }

                title = getString("Sebum");
                // Images are added U first, then T, for both the taken and diagnosis lists, so the
                // template receives them in that order.
                originImage.add(resultUtil.getOrgImageBase64("MODE_SKIN_SEBUM_U"));
                originImage.add(resultUtil.getOrgImageBase64("MODE_SKIN_SEBUM_T"));
                diagImage.add(resultUtil.getDiagImageBase64("MODE_SKIN_SEBUM_U"));
                diagImage.add(resultUtil.getDiagImageBase64("MODE_SKIN_SEBUM_T"));
                diagMapping.put("uzone_text", getString("UZone"));
                diagMapping.put("tzone_text", getString("TZone"));
                // The rating line is the skin type text from ResultUtil, prefixed with the
                // SkinType label.
                diagMapping.put("<$diag-rating-level-label$>", getString("SkinType") + " : " + resultUtil.getSebumRatingText());
                diagMapping.put("<$diag-rating-desc$>", resultUtil.getSebumResultDescription());


                // Two customer labels are needed because the sebum page has one bar per zone.
                diagMapping.put("bar_progress_diag_label_1", getString("Customer"));
                diagMapping.put("bar_progress_diag_label_2", getString("Customer"));
            } else if (mode.equals("MODE_SKIN_PORE")
                    || mode.equals("MODE_SKIN_MELANIN")
                    || mode.equals("MODE_RADIANCE")
                    || mode.equals("MODE_SKIN_ACNE")
                    || mode.equals("MODE_SKIN_WRINKLE")
                    || mode.equals("MODE_SKIN_HEMOGLOBIN")) {
                // The remaining six modes share one path: pick title and reading, skip a zero,
                // then derive the level through SkinDefineData.
                if (mode.equals("MODE_SKIN_PORE")) {
                    title = getString("Pore");
                    result = SharedData.getInstance().getResultValueInt("MODE_PORE");
                } else if (mode.equals("MODE_SKIN_MELANIN")) {
                    title = getString("Melanin");
                    result = SharedData.getInstance().getResultValueInt("MODE_MELANIN");
                } else if (mode.equals("MODE_RADIANCE")) {
                    title = getString("Radiance");
                    result = SharedData.getInstance().getResultValueInt("MODE_RADIANCE");
                } else if (mode.equals("MODE_SKIN_ACNE")) {
                    title = getString("Trouble");
                    result = SharedData.getInstance().getResultValueInt("MODE_TROUBLE");
                } else if (mode.equals("MODE_SKIN_WRINKLE")) {
                    title = getString("Wrinkle");
                    result = SharedData.getInstance().getResultValueInt("MODE_WRINKLE");
                } else if (mode.equals("MODE_SKIN_HEMOGLOBIN")) {
                    title = getString("Hemoglobin");
                    result = SharedData.getInstance().getResultValueInt("MODE_SENSITIVITY");
                }

                Log.e("COVER", "result1:"+result);

                // A zero reading skips the page before any image is fetched.
                if(result == 0) {
                    continue;
                }

                originImage.add(resultUtil.getOrgImageBase64(mode));
                diagImage.add(resultUtil.getDiagImageBase64(mode));
                // The level uses the mapped key, e.g. MODE_SKIN_HEMOGLOBIN is looked up as
                // MODE_SENSITIVITY, together with the stored skin type.
                skinLevel = data.getSkinLevel(modeEntry.get(mode), result, SharedData.getInstance().getSkinTypeValue(mContext));
                String levelText = resultUtil.getLevelString(skinLevel);
                Log.v("AK", "result1 : " +  result + ", level : " + skinLevel + ", levelString : " + levelText);
                diagMapping.put("<$diag-rating-level-label$>", levelText);
                // The description is looked up by mapped key and level, with -1 for both extra
                // indexes.
                diagMapping.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeEntry.get(mode), skinLevel, -1, -1));
                diagMapping.put("bar_progress_diag_label_1", getString("Customer"));
            }

            // The title is null only for a mode absent from every branch above; every entry in the
            // modes array sets it.
            diagMapping.put("<$diag-title$>", title);


            int age = SharedData.getInstance().getAgeValue();
            diagMapping.put("bar_progress_avg_label", getString("Average"));

            // Hydration and elasticity build their heading from fixed strings, the others from the
            // page title plus Results.
            if (mode.equals("MODE_SKIN_HYDRATION")) {
                diagMapping.put("<$rating-title$>", getString("Hydration") + " " + getString("Results"));
            } else if (mode.equals("MODE_SKIN_ELASTICITY")) {
                diagMapping.put("<$rating-title$>", getString("Elasticity") + " " + getString("Results"));
            } else {
                diagMapping.put("<$rating-title$>", title + " " + getString("Results"));
            }

            diagMapping.put("taken_image_text", getString("TakenImage"));
            // Graph-based pages label their second image as a graph; the rest use the
            // DiagnosisImage string.
            if (mode.equals("MODE_SKIN_HYDRATION")) {
                diagMapping.put("diagnosis_image_text", getString("Hydration") + " " + getString("Graph"));
            } else if (mode.equals("MODE_SKIN_ELASTICITY")) {
                diagMapping.put("diagnosis_image_text", getString("Elasticity") + " " + getString("Graph"));
            } else {
                diagMapping.put("diagnosis_image_text", getString("DiagnosisImage"));
            }
            diagMapping.put("compare_image_text", getString("CompareImage"));
            diagMapping.put("<$diag-title$>", title);

            // The reference value is looked up for every page, including sebum, whose mapped key
            // is MODE_SEBUM.
            int standard = SkinDefineData.getStandardValue(modeEntry.get(mode), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(mContext));

            // HtmlDiagInfo bundles mode, text map, standard, reading, T zone, level and both image
            // lists for the body template.
            mDiagInfo = new HtmlDiagInfo(mode, diagMapping, standard, result, sebumT, skinLevel, originImage, diagImage);

            // Each call adds one body page, so the number of calls here equals the number of modes
            // that passed their zero check.
            htmlGenerator.makeSkinBodyPage(mDiagInfo);
        }
    }

    /**
     * Adds one hair body page per measured reading for mode 1, in the order of the modes array.
     */
    private void buildHair2DiagPage(HtmlGenerator htmlGenerator, JSONObject customerInfo) {
        String modes[] = new String[]{
                "MODE_HAIR_LOSS",
                "MODE_HAIR_SCALP_STATUS",
                "MODE_HAIR_DENSITY",
                "MODE_HAIR_KERATIN_OF_SCALP",
                "MODE_HAIR_EXPOSURE_OF_SCALP",
                "MODE_HAIR_THICKNESS",
                "MODE_HAIR_PORE_STATUS",
        };

        // An identity mapping here; it keeps the lookup form of the skin loop, so a renamed key
        // only needs changing in one place.
        HashMap<String, String> modeEntry = new HashMap<>();
        modeEntry.put("MODE_HAIR_LOSS", "MODE_HAIR_LOSS");
        modeEntry.put("MODE_HAIR_SCALP_STATUS", "MODE_HAIR_SCALP_STATUS");
        modeEntry.put("MODE_HAIR_DENSITY", "MODE_HAIR_DENSITY");
        modeEntry.put("MODE_HAIR_KERATIN_OF_SCALP", "MODE_HAIR_KERATIN_OF_SCALP");
        modeEntry.put("MODE_HAIR_EXPOSURE_OF_SCALP", "MODE_HAIR_EXPOSURE_OF_SCALP");
        modeEntry.put("MODE_HAIR_THICKNESS", "MODE_HAIR_THICKNESS");
        modeEntry.put("MODE_HAIR_PORE_STATUS", "MODE_HAIR_PORE_STATUS");

        HtmlDiagInfo mDiagInfo = null;
        ResultUtil resultUtil = new ResultUtil(mContext);
        for (String mode : modes) {
            Log.v("CON", "mode : " + mode);
            // level stays 0 only if no branch below matches, which none of the listed modes does.
            int result = 0, level = 0;
            String title = null;
            HashMap<String, String> map = new HashMap<>();
            ArrayList<String> originImage = new ArrayList<>();
            ArrayList<String> diagImage = new ArrayList<>();

            // The age-based standard is computed before the branch so every page has one; the hair
            // loss branch replaces it.
            int standard = HairConverter.getStandardValue(modeEntry.get(mode), SharedData.getInstance().getAgeValue());
            // Hair loss shows front and temporal images, two taken and two diagnosis, in that
            // order.
            if (mode.equals("MODE_HAIR_LOSS")) {
                result = SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS");

                if(result == 0) {
                    continue;
                }

                title = getString("HairLossStatus");
                originImage.add(resultUtil.getOrgImageBase64("MODE_HAIR_LOSS_FRONT"));
                originImage.add(resultUtil.getOrgImageBase64("MODE_HAIR_LOSS_TEMPORAL"));
                diagImage.add(resultUtil.getDiagImageBase64("MODE_HAIR_LOSS_FRONT"));
                diagImage.add(resultUtil.getDiagImageBase64("MODE_HAIR_LOSS_TEMPORAL"));

                HairConverter hairConverter = new HairConverter();
                hairConverter.setMode("MODE_HAIR_LOSS");
                // Only the remainder below 1000 is passed on, so a stored result of 2015 becomes
                // 15.
                int score = hairConverter.getHairLossClassRevertScore(result%1000);
                // The level is looked up with the score minus one; a score of 4 is looked up as 3.
                level = hairConverter.getLevelHairLoss(score-1);
                Log.v("HL", "result : " + result + ", level : " + level);

                map.put("<$diag-rating-desc$>", resultUtil.getHairLossDescriptionResultText());
                map.put("<$diag-ext-value$>", resultUtil.getHairLossTypeTxt());
                map.put("<$hair-loss-progress-value$>", String.valueOf(resultUtil.getHairLossClassIndex()));
                // A fixed 3 replaces the age-based standard for the hair loss page.
                standard = 3;
            } else if (mode.equals("MODE_HAIR_SCALP_STATUS")) {
                // Scalp status reads its own SharedData getter rather than getResultValueInt.
                result = SharedData.getInstance().getScalpStatus();

                if(result == 0) {
                    continue;
                }

                title = getString("ScalpStatus");
                originImage.add(resultUtil.getOrgImageBase64(mode));
                diagImage.add(resultUtil.getDiagImageBase64(mode));
                // The level is used for the level label below, but the description is chosen from
                // the two compare indexes instead.
                level = HairConverter.getLevelFromScore(result);
                // The saved index must hold at least two comma-separated integers, e.g. "3,1"; a
                // shorter or null value throws before the page is added.
                String saveIndex = SharedData.getInstance().getScalpStatusCompareIndex();
                String hairLossIndex1 = saveIndex.split(",")[0];
                String hairLossIndex2 = saveIndex.split(",")[1];
                // Passing -1 as the level tells ResultUtil to pick the description from the two
                // indexes, here 3 and 1 for "3,1".
                map.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeEntry.get(mode), -1, Integer.valueOf(hairLossIndex1), Integer.valueOf(hairLossIndex2)));
            } else if (mode.equals("MODE_HAIR_DENSITY")) {
                // Density uses the hair density value, the same getter the page count checks.
                result = SharedData.getInstance().getHairDensityValue();

                if(result == 0) {
                    continue;
                }

                title = getString("HairDensity");
                originImage.add(resultUtil.getOrgImageBase64(mode));
                diagImage.add(resultUtil.getDiagImageBase64(mode));
                level = HairConverter.getLevelFromScore(result);
                map.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeEntry.get(mode), level, -1, -1));
                // The extended density value is printed with the DensityUnit string after a space.
                map.put("<$diag-ext-value$>", SharedData.getInstance().getHairDensityExtResultValue() + " " + getString("DensityUnit"));
            } else if (mode.equals("MODE_HAIR_KERATIN_OF_SCALP")) {
                // Keratin of scalp reads its own result getter; 0 skips the page.
                result = SharedData.getInstance().getKeratinOfScalpResultValue();
                Log.v("CON", "result : " + result);

                if(result == 0) {
                    continue;
                }

                title = getString("KeratinOfScalp");
                originImage.add(resultUtil.getOrgImageBase64(mode));
                String saveIndex = SharedData.getInstance().getKeratinOfScalpComapreIndex();
                Log.v("CON", "compareIndex : " + saveIndex);
                // A non-null compare index selects the compare image; without one the plain
                // diagnosis image is shown.
                if(saveIndex != null) {
                    diagImage.add(resultUtil.getCompareImageBase64(mode));
                }else{
                    diagImage.add(resultUtil.getDiagImageBase64(mode));
                }

                level = HairConverter.getLevelFromScore(result);
                map.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeEntry.get(mode), level, -1, -1));
            } else if (mode.equals("MODE_HAIR_EXPOSURE_OF_SCALP")) {
                // Exposure of scalp follows the same rule as keratin: compare image when a compare
                // index is stored, diagnosis image otherwise.
                result = SharedData.getInstance().getExposureOfScalpResultValue();

                if(result == 0) {
                    continue;
                }
                title = getString("ExposureOfScalp");
                originImage.add(resultUtil.getOrgImageBase64(mode));
                String saveIndex = SharedData.getInstance().getExposureOfScalpCompareIndex();
                if(saveIndex != null) {
                    diagImage.add(resultUtil.getCompareImageBase64(mode));
                }else{
                    diagImage.add(resultUtil.getDiagImageBase64(mode));
                }
                level = HairConverter.getLevelFromScore(result);

                map.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeEntry.get(mode), level, -1, -1));
            } else if (mode.equals("MODE_HAIR_THICKNESS")) {
                // Thickness shows the level description plus the measured thickness.
                result = SharedData.getInstance().getHairThicknessResultValue();

                if(result == 0) {
                    continue;
                }

                title = getString("HairThickness");
                originImage.add(resultUtil.getOrgImageBase64(mode));
                diagImage.add(resultUtil.getDiagImageBase64(mode));
                level = HairConverter.getLevelFromScore(result);

                map.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeEntry.get(mode), level, -1, -1));
                // Formatted to three decimals with String.format, which uses the default locale
                // for the decimal mark, e.g. 0.0734 becomes "0.073 ㎜".
                map.put("<$diag-ext-value$>", String.format("%.3f", SharedData.getInstance().getHairThicknessExtResultValue()) + " ㎜");
            } else if (mode.equals("MODE_HAIR_PORE_STATUS")) {
                // Pore status, like scalp status, takes its description from two comma-separated
                // compare indexes and needs both to be present.
                result = SharedData.getInstance().getHairPoreStatusResultValue();

                if(result == 0) {
                    continue;
                }

                title = getString("HairPoreStatus");
                originImage.add(resultUtil.getOrgImageBase64(mode));
                diagImage.add(resultUtil.getDiagImageBase64(mode));
                level = HairConverter.getLevelFromScore(result);

                String saveIndex = SharedData.getInstance().getHairPoreCompareIndex();
                String hairLossIndex1 = saveIndex.split(",")[0];
                String hairLossIndex2 = saveIndex.split(",")[1];
                map.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeEntry.get(mode), -1, Integer.valueOf(hairLossIndex1), Integer.valueOf(hairLossIndex2)));
            }

            // Title, labels and heading are set after the branch, so they cover every page that
            // was not skipped.
            map.put("<$diag-title$>", title);
            int age = SharedData.getInstance().getAgeValue();

            map.put("bar_progress_avg_label", getString("Average"));
            map.put("bar_progress_diag_label_1", getString("Customer"));
            map.put("<$rating-title$>", title + " " + getString("Results"));
            // The level label is based on the level each branch computed, even when its
            // description came from the compare indexes.
            String levelText = resultUtil.getLevelString(level);
            Log.v("AK", "lavel  : " + levelText + ", level : " + level + ", result : " + result);
            map.put("<$diag-rating-level-label$>", levelText);

            map.put("taken_image_text", getString("TakenImage"));
            map.put("diagnosis_image_text", getString("DiagnosisImage"));
            map.put("front_image_text", getString("FrontImage"));
            map.put("temporal_image_text", getString("TemporalImage"));
            map.put("front_diag_image_text", getString("FrontDiagImage"));
            map.put("temporal_diag_image_text", getString("TemporalDiagImage"));
            map.put("compare_image_text", getString("CompareImage"));

            // The T zone slot is only used by the skin sebum page, so hair pages pass 0.
            mDiagInfo = new HtmlDiagInfo(mode, map, standard, result
                    , 0, level, originImage, diagImage);
            htmlGenerator.makeHairBodyPage(mDiagInfo);
        }
    }

    /**
     * Adds hair body pages for mode 2 from four readings: hair loss, pore status, thickness and
     * cuticle status.
     */
    private void buildHair3DiagPage(HtmlGenerator htmlGenerator, JSONObject customerInfo) {
        // Pages appear in this order, which differs from the order of the branches below.
        String modes[] = new String[]{
                "MODE_HAIR_LOSS",
                "MODE_HAIR_PORE_STATUS",
                "MODE_HAIR_THICKNESS",
                "MODE_HAIR_CUTICLE_STATUS"
        };
        HashMap<String, String> modeEntry = new HashMap<>();
        modeEntry.put("MODE_HAIR_LOSS", "MODE_HAIR_LOSS");
        modeEntry.put("MODE_HAIR_PORE_STATUS", "MODE_HAIR_PORE_STATUS");
        modeEntry.put("MODE_HAIR_THICKNESS", "MODE_HAIR_THICKNESS");
        // The cuticle page mode maps to MODE_HAIR_CUTICLE for the standard and level description
        // lookups.
        modeEntry.put("MODE_HAIR_CUTICLE_STATUS", "MODE_HAIR_CUTICLE");

        HtmlDiagInfo mDiagInfo = null;
        ResultUtil resultUtil = new ResultUtil(mContext);
        for (String mode : modes) {
            Log.v("CUTI", "mode : " + mode);
            int result = 0, level = 0;
            String title = null;
            HashMap<String, String> map = new HashMap<>();
            ArrayList<String> originImage = new ArrayList<>();
            ArrayList<String> diagImage = new ArrayList<>();
            // Age-based standard from HairConverter; the hair loss branch replaces it with 3.
            int standard = HairConverter.getStandardValue(modeEntry.get(mode), SharedData.getInstance().getAgeValue());
            if (mode.equals("MODE_HAIR_LOSS")) {
                result = SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS");

                if(result == 0) {
                    continue;
                }

                title = getString("HairLossStatus");
                originImage.add(resultUtil.getOrgImageBase64("MODE_HAIR_LOSS_FRONT"));
                originImage.add(resultUtil.getOrgImageBase64("MODE_HAIR_LOSS_TEMPORAL"));
                diagImage.add(resultUtil.getDiagImageBase64("MODE_HAIR_LOSS_FRONT"));
                diagImage.add(resultUtil.getDiagImageBase64("MODE_HAIR_LOSS_TEMPORAL"));

                HairConverter hairConverter = new HairConverter();
                hairConverter.setMode("MODE_HAIR_LOSS");
                // Same remainder step as in mode 1: a stored 2015 becomes 15 before the class
                // score lookup.
                int score = hairConverter.getHairLossClassRevertScore(result%1000);
                level = hairConverter.getLevelHairLoss(score-1);
                Log.v("HL", "result : " + result + ", level : " + level);

                map.put("<$diag-rating-desc$>", resultUtil.getHairLossDescriptionResultText());
                map.put("<$diag-ext-value$>", resultUtil.getHairLossTypeTxt());
                map.put("<$hair-loss-progress-value$>", String.valueOf(resultUtil.getHairLossClassIndex()));
                // The fixed standard of 3 is shared with the mode 1 hair loss page.
                standard = 3;
            } else if (mode.equals("MODE_HAIR_THICKNESS")) {
                result = SharedData.getInstance().getHairThicknessResultValue();

                if(result == 0) {
                    continue;
                }

                title = getString("HairThickness");
                originImage.add(resultUtil.getOrgImageBase64(mode));
                diagImage.add(resultUtil.getDiagImageBase64(mode));
                level = HairConverter.getLevelFromScore(result);

                map.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeEntry.get(mode), level, -1, -1));
                map.put("<$diag-ext-value$>", String.format("%.3f", SharedData.getInstance().getHairThicknessExtResultValue()) + " ㎜");
            } else if (mode.equals("MODE_HAIR_PORE_STATUS")) {
                result = SharedData.getInstance().getHairPoreStatusResultValue();

                if(result == 0) {
                    continue;
                }

                title = getString("HairPoreStatus");
                originImage.add(resultUtil.getOrgImageBase64(mode));
                diagImage.add(resultUtil.getDiagImageBase64(mode));
                level = HairConverter.getLevelFromScore(result);

                String saveIndex = SharedData.getInstance().getHairPoreCompareIndex();
                String hairLossIndex1 = saveIndex.split(",")[0];
                String hairLossIndex2 = saveIndex.split(",")[1];
                map.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeEntry.get(mode), -1, Integer.valueOf(hairLossIndex1), Integer.valueOf(hairLossIndex2)));
            } else if (mode.equals("MODE_HAIR_CUTICLE_STATUS")) {
                // Cuticle status uses its own result getter and, like pore status, two
                // comma-separated compare indexes.
                result = SharedData.getInstance().getCuticleStatusResultValue();

                if(result == 0) {
                    continue;
                }

                title = getString("CuticleStatus");
                originImage.add(resultUtil.getOrgImageBase64(mode));
                diagImage.add(resultUtil.getDiagImageBase64(mode));
                level = HairConverter.getLevelFromScore(result);

                // The saved index must hold at least two integer fields, e.g. "2,0"; otherwise the
                // split or parse throws.
                String saveIndex = SharedData.getInstance().getCuticleStatusCompareIndex();
                String hairLossIndex1 = saveIndex.split(",")[0];
                String hairLossIndex2 = saveIndex.split(",")[1];
                map.put("<$diag-rating-desc$>", resultUtil.getLevelDescriptionString(modeEntry.get(mode), -1, Integer.valueOf(hairLossIndex1), Integer.valueOf(hairLossIndex2)));
            }

            map.put("<$diag-title$>", title);
            int age = SharedData.getInstance().getAgeValue();
            map.put("bar_progress_avg_label", getString("Average"));
            map.put("bar_progress_diag_label_1", getString("Customer"));
            map.put("<$rating-title$>", title + " " + getString("Results"));
            // The level label is built directly from the branch's level, with no logging step as
            // in mode 1.
            map.put("<$diag-rating-level-label$>", resultUtil.getLevelString(level));
            map.put("taken_image_text", getString("TakenImage"));
            map.put("diagnosis_image_text", getString("DiagnosisImage"));
            map.put("front_image_text", getString("FrontImage"));
            map.put("temporal_image_text", getString("TemporalImage"));
            map.put("front_diag_image_text", getString("FrontDiagImage"));
            map.put("temporal_diag_image_text", getString("TemporalDiagImage"));
            map.put("compare_image_text", getString("CompareImage"));

            // Hair body pages pass 0 in the T zone slot, as in mode 1.
            mDiagInfo = new HtmlDiagInfo(mode, map, standard, result
                    , 0, level, originImage, diagImage);
            htmlGenerator.makeHairBodyPage(mDiagInfo);
        }
    }

    /**
     * Counts skin readings above zero. exportHtmlFile adds one before passing the total to
     * HtmlGenerator. Sebum is counted only when both zones read above zero.
     */
    private int getSkinTotalPageSize()
    {
        int totalSize = 0;
        // For non-negative readings each check matches a zero-skip in buildSkinDiagPage, so the
        // count equals the number of skin body pages.
        if(SharedData.getInstance().getResultValueInt("MODE_HYDRATION") > 0) {
            totalSize++;
        }

        // Mirrors the sebum page rule: one zone at 0 removes both the page and the count.
        if(SharedData.getInstance().getResultValueInt("MODE_SEBUM_U") > 0 && SharedData.getInstance().getResultValueInt("MODE_SEBUM_T") > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getResultValueInt("MODE_PORE") > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getResultValueInt("MODE_MELANIN") > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getResultValueInt("MODE_RADIANCE") > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getResultValueInt("MODE_ELASTICITY") > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getResultValueInt("MODE_WRINKLE") > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getResultValueInt("MODE_TROUBLE") > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getResultValueInt("MODE_SENSITIVITY") > 0) {
            totalSize++;
        }

        return totalSize;
    }

    /**
     * Counts the hair readings above zero for mode 1; exportHtmlFile adds one to the total before
     * creating HtmlGenerator.
     */
    private int getHair2TotalPageSize()
    {
        // With loss, density and thickness measured and the rest at 0, the total is 3 and the
        // generator gets 4.
        int totalSize = 0;
        if(SharedData.getInstance().getHairLossResultValue() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getScalpStatus() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getHairDensityValue() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getKeratinOfScalpResultValue() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getExposureOfScalpResultValue() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getHairThicknessResultValue() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getHairPoreStatusResultValue() > 0) {
            totalSize++;
        }
        return totalSize;
    }

    /**
     * Counts hair readings above zero for mode 2 across eight getters, the mode 1 seven plus
     * cuticle status; exportHtmlFile adds one.
     */
    private int getHair3TotalPageSize()
    {
        int totalSize = 0;
        if(SharedData.getInstance().getHairLossResultValue() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getScalpStatus() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getHairDensityValue() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getKeratinOfScalpResultValue() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getExposureOfScalpResultValue() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getHairThicknessResultValue() > 0) {
            totalSize++;
        }

        if(SharedData.getInstance().getHairPoreStatusResultValue() > 0) {
            totalSize++;
        }

        // Cuticle status is the reading that only this count checks.
        if(SharedData.getInstance().getCuticleStatusResultValue() > 0) {
            totalSize++;
        }

        return totalSize;
    }
}
