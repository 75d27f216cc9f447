/*
 * MainActivity is the launcher entry point: it prepares storage and preferences, then routes the
 * user to the phone or tablet home screen. onCreate resets preferences on the first run and starts
 * a background thread that creates folders and copies bundled asset files to storage. It also adds
 * a launcher shortcut once, then asks for location and camera permissions. Only after every
 * permission is granted does checkLanguage run. checkLanguage either shows a one-time language
 * picker, which restarts home with a reload flag, or opens the home screen for a result; when that
 * screen returns, this activity finishes too.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.phone.PhoneHomeActivity;
import com.talvatia.solutionist.artistry2.activity.tablet.TabletHomeActivity;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * 기본 홈 activity
 * **/
public class MainActivity extends ConnectActivity {

    private final static String TAG = "MainActivity";

    /**
     * Name of the assets folder to copy, reused as the subfolder name under the destination root
     * in saveFile.
     */
    public static final String PRODUCT_ROOT_FOLDER = "Product";

    /**
     * Set once a language is picked, so onDestroy keeps the camera connection for the restarted
     * home screen.
     */
    private boolean isLanguageUpdate = false;
	/** runtime 권한 요청 code **/
	private static final int REQUEST_CODE_PERMISSION = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Utils.dummy();
        // A missing key reads as true, so the first launch clears the stored LitePreference
        // values; the flag is written as false right after, so this happens only once.
        if(LitePreference.getBoolean(getActivity(), "IS_NEW_FIRST_RUN", true)) {
            LitePreference.clear(getActivity());
        }

        LitePreference.setBoolean(getActivity(), "IS_NEW_FIRST_RUN", false);
        // File and database work runs off the UI thread, in parallel with the permission request
        // below, so nothing later in onCreate waits for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 사용자 등록이미지 폴더 생성
                WakeLockActivity.mkdirs(new File(Define.USER_THUMBNAIL_DIR), true);
                // 이미지 저장된 폴더 생성
                WakeLockActivity.mkdirs(new File(Define.VIEW_TAKEN_FOLDER), false);
                try {
                    // Each asset under the folder is copied; an IOException ends the loop, so
                    // files after a failing one are not copied.
                    for(String filename : getAssets().list(PRODUCT_ROOT_FOLDER)) {
                        InputStream is = getAssets().open(PRODUCT_ROOT_FOLDER + "/" + filename);
                        // saveFile closes the input stream in its finally block, so the loop does
                        // not close it.
                        saveFile(is,  PRODUCT_ROOT_FOLDER, filename);
                    }
                } catch (IOException e) {
                    Log.e("FOLDER", e.toString(), e);
                }

