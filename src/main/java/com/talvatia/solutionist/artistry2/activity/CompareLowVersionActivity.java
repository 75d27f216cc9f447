/*
 * Compare screen without a pager: the selected bundle's view sits alone in the contents container
 * and is swapped on each selection. setSelection restyles a label. When selecting, it also adds
 * and animates the bundle's view; when deselecting, it pauses the bundle and removes the view.
 * mCurrentLayout remembers the last selected label, which key navigation and getCurrentBundle rely
 * on.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.bundles.CompareBundle;
import com.talvatia.solutionist.artistry2.utils.Log;

public class CompareLowVersionActivity extends CompareActivity {
	private View mCurrentLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.diagnosis_compare_low_versionactivity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initSubViews() {
	}

	@Override
	protected int clearSelection() {
		int hidePosition = -1;
		for ( int i = 0; i < mItems.length; i++ ) {
			if (setSelection(mItems[i].getDiagnosisLabel(), false, false)) {
				hidePosition = i;
			}
		}
		return hidePosition;
	}

	@Override
	protected boolean setSelection(View v, boolean selected, Boolean direction) {
		// Only selection updates mCurrentLayout; deselection leaves it pointing at the previous
		// label, which onKeyDown and onKeyUp depend on after clearSelection.
		if( selected ) mCurrentLayout = v;

		CompareBundle bundle = (CompareBundle)v.getTag();

		View selection = v.findViewById(R.id.selection);
		TextView title = (TextView) v.findViewById(R.id.name);
		boolean hide = selection.getVisibility() == View.VISIBLE;

		selection.setVisibility( selected ? View.VISIBLE : View.INVISIBLE );

		int color;

		int runningType = ConnectActivity.getRunningType(this);
		// Running types 1 and 2 use the hair color
		if (runningType == 1 || runningType == 2) {
			color = getResources().getColor(R.color.color_hair);
		} else {
			color = getResources().getColor(R.color.color_skin);
		}

		title.setTextColor( selected ? color : Color.rgb(51, 51, 51) );
		if( selected ) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		} else {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}

		View completeView = v.findViewById(R.id.ic_complete);
		completeView.setVisibility(View.GONE);

		ViewGroup contents = (ViewGroup)findViewById(R.id.contents);
		if( selected ) {
			View view = bundle.getView();
			// A null direction means there was no previous selection, so the view appears without
			// animation and onAnimationEnd is called directly below; true uses topdownin and false
			// uses downtopin.
			if(direction == null ) {
				bundle.setAnimation(0);
			}else {
				bundle.setAnimation(direction ? R.anim.topdownin : R.anim.downtopin );
			}
			contents.addView(view);

			bundle.onPause(); // onResume 하기전에 pause 를 부른다.
			bundle.onResume();

			bundle.startAnim();

			if( direction == null ) {
				Log.v("PR", "call onAnimationEnd, 2");
				bundle.onAnimationEnd();
			}
		} else {
			// Only a bundle whose view is currently in contents is paused and removed.
			for ( int i = 0; i < contents.getChildCount(); i++ ) {
				View childView = contents.getChildAt(i);
				if( childView == bundle.getView() ) {
					bundle.onPause();
					contents.removeView(bundle.getView());
				}
			}
		}

		return hide;
	}

	@Override
	protected void setSelectionDirect(int position) {
		int hidePosition = clearSelection();

		CompareBundle bundle = mItems[position];
		if( hidePosition >= 0 ) {
			// Direction is true when moving to a lower index than the one previously shown; going
			// from 3 to 1 gives true and the topdownin animation.
			setSelection(bundle.getDiagnosisLabel(), true, ( bundle.getIndex() < hidePosition ));
		}else {
			setSelection(bundle.getDiagnosisLabel(), true, null);
		}
	}

	@Override
	protected void onKeyDown() {
		clearSelection();
		// mCurrentLayout still holds the label selected before clearSelection, so its index gives
		// the next one; the last index wraps to 0, animated downtopin.
		for ( int i = 0; i < mItems.length; i++ ) {
			if( mItems[i].getDiagnosisLabel() == mCurrentLayout ) {
				if( i == (mItems.length - 1) ) {
					// 뒤로 돌아가야함.
					setSelection(mItems[0].getDiagnosisLabel(), true, false);
				}else {
					setSelection(mItems[i + 1].getDiagnosisLabel(), true, false);
				}
				break;
			}
		}
	}

	@Override
	protected void onKeyUp() {
		clearSelection();
		// Moves to the previous label with direction true, wrapping from the first to the last.
		for ( int i = 0; i < mItems.length; i++ ) {
			if( mItems[i].getDiagnosisLabel() == mCurrentLayout ) {
				if( i == 0 ) {
					// 뒤로 돌아가야함.
					setSelection(mItems[mItems.length - 1].getDiagnosisLabel(), true, true);
				}else {
					setSelection(mItems[i - 1].getDiagnosisLabel(), true, true);
				}
				break;
			}
		}
	}

	@Override
	protected View.OnClickListener getDiagnosisItemClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraData.getInstance().isPreviewVisible();

				int hidePosition = clearSelection();
				CompareBundle bundle = (CompareBundle)v.getTag();
				if( hidePosition >= 0 ) {
					setSelection(v, true, ( bundle.getIndex() < hidePosition ));
				}else {
					setSelection(v, true, null);
				}
			}
		};
	}

	@Override
	protected CompareBundle getCurrentBundle() {
		// Requires that some label has been selected, since mCurrentLayout starts null.
		return (CompareBundle)mCurrentLayout.getTag();
	}
}
