/*
 * Serves as the abstract base of the home screen. onCreate shows a GPS prompt, decides from stored
 * flags whether startup update checks run, connects the camera and cleans the working folders. It
 * also runs a one-time user-folder migration, restores the wrinkle settings file, and then builds
 * the view for the current running type. initView puts one icon per mode into the layout, and
 * clicking an icon switches the running type and rebuilds the view. Device answers arrive through
 * the Handler installed in doCheckAutoUpdate. The camera key listener is registered in onResume
 * and removed in onPause. Subclasses supply only the layout id.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HomeActivity extends ConnectActivity {
	private static final String TAG = "TEST";
	/**
	 * Request code passed to startActivityForResult when the store page is opened from the update
	 * dialog.
	 */
	private int REQUEST_CODE_APP_UPDATE = 1000;
	/**
	 * Static, so both fields outlive a single activity instance and are shared by every
	 * HomeActivity created in the same process.
	 */
	private static boolean mIsFirst = true;
	private static DeviceInfo mLastDevice;
	private AlertDialog mGpsInfoPopup = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // The dialog cannot be cancelled by back or outside touch, but creation continues
        // underneath it without waiting.
        if (!isGpsEnabled()) {
            if (mGpsInfoPopup != null) {
                mGpsInfoPopup.dismiss();
                mGpsInfoPopup = null;
            }
            mGpsInfoPopup = new AlertDialog.Builder(this).setCancelable(false).setMessage(R.string.GpsEnableMessage)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mGpsInfoPopup.dismiss();
                        }
                    }).create();
            mGpsInfoPopup.show();
        }

		// Compares the stored current device's serial with the one remembered from the previous
		// creation; a missing previous device counts as first.
		if (mLastDevice != null) {
			DeviceInfo curDevice = LitePreference.getCurrentDevice(this);
			if (curDevice != null) {
				Log.v("UPD", "current : " + curDevice.getOrgSerialNumber());
				if (!curDevice.getOrgSerialNumber().equals(mLastDevice.getOrgSerialNumber())) {
					mIsFirst = true;
				}
			}
		} else {
			mIsFirst = true;
		}


		// The value used afterwards comes from the FROM_LAUNCHER preference (default true), which
		// is then cleared. A fresh install therefore reads true once and false on later creations
		// until something sets the preference again.
		mIsFirst = LitePreference.getBoolean(this,"FROM_LAUNCHER", true);
		LitePreference.setBoolean(this,"FROM_LAUNCHER", false);

		// Remembered for the serial comparison on the next creation.
		mLastDevice = LitePreference.getCurrentDevice(this);
		// mIsFirst must be decided before doCheckAutoUpdate, which reads and clears it; camera
		// connection and checks run only after the base class is created.
		super.onCreate(savedInstanceState);

		connectCamera();
		doCheckAutoUpdate();

		// TEMP_DIR 디렉토리 정리
		File temp = new File(Define.TEMP_DIR);
		mkdirs(temp, true);
		// listFiles returns null when the path is not a readable directory, hence the check.
		// Deleting a non-empty subdirectory fails silently and leaves it in place.
		File[] list = temp.listFiles();
		if (list != null) {
			for (File item : list) {
				item.delete();
			}
		}

		File algoDir = new File(Define.ALGO_DIR);
		mkdirs(algoDir, false);


		// 사용자 폴더명을 user_id 기준으로 변경
		doCheckFolderRenamed();


		// 주름 알고리즘 설정 파일 검사, WRINKLE_H 가 1 이 아니면 assets 에서 다시 복사
		try {
			// If the file parses and WRINKLE_H is not 1, it is deleted so the block below copies
			// it again from assets. If parsing fails or either key is missing, the exception is
			// caught and the existing file is kept.
			File file = new File(Define.ALGO_DIR + "algo_wrinkle.dat");
			if (file.exists()) {
				try {
					String temp2 = Utils.readFileAsString(file.getPath());
					JSONObject json = new JSONObject(temp2);
					int h = json.getInt("WRINKLE_H");
					int w1 = json.getInt("WRINKLE_W1");
					Log.v("WI", "h : " + h + ", w1 : " + w1);
					if (h != 1) {
						boolean res = file.delete();
						Log.v("WI", "deleted : " + res);
						file = new File(Define.ALGO_DIR + "algo_wrinkle.dat");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!file.exists()) {
				InputStream is = getAssets().open("algo_wrinkle.dat");
				// The whole asset is read into one buffer sized by available().
				byte [] buf = new byte [is.available()];
				is.read(buf);
				is.close();
				String temp2 = new String(buf);
				// The asset is parsed before any output file is opened, so a malformed asset
				// throws to the outer catch and no file is written.
				JSONObject json = new JSONObject(temp2);
				Log.v("WI", "new, h : " + json.getInt("WRINKLE_H"));

				FileOutputStream fo = new FileOutputStream(file);
				try {
					fo.write(buf);
					fo.flush();
				} finally {
					fo.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The view is built only here, after the base class and all file work are done.
		setByRunningType();
        showInsuitableDlg();
	}

	/**
	 * Types 0 to 2 show the mode icons that the current device's model offers; type 3 shows none.
	 */
	public void setByRunningType() {
		Log.v("WI", "running tpye : " + getRunningType(getActivity()));
		DeviceInfo device = LitePreference.getCurrentDevice(this);
		// With no current device the model is null, so every comparison below is false and all
		// icons are hidden.
		DeviceInfo.ModelType model = device == null ? null : device.getModelType();
		switch (getRunningType(getActivity())) {
			case 0:
			case 1:
			case 2:
				// Flag order is skin, hair2, hair3. For example, FULL shows all three, HAIR shows
				// hair2 and hair3, HAIR2 shows only hair2, and SKIN shows only skin. For running
				// types other than 0 to 3, initView is not called here.
				initView(model == DeviceInfo.ModelType.FULL || model == DeviceInfo.ModelType.SKIN,
						model == DeviceInfo.ModelType.FULL || model == DeviceInfo.ModelType.HAIR || model == DeviceInfo.ModelType.HAIR2,
						model == DeviceInfo.ModelType.FULL || model == DeviceInfo.ModelType.HAIR || model == DeviceInfo.ModelType.HAIR3);
				break;
			case 3:
				initView(false, false, false);
				break;
		}
	}

	protected void showInsuitableDlg() {
		// Shown only when the launching intent carries the extra named after the package plus
		// ".extra_show_insuitable_dlg"; both listeners do nothing, so the dialog just closes.
		if (!getIntent().hasExtra(getPackageName() + ".extra_show_insuitable_dlg"))
			return;
        Utils.showMessageDialog(this, getString(R.string.InsuitableDevice), getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) { }
                }
        );

    }

	/**
	 * 사용자 폴더명을 "이름_등록일" 에서 user_id 로 변경
	 */
	private void doCheckFolderRenamed () {
		// This is a one-time migration. The flag is set in onPostExecute unless the user list could
		// not be read; a user row that fails is logged and skipped.
		boolean isFolderRenamed = LitePreference.getBoolean(getActivity(), "IS_FOLDER_RENAMED", false);
		if (!isFolderRenamed) {
			AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

				@Override
				protected void onPreExecute() {
					Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
				}

				@Override
				protected Object doInBackground(Object... params) {
					try {
						// Each row with a non-empty customer_dir_path has its old folder name
						// rebuilt from the URL-encoded name and registered_date. Dashes and colons
						// are removed and the space becomes '_', so yyyy-MM-dd HH:mm:ss becomes
						// yyyyMMdd_HHmmss.
						JSONArray array = DBHelper.getUserList(getActivity());
						for (int i = 0; i < array.length(); i++) {
							try {
							JSONObject json = array.getJSONObject(i);
							String diagFolder = json.getString("customer_dir_path");
							Log.v("FOLDER", "diagFolder : " + diagFolder);
							if (!TextUtils.isEmpty(diagFolder)) {
								String regDate = json.getString("registered_date")
										.replaceAll("-", "")
										.replaceAll(":", "")
										.replace(' ', '_');
								File file1 = new File(Define.USER_IMAGE_DIR + URLEncoder.encode(json.getString("name")) + "_" + regDate + "/");
								if (file1.exists()) {
									// The folder is renamed to the numeric user_id only if the
									// old-name folder exists; the row is updated either way.
									file1.renameTo(new File(Define.USER_IMAGE_DIR + json.getInt("user_id")));
								}
								// Rewrites the user row from the values just read, with an empty
								// string in the argument after group_id.
								DBHelper.updateUserInfo(getActivity(), json.getInt("user_id"), json.getString("profile_image_path"), json.getString("first_name"), json.getString("last_name")
										, json.getString("name"), json.getInt("age")
										, json.getInt("gender"), json.getString("email"), json.getString("memo")
										, json.getInt("group_id"), "", json.getInt("skin_type"));
							}
							} catch (Exception e) {
								// A failing row is logged and the loop moves on to the next user.
								Log.e("DB", e.toString(), e);
							}
						}
					} catch (Exception e) {
						Log.e("DB", e.toString(), e);
						// Only a failure to read the whole list returns FALSE; normal completion
						// returns null.
						return Boolean.FALSE;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					Utils.dismissProgressDialog();
					// A null result counts as success and sets the flag. FALSE leaves it unset, so
					// the migration runs again on the next creation.
					if (!Boolean.FALSE.equals(result)) {
						LitePreference.setBoolean(getActivity(), "IS_FOLDER_RENAMED", true);
					}
				}
			};
			task.execute(new Object());

		}
	}

	/**
	 * Resource id given to setContentView on every initView call.
	 */
	protected abstract int getLayout();

	protected void initView() {
		// Rebuilds the screen with the visibility flags from the last initView call.
		initView(mShowSkin, mShowHair2, mShowHair3);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * All three icons show until initView is first called with explicit flags.
	 */
	private boolean mShowSkin = true;
	private boolean mShowHair2 = true;
	private boolean mShowHair3 = true;;

	protected void initView(boolean showSkin, boolean showHair2, boolean showHair3) {
		mShowSkin = showSkin;
		mShowHair2 = showHair2;
		mShowHair3 = showHair3;

		Log.v("HOME", "setContentView, getLayout() : " + getLayout());
		// Replaces the whole content view, so each call discards the previous icons and adds
		// freshly created ones.
		setContentView(getLayout());

		if (isPhone()) {
			usePhoneMenu();
		}

		ImageView skin = new ImageView(this);
		ImageView hair2 = new ImageView(this);
		ImageView hair3 = new ImageView(this);

		Log.v("SERI", "getRunningType(this) : " + getRunningType(this));
		// The selected drawable marks the active mode. For type 3 or any other value, the icons
		// get no image at all.
		switch (getRunningType(this)) {
			case 0:
				skin.setImageResource(R.drawable.home_skin_icon_selected);
				hair2.setImageResource(R.drawable.home_hair2_icon);
				hair3.setImageResource(R.drawable.home_hair3_icon);
				break;
			case 1:
				skin.setImageResource(R.drawable.home_skin_icon);
				hair2.setImageResource(R.drawable.home_hair_silver_3ea_selected);
				hair3.setImageResource(R.drawable.home_hair3_icon);
				break;
			case 2:
				skin.setImageResource(R.drawable.home_skin_icon);
				hair2.setImageResource(R.drawable.home_hair2_icon);
				hair3.setImageResource(R.drawable.home_hair_silver_selected);
				break;
		}
		// These ids are what onChangeClick switches on to pick the new running type.
		skin.setId(R.id.home_skin_icon);
		hair2.setId(R.id.home_hair2_icon);
		hair3.setId(R.id.home_hair3_icon);

		skin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeClick(v);
			}
		});
		hair2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeClick(v);
			}
		});
		hair3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangeClick(v);
			}
		});

		// GONE rather than INVISIBLE, so hidden icons take no room in the row.
		skin.setVisibility(showSkin ? View.VISIBLE : View.GONE);
		hair2.setVisibility(showHair2 ? View.VISIBLE : View.GONE);
		hair3.setVisibility(showHair3 ? View.VISIBLE : View.GONE);

		LinearLayout icons = (LinearLayout) findViewById(R.id.home_icon_layout);
		icons.addView(skin);
		// Skin is added with default parameters; hair2 and hair3 each get a 50dp left margin,
		// converted to pixels for this display.
		for (ImageView icon : new ImageView[] { hair2, hair3 }) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = (int) Utils.getPxFromDip(this, 50);
			icons.addView(icon, params);
		}

		applybackgroundImages();

		{
			// Not every subclass layout has this menu item, hence the null check.
			View v = findViewById(R.id.main_menu_home);
			if (v != null) {
				v.setSelected(true);
			}
		}


		PackageInfo packageInfo = null;
		try {
			// 버전 표시
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView)findViewById(R.id.version)).setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		decodeBatteries();
		// The Wi-Fi icon is updated only when a camera instance exists.
		if (CameraData.getInstance().getCameraInstance() != null) {
			setWifiIcon(LiteCamera.getConnectionState());
		}
	}

	private void applybackgroundImages() {
		ImageView iv = (ImageView) findViewById(R.id.home_bg_image);
		Log.v("home", "iv : " + iv);
		if (iv != null) {
			// The path is stored per running type. Null means no custom image, so a bundled
			// drawable is stretched with FIT_XY; otherwise the file is loaded and fitted with
			// FIT_CENTER.
			String imagePath = LitePreference.getBackground(this, getRunningType(this));

			Log.v("home", "imagePath : " + imagePath);

			if (imagePath == null) {
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				Log.i(TAG, "image file is null -> load default images");
				switch (getRunningType(this)) {
					case 1:
						// Hair types 1 and 2 use home_hair on tablets and home_bg_hair on phones.
						// Type 0, type 3 and any other value use bg_main on both.
						iv.setImageResource(!isPhone() ? R.drawable.home_hair : R.drawable.home_bg_hair);
						break;
					case 2:
						iv.setImageResource(!isPhone() ? R.drawable.home_hair : R.drawable.home_bg_hair);
						break;
					case 0:
					default:
						if (isPhone()) {
							iv.setImageResource(R.drawable.bg_main);
						} else {
							iv.setImageResource(R.drawable.bg_main);
						}
						break;
				}
			} else  {
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Bitmap bit = getBitmapFromUri(imagePath);
				iv.setImageDrawable(new BitmapDrawable(bit));
			}
		}
	}

	private void doCheckAutoUpdate() {
		Log.v("UPD", "mIsFirst : " + mIsFirst + ", LitePreference.getBoolean(HomeActivity.this, PrefKey.AUTO_UPDATE, true) :  " + LitePreference.getBoolean(HomeActivity.this, "AUTO_UPDATE", true));
		// Cleared at once, so the update and certification checks run at most once per true value
		// of mIsFirst.
		if (mIsFirst) {
			mIsFirst = false;
			if (LitePreference.getBoolean(HomeActivity.this, "AUTO_UPDATE", true)) {
				new AsyncTask<Object, Object, Boolean>() {
					@Override
					protected Boolean doInBackground(Object... params) {
						// Runs off the main thread; the dialog appears only when the result is
						// non-null and true.
						return isNeededUpdate();
					}

					@Override
					protected void onPostExecute(Boolean res) {
						Log.v("MAR", "res : " + res);
						if (res != null && res) {
							AramDialog.getInstance().showDialog(
									new AlertDialog.Builder(HomeActivity.this).setMessage(getString(R.string.ProgressUpdate)).setPositiveButton(
											R.string.OK, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Opens this package's store page through the market
													// scheme; Cancel just closes the dialog.
													Intent intent=new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+getPackageName()));
													startActivityForResult(intent, REQUEST_CODE_APP_UPDATE);
												}
											}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											}).create());
						}
					}
				}.execute(new Object());
			}
			// With automatic download on, the current device is asked about; the answer comes to
			// the handler below as 1001.
			DeviceInfo current = LitePreference.getCurrentDevice(this);
			if (current != null && LitePreference.getBoolean(this, "AUTO_DOWNLOAD", true)) {
				ArrayList<DeviceInfo> devices = getDeviceList();
				for (int i = 0; i < devices.size(); i++) {
					// Every device whose serial equals the current one is certified by its list
					// index, wrapped in a one-element array.
					if (devices.get(i).getOrgSerialNumber().equals(current.getOrgSerialNumber())) {
						doCertification(new Integer[] { i });
					}
				}
			}
		}
		
		// Installed on every creation, even when the checks above were skipped.
		setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case 1001 :
					// msg.obj carries an Integer[] of indexes into devList.
					Integer[] serial = (Integer[]) msg.obj;
					if (serial == null) {
						return;
					}
					ArrayList<DeviceInfo> devList = getDeviceList();

					// Example: obj {2} with device 2 needing an update shows one dialog. The loop
					// stops at the first index that needs an update, and OK passes the whole array
					// to doProductDownload.
					for (int i = 0; i < serial.length; i++) {
						if (devList.get(serial[i]).isNeedUpdate()) {
							Log.v("UPD", "here?");
							Utils.showYesNoDialog(
								HomeActivity.this,
								getResources().getString(R.string.ProductDownloadPopup),
								getResources().getString(R.string.OK),
								getResources().getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										doProductDownload(serial);
									}
								},
								null);
							break;
						}
					}
					break;
				case 1003 :
					Utils.showMessageDialog(HomeActivity.this, getResources().getString(R.string.UpdateComplete));
					break;
				}
				// Every message, handled or not, is also passed to the base Handler.
				super.handleMessage(msg);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while in the foreground, so a paused screen does not react to camera
		// keys.
		setKeyListener(true);
		// The privacy manual is shown on every resume until IS_MANUAL_OK becomes true.
		boolean manualPopup = LitePreference.getBoolean(getActivity(), "IS_MANUAL_OK", false);
		if (!manualPopup) {
			showPrivacyManual();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		setKeyListener(false);
	}

	private KeyListener mKeyListener = null;
	public void setKeyListener(boolean b) {
		// The same lazily created instance is returned each time, so the object removed on pause
		// is the one added on resume.
		KeyListener listener = getKeyListener();
		if (listener == null)
			return;
		if(b) {
			CameraData.getInstance().setKeyListener(listener);
		} else {
			CameraData.getInstance().removeKeyListener(listener);
		}
	}
	
	public void onChangeClick(View v) {
		// Maps each icon id to running type 0, 1 or 2; any other id leaves the type unchanged.
		// Either way the view is rebuilt with the previous visibility flags.
		switch (v.getId()) {
			case R.id.home_skin_icon:
				setRunningType(0);
				break;
			case R.id.home_hair2_icon:
				setRunningType(1);
				break;
			case R.id.home_hair3_icon:
				setRunningType(2);
				break;
		}

		initView();
	}

	public KeyListener getKeyListener() {
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID id, KEY_STATE state) {
					// Returns false on every path. The menu-mode key acts as a tap on the
					// diagnosis menu item, unless keys are disabled or the running type is 3.
					if (!CameraData.getInstance().isKeyEnable()) {
						return false;
					}
					if (getRunningType(getActivity()) == 3) {
						return false;
					}
					switch (id) {
						case KEY_ID_MENU_MODE:
							onMainMenuClick(findViewById(R.id.main_menu_diagnosis));
							break;
						default:
							break;
					}
					return false;
				}
			};
		}
		return mKeyListener;
	}
}
