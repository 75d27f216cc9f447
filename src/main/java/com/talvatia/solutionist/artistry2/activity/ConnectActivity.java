package com.talvatia.solutionist.artistry2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.talvatia.solutionist.artistry2.MyApplication;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.ACameraListener;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.bundles.HairDiagnosisBundle;
import com.talvatia.solutionist.artistry2.update.NetworkUtil;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.S3Manager;
import com.talvatia.solutionist.artistry2.utils.SerialUtil;
import com.talvatia.solutionist.artistry2.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens: the camera connection and its events, language, main menu, the
 * phone's sliding menu, the remote controller and the device records.
 */
public class ConnectActivity extends WakeLockActivity {

    private static final String TAG = "ConnectActivity";

    private static final int REQUEST_PRIVACY_MANUAL = 9001;

    /** Posted to the screen's handler whenever the camera's connection or device changes. */
    public static final int MSG_DEVICE_STATUS_CHANGED = 2000;

    /** Locales of the language choice, in the order of the language dialogs. */
    private static final Locale[] LANGUAGES = {
            Locale.ENGLISH,
            Locale.KOREAN,
            new Locale("th"),
            new Locale("en", "SG"),
            Locale.SIMPLIFIED_CHINESE,
            new Locale("en", "AU"),
            new Locale("in"),
            new Locale("ms"),
            new Locale("vi")
    };

    /** The handler of the screen that set one last; device events are posted to it. */
    private static Handler sHandler;
    /** The screen in front, which shows the camera's state. */
    private static ConnectActivity sFront;

    private View mSlidingMenu;

