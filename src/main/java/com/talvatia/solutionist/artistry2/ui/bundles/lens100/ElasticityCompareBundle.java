/*
 * Shows one elasticity result on the compare screen: the diagnosis date, a result title, two
 * progress bars and a graph seeded with the measured value. One bar holds the standard value for
 * the user's age and skin type, and the other holds the measured value. The measured value comes
 * from the inherited result, while age and skin type come from the SharedData singleton.
 * Everything is redrawn on resume through onAnimationEnd, and again when an age-change broadcast
 * arrives while the screen is resumed, because age feeds the title, the standard value and the
 * elasticity conversion.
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
import com.talvatia.solutionist.artistry2.base.HydrateUtil;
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

/**
 * Implements the click listener itself, so onAnimationEnd can register this instance directly on
 * the graph container.
 */
public class ElasticityCompareBundle extends CompareOneBundle implements View.OnClickListener {
	private final String TAG = "TTT";
	
	public ElasticityCompareBundle(Activity activity, JSONObject obj) {
		super(activity, obj);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The view exists only while it is created; without this guard the findViewById calls
		// would throw on a null view.
		if (getView() != null) {
			decodeAnalysisBottomTitle();

			TextView textView = (TextView)getView().findViewById(R.id.diagnosis_result_sub_title);
			textView.setText(getResultTitle());	
			
			Log.v("PR", "call onAnimationEnd, 7");				
			// Runs the full refresh here, so returning to this screen redraws the bars, title and
			// description even when no new animation plays.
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
		
		if (getView() == null)
			return;
		
		doResultAnimation();
		refreshProgress(true, true);
		refreshRatingBar();
		refreshResultDescription();
		getView().findViewById(R.id.graph).setOnClickListener(this);
	}

	@Override
	public void doResultAnimation() {
		View view = getView();
		if (view != null) {
			RatingBar star = (RatingBar)view.findViewById(R.id.diagnosis_result_star);
			if (star != null) {
				// This mode shows no stars, so the rating bar is hidden and the sub-title's left
				// margin is set to zero; the cast requires the sub-title to sit inside a
				// LinearLayout.
				star.setVisibility(View.GONE);
				
				View subTitle = view.findViewById(R.id.diagnosis_result_sub_title);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)subTitle.getLayoutParams();
				params.leftMargin = 0;
				subTitle.setLayoutParams(params);
			}
		}
	}

	private void invalidateGraph() {
		final ViewGroup graph = (ViewGroup)getView().findViewById(R.id.graph);
		
		graph.invalidate();
	}

	@Override
	protected void decodeAnalysisBottomTitle() {
		if (getView() == null) return;
		try {
			TextView date = (TextView)getView().findViewById(R.id.diagnosis_result_title);
			
			String diagDate = getDiagnosisDate();
			
			// Keeps only the text before the first space, so a date followed by a time shows just
			// the date; a null date throws inside the try and is only logged, leaving the title
			// unchanged.
			date.setText(diagDate.split(" ")[0]);
		} catch (Exception e) {
			Log.e("EX", e.toString(), e);
		}
	}
	
