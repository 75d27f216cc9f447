/*
 * Tablet variant of the home screen that only tells HomeActivity to inflate the home_activity
 * layout.
 */
package com.talvatia.solutionist.artistry2.activity.tablet;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.HomeActivity;

public class TabletHomeActivity extends HomeActivity {
    private static final String TAG = "TEST";

    @Override
    protected int getLayout() { return R.layout.home_activity; }
}
