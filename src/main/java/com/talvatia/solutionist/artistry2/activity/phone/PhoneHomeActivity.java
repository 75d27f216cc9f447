package com.talvatia.solutionist.artistry2.activity.phone;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.HomeActivity;

/**
 * The phone's home screen: the same layout name as the tablet's, from the phone's resources.
 */
public class PhoneHomeActivity extends HomeActivity {

	@Override
	protected int getLayout() {
		return R.layout.home_activity;
	}
}
