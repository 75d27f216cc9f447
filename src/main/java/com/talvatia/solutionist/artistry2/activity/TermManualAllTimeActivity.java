/*
 * Shows the privacy terms in one of three layouts, chosen from the stored device's sub-vendor and
 * an intent flag that says whether consent must be collected. Without that flag, the global layout
 * hides its consent controls and enables OK straight away, so it only displays the text. Either
 * way the screen ends by returning RESULT_OK or RESULT_CANCELED. Where consent radios exist, OK is
 * enabled only while privacy_first_ok is checked. On devices that are not phones, the window is
 * resized to 90% of the display and centered.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.utils.LitePreference;

public class TermManualAllTimeActivity extends ConnectActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "TEST";


    /**
     * Intent boolean extra. When absent it defaults to false, which selects the read-only
     * presentation.
     */
    public static final String KEY_IS_AGREE_MODE = "key_is_agree_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAgree = getIntent().getBooleanExtra(KEY_IS_AGREE_MODE, false);

        DeviceInfo device = LitePreference.getCurrentDevice(getActivity());
        // Only a stored device whose sub-vendor is not exactly "Korea" gets the global layout. A
        // missing device falls through to the Korea branch.
        if (device != null &&
                (!device.getSubVendor().equals("Korea"))) {
            setContentView(R.layout.privacy_manual_global);
            // Outside agree mode the consent row and cancel button are hidden and OK is enabled,
            // so the user can only close the screen.
            if (!isAgree) {
                findViewById(R.id.privacy_first).setVisibility(View.GONE);
                findViewById(R.id.privacy_cancel).setVisibility(View.GONE);
                findViewById(R.id.privacy_ok).setEnabled(true);
            }
        } else {
            // Korea and unknown devices use the consent layout in agree mode and the all-time
            // terms layout otherwise.
            if (isAgree)
                setContentView(R.layout.privacy_manual_korea);
            else
                setContentView(R.layout.privacy_manual_all_time);
        }

        RadioButton firstRadio = (RadioButton)findViewById(R.id.privacy_first_ok);
        RadioButton secondRadio =  (RadioButton)findViewById(R.id.privacy_first_cancel);

        // These radios may be absent from the chosen layout, so the listeners are attached only
        // when the views are found.
        if(firstRadio != null)
            firstRadio.setOnCheckedChangeListener(this);
        if(secondRadio != null)
            secondRadio.setOnCheckedChangeListener(this);
    }

    /**
     * Sets the activity result before finishing: RESULT_CANCELED for privacy_cancel and RESULT_OK
     * for privacy_ok.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.privacy_cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.privacy_ok:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Only reached through onCheckedChanged, which fires only when the radios exist, so firstRadio
     * is not null here.
     */
    private void checkOkButton(){
        RadioButton firstRadio = (RadioButton)findViewById(R.id.privacy_first_ok);
        View okView = findViewById(R.id.privacy_ok);

        if(firstRadio.isChecked()){
            okView.setEnabled(true);
        }else{
            okView.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
        // Called after super.finish so that the downtopout animation is used for the exit.
        overridePendingTransition(-1, R.anim.downtopout);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // For example, on a tablet with a 2560×1600 display the window becomes 2304×1440, centered
        // by the gravity.
        if (!isPhone()) {
            Display display = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int newWidth = (int)(display.getWidth()*0.9);
            int newHeight = (int)(display.getHeight()*0.9);

            View root = getWindow().getDecorView();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();

            lp.gravity = Gravity.CENTER;
            lp.width = newWidth;
            lp.height = newHeight;
            getWindowManager().updateViewLayout(root, lp);
        }
    }

    protected void onAddedRunner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkOkButton();
    }
}
