/*
 * Shows one hydration result on a compare screen. On resume it writes the diagnosis date and a
 * hydration title, then calls onAnimationEnd. That call hides the star rating, sets the measured
 * and standard progress bars, refreshes the title and description, and makes the graph area
 * clickable. An ACTION_AGE_CHANGED broadcast that arrives while resumed repeats the progress,
 * title, description and graph refresh, because the standard bar depends on the age held in
 * SharedData. Every file-name getter returns null.
 */
package com.talvatia.solutionist.artistry2.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry2.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry2.ui.bundles.CompareOneBundle;
import com.talvatia.solutionist.artistry2.utils.AramProgress;
import com.talvatia.solutionist.artistry2.utils.GraphView;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class MoistureCompareBundle extends CompareOneBundle implements View.OnClickListener {

    private final String TAG = "TTT";

    public MoistureCompareBundle(Activity activity, JSONObject dateData) {
        super(activity, dateData);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Every step below needs the inflated view, so nothing runs before createView has produced
        // one.
        if(getView() != null) {
            decodeAnalysisBottomTitle();
            TextView textView = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
            textView.setText(getResultTitle());

            Log.v("PR", "call onAnimationEnd, 7");
            // onResume calls this directly rather than waiting for an animation callback, so the
            // result, bars and graph listener are filled in on every resume.
            onAnimationEnd();
        }
    }
    
    @Override
    public View createView(LayoutInflater inflater) {
        return super.createView(inflater);
    }
    
    @Override
    public void onAnimationEnd() {
        Log.v("PR", "call onAnimationEnd in moisture, this : " + this);
        Log.v("PR", "call refreshProgress, 7");
        
        if(getView() == null) return;
        doResultAnimation();
        refreshProgress(true, true);
        refreshRatingBar();
        refreshResultDescription();

        // The click listener is attached only here, so the graph toggles images only after
        // onAnimationEnd has run at least once.
        View view = getView().findViewById(R.id.graph);
        view.setOnClickListener(this);
    }
    
    @Override
    public void doResultAnimation() {
        View view = getView();
        if(view == null) return;
        
        // If the layout has no star bar, the method returns before the sub-title margin is
        // touched.
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.diagnosis_result_star);
        if(ratingBar == null) return;
        
        ratingBar.setVisibility(View.GONE);
        
        View subTitle = view.findViewById(R.id.diagnosis_result_sub_title);
        // The cast requires the sub-title's parent to be a LinearLayout, or a ClassCastException
        // follows. Zeroing the left margin puts the sub-title against the left edge once the GONE
        // star bar no longer takes space.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subTitle.getLayoutParams();
        layoutParams.leftMargin = 0;
        subTitle.setLayoutParams(layoutParams);
    }

    /**
     * Redraws the R.id.graph container. refreshProgress and onReceive call it after values change.
     */
    private void invalidateGraph() {
        ViewGroup viewGroup = (ViewGroup) getView().findViewById(R.id.graph);
        viewGroup.invalidate();
    }
    
    @Override
    protected void decodeAnalysisBottomTitle() {
        if(getView() == null) return;
        
        try {
            TextView textView = (TextView)getView().findViewById(R.id.diagnosis_result_title);
            // Only the text before the first space is kept, so a value such as "A B" shows "A". A
            // null date or any other exception is logged, and the title keeps its previous text.
            String date = getDiagnosisDate().split(" ")[0];
            textView.setText(date);
        } catch (Exception e) {
            Log.e("EX", e.toString(), e);
        }
    }


    @Override
    protected String getResultTitle() {
        Log.v("KP", "refresh title");
        ResultStringUtil resultUtils = new ResultStringUtil(getActivity());
        // The title depends on both the measured value and the skin type in SharedData, so it
        // changes when either one changes.
        return  resultUtils.getResultTitleHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
    }

    @Override
    protected void refreshRatingBar() {
        getResultValue();

        // In this bundle the star bar is hidden, so refreshing the rating only rewrites the
        // sub-title with the current result title.
        View view = getView();
        if(view == null) return;

        TextView textView = (TextView) view.findViewById(R.id.diagnosis_result_sub_title);
        textView.setText(getResultTitle());
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts received while not resumed are dropped; onResume redraws everything anyway.
        if(isResumed()) {
            Log.v("PR", "call refreshProgress, 8");
            refreshProgress(true, true);
            
            refreshRatingBar();
            
            refreshResultDescription();
            
            invalidateGraph();
        }
    }
    
    @Override
    public String[] registBroadcastList() {
        // Only the age change is registered, because age is the SharedData input to the standard
        // value in refreshProgress.
        return new String [] {"ACTION_AGE_CHANGED"};
    }


    /**
     * Sets the current progress values.
     * 
     * @param isAnimation true to animate the progress
     * @param isResetAve true to also set the average progress
     * 
     */
    @Override
    public void refreshProgress(boolean isAnimation, boolean isResetAve) {
        Log.v("PR", "call refreshProgress, this : " + this);
        if(getView() == null) return;
        
        // The standard bar uses SkinDefineData.getStandardValue for this mode, the stored age and
        // the skin type. It is set only when isResetAve is true, while the measured bar is always
        // set.
        if(isResetAve)
            ((AramProgress)getView().findViewById(R.id.moisture_ave)).setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), isAnimation);
        ((AramProgress)getView().findViewById(R.id.moisture_value)).setProgress(getResultValue(), isAnimation);

        // The graph seed is updated only for a positive result. Zero or a negative value leaves
        // the graph as it was.
        if(0<getResultValue()) {
            GraphView graph = (GraphView) getView().findViewById(R.id.hydration_graph);
            graph.setSeedValue(getResultValue());
            graph.invalidate();
            invalidateGraph();
        }
    }
    
    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Moisture);
    }

    @Override
    public String getMode() {
        return "MODE_HYDRATION";
    }

    @Override
    protected int getLayout() {
        return R.layout.moisture_compare_fragment;
    }

    @Override
    public String getModeName() {
        return "Hydration";
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        
        try {
            // Looks up SkinDefineData.getHydrationLevel(int, int) by reflection. If the lookup
            // fails, the error is logged and null is returned.
            return SkinDefineData.class.getMethod("getHydrationLevel", int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }
        
        return null;
    }
    
    @Override
    protected String getResultStringByStar(int star) {
        
        ResultStringUtil resultUtils = new ResultStringUtil(getActivity());
        // The star argument is not used; the body text comes only from the measured value and the
        // skin type.
        String resultBody = resultUtils.getResultBodyHydration(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
        
        Log.v("KP", "prev send, SharedData.getInstance().getAgeValue(): " + SharedData.getInstance().getAgeValue());

        return resultBody;
    }
    
    @Override
    public int getResultIntByStar(int star) {
        // The star argument is ignored and the band comes from the value. For example, 0 gives -1,
        // 35 gives 0, 40 and 59 give 1, and 60 gives 2.
        int resultValue = getResultValue();
        if(resultValue <= 0) return -1;
        if(resultValue < 40) return 0;
        else if(resultValue < 60) return 1;
        else return 2;
    }
    
    @Override
    protected void showOrgImage() {
        // Only the flag distinguishes the two states here; onClick reads it to alternate between
        // showDiagImage and showOrgImage.
        isOrgImageShow = true;
        getView().findViewById(R.id.moisture_layout).setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void showDiagImage() {
        isOrgImageShow = false;
        getView().findViewById(R.id.moisture_layout).setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.graph) {
            if(isOrgImageShow)
                showDiagImage();
            else
                showOrgImage();
        }
    }

    @Override
    public String getOrgFileName() {
        // Every file name and file list for this mode is null, so callers must handle null rather
        // than an empty path or list.
        return null;
    }

    @Override
    public String getDiagFileName() {
        return null;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    public String getJSONKeyName() {
        return "Hydration";
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return null;
    }
    @Override
    public ArrayList<String> getDIagFileNames() {
        return null;
    }

}