	@Override
	protected String getResultTitle() {
		Log.v("KP", "refresh title");
		ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());
		// The title depends on the measured value and on the current skin type and age, so it must
		// be recomputed whenever age changes.
		return resultStringUtil.getResultTitleElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());
	}

	/**
	 * No stars are drawn for this mode, so the rating refresh only rewrites the sub-title with the
	 * current result title.
	 */
	@Override
	protected void refreshRatingBar() {
		View view = getView();
		if (view == null) return;
		
		TextView textView = (TextView)view.findViewById(R.id.diagnosis_result_sub_title);
		textView.setText(getResultTitle());	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive while paused are dropped, since onResume repaints everything
		// anyway.
		if (isResumed()) {
			Log.v("PR", "call refreshProgress, 8");
			
			refreshProgress(true, true);
			
			refreshRatingBar();
			refreshResultDescription();
			
			invalidateGraph();
		}
	}

	@Override
	public String[] registBroadcastList() {
		// Only age changes are listened for, because age enters the title, the description, the
		// standard bar and the elasticity conversion.
		return new String[] { "ACTION_AGE_CHANGED" };
	}
	
	@Override
	public void refreshProgress(boolean animation, boolean drawBar) {
		Log.v("PR", "call refreshProgress, this : " + this);
		if (getView() == null)
			return;
		
		// drawBar gates the average bar, which converts the standard value with the same age as
		// the measured bar so both bars share one scale.
		if (drawBar) {
			final AramProgress aveBar = (AramProgress)getView().findViewById(R.id.elasticity_ave);
			int ave = SkinDefineData.getStandardValue(getMode(), 
					SharedData.getInstance().getAgeValue(),
					SharedData.getInstance().getSkinTypeValue(getActivity()));
			
			aveBar.setProgress(HydrateUtil.getElasticy(ave, SharedData.getInstance().getAgeValue()), animation);
		}
		
		final AramProgress progress = (AramProgress)getView().findViewById(R.id.elasticity_value);
		int progressPercent = HydrateUtil.getElasticy(getResultValue(), SharedData.getInstance().getAgeValue());
		Log.v("KP", "progress getResultValue() : " + getResultValue() + ", value : " + progressPercent + ", SharedData.getInstance().getAgeValue() : " + SharedData.getInstance().getAgeValue());
		progress.setProgress(progressPercent, animation);
		
		// A zero or negative result leaves the graph's previous seed in place; otherwise the graph
		// is reseeded and both it and its container are repainted.
		if (getResultValue() > 0) {
			final GraphView graph = (GraphView)getView().findViewById(R.id.elasticity_graph);
			graph.setSeedValue(getResultValue());
			graph.invalidate();
			invalidateGraph();
		}
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Elasticity);
	}

	@Override
	protected String getResultStringByStar(int star) {
		ResultStringUtil resultStringUtil = new ResultStringUtil(getActivity());
		return resultStringUtil.getResultBodyElasticity(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()), SharedData.getInstance().getAgeValue());
	}

	@Override
	public int getResultIntByStar(int star) {
		// Maps the age-adjusted elasticity score to a level: 0 or less gives -1, below 40 gives 0,
		// 40 to 59 gives 1, and 60 or more gives 2, so a score of 45 yields 1.
		int value = HydrateUtil.getElasticy(getResultValue(), SharedData.getInstance().getAgeValue());
		
		if (value <= 0)
			return -1;
		if (value < 40)
			return 0;
		if (value < 60)
			return 1;
		
		return 2;
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		// Looks up the level method by name and two int parameters; any lookup failure is logged
		// and null is returned, so callers must handle null.
		try {
			return SkinDefineData.class.getMethod("getHydrationLevel", new Class[] { Integer.TYPE, Integer.TYPE });
		} catch (Exception e) {
			Log.e("LEVELMETHOD", e.toString(), e);
			return null;	
		}
	}

	/**
	 * This mode has no image files, so each file-name getter returns null rather than a name or an
	 * empty list.
	 */
	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getDiagFileName() {
		return null;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}

	@Override
	public String getJSONKeyName() {
		return "Elasticity";
	}

	@Override
	protected int getLayout() {
		return R.layout.elasticity_compare_fragment;
	}

	@Override
	public String getMode() {
		return "MODE_ELASTICITY";
	}

	@Override
	public String getModeName() {
		return "Elasticity";
	}

	@Override
	public String getOrgFileName() {
		return null;
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}

	@Override
	protected void showOrgImage() {
		// Records that the original view is current and makes the elasticity layout visible.
		this.isOrgImageShow = true;
		getView().findViewById(R.id.elasticity_layout).setVisibility(View.VISIBLE);
	}

	@Override
	protected void showDiagImage() {
		this.isOrgImageShow = false;
		getView().findViewById(R.id.elasticity_layout).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Only clicks on the graph container toggle the view, choosing the opposite of the state
		// recorded in isOrgImageShow.
		if (v.getId() == R.id.graph) {
			if (isOrgImageShow)
				showDiagImage();
			else
				showOrgImage();
		}
	}
}
