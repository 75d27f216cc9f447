/*
 * Shows one diagnosis item at a time by swapping bundle views in and out of a contents container
 * instead of paging. mCurrentLayout remembers the label most recently selected. Each switch first
 * calls clearSelection, which removes and pauses the displayed bundle and reports the old index.
 * setSelection then adds, restarts and animates the new one. The direction of the animation comes
 * from comparing the new index with the old one. Key presses step through mItems and wrap at both
 * ends.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.QuestionBundle;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;

public class DiagnosisLowVersionActivity extends DiagnosisActivity {

	private static final String TAG = DiagnosisLowVersionActivity.class
			.getSimpleName();

	/**
	 * Set only when a label is selected, so it still names the previous item after clearSelection.
	 * It is null until the first selection, which getCurrentBundle relies on.
	 */
	private View mCurrentLayout = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		setContentView(R.layout.diagnosis_low_versionactivity);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Nothing to set up here, because views are attached on demand by setSelection.
	 */
	@Override
	protected void initSubViews() {

	}

	@Override
	protected int clearSelection() {
		int selection = -1;
		for (int i = 0; i < mItems.length; i++) {
			DiagnosisBundle item = mItems[i];

			if (setSelection(item.getDiagnosisLabel(), false, false)) {
				selection = i;
			}
		}

		return selection;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean setSelection(View v, boolean selected, Boolean forward) {

		if (selected) {
			mCurrentLayout = v;
		}

		DiagnosisBundle bundle = (DiagnosisBundle) v.getTag();

		Object result = bundle.getResultValue();
		final boolean hasResult = (result != null);

		final View selection = v.findViewById(R.id.selection);
		final TextView name = (TextView) v.findViewById(R.id.name);

		boolean isSelected = (selection.getVisibility() == View.VISIBLE);
		
		selection.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

		int type = ConnectActivity.getRunningType(this);
		int color;
		switch (type) {
		case 1:
		case 2:

			color = getResources().getColor(R.color.color_hair);

			break;

		default:
			color = getResources().getColor(R.color.color_skin);
			break;
		}

		if (!selected) {
			int gray = hasResult ? 153 : 51;
			color = Color.rgb(gray, gray, gray);
		}

		name.setTextColor(color);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 24 : 14);

		v.findViewById(R.id.ic_complete).setVisibility(
				hasResult ? View.VISIBLE : View.GONE);

		ViewGroup contents = (ViewGroup) findViewById(R.id.contents);
		if (selected) {

			// A null direction means no animation, and onAnimationEnd is called at once. true uses
			// the top-down entry and false the bottom-up entry.
			if (forward == null) {
				bundle.setAnimation(0);
			} else {
				bundle.setAnimation(forward ? R.anim.topdownin : R.anim.downtopin);
			}

			contents.addView(bundle.getView());
			// Pausing before resuming restarts the bundle even if it was already running.
			bundle.onPause();
			bundle.onResume();
			bundle.startAnim();
			
			if (forward == null) {
				Log.v("PR","call onAnimationEnd, 2");
				bundle.onAnimationEnd();
			}
		} else {
			// A bundle is paused and removed only if its view is currently in the container.
			for (int i = 0; i < contents.getChildCount(); i++) {
				View child = contents.getChildAt(i);
				if (child == bundle.getView()) {
					bundle.onPause();
					contents.removeView(bundle.getView());
				}
			}
		}

		boolean o = LitePreference.getBoolean(getApplicationContext(),
				"SHOW_REMOTE", true);

		// Question bundles hide the remote controller and reset their scroll. Other bundles turn
		// it on or off from SHOW_REMOTE, which defaults to true.
		boolean isQuestion = bundle instanceof QuestionBundle;
		if (isQuestion) {
			getActivity().sendBroadcast(
					new Intent("REMOTE_CONTROLLER_HIDE"));
		

		if (isQuestion) {
			QuestionBundle question_bundle = (QuestionBundle) bundle;
			question_bundle.resetScroll();
		}

		} else {
			if (o) {
				getActivity().sendBroadcast(
						new Intent("REMOTE_CONTROLLER_ON"));
			} else {
				getActivity().sendBroadcast(
						new Intent("REMOTE_CONTROLLER_OFF"));
			}
		}

		return isSelected;
	}

	@Override
	protected void setSelectionDirect(int index) {

		// For example, if item 4 was shown and index 2 is requested, 2 < 4 gives forward true.
		// With no previous selection the direction is null and there is no animation.
		int position = clearSelection();
		DiagnosisBundle bundle = mItems[index];
		
		if (position >= 0) {
			setSelection(bundle.getDiagnosisLabel(), true, bundle.getIndex() < position);
		} else {
			setSelection(bundle.getDiagnosisLabel(), true, null);
		}
	}

	@Override
	protected void onKeyDown() {

		clearSelection();

		for (int i = 0; i < mItems.length; i++) {
			DiagnosisBundle oldItem = mItems[i];
			// Finds the index of the previously selected label. If mCurrentLayout is null nothing
			// matches and nothing gets selected.
			if (oldItem.getDiagnosisLabel() != mCurrentLayout) {
				continue;
			}

			// The last item wraps to the first. Stepping down always passes false for the
			// direction.
			if (i == mItems.length - 1) {
				setSelection(mItems[0].getDiagnosisLabel(), true, false);
			} else {
				setSelection(mItems[i + 1].getDiagnosisLabel(), true, false);
			}

			break;
		}
	}

	@Override
	protected void onKeyUp() {

		clearSelection();

		for (int i = 0; i < mItems.length; i++) {
			DiagnosisBundle oldItem = mItems[i];
			if (oldItem.getDiagnosisLabel() != mCurrentLayout) {
				continue;
			}

			// The first item wraps to the last. Stepping up always passes true for the direction.
			if (i == 0) {
				setSelection(mItems[mItems.length - 1].getDiagnosisLabel(),
						true, true);
			} else {
				setSelection(mItems[i - 1].getDiagnosisLabel(), true, true);
			}

			break;
		}
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isPreview = CameraData.getInstance()
						.isPreviewVisible();
				if (isPreview) {
					DiagnosisBundle bundle = getCurrentBundle();
					bundle.stopPreview(false);
				}

				// Applies the same direction rule as setSelectionDirect, using the clicked label's
				// bundle index.
				int position = clearSelection();

				DiagnosisBundle bundle = (DiagnosisBundle) v.getTag();

				if (position >= 0) {
					setSelection(v, true, bundle.getIndex() < position);
				} else {
					setSelection(v, true, null);
				}
			}
		};
	}

	@Override
	protected DiagnosisBundle getCurrentBundle() {
		return (DiagnosisBundle) mCurrentLayout.getTag();
	}
}