                try {
                    // The user list is only logged here; any failure, JSON or otherwise, is caught
                    // and logged so the thread ends quietly.
                    JSONArray array = DBHelper.getUserList(getActivity());
                    for(int i = 0; i < array.length(); i++) {
                        Log.v("FOLDER", "diagFolder : " + array.getJSONObject(i).getString("customer_dir_path"));
                    }

                } catch (Exception e) {
                    Log.e("DB", e.toString(), e);
                }
            }
        }).start();

        // 런처 아이콘 생성
        makeShotcut();
		// Runs last; it leads to checkLanguage either at once or from onRequestPermissionsResult.
		checkPermission();
	}

    /**
     * The "check" value in the "pref" file is a flag: the shortcut broadcast is sent only while it
     * is empty, and "exist" is written on every call.
     */
    private void makeShotcut()
    {
        // 원래는 앱 설치시 넣어야 바로 나오는데 여기는 최초 한번 넣었다가 지워도 다시 안생기네. 완벽한 방법은 아니지만 우선 여기서 구현하자.
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        pref.getString("check", "");
        if(pref.getString("check", "").isEmpty())
        {
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setClassName(this, getClass().getName());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            // Asks the launcher not to add a second icon if one with the same name already exists.
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(intent);
        }

        SharedPreferences.Editor pe = pref.edit();
        pe.putString("check", "exist");
        // commit writes synchronously, so the flag is stored before the next launch reads it.
        pe.commit();
    }
	@Override
	protected void onStart() {
		super.onStart();
        Log.e(TAG, "onStart");
		// this activity is main
		LitePreference.setBoolean(this, "FROM_LAUNCHER", true);
	}
	private void checkLanguage() {

        Intent intent = getIntent();
		// Applies the stored language and then classifies the device before any screen is chosen.
		setLanguage();
		checkRunningType();
		boolean isLanguageSelected = LitePreference.getBoolean(this, "LANGUAGE_SELECTED", false);
        Log.e("TAG", "isLanguageSelected:"+isLanguageSelected);
		if (!isLanguageSelected) {
			// Not cancelable, so the user must pick one of the nine items.
			AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.SelectLanguage).setCancelable(false)
					.setItems(new String[] { getString(R.string.English), getString(R.string.Korean), getString(R.string.Thai), getString(R.string.EnglishSEA)
					, getString(R.string.SimplifiedChineseSEA), getString(R.string.EnglishANZ), getString(R.string.Indonesia), getString(R.string.BahasaMalaysia),getString(R.string.Vietnam) }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Each list position is passed unchanged as the language index:
							// position 0 (English) gives setLanguage(0), and position 8 (Vietnam)
							// gives setLanguage(8).
							switch (which) {
								case 0:
									setLanguage(0);
									break;
								case 1:
									setLanguage(1);
									break;
								case 2:
									setLanguage(2);
									break;
								case 3:
									setLanguage(3);
									break;
								case 4:
									setLanguage(4);
									break;
								case 5:
									setLanguage(5);
									break;
								case 6:
									setLanguage(6);
									break;
								case 7:
									setLanguage(7);
									break;
								case 8:
									setLanguage(8);
									break;
							}
							LitePreference.setBoolean(MainActivity.this, "LANGUAGE_SELECTED", true);
							isLanguageUpdate = true;
							// Restarts the home screen with the reload extra and closes this
							// activity without an animation, so the new language takes effect.
							startActivity(new Intent(MainActivity.this, WakeLockActivity.getMyClass(MainActivity.this, "HomeActivity"))
									.putExtra("IS_RELOAD_FROM_LANGUAGE", true));
                            finish();
							overridePendingTransition(0, 0);
						}
					}).create();

			AramDialog.getInstance().showDialog(dlg);
		} else {

            // The key is built from the package name; when present, the same flag is passed on to
            // whichever home screen is opened.
            boolean bInsuite = intent.hasExtra(getPackageName() + ".extra_show_insuitable_dlg");
			if (isPhone()) {
                if(bInsuite)
                {
                    Intent it = new Intent(this, PhoneHomeActivity.class);
                    it.putExtra(getPackageName() + ".extra_show_insuitable_dlg", true);
                    // Request code 0; onActivityResult finishes this activity whatever result
                    // comes back.
                    startActivityForResult(it, 0);
                }
                else {
                    startActivityForResult(new Intent(this, PhoneHomeActivity.class), 0);
                }
			} else {
                if(bInsuite)
                {
                    Intent it = new Intent(this, TabletHomeActivity.class);
                    it.putExtra(getPackageName() + ".extra_show_insuitable_dlg", true);
                    startActivityForResult(it, 0);
                }
                else{
                    startActivityForResult(new Intent(this, TabletHomeActivity.class), 0);
                }
			}
		}
	}

    /**
     * Returns the SSID only when Wi-Fi is on and the link speed is above zero, and null otherwise.
     */
    private String getWifiName() {
        WifiManager manager = (WifiManager)getApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager != null && manager.isWifiEnabled()) {
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo.getLinkSpeed() > 0) {
                return wifiInfo.getSSID();
            }
        }
        return null;
    }

	/** 현재 연결 상태 체크 **/
	private void checkRunningType() {
        // The previous device must be read before the current one overwrites it.
        DeviceInfo prevInfo = LitePreference.getPrevDevice(this);
        DeviceInfo info = LitePreference.getCurrentDevice(MainActivity.this);

        // 현재 기기 정보를 이전 기기 정보로 로컬에 백업
        LitePreference.setPrevDevice(MainActivity.this, info);
		// Running type 3 is used when there is no device, when its company string differs from the
		// expected name, or when its certification state is not 1.
		if (info == null) {
			setRunningType(3);
			return;
		}
		/** Artistry 기기가 아닐 경우 **/
		if (!"Artistry".equals(info.getCompany())) {
			setRunningType(3);
			return;
		}
		if (info.getCertificationState() != 1) {
            setRunningType(3);
            return;
        }

        Calendar.getInstance().getTimeInMillis();
        String str = getWifiName();
        Log.v("INFO", "str : " + str + ", info.name : " + info.getApName());
        // For FULL and SKIN models the type is set to 0 only on a first run or a changed serial;
        // for example, previous serial "A" and current "A" leave the running type as it was.
        switch(info.getModelType())
        {
        case FULL:
        case SKIN:
            // 이전과 일련번호가 다를 경우 새로 생성
            if(prevInfo == null || !prevInfo.getOrgSerialNumber().equals(info.getOrgSerialNumber()))
            {
                Log.v("INFO", "3");
                setRunningType(0);
            }
            break;
        default:
            Log.v("INFO", "4");
            setRunningType(3);
            break;
        }
	}

	/**
	 * Copies the stream into MAIN_ROOT + "//ASA2.0/" + target + "/" + filename, replacing any
	 * existing file. Errors are printed and swallowed, and both streams are always closed.
	 */
	public void saveFile(InputStream is, String target, String filename) {
		FileOutputStream fileOutputStream = null;
		try {
			File file1 = new File(Define.MAIN_ROOT + "//ASA2.0/" + target);
			mkdirs(file1, true);
			File file2 = new File(file1, filename);
			int len;

			byte[] buffer = new byte[1024];

			fileOutputStream = new FileOutputStream(file2);
			// Reads in 1024-byte chunks until read returns -1 at end of stream; for a 2500-byte
			// file this gives writes of 1024, 1024 and 452 bytes.
			while ((len = is.read(buffer, 0, buffer.length)) > 0) {
				fileOutputStream.write(buffer, 0, len);
				fileOutputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.close(fileOutputStream);
			Utils.close(is);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After a language switch the restarted home screen still needs the camera, so the camera
		// is disconnected only on a normal exit.
		if (!isLanguageUpdate)
			disconnectCamera();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The home screen returning, whatever its result, closes this activity as well, so backing
		// out of home leaves the app.
		finish();
	}

	/** 앱 실행시 권한 요청 **/
	private void checkPermission() {
		Log.v("CC", "checkPermission");
		// Needed runtime permission List
		List<String> permissionsNeeded = new ArrayList<>();

		/** ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION **/
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			permissionsNeeded.add(Manifest.permission.CAMERA);
		}

		// Only permissions not yet granted are requested; if none are missing, the flow continues
		// straight to checkLanguage.
		if (!permissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), REQUEST_CODE_PERMISSION);
		} else {
			checkLanguage();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.v("CC", "onRequestPermissionsResult, requestCode : " + requestCode);
		if (requestCode == REQUEST_CODE_PERMISSION) {
			// A single denial shows the notice and returns without calling checkLanguage;
			// dismissing the notice runs onBackPressed. An empty result array skips the loop and
			// continues.
			for (int result : grantResults) {
				Log.v("CC", "result : " + result);
				if (result == PackageManager.PERMISSION_DENIED) {
					// permission should be granted
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.NeedWritePermissionInfo).setCancelable(false).setNeutralButton(R.string.OK, null);
					AlertDialog alertDialog = builder.create();
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							onBackPressed();
						}
					});

					alertDialog.show();

					return;
				}
			}
			checkLanguage();
		}
	}

	/** 권한 설정 설명 다이얼로그 보여줌. **/
	private void showPermissionInfoDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.NeedWritePermissionInfo).setCancelable(false).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
				startActivity(myAppSettings);
				finish();
			}
		}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

}
