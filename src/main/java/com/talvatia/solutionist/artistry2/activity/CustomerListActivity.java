/*
 * Runs the customer list screen: it loads users from DBHelper, sorts them with MyComparator by the
 * current mSortOption, and shows them through CustomerListAdapter with gender, group and text
 * filters. When started with the CHOOSE_CUSTOMER extra, tapping a row returns that customer to the
 * caller; otherwise it opens a CustomerLayout detail panel, inflated once for the device running
 * type. From that panel, the camera keys and buttons start a preview and take a shot. The shot is
 * confirmed in a dialog, then saved as an image, a thumbnail and an ImageManagement database row
 * for mLastSelectedUser. mGroupNames, mSortOption and the static mLastSelectedUser are shared by
 * the list, the comparator, the dialogs and onActivityResult.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.ACamera;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.CustomerLayout;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.JSONAdapter;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.SerialUtil;
import com.talvatia.solutionist.artistry2.utils.SoundManager;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerListActivity extends ViewActivity {

	public static final int REQUEST_FOR_DIAGNOSIS = 2;
	public static final int REQUEST_FOR_MODIFY_USER = 3;
	/**
	 * The RESULT_FOR_* values are request codes passed to startActivityForResult and matched in
	 * onActivityResult, like the REQUEST_FOR_* ones; all of them share one switch, so each value
	 * must stay distinct.
	 */
	private static final int RESULT_FOR_NEW_GROUP = 1;
	private static final int RESULT_FOR_NEW_USER = 0;
	private static final int RESULT_FOR_NEW_USER_PRIVACY = 4;
	/**
	 * REQUEST_FOR_TAKE_IMAGE and REQUEST_FOR_DIAGNOSIS reach onActivityResult but trigger no
	 * action there.
	 */
	public static final int REQUEST_FOR_TAKE_IMAGE = 101;
	private JSONAdapter<JSONObject> mAdapter = null;
	/**
	 * Maps group_id to group_name as read by getGroupList; invertMap turns it around when a label
	 * picked in a dialog or shown on btn_all_group must be resolved back to an id.
	 */
	private HashMap<String, String> mGroupNames = new HashMap<String, String>();
	/**
	 * Sort mode read by MyComparator: 0 name ascending, 1 name descending, 2 date ascending, 3
	 * date descending; changed only by the sortname and sortdate buttons.
	 */
	private int mSortOption = 0;
	/**
	 * Must be known before super.onCreate, because getLayoutId and isSetListener read it while the
	 * base class builds the screen.
	 */
	private boolean mIsCallForChooseCustomer = false;
	public static final int REQUEST_FOR_IMPORT_IMAGE = 100;
	private CustomerLayout mCustomerLayout = null;
	/**
	 * Posts row selection states from getView so they run after getView returns.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Installed on CameraData only while the shot confirm dialog is open: the camera key presses
	 * OK, and up or down presses Cancel. It returns true for every key, so no key reaches other
	 * listeners meanwhile.
	 */
	private KeyListener mEmptyListener = new KeyListener() {
		public boolean onKey(KEY_ID keyId, KEY_STATE key_state) {
			SoundManager.playClick();
			switch (keyId) {
			case KEY_ID_MENU_CAMERA:
				mConfirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				break;
			case KEY_ID_MENU_UP:
			case KEY_ID_MENU_DOWN:
				mConfirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				break;
			default:
				break;
			}
			return true;
		}
	};
	private static final String TAG = "TEST";
	private AlertDialog mConfirmDialog = null;
	/**
	 * Static, so it survives across instances of this screen; -1 means no customer has been opened
	 * yet. It is the owner id for imported and captured images and the user reopened after
	 * REQUEST_FOR_MODIFY_USER.
	 */
	private static int mLastSelectedUser = -1;

	@Override
	protected int getLayoutId() {
		// Choose mode uses its own layout and its own row layout (see getView), without the check
		// and bulk action controls.
		return mIsCallForChooseCustomer ? R.layout.customer_choose_list_activity : R.layout.customer_list_activity;
	}

	@Override
	protected boolean isSetListener() {
		return !mIsCallForChooseCustomer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the base class picks the right layout and listener setting
		// from getLayoutId and isSetListener.
		mIsCallForChooseCustomer = getIntent().getBooleanExtra("CHOOSE_CUSTOMER", false);
		super.onCreate(savedInstanceState);
		if (!mIsCallForChooseCustomer && !isPhone())
			findViewById(R.id.main_menu_crm).setSelected(true);
		ListView listView = (ListView) findViewById(R.id.customer_list);
		// Group names are loaded before the first refreshAdapter, which needs them to turn the
		// btn_all_group label into a group id.
		getGroupList();
		refreshAdapter();
		if (!mIsCallForChooseCustomer) {
			findViewById(R.id.customer_all_check).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no rows, the all-check button keeps its state.
					if (mAdapter.getCount() <= 0) {
						return;
					}
					// Toggles the all-check state and writes the same CHECKED flag into each row
					// the adapter reports, then enables or disables delete and assign to match.
					v.setSelected(!v.isSelected());
					boolean checked = v.isSelected();
					for (int index = 0; index < mAdapter.getCount(); index++) {
						JSONObject jobj = mAdapter.getItem(index);
						try {
							jobj.put("CHECKED", checked);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					deleteAssignOnOff(checked);
					mAdapter.notifyDataSetInvalidated();
				}
			});
		}
		// An optional USER_INFO JSON extra preselects a customer: the row with the same user_id is
		// loaded into the detail panel and shown. Parse errors are only printed.
		String userInfo = getIntent().getStringExtra("USER_INFO");
		if (!TextUtils.isEmpty(userInfo)) {
			try {
				JSONObject jobj = new JSONObject(userInfo);
				int userId = jobj.getInt("user_id");
				for (int index = 0; index < mAdapter.getCount(); index++) {
					JSONObject action = mAdapter.getItem(index);
					if (action.getInt("user_id") == userId) {
						CustomerLayout customerLayout = getCustomerLayout();
						customerLayout.init(action, mGroupNames);
						customerLayout.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Name sort is highlighted at start because mSortOption starts at 0, name ascending.
		TextView sortByNameView = (TextView) findViewById(R.id.sortname);
		sortByNameView.setTextColor(Color.WHITE);
		sortByNameView.setTypeface(sortByNameView.getTypeface(), Typeface.BOLD);
		// btn_viewer_led is routed through the overridden findViewById into the customer layout,
		// so this call also inflates the detail panel for the first time.
		TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
		// ViewActivity starts hair types on HairLossStatus, which is none of this screen's items
		tv.setText(getHairLossConvertString(mRunningItems.get(1)));
		Log.v("LP", "set listener? tv : " + tv + ", this : " + this);
		// On each change of the LED label, the panel's filter is refreshed. The watcher removes
		// itself during the refresh, so a text change made inside refreshFilter cannot call it
		// again.
		tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.v("LP", "afterText? s : " + s.toString());
				tv.removeTextChangedListener(this);
				getCustomerLayout().refreshFilter();
				tv.addTextChangedListener(this);
			}
		});
		// The all-time privacy manual button is shown only for a device with certification state 1
		// and sub vendor Korea, Thai or one that SerialUtil.isSEAVendor accepts.
		DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
		View manualTermView = findViewById(R.id.privacy_manual_all_time);
		manualTermView.setVisibility(View.GONE);
		if (info != null && info.getCertificationState() == 1) {
			Log.v("IN", "info : " + info + ", info.getSubVendor() : " + info.getSubVendor());
			if ("Korea".equals(info.getSubVendor()) || "Thai".equals(info.getSubVendor()) || SerialUtil.isSEAVendor(info.getSubVendor())) {
				manualTermView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public KeyListener getKeyListener() {
		// Built once and cached in mKeyListener. Returning false leaves a key to other handlers;
		// returning true consumes it.
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {
				public boolean onKey(KEY_ID key_id, KEY_STATE key_state) {
					Log.v("PA", "onKey, keyId : " + key_id + ", state : " + key_state);
					// isEnableKey allows keys only while the detail panel is visible and uses
					// image management.
					if (!isEnableKey())
						return false;
					switch (key_id) {
					case KEY_ID_MENU_MODE:
						return false;
					case KEY_ID_MENU_CAMERA:
						// The camera key is ignored in pen mode, while a camera resolution change
						// is pending, or when the take-picture button is disabled.
						View btnPenMode = findViewById(R.id.btn_penmode);
						if (btnPenMode != null && btnPenMode.isSelected()) {
							return false;
						}
						if (Utils.isNowWaitingCamResolution()) {
							return false;
						}
						if (!isEnableShot()) {
							return false;
						}
						// Without a WiFi or USB link, the camera is pinged and a preview is
						// requested for when it answers. If a ping is already running, the
						// disconnect dialog is shown instead.
						if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
							if (!CameraData.getInstance().isPingProcessRunning()) {
								LiteCamera liteCamera = CameraData.getInstance().getCameraInstance();
								if (liteCamera != null) {
									liteCamera.makeCameraPing();
								}
								setIsCameraPreviewRequest(true);
							} else {
								Utils.showDisconnectDialog(CustomerListActivity.this);
							}
						} else {
							Log.v("PA", "CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
							// With a live preview, the hair-loss modes capture through the native
							// camera and mirror the frame before onShot; other modes ask
							// LiteCamera for a shot. Without a preview, the first press only
							// starts one.
							if (CameraData.getInstance().isPreviewVisible()) {
								TextView ledTextView = (TextView) findViewById(R.id.btn_viewer_led);
								String ledText = ledTextView.getText().toString();
								if (isHairLoss(ledText)) {
									Log.v("PA", "call take");
									try {
										getPreview().getCamera().takePicture(null, null, new Camera.PictureCallback() {
											@Override
											public void onPictureTaken(byte[] data, Camera camera) {
												CustomerListActivity.this.onShot(Utils.getNativeCameraMirror(getActivity(), data, getCameraIndex(), mMarginWidth, mMarginHeight));
												// After a native capture, the native preview
												// container is emptied and hidden along with the
												// switching indicator.
												RelativeLayout mjpegView = getCurrentMjpegView(null);
												FrameLayout cameraImageNative = (FrameLayout) mjpegView.findViewById(R.id.camera_image_native);
												cameraImageNative.removeAllViews();
												cameraImageNative.setVisibility(View.GONE);
												mjpegView.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
											}
										});
									} catch (RuntimeException e) {
										Log.e(TAG, e.toString(), e);
									}
								} else {
									LiteCamera liteCamera = CameraData.getInstance().getCameraInstance();
									if (liteCamera != null) {
										liteCamera.takeShot(true);
									}
								}
							} else {
								startPreview(null);
							}
							return true;
						}
						return false;
					case KEY_ID_MENU_UP:
					case KEY_ID_MENU_DOWN:
						SoundManager.playClick();
						// Up and down first close an open preview; only without a preview do they
						// step the LED mode.
						if (CameraData.getInstance().isPreviewVisible()) {
							stopPreview(false);
							return true;
						}
						TextView ledTextView = (TextView) findViewById(R.id.btn_viewer_led);
						int next = -1;
						String ledText = ledTextView.getText().toString();
						Log.v("LP", "start.. this : " + this + ", context : " + CustomerListActivity.this);
						ConnectActivity.getRunningType(CustomerListActivity.this);
						Log.v("LP", "mRunningItems.size() : " + mRunningItems.size());
						// Finds the running item whose display text equals the LED label, using
						// the composite hair-loss text for those items. DOWN then takes the next
						// resource and UP the previous one; next stays -1 when no item matches.
						for (int index = 0; index < mRunningItems.size(); index++) {
							int i = mRunningItems.get(index);
							String str;
							if (isHairLoss(i)) {
								str = getHairLossConvertString(i);
							} else {
								str = getString(i);
							}
							Log.v("LP", "custeorm list, led : " + ledText + ", str : " + str);
							if (ledText.equals(str)) {
								if (key_id == KEY_ID.KEY_ID_MENU_DOWN) {
									next = getNextStringResource(i);
								} else {
									next = getPrevStringResource(i);
								}
								break;
							}
						}
						Log.v("LP", "next : " + next + ", string : " + getHairLossConvertString(next));

						ledTextView.setText(getHairLossConvertString(next));
						return true;
					default:
						break;
					}
					return false;
				}
			};
		}
		return mKeyListener;
	}

	// btn_viewer_led belongs to the customer layout, so it is looked up there
	@Override
	public View findViewById(int id) {
		if (id == R.id.btn_viewer_led) {
			return getCustomerLayout().findViewById(R.id.btn_viewer_led);
		}
		return super.findViewById(id);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears focus from the panel's description field whenever the screen pauses.
		getCustomerLayout().doDescriptionViewClearFocus();
	}

	public CustomerLayout getCustomerLayout() {
		// Inflated once, per running type: 0 skin, 1 and 2 the two hair layouts, and any other
		// value the skin layout. It is added hidden and full size to customer_layout_includer, and
		// every later call returns the same instance.
		if (mCustomerLayout == null) {
			int runningType = getRunningType(this);
			switch (runningType) {
			case 0:// 피부
				mCustomerLayout = (CustomerLayout) getLayoutInflater().inflate(R.layout.skin_customer_layout, null);
				break;
			case 1:// H202
				mCustomerLayout = (CustomerLayout) getLayoutInflater().inflate(R.layout.hair_202_customer_layout, null);
				break;
			case 2:// H203
				mCustomerLayout = (CustomerLayout) getLayoutInflater().inflate(R.layout.hair_203_customer_layout, null);
				break;
			default:
				mCustomerLayout = (CustomerLayout) getLayoutInflater().inflate(R.layout.skin_customer_layout, null);
				break;
			}
			// The includer id does not match the btn_viewer_led branch of findViewById, so this
			// lookup goes straight to the activity and cannot recurse into getCustomerLayout.
			ViewGroup vg = (ViewGroup) findViewById(R.id.customer_layout_includer);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mCustomerLayout.setLayoutParams(params);
			mCustomerLayout.setVisibility(View.GONE);
			vg.addView(mCustomerLayout);
		}
		return mCustomerLayout;
	}

	private boolean isVisibleCompareLayout() {
		return getCustomerLayout().isVisibleCompareLayout();
	}

	private void compareLayoutGone() {
		getCustomerLayout().hideCompareLayout();
	}

	@Override
	public void onBackPressed() {
		Log.v("FINI", "1");
		// Back is handled in steps, and each press takes only the first that applies: the sliding
		// menu, then an open preview, then the compare view, then the detail panel, and finally
		// leaving the screen.
		if (backUsedFromSlidingMenu()) {
			Log.v("FINI", "2");
			return;
		}
		Log.v("FINI", "3");
		if (CameraData.getInstance().isPreviewVisible()) {
			Log.v("FINI", "4");
			stopPreview(false);
			return;
		}
		Log.v("FINI", "5");
		CustomerLayout layout = getCustomerLayout();
		Log.v("FINI", "6");
		if (isVisibleCompareLayout()) {
			Log.v("FINI", "7");
			compareLayoutGone();
		} else if (layout.getVisibility() == View.VISIBLE) {
			Log.v("FINI", "8");
			customerLayoutGone();
		} else {
			Log.v("FINI", "9");
			// In choose mode, leaving finishes back to the caller; in full mode it goes to the
			// main screen through goToMain.
			if (mIsCallForChooseCustomer) {
				Log.v("FINI", "10");
				finish();
			} else {
				Log.v("FINI", "11");
				goToMain();
			}
		}
		// The main menu is made visible again after any of the last three steps.
		View menuView = getMainMenuView();
		if (menuView != null) {
			menuView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 해당 화면에서 메인 화면으로 전환할때 메인 메뉴 아이템중 직접적으로 클릭 명령을 전달해주지 않아된다면 오버라이드해서 수행시킬 명령코드를 입력한다.
	 */
	protected void goToMain() {
		onMainMenuClick(findViewById(R.id.main_menu_home));
	}

	private void getGroupList() {
		// Rebuilds the group id to name map from the database; a row that fails to read is printed
		// and skipped.
		JSONArray jArr = DBHelper.getGroupList(this);
		mGroupNames.clear();
		for (int i = 0; i < jArr.length(); i++) {
			try {
				JSONObject jObj = jArr.getJSONObject(i);
				mGroupNames.put(jObj.getString("group_id"), jObj.getString("group_name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void refreshAdapter() {
		// Rebuilds the list from the database. Rows are sorted with MyComparator, and the highest
		// user_id is kept to detect a newly added customer. The all-check and bulk buttons are
		// reset, and a new adapter is created that re-applies the gender and group filters read
		// back from their button labels. The scroll position is then restored.
		JSONArray jArr = DBHelper.getUserList(this);
		int lastUserId = -1;
		try {
			JSONObject[] sortedJSONArray = new JSONObject[jArr.length()];
			for (int i = 0; i < jArr.length(); i++) {
				sortedJSONArray[i] = jArr.getJSONObject(i);
			}

			Arrays.sort(sortedJSONArray, new MyComparator());

			jArr = new JSONArray();
			for (JSONObject jobj : sortedJSONArray) {
				// The largest user_id is taken as the newest customer for the scroll step below.
				lastUserId = Math.max(lastUserId, jobj.getInt("user_id"));
				jArr.put(jobj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The all-check button exists only in the full list layout; the bulk buttons are disabled
		// until a row is checked again.
		if (!mIsCallForChooseCustomer) {
			findViewById(R.id.customer_all_check).setSelected(false);
		}
		findViewById(R.id.btn_crm_assign_group).setEnabled(false);
		findViewById(R.id.btn_crm_delete).setEnabled(false);
		EditText et = (EditText) findViewById(R.id.btn_crm_search);
		// Enter in the search field only hides the keyboard and is consumed there.
		et.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					hideKeyboard();
					return true;
				}
				return false;
			}
		});
		// The search field outlives the adapter, so the watcher that shows or hides the
		// cancel-search button is added only on the first build; adding it on every refresh would
		// stack duplicates.
		if (mAdapter == null) {
			et.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence cs, int s, int arg2, int arg3) {
				}

				public void beforeTextChanged(CharSequence cs, int s, int arg2, int arg3) {
				}

				public void afterTextChanged(Editable cs) {
					View cancelSearch = findViewById(R.id.btn_cancel_search);
					if (TextUtils.isEmpty(cs.toString())) {
						cancelSearch.setVisibility(View.GONE);
					} else {
						cancelSearch.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		ListView lv = (ListView) findViewById(R.id.customer_list);
		int index = 0;
		int top = 0;
		// The first visible position and its pixel offset are saved so that rebuilding the adapter
		// does not jump the list to the top.
		if (lv != null) {
			index = lv.getFirstVisiblePosition();
			top = lv.getChildAt(0) == null ? 0 : lv.getChildAt(0).getTop();
		}
		// oldCount is -1 on the first build, which keeps the new-customer scroll from running
		// then.
		int oldCount = mAdapter != null ? mAdapter.getCount() : -1;
		mAdapter = new CustomerListAdapter(this, jArr, lv, et, findViewById(R.id.customer_empty));
		// The gender label maps to the stored code: male is "0", female is "1", and anything else
		// clears the filter.
		String gender = ((TextView) findViewById(R.id.btn_all_gender)).getText().toString();
		if (getString(R.string.GenderMale).equals(gender)) {
			mAdapter.setGender("0");
		} else if (getString(R.string.GenderFemale).equals(gender)) {
			mAdapter.setGender("1");
		} else {
			mAdapter.setGender(null);
		}
		// A group label other than AllGroup is resolved to its id through the inverted map.
		Map<String, String> map = invertMap(mGroupNames);
		String groupName = ((TextView) findViewById(R.id.btn_all_group)).getText().toString();
		if (getString(R.string.AllGroup).equals(groupName)) {
			mAdapter.setGroup(null);
		} else {
			String groupId = map.get(groupName);
			mAdapter.setGroup(groupId);
		}
		// a single new customer was added: scroll to the newest one
		if (lastUserId >= 0 && oldCount >= 0 && (++oldCount) == mAdapter.getCount()) {
			// For example, 5 rows before and 6 after with a highest user_id of 42 scrolls row 42
			// to the top. Any other count change restores the saved index and offset.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				JSONObject jobj = mAdapter.getItem(i);
				try {
					if (lastUserId == jobj.getInt("user_id")) {
						lv.setSelectionFromTop(i, 0);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			lv.setSelectionFromTop(index, top);
		}
	}

	@Override
	public void onClick(View v) {
		TextView sortByNameView = (TextView) findViewById(R.id.sortname);
		TextView sortByDateView = (TextView) findViewById(R.id.sortdate);
		switch (v.getId()) {
		case R.id.btn_all_gender:
			// Gender picker: index 0 clears the filter, 1 filters "0", 2 filters "1", and the
			// label follows; these codes match the "0" test used in getView.
			AramDialog.getInstance().showDialog(
					new AlertDialog.Builder(this).setItems(
							new String[] { getString(R.string.AllGender), getString(R.string.GenderMale), getString(R.string.GenderFemale) },
							new AlertDialog.OnClickListener() {

								public void onClick(DialogInterface dlg, int index) {
									TextView tv = (TextView) findViewById(R.id.btn_all_gender);
									switch (index) {
									case 0:
										mAdapter.setGender(null);
										tv.setText(R.string.AllGender);
										break;
									case 1:
										mAdapter.setGender("0");
										tv.setText(R.string.GenderMale);
										break;
									case 2:
										mAdapter.setGender("1");
										tv.setText(R.string.GenderFemale);
										break;
									}
								}
							}).create());
			break;
		case R.id.btn_all_group:
			// The group picker opens only when groups exist; entry 0 is AllGroup, followed by the
			// group names in String.compareTo order.
			if (mGroupNames.size() > 0) {
				String[] names = new String[mGroupNames.size() + 1];
				String tmp[] = mGroupNames.values().toArray(new String[] {});
				Arrays.sort(tmp, new Comparator<String>() {
					@Override
					public int compare(String object1, String object2) {
						return object1.compareTo(object2);
					}
				});
				names[0] = getString(R.string.AllGroup);
				for (int i = 1; i < names.length; i++) {
					names[i] = tmp[i - 1];
				}
				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(this).setItems(names, new AlertDialog.OnClickListener() {

							public void onClick(DialogInterface dlg, int index) {
								Map<String, String> map = invertMap(mGroupNames);
								// The picked entry is read back from the dialog's own list. A null
								// label clears the group filter; any other label is resolved to a
								// group id through the inverted map and shown on the button.
								String name = (String) ((AlertDialog) dlg).getListView().getAdapter().getItem(index);
								TextView tv = (TextView) findViewById(R.id.btn_all_group);
								if (name == null) {
									mAdapter.setGroup(null);
									tv.setText(R.string.AllGroup);
								} else {
									String groupId = map.get(name);
									mAdapter.setGroup(groupId);
									tv.setText(name);
								}
							}
						}).create());
			}
			break;
		case R.id.btn_cancel_search:
			((EditText) findViewById(R.id.btn_crm_search)).setText("");
			hideKeyboard();
			break;
		case R.id.btn_crm_assign_group:
			// Bulk assign: entry 0 is UnassignedGroup, which writes group 0, and the other entries
			// are sorted group names whose ids are parsed as integers. Each checked row is
			// rewritten in full through updateUserInfo with only the group changed, then the list
			// is rebuilt.
			String[] names = new String[mGroupNames.size() + 1];
			String tmp[] = mGroupNames.values().toArray(new String[] {});
			Arrays.sort(tmp, new Comparator<String>() {
				@Override
				public int compare(String object1, String object2) {
					return object1.compareTo(object2);
				}
			});
			names[0] = getString(R.string.UnassignedGroup);
			for (int i = 1; i < names.length; i++) {
				names[i] = tmp[i - 1];
			}
			AramDialog.getInstance().showDialog(
					new AlertDialog.Builder(this).setTitle(R.string.AssignGroup).setItems(names, new AlertDialog.OnClickListener() {

						public void onClick(DialogInterface dlg, int index) {
							Map<String, String> map = invertMap(mGroupNames);
							String name = (String) ((AlertDialog) dlg).getListView().getAdapter().getItem(index);
							for (int i = 0; i < mAdapter.getCount(); i++) {
								try {
									JSONObject jobj = mAdapter.getItem(i);
									if (jobj.has("CHECKED")) {
										if (jobj.getBoolean("CHECKED")) {
											if (index == 0) {
												DBHelper.updateUserInfo(CustomerListActivity.this, jobj.getInt("user_id"), jobj.getString("profile_image_path"), jobj.getString("first_name"),
														jobj.getString("last_name"), jobj.getString("name"), jobj.getInt("age"), jobj.getInt("gender"), jobj.getString("email"), jobj.getString("memo"), 0, null,
														jobj.getInt("skin_type"));
											} else {
												String groupId = map.get(name);
												DBHelper.updateUserInfo(CustomerListActivity.this, jobj.getInt("user_id"), jobj.getString("profile_image_path"), jobj.getString("first_name"),
														jobj.getString("last_name"), jobj.getString("name"), jobj.getInt("age"), jobj.getInt("gender"), jobj.getString("email"), jobj.getString("memo"),
														Integer.parseInt(groupId), null, jobj.getInt("skin_type"));
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							refreshAdapter();
						}
					}).create());
			break;
		case R.id.btn_crm_delete:
			// Delete asks first, collects all checked user ids, then deletes them one by one, and
			// rebuilds only if at least one id was found.
			new AlertDialog.Builder(this).setMessage(R.string.DeleteProcess).setPositiveButton(R.string.OK, new AlertDialog.OnClickListener() {

				public void onClick(DialogInterface dlg, int index) {
					ArrayList<Integer> userIds = new ArrayList<Integer>();
					for (int i = 0; i < mAdapter.getCount(); i++) {
						try {
							JSONObject jobj = mAdapter.getItem(i);
							if (jobj.has("CHECKED")) {
								if (jobj.getBoolean("CHECKED")) {
									userIds.add(jobj.getInt("user_id"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (userIds.size() > 0) {
						for (Integer userId : userIds) {
							DBHelper.deleteUser(CustomerListActivity.this, userId);
						}
						refreshAdapter();
					}
				}
			}).setNegativeButton(R.string.Cancel, null).create().show();
			break;
		case R.id.btn_crm_edit_group:
			// The group editor returns under RESULT_FOR_NEW_GROUP, where names are reloaded and
			// the group filter is resolved again.
			startActivityForResult(new Intent(this, getMyClass(this, "GroupListActivity")), RESULT_FOR_NEW_GROUP);
			overridePendingTransition(R.anim.topdownin, -1);
			break;

		case R.id.privacy_manual_all_time:
			// Before the terms screen opens, the base context's configuration locale is switched:
			// Korea uses getLocale, others use getPrivacyPopupLocale. A null locale leaves it
			// unchanged.
			DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
			if (info != null) {
				Locale locale = null;
				if (info.getSubVendor().equals("Korea")) {
					locale = getLocale(info.getSubVendor());
				} else {
					locale = getPrivacyPopupLocale();
				}
				if (locale != null) {
					Configuration config = getBaseContext().getResources().getConfiguration();
					config.locale = locale;
					getBaseContext().getResources().updateConfiguration(config, null);
				}
			}
			startActivity(new Intent(this, getMyClass(this, "TermManualAllTimeActivity")));
			overridePendingTransition(R.anim.topdownin, -1);
			break;

		case R.id.btn_crm_new_customer:
			// For Korea, Thai and the vendors SerialUtil.isSEAVendor accepts, privacy terms come
			// first, and onActivityResult opens NewCustomerActivity only after RESULT_OK. Other
			// vendors go straight to the new customer form.
			String vendor = getSubVendor();
			if (vendor.equals("Korea") || vendor.equals("Thai") || SerialUtil.isSEAVendor(vendor)) {
				DeviceInfo infoC = LitePreference.getCurrentDevice(getActivity());
				if (infoC != null) {
					Locale locale = null;
					if (infoC.getSubVendor().equals("Korea")) {
						locale = getLocale(infoC.getSubVendor());
					} else {
						locale = getPrivacyPopupLocale();
					}
					if (locale != null) {
						Configuration config = getBaseContext().getResources().getConfiguration();
						config.locale = locale;
						getBaseContext().getResources().updateConfiguration(config, null);
					}
				}
				startActivityForResult(new Intent(this, getMyClass(this, "PrivacyTermActivity")), RESULT_FOR_NEW_USER_PRIVACY);
				overridePendingTransition(R.anim.topdownin, -1);
			} else {
				startActivityForResult(new Intent(this, getMyClass(this, "NewCustomerActivity")), RESULT_FOR_NEW_USER);
				overridePendingTransition(R.anim.topdownin, -1);
			}
			break;
		case R.id.sortname:
			// The name button alternates ascending and descending, and from any date mode it
			// returns to ascending; for example, option 2 becomes 0.
			switch (mSortOption) {
			case 0:
				mSortOption = 1;
				sortByNameView.setText(R.string.SortNameDESC);
				break;
			case 1:
			case 2:
			case 3:
				mSortOption = 0;
				sortByNameView.setText(R.string.SortNameASC);
				break;
			}
			sortByDateView.setTextColor(Color.BLACK);
			sortByDateView.setTypeface(sortByDateView.getTypeface(), Typeface.NORMAL);
			sortByNameView.setTextColor(Color.WHITE);
			sortByNameView.setTypeface(sortByNameView.getTypeface(), Typeface.BOLD);
			doSortList();
			break;
		case R.id.sortdate:
			// From a name mode the date button starts at ascending (2); after that it alternates
			// between 2 and 3.
			switch (mSortOption) {
			case 0:// name asc
			case 1:// name desc
				mSortOption = 2;
				sortByDateView.setText(R.string.SortDateASC);
				break;
			case 2:// date asc
				mSortOption = 3;
				sortByDateView.setText(R.string.SortDateDESC);
				break;
			case 3:// date desc
				mSortOption = 2;
				sortByDateView.setText(R.string.SortDateASC);
				break;
			}
			sortByDateView.setTextColor(Color.WHITE);
			sortByDateView.setTypeface(sortByDateView.getTypeface(), Typeface.BOLD);
			sortByNameView.setTextColor(Color.BLACK);
			sortByNameView.setTypeface(sortByNameView.getTypeface(), Typeface.NORMAL);
			doSortList();
			break;
		case R.id.btn_take_picture:
			// Same capture flow as the camera key, except that it does not check pen mode or the
			// button's enabled state.
			if (Utils.isNowWaitingCamResolution()) {
				return;
			}
			if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
				if (!CameraData.getInstance().isPingProcessRunning()) {
					LiteCamera liteCamera = CameraData.getInstance().getCameraInstance();
					if (liteCamera != null) {
						liteCamera.makeCameraPing();
					}
					setIsCameraPreviewRequest(true);
				} else {
					Utils.showDisconnectDialog(this);
				}
			} else {
				if (CameraData.getInstance().isPreviewVisible()) {
					TextView ledTextView = (TextView) findViewById(R.id.btn_viewer_led);
					String ledText = ledTextView.getText().toString();
					if (isHairLoss(ledText)) {
						try {
							getPreview().getCamera().takePicture(null, null, new Camera.PictureCallback() {
								@Override
								public void onPictureTaken(byte[] data, Camera camera) {
									byte[] d = Utils.getNativeCameraMirror(getActivity(), data, getCameraIndex(), mMarginWidth, mMarginHeight);
									onShot(d);
								}
							});
						} catch (RuntimeException e) {
							Log.e(TAG, e.toString(), e);
						}
					} else {
						CameraData.getInstance().getCameraInstance().takeShot(true);
					}
				} else {
					startPreview(null);
				}
			}
			break;
		case R.id.btn_import:
			// Picks an image from the gallery; the result arrives under REQUEST_FOR_IMPORT_IMAGE.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_FOR_IMPORT_IMAGE);
			break;
		default:
			super.onClick(v);
		}
	}

	private void doSortList() {
		// Sorting happens inside refreshAdapter, which reads mSortOption.
		refreshAdapter();
	}

	private String getPath(Uri uri) {
		// Resolves a content Uri to a file path through the MediaStore DATA column. It returns
		// null when there is no cursor, no row, or an exception.
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor == null) {
				return null;
			}
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				return cursor.getString(column_index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("RES", "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
		switch (requestCode) {
		case REQUEST_FOR_IMPORT_IMAGE:
			// A cancelled pick gives null data and ends here, so the logging below always has
			// non-null data.
			if (data == null) {
				return;
			}
			Uri sourceUri = data.getData();
			if (sourceUri == null) {
				Toast.makeText(this, R.string.Retry, Toast.LENGTH_SHORT).show();
			} else {
				// The picked file is copied under its own name into the customer's ImageManagement
				// folder, and a row is added for mLastSelectedUser with the current time, the
				// panel's filter mode and the running mode (default 0). The panel list is
				// refreshed afterwards.
				String path = getPath(sourceUri);
				if (!TextUtils.isEmpty(path)) {
					File sourceFile = new File(path);
					String fileName = sourceFile.getName();
					String t = getCustomerLayout().getCustomerDirPath() + File.separator + "ImageManagement";
					File dir = new File(t);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					Utils.fileCopy(path, t + File.separator + fileName);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date(System.currentTimeMillis());
					int runningType = LitePreference.getInt(this, "RUNNING_MODE", 0);
					DBHelper.addImageManagement(this, mLastSelectedUser, sdf.format(date), getCustomerLayout().getFilterModeName(), "ImageManagement" + File.separator + fileName, runningType);
				}
			}
			Log.i(TAG, "REQUEST_FOR_IMPORT_IMAGE, data : " + data.toString());
			Log.i(TAG, "REQUEST_FOR_IMPORT_IMAGE, filter Mode Name : " + getCustomerLayout().getFilterModeName());
			getCustomerLayout().refreshAdapter();
			break;
		case REQUEST_FOR_DIAGNOSIS:
			break;
		// The list is rebuilt only when the new customer form reports RESULT_OK; the scroll logic
		// in refreshAdapter then jumps to the new row.
		case RESULT_FOR_NEW_USER:
			if (resultCode == Activity.RESULT_OK) {
				refreshAdapter();
			}
			break;
		case RESULT_FOR_NEW_USER_PRIVACY:
			// After the privacy terms are accepted, the new customer form opens next, under
			// RESULT_FOR_NEW_USER.
			if (resultCode == Activity.RESULT_OK) {
				startActivityForResult(new Intent(this, getMyClass(this, "NewCustomerActivity")), RESULT_FOR_NEW_USER);
				overridePendingTransition(R.anim.topdownin, -1);
			}
			break;
		case RESULT_FOR_NEW_GROUP:
			// The id behind the current group label is captured before getGroupList replaces the
			// names. After reloading, a renamed group shows its new name, and a group that is gone
			// resets the filter to AllGroup.
			Map<String, String> map = invertMap(mGroupNames);
			TextView updateTextView = (TextView) findViewById(R.id.btn_all_group);
			String groupId = map.get(updateTextView.getText().toString());
			getGroupList();
			mAdapter.notifyDataSetInvalidated();
			String name = getGroupName(groupId);
			if (TextUtils.isEmpty(name)) {
				mAdapter.setGroup(null);
				updateTextView.setText(R.string.AllGroup);
			} else {
				updateTextView.setText(name);
			}
			break;
		case REQUEST_FOR_MODIFY_USER:
			// After an edit, the list is rebuilt and the panel is reloaded with the same user's
			// fresh row. If that user no longer appears in the adapter, the panel is closed.
			if (resultCode == Activity.RESULT_OK) {
				Log.v("MEMO", "mLastSelectedUser : " + mLastSelectedUser);
				refreshAdapter();
				if (mLastSelectedUser >= 0) {
					JSONObject obj = null;
					try {
						for (int i = 0; i < mAdapter.getCount(); i++) {
							JSONObject jobj = mAdapter.getItem(i);
							if (mLastSelectedUser == jobj.getInt("user_id")) {
								obj = jobj;
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					CustomerLayout layout = getCustomerLayout();
					layout.setVisibility(View.GONE);
					Log.v("MEMO", "obj : " + obj);
					if (obj != null) {
						layout.init(obj, mGroupNames);
						layout.setVisibility(View.VISIBLE);
					} else {
						customerLayoutGone();
					}
				}
			}
			break;
		case REQUEST_FOR_TAKE_IMAGE:
			break;
		}
		Log.v("MEMO", "onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
	}

	private void customerLayoutGone() {
		// Resets the stored CUSTOMER_CRM_SORT value to 0. If the layout hides its own inner
		// customer info first, hasHideCustomerInfo returns true and the panel stays; otherwise it
		// slides out and the list is rebuilt.
		LitePreference.setInt(getActivity(), "CUSTOMER_CRM_SORT", 0);
		CustomerLayout layout = getCustomerLayout();
		Log.v("MOYA", "layout : " + layout);
		if (layout.hasHideCustomerInfo()) {
			return;
		}
		layout.setVisibility(View.GONE);
		layout.setAnimation(AnimationUtils.makeOutAnimation(this, true));
		refreshAdapter();
	}

	private void deleteAssignOnOff(boolean on) {
		// Delete and assign are enabled together, whenever at least one row is checked.
		findViewById(R.id.btn_crm_delete).setEnabled(on);
		findViewById(R.id.btn_crm_assign_group).setEnabled(on);
	}

	public void notifyDataset() {
	}

	private class CustomerListAdapter extends JSONAdapter<JSONObject> {
		/**
		 * Row adapter; the CHECKED flag is stored in each row's JSONObject, so it lasts only until
		 * refreshAdapter builds a new adapter.
		 */
		private boolean mCheckEnable = false;

		public CustomerListAdapter(Context context, JSONArray list, ListView listView, EditText filter, View emptyView) {
			super(context, list, listView, filter, emptyView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; otherwise the row layout depends on choose mode.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(mIsCallForChooseCustomer ? R.layout.customer_choose_list_item : R.layout.customer_list_item, null);
			}
			JSONObject jobj = getItem(position);
			try {
				String name = jobj.getString("name");
				String age = jobj.getString("age");
				String gender = jobj.getString("gender");
				String groupId = jobj.getString("group_id");
				String email = jobj.getString("email");
				String diasnosisColumnKey = null;
				// The last diagnosis date column depends on the running type: skin, and the two
				// hair variants.
				int runningType = getRunningType(CustomerListActivity.this);
				switch (runningType) {
				case 0:// skin
					diasnosisColumnKey = "last_diagnosis_date";
					break;
				case 1:// Hair202
					diasnosisColumnKey = "last_hair_diagnosis_date";
					break;
				case 2:// Hair203
					diasnosisColumnKey = "last_hair3_diagnosis_date";
					break;
				}
				Log.v("LI", "recentKey : " + diasnosisColumnKey + "\nobj : " + jobj.toString(4));
				String imagePath = jobj.getString("profile_image_path");
				String lastDiagnosisDate = null;
				if (jobj.has(diasnosisColumnKey)) {
					lastDiagnosisDate = jobj.getString(diasnosisColumnKey);
				}
				if (TextUtils.isEmpty(email)) {
					email = "-";
				}
				if (TextUtils.isEmpty(lastDiagnosisDate)) {
					lastDiagnosisDate = "-";
				} else {
					// Only the text before the first space is shown; for example "A B" becomes
					// "A". An empty or missing date shows "-".
					lastDiagnosisDate = lastDiagnosisDate.split(" ")[0];
				}

				Bitmap bitmap = null;
				// The profile image is decoded only when the path is set and the file exists;
				// otherwise a gender placeholder is used.
				if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
					bitmap = Utils.decodeFile(imagePath);
				}

				boolean checked = false;
				if (jobj.has("CHECKED")) {
					checked = jobj.getBoolean("CHECKED");
				}
				final View holder = convertView;
				final boolean isCheck = checked;
				// The checked state is applied after getView returns, 1 ms later, on the captured
				// row view.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						holder.setSelected(isCheck);
					}
				}, 1);
				setText(convertView, R.id.customer_name, name);
				String groupName = getGroupName(groupId);
				if (TextUtils.isEmpty(groupName)) {
					groupName = getString(R.string.UnassignedGroup);
				}
				// The age label is the string resource named "Age" plus the age value. If no such
				// resource exists, getString throws, the catch below prints it, and the remaining
				// fields of that row stay unset.
				name = getString(getResources().getIdentifier("Age" + age, "string", getPackageName()));
				setText(convertView, R.id.customer_recent_diagnosis, lastDiagnosisDate);
				setText(convertView, R.id.customer_gender_age_group, getString("0".equals(gender) ? R.string.GenderMale : R.string.GenderFemale) + " / " + name + " / " + groupName);
				setText(convertView, R.id.customer_contacts, email);

				if (bitmap != null) {
					((ImageView) convertView.findViewById(R.id.customer_user_thumbnail)).setImageBitmap(bitmap);
				} else {
					((ImageView) convertView.findViewById(R.id.customer_user_thumbnail)).setImageResource("0".equals(gender) ? R.drawable.user_info_male : R.drawable.user_info_female);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener captures this row's position each time the view is bound, so a recycled
			// view always acts on its current row.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					JSONObject jobj = getItem(position);
					// Choose mode returns VIEW_ID, user_id and the whole row JSON as USER_INFO,
					// then leaves through onBackPressed.
					if (mIsCallForChooseCustomer) {
						try {
							final int userId = jobj.getInt("user_id");
							final int viewId = getIntent().getIntExtra("VIEW_ID", -1);
							setResult(Activity.RESULT_OK, new Intent().putExtra("VIEW_ID", viewId).putExtra("user_id", userId).putExtra("USER_INFO", jobj.toString()));
							onBackPressed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							// Full mode remembers the customer in the static field and slides the
							// detail panel in with that row.
							mLastSelectedUser = jobj.getInt("user_id");
							Log.v("MEMO", "mLastSelectedUser changed : " + mLastSelectedUser);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (mLastSelectedUser >= 0) {
							CustomerLayout layout = getCustomerLayout();
							layout.init(jobj, mGroupNames);
							layout.setAnimation(AnimationUtils.makeInAnimation(CustomerListActivity.this, false));
							layout.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			if (!mIsCallForChooseCustomer) {
				// Toggles this row's CHECKED flag and its view. It then scans every row twice:
				// first to see whether all are checked, which drives the all-check button, then
				// whether any is checked, which drives delete and assign. Finally it updates the
				// count label.
				convertView.findViewById(R.id.btn_checkbox).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						JSONObject jobj = getItem(position);
						ViewParent vp = v.getParent();
						boolean checkOn = true;
						try {
							checkOn = jobj.has("CHECKED") ? !jobj.getBoolean("CHECKED") : true;
							jobj.put("CHECKED", checkOn);
							((View) vp).setSelected(checkOn);
						} catch (Exception e) {
							e.printStackTrace();
						}
						boolean checkAllOn = true;
						for (int i = 0; i < mAdapter.getCount(); i++) {
							jobj = mAdapter.getItem(i);
							try {
								if (!jobj.has("CHECKED") || !jobj.getBoolean("CHECKED")) {
									checkAllOn = false;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A row whose flag cannot be read counts as unchecked, so the
								// all-check button turns off.
								checkAllOn = false;
								break;
							}
						}
						boolean checkAnyOn = checkAllOn;
						if (!checkAllOn) {
							for (int i = 0; i < mAdapter.getCount(); i++) {
								jobj = mAdapter.getItem(i);
								try {
									if (jobj.has("CHECKED")) {
										if (jobj.getBoolean("CHECKED")) {
											checkAnyOn = true;
											break;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if (!mIsCallForChooseCustomer) {
							((ImageView) findViewById(R.id.customer_all_check)).setSelected(checkAllOn);
						}
						deleteAssignOnOff(checkAnyOn);
						onAllItem();
					}
				});
			}
			return convertView;
		}

		public void setCheckEnable(boolean enable) {
			mCheckEnable = !enable;
			notifyDataSetInvalidated();
		}

		public boolean isCheckEnable() {
			return mCheckEnable;
		}

		@Override
		public void onAllItem() {
			TextView countTextView = (TextView) findViewById(R.id.customer_item_count);
			int countChecked = 0;
			if (mAdapter != null) {
				for (int i = 0; i < mAdapter.getCount(); i++) {
					JSONObject jobj = mAdapter.getItem(i);
					try {
						if (jobj.has("CHECKED")) {
							if (jobj.getBoolean("CHECKED")) {
								countChecked++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Log.v("VV", "countChecked :" + countChecked);
			if (countChecked > 0) {
				countTextView.setText(((isPhone() ? "(" : "")) + countChecked + " " + getString(R.string.ItemsSelected) + ((isPhone() ? ")" : "")));
			} else {
				countTextView.setText(((isPhone() ? "(" : "")) + getCount() + " " + getString(R.string.Items) + ((isPhone() ? ")" : "")));
			}
		}
	}

	private class MyComparator implements Comparator<JSONObject> {
		/**
		 * Name modes compare with String.compareTo, and descending swaps the operands. In date
		 * modes, a row without the date key sorts after one with it, and two rows without it are
		 * equal. Any exception makes the pair equal.
		 */
		public int compare(JSONObject v1, JSONObject v2) {
			try {
				String key = null;
				int runningType = getRunningType(CustomerListActivity.this);
				switch (runningType) {
				case 0:// skin
					key = "last_diagnosis_date";
					break;
				case 1:// Hair202
					key = "last_hair_diagnosis_date";
					break;
				case 2:// Hair203
					key = "last_hair3_diagnosis_date";
					break;
				}
				String val1 = "";
				String val2 = "";
				switch (mSortOption) {
				case 0:
					val1 = v1.getString("name");
					val2 = v2.getString("name");
					break;
				case 1:
					val1 = v2.getString("name");
					val2 = v1.getString("name");
					break;
				case 2: // date asc
					if (!v1.has(key)) {
						return v2.has(key) ? 1 : 0;
					}
					if (!v2.has(key)) {
						return -1;
					}
					val1 = v1.getString(key);
					val2 = v2.getString(key);
					break;
				case 3: // date desc
					if (!v1.has(key)) {
						return v2.has(key) ? 1 : 0;
					}
					if (!v2.has(key)) {
						return -1;
					}
					// Swapping the operands reverses the order; for example, "B" before "A" in
					// date descending.
					val1 = v2.getString(key);
					val2 = v1.getString(key);
					break;
				}
				return val1.compareTo(val2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	private String getGroupName(String id) {
		// Returns null for an unknown or unassigned group id; callers then show UnassignedGroup or
		// reset the filter.
		return mGroupNames.get(id);
	}

	@Override
	protected RelativeLayout getCurrentMjpegView(String url) {
		CustomerLayout layout = getCustomerLayout();
		RelativeLayout diagnosis = (RelativeLayout) layout.findViewById(R.id.diagnosis_start);
		Log.v("CAM", "layout : " + layout + ", diagnosis : " + diagnosis);
		return diagnosis;
	}

	@Override
	public boolean onPreviewReady() {
		Utils.stopProgressTimer(this);
		RelativeLayout rl = getCurrentMjpegView(null);
		Log.v("CAM", "jpeg : " + rl);
		View cameraImageView = rl.findViewById(R.id.camera_image);
		Log.v("CAM", "onmPreviewReady, Utils.USER_WEBVIEW : " + false);
		cameraImageView.setVisibility(View.VISIBLE);
		View cancelButton = getCurrentMjpegView(null).findViewById(R.id.preview_cancel_button);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(this);
		findViewById(R.id.btn_viewer_led).setEnabled(false);
		CameraData.getInstance().startPreview();
		return true;
	}

	@Override
	public boolean onShot(byte[] d) {
		TextView ledTextView = (TextView) findViewById(R.id.btn_viewer_led);
		String ledText = ledTextView.getText().toString();
		if (isHairLoss(ledText)) {
			SoundManager.playShutter();
		}
		LiteCamera liteCamera = CameraData.getInstance().getCameraInstance();
		if (liteCamera != null) {
			liteCamera.stopPreview();
		}
		stopPreview(true);
		if (d != null) {
			String mjpeg = getImageManagementFilePath(getCustomerLayout().getCustomerDirPath() + File.separator + "ImageManagement");
			String path = getCustomerLayout().getCustomerDirPath() + mjpeg;
			// decode한 데이터를 bitmap으로 변환.
			Bitmap bitmap = DiagnosisBundle.get640480bitmap(Utils.decodeByteArray(d, 0, d.length));

			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.getPxFromDip(getActivity(), bitmap.getWidth()), (int) Utils.getPxFromDip(
					getActivity(), bitmap.getHeight())));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageBitmap(bitmap);
			// Only one confirm dialog exists at a time; an older one is dismissed first.
			if (mConfirmDialog != null) {
				mConfirmDialog.dismiss();
				mConfirmDialog = null;
			}
			CameraData.getInstance().setKeyListener(mEmptyListener);
			mConfirmDialog = new AlertDialog.Builder(getActivity()).setTitle(ledText).setCancelable(false).setView(imageView)
					.setPositiveButton(R.string.OK, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The file name comes from the mode and a second-resolution timestamp,
							// so two saves in the same second get the same name, and the later
							// write replaces the earlier file.
							String orgPath = getOrgFileName();
							File root = new File(getCustomerLayout().getCustomerDirPath() + "/ImageManagement");
							mkdirs(root, false);
							String fullPath = root.toString() + "/" + orgPath;
							Log.v("MK", "root : " + root.toString() + ", fullPath : " + fullPath);
							FileOutputStream fos;
							try {
								fos = new FileOutputStream(fullPath);
								try {
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
									fos.flush();
								} finally {
									fos.close();
								}
								File thumbRoot = new File(getCustomerLayout().getCustomerDirPath() + "/ImageManagementThumb");
								Log.v("MK", "thumbRoot : " + thumbRoot);
								mkdirs(thumbRoot, true);
								int[] thumbSize = getCustomerLayout().getImageManagementThumbSize();
								int inSample = 1;
								// The thumbnail is written only when the panel reports a positive
								// thumbnail width. The sample factor is the integer part of the
								// height ratio; for example, height 480 against a thumb height of
								// 120 gives inSampleSize 4, applied when decoding the original
								// bytes d.
								if (thumbSize[0] > 0) {
									float ratio = ((float) bitmap.getHeight()) / ((float) thumbSize[1]);
									Bitmap thumbBitmap = null;
									if (ratio > 1f) {
										inSample = (int) ratio;
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inSampleSize = inSample;
										thumbBitmap = Utils.decodeByteArray(d, 0, d.length, options);
									} else {
										thumbBitmap = Utils.decodeByteArray(d, 0, d.length);
									}
									FileOutputStream thumbFos = new FileOutputStream(new File(thumbRoot, orgPath));
									try {
										thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 80, thumbFos);
										thumbFos.flush();
									} finally {
										thumbFos.close();
									}
									thumbBitmap.recycle();
								}
								// The media scan makes the full image visible to the gallery; the
								// thumbnail is not scanned.
								MediaScannerConnection.scanFile(getActivity(), new String[] { fullPath }, new String[] { "image/jpeg" }, null);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date = new Date(System.currentTimeMillis());
								int runningType = LitePreference.getInt(CustomerListActivity.this, "RUNNING_MODE", 0);
								DBHelper.addImageManagement(CustomerListActivity.this, mLastSelectedUser, sdf.format(date), getCustomerLayout().getFilterModeName(), "ImageManagement" + File.separator
										+ orgPath, runningType);
								getCustomerLayout().refreshAdapter();
							} catch (IOException e) {
								Log.e(TAG, e.toString(), e);
							}
						}
					}).setNegativeButton(R.string.Cancel, null).create();
			// Dismissing by any path restores normal key handling and clears the field, so the
			// next shot builds a new dialog.
			mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CameraData.getInstance().removeKeyListener(mEmptyListener);
					mConfirmDialog = null;
				}
			});
			AramDialog.getInstance().showDialog(mConfirmDialog);
		}
		return false;
	}

	@Override
	protected void decodeMainIcon() {
	}

	@Override
	protected void initView(View rootView) {
	}

	@Override
	protected void initRunningItems() {
		// Skin and any unknown running type share one list; Hemoglobin is left out when the sub
		// vendor is China. The order sets which item getNextStringResource and
		// getPrevStringResource step through.
		int runningType = getRunningType(this);
		switch (runningType) {
		case 0:// skin
		default:
			mRunningItems.add(R.string.All);
			mRunningItems.add(R.string.Pore);
			mRunningItems.add(R.string.Melanin);
			mRunningItems.add(R.string.Radiance);
			mRunningItems.add(R.string.Wrinkle);
			mRunningItems.add(R.string.Trouble);
			if (!getSubVendor().equals("China")) {
				mRunningItems.add(R.string.Hemoglobin);
			}
			break;
		case 1:// Hair202
			mRunningItems.add(R.string.All);
			mRunningItems.add(R.string.HairLossFront);
			mRunningItems.add(R.string.HairLossTemporal);
			mRunningItems.add(R.string.ScalpStatus);
			mRunningItems.add(R.string.HairDensity);
			mRunningItems.add(R.string.KeratinOfScalp);
			mRunningItems.add(R.string.ExposureOfScalp);
			mRunningItems.add(R.string.HairThickness);
			mRunningItems.add(R.string.HairPoreStatus);
			break;
		case 2:// Hair203
			mRunningItems.add(R.string.All);
			mRunningItems.add(R.string.HairLossFront);
			mRunningItems.add(R.string.HairLossTemporal);
			mRunningItems.add(R.string.HairThickness);
			mRunningItems.add(R.string.HairPoreStatus);
			mRunningItems.add(R.string.CuticleStatus);
			break;
		}
	}

	@Override
	protected boolean isPenMode() {
		return false;
	}

	protected String getHairLossFrontString() {
		return getString(R.string.HairLoss) + " (" + getString(R.string.Front) + ")";
	}

	protected String getHairLossTemporalString() {
		return getString(R.string.HairLoss) + " (" + getString(R.string.Temporal) + ")";
	}

	@Override
	protected boolean isEnableKey() {
		// Keys work only while the detail panel is visible and it uses image management.
		CustomerLayout layout = getCustomerLayout();
		if (layout.getVisibility() == View.VISIBLE) {
			return layout.isUseImageManagement();
		}
		return false;
	}

	@Override
	protected boolean isEnableShot() {
		return findViewById(R.id.btn_take_picture).isEnabled();
	}

	@Override
	protected String getOrgFileName() {
		// Returns only a file name; callers prefix the customer's ImageManagement directory.
		File file = new File("ImageManagement");
		if (!file.exists()) {
			file.mkdirs();
		}
		return getImageManagementFilePath("ImageManagement");
	}

	protected String getImageManagementFilePath(String root) {
		// root is used only to create the directory. The result is the mode token, an underscore,
		// the time in the yyyyMMdd_HHmmss pattern and ".jpg".
		File path = new File(root);
		if (!path.exists()) {
			path.mkdirs();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date date = new Date(System.currentTimeMillis());
		String dateString = sdf.format(date);
		return String.format("%s_%s.jpg", getImagemanagementModeName(), dateString);
	}

	private String getImagemanagementModeName() {
		// Maps the localized LED label to a fixed token, such as Hemoglobin to "Sensitivity" and
		// CuticleStatus to "Cuticle". A label with no match, such as All, is returned as the
		// localized text.
		TextView ledTextView = (TextView) findViewById(R.id.btn_viewer_led);
		String ledText = ledTextView.getText().toString();
		if (getString(R.string.Pore).equals(ledText)) {
			ledText = "Pore";
		} else if (getString(R.string.Melanin).equals(ledText)) {
			ledText = "Melanin";
		} else if (getString(R.string.Radiance).equals(ledText)) {
			ledText = "Radiance";
		} else if (getString(R.string.Trouble).equals(ledText)) {
			ledText = "Trouble";
		} else if (getString(R.string.Wrinkle).equals(ledText)) {
			ledText = "Wrinkle";
		} else if (getString(R.string.Hemoglobin).equals(ledText)) {
			ledText = "Sensitivity";
		} else if (getHairLossFrontString().equals(ledText)) {
			ledText = "HairLossFront";
		} else if (getHairLossTemporalString().equals(ledText)) {
			ledText = "HairLossTemporal";
		} else if (getString(R.string.ScalpStatus).equals(ledText)) {
			ledText = "ScalpStatus";
		} else if (getString(R.string.HairDensity).equals(ledText)) {
			ledText = "HairDensity";
		} else if (getString(R.string.KeratinOfScalp).equals(ledText)) {
			ledText = "KeratinOfScalp";
		} else if (getString(R.string.ExposureOfScalp).equals(ledText)) {
			ledText = "ExposureOfScalp";
		} else if (getString(R.string.HairThickness).equals(ledText)) {
			ledText = "HairThickness";
		} else if (getString(R.string.HairPoreStatus).equals(ledText)) {
			ledText = "HairPoreStatus";
		} else if (getString(R.string.CuticleStatus).equals(ledText)) {
			ledText = "Cuticle";
		}
		return ledText;
	}

	@Override
	protected String getHairLossConvertString(int mode) {
		switch (mode) {
		case R.string.HairLossFront:
			return getHairLossFrontString();
		case R.string.HairLossTemporal:
			return getHairLossTemporalString();
		}
		return getString(mode);
	}

	@Override
	protected boolean isHairLoss(String modeText) {
		// Only these two composite labels count as hair-loss modes, which capture through the
		// native camera instead of LiteCamera.
		return getHairLossFrontString().equals(modeText) || getHairLossTemporalString().equals(modeText);
	}
}
