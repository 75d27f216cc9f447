package com.talvatia.solutionist.artistry2;

import android.app.Application;
import android.content.Context;

import com.talvatia.solutionist.artistry2.utils.SoundManager;

/**
 * The application: keeps its context for code that has none at hand, and loads the sounds once.
 */
public class MyApplication extends Application {

    private static Context sContext;

    public static Context getAppContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        SoundManager.getInstance(this);
    }
}
