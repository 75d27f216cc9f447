/*
 * Abstract progress widget that inflates the aram_progress layout into itself. It takes the
 * progress bar's drawable from getProgressResourceId in the subclass, and then mirrors each value
 * in a text label. Every constructor runs the same init, so the bar and label exist before any
 * setProgress call.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;

public abstract class AramProgress extends RelativeLayout {
	private ProgressBar mProgressBar = null;
	private TextView mTextView = null;
	
	public AramProgress(Context context) {
		super(context);
		init();
	}
	
	public AramProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AramProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {		
		// In the layout editor preview nothing is inflated, and both view fields stay null.
		if(isInEditMode()) {
			return;
		}
		
		// The layout is inflated without a parent and then added, so it receives this layout's
		// default layout params.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.aram_progress, null);
        addView(view);
		
		mProgressBar = (ProgressBar)findViewById(R.id.percent_progress);
		
		// getProgressResourceId is called from the super constructor, before a subclass's own
		// field initializers run, so an override must not depend on subclass fields.
		Drawable d = getResources().getDrawable(getProgressResourceId());
        mProgressBar.setProgressDrawable(d);
		
		mTextView = (TextView)findViewById(R.id.percent_text);
	}
	
	protected abstract int getProgressResourceId();
	
	public void setProgress(int value, boolean isAnimation) {
		// Phones, or callers passing false, get an immediate update; only non-phone devices with
		// animation requested go through Utils.setProgress.
		if(WakeLockActivity.isPhone(getContext()) || !isAnimation) {
			mProgressBar.setProgress(value);
		} else {
			Utils.setProgress(mProgressBar, value);
		}
		
		Log.v("PR", "setProgress, value : " + value);
		
		// The label shows the raw number, so 42 displays as "42".
		mTextView.setText(value + "");
	}
	
	/**
	 * Same bar update as the other overload, but the label shows the caller's text instead of the
	 * number.
	 */
	public void setProgress(int value, String str, boolean isAnimation) {
		if(WakeLockActivity.isPhone(getContext()) || !isAnimation) {
			mProgressBar.setProgress(value);
		} else {
			Utils.setProgress(mProgressBar, value);
		}
		
		Log.v("PR", "setProgress, str : " + str);
		
		mTextView.setText(str);
	}
}
