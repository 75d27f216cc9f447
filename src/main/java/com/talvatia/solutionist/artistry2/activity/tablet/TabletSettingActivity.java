/*
 * Tablet variant of the settings screen that highlights the settings entry of the main menu once
 * the parent has built the screen.
 */
package com.talvatia.solutionist.artistry2.activity.tablet;

import android.os.Bundle;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.SettingActivity;

public class TabletSettingActivity extends SettingActivity {
    private static final String TAG = "TEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, because the menu view is looked up in the content the parent
        // set.
        findViewById(R.id.main_menu_settings).setSelected(true);
    }
}
