package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the result screens that DiagnosisActivity inflates over its pages: skin_result_layout,
 * hair_result2_layout and hair_result3_layout (SkinResultLayout, HairResult2Layout,
 * HairResult3Layout). Each fills its views when it is made visible and holds one ResultView, the
 * chart.
 */
public abstract class ResultLayout extends RelativeLayout {

    public ResultLayout(Context context) {
        super(context);
    }

    public ResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets whose results are shown. currentUser is null for an unregistered customer; an empty
     * diagnosisDate means today.
     */
    public abstract void setUserData(JSONObject currentUser, JSONArray diagnosisData, String diagnosisDate);

    /**
     * The chart of this screen; on phones it sits in a pager page, not in this layout's tree.
     */
    public abstract ResultView getResultView();

    /**
     * The diagnosis date shown, "yyyy-MM-dd" possibly followed by a time; the e-mail report takes
     * its file name from it.
     */
    public abstract String getCurrentDate();

    /**
     * Shows the screen's save-and-close button, if it has one, once there is diagnosis data to save.
     */
    public abstract void showSaveAndCloseBtn();
}
