/*
 * Shows a customer's two saved diagnoses side by side, with LEFT as one diagnosis and RIGHT as the
 * other, and lets the user email a report of the RIGHT one. onCreate registers a receiver for
 * transfer broadcasts and then calls initActivity. initActivity parses the USER_INFO and DIAGNOSIS
 * intent extras in the background, empties the temp folder and installs the key and camera
 * listeners. On the main thread it then fills in the profile and checks whether any image path
 * starts with "aws::"; if one does, those images are downloaded through AWSDownloadService first.
 * The background thread waits on mRemainSendCount, which the receiver updates, and afterwards the
 * CompareBundle list is built and the subclass's initSubViews runs.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MyPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.service.AWSDownloadService;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.CameraListener;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.bundles.CompareBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.CompareOneBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.HairLossBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.QuestionBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.AcneBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.ElasticityBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.MelaninBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.MoistureBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.PoreBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.RadianceBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.SebumBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.SensitivityBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens100.WrinkleBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.DensityBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.ExposureOfScalpsVesselBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.HairPore202Bundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.KeratinOfScalpBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.ScalpStatusBundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens202.Thickness202Bundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens203.Cuticle203Bundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens203.HairPore203Bundle;
import com.talvatia.solutionist.artistry2.ui.bundles.lens203.Thickness203Bundle;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.CoverPageFactory;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.ResultLayout;
import com.talvatia.solutionist.artistry2.utils.SoundManager;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the compare screens. Subclasses supply item selection, up/down key handling,
 * the current bundle and the sub views that are built after the item list exists.
 */
