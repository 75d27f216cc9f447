/*
 * Phone customer list screen that adds the phone menu, routes the results-option button to
 * whichever action menu applies, and sends "go to main" through the sliding menu's home entry.
 */
package com.talvatia.solutionist.artistry2.activity.phone;

import android.os.Bundle;
import android.view.View;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.CustomerListActivity;
import com.talvatia.solutionist.artistry2.ui.CustomerLayout;
import com.talvatia.solutionist.artistry2.utils.Log;

public class PhoneCustomerListActivity extends CustomerListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("REC", "this");

		// The phone menu is set up, and its CRM entry marked selected, only when isSetListener()
		// returns true.
		if (isSetListener()) {
			usePhoneMenu();
			findViewById(R.id.main_menu_crm).setSelected(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ic_action_results_option) {
			CustomerLayout customerLayout = getCustomerLayout();
			// When the customer layout is shown, its own action menu toggles. Otherwise the
			// activity's menu toggles.
			if (customerLayout != null && customerLayout.getVisibility() == View.VISIBLE) {
				customerLayout.toggleActionMenu(this, v);
			} else {
				toggleActionMenu(this, v);
			}
		} else {
			super.onClick(v);
			// Any other click is handled by the base class first and then closes the action menu.
			hideActionMenu();
		}
	}

	@Override
	protected void goToMain() {
		// Goes home by passing the sliding menu's home item to the same handler a tap on that item
		// would use.
		View homeMenuView = getSlidingMenu().findViewById(R.id.main_menu_home);
		onMainMenuClick(homeMenuView);
	}
}
