/*
 * Shrinks the customer list window into a panel pinned to the top of the screen once the window is
 * attached.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ChooseCustomerActivity extends CustomerListActivity {

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		WindowManager m = (WindowManager) getApplicationContext().getSystemService( Context.WINDOW_SERVICE );
		Display d = m.getDefaultDisplay();
		
		// Size is 70% of the display width and 60% of its height; a 1280x800 display gives
		// 896x480.
		int width = (int) (d.getWidth() * 0.7 );
		int height = (int) (d.getHeight() * 0.6 );
		
		View v = getWindow().getDecorView();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) v.getLayoutParams();
		params.gravity = Gravity.TOP;
		params.width = width;
		params.height = height;
		
		getWindowManager().updateViewLayout(v, params);
		
		
	}
}