public abstract class CompareActivity extends ConnectActivity {
	private static final String TAG = "TEST";
	public static final String KEY_COMPARE_NAMES = "COMPARE_NAMES";
	public static final String KEY_COMPARE_FILES = "COMPARE_FILES";
	public static final String KEY_ORG_FILE = "ORG_FILE";
	public static final String KEY_MODE_NAME = "MODE_NAME";
	public static final String CONNECT_ALLOW_BY_OTHER_DEVICE = "CONNECT_ALLOW_BY_OTHER_DEVICE";
	/**
	 * These two arrays are read in parallel by MyAdapter, indexed by pager position: the name
	 * gives the page title and the resource gives its image.
	 */
	private int[] mCompareResources = null;
	private String[] mCompareNames = null;
	/**
	 * Holds one bundle per LEFT/RIGHT item pair, with "Question" items skipped. It is built by
	 * initItemList and stays null until then, so every loop over it checks for null.
	 */
	protected CompareBundle[] mItems = null;
	/**
	 * Parsed from the USER_INFO extra; stays null if the extra is missing or is not JSON.
	 */
	private JSONObject mCustomerInfo = null;
	/**
	 * Element 0 of this array holds the "LEFT" and "RIGHT" item arrays that are compared.
	 */
	private JSONArray mDiagnosisInfo = null;
	/**
	 * Holds the "LEFT" and "RIGHT" date strings, which are passed to each CompareBundle and used
	 * for the emailed report.
	 */
	private JSONObject mDiagnosisDate = null;
	/**
	 * Created in the download task's onPreExecute, before the service is started, so the receiver
	 * can always find its progress bars.
	 */
	private Dialog mSendProgressDialog = null;
	private View mSendProgressView = null;
	/**
	 * Shared between the receiver on the main thread and the background wait loops. A value above
	 * 0 means files are still pending, 0 means done, and -1 means failed, cancelled or destroyed.
	 */
	private int mRemainSendCount = 0;
	private int mTotalSendCount = 0;
	private JSONArray mFailedSendItems = null;
	/**
	 * Kept so that onDestroy can cancel a running download task.
	 */
	private AsyncTask<Void, Void, Boolean> mSendAsyncTask = null;
	/**
	 * Built only for the email path; its current date is read from the background export task.
	 */
	private ResultLayout mCurrentResultLayout = null;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each result broadcast replaces both counts with the service's values. The bar shows
			// files done as total minus remaining; for example TOTAL 6 and COUNT 2 give progress 4
			// of 6.
			if("ACTION_COGNITO_FILE_RESULT".equals(intent.getAction())) {
				TransferState state = (TransferState) intent.getExtras().get("STATE");
				String failedItems = intent.getStringExtra("FAILED");
				// Reset first, so an empty or unparsable FAILED string leaves an empty array
				// rather than the previous list.
				mFailedSendItems = new JSONArray();
				try {
					if(!TextUtils.isEmpty(failedItems))
						mFailedSendItems = new JSONArray(failedItems);
				} catch(JSONException e) {
					e.printStackTrace();
				}
				// When the count reaches 0, the wait loop in downloadDiagnosisJson is released
				// with success.
				mRemainSendCount = intent.getIntExtra("COUNT", 0);
				mTotalSendCount = intent.getIntExtra("TOTAL", 0);
				Log.v("CNT", "broadcast, state : " + state + ", mRemainSendCount : " + mRemainSendCount);
				ProgressBar progressBar = (ProgressBar) mSendProgressView.findViewById(R.id.total);
				progressBar.setMax(mTotalSendCount);
				progressBar.setProgress(mTotalSendCount - mRemainSendCount);
				if(mRemainSendCount == 0) {
					mFailedSendItems.length();
				}
			} else if("ACTION_COGNITO_PROGRESS_CHANGED".equals(intent.getAction())) {
				// Byte progress of the file currently being transferred, shown on its own bar next
				// to the file count.
				int byteCurrent = intent.getIntExtra("CURRENT", 0);
				int byteTotal = intent.getIntExtra("TOTAL", 0);
				Log.v("USER", "byteCurrent : " + byteCurrent + ", byteTotal : " + byteTotal);
				ProgressBar currentProgressBar = (ProgressBar) mSendProgressView.findViewById(R.id.current);
				currentProgressBar.setMax(byteTotal);
				currentProgressBar.setProgress(byteCurrent);
			} else if("ACTION_COGNITO_FILE_FAILED".equals(intent.getAction())) {
				// Setting -1 ends both wait loops, and the task reports failure.
				mRemainSendCount = -1;
				dismissSendProgressDialog();
			}
		}
	};
	private Handler mHandler = new Handler();
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Starts as true, and setGender returns early when the value is unchanged, so a female
	 * customer causes no view update.
	 */
	private boolean mIsFemailSelected = true;
	/**
	 * Set when the Cognito timeout dialog sends the user to log in; onLoginSuccess reads it and
	 * clears it to retry the download.
	 */
	private boolean mIsDownloadCognitoRequest = false;
	protected KeyListener mKeyListener = null;
	/**
	 * The age and skin type label arrays are built on the first click and kept afterwards. The six
	 * age labels map to index which, so the stored age is (which + 1) * 10; for example which 2
	 * gives 30.
	 */
	public void onClick(View v) {
		if(mAges == null)
			mAges = new String[] {
					getString(R.string.Age10),
					getString(R.string.Age20),
					getString(R.string.Age30),
					getString(R.string.Age40),
					getString(R.string.Age50),
					getString(R.string.Age60)
			};
		// Labels follow Define.SkinTypeResource order, so the index picked in the dialog is the
		// stored skin type value.
		if(mSkinTypes == null) {
			mSkinTypes = new String[Define.SkinTypeResource.length];
			for (int i = 0; i < Define.SkinTypeResource.length; i++) {
				mSkinTypes[i] = getString(Define.SkinTypeResource[i]);
			}
		}
		switch(v.getId()) {
			case R.id.select_gender:
				// Flips the current selection; setGender also refreshes every bundle that has a
				// view.
				setGender(!mIsFemailSelected);
				break;

			case R.id.select_age:
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setItems(mAges, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedData.getInstance().setAgeValue((which + 1) * 10);
						((TextView) findViewById(R.id.select_age)).setText(mAges[which]);
						// Only bundles that are resumed are refreshed. Nothing is refreshed while
						// mItems is not built.
						for(CompareBundle bundle : mItems != null ? mItems : new CompareBundle[0]) {
							if (bundle.isResumed()) {
								Log.v("PR", "call refreshProgress, 1");
								bundle.refreshAgeSkinType();
							}
						}
					}
				}).create());
				break;

			case R.id.select_skintype:
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setItems(mSkinTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list position is stored as is, which matches the order in which
						// mSkinTypes was built.
						SharedData.getInstance().setSkinTypeValue(which);
						((TextView) findViewById(R.id.select_skintype)).setText(mSkinTypes[which]);
						for(CompareBundle bundle : mItems != null ? mItems : new CompareBundle[0]) {
							if (bundle.isResumed()) {
								bundle.refreshAgeSkinType();
							}
						}
					}
				}).create());
				break;

			case R.id.send_email: {
				// The report describes one diagnosis from the current results and captures, which
				// this screen cleared: it is of the newer one of the pair (RIGHT), loaded as the
				// diagnosis screen re-opens a saved diagnosis, under its date and with its chart.
				loadNewerDiagnosis();
				// The report date is read from a result layout, as in DiagnosisActivity. This screen
				// shows none, so the running type's layout is made here.
				mCurrentResultLayout = (ResultLayout) getLayoutInflater().inflate(getRunningType(this) == 1 ? R.layout.hair_result2_layout : getRunningType(this) == 2 ? R.layout.hair_result3_layout : R.layout.skin_result_layout, null);
				// Passes the RIGHT date, or null when no dates were parsed.
				mCurrentResultLayout.setUserData(mCustomerInfo, mDiagnosisInfo, mDiagnosisDate == null ? null : mDiagnosisDate.optString("RIGHT"));
				// Shown and drawn once off screen, as the result screen is, which captures the report's
				// chart with its labels.
				View window = getWindow().getDecorView();
				// Measuring and laying out at the window's size gives the detached view a real
				// size; the bitmap is a throwaway target that this method does not keep.
				mCurrentResultLayout.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
				mCurrentResultLayout.layout(0, 0, window.getWidth(), window.getHeight());
				mCurrentResultLayout.setVisibility(View.VISIBLE);
				mCurrentResultLayout.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
				// Writing the file runs off the main thread while a waiting dialog is shown; the
				// send intent is started from onPostExecute on the main thread.
				new AsyncTask<Object, Object, String[]>() {
					@Override
					protected void onPreExecute() {
						Utils.showProgressDialog(CompareActivity.this, getString(R.string.Waiting));
					}

					@Override
					protected String[] doInBackground(Object... args) {
						String exportPath;
						File emailDir = new File(Define.EMAIL_FOLDER);
						emailDir.mkdirs();
						// The date is cut to its first 10 characters after '-' is replaced, so a
						// value shaped like "YYYY-MM-DD hh:mm" becomes "YYYY_MM_DD".
						String date = mCurrentResultLayout.getCurrentDate().replace('-', '_');
						if(date.length() > 10) {
							date = date.substring(0, 10);
						}
						// "Guest" and no recipient are used when there is no customer. If "email"
						// is missing, the name already read is kept and email stays null.
						String name = "Guest";
						String email = null;
						if(getCustomerInfo() != null) {
							try {
								name = getCustomerInfo().getString("name");
								email = getCustomerInfo().getString("email");
							} catch(Exception e) {
								Log.e("NAME", e.toString(), e);
							}
						}
						// For example a customer named "Kim" gives EMAIL_FOLDER +
						// "Kim_YYYY_MM_DD.html"; the same name and date always give the same path.
						exportPath = String.format(
								"%s%s_%s.html",
								Define.EMAIL_FOLDER,
								name,
								date
						);
						CoverPageFactory.exportHtmlFile(
								CompareActivity.this,
								exportPath,
								mCustomerInfo,
								date,
								getRunningType(CompareActivity.this)
						);

						// Index 0 is the file path and index 1 is the recipient, possibly null;
						// onPostExecute reads them by these positions.
						return new String[] {
								exportPath,
								email
						};
					}

					@Override
					protected void onPostExecute(String[] result) {
						Utils.dismissProgressDialog();
						String exportPath = result[0];
						String email = result[1];
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						// A recipient is added only when the customer record gave a non-empty
						// email.
						if(!TextUtils.isEmpty(email)) {
							sendIntent.putExtra(
									android.content.Intent.EXTRA_EMAIL,
									new String[]{email}
							);
						}
						sendIntent.putExtra(
								Intent.EXTRA_SUBJECT,
								""
						);
						sendIntent.putExtra(Intent.EXTRA_TEXT, "");
						// The file is shared through FileProvider with the authority package name
						// + ".provider". getUriForFile throws if that authority's configured paths
						// do not cover EMAIL_FOLDER.
						sendIntent.putExtra(
								Intent.EXTRA_STREAM,
								FileProvider.getUriForFile(CompareActivity.this, getPackageName() + ".provider", new File(exportPath))
						);
						// The message/rfc822 type makes the system offer apps that handle email
						// messages.
						sendIntent.setType("message/rfc822");

						startActivity(sendIntent);
					}
				}.execute(new Object());
				break;
			}

			case R.id.btn_show_result:
				// Nothing happens when no diagnosis data is held in SharedData.
				if(SharedData.getInstance().hasDiagnosisData())
					showDiagnosisResult();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the innermost visible panel first (compare, then result, then diagnosis menus)
		// and, when none is open, goes back to the customer's record in the customer list.
		if(backUsedFromSlidingMenu())
			return;
		View compareLayout = findViewById(R.id.compare_layout);
		View resultLayout = findViewById(R.id.result_layout);
		View diagnosisMenus = findViewById(R.id.diagnosis_menus);
		if(compareLayout != null && compareLayout.getVisibility() == View.VISIBLE) {
			compareLayout.setVisibility(View.GONE);
			// Clearing the result-view flag in CameraData keeps its state in line with the panel
			// that was just hidden.
			CameraData.getInstance().setResultView(false);
		} else if(resultLayout != null && resultLayout.getVisibility() == View.VISIBLE) {
			resultLayout.setVisibility(View.GONE);
			CameraData.getInstance().setResultView(false);
		} else if(diagnosisMenus != null && diagnosisMenus.getVisibility() == View.VISIBLE) {
			// When the toggle icon is absent from the layout, the screen is closed instead of only
			// hiding the menu.
			ImageView iconView = (ImageView) findViewById(R.id.ic_action_diagnosis_menu_toggle);
			if(iconView != null) {
				iconView.setImageResource(R.drawable.ic_action_arrow_down);
				diagnosisMenus.setVisibility(View.GONE);
				CameraData.getInstance().setResultView(false);
			} else {
				finish();
			}
		} else {
			finishToClient();
		}
	}

	/**
	 * Puts the RIGHT diagnosis into the current results and captures through the diagnosis
	 * screen's items of the running type. The pairs keep both sebum zones in one "Sebum" item,
	 * which a saved diagnosis holds as two.
	 */
	private void loadNewerDiagnosis() {
		try {
			// Only the RIGHT array of element 0 is used. Any missing key throws and ends the whole
			// load, which the catch below logs.
			JSONArray right = getDiagnosisInfo().getJSONObject(0).getJSONArray("RIGHT");
			JSONArray newer = new JSONArray();
			for(int loop = 0; loop < right.length(); loop ++) {
				JSONObject item = right.getJSONObject(loop);
				if("Sebum".equals(item.getString("Name"))) {
					// One Sebum pair item becomes two entries, Sebum_U first and then Sebum_T;
					// every other item is copied as it is.
					newer.put(item.getJSONObject("Sebum_U")).put(item.getJSONObject("Sebum_T"));
				} else {
					newer.put(item);
				}
			}
			DiagnosisBundle[] items;
			// Type 2 uses the lens203 hair items and type 1 the lens202 hair items. Any other
			// value uses the lens100 skin items, led by a QuestionBundle.
			switch(getRunningType(this)) {
				case 2:
					items = new DiagnosisBundle[] {new HairLossBundle(this, mCustomerInfo), new HairPore203Bundle(this, mCustomerInfo), new Thickness203Bundle(this, mCustomerInfo), new Cuticle203Bundle(this, mCustomerInfo)};
					break;

				case 1:
					items = new DiagnosisBundle[] {new HairLossBundle(this, mCustomerInfo), new ScalpStatusBundle(this, mCustomerInfo), new DensityBundle(this, mCustomerInfo), new KeratinOfScalpBundle(this, mCustomerInfo),
							new ExposureOfScalpsVesselBundle(this, mCustomerInfo), new Thickness202Bundle(this, mCustomerInfo), new HairPore202Bundle(this, mCustomerInfo)};
					break;

				default:
					items = new DiagnosisBundle[] {new QuestionBundle(this, mCustomerInfo), new MoistureBundle(this, mCustomerInfo), new SebumBundle(this, mCustomerInfo), new PoreBundle(this, mCustomerInfo), new MelaninBundle(this, mCustomerInfo),
							new RadianceBundle(this, mCustomerInfo), new ElasticityBundle(this, mCustomerInfo), new WrinkleBundle(this, mCustomerInfo), new AcneBundle(this, mCustomerInfo), new SensitivityBundle(this, mCustomerInfo)};
					break;
			}
			// Clearing comes before setExtras, so the values loaded from the newer array are not
			// wiped.
			for(DiagnosisBundle item : items) {
				item.clearImageValues();
				item.setExtras(newer);
			}
			// Images kept on AWS were downloaded by this screen under their flattened path; the
			// items' own names are the saved file names, as a download for the diagnosis screen gives.
			for(int loop = 0; loop < newer.length(); loop ++) {
				for(String key : new String[] {"ImagePath", "DiagImagePath"}) {
					String path = newer.getJSONObject(loop).optString(key);
					// Only "aws::" paths are copied; local paths are left for the items to use as
					// they stand. For example "aws::a/b/c.jpg" has its downloaded temp file copied
					// to TEMP_DIR + "c.jpg".
					if(path.startsWith("aws::"))
						Utils.fileCopy(CompareOneBundle.getTempFile(path), Define.TEMP_DIR + new File(path).getName());
				}
			}
		} catch(Exception e) {
			// A failure is only logged, and the email export still goes on with whatever was
			// loaded.
			Log.e(TAG, e.toString(), e);
		}
	}

	protected JSONObject getCustomerInfo() {
		return mCustomerInfo;
	}

	/**
	 * Set on every item label by initItemList.
	 */
	protected abstract View.OnClickListener getDiagnosisItemClickListener();

	protected JSONArray getDiagnosisInfo() {
		return mDiagnosisInfo;
	}

	/**
	 * Subclasses keep track of which label is selected; initItemList forces the first one through
	 * setSelection.
	 */
	protected abstract int clearSelection();

	protected abstract boolean setSelection(View target, boolean isForceClick, Boolean isDirect);
	protected abstract void setSelectionDirect(int item);

	protected void finishToClient() {
		// When mCustomerInfo is set, it is passed back as the "USER_INFO" extra.
		Intent backIntent = new Intent(this, getMyClass(this, "CustomerListActivity"));
		if(mCustomerInfo != null)
			backIntent.putExtra("USER_INFO", mCustomerInfo.toString());
		startActivity(backIntent);
		// Fades between the two screens instead of using the default transition.
		overridePendingTransition(
				android.R.anim.fade_in,
				android.R.anim.fade_out
		);
		finish();
	}

	/**
	 * Does nothing when the layout has no view with this id.
	 */
	private void setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		if(view != null)
			view.setText(text);
	}

	private String[] mAges = null;
	private String[] mSkinTypes = null;

	/**
	 * Stores "gender_female" or "gender_male" in SharedData, then swaps the toggle background and
	 * the default picture and refreshes bundles whose view exists.
	 */
	private void setGender(boolean isSelectedFemale) {
		if(mIsFemailSelected == isSelectedFemale)
			return;
		String gender = (mIsFemailSelected = isSelectedFemale) ? "gender_female" : "gender_male";
		SharedData.getInstance().setUserGender(gender);
		findViewById(R.id.select_gender).setBackgroundResource(isSelectedFemale ? R.drawable.toggle_right_on_skin : R.drawable.toggle_left_on_skin);
		((ImageView) findViewById(R.id.user_info_picture)).setImageResource(isSelectedFemale ? R.drawable.user_info_female : R.drawable.user_info_male);
		if(mItems != null) {
			for(CompareBundle bundle : mItems) {
				if(bundle.getView() != null) {
					bundle.refreshGender();
				}
			}
		}
	}

	/**
	 * One try covers every step, so a missing or bad key stops at that point and leaves later
	 * views unset; only "age" has its own fallback to 10.
	 */
	private void decodeUserInfo() {
		String gender = "";
		try {
			gender = getCustomerInfo().getString("gender");
			// Male == 0,  Female == 1
			setGender("1".equals(gender));
			int age = 10;
			if(getCustomerInfo() != null) {
				try {
					age = getCustomerInfo().getInt("age");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			SharedData.getInstance().setName(getCustomerInfo().getString("name"));
			SharedData.getInstance().setAgeValue(age);
			SharedData.getInstance().setSkinTypeValue(getCustomerInfo().getInt("skin_type"));
			findViewById(R.id.select_gender).setEnabled(false);

			setText(R.id.user_info_name, getCustomerInfo().getString("name"));
			// The customer's age string picks a resource by name; for example "30" gives
			// R.string.Age30. With no match getIdentifier returns 0, getString throws, and the
			// rest is skipped.
			String ages = getCustomerInfo().getString("age");
			setText(R.id.select_age, getString(getResources().getIdentifier("Age" + ages, "string", getPackageName())));
			// skin_type indexes Define.SkinTypeResource directly, so a value outside the array
			// throws.
			setText(R.id.select_skintype, getString(Define.SkinTypeResource[getCustomerInfo().getInt("skin_type")]));
			findViewById(R.id.select_age).setEnabled(false);
			View skinType = findViewById(R.id.select_skintype);
			if(skinType != null)
				skinType.setEnabled(false);
			String imagePath = getCustomerInfo().getString("profile_image_path");
			// A stored profile image takes priority over the gender default; without one, only "0"
			// gives the male picture.
			if(!TextUtils.isEmpty(imagePath)) {
				((ImageView) findViewById(R.id.user_info_picture)).setImageBitmap(Utils.decodeFile(imagePath));
			} else {
				if("0".equals(gender)) {
					((ImageView) findViewById(R.id.user_info_picture)).setImageResource(
							R.drawable.user_info_male
					);
				} else {
					((ImageView) findViewById(R.id.user_info_picture)).setImageResource(
							R.drawable.user_info_female
					);
				}
			}
			Log.v("GF", "hide setting..");
			findViewById(R.id.ic_settings_small).setVisibility(View.GONE);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void setSelectedMainManu(int id) {
		findViewById(id).setSelected(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is registered before initActivity can start any download, so no transfer
		// broadcast is missed; onDestroy unregisters it.
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_COGNITO_PROGRESS_CHANGED");
		intentFilter.addAction("ACTION_COGNITO_FILE_RESULT");
		intentFilter.addAction("ACTION_COGNITO_FILE_FAILED");
		registerReceiver(mReceiver, intentFilter);
		initActivity();
		Log.v("AC", "call onCreate");
	}

	private void initActivity() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				Utils.showProgressDialog(
						getActivity(),
						getString(R.string.Waiting)
				);
			}

			@Override
			protected Void doInBackground(Void... params) {
				try{Thread.sleep(100);}catch(InterruptedException e){e.printStackTrace();}
				Log.v("AC", "1");
				try{Thread.sleep(100);}catch(InterruptedException e){e.printStackTrace();}
				// Clears previous results in the shared data before this screen's data is loaded.
				SharedData.getInstance().resetAllResult();
				try {
					// A missing or invalid USER_INFO extra is caught, and mCustomerInfo stays
					// null; later steps check for that.
					mCustomerInfo = new JSONObject(getIntent().getStringExtra("USER_INFO"));
					Log.v("REVIEW", "getCustomerInfo() : " + getCustomerInfo());
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					// DIAGNOSIS holds "diagnosis_data" and "diagnosis_date" as JSON text that is
					// parsed again. If the date fails, mDiagnosisInfo is still set and
					// mDiagnosisDate stays null.
					JSONObject diagnosis = new JSONObject(
							getIntent().getStringExtra("DIAGNOSIS")
					);
					mDiagnosisInfo = new JSONArray(diagnosis.getString("diagnosis_data"));
					mDiagnosisDate = new JSONObject(diagnosis.getString("diagnosis_date"));
					Log.v("REVIEW", "diagnosis : " + diagnosis.toString(4));
					Log.v("REVIEW", "getDiagnosisInfo() : " + getDiagnosisInfo());
				} catch(Exception e) {
					e.printStackTrace();
				}

				// Deletes the files at the top of TEMP_DIR so that old downloads are not mixed in;
				// File.delete fails on non-empty folders, so those stay.
				File tempDir = new File(Define.TEMP_DIR);
				WakeLockActivity.mkdirs(tempDir, true);
				File[] files = tempDir.listFiles();
				if(files != null) {
					for(File file : files) {
						file.delete();
					}
				}
				setKeyListener(true);
				// Defaults to 10 when there is no customer or no readable "age".
				int age = 10;
				if(getCustomerInfo() != null) {
					try {
						age = getCustomerInfo().getInt("age");
					} catch(Exception e) {
						e.printStackTrace();
					}
					try {
						SharedData.getInstance().setName(getCustomerInfo().getString("name"));
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				SharedData.getInstance().setAgeValue(age);
				// Installs a camera listener whose callbacks all return false.
				setListener();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.v("AC", "3");
				// Marks the CRM entry as the selected main menu.
				setSelectedMainManu(R.id.main_menu_crm);
				if(getCustomerInfo() != null)
					decodeUserInfo();
				// The result button needs a customer; the back-to-list button also needs diagnosis
				// data and simply runs the back handling.
				if(getCustomerInfo() != null) {
					findViewById(R.id.btn_show_result).setEnabled(true);
					if(getDiagnosisInfo() != null) {
						View backToDiagnosisListBtn = findViewById(R.id.btn_back_to_diagnosis_list);
						backToDiagnosisListBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onBackPressed();
							}
						});
						backToDiagnosisListBtn.setVisibility(View.VISIBLE);
					}
				}
				Utils.dismissProgressDialog();
				// Without diagnosis data no item list or sub views are built.
				if(mDiagnosisInfo != null) {
					try {
						JSONObject data = getDiagnosisInfo().getJSONObject(0);
						JSONArray left = data.getJSONArray("LEFT");
						JSONArray right = data.getJSONArray("RIGHT");
						Log.v("EX", "left : " + left.toString(4));
						Log.v("EX", "right : " + right.toString(4));
						// Images stored on AWS have to be downloaded before the items are shown
						boolean isAwsExists = false;
						// Question items are skipped and a Sebum item checks both zones. The scan
						// stops at the first "aws::" image, and RIGHT is scanned only when LEFT
						// has none.
						for(int loop = 0; loop < left.length(); loop ++) {
							JSONObject jData = left.getJSONObject(loop);
							String name = jData.getString("Name");
							if(name.equals("Question"))
								continue;
							if("Sebum".equals(name)) {
								JSONObject jSebumU = jData.getJSONObject("Sebum_U");
								JSONObject jSebumT = jData.getJSONObject("Sebum_T");
								if(jSebumU.has("DiagImagePath") && jSebumU.getString("DiagImagePath").startsWith("aws::")) {
									isAwsExists = true;
									break;
								} else if(jSebumT.has("DiagImagePath") && jSebumT.getString("DiagImagePath").startsWith("aws::")) {
									isAwsExists = true;
									break;
								}
							} else {
								if(jData.has("DiagImagePath") && jData.getString("DiagImagePath").startsWith("aws::")) {
									isAwsExists = true;
									break;
								}
							}
						}
						if(!isAwsExists) {
							for(int loop = 0; loop < right.length(); loop ++) {
								JSONObject jData = right.getJSONObject(loop);
								String name = jData.getString("Name");
								if(name.equals("Question"))
									continue;
								if("Sebum".equals(name)) {

									JSONObject jSebumU = jData.getJSONObject("Sebum_U");
									JSONObject jSebumT = jData.getJSONObject("Sebum_T");
									if(jSebumU.has("DiagImagePath") && jSebumU.getString("DiagImagePath").startsWith("aws::")) {
										isAwsExists = true;
										break;
									} else if(jSebumT.has("DiagImagePath") && jSebumT.getString("DiagImagePath").startsWith("aws::")) {
										isAwsExists = true;
										break;
									}
								} else {
									if(jData.has("DiagImagePath") && jData.getString("DiagImagePath").startsWith("aws::")) {
										isAwsExists = true;
										break;
									}
								}
							}
						}
						// Both branches build the item list before initSubViews, so the sub views
						// can rely on mItems; the download branch does so only once its task ends.
						if(isAwsExists) {
							executeDownloadDiagnosis(new SendRunnable() {
								@Override
								public void run() {
									initItemList(getLayoutInflater());
									initSubViews();
								}
							});
						} else {
							initItemList(getLayoutInflater());
							initSubViews();
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
					}
				}
			}
		}.execute();
	}

	/**
	 * Takes one of three paths by Cognito status. When logged in it downloads in a task and then
	 * runs the runnable. On time-out it asks the user to log in and does not run the runnable
	 * here. Otherwise it runs the runnable with a true result without downloading.
	 */
	private void executeDownloadDiagnosis(final SendRunnable runnable) {
		if(getDiagnosisInfo() != null) {
			ConnectActivity.COGNITO_STATUS status = checkS3ManagerLoginTime();
			if(status == ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_LOGGED_IN) {
				mSendAsyncTask = new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected void onPreExecute() {
						mSendProgressView = getLayoutInflater().inflate(R.layout.upload_progress, null);
						// The dialog cannot be dismissed by back or outside touch; only Cancel
						// ends it, by setting the count to -1.
						mSendProgressDialog = new AlertDialog.Builder(CompareActivity.this).setView(mSendProgressView).setCancelable(false).setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mRemainSendCount = -1;
								dismissSendProgressDialog();
							}
						}).create();
						AramDialog.getInstance().showDialog(mSendProgressDialog);
					}

					@Override
					protected Boolean doInBackground(Void... arg0) {
						boolean result;
						try {
							// downloadDiagnosisJson already blocks until the service finishes; the
							// loop below is a second guard for the same count.
							result = downloadDiagnosisJson();
						} catch(Exception e) {
							e.printStackTrace();
							result = false;
						}
						while(mRemainSendCount > 0) {
							sleep(100);
						}
						// True only when the download succeeded and the count ended at 0; for
						// example a cancel sets -1 and gives false.
						return result && mRemainSendCount == 0;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						dismissSendProgressDialog();
						// The runnable is run whatever the result, so the item list is still built
						// after a cancel or failed download. A destroyed screen cancels the task, so
						// this is not reached then.
						if(runnable != null) {
							runnable.setResult(result);
							runnable.run();
						}
					}
				};
				mSendAsyncTask.execute();
			} else if(status == ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_TIME_OUT) {
				// Yes clears the Cognito cache, sets the retry flag and opens login through the
				// main menu. No does nothing, so the item list is not built until a later login.
				showCognitoTimeoutDialog(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								clearCognitoCache();
								mIsDownloadCognitoRequest = true;
								onMainMenuClick(findViewById(R.id.main_menu_cognito));
							}
						}, null
				);
			} else {
				// For any other status the items are built with their "aws::" paths untouched.
				runnable.setResult(true);
				runnable.run();
			}
		} else {
			if(runnable != null) {
				runnable.setResult(true);
				runnable.run();
			}
		}
	}

	/**
	 * Clearing the field makes a second call a no-op, which matters because both Cancel and a
	 * failure broadcast call this.
	 */
	private void dismissSendProgressDialog() {
		if(mSendProgressDialog != null) {
			AramDialog.getInstance().dismissDialog();
			mSendProgressDialog = null;
		}
	}

	/**
	 * Collects every "aws::" image of both sides into one array, counting each Sebum zone as a
	 * separate entry, and hands them to AWSDownloadService. Returns true only when the receiver
	 * brings the remaining count to 0; it returns false with no S3 manager, on any exception, or
	 * on -1.
	 */
	public boolean downloadDiagnosisJson() {
		if(getS3Manager(getActivity()) != null) {
			try {
				JSONObject customerInfo = getCustomerInfo();
				Log.v("USER", "customerInfo : " + customerInfo);
				JSONArray uploadArray = new JSONArray();
				JSONObject data = getDiagnosisInfo().getJSONObject(0);
				JSONArray leftArray = data.getJSONArray("LEFT");
				JSONArray rightArray = data.getJSONArray("RIGHT");
				for(int loop = 0; loop < leftArray.length(); loop ++) {
					JSONObject jData = leftArray.getJSONObject(loop);
					Log.v("FF", "left, obj : " + jData.toString(4));
					if("Sebum".equals(jData.getString("Name"))) {
						JSONObject jSebumU = jData.getJSONObject("Sebum_U");
						JSONObject jSebumT = jData.getJSONObject("Sebum_T");
						if(jSebumU.has("DiagImagePath") && jSebumU.getString("DiagImagePath").startsWith("aws::"))
							uploadArray.put(jSebumU);
						if(jSebumT.has("DiagImagePath") && jSebumT.getString("DiagImagePath").startsWith("aws::"))
							uploadArray.put(jSebumT);
					} else {
						if(jData.has("DiagImagePath") && jData.getString("DiagImagePath").startsWith("aws::"))
							uploadArray.put(jData);
					}
				}

				for(int loop = 0; loop < rightArray.length(); loop ++) {
					JSONObject jData = rightArray.getJSONObject(loop);
					Log.v("FF", "right, obj : " + jData.toString(4));
					if("Sebum".equals(jData.getString("Name"))) {
						JSONObject jSebumU = jData.getJSONObject("Sebum_U");
						JSONObject jSebumT = jData.getJSONObject("Sebum_T");
						if(jSebumU.has("DiagImagePath") && jSebumU.getString("DiagImagePath").startsWith("aws::"))
							uploadArray.put(jSebumU);
						if(jSebumT.has("DiagImagePath") && jSebumT.getString("DiagImagePath").startsWith("aws::"))
							uploadArray.put(jSebumT);
					} else {
						if(jData.has("DiagImagePath") && jData.getString("DiagImagePath").startsWith("aws::"))
							uploadArray.put(jData);
					}
				}
				// The expected count is twice the entry count; for example 3 entries give 6. The
				// receiver later replaces both values with the counts the service reports.
				mTotalSendCount = uploadArray.length() * 2;
				mRemainSendCount = mTotalSendCount;
				Intent uploadIntent = new Intent(this, AWSDownloadService.class);
				uploadIntent.putExtra("FILES", uploadArray.toString());
				// A null customer throws here; the exception is caught and the method returns
				// false.
				uploadIntent.putExtra("CUSTOMER", customerInfo.toString());
				uploadIntent.putExtra("IS_FROM_COMPARE", true);
				startService(uploadIntent);
				// Blocks this background thread until the receiver sets the remaining count to 0
				// (success) or to -1 (failure, cancel, or the screen's destroy).
				while(mRemainSendCount > 0) {
					sleep(100);
				}
				if(mRemainSendCount == 0) {
					return true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * A null listener makes that button only close the dialog.
	 */
	private void showCognitoTimeoutDialog(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog cognitoTimeoutAlertDialog = new AlertDialog.Builder(this).setMessage(R.string.Needed_login_cognito).setPositiveButton(R.string.Yes, positiveListener).setNegativeButton(R.string.No, negativeListener).create();
		AramDialog.getInstance().showDialog(cognitoTimeoutAlertDialog);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so CRM is shown as the active main menu again after returning from
		// another screen.
		findViewById(R.id.main_menu_diagnosis).setSelected(false);
		findViewById(R.id.main_menu_crm).setSelected(true);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// When a camera preview is showing, the remote down-button action is sent before the
		// screen pauses.
		if(CameraData.getInstance().isPreviewVisible()) {
			onRemoteClick(R.id.remote_btn_down);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// No result broadcast can arrive after this, so any download wait is ended here.
		mRemainSendCount = -1;
		if(mSendAsyncTask != null)
			mSendAsyncTask.cancel(false);
		if(mItems != null) {
			for (CompareBundle bundle : mItems) {
				// Every built bundle is paused because the screen is going away.
				bundle.onPause();
			}
		}
		// Removes the same listener object that initActivity registered, since getKeyListener
		// returns the one kept instance.
		setKeyListener(false);
		CameraData.getInstance().setResultView(false);
	}

	/**
	 * Registers or removes this screen's key listener in CameraData; does nothing when
	 * getKeyListener gives null.
	 */
	public void setKeyListener(boolean listen) {
		KeyListener listener = getKeyListener();
		Log.v("CKEY", "listener : " + listener + ", listen : " + listen);
		if(listener == null)
			return;
		if(listen) {
			CameraData.getInstance().setKeyListener(listener);
		} else {
			CameraData.getInstance().removeKeyListener(listener);
		}
	}

	@Override
	public void onMainMenuClick(View view) {
		// With diagnosis data, CRM is ignored because it is this screen, and Diagnosis opens
		// DiagnosisActivity and closes this one; every other entry, and every entry without data,
		// goes to the parent.
		if(getDiagnosisInfo() != null) {
			switch(view.getId()) {
				case R.id.main_menu_crm:
					break;

				case R.id.main_menu_diagnosis:
					Intent diagnosisIntent = new Intent(this, getMyClass(this, "DiagnosisActivity"));
					startActivity(diagnosisIntent);
					overridePendingTransition(
							android.R.anim.fade_in,
							android.R.anim.fade_out
					);
					finish();
					break;

				default:
					super.onMainMenuClick(view);
					break;
			}
		} else {
			super.onMainMenuClick(view);
		}
	}

	/**
	 * Hook for subclasses: returning true means a menu was hidden and the key press is used up.
	 * The default hides nothing.
	 */
	protected boolean hideDiagnosisMenu() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected abstract void onKeyUp();
	protected abstract void onKeyDown();
	protected abstract CompareBundle getCurrentBundle();

	/**
	 * Built once and kept. Checks run in order: an open dialog swallows every key; a hidden menu
	 * uses the key; MENU_MODE shows the result when data exists. Only after those does the
	 * key-enable flag gate up and down, which go to the subclass. A true return means the key was
	 * handled.
	 */
	public KeyListener getKeyListener() {
		if(mKeyListener == null) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					Log.v("CKEY", "onKey diagnosis activity" +
							"\nCameraData.getInstance().isDialog() : " + CameraData.getInstance().isDialog() +
							"\n(CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) : " + (CameraData.getInstance().isResultView() && keyId == KEY_ID.KEY_ID_MENU_MODE) +
							"\nCameraData.getInstance().isKeyEnable() : " + CameraData.getInstance().isKeyEnable()
					);
					if(CameraData.getInstance().isDialog()) {
						SoundManager.playClick();
						return true;
					}
					boolean isResultShowing = SharedData.getInstance().hasDiagnosisData();
					Log.v("CKEY", "hasDiagnosisData : " + isResultShowing);
					if(hideDiagnosisMenu()) {
						Log.v("CKEY", "1");
						SoundManager.playClick();
						return true;
					}
					if(keyId == KEY_ID.KEY_ID_MENU_MODE) {
						Log.v("CKEY", "2");
						if (isResultShowing) {
							showDiagnosisResult();
						}
						SoundManager.playClick();
						return true;
					}
					if(!CameraData.getInstance().isKeyEnable())
						return false;
					switch(keyId) {
						case KEY_ID_MENU_UP:
							onKeyUp();
							SoundManager.playClick();
							return true;

						case KEY_ID_MENU_DOWN:
							onKeyDown();
							SoundManager.playClick();
							return true;
					}
					return false;
				}
			};
		}
		return mKeyListener;
	}

	/**
	 * Chooses by the visible panel: compare visible sends ACTION_SHOW_COMPARE, otherwise
	 * ACTION_SHOW_RESULT with the position, where -1 comes from the no-argument call.
	 */
	protected void showDiagnosisResult(int position) {
		View compareLayout = findViewById(R.id.compare_layout);
		View resultLayout = findViewById(R.id.result_layout);
		if(compareLayout != null && compareLayout.getVisibility() == View.VISIBLE) {
			sendBroadcast(new Intent("ACTION_SHOW_COMPARE"));
		} else {
			sendBroadcast(new Intent("ACTION_SHOW_RESULT").putExtra("POSITION", position));
		}
	}

	protected void showDiagnosisResult() {
		showDiagnosisResult(-1);
	}

	/**
	 * Pairs LEFT[i] with RIGHT[i] by index and skips "Question", so both arrays need the same
	 * length and order. A JSON error stops the loop but keeps the bundles already added.
	 */
	protected void initItemList(LayoutInflater inflater) {
		ArrayList<CompareBundle> compareBundles = new ArrayList<CompareBundle>();
		try {
			Log.v("EX", "getDiagnosisInfo().length() : " + getDiagnosisInfo().length());
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject data = getDiagnosisInfo().getJSONObject(0);
			JSONArray left = data.getJSONArray("LEFT");
			JSONArray right = data.getJSONArray("RIGHT");
			Log.v("EX", "left : " + left.toString(4));
			for(int loop = 0; loop < left.length(); loop ++) {
				if(left.getJSONObject(loop).getString("Name").equals("Question"))
					continue;
				Log.v("EX", "left.getJSONObject(loop) : " + left.getJSONObject(loop).toString(4));
				Log.v("EX", "right.getJSONObject(loop) : " + right.getJSONObject(loop).toString(4));
				compareBundles.add(new CompareBundle(getActivity(), getCustomerInfo(), left.getJSONObject(loop), right.getJSONObject(loop), mDiagnosisDate.getString("LEFT"), mDiagnosisDate.getString("RIGHT")));
			}
		} catch(JSONException e) {
			Log.e("COMPARE", e.toString(), e);
		}
		// mItems is set even when the list is empty or partial, so later null checks see a built
		// list.
		mItems = compareBundles.toArray(new CompareBundle[0]);

		LinearLayout menuContainer = (LinearLayout) findViewById(R.id.diagnosis_item_list);
		for(int loop = 0; loop < mItems.length; loop ++) {
			CompareBundle bundle = mItems[loop];
			if(getDiagnosisInfo() != null) {
				Log.v("HD", "set historymode true");
				// History mode is set per item whenever diagnosis data exists, and the item
				// label's complete icon is hidden.
				CameraData.getInstance().setHistoryMode(true);
				View diagnosisLabel = bundle.getDiagnosisLabel();
				TextView nameView = (TextView) diagnosisLabel.findViewById(R.id.name);
				diagnosisLabel.findViewById(R.id.ic_complete).setVisibility(View.GONE);
				Log.v("PR", "call onAnimationEnd, 1");
				try {
					bundle.onAnimationEnd();
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.v("HD", "set historymode false");
				CameraData.getInstance().setHistoryMode(false);
			}

			LinearLayout view = bundle.getDiagnosisLabel();
			// The index is the label's position in the container, which the selection methods use.
			bundle.setIndex(loop);
			menuContainer.addView(view);
			view.setOnClickListener(getDiagnosisItemClickListener());
		}
		// The first label is selected with a forced click, so the screen opens on the first item.
		setSelection(mItems[0].getDiagnosisLabel(), true, false);
	}

	@Override
	protected void onLoginSuccess() {
		// The dialog shown at that moment is dismissed before the parent's login handling runs.
		AramDialog.getInstance().dismissDialog();
		super.onLoginSuccess();
		Log.v("UU", "onLoginSuccess");
		if(mIsDownloadCognitoRequest) {
			// The flag is cleared before the retry, so a later login does not start another
			// download.
			mIsDownloadCognitoRequest = false;
			executeDownloadDiagnosis(new SendRunnable() {
				@Override
				public void run() {
					initItemList(getLayoutInflater());
					initSubViews();
				}
			});
		}
	}


	/**
	 * Row 0 holds the skin checks, row 1 the lens 202 hair checks and row 2 the lens 203 hair
	 * checks; a button's Integer tag gives its row.
	 */
	private int[][] mAnalysisMenus = new int[][] {
			new int[] {R.id.check_hydration, R.id.check_sebum, R.id.check_pore, R.id.check_melanin, R.id.check_radiance, R.id.check_acne, R.id.check_wrinkle, R.id.check_sensitivity},
			new int[] {R.id.check_hair_loss_status_202, R.id.check_scalp_status_202, R.id.check_hair_density_202, R.id.check_keratin_of_scalp_202, R.id.check_exposure_of_scalps_vessel_202, R.id.check_hair_thickness_202, R.id.check_hair_pore_status_202},
			new int[] {R.id.check_hair_loss_status_203, R.id.check_hair_pore_status_203, R.id.check_hair_thickness_203, R.id.check_cuticle_status_203},
	};
	private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag must be an Integer row index, or the cast throws. The loop only finds the
			// button's position in that row and logs it.
			int typeIndex = (Integer) buttonView.getTag();
			for(int loop = 0; loop < mAnalysisMenus[typeIndex].length; loop ++) {
				if(buttonView.getId() == mAnalysisMenus[typeIndex][loop]) {
					Log.i(TAG, "onCheckChanged, typeIndex : " + typeIndex + ", index : " + loop + ", isChecked : " + isChecked);
					break;
				}
			}
		}
	};

	protected abstract void initSubViews();


	@Override
	public void setListener() {
		// Every callback returns false, so this screen handles no camera message, preview, shot or
		// connection event.
		CameraListener listener = new CameraListener() {
			@Override
			public boolean onMessageReceived(String message) {
				Log.v("BT", "receive diagnosis");
				return false;
			}

			@Override
			public boolean onPreview(byte[] data) {
				return false;
			}

			@Override
			public boolean onShot(byte[] data) {
				return false;
			}

			@Override
			public boolean onConnection(CONNECTION_STATE state) {
				return false;
			}

			@Override
			public boolean onPreviewFailed() {
				return false;
			}

			@Override
			public boolean onPreviewReady() {
				return false;
			}
		};
		CameraData.getInstance().setCameraListener(listener);
	}

	/**
	 * Pager adapter whose pages come from mCompareNames and mCompareResources at the same
	 * position; the count is taken from the resources array.
	 */
	protected class MyAdapter extends MyPagerAdapter {
		@Override
		public int getCount() {
			return mCompareResources.length;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The inflated page view is itself the key object returned by instantiateItem, so
			// plain equality matches them.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page inflates compare_item, sets its title and image, and adds it to the pager;
			// destroyItem removes that same view.
			View parent = getLayoutInflater().inflate(R.layout.compare_item, null);
			((TextView)parent.findViewById(R.id.compare_title)).setText(mCompareNames[position]);
			((ImageView)parent.findViewById(R.id.compare_image)).setImageResource(mCompareResources[position]);
			((ViewPager) container).addView(parent);
			return parent;
		}
	}
}
