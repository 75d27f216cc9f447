package com.talvatia.solutionist.artistry2.activity;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every screen: keeps the screen on while the activity is in front, and holds the app-wide
 * helpers (phone or tablet, running type, screen classes, folders).
 */
public class WakeLockActivity extends Activity {

    private static final String TAG = "WakeLockActivity";

    /**
     * Screen name → { phone class, tablet class }, under the activity package.
     */
    private static final Map<String, String[]> MY_CLASSES = new HashMap<String, String[]>();

    static {
        MY_CLASSES.put("HomeActivity", new String[] { "phone.PhoneHomeActivity", "tablet.TabletHomeActivity" });
        MY_CLASSES.put("SettingActivity", new String[] { "SettingActivity", "tablet.TabletSettingActivity" });
        MY_CLASSES.put("CustomerListActivity", new String[] { "phone.PhoneCustomerListActivity", "CustomerListActivity" });
        MY_CLASSES.put("DiagnosisActivity", new String[] { "phone.PhoneDiagnosisActivity", "DiagnosisHighVersionActivity" });
        MY_CLASSES.put("CompareActivity", new String[] { "phone.PhoneCompareActivity", "CompareHighVersionActivity" });
        MY_CLASSES.put("CognitoLoginActivity", new String[] { "phone.PhoneCognitoLoginActivity", "tablet.CognitoLoginActivity" });
    }

    /**
     * The phone or tablet class of a screen; a name without variants is a class of the activity
     * package itself. Null when the class is not in the app.
     */
    public static Class<?> getMyClass(Context context, String name) {
        String[] variants = MY_CLASSES.get(name);
        String className = variants == null ? name : variants[isPhone(context) ? 0 : 1];
        try {
            return Class.forName(WakeLockActivity.class.getPackage().getName() + "." + className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getMyClass : " + name, e);
            return null;
        }
    }

    /**
     * Phones are screens narrower than 600dp at their smallest side; the tablet layouts live in
     * layout-sw600dp.
     */
    public static boolean isPhone(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public boolean isPhone() {
        return isPhone(this);
    }

    /**
     * Creates the folder; with hideMedia a .nomedia file keeps its images out of the gallery.
     */
    public static void mkdirs(File dir, boolean hideMedia) {
        dir.mkdirs();
        if (hideMedia) {
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "mkdirs : " + dir, e);
            }
        }
    }

    /**
     * 0 skin, 1 hair lens 202, 2 hair lens 203, 3 no usable device.
     */
    public static int getRunningType(Context context) {
        return LitePreference.getInt(context, "RUNNING_MODE", 0);
    }

    public void setRunningType(int type) {
        LitePreference.setInt(this, "RUNNING_MODE", type);
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Log.e(TAG, "sleep", e);
        }
    }

    public static <K, V> HashMap<V, K> invertMap(Map<K, V> map) {
        HashMap<V, K> inverted = new HashMap<V, K>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            inverted.put(entry.getValue(), entry.getKey());
        }
        return inverted;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