    private final BroadcastReceiver mRemoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            View remote = findViewById(R.id.remote_controller);
            if ("REMOTE_CONTROLLER_ON".equals(intent.getAction())) {
                LitePreference.setBoolean(context, "SHOW_REMOTE", true);
                if (remote != null) remote.setVisibility(View.VISIBLE);
            } else if ("REMOTE_CONTROLLER_OFF".equals(intent.getAction())) {
                LitePreference.setBoolean(context, "SHOW_REMOTE", false);
                if (remote != null) remote.setVisibility(View.GONE);
            } else if (remote != null) {
                remote.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hands every camera event to the current screen's listener, and each key to the key
     * listeners, newest first, until one consumes it. The device's own messages (serial, battery,
     * the hair lens's magnification) are read here first.
     */
    private static final ACameraListener ROOT_LISTENER = new ACameraListener() {
        private ACameraListener current() {
            return CameraData.getInstance().getCameraListener();
        }

        @Override
        public boolean onKey(KEY_ID keyId, KEY_STATE state) {
            for (ACameraListener listener : new ArrayList<ACameraListener>(CameraData.getInstance().getKeyListeners())) {
                if (listener.onKey(keyId, state)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onPreview(byte[] image) {
            ACameraListener l = current();
            return l != null && l.onPreview(image);
        }

        @Override
        public boolean onPreviewReady() {
            ACameraListener l = current();
            return l != null && l.onPreviewReady();
        }

        @Override
        public boolean onPreviewFailed() {
            ACameraListener l = current();
            return l != null && l.onPreviewFailed();
        }

        @Override
        public boolean onShot(byte[] image) {
            ACameraListener l = current();
            return l != null && l.onShot(image);
        }

        @Override
        public boolean onIdle(int value) {
            ACameraListener l = current();
            return l != null && l.onIdle(value);
        }

        @Override
        public boolean onMoisture(int value) {
            ACameraListener l = current();
            return l != null && l.onMoisture(value);
        }

        @Override
        public boolean onMessageReceived(String message) {
            if (message.startsWith("SERIAL:")) {
                onDeviceSerial(message.substring("SERIAL:".length()).trim());
            } else if (message.startsWith("BATTERY:") && sFront != null) {
                sFront.decodeBatteries();
            } else if (sFront != null) {
                HairDiagnosisBundle.readMagnificationCalibration(message, getRunningType(sFront) == 1 ? "202" : "203");
            }
            ACameraListener l = current();
            return l != null && l.onMessageReceived(message);
        }

        @Override
        public boolean onConnection(CONNECTION_STATE status) {
            if (sFront != null) {
                sFront.setWifiIcon(status);
                sFront.decodeBatteries();
            }
            postDeviceStatusChanged();
            ACameraListener l = current();
            return l != null && l.onConnection(status);
        }

        @Override
        public boolean onDisconnection() {
            ACameraListener l = current();
            return l != null && l.onDisconnection();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("REMOTE_CONTROLLER_ON");
        filter.addAction("REMOTE_CONTROLLER_OFF");
        filter.addAction("REMOTE_CONTROLLER_HIDE");
        registerReceiver(mRemoteReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sFront = this;
        applyColorFilter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sFront == this) {
            sFront = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRemoteReceiver);
    }

    /* camera */

    /**
     * Creates the camera on the main thread, once, and starts connecting to it.
     */
    public void connectCamera() {
        LiteCamera camera = CameraData.getInstance().getCameraInstance();
        if (camera == null) {
            camera = new LiteCamera(getApplicationContext());
            camera.setCameraListener(ROOT_LISTENER);
            CameraData.getInstance().setCameraListenerRoot(ROOT_LISTENER);
            CameraData.getInstance().setCameraInstance(camera);
        }
        if (LiteCamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI) {
            camera.makeCameraPing();
        }
    }

    public void disconnectCamera() {
        LiteCamera camera = CameraData.getInstance().getCameraInstance();
        if (camera != null) {
            CameraData.getInstance().setCameraInstance(null);
            camera.disconnect();
            camera.setConnectionState(CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED);
            camera.removeCameraListener(ROOT_LISTENER);
        }
    }

    /**
     * The device that reported this serial becomes the current one; a new serial is added to the
     * device list, not yet certified.
     */
    private static void onDeviceSerial(String serial) {
        Context context = MyApplication.getAppContext();
        ArrayList<DeviceInfo> list = LitePreference.getDeviceInfoList(context);
        DeviceInfo device = null;
        for (DeviceInfo info : list) {
            if (info.getOrgSerialNumber().equals(serial)) {
                device = info;
            }
        }
        if (device == null) {
            device = new DeviceInfo(serial, getWifiName(context));
            list.add(device);
            LitePreference.setDeviceInfoList(context, list);
        }
        LitePreference.setCurrentDevice(context, device);
        postDeviceStatusChanged();
    }

    private static void postDeviceStatusChanged() {
        if (sHandler != null) {
            sHandler.sendEmptyMessage(MSG_DEVICE_STATUS_CHANGED);
        }
    }

    private static String getWifiName(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager != null && manager.isWifiEnabled() && manager.getConnectionInfo() != null) {
            return manager.getConnectionInfo().getSSID();
        }
        return null;
    }

    /**
     * Shows the camera's battery in percent, or nothing while it is unknown.
     */
    public void decodeBatteries() {
        TextView battery = (TextView) findViewById(R.id.battery_text);
        LiteCamera camera = CameraData.getInstance().getCameraInstance();
        if (battery != null) {
            int level = camera == null ? -1 : camera.getBattery();
            battery.setText(level < 0 || LiteCamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI ? "" : level + "%");
        }
    }

    public void setWifiIcon(CONNECTION_STATE state) {
        ImageView icon = (ImageView) findViewById(R.id.wifi_icon);
        if (icon != null) {
            boolean connected = state == CONNECTION_STATE.CONNECTION_STATE_WIFI || state == CONNECTION_STATE.CONNECTION_STATE_USB;
            icon.setImageResource(connected ? R.drawable.setting_wifi_four : R.drawable.wifi_off);
        }
    }

    /**
     * The on-screen remote controller: its buttons act as the camera's keys.
     */
    public void onRemoteClick(View v) {
        onRemoteClick(v.getId());
    }

    public void onRemoteClick(int viewId) {
        KEY_ID key = viewId == R.id.remote_btn_mode ? KEY_ID.KEY_ID_MENU_MODE : KEY_ID.KEY_ID_MENU_DOWN;
        LiteCamera camera = CameraData.getInstance().getCameraInstance();
        if (camera != null) {
            camera.onKey(key, KEY_STATE.KEY_STATE_UP);
        } else {
            ROOT_LISTENER.onKey(key, KEY_STATE.KEY_STATE_UP);
        }
    }

    /**
     * Installs the screen's camera listener; screens that listen override it.
     */
    public void setListener() {
    }

    public void setHandler(Handler handler) {
        sHandler = handler;
    }

    public Handler getHandler() {
        return sHandler;
    }

    /* devices */

    public ArrayList<DeviceInfo> getDeviceList() {
        return LitePreference.getDeviceInfoList(this);
    }

    /**
     * The current device's sub-vendor; "Korea" with no device, as DeviceInfo itself falls back.
     */
    public String getSubVendor() {
        DeviceInfo info = LitePreference.getCurrentDevice(this);
        return info == null ? "Korea" : info.getSubVendor();
    }

    /* the vendor's server */

    /**
     * The vendor's server (app version, product images, device certification): a setting, empty
     * until one is given.
     */
    public static String getServerAddress(Context context) {
        return LitePreference.getString(context, "SERVER_ADDRESS", "");
    }

    public String getApplicationVersionString() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the server offers a newer version than this one; null when it can't be asked.
     * Versions compare by their dotted numbers.
     */
    public Boolean isNeededUpdate() {
        String latest = NetworkUtil.GET(getServerAddress(this) + "/version");
        if (latest == null) {
            return null;
        }
        try {
            String[] a = latest.trim().split("\\.");
            String[] b = getApplicationVersionString().split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int diff = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
                if (diff != 0) {
                    return diff > 0;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "isNeededUpdate", e);
            return null;
        }
    }

    /**
     * Asks for a newer version off the main thread and posts 1000 with the answer (null when the
     * server can't be reached).
     */
    public void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean res = isNeededUpdate();
                if (sHandler != null) {
                    sHandler.obtainMessage(1000, res).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Downloads the product images of the devices at these indexes of the device list into their
     * product folders, and posts 1003: null when a device has no download, else whether it
     * succeeded.
     */
    public void doProductDownload(final Integer[] indexes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DeviceInfo> list = getDeviceList();
                Boolean result = null;
                for (Integer index : indexes) {
                    DeviceInfo device = list.get(index);
                    if (TextUtils.isEmpty(device.getDownloadURL())) {
                        continue;
                    }
                    File zip = new File(Define.TEMP_DIR, device.getOrgSerialNumber() + ".zip");
                    String error = NetworkUtil.downloadFile(device.getDownloadURL(), zip.getPath());
                    try {
                        if (error != null) {
                            throw new IOException(error);
                        }
                        try (InputStream in = new FileInputStream(zip)) {
                            ZipUtils.unzip(in, getProductRootPath(device.getOrgSerialNumber()));
                        }
                        device.setNeedUpdate(false);
                        result = result == null || result;
                    } catch (IOException e) {
                        Log.e(TAG, "doProductDownload", e);
                        result = false;
                    }
                    zip.delete();
                }
                LitePreference.setDeviceInfoList(getActivity(), list);
                if (sHandler != null) {
                    sHandler.obtainMessage(1003, result).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Asks the server to certify the devices at these indexes of the device list; the answer is
     * the device's record (DeviceInfo's keys). Posts 1001 with the indexes when one was certified,
     * else null.
     */
    public void doCertification(final Integer[] indexes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DeviceInfo> list = getDeviceList();
                DeviceInfo current = LitePreference.getCurrentDevice(getActivity());
                boolean certified = false;
                for (Integer index : indexes) {
                    DeviceInfo device = list.get(index);
                    String answer = NetworkUtil.GET(getServerAddress(getActivity()) + "/certify?serial=" + Uri.encode(device.getOrgSerialNumber()));
                    if (answer == null) {
                        continue;
                    }
                    try {
                        JSONObject json = new JSONObject(answer);
                        device.setCertificationState(json.getInt(DeviceInfo.Key.CERTIFICATION));
                        device.setSubVendor(json.optString(DeviceInfo.Key.SUB_VENDOR, null));
                        device.setDownloadURL(json.optString(DeviceInfo.Key.DOWNURL, null));
                        device.setNeedUpdate(json.optBoolean(DeviceInfo.Key.NEED_UPDATE, false));
                        certified |= device.getCertificationState() == DeviceInfo.CertificationState.CertificationComplete;
                    } catch (JSONException e) {
                        Log.e(TAG, "doCertification : " + answer, e);
                    }
                    if (current != null && current.getOrgSerialNumber().equals(device.getOrgSerialNumber())) {
                        LitePreference.setCurrentDevice(getActivity(), device);
                    }
                }
                LitePreference.setDeviceInfoList(getActivity(), list);
                if (sHandler != null) {
                    sHandler.obtainMessage(1001, certified ? indexes : null).sendToTarget();
                }
            }
        }).start();
    }

    /* products */

    /** The root of the per-device product images. */
    public static final String SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH = Define.MAIN_ROOT + Define.ROOT_DIR + "SerialProduct";

    /** The current device's product folder. */
    public String getProductRootPath() {
        DeviceInfo info = LitePreference.getCurrentDevice(this);
        return getProductRootPath(info == null ? null : info.getOrgSerialNumber());
    }

    /** The result items of the hair product modes, as the result screen names them. */
    private static final String[][] PRODUCT_HAIR_ITEMS = { { "hairlossstatus", "hair_loss" }, { "scalpstatus", "hair_scalp_status" },
            { "hairdensity", "hair_density" }, { "keratinofscalp", "hair_keratin_of_scalp" }, { "exposureofscalp", "hair_exposure_of_scalp" },
            { "hairthickness", "hair_thickness" }, { "hairporestatus", "hair_pore_status" }, { "cuticlestatus", "hair_cuticle" } };

    /** The level words of the product pictures, by the level number the result screen uses. */
    private static final String[] PRODUCT_LEVELS = { " good moisture high oily ", " careneeded normal combination ", " intensivecare dry low " };

    /**
     * The file name a product picture "<group>_<mode>_<level>" (Settings' product panel, the
     * report through Utils.getRecommendProductFilePath) is kept under in the product folder: the
     * name the result screen reads (DiagnosisActivity.peekProductSEA), "product_<item>_<n>" with
     * n 0 for good, 1 for care needed, 2 for intensive care, the hair items followed by the lens,
     * e.g. "skin_hydration_moisture" is "product_hydration_0" and "hair2_hairlossstatus_good"
     * "product_hair_loss_202_0". Any other name is kept.
     */
    public static String getProductRename(String baseName) {
        String[] parts = baseName.split("_");
        for (int level = 0; parts.length == 3 && level < PRODUCT_LEVELS.length; level++) {
            if (PRODUCT_LEVELS[level].contains(" " + parts[2] + " ")) {
                String item = parts[1];
                for (String[] hair : PRODUCT_HAIR_ITEMS) {
                    if (!"skin".equals(parts[0]) && hair[0].equals(item)) {
                        item = hair[1] + ("hair2".equals(parts[0]) ? "_202" : "_203");
                    }
                }
                return "product_" + item + "_" + level;
            }
        }
        return baseName;
    }

    public static String getProductRootPath(String serialNumber) {
        return SERIAL_RECOMMENDED_PRODUCT_ROOT_PATH + "/" + (TextUtils.isEmpty(serialNumber) ? "000000000000000" : serialNumber);
    }

    /* language */

    /**
     * Applies the stored language.
     */
    public void setLanguage() {
        applyLocale(LANGUAGES[LitePreference.getInt(this, "LANGUAGE", 0)]);
    }

    /**
     * Stores the language by its index in the language dialogs and applies it.
     */
    public void setLanguage(int index) {
        LitePreference.setInt(this, "LANGUAGE", index);
        setLanguage();
    }

    /**
     * The locale of a sub-vendor's own terms: Korean for Korea, none for the others.
     */
    public Locale getLocale(String subVendor) {
        return "Korea".equals(subVendor) ? Locale.KOREAN : null;
    }

    /**
     * The terms popup of the other vendors is shown in the chosen language.
     */
    public Locale getPrivacyPopupLocale() {
        return LANGUAGES[LitePreference.getInt(this, "LANGUAGE", 0)];
    }

    @SuppressWarnings("deprecation")
    private void applyLocale(Locale locale) {
        Locale.setDefault(locale);
        for (android.content.res.Resources res : new android.content.res.Resources[] { getResources(), getApplicationContext().getResources() }) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /* main menu */

    public void onMainMenuClick(View v) {
        hideSlidingMenu();
        String name;
        switch (v.getId()) {
            case R.id.main_menu_cognito:
                onMainMenuClick(v.getId(), v);
                return;
            case R.id.main_menu_home:
                name = "HomeActivity";
                break;
            case R.id.main_menu_diagnosis:
                name = "DiagnosisActivity";
                break;
            case R.id.main_menu_crm:
                name = "CustomerListActivity";
                break;
            case R.id.main_menu_view:
                name = "ViewActivity";
                break;
            case R.id.main_menu_settings:
                name = "SettingActivity";
                break;
            default:
                return;
        }
        Class<?> cls = getMyClass(this, name);
        if (cls == null || cls.isInstance(this)) {
            return;
        }
        CameraData.getInstance().stopPreview();
        // Going Home returns to the Home that is there, closing the screens above it.
        startActivity(new Intent(this, cls).addFlags(HomeActivity.class.isAssignableFrom(cls)
                ? Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP : 0));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Home stays under the other screens; MainActivity finishes when it returns.
        if (!(this instanceof HomeActivity)) {
            finish();
        }
    }

    /**
     * Header buttons; the phone's menu button opens and closes the sliding menu.
     */
    public void onMainClick(View v) {
        if (v.getId() == R.id.ic_action_menu && mSlidingMenu != null) {
            mSlidingMenu.setVisibility(mSlidingMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * On phones the main menu slides over the content from the left instead of standing beside it.
     */
    public void usePhoneMenu() {
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        mSlidingMenu = getLayoutInflater().inflate(R.layout.main_menu, content, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START);
        content.addView(mSlidingMenu, lp);
        mSlidingMenu.setVisibility(View.GONE);
    }

    public View getSlidingMenu() {
        return mSlidingMenu;
    }

    public View getMainMenuView() {
        return mSlidingMenu != null ? mSlidingMenu : findViewById(R.id.main_menus);
    }

    private boolean hideSlidingMenu() {
        if (mSlidingMenu != null && mSlidingMenu.getVisibility() == View.VISIBLE) {
            mSlidingMenu.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Back closes an open sliding menu first.
     */
    public boolean backUsedFromSlidingMenu() {
        return hideSlidingMenu();
    }

    /**
     * Whether the main menu's diagnosis entry is the selected one.
     */
    public boolean isDiagMenuSelected() {
        View menu = getMainMenuView();
        View diagnosis = menu == null ? null : menu.findViewById(R.id.main_menu_diagnosis);
        return diagnosis != null && diagnosis.isSelected();
    }

    /* colour filter */

    /**
     * Tints every screen with the colour (0 for none); the colour is kept for the next screens.
     */
    public void showColorFilter(int argb) {
        LitePreference.setInt(this, "COLOR_FILTER_COLOR", argb);
        applyColorFilter();
    }

    private void applyColorFilter() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        View overlay = decor.findViewWithTag("COLOR_FILTER");
        if (overlay == null) {
            overlay = new View(this);
            overlay.setTag("COLOR_FILTER");
            decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.setBackgroundColor(LitePreference.getInt(this, "COLOR_FILTER_COLOR", 0));
        overlay.bringToFront();
    }

    /* the phone's action menu */

    private PopupWindow mActionMenu;

    /**
     * The phone's results options under the anchor: the screen's own buttons (send e-mail, the
     * recommended products, save and close; a new customer and the groups on the customer list),
     * handled by the screen's onClick.
     */
    public void toggleActionMenu(Activity activity, View anchor) {
        if (mActionMenu != null && mActionMenu.isShowing()) {
            hideActionMenu();
            return;
        }
        View menu = activity.getLayoutInflater().inflate(R.layout.action_menu, null);
        boolean crm = activity instanceof CustomerListActivity;
        boolean compare = activity instanceof CompareActivity;
        menu.findViewById(R.id.send_email).setVisibility(crm ? View.GONE : View.VISIBLE);
        menu.findViewById(R.id.show_recommend_product).setVisibility(crm || compare ? View.GONE : View.VISIBLE);
        menu.findViewById(R.id.save_and_close).setVisibility(crm || compare ? View.GONE : View.VISIBLE);
        menu.findViewById(R.id.btn_crm_new_customer).setVisibility(crm ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.btn_crm_edit_group).setVisibility(crm ? View.VISIBLE : View.GONE);
        mActionMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActionMenu.showAsDropDown(anchor);
    }

    public void hideActionMenu() {
        if (mActionMenu != null) {
            mActionMenu.dismiss();
            mActionMenu = null;
        }
    }

    /* privacy manual */

    /**
     * Asks for consent to the privacy manual once, for certified devices of the vendors that need
     * it (Korea, Thai and the SEA vendors).
     */
    public void showPrivacyManual() {
        DeviceInfo info = LitePreference.getCurrentDevice(this);
        if (info == null || info.getCertificationState() != 1) {
            return;
        }
        String vendor = info.getSubVendor();
        if ("Korea".equals(vendor) || "Thai".equals(vendor) || SerialUtil.isSEAVendor(vendor)) {
            startActivityForResult(new Intent(this, TermManualAllTimeActivity.class)
                    .putExtra(TermManualAllTimeActivity.KEY_IS_AGREE_MODE, true), REQUEST_PRIVACY_MANUAL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onCognitoLoginResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PRIVACY_MANUAL && resultCode == RESULT_OK) {
            LitePreference.setBoolean(this, "IS_MANUAL_OK", true);
        }
    }

    /* helpers */

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public Bitmap getBitmapFromUri(String uri) {
        return getBitmapFromUri(Uri.parse(uri));
    }

    /**
     * Decodes a content or file Uri; null when it can't be read.
     */
    public Bitmap getBitmapFromUri(Uri uri) {
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromUri : " + uri, e);
            return null;
        }
    }

    /* cloud: sign-in and S3 */

    private static final int REQUEST_COGNITO_LOGIN = 9002;

    /** When the last sign-in set S3Manager up, in ms since the epoch; absent when signed out. */
    private static final String COGNITO_LOGIN_TIME = "COGNITO_LOGIN_TIME";

    /**
     * How long a sign-in lasts. S3Manager's S3 client renews its session credentials with the
     * sign-in's token, which lasts an hour, so the session ends the SDK's own refresh margin
     * before it does.
     */
    private static final long COGNITO_SESSION_MS = (CognitoCredentialsProvider.DEFAULT_DURATION_SECONDS
            - CognitoCredentialsProvider.DEFAULT_THRESHOLD_SECONDS) * 1000L;

    public enum COGNITO_STATUS {
        /** Signed in and the session runs: S3Manager is ready. */
        COGNITO_STATUS_LOGGED_IN,
        /** Signed in once, but the session has ended, or the app was restarted since: sign in again. */
        COGNITO_STATUS_TIME_OUT,
        /** Not signed in: the work stays on this device. */
        COGNITO_STATUS_NOT_LOGGED_IN
    }

    /**
     * Cognito Identity's address; empty, the default, for the AWS endpoint of the identity pool's
     * region.
     */
    public static String getCognitoEndpoint(Context context) {
        return LitePreference.getString(context, "COGNITO_ENDPOINT", "");
    }

    /**
     * S3's address; empty, the default, for the AWS endpoint of the identity pool's region. Any
     * other address is an S3-compatible server, which S3Manager signs for the S3 (V2) way.
     */
    public static String getS3Endpoint(Context context) {
        return LitePreference.getString(context, "S3_ENDPOINT", "");
    }

    /**
     * The sign-in page that CognitoLoginActivity opens. It answers with a redirect to
     * exampleapp://callback carrying the id token after '#'.
     */
    public static String getCognitoLoginUrl(Context context) {
        return LitePreference.getString(context, "COGNITO_LOGIN_URL", "https://login.example/v1/proxy/oauth2/YOUR_AUTH_SERVER_ID/v1/authorize?response_mode=fragment&response_type=id_token&scope=openid+profile&nonce=in71olnd7138fceduirln&state=eyJhbXdfbG5nIjoiZW4tdXMiLCJhbXdfY2xpZW50YXBwIjoiYXJ0aXN0cnktc2tpbi1hbmFseXplci1ueiIsInUiOiJpeXZyNW5xdTBxZSJ9&redirect_uri=exampleapp://callback&client_id=YOUR_CLIENT_ID");
    }

    /**
     * The address check204 asks; by default the vendor's server's /generate_204.
     */
    public static String getCheck204Url(Context context) {
        return LitePreference.getString(context, "CHECK_204_URL", getServerAddress(context) + "/generate_204");
    }

    /**
     * The S3 manager while the sign-in's session runs; null when not signed in or timed out.
     */
    public static S3Manager getS3Manager(Context context) {
        return getCognitoStatus(context) == COGNITO_STATUS.COGNITO_STATUS_LOGGED_IN ? S3Manager.getInstance() : null;
    }

    private static COGNITO_STATUS getCognitoStatus(Context context) {
        String loginTime = LitePreference.getString(context, COGNITO_LOGIN_TIME, null);
        if (loginTime == null) {
            return COGNITO_STATUS.COGNITO_STATUS_NOT_LOGGED_IN;
        }
        long elapsed = System.currentTimeMillis() - Long.parseLong(loginTime);
        if (!S3Manager.getInstance().isReady() || elapsed < 0 || elapsed >= COGNITO_SESSION_MS) {
            return COGNITO_STATUS.COGNITO_STATUS_TIME_OUT;
        }
        return COGNITO_STATUS.COGNITO_STATUS_LOGGED_IN;
    }

    /**
     * Whether the last sign-in's session still runs, compared with the time it started.
     */
    protected COGNITO_STATUS checkS3ManagerLoginTime() {
        return getCognitoStatus(this);
    }

    /**
     * Forgets the sign-in before the next one: the session, and the identity and credentials the
     * SDK keeps for the pool.
     */
    protected void clearCognitoCache() {
        LitePreference.setString(this, COGNITO_LOGIN_TIME, null);
        String poolId = getString(R.string.identity_pool_id);
        int colon = poolId.indexOf(':');
        if (colon != -1) {
            new CognitoCachingCredentialsProvider(getApplicationContext(), poolId, Regions.fromName(poolId.substring(0, colon))).clear();
        }
    }

    /**
     * Called once a sign-in has set S3Manager up: the session starts now. Screens that override
     * it call super first.
     */
    protected void onLoginSuccess() {
        LitePreference.setString(this, COGNITO_LOGIN_TIME, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Blocking internet check, off the main thread: true only when the check address answers
     * HTTP 204. Any other code or error, a connect timeout of 1 s included, is false.
     */
    protected boolean check204() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getCheck204Url(this)).openConnection();
            conn.setRequestProperty("User-Agent", "Android");
            conn.setConnectTimeout(1000);
            conn.connect();
            return conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
        } catch (Exception e) {
            Log.e(TAG, "check204", e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The main menu's cloud entry: opens the sign-in screen, whose answer onCognitoLoginResult
     * takes.
     */
    public void onMainMenuClick(int viewId, View v) {
        if (viewId == R.id.main_menu_cognito) {
            Class<?> cls = getMyClass(this, "CognitoLoginActivity");
            if (cls != null) {
                startActivityForResult(new Intent(this, cls), REQUEST_COGNITO_LOGIN);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * The sign-in screen's answer: its id token sets S3Manager up while a wait dialog shows, then
     * onLoginSuccess follows, or a message when the setup failed.
     */
    protected void onCognitoLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_COGNITO_LOGIN || resultCode != RESULT_OK || data == null) {
            return;
        }
        String idToken = data.getStringExtra("RESULT_ID_TOKEN");
        if (TextUtils.isEmpty(idToken)) {
            return;
        }
        AramDialog.getInstance().setDialog(ProgressDialog.show(this, null, getString(R.string.Waiting)));
        S3Manager.getInstance().setup(this, idToken, new S3Manager.Listener() {
            @Override
            public void setupDidFinish(boolean result) {
                AramDialog.getInstance().dismissDialog();
                if (result) {
                    onLoginSuccess();
                } else {
                    AramDialog.getInstance().showDialog(new AlertDialog.Builder(ConnectActivity.this)
                            .setMessage(R.string.Cloud_sign_in_failed)
                            .setNeutralButton(R.string.OK, null)
                            .create());
                }
            }
        });
    }
}
