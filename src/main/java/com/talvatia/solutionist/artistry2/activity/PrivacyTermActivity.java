/*
 * Shows a privacy agreement screen whose OK button is enabled only when both agreement OK radios
 * are checked, and returns RESULT_OK or RESULT_CANCELED to the caller. At creation the stored
 * device's sub vendor picks the Korea or global layout, and every radio found in that layout is
 * wired to onCheckedChanged, which re-evaluates the OK button. On tablets the window shrinks to a
 * centered box, and closing plays a slide-out animation.
 */
package com.talvatia.solutionist.artistry2.activity;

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

public class PrivacyTermActivity extends ConnectActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "TEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo deviceInfo = LitePreference.getCurrentDevice(getActivity());
        // A missing stored device also falls back to the Korea layout.
        if(deviceInfo == null || deviceInfo.getSubVendor().equals("Korea")){
            setContentView(R.layout.privacy_agreement_korea);
        }else{
            setContentView(R.layout.privacy_agreement_global);
        }

        RadioButton firstOk = ((RadioButton) findViewById(R.id.privacy_first_ok));
        RadioButton secondOk = ((RadioButton) findViewById(R.id.privacy_second_ok));
        RadioButton firstCancel = ((RadioButton) findViewById(R.id.privacy_first_cancel));
        RadioButton secondCancel = ((RadioButton) findViewById(R.id.privacy_second_cancel));
        // Any of these radios may be absent from the chosen layout, so only those that exist get
        // the listener.
        if (firstOk != null) {
            firstOk.setOnCheckedChangeListener(this);
        }
        if (secondOk != null) {
            secondOk.setOnCheckedChangeListener(this);
        }
        if (firstCancel != null) {
            firstCancel.setOnCheckedChangeListener(this);
        }
        if (secondCancel != null) {
            secondCancel.setOnCheckedChangeListener(this);
        }
    }

    /**
     * The result code is set before finish so that the caller receives it.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.privacy_ok) {
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.privacy_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void checkOkButton() {
        RadioButton firstOk = ((RadioButton) findViewById(R.id.privacy_first_ok));
        RadioButton secondOk = ((RadioButton) findViewById(R.id.privacy_second_ok));
        View btnOk = findViewById(R.id.privacy_ok);
        // Runs after any wired radio changes; the button is enabled only while both OK radios are
        // checked and disabled otherwise.
        if (firstOk.isChecked() && secondOk.isChecked()) {
            btnOk.setEnabled(true);
        } else {
            btnOk.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Overriding finish means every way of closing, including both result buttons, hides the
        // keyboard and plays this exit animation.
        hideKeyboard();
        super.finish();
        overridePendingTransition(-1, R.anim.downtopout);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tablets only. For example, a 1920 by 1200 display gives a 1728 by 1080 window, centered
        // by gravity.
        if(!isPhone()){
            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int width = (int)(display.getWidth() * 0.9);
            int height = (int)(display.getHeight() * 0.9);

            View decorView = getWindow().getDecorView();
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)decorView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = width;
            layoutParams.height = height;
            getWindowManager().updateViewLayout(decorView, layoutParams);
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
