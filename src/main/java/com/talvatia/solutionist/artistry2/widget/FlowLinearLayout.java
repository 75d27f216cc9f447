/*
 * Arranges views added through addView(View) in a grid three cells wide. One vertical
 * LinearLayout, created in init, holds horizontal rows; each row has three equal-weight
 * RelativeLayout cells, and each added view is centered in the next free cell. mChildCount counts
 * the views placed so far and decides both when a new row starts and which cell receives the view.
 */
package com.talvatia.solutionist.artistry2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

public class FlowLinearLayout extends LinearLayout {
	LinearLayout mVertical = null;
	private int mChildCount = 0;
	public FlowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FlowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FlowLinearLayout(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		mVertical = new LinearLayout(getContext());
		mVertical.setOrientation(LinearLayout.VERTICAL);
		mVertical.setGravity(Gravity.CENTER);
		mVertical.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Calls super.addView because the overridden addView would try to put the container itself
		// into a grid cell.
		super.addView(mVertical);
	}

	@Override
	public void addView(View v) {
		LinearLayout hor;
		
		// For the fourth view (count 3) a new row is built and the view goes into cell 0; the
		// fifth and sixth go into cells 1 and 2 of that row.
		if (mChildCount % 3 == 0) { 
		    hor = new LinearLayout(getContext());
		
		    for (int i = 0; i < 3; i++) {
		    	RelativeLayout dummy = new RelativeLayout(this.getContext());

		    	// Width 0 with weight 1 splits the row width equally among the three cells
		    	// whatever their contents.
		    	LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		    	lp.weight = 1;
		    	dummy.setLayoutParams(lp);
		
		    	hor.addView(dummy);
		    }
		
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
    		
		    // Every row except the first gets a top gap of 24 (passed through Utils.getPxFromDip).
		    if (mVertical.getChildCount() != 0) {
			    // 첫번째 라인을 제외하고 topMargin 을 24dp 로 설정한다.
			    lp.topMargin = (int)Utils.getPxFromDip(this.getContext(), 24);
		    }

		    hor.setLayoutParams(lp);
		    
		    mVertical.addView(hor);
		}
		else { 
			hor = (LinearLayout) mVertical.getChildAt(mVertical.getChildCount() - 1);
		}
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Replaces any layout params the caller set on the view, so it always wraps its content
		// and sits in the middle of its cell.
		v.setLayoutParams(rlp);
	    
	    ViewGroup dummy = (ViewGroup) hor.getChildAt(mChildCount % 3);
	    
	    Log.v("CC", "mChildCound : " + mChildCount + ", mChildCount % 4 : " + (mChildCount % 3) + ", mVertical.getChildCount() : " + mVertical.getChildCount() + ", child : " + hor + ", child.count : " + hor.getChildCount() + ", dummy : " + dummy);

	    dummy.addView(v);

		mChildCount++;
	}
	
	/**
	 * Counts cells, not added views: each row holds three cells, so two rows give 6 even when only
	 * four views were added.
	 */
	private int getTotalChild() {
		int count = 0;
		
		for (int i = 0; i < mVertical.getChildCount(); i++) {
			count += ((ViewGroup)mVertical.getChildAt(i)).getChildCount();
		}
		
		return count;
	}

}
