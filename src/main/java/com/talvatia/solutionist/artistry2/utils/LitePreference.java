/*
 * Keeps the app's settings as static typed getters and setters over one private SharedPreferences
 * file named by NAME, each setter committing its value at once. Devices are written and read as
 * JSON text under fixed keys: the current one, the previous one and the whole list. Background and
 * analysis settings build their keys from a prefix plus the running type, so each type has its own
 * values.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvatia.solutionist.artistry2.base.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's settings, kept in one SharedPreferences file. Devices are stored as the JSON of
 * DeviceInfo.toJSONObject().
 */
public final class LitePreference {

    private static final String NAME = "LitePreference";
    private static final String CURRENT_DEVICE = "CURRENT_DEVICE";
    private static final String PREV_DEVICE = "PREV_DEVICE";
    private static final String DEVICE_LIST = "DEVICE_LIST";
    private static final String BACKGROUND = "BACKGROUND_";
    private static final String USE_ANALYSIS = "USE_ANALYSIS_";

    private LitePreference() {
    }

    /**
     * The application context is used, so every caller reaches the same file whatever Context it
     * passes.
     */
    private static SharedPreferences get(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes every key, the stored devices and all per-type settings included.
     */
    public static void clear(Context context) {
        get(context).edit().clear().commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return get(context).getBoolean(key, def);
    }

    /**
     * commit() writes on the calling thread before returning, so a read right after sees the new
     * value.
     */
    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int def) {
        return get(context).getInt(key, def);
    }

    public static void setInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String def) {
        return get(context).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    /**
     * Null when the key is absent or its text does not build a DeviceInfo; the failure is logged,
     * not thrown.
     */
    private static DeviceInfo getDevice(Context context, String key) {
        String json = getString(context, key, null);
        if (json == null) {
            return null;
        }
        try {
            return new DeviceInfo(new JSONObject(json));
        } catch (Exception e) {
            Log.e("LitePreference", "device " + key, e);
            return null;
        }
    }

    private static void setDevice(Context context, String key, DeviceInfo info) {
        // A null info stores null, which SharedPreferences treats as removing the key, so
        // getDevice then returns null.
        setString(context, key, info == null ? null : info.toJSONObject().toString());
    }

    public static DeviceInfo getCurrentDevice(Context context) {
        return getDevice(context, CURRENT_DEVICE);
    }

    public static void setCurrentDevice(Context context, DeviceInfo info) {
        setDevice(context, CURRENT_DEVICE, info);
    }

    public static DeviceInfo getPrevDevice(Context context) {
        return getDevice(context, PREV_DEVICE);
    }

    public static void setPrevDevice(Context context, DeviceInfo info) {
        setDevice(context, PREV_DEVICE, info);
    }

    public static ArrayList<DeviceInfo> getDeviceInfoList(Context context) {
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        try {
            // With no list stored, the default "[]" gives an empty list.
            JSONArray array = new JSONArray(getString(context, DEVICE_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // If one entry fails to parse, the devices before it are returned and the later
                // ones are dropped.
                list.add(new DeviceInfo(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            Log.e("LitePreference", "device list", e);
        }
        return list;
    }

    public static void setDeviceInfoList(Context context, ArrayList<DeviceInfo> list) {
        // Replaces the whole stored list with the given one, keeping its order.
        JSONArray array = new JSONArray();
        for (DeviceInfo info : list) {
            array.put(info.toJSONObject());
        }
        setString(context, DEVICE_LIST, array.toString());
    }

    /** The home background (a content Uri) chosen for a running type; null for the built-in one. */
    public static String getBackground(Context context, int runningType) {
        // For example, running type 2 reads the key "BACKGROUND_2".
        return getString(context, BACKGROUND + runningType, null);
    }

    public static void setBackground(Context context, int runningType, String uri) {
        setString(context, BACKGROUND + runningType, uri);
    }

    /** Whether the analysis at index appears in a session of the running type; all are on at first. */
    public static boolean getUseAnalysis(Context context, int runningType, int index) {
        // For example, running type 1 and index 3 read "USE_ANALYSIS_1_3"; with nothing stored,
        // the default true applies.
        return getBoolean(context, USE_ANALYSIS + runningType + "_" + index, true);
    }

    public static void setUseAnalysis(Context context, int runningType, int index, boolean use) {
        setBoolean(context, USE_ANALYSIS + runningType + "_" + index, use);
    }
}
