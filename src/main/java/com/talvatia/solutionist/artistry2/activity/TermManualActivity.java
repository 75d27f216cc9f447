/*
 * Shows the privacy-consent screen and returns RESULT_OK or RESULT_CANCELED to the caller
 * depending on which button ends it. The OK view is enabled only while the privacy_first_ok radio
 * is checked, and checkOkButton re-evaluates this after any change to either radio. On devices
 * that are not phones, the window is resized when attached to 90% of the display and centered.
 * finish hides the keyboard and plays the downtopout exit animation.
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

public class TermManualActivity extends ConnectActivity implements CompoundButton.OnCheckedChangeListener{
    private static final String TAG = "TEST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always uses the Korea privacy layout. TermManualAllTimeActivity chooses between layouts
        // instead.
        setContentView(R.layout.privacy_manual_korea);

        RadioButton firstRadio = (RadioButton)findViewById(R.id.privacy_first_ok);
        RadioButton secondRadio =  (RadioButton)findViewById(R.id.privacy_first_cancel);

        // The null checks let the screen open even if the layout has no consent radios, in which
        // case no listener is attached.
        if(firstRadio != null)
            firstRadio.setOnCheckedChangeListener(this);
        if(secondRadio != null)
            secondRadio.setOnCheckedChangeListener(this);
    }

    /**
     * Not registered in this class. It sets the activity result before finishing, so the caller's
     * onActivityResult sees OK or CANCELED.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.privacy_cancel : setResult(Activity.RESULT_CANCELED); finish(); break;
            case R.id.privacy_ok : setResult(Activity.RESULT_OK); finish(); break;
        }
    }

    /**
     * Enables OK only when the first radio is checked, so choosing the cancel radio disables it
     * again.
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
        // Runs after super.finish so that the downtopout animation replaces the default exit
        // transition.
        overridePendingTransition(-1, R.anim.downtopout);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Tablets get a centered, floating-size window. Phones keep the full-screen window.
        if (!isPhone()) {
            Display display = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // For example, a 1920×1200 display gives a 1728×1080 window.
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
