/*
 * Declares the same public methods as Frag except notifyOnShot: Activity access, resume and pause,
 * broadcast registration and handling, key listener setup, and title refresh.
 */
package com.talvatia.solutionist.artistry2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface FragInterface {

    public Activity getActivity();

    public String getString(int resId);

    public void onResume();

    public void onReceive(Context context, Intent intent);

    public void onPause();

    public String[] registBroadcastList();

    public KeyListener getKeyListener();

    public void setKeyListener(boolean register);

    public boolean isResumed();

    public void refreshTitle();

    public void notifyDiagnosis();
}
