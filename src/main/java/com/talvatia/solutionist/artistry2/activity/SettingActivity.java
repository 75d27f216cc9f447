/*
 * Drives the settings screen. It has six panels (general, diagnosis, recommended products, device
 * activation, about and color filter), and onClick opens one of them through showItemView, which
 * hides whichever other panel is visible. A load method then copies LitePreference values into
 * that panel's widgets, and the widget listeners write changes back. Camera replies arrive through
 * the CameraListener that setListener installs on every onResume; they fill in the sleep timer and
 * the Wi-Fi list. An upload task polls mRemainSendCount, which the registered broadcast receiver
 * updates. Most device or connection changes call setPrevMode and then initView, so the rebuilt
 * layout reopens the panel that was showing.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.DeviceInfo;
import com.talvatia.solutionist.artistry2.db.DBHelper;
import com.talvatia.solutionist.artistry2.db.ExportTask;
import com.talvatia.solutionist.artistry2.db.ImportTask;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.service.AWSMultiUploadService;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.CameraListener;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.utils.ApInfo;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.FileManager;
import com.talvatia.solutionist.artistry2.utils.LitePreference;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.SerialUtil;
import com.talvatia.solutionist.artistry2.utils.Utils;
import com.talvatia.solutionist.artistry2.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends ConnectActivity implements View.OnClickListener
{
	private static final String TAG = "TEST";
	
	/**
	 * Set to the newest instance at the very start of onCreate, before super.onCreate runs.
	 * onDestroy does not clear it.
	 */
	public static SettingActivity self;
	
	/**
	 * Panel roots. They are null until initView runs, and every initView call replaces them,
	 * because setContentView inflates a fresh view tree. Load methods return early when their
	 * panel is null, and some also return early when it is hidden.
	 */
	private View mGeneral = null;
	private View mAnalysis = null;
	private View mProduct = null;
	private View mDeviceActivation = null;
	private View mAbout = null;
	private View mColorFilter = null;
	
	/**
	 * The single progress dialog behind showProgress, updateProgress, updateMessage and
	 * updateProgressMax. showProgress dismisses any earlier one first, so at most one is held
	 * here.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Request codes that onActivityResult switches on. Picking a product image uses request code
	 * 0, which is distinct from all four.
	 */
	private final int SELECT_PHOTO_SKIN = 1000;
	private final int SELECT_PHOTO_HAIR202 = 1001;
	private final int SELECT_PHOTO_HAIR203 = 1002;
	private final int SELECT_IMPORT_DB = 1003;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. It turns upload broadcasts into
	 * progress bar updates and changes to mRemainSendCount.
	 */
	private BroadcastReceiver mBroadcastReceiver = null;
	
	private int mSelectProductIndex = -1;
	/**
	 * Built once, on the first product panel load, in group, then mode, then level order. A
	 * position in this list is the tag on each product image view, and the long-press handler uses
	 * it for lookup.
	 */
	private ArrayList<ProductInfo> mProductList = null;
	/**
	 * Each product mode gets this many diagnosis levels, numbered 0 to 2. These are the three
	 * cases that getProductDiagLevelString turns into a name suffix.
	 */
	private final int PRODUCT_DIAG_LEVEL_COUNT = 3;
	
	/**
	 * The product image loader that is currently running. startRecommendProductLoadTask cancels it
	 * before starting a replacement, so only one runs per panel load.
	 */
	AsyncTask<String, Object, String> mRecommendProductLoadTask = null;

	/**
	 * Loads the product panel's images, but only while that panel is actually on screen. A
	 * model-specific anchor view must exist before anything is loaded. The real work is posted to
	 * a new Handler with a 100 ms delay instead of running inline.
	 */
	private void loadRecommendProductSetting()
	{		
		Log.e(TAG, "loadRecommendProductSetting-1");
		if (mProduct == null || mProduct.isShown() == false)
		{
			Log.e(TAG, "loadRecommendProductSetting-2");
			return;
		}

		if (mProductList == null)
		{
			Log.e(TAG, "loadRecommendProductSetting-3");
			
			mProductList = new ArrayList<ProductInfo>();
			
			// The list size is the sum over all groups of modes times 3. For example, a group with
			// three modes contributes 9 entries, in the order mode 0 levels 0, 1, 2, then mode 1,
			// and so on.
			for (int groupType = 0; groupType < Define.ProductGroup.toArray().length; groupType++)
			{
				for (int modeType = 0; modeType < Define.ProductMode.toArray(groupType).length; modeType++)
				{
					for (int diagLevel = 0; diagLevel < PRODUCT_DIAG_LEVEL_COUNT; diagLevel++)
					{
						ProductInfo productInfo = new ProductInfo(groupType, modeType, diagLevel);
						mProductList.add(productInfo);
					}
				}
			}
			
		}

		// Picks an anchor view for the current device's model: HAIR and HAIR2 use a hair202 view,
		// HAIR3 uses a hair203 view, and every other model uses a skin view. With no current
		// device, or an anchor missing from the layout, nothing is loaded.
		DeviceInfo currentDevice = LitePreference.getCurrentDevice(this);
		View firstView = null;
		if (currentDevice != null)
		{
			switch (currentDevice.getModelType())
			{
				case HAIR:
				case HAIR2:
					firstView = findViewById(R.id.hair2_hairlossstatus_good);
					break;
				case HAIR3:
					firstView = findViewById(R.id.hair3_hairporestatus_good);
					break;
				default:
					firstView = findViewById(R.id.skin_hydration_moisture);
					break;
			}
		}
		
		if (firstView == null)
		{
			return;
		}
		
		Handler h = new Handler();
		h.postDelayed(new Runnable()
		{
			public void run()
			{
				startRecommendProductLoadTask();
			}
		}, 100);
	}
	
	/**
	 * Starts the product image loader. Cancelling with true may interrupt the previous task
	 * mid-loop, which then stops publishing images.
	 */
	private void startRecommendProductLoadTask()
	{
		if (mRecommendProductLoadTask != null)
		{
			mRecommendProductLoadTask.cancel(true);
			mRecommendProductLoadTask = null;
		}
		
		Log.v("PR", "startRecommend, mRecommendProductLoadTask : " + mRecommendProductLoadTask);
		mRecommendProductLoadTask = new AsyncTask<String, Object, String>()
		{
			private ProgressDialog mProgress = null;
			String productRootPath = null;
			
			// Creates the per-device product folder ahead of time, so the image lookups below and
			// the copy in onActivityResult both find an existing directory.
			protected void onPreExecute()
			{
				Log.v("PR", "onPre");
				
				productRootPath = getProductRootPath();
				
				File file = new File(productRootPath);
				if (!file.exists())
				{
					new File(productRootPath).mkdirs();
				}
			}

			// value holds, in order, the target ImageView, the Bitmap, the list size and the
			// index, exactly as publishProgress passes them. Only the first two are applied here,
			// on the UI thread.
			protected void onProgressUpdate(Object... value)
			{
				((ImageView)value[0]).setImageBitmap((Bitmap)value[1]);
				int total = (Integer)value[2];
				int progress = (Integer)value[3];
				
			}
			
			// For each product slot, resolves its view, chooses a bitmap (a cached .thumb file, a
			// freshly downsampled copy of the saved image, or the placeholder drawable), publishes
			// it, and attaches the click and long-press handlers. An exception in one slot is
			// logged and the loop moves on to the next slot.
			@Override
			protected String doInBackground(String... arg0)
			{
				ProductInfo firstProductInfo = mProductList.get(0);
				ImageView testImageView = (ImageView)findViewById(firstProductInfo.getImageResourceId(SettingActivity.this));
				
				for (int i = 0; i < mProductList.size(); i++)
				{
					try
					{
						ProductInfo productInfo = mProductList.get(i);
						
						int resId = productInfo.getImageResourceId(SettingActivity.this);
						Log.v("PR", "resId : " + resId);
						
						// A negative id means the group, mode or level had no name. Those slots
						// are skipped entirely and get no image and no handlers.
						if (resId < 0)
						{
							continue;
						}
						ImageView imgArtistry = (ImageView) findViewById(resId);
						
						String fileName = productInfo.getImageFileName(SettingActivity.this);
						Log.v("PR", "fileName : " + fileName);
						
						File root = new File(getProductRootPath());
						File file = new File(root, fileName);
						Log.v("PR", "file : " + file.toString());
						
						Bitmap bitmap = null;
						if (file.exists())
						{
							// The thumbnail sits beside the full image under the full path plus
							// ".thumb". When it exists it is decoded directly and resizing is
							// skipped.
							File thumbFile = new File(file.toString() + ".thumb");
							if (thumbFile.exists())
							{
								bitmap = Utils.decodeFile(thumbFile.toString());
								Log.v("PA", "load thumb");
							}
							else
							{
								// Width fallbacks: the laid-out width first, then a measure with
								// unspecified specs (0, 0), then 233 px when both are 0.
								int width = imgArtistry.getWidth();
								
								if (width == 0)
								{
									imgArtistry.measure(0, 0);
									width = imgArtistry.getMeasuredWidth();
								}
								
								if (width == 0)
								{
									width = 233;
								}
								Log.v("WIDH", "width : " + width);
								
								if (width > 0)
								{
									BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
									boundsOptions.inJustDecodeBounds = true;
									Utils.decodeFile(file.toString(), boundsOptions);

									BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
									// Subsampling factor from integer division. Example: a 1400 px
									// wide image in a 233 px view gives 1400 / 233 = 6, which the
									// decoder rounds down to a power of two, so it decodes at 1/4
									// size. An image narrower than the view gives 0, which means
									// full size.
									bitmapFactoryOptions.inSampleSize = (boundsOptions.outWidth / width);
									bitmap = Utils.decodeFile(file.toString(), bitmapFactoryOptions);
									
									// The scaled bitmap is saved as JPEG at quality 100, so the
									// next load takes the thumbnail branch and skips the full
									// decode.
									FileOutputStream fos = new FileOutputStream(file.toString() + ".thumb");
									try
									{
										bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
										fos.flush();
									}
									finally
									{
										fos.close();
									}
								}
								else
								{
									bitmap = Utils.decodeFile(file.toString());
								}
							}
						}
						else
						{
							// A slot without a saved image shows the generic product placeholder.
							bitmap = Utils.decodeResource(getResources(), R.drawable.setting_product);
						}
						
						// Hands the bitmap to onProgressUpdate so it is applied on the UI thread.
						// The 1 ms sleep pauses briefly between slots.
						publishProgress(imgArtistry, bitmap, mProductList.size(), i);
						Thread.sleep(1);
						
						// The tag is the index into mProductList. The long-press handler reads it
						// back to find the product for this view.
						imgArtistry.setTag(i);
						imgArtistry.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// A custom image can be picked only when a current device exists
								// and its download URL is empty. The long-press delete is gated by
								// the same condition.
								DeviceInfo info = LitePreference.getCurrentDevice(SettingActivity.this);
								if (info != null && TextUtils.isEmpty(info.getDownloadURL()))
								{
									onProductClick(v);
								}
							}
						});
						// Offers Delete only when a saved image exists for this slot. It returns
						// false in every case, so the long press is reported as not consumed.
						imgArtistry.setOnLongClickListener(new View.OnLongClickListener()
						{
							public boolean onLongClick(View v)
							{
								DeviceInfo info = LitePreference.getCurrentDevice(SettingActivity.this);
								if (info == null || !TextUtils.isEmpty(info.getDownloadURL()))
								{
									return false;
								}
								
								int index = (Integer) v.getTag();
								ProductInfo productInfo = mProductList.get(index);
								
								String root = getProductRootPath();
								File dir = new File(root);
								File bitmapFile = new File(dir, productInfo.getImageFileName(SettingActivity.this));

								if (bitmapFile.exists())
								{
									final int productIndex = index;
									
									AramDialog.getInstance().showDialog(
											new AlertDialog.Builder(SettingActivity.this)
													.setItems(
															new String[]{
																	getString(R.string.Delete)
															},
															new DialogInterface.OnClickListener()
															{

																@Override
																public void onClick(DialogInterface dialog, int which)
																{
																	ProductInfo productInfo = mProductList.get(productIndex);
																	
																	String root = getProductRootPath();
																	File dir = new File(root);
																	File file = new File(dir, productInfo.getImageFileName(SettingActivity.this));

																	ImageView imageView = (ImageView) v;
																	Drawable drawable = imageView.getDrawable();

																	if (drawable instanceof BitmapDrawable)
																	{
																		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
																		Bitmap bitmap = bitmapDrawable.getBitmap();
																		
																		imageView.setImageResource(R.drawable.setting_product);
																	}
																	// Only the full image is deleted and its .thumb
																	// stays behind. The loader reads a thumbnail only
																	// when the full image exists, so on the next load
																	// the slot shows the placeholder.
																	file.delete();
																}
															}).create());
								}
								return false;
							}
						});
					}
					catch(Exception e)
					{
						Log.e("PR", e.toString(), e);
					}
				}
				
				return null;
			}
	
			protected void onPostExecute(String result)
			{
				if (mProgress != null)
				{
					mProgress.dismiss();
				}
				mProgress = null;
			}
		};
		
		mRecommendProductLoadTask.execute();
	}
	
	
	/**
	 * Names one product slot by group, mode and diagnosis level. Both the view id and the image
	 * file name come from the same "group_mode_level" string, which keeps a view and its file
	 * paired.
	 */
	public class ProductInfo
	{
		public int productGroupType;
		public int productModeType;
		public int productDiagLevel;
		
		public ProductInfo(int productGroupType, int productModeType, int productDiagLevel)
		{
			this.productGroupType = productGroupType;
			this.productModeType = productModeType;
			this.productDiagLevel = productDiagLevel;
		}
		
		/**
		 * Returns -1 when any name part is unknown. Otherwise it looks up an id resource by name,
		 * such as the R.id.skin_hydration_moisture view used above. Resources.getIdentifier
		 * returns 0, not -1, when no such id exists.
		 */
		public int getImageResourceId(Context context)
		{
			String groupName = Define.ProductGroup.toString(productGroupType);
			if (groupName == null)
			{
				Log.i(TAG, "getImageResourceId, Unknown Product Group");
				return -1;
			}

			String modeName = Define.ProductMode.toString(productGroupType, productModeType);
			if (modeName == null)
			{
				Log.i(TAG, "getImageResourceId, Unknown Product Mode");
				return -1;
			}
			
			String postFix = getProductDiagLevelString();
			if (postFix == null)
			{
				Log.i(TAG, "getImageResourceId, Unknown Product Diagnosis Level : " + productDiagLevel);
				return -1;
			}
			
			String resName = groupName + "_" + modeName + "_" + postFix;
			Log.i(TAG, "getImageResourceId, groupName : " + groupName + ", modeName : " + modeName + ", postfix : " + postFix + " -> ViewId : R.id." + resName);
			
			Resources resources = context.getResources();
			// The lookup runs against the caller's package, so the name must match an android:id
			// declared in this app's layouts.
			return resources.getIdentifier(resName, "id", context.getPackageName());
		}
		
		/**
		 * Builds the same base name as getImageResourceId and returns whatever
		 * ConnectActivity.getProductRename maps it to. It returns null when any name part is
		 * unknown.
		 */
		public String getImageFileName(Context context)
		{
			String groupName = Define.ProductGroup.toString(productGroupType);
			if (groupName == null)
			{
				Log.i(TAG, "getImageFileName, Unknown Product Group");
				return null;
			}
			
			String modeName = Define.ProductMode.toString(productGroupType, productModeType);
			if (modeName == null)
			{
				Log.i(TAG, "getImageFileName, Unknown Product Mode");
				return null;
			}
			
			String postFix = getProductDiagLevelString();
			if (postFix == null)
			{
				Log.i(TAG, "getImageFileName, Unknown Product Diagnosis Level : " + productDiagLevel);
				return null;
			}
			
			String imageFileName = groupName + "_" + modeName + "_" + postFix;
			
			String rename = ConnectActivity.getProductRename(imageFileName);
			Log.i(TAG, "getImageFileName, groupName : " + groupName + ", modeName : " + modeName + ", postfix : " + postFix + " -> ImageFileName : " + imageFileName + ", rename : " + rename);

			return rename;
		}
		
		/**
		 * Group 0 uses a word per mode and level: mode 0 is moisture, normal, dry; mode 1 is high,
		 * normal, low; mode 2 is oily, combination, dry. Every other group or mode uses good,
		 * careneeded, intensivecare. Levels outside 0 to 2 give null.
		 */
		private String getProductDiagLevelString()
		{
			String postFix = null;
			switch (productDiagLevel)
			{
			// Level 0 example: group 1 mode 0 falls into the else branch and gets "good", the same
			// shape as the hair2_hairlossstatus_good view id.
			case 0:
				if (productGroupType == 0 && productModeType == 0)
				{
					postFix = "moisture";
				}
				else if (productGroupType == 0 && productModeType == 1)
				{
					postFix = "high";
				}
				else if (productGroupType == 0 && productModeType == 2)
				{
					postFix = "oily";
				}
				else
				{
					postFix = "good";
				}
				break;
			case 1:
				if (productGroupType == 0 && productModeType == 0)
				{
					postFix = "normal";
				}
				else if (productGroupType == 0 && productModeType == 1)
				{
					postFix = "normal";
				}
				else if (productGroupType == 0 && productModeType == 2)
				{
					postFix = "combination";
				}
				else
				{
					postFix = "careneeded";
				}
				break;
			case 2:
				if (productGroupType == 0 && productModeType == 0)
				{
					postFix = "dry";
				}
				else if (productGroupType == 0 && productModeType == 1)
				{
					postFix = "low";
				}
				else if (productGroupType == 0 && productModeType == 2)
				{
					postFix = "dry";
				}
				else
				{
					postFix = "intensivecare";
				}
				break;
			}
			
			return postFix;
		}
		
		/**
		 * The JSON text of the three fields, under the names defined in Key.
		 */
		public String toString()
		{
			return toJSONObject().toString();
		}
		
		/**
		 * A failed put is only printed, so the caller still gets the object with whatever fields
		 * were added before the failure.
		 */
		public JSONObject toJSONObject()
		{
			JSONObject obj = new JSONObject();
			
			try
			{
				obj.put(Key.PRODUCT_GROUP_TYPE, productGroupType);
				obj.put(Key.PRODUCT_MODE_TYPE, productModeType);
				obj.put(Key.PRODUCT_DIAG_LEVEL, productDiagLevel);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return obj;
		}
		
		/**
		 * Joins the values with commas and no spaces, for example {1, 2, 3} becomes "1,2,3". A
		 * null or empty array gives null, not an empty string.
		 */
		private String arrayToString(int[] array)
		{
			StringBuilder builder = new StringBuilder();
			
			if (array == null || array.length == 0)
			{
				return null;
			}
			
			for (int i = 0; i < array.length; i++)
			{
				if (i != 0)
				{
					builder.append(",");
				}
				builder.append("" + array[i]);
			}
			
			return builder.toString();
		}
		
		/**
		 * Same joining as the int version. Null elements are appended as the text "null".
		 */
		private String arrayToString(String[] array)
		{
			StringBuilder builder = new StringBuilder();
			
			if (array == null || array.length == 0)
			{
				return null;
			}
			
			for (int i = 0; i < array.length; i++)
			{
				if (i != 0)
				{
					builder.append(",");
				}
				builder.append(array[i]);
			}
			
			return builder.toString();
		}
		
		/**
		 * JSON field names for the three ProductInfo fields.
		 */
		public class Key
		{
			public static final String PRODUCT_GROUP_TYPE = "grpType";
			public static final String PRODUCT_MODE_TYPE = "imageModeType";
			public static final String PRODUCT_DIAG_LEVEL = "imageDiagLev";
		}
	}
	
	/**
	 * One row per device, built in getDeviceList() order. Position i here must stay aligned with
	 * position i of getDeviceList(), because the delete dialog and the checkbox listener both map
	 * rows back to devices by index.
	 */
	private View[] mDeviceInfoViewArray;
	
	/**
	 * Rebuilds the device list and wires the delete button, which starts disabled until a row is
	 * checked. It shows the product download area for a certified current device and restores the
	 * auto-download toggle. It does nothing unless the panel is visible.
	 */
	public void loadDeviceActivationSetting()
	{
		if (mDeviceActivation != null && mDeviceActivation.getVisibility() == View.VISIBLE)
		{
			updateDeviceList();
			
			View v = mDeviceActivation.findViewById(R.id.setting_delete);
			v.setEnabled(false);
			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// On OK: collect the checked devices, clear the current and previous device
					// when the current one is among them, delete each deleted device's product
					// folder, and save the shortened list. Then pick the running type from the
					// remaining current device and rebuild the screen.
					AramDialog.getInstance().showDialog(
							new AlertDialog.Builder(getActivity())
							.setMessage(R.string.AlertDeleteDeviceMessage)
													.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
													{
														
														@Override
														public void onClick(DialogInterface dialog, int which)
														{
															if (mDeviceInfoViewArray != null)
															{
																// The list is fetched again here and indexed by row
																// position. This only works while the stored device
																// order matches the order in which updateDeviceList
																// built the rows.
																ArrayList<DeviceInfo> array = getDeviceList();
																ArrayList<DeviceInfo> deleteList = new ArrayList<DeviceInfo>();
																
																DeviceInfo currentDeviceInfo = LitePreference.getCurrentDevice(getActivity());

																// Walks the rows from last to first and only
																// collects matches. The actual removal happens
																// afterwards with removeAll, so the row indexes stay
																// valid during the walk.
																for (int i = mDeviceInfoViewArray.length - 1; i >= 0; i--)
																{
																	CheckBox checkBox = (CheckBox) mDeviceInfoViewArray[i].findViewById(R.id.check);

																	if (checkBox.isChecked())
																	{
																		DeviceInfo info = array.get(i);
																		deleteList.add(info);
																		
																		// Devices are matched by original serial number, not
																		// by object identity.
																		if (currentDeviceInfo != null && currentDeviceInfo.getOrgSerialNumber().equals(info.getOrgSerialNumber()))
																		{
																			LitePreference.setCurrentDevice(getActivity(), null);
																			LitePreference.setPrevDevice(getActivity(), null);

																			currentDeviceInfo = null;
																		}
																	}
																}
																
																// Each deleted device's product images live under a
																// folder keyed by its serial number. The folder is
																// removed only if it exists.
																for (DeviceInfo info : deleteList)
																{
																	String serialNumber = info.getOrgSerialNumber();
																	
																	String root = getProductRootPath(serialNumber);
																	File file = new File(root);
																	
																	if (file.exists())
																	{
																		ZipUtils.deleteFolder(root);
																	}
																}
																
																array.removeAll(deleteList);
																LitePreference.setDeviceInfoList(SettingActivity.this, array);
																
																// Read again because the loop above may have cleared
																// the current device.
																currentDeviceInfo = LitePreference.getCurrentDevice(getActivity());

																if (currentDeviceInfo != null)
																{
																	// Certification state 1 means running type 0, with
																	// the general, analysis and product menus enabled
																	// and the active settings icon. Any other state, and
																	// also having no current device, means running type
																	// 3 with those menus disabled and the inactive icon.
																	if (currentDeviceInfo.getCertificationState() == 1)
																	{
																		setRunningType(0);
																		findViewById(R.id.setting_general).setEnabled(true);
																		findViewById(R.id.setting_analysis).setEnabled(true);
																		findViewById(R.id.setting_product).setEnabled(true);
																		
																		View settings_icon = findViewById(R.id.main_menu_settings);
																		ImageView main_menu_setting_icon = (ImageView)settings_icon.findViewById(R.id.main_menu_setting_icon);
																		main_menu_setting_icon.setImageResource(R.drawable.main_navi_settings_selected_skin);
																	}
																	else
																	{
																		setRunningType(3);
																		
																		findViewById(R.id.setting_general).setEnabled(false);
																		findViewById(R.id.setting_analysis).setEnabled(false);
																		findViewById(R.id.setting_product).setEnabled(false);
																		View setting = findViewById(R.id.main_menu_settings);
																		ImageView main_menu_setting_icon = (ImageView)setting.findViewById(R.id.main_menu_setting_icon);
																		main_menu_setting_icon.setImageResource(R.drawable.main_navi_settings_selected_inactive);
																	}
																}
																else
																{
																	setRunningType(3);
																	
																	findViewById(R.id.setting_general).setEnabled(false);
																	findViewById(R.id.setting_analysis).setEnabled(false);
																	findViewById(R.id.setting_product).setEnabled(false);

																	View setting = findViewById(R.id.main_menu_settings);
																	ImageView main_menu_setting_icon = (ImageView)setting.findViewById(R.id.main_menu_setting_icon);
																	main_menu_setting_icon.setImageResource(R.drawable.main_navi_settings_selected_inactive);
																}
																
																// The open panel is recorded as START_MODE before
																// initView rebuilds the layout, so the device
																// activation panel (mode 2) reopens. The final call
																// then repopulates the fresh device list.
																setPrevMode();
																initView();
																loadDeviceActivationSetting();
															}
														}
													}).setNegativeButton(R.string.Cancel, null)
													.create());
				}
			});
			
			DeviceInfo currentDeviceInfo = LitePreference.getCurrentDevice(getActivity());

			if (currentDeviceInfo != null)
			{
				if (currentDeviceInfo.getCertificationState() == 1)
				{
					View containerView = mDeviceActivation.findViewById(R.id.product_download_container);
					containerView.setVisibility(View.VISIBLE);
				}			
			}
			
			// Auto-download defaults to on when it was never saved.
			boolean isAutoDonwload = LitePreference.getBoolean(SettingActivity.this, "AUTO_DOWNLOAD", true);
			toggleAutoDownload(isAutoDonwload);
			
		}
	}
	
	/**
	 * Inflates one row per stored device. Each row shows the device's title, certification state,
	 * whether it is the current or last connected device, and an action button that either
	 * requests certification or offers the recommended product download.
	 */
	private void updateDeviceList()
	{
		ViewGroup deviceListView = (ViewGroup) findViewById(R.id.layout_device_list);
		deviceListView.removeAllViews();
		
		// Sized from one getDeviceList() call while the loop iterates a second call. Both must
		// return the same number of devices, or indexing runs past the array.
		mDeviceInfoViewArray = new View[getDeviceList().size()];
		
		LayoutInflater inflater = getLayoutInflater();
		DeviceInfo currentDeviceInfo = LitePreference.getCurrentDevice(this);
		ArrayList<DeviceInfo> array = getDeviceList();
		Log.v("DEV", "array : " + array);
		
		for (int i = 0; i < array.size(); i++)
		{
			DeviceInfo info = array.get(i);
			mDeviceInfoViewArray[i] = inflater.inflate(R.layout.setting_device_item, null);
			
			CheckBox checkBox = (CheckBox) mDeviceInfoViewArray[i].findViewById(R.id.check);
			
			// While the camera is connected over Wi-Fi or USB, the current device's checkbox is
			// disabled and shows a pressed-off drawable, so it cannot be selected for deletion.
			if (currentDeviceInfo != null && currentDeviceInfo.getOrgSerialNumber().equals(info.getOrgSerialNumber()))
			{
				CONNECTION_STATE state = LiteCamera.getConnectionState();
				if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI || state == CONNECTION_STATE.CONNECTION_STATE_USB)
				{
					checkBox.setEnabled(false);
					checkBox.setButtonDrawable(R.drawable.check_off_pressed);
				}
				else
				{
					checkBox.setEnabled(true);
					checkBox.setButtonDrawable(R.drawable.btn_checkbox);
				}
				// From here on, currentDeviceInfo refers to the stored list's entry, so the
				// certification check after the loop reads the list's copy.
				currentDeviceInfo = info;
			}
			
			// Every checkbox change rescans all rows, and the delete button is enabled when at
			// least one row is checked.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					boolean isAnyChecked = false;
					buttonView.playSoundEffect(0);
					
					for (int j = mDeviceInfoViewArray.length - 1; j >= 0; j--)
					{
						CheckBox check = (CheckBox) mDeviceInfoViewArray[j].findViewById(R.id.check);
						if (check.isChecked())
						{
							isAnyChecked = true;
							break;
						}
					}
					
					mDeviceActivation.findViewById(R.id.setting_delete).setEnabled(isAnyChecked);
				}
			});
			
			TextView titleView = (TextView) mDeviceInfoViewArray[i].findViewById(R.id.txt_title);
			TextView descriptionView = (TextView) mDeviceInfoViewArray[i].findViewById(R.id.txt_description);
			TextView actionButton = (TextView) mDeviceInfoViewArray[i].findViewById(R.id.btn_action);
			
			if (info.isUnknownDevice())
			{
				titleView.setText(getResources().getString(R.string.UnknownDevice) + "(" + info.getOrgSerialNumber() + ")");
				actionButton.setTag(i);
				actionButton.setEnabled(false);
			}
			else
			{
				titleView.setText(info.getProduct() + "-" + info.getModel() + "(" + info.getOrgSerialNumber() + ")");
				actionButton.setEnabled(true);
				actionButton.setTag(i);
				actionButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The row index comes from the tag. Uncertified devices go straight to
						// doCertification. Certified ones ask for confirmation and then call
						// doProductDownload with the same index.
						final int clickIndex = (Integer) v.getTag();
						
						if (getDeviceList().get(clickIndex).getCertificationState() != 1)
						{
							doCertification(new Integer[]{clickIndex});
						}
						else
						{
							Utils.showYesNoDialog(SettingActivity.this,
									getString(R.string.RecommendProductDownPopupMesssage),
									getString(R.string.OK),
									getString(R.string.Cancel),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// Checked again because the stored list can change
											// while the confirmation dialog is open.
											if (clickIndex >= 0 && clickIndex < getDeviceList().size())
											{
												doProductDownload(new Integer[]{clickIndex});
											}
										}
									},
									null);
						}
					}
				});
			}
			
			StringBuilder builder = new StringBuilder();
			// State 0 shows the undone text and GetAuth. State 1 shows the done text and the
			// download label, but the button is hidden unless the sub vendor is a SEA vendor or
			// "Thai". Other states show undone, with the button disabled for unknown devices.
			switch (info.getCertificationState())
			{
			case 0:
				builder.append(getString(R.string.AuthUndone));
				actionButton.setEnabled(true);
				actionButton.setText(R.string.GetAuth);
				break;
			case 1:
				builder.append(getString(R.string.AuthDone));
				actionButton.setText(R.string.RecommendProductDownload);
				if (!SerialUtil.isSEAVendor(getSubVendor()) && !getSubVendor().equals("Thai"))
				{
					actionButton.setVisibility(View.GONE);
				}
				break;
			default:
				builder.append(getString(R.string.AuthUndone));
				if (info.isUnknownDevice())
				{
					actionButton.setEnabled(false);
				}
				else
				{
					actionButton.setEnabled(true);
				}
				actionButton.setText(R.string.GetAuth);
				break;
			}
			
			// The current device's row is drawn in white and tagged as current or last connected,
			// depending on the live camera connection. All other rows use grey (204, 204, 204).
			if (currentDeviceInfo != null && currentDeviceInfo.getOrgSerialNumber().equals(info.getOrgSerialNumber()))
			{
				CONNECTION_STATE state = LiteCamera.getConnectionState();
				if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI || state == CONNECTION_STATE.CONNECTION_STATE_USB)
				{
					builder.append(" / " + getString(R.string.CurrentConnectDevice));
				}
				else
				{
					builder.append(" / " + getString(R.string.LastConnectDevice));
				}
				titleView.setTextColor(Color.rgb(255, 255, 255));
				descriptionView.setTextColor(Color.rgb(255, 255, 255));
			}
			else
			{
				titleView.setTextColor(Color.rgb(204, 204, 204));
				descriptionView.setTextColor(Color.rgb(204, 204, 204));
			}
			
			descriptionView.setText(builder.toString());
			deviceListView.addView(mDeviceInfoViewArray[i]);
		}
		
		// The product menu is enabled for a certified current device. For an uncertified one it is
		// enabled only if that device is unknown.
		if (currentDeviceInfo != null)
		{
			if (currentDeviceInfo.getCertificationState() == 1)
			{
				findViewById(R.id.setting_product).setEnabled(true);
			}
			else
			{
				findViewById(R.id.setting_product).setEnabled(currentDeviceInfo.isUnknownDevice());
			}
		}
	}
	
	/**
	 * Marks the saved color filter row with its check icon and theme color: the hair color for
	 * running types 1 and 2, the skin color otherwise. All other rows are drawn plain white.
	 */
	private void loadColorFilter()
	{
		if (mColorFilter == null)
		{
			return;
		}
		
		int[] viewIds = {
				R.id.color_filter_none,
				R.id.color_filter_red,
				R.id.color_filter_green,
				R.id.color_filter_blue,
				R.id.color_filter_red_greeen,
				R.id.color_filter_red_blue,
				R.id.color_filter_green_blue,
		};
		// The preference stores the chosen row's view id itself. It defaults to the none row.
		int colorFilterId = LitePreference.getInt(this, "COLOR_FILTER", R.id.color_filter_none);
		
		for (int vid : viewIds)
		{
			View view = mColorFilter.findViewById(vid);
			View checkedIconView = view.findViewById(R.id.color_filter_checked_icon);
			TextView nameView = (TextView)view.findViewById(R.id.color_filter_name);
			
			if (colorFilterId == vid)
			{
				checkedIconView.setVisibility(View.VISIBLE);

				int runningType = ConnectActivity.getRunningType(this);
				
				int resId = R.color.color_skin;
				switch (runningType)
				{
					case 1:
					case 2:
						resId = R.color.color_hair;
						break;
					default:
						resId = R.color.color_skin;
						break;
				}
				
				int color = getResources().getColor(resId);
				nameView.setTextColor(color);
			}
			else
			{
				checkedIconView.setVisibility(View.GONE);
				nameView.setTextColor(Color.WHITE);
			}
		}
	}
	
	/**
	 * Saves the tapped row's view id, refreshes the checkmarks, and applies a matching translucent
	 * overlay through showColorFilter.
	 */
	public void onColorFilterClick(View v)
	{
		int viewId = v.getId();
		
		LitePreference.setInt(this, "COLOR_FILTER", viewId);
		
		loadColorFilter();
		
		// Every overlay uses alpha 10 out of 255, about 4% opacity. For example, red is argb(10,
		// 255, 0, 0), 0x0AFF0000. The none row leaves color at 0, which is fully transparent.
		int color = 0;
		switch (viewId)
		{
			case R.id.color_filter_none:
				break;
			case R.id.color_filter_red:
				color = Color.argb(10, 255, 0, 0);
				break;
			case R.id.color_filter_green:
				color = Color.argb(10, 0, 255, 0);
				break;
			case R.id.color_filter_blue:
				color = Color.argb(10, 0, 0, 255);
				break;
			case R.id.color_filter_red_greeen:
				color = Color.argb(10, 255, 255, 0);
				break;
			case R.id.color_filter_red_blue:
				color = Color.argb(10, 255, 0, 255);
				break;
			case R.id.color_filter_green_blue:
				color = Color.argb(10, 0, 255, 255);
				break;
		}
		showColorFilter(color);
	}

	/**
	 * True while a Wi-Fi scan is waiting for a reply. The scan result in getApList and the
	 * 10-second timeout in onClick both check it and clear it, so only the first of the two
	 * reports anything.
	 */
	private boolean mSearchWifi = false;
	/**
	 * The upload progress dialog and its inflated content view. The broadcast receiver writes the
	 * bars and the count text into mSendProgressView.
	 */
	private Dialog mSendProgressDialog = null;
	private View mSendProgressView = null;
	
	/**
	 * Upload counter shared between the background wait loop, the broadcast receiver, the Cancel
	 * button and onDestroy. A value above 0 means files are pending, 0 means done, and -1 means
	 * stopped or failed.
	 */
	private int mRemainSendCount = 0;
	private int mTotalSendCount = 0;
	private AsyncTask<Void, Void, Boolean> mSendAsyncTask =  null;
	
	public JSONArray mSendData = null;

	
	/**
	 * Uploads every user's skin diagnosis records through AWSMultiUploadService when the S3
	 * manager session counts as logged in. Otherwise it clears the Cognito cache and offers to
	 * open the Cognito login menu.
	 */
	private void sendToCognito()
	{
		if (checkS3ManagerLoginTime() == ConnectActivity.COGNITO_STATUS.COGNITO_STATUS_LOGGED_IN)
		{
			// Cancels any earlier upload task before starting another, so only one wait loop runs
			// at a time.
			if (mSendAsyncTask != null)
			{
				mSendAsyncTask.cancel(true);
				mSendAsyncTask = null;
			}

			mSendAsyncTask = new AsyncTask<Void, Void, Boolean>()
			{
				protected void onPreExecute()
				{
					// The counters are reset on the UI thread before doInBackground starts
					// counting.
					mRemainSendCount = 0;
					mTotalSendCount = 0;

					mSendProgressView = getLayoutInflater().inflate(R.layout.upload_progress, null);

					// The dialog cannot be cancelled by back or an outside tap, so the only way to
					// stop early is its Cancel button.
					mSendProgressDialog = new AlertDialog.Builder(getActivity())
							.setView(mSendProgressView)
							.setCancelable(false)
							.setNeutralButton(R.string.Cancel, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Setting -1 makes the wait loop exit and return false, which
									// onPostExecute reports as stopped.
									mRemainSendCount = -1;

									dismissSendProgressDialog();

									Intent i = new Intent(getActivity(), AWSMultiUploadService.class);
									stopService(i);
								}
							})
							.create();

					AramDialog.getInstance().showDialog(mSendProgressDialog);
				}

				@Override
				protected Boolean doInBackground(Void... args)
				{
					try
					{
						if (ConnectActivity.getS3Manager(getActivity()) != null)
						{
							// Gathers the skin diagnosis rows of every user into one array.
							mSendData = new JSONArray();

							JSONArray users = DBHelper.getUserList(getActivity());

							for (int i = 0; i < users.length(); i++)
							{
								JSONObject userInfo = users.getJSONObject(i);
								int userId = userInfo.getInt("user_id");
								JSONArray skinDiagList = DBHelper.getSkinDiagList(getActivity(), userId);
								for (int j = 0; j < skinDiagList.length(); j++)
								{
									JSONObject skinInfo = skinDiagList.getJSONObject(j);
									
									mSendData.put(skinInfo);
									
									// Each record adds 2 to both counters. Example: three users
									// with 2, 0 and 1 records give 3 records, so the remaining and
									// total counts both start at 6.
									mRemainSendCount += 2;
									mTotalSendCount += 2;
								}
							}

							Log.v("USER", "mSendData : " + mSendData.length());
							// With no records, the service is never started and false is returned.
							// onPostExecute then shows the no-data message, because the counter is
							// still 0 rather than -1.
							if (mSendData.length() > 0)
							{
								Intent i = new Intent(getActivity(), AWSMultiUploadService.class);
								startService(i);

								// progress is reported back through the broadcast receiver
								while (mRemainSendCount > 0)
								{
									// Sleeps between checks until the counter reaches 0 (all
									// reported by the service) or -1 (cancelled, failed or
									// destroyed). Only an exact 0 counts as success.
									sleep(100);
								}

								// A null return, from an exception or a missing S3 manager,
								// becomes the retry dialog in onPostExecute.
								if (mRemainSendCount == 0)
								{
									return true;
								}
								return false;
							}
							return false;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					dismissSendProgressDialog();

					AlertDialog alertDialog = null;

					// Null means retry. True means success, after empty customer folders are
					// pruned. False with the counter at -1 means stopped. Any other false means
					// there was no data to send, and the empty folders are pruned in that case
					// too.
					if (result == null)
					{
						alertDialog = new AlertDialog.Builder(getActivity())
								.setMessage(R.string.SendToAWSFailedRetry)
								.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Retrying re-enters the upload menu handler, which asks
										// for the export confirmation again.
										SettingActivity.this.onClick(findViewById(R.id.setting_upload_db));
									}
								})
								.create();
					}
					else if (result.booleanValue())
					{
						File file = new File(Define.USER_IMAGE_DIR);
						deleteCustomerFolderIfNotExistFile(file);

						alertDialog = new AlertDialog.Builder(getActivity())
								.setMessage(R.string.SendToAWSSuccessed)
								.setNeutralButton(R.string.OK, null)
								.create();
					}
					else if (mRemainSendCount == -1)
					{
						alertDialog = new AlertDialog.Builder(getActivity())
								.setMessage(R.string.SendToAWSStopped)
								.setNeutralButton(R.string.OK, null)
								.create();
					}
					else
					{
						File file = new File(Define.USER_IMAGE_DIR);
						deleteCustomerFolderIfNotExistFile(file);

						alertDialog = new AlertDialog.Builder(getActivity())
								.setMessage(R.string.NoDataSendToAWS)
								.setNeutralButton(R.string.OK, null)
								.create();
					}

					if (alertDialog != null)
					{
						AramDialog.getInstance().showDialog(alertDialog);
					}
				}
			};

			mSendAsyncTask.execute();
		}
		else
		{
			// Not logged in: clear cached Cognito state and offer to open the Cognito login menu.
			clearCognitoCache();

			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setMessage(R.string.Needed_login_cognito)
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							onMainMenuClick(R.id.main_menu_cognito, null);
						}
					})
					.setNegativeButton(R.string.No, null).create();

			AramDialog.getInstance().showDialog(dialog);
		}
	}
	
	/**
	 * Prunes depth-first: a subdirectory is removed once it is empty after its own children are
	 * pruned. Files are never deleted, and neither is the top directory. Example: for A/B/ (empty)
	 * and A/C/x.jpg, B is removed while C and A stay.
	 */
	private void deleteCustomerFolderIfNotExistFile(File dir)
	{
		if (dir != null && dir.exists())
		{
			for (File child : dir.listFiles())
			{
				if (child.isDirectory())
				{
					deleteCustomerFolderIfNotExistFile(child);
					
					// The emptiness check runs after the recursive call, so a folder that
					// contained only empty folders is removed too.
					if (child.listFiles().length == 0)
					{
						child.delete();
					}
				}
			}
		}
	}
	
	/**
	 * The null check makes repeated calls harmless. The Cancel button, the failure broadcast and
	 * onPostExecute can all arrive for the same upload.
	 */
	private void dismissSendProgressDialog()
	{
		if (mSendProgressDialog != null)
		{
			AramDialog.getInstance().dismissDialog();
			mSendProgressDialog = null;
		}
	}
	
	/**
	 * Fills the general panel: requests the camera's poweroff timer, themes the dropdown arrows,
	 * wires the three background pickers, and shows the language, sleep timer and current
	 * backgrounds.
	 */
	private void loadGeneralSetting()
	{
		if (mGeneral == null)
		{
			return;
		}

		// The camera's reply is handled in onMessageReceived, which stores the minutes and enables
		// the sleep timer field.
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if (camera != null)
		{
			camera.doGetVar("poweroff_timer");
		}
		
		// After a language change restarts this activity with this extra, the general panel is
		// forced visible.
		if (getIntent().getBooleanExtra("IS_RELOAD_FROM_LANGUAGE", false) == true)
		{
			mGeneral.setVisibility(View.VISIBLE);
		}

		int runningType = getRunningType(this);
		
		int arrowResId = R.drawable.dropdown_arrow_skin;
		switch (runningType)
		{
			case 1:
			case 2:
				arrowResId = R.drawable.dropdown_arrow_hair;
				break;
			default:
				arrowResId = R.drawable.dropdown_arrow_skin;
				break;
		}

		int[] dropdownResIds = {
				R.id.img_dropdown_language,
				R.id.img_dropdown_device_sleep_timer
		};
		for (int resId : dropdownResIds)
		{
			ImageView dropdownView = (ImageView)mGeneral.findViewById(resId);
			dropdownView.setImageResource(arrowResId);
		}
		
		// The tags 0, 1 and 2 are the background slot numbers that the click and long-press
		// listeners pass to LitePreference.getBackground and setBackground.
		View skinImageView = mGeneral.findViewById(R.id.img_background_skin);
		if (skinImageView != null)
		{
			skinImageView.setTag(0);
			skinImageView.setOnClickListener(mBgClickListener);
			skinImageView.setOnLongClickListener(mBgLongClickListener);
		}
		
		View hair2ImageView = mGeneral.findViewById(R.id.img_background_hair202);
		if (hair2ImageView != null)
		{
			hair2ImageView.setTag(1);
			hair2ImageView.setOnClickListener(mBgClickListener);
			hair2ImageView.setOnLongClickListener(mBgLongClickListener);
		}
		
		View	hair3ImageView = mGeneral.findViewById(R.id.img_background_hair203);
		if (hair3ImageView != null)
		{
			hair3ImageView.setTag(2);
			hair3ImageView.setOnClickListener(mBgClickListener);
			hair3ImageView.setOnLongClickListener(mBgLongClickListener);
		}
		
		updateLanguageSetting();
		updateDeviceSleepTimeSetting();
		
		updateHomeWindowBackgroundSetting(R.id.img_background_skin);
		updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
		updateHomeWindowBackgroundSetting(R.id.img_background_hair203);
	}
	
	/**
	 * Opens the gallery for a background image. The tag picks the request code, so
	 * onActivityResult knows which slot to fill.
	 */
	private View.OnClickListener mBgClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int runningType = (Integer)v.getTag();
			
			int requestCode = SELECT_PHOTO_SKIN;
			
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			
			switch (runningType)
			{
				case 0:
					requestCode = SELECT_PHOTO_SKIN;
					break;
				case 1:
					requestCode = SELECT_PHOTO_HAIR202;
					break;
				case 2:
					requestCode = SELECT_PHOTO_HAIR203;
					break;
			}
			
			startActivityForResult(intent, requestCode);
		}
	};
	
	/**
	 * Offers Delete only when the slot has a stored background. Deleting clears the preference and
	 * redraws that slot with its default image.
	 */
	private View.OnLongClickListener mBgLongClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			final int runningType = (Integer)v.getTag();
			String backgroundUri = LitePreference.getBackground(SettingActivity.this, runningType);
			
			if (backgroundUri == null)
			{
				return false;
			}
			
			Utils.showSelectDialog(SettingActivity.this, new String[]{getString(R.string.Delete)},
					new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							LitePreference.setBackground(SettingActivity.this, runningType, null);
							switch (runningType)
							{
								case 0:
									updateHomeWindowBackgroundSetting(R.id.img_background_skin);
									break;
								case 1:
									updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
									break;
								case 2:
									updateHomeWindowBackgroundSetting(R.id.img_background_hair203);
									break;
							}
						}
					});
			
			return false;
		}
	};
	
	/**
	 * View id of the product image whose gallery pick is in progress. onActivityResult matches it
	 * for request code 0 and resets it to -1 after every result.
	 */
	private int mLastProduct = -1;
	
	/**
	 * Indexes 0 to 8 follow the same order as the language picker in onClick. Any other stored
	 * value leaves the label as the layout set it.
	 */
	private void updateLanguageSetting()
	{
		int languageIndex = LitePreference.getInt(this, "LANGUAGE", 0);
		
		TextView languageNameView = (TextView) mGeneral.findViewById(R.id.setting_language);

		switch (languageIndex)
		{
		case 0:
			languageNameView.setText(R.string.English);
			break;
		case 1:
			languageNameView.setText(R.string.Korean);
			break;
		case 2:
			languageNameView.setText(R.string.Thai);
			break;
		case 3:
			languageNameView.setText(R.string.EnglishSEA);
			break;
		case 4:
			languageNameView.setText(R.string.SimplifiedChineseSEA);
			break;
		case 5:
			languageNameView.setText(R.string.EnglishANZ);
			break;
		case 6:
			languageNameView.setText(R.string.Indonesia);
			break;
		case 7:
			languageNameView.setText(R.string.BahasaMalaysia);
			break;
		case 8:
			languageNameView.setText(R.string.Vietnam);
			break;
		}
	}
	
	/**
	 * Shows the stored sleep time, 20 minutes by default, but disabled and unclickable. The field
	 * becomes active only when the camera reports its timer.
	 */
	private void updateDeviceSleepTimeSetting()
	{
		int minutes = LitePreference.getInt(this, "DEVICE_SLEEP", 20);
		
		TextView sleepTimeView = (TextView)mGeneral.findViewById(R.id.setting_device_sleep_timer);
		
		// 0 means always on. Values under 60 are shown in minutes, and anything longer in whole
		// hours by integer division: 90 gives "1 Hour" and 120 gives "2 Hours".
		if (minutes == 0)
		{
			sleepTimeView.setText(getString(R.string.AlwaysOn));
		}
		else if (minutes < 60)
		{
			sleepTimeView.setText(minutes + " " + getString(R.string.Minutes));
		}
		else
		{
			int hour = minutes / 60;
			if (hour == 1)
			{
				sleepTimeView.setText(hour + " " + getString(R.string.Hour));
			}
			else
			{
				sleepTimeView.setText(hour + " " + getString(R.string.Hours));
			}
		}
		sleepTimeView.setEnabled(false);
		sleepTimeView.setClickable(false);
	}
	
	/**
	 * Draws one home background thumbnail. View ids map to slots 0, 1 and 2, and any other id
	 * returns without drawing. A slot with no stored URI falls back to a built-in drawable.
	 */
	private void updateHomeWindowBackgroundSetting(int imgViewId)
	{
		ImageView imageView = (ImageView)mGeneral.findViewById(imgViewId);
		
		if (imageView == null)
		{
			return;
		}
		Log.v("LO", "imgViewId : " + imgViewId);
		
		String fileName = null;
		
		switch (imgViewId)
		{
		case R.id.img_background_skin:
			fileName = LitePreference.getBackground(this, 0);
			break;
		case R.id.img_background_hair202:
			fileName = LitePreference.getBackground(this, 1);
			break;
		case R.id.img_background_hair203:
			fileName = LitePreference.getBackground(this, 2);
			break;
		default:
			return;
		}
		
		// With no stored image, skin always uses home_bg. The two hair slots use home_bg_hair on
		// phones and home_hair otherwise.
		if (fileName == null)
		{
			Log.i(TAG, "image file is null -> load default images");
			
			int resId = R.drawable.home_bg_hair;
			
			switch (imgViewId)
			{
				case R.id.img_background_skin:
					LitePreference.getBackground(this, 0);
					
					isPhone();
					resId = R.drawable.home_bg;
					imageView.setImageResource(resId);
					break;
				case R.id.img_background_hair202:
					LitePreference.getBackground(this, 1);
					
					if (isPhone())
					{
						resId = R.drawable.home_bg_hair;
					}
					else
					{
						resId = R.drawable.home_hair;
					}
					
					imageView.setImageResource(resId);
					break;
				case R.id.img_background_hair203:
					LitePreference.getBackground(this, 2);
					
					if (isPhone())
					{
						resId = R.drawable.home_bg_hair;
					}
					else
					{
						resId = R.drawable.home_hair;
					}

					imageView.setImageResource(resId);
					break;
			}

		}
		else
		{
			// The stored string is a URI: a file URI for the skin slot and the picker's own URI
			// for the hair slots, as set in onActivityResult.
			imageView.setImageBitmap(getBitmapFromUri(fileName));
		}
	}
	
	
	/**
	 * Row = running type: 0 is skin (9 items), 1 is hair202 (7), 2 is hair203 (4). Column = the
	 * analysis index passed to getUseAnalysis and setUseAnalysis. Reordering ids here changes
	 * which stored flag each checkbox controls.
	 */
	private int[][] mAnalysisMenus = {
			{
					R.id.check_hydration,
					R.id.check_sebum,
					R.id.check_pore,
					R.id.check_melanin,
					R.id.check_radiance,
					R.id.check_elasticity,
					R.id.check_wrinkle,
					R.id.check_acne,
					R.id.check_sensitivity,
			},
			{
					R.id.check_hair_loss_status_202,
					R.id.check_scalp_status_202,
					R.id.check_hair_density_202,
					R.id.check_keratin_of_scalp_202,
					R.id.check_exposure_of_scalps_vessel_202,
					R.id.check_hair_thickness_202,
					R.id.check_hair_pore_status_202
			},
			{
					R.id.check_hair_loss_status_203,
					R.id.check_hair_pore_status_203,
					R.id.check_hair_thickness_203,
					R.id.check_cuticle_status_203,
			},
	};
	
	/**
	 * Saves a diagnosis checkbox change, but refuses to clear the last enabled item of its running
	 * type.
	 */
	private CompoundButton.OnCheckedChangeListener mAnalysisListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			buttonView.playSoundEffect(0);
			// The row comes from the tag set in loadAnalysisSetting.
			int runningType = (Integer) buttonView.getTag();

			for (int j = 0; j < mAnalysisMenus[runningType].length; j++) {
				if (buttonView.getId() != mAnalysisMenus[runningType][j]) {
					continue;
				}
				// The count reads the stored flags before this change is saved, so it still
				// includes the box being unchecked.
				if (!isChecked) {
					int[] ids = mAnalysisMenus[runningType];

					int count = 0;
					for (int i = 0; i < ids.length; i++) {
						if (LitePreference.getUseAnalysis(SettingActivity.this, runningType, i)) {
							count++;
						}
					}

					// Example: on skin with only hydration enabled the count is 1, so the box is
					// re-checked and nothing is saved. Re-checking fires this listener again with
					// true, which stores true.
					Log.v("CC", "count : " + count);
					// at least one analysis menu must stay selected
					if (count == 1) {
						Toast.makeText(SettingActivity.this, R.string.SelectMenuWarning, Toast.LENGTH_SHORT).show();
						buttonView.setChecked(true);
						break;
					}
				}
				LitePreference.setUseAnalysis(SettingActivity.this, runningType, j, isChecked);
				break;
			}
		}
	};

	/**
	 * Fills the diagnosis panel: themed checkboxes for all three running types, the skin type and
	 * auto-analysis toggles, and the algorithm or compare choice. It runs only while the panel is
	 * visible.
	 */
	private void loadAnalysisSetting()
	{
		if (mAnalysis == null || !(mAnalysis.getVisibility() == View.VISIBLE))
		{
			return;
		}

		int runningType = getRunningType(this);

		int checkResId = R.drawable.btn_checkbox;
		int radioResId = R.drawable.btn_radio;
		switch (runningType)
		{
			case 1:
			case 2:
				checkResId = R.drawable.btn_checkbox_hair;
				radioResId = R.drawable.btn_radio_hair;
				break;
			default:
				checkResId = R.drawable.btn_checkbox;
				radioResId = R.drawable.btn_radio;
				break;
		}
		
		int skinType = LitePreference.getInt(this, "SKIN_TYPE", 0);
		toggleSkinType(skinType);

		for (int type = 0; type < mAnalysisMenus.length; type++)
		{
			for (int i = 0; i < mAnalysisMenus[type].length; i++)
			{
				// Every row is wired, not just the active running type's. The tag carries the row
				// index for the shared listener.
				CheckBox checkbox = (CheckBox) mAnalysis.findViewById(mAnalysisMenus[type][i]);
				checkbox.setButtonDrawable(checkResId);
				checkbox.setTag(type);
				checkbox.setChecked(LitePreference.getUseAnalysis(this, type, i));
				checkbox.setOnCheckedChangeListener(mAnalysisListener);
			}
		}

		RadioGroup radioGroup = (RadioGroup) mAnalysis.findViewById(R.id.group_analysis_mode);
		RadioButton algorithm = (RadioButton) radioGroup.findViewById(R.id.radio_algorithm);
		algorithm.setButtonDrawable(radioResId);

		RadioButton compare = (RadioButton) radioGroup.findViewById(R.id.radio_compare);
		compare.setButtonDrawable(radioResId);

		// Compare mode is the default when the algorithm flag was never saved.
		boolean useAlgorithm = LitePreference.getBoolean(this, "USE_ALGORITHM", false);
		if (useAlgorithm)
		{
			radioGroup.check(R.id.radio_algorithm);
		}
		else
		{
			radioGroup.check(R.id.radio_compare);
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				group.playSoundEffect(0);
				switch (checkedId)
				{
					case R.id.radio_algorithm:
						LitePreference.setBoolean(SettingActivity.this, "USE_ALGORITHM", true);
						break;
					case R.id.radio_compare:
						LitePreference.setBoolean(SettingActivity.this, "USE_ALGORITHM", false);
						break;
				}
			}
		});

		// Auto analysis defaults to off.
		boolean isOn = LitePreference.getBoolean(this, "USE_AUTO_ANALYSIS", false);
		toggleAutoAnalysis(isOn);
		
		View checkSensitivity = mAnalysis.findViewById(R.id.check_sensitivity);
		
		// The sensitivity item is hidden when the sub vendor is "China" and shown for every other
		// vendor.
		if (getSubVendor().equals("China"))
		{
			checkSensitivity.setVisibility(View.GONE);
		}
		else
		{
			checkSensitivity.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the stored skin type without saving it again.
	 */
	private void toggleSkinType(int skinType)
	{
		toggleSkinType(skinType, false);
	}
	
	/**
	 * Skin type 1 highlights the european label and uses the right-hand toggle image. Any other
	 * value highlights asian on the left. The selected label is white and the other grey.
	 */
	private void toggleSkinType(int skinType, boolean isSave)
	{
		if (isSave)
		{
			LitePreference.setInt(this, "SKIN_TYPE", skinType);
		}
		
		getRunningType(this);
		
		int leftResId = R.drawable.toggle_left_on_skin;
		int rightResId = R.drawable.toggle_right_on_skin;
		
		View skinTypeToggle = mAnalysis.findViewById(R.id.toggle_skin_type);
		skinTypeToggle.setBackgroundResource(leftResId);
		TextView asian = (TextView) mAnalysis.findViewById(R.id.setting_skin_type_asian);
		TextView european = (TextView) mAnalysis.findViewById(R.id.setting_skin_type_european);

		if (skinType == 1)
		{
			asian.setTextColor(Color.rgb(204, 204, 204));
			european.setTextColor(Color.rgb(255, 255, 255));
			skinTypeToggle.setBackgroundResource(rightResId);
		}
		else
		{
			asian.setTextColor(Color.rgb(255, 255, 255));
			european.setTextColor(Color.rgb(204, 204, 204));
			skinTypeToggle.setBackgroundResource(leftResId);
		}
	}
	
	private void toggleAutoAnalysis(boolean isOn)
	{
		toggleAutoAnalysis(isOn, false);
	}
	

	/**
	 * On selects the left toggle image and off the right. The same two drawables are used whatever
	 * the running type.
	 */
	private void toggleAutoAnalysis(boolean isOn, boolean isSave)
	{
		if (isSave)
		{
			LitePreference.setBoolean(this, "USE_AUTO_ANALYSIS", isOn);
		}
		
		getRunningType(this);
		
		int leftResId = R.drawable.toggle_left_on_skin;
		int rightResId = R.drawable.toggle_right_on_skin;
		
		View autoAnalysisToggle = mAnalysis.findViewById(R.id.toggle_auto_analysis);
		autoAnalysisToggle.setBackgroundResource(leftResId);
		TextView on = (TextView) mAnalysis.findViewById(R.id.setting_auto_on);
		TextView off = (TextView) mAnalysis.findViewById(R.id.setting_auto_off);

		if (isOn)
		{
			on.setTextColor(Color.rgb(255, 255, 255));
			off.setTextColor(Color.rgb(204, 204, 204));
			autoAnalysisToggle.setBackgroundResource(leftResId);
		}
		else
		{
			on.setTextColor(Color.rgb(204, 204, 204));
			off.setTextColor(Color.rgb(255, 255, 255));
			autoAnalysisToggle.setBackgroundResource(rightResId);
		}
	}
	
	private void toggleAutoDownload(boolean isOn)
	{
		toggleAutoDownload(isOn, false);
	}
	

	/**
	 * Works like toggleAutoAnalysis, but on the device activation panel's views, so
	 * mDeviceActivation must be non-null.
	 */
	private void toggleAutoDownload(boolean isOn, boolean isSave)
	{
		if (isSave)
		{
			LitePreference.setBoolean(this, "AUTO_DOWNLOAD", isOn);
		}
		
		getRunningType(this);
		
		int leftResId = R.drawable.toggle_left_on_skin;
		int rightResId = R.drawable.toggle_right_on_skin;
		
		View autoDownloadToggle = mDeviceActivation.findViewById(R.id.toggle_auto_download);
		autoDownloadToggle.setBackgroundResource(leftResId);
		TextView on = (TextView) mDeviceActivation.findViewById(R.id.setting_auto_download_on);
		TextView off = (TextView) mDeviceActivation.findViewById(R.id.setting_auto_download_off);

		if (isOn)
		{
			on.setTextColor(Color.rgb(255, 255, 255));
			off.setTextColor(Color.rgb(204, 204, 204));
			autoDownloadToggle.setBackgroundResource(leftResId);
		}
		else
		{
			on.setTextColor(Color.rgb(204, 204, 204));
			off.setTextColor(Color.rgb(255, 255, 255));
			autoDownloadToggle.setBackgroundResource(rightResId);
		}
	}

	/**
	 * Fills the about panel: version text, the themed auto-update checkbox, and a cleared
	 * update-info line. It runs only while the panel is visible.
	 */
	private void loadAboutSetting()
	{
		if (mAbout == null || !(mAbout.getVisibility() == View.VISIBLE))
		{
			return;
		}
		TextView checkUpdate = (TextView) mAbout.findViewById(R.id.setting_check_update);
		if (checkUpdate != null)
		{
			String checkUpdatesText = getString(R.string.CheckUpdates);
			checkUpdate.setText(checkUpdatesText);
		}

		TextView versionView = (TextView) mAbout.findViewById(R.id.txt_version);
		if (versionView != null)
		{
			try
			{
				String packageName = getPackageName();
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
				String versionString = packageInfo.versionName;
				// updateVersion at the end replaces this "V"-prefixed text with
				// getApplicationVersionString().
				versionView.setText("V" + versionString);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		// Running type 3 gets the inactive checkbox drawable, 1 and 2 the hair one, and everything
		// else the skin one.
		int runningType = getRunningType(this);

		int resId = R.drawable.btn_checkbox;
		switch (runningType)
		{
			case 1:
			case 2:
				resId = R.drawable.btn_checkbox_hair;
				break;
			case 3:
				resId = R.drawable.btn_checkbox_inactive;
				break;
			default:
				resId = R.drawable.btn_checkbox;
				break;
		}

		CheckBox checkBox = (CheckBox) mAbout.findViewById(R.id.check_automatic_update);

		checkBox.setButtonDrawable(resId);
		// Auto-update defaults to on. It is saved on click rather than on check change, so only
		// user taps store it.
		checkBox.setChecked(LitePreference.getBoolean(this, "AUTO_UPDATE", true));
		checkBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox checkBox = (CheckBox) v;
				LitePreference.setBoolean(SettingActivity.this, "AUTO_UPDATE", checkBox.isChecked());
			}
		});

		TextView txtVersionInfo = (TextView) mAbout.findViewById(R.id.txt_version_info);
		if (txtVersionInfo != null)
		{
			// Stays empty until a message 1000 result reaches updateCheckUpdateButton.
			txtVersionInfo.setText("");
		}

		updateVersion();
	}
	
	/**
	 * Phone layouts only: adds a header with a title and a close button to every panel that has a
	 * sub-head container.
	 */
	private void init()
	{
		if (!isPhone())
		{
			return;
		}
		
		// The panel order here only pairs each panel with its title, and the titles come from
		// string resources.
		Object[][] views = new Object[][]
				{
						{ mGeneral, 		getString(R.string.GeneralSettings) },
						{ mAnalysis, 		getString(R.string.DiagnosisSettings) },
						{ mProduct,			getString(R.string.RecommendProduct) },
						{ mDeviceActivation,getString(R.string.DeviceActivation) },
						{ mAbout, 			getString(R.string.About) },
						{ mColorFilter, 	getString(R.string.ScreenColorFilter) }
				};
		
		for (Object[] v : views)
		{
			View view = (View)v[0];
			String name = (String)v[1];
			// The close button goes through onMainClick, whose btn_close branch hides whichever
			// panel is visible.
			ViewGroup subHeadContainer = (ViewGroup) view.findViewById(R.id.setting_sub_head);
			if (subHeadContainer != null)
			{
				View subHead = getLayoutInflater().inflate(R.layout.setting_head, null);
				TextView subTitle = (TextView) subHead.findViewById(R.id.setting_sub_title);
				View subCloseButton = subHead.findViewById(R.id.btn_close);
				subCloseButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onMainClick(v);
					}
				});
				subTitle.setText(name);
				subHead.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				subHeadContainer.addView(subHead);
			}
		}
	}
	
	/**
	 * Records the visible panel in START_MODE (0 general, 1 analysis, 2 device activation, 3
	 * about) for the next initView. If the product panel, the color filter panel or no panel is
	 * showing, the extra is left as it was.
	 */
	public  void setPrevMode()
	{
		Intent newIntent = getIntent();
		
		if (mGeneral.getVisibility() == View.VISIBLE)
		{
			newIntent.putExtra("START_MODE",0);
		}
		else if (mAnalysis.getVisibility() == View.VISIBLE)
		{
			newIntent.putExtra("START_MODE",1);				
		}
		else if (mDeviceActivation.getVisibility() == View.VISIBLE)
		{
			newIntent.putExtra("START_MODE",2);
		}
		else if (mAbout.getVisibility() == View.VISIBLE)
		{
			newIntent.putExtra("START_MODE",3);			
		}
		// Writing the intent back keeps the extra for initView, which reads it and removes it.
		setIntent(newIntent);
	}
	
	/**
	 * Builds the layout, installs the message handler and registers the upload receiver. The
	 * upload layout is hidden once at the end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		self = this;
		super.onCreate(savedInstanceState);
		
		// initView must run before anything else here, because it assigns the panel fields that
		// the handler and receiver use.
		initView();
		setHandler(new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// Device status change: running type 0 for a certified current device, 3
					// otherwise or with no device. The screen is then rebuilt with the open panel
					// kept.
					case 2000:
						Log.i(TAG, "MSG_DEVICE_STATUS_CHANGED");
						CONNECTION_STATE status = LiteCamera.getConnectionState();
						DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
						
						Log.v("MSG", "state : " + status + ", getWifiName() : " + getWifiName() + ", info : " + info);
						
						if (info != null)
						{
							if (info.getCertificationState() == 1)
							{
								setPrevMode();
								setRunningType(0);
								Log.v("CONNN", "call initView COMPLETE 3");
								initView();
							}
							else
							{
								setPrevMode();
								
								setRunningType(3);
								Log.v("CONNN", "call initView COMPLETE 4");
								initView();
							}
						}
						else
						{
							setPrevMode();
							setRunningType(3);
							Log.v("CONNN", "call initView COMPLETE 5");
							initView();
						}
						break;
					// Product download result: a null obj means there is no recommended product;
					// otherwise obj is the Boolean success flag.
					case 1003:
						if (msg.obj == null)
						{
							Utils.showMessageDialog(SettingActivity.this, getResources().getString(R.string.NotExistRecommendProduct));
						}
						else
						{
							Boolean downloaded = (Boolean)msg.obj;
							Utils.showMessageDialog(SettingActivity.this, getResources().getString(!downloaded ? R.string.RecommendProductDownloadFailed : R.string.ProductDownloadCompleteMessage));
						}
						break;
					// Certification result: a null obj means the connection failed and the screen
					// drops to running type 3. Otherwise running type becomes 0, the screen is
					// rebuilt, and the done dialog is shown.
					case 1001:
						if (msg.obj == null)
						{
							setPrevMode();
							setRunningType(3);
							Log.v("CONNN", "call initView COMPLETE 1");
							initView();
							Utils.showMessageDialog(getActivity(), getString(R.string.ConnectionFail));
						}
						else
						{
							setPrevMode();
							DeviceInfo prevInfo = LitePreference.getCurrentDevice(getActivity());
							
							setRunningType(0);
							Log.v("CONNN", "call initView COMPLETE 2");
							initView();
							Utils.showMessageDialog(getActivity(), getString(R.string.AuthDone), getString(R.string.OK), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// After the done dialog, the privacy manual opens only if
									// IS_MANUAL_OK was never set.
									boolean isChecked = LitePreference.getBoolean(getActivity(), "IS_MANUAL_OK", false);
									if (isChecked == false)
									{
										showPrivacyManual();
									}
								}
							});
						}
						break;
					// Update check result: a null obj means the connection failed; otherwise obj
					// tells whether an update exists.
					case 1000:
						if (msg.obj == null)
						{
							Toast.makeText(SettingActivity.this, R.string.ConnectionFail, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Boolean auto = (Boolean)msg.obj;
							updateCheckUpdateButton(auto);
						}
						break;
				}
			}
		});
		
		// Turns upload service broadcasts into progress: file results move the overall bar and the
		// count, byte progress moves the per-file bar, and a failure ends the upload.
		mBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if ("ACTION_COGNITO_FILE_RESULT".equals(intent.getAction()))
				{
					Bundle bundle = intent.getExtras();
					
					TransferState state = (TransferState)bundle.get("STATE");
					// The service reports the remaining and total counts directly. A COUNT of 0 is
					// what lets the wait loop in sendToCognito succeed.
					mRemainSendCount = intent.getIntExtra("COUNT", 0);
					mTotalSendCount = intent.getIntExtra("TOTAL", 0);

					Log.v("CNT", "broadcast, state : " + state + ", mRemainSendCount : " + mRemainSendCount);
					ProgressBar bar = (ProgressBar) mSendProgressView.findViewById(R.id.total);
					bar.setMax(mTotalSendCount);
					
					// Example: total 6 and remaining 2 give progress 4, shown as "4/6".
					int progress = mTotalSendCount - mRemainSendCount;
					bar.setProgress(progress);
					
					TextView count = (TextView) mSendProgressView.findViewById(R.id.count);
					String cnt = progress + "/" + mTotalSendCount;

					Log.v("CNT", "cnt : " + cnt);
					
					count.setText(cnt);
				}
				else if ("ACTION_COGNITO_PROGRESS_CHANGED".equals(intent.getAction()))
				{
					// Per-file transfer progress, shown on the second bar.
					int percent = intent.getIntExtra("CURRENT", 0);
					int max = intent.getIntExtra("TOTAL", 0);
					
					Log.v("USER", "byteCurrent : " + percent + ", byteTotal : " + max);

					ProgressBar total = (ProgressBar) mSendProgressView.findViewById(R.id.current);
					total.setMax(max);

					total.setProgress(percent);
				}
				else if ("ACTION_COGNITO_FILE_FAILED".equals(intent.getAction()))
				{
					// -1 ends the wait loop with false, and onPostExecute then shows the stopped
					// message.
					mRemainSendCount = -1;
					dismissSendProgressDialog();
				}
			}
		};
		
		// Only these three actions are delivered to the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_COGNITO_FILE_FAILED");
		filter.addAction("ACTION_COGNITO_FILE_RESULT");
		filter.addAction("ACTION_COGNITO_PROGRESS_CHANGED");
		
		registerReceiver(mBroadcastReceiver, filter);

		// Hidden once, on the layout that the first initView inflated.
		View currentView = findViewById(R.id.aws_upload_db_layout);
		
		currentView.setVisibility(View.GONE);
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// No result broadcast can arrive after this, so any upload wait is ended here.
		mRemainSendCount = -1;
		// cancel(false) does not interrupt the task. The wait loop still ends because of the -1,
		// and since the task is cancelled, onPostExecute is skipped.
		if (mSendAsyncTask != null)
			mSendAsyncTask.cancel(false);
	}
	
	/**
	 * On phones, back first closes the sliding menu, then closes whichever panel is open.
	 * Otherwise it finishes when started with FROM_DINO, or goes to the home menu.
	 */
	@Override
	public void onBackPressed()
	{
		if (isPhone())
		{
			if (backUsedFromSlidingMenu())
			{
				return;
			}
			
			if (mGeneral.getVisibility() == View.VISIBLE)
			{
				showItemView(mGeneral, false, null);
				return;
			}
			else if (mAnalysis.getVisibility() == View.VISIBLE)
			{
				showItemView(mAnalysis, false, null);
				return;
			}
			else if (mProduct.getVisibility() == View.VISIBLE)
			{
				showItemView(mProduct, false, null);
				return;
			}
			else if (mDeviceActivation.getVisibility() == View.VISIBLE)
			{
				// Closing device activation also clears the Wi-Fi search list, which lives in the
				// general panel.
				showItemView(mDeviceActivation, false, null);
				
				LinearLayout wifiList = (LinearLayout)mGeneral.findViewById(R.id.setting_wifi_searched_list);
				wifiList.removeAllViews();
				return;
			}
			else if (mAbout.getVisibility() == View.VISIBLE)
			{
				showItemView(mAbout, false, null);
				return;
			}
			else if (mColorFilter.getVisibility() == View.VISIBLE)
			{
				showItemView(mColorFilter, false, null);
				return;
			}
		}
		
		if (getIntent().getBooleanExtra("FROM_DINO", false))
		{
			finish();
		}
		else
		{
			onMainMenuClick(getMainMenuView().findViewById(R.id.main_menu_home));
		}
	}
	
	/**
	 * Returns the connected SSID only when Wi-Fi is enabled and reports a positive link speed;
	 * otherwise null. Only the status log uses it.
	 */
	private String getWifiName()
	{
		WifiManager m = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
		if (m != null && m.isWifiEnabled())
		{
			WifiInfo wifiInfo = m.getConnectionInfo();
			if (wifiInfo.getLinkSpeed() > 0)
			{
				return wifiInfo.getSSID();
			}
		}
		
		return null;
	}
	
	/**
	 * Rebuilds the entire screen from scratch and reapplies vendor, certification, running type
	 * and device model rules. It then reopens the panel named by START_MODE, or on tablets a
	 * default panel.
	 */
	protected void initView()
	{
		// A new content view replaces every view, so listeners and state set on the old views are
		// lost. The panel fields are therefore reassigned below.
		setContentView(R.layout.setting_activity);
		
		DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
		
		View v = findViewById(R.id.privacy_manual_all_time_layout);
		v.setVisibility(View.GONE);
		
		View wifiView = findViewById(R.id.view_wifi_combo);
		wifiView.setVisibility(View.VISIBLE);
		
		if (info != null)
		{
			if (info.getCertificationState() == 1)
			{
				Log.v("VEN", "sub vendor :" + info.getSubVendor() + ", info : " + info);
				// The privacy entry shows only for certified devices whose sub vendor is Korea,
				// Thai or a SEA vendor. Korea also hides the Wi-Fi combo view.
				if ("Korea".equals(info.getSubVendor()) || "Thai".equals(info.getSubVendor()) || SerialUtil.isSEAVendor(info.getSubVendor()))
				{
					v.setVisibility(View.VISIBLE);
				}
				
				if ("Korea".equals(info.getSubVendor()))
				{
					wifiView.setVisibility(View.GONE);
				}
			}
		}
		
		Intent i = getIntent();
		// The extra is removed right after reading, so a later initView without setPrevMode does
		// not reopen the same panel.
		int startMode = i.getIntExtra("START_MODE", -1);
		i.removeExtra("START_MODE");
		
		int runningType = getRunningType(getActivity());
		
		Log.v("CONNN", "initVIew, runningType : " + runningType);
		if (!isPhone())
		{
			findViewById(R.id.main_menu_settings).setSelected(true);
		}

		// Started with FROM_DINO, the main menu bar is hidden.
		if(getIntent().getBooleanExtra("FROM_DINO",false))
		{
			View mainMenu = findViewById(R.id.main_menus);
			if(mainMenu!=null)
				mainMenu.setVisibility(View.GONE);
		}
		
		// Panel lookups must come before init(), which adds headers to these views.
		mGeneral = findViewById(R.id.setting_general_layout);
		mAnalysis = findViewById(R.id.setting_analysis_layout);
		mProduct = findViewById(R.id.setting_product_layout);
		mDeviceActivation = findViewById(R.id.setting_device_activation_layout);
		mAbout = findViewById(R.id.setting_about_layout);
		mColorFilter = findViewById(R.id.setting_color_filter_layout);
		
		init();
		
		Log.i(TAG, "initView-1");
		if (info != null)
		{
			Log.i(TAG, "info.getSubVendor():" + info.getSubVendor());
			// The product menu is visible for SEA vendors (judged by the device's sub vendor) or
			// when getSubVendor() is "Thai".
			if (SerialUtil.isSEAVendor(info.getSubVendor()) || getSubVendor().equals("Thai"))
			{
				findViewById(R.id.setting_product).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.setting_product).setVisibility(View.GONE);
			}
		
			View privacyV = mGeneral.findViewById(R.id.privacy_manual_all_time_layout);
			
			if (privacyV != null)
			{
				if ("Korea".equals(info.getSubVendor()) || "Thai".equals(info.getSubVendor()) || SerialUtil.isSEAVendor(info.getSubVendor()))
				{
					privacyV.setVisibility(View.VISIBLE);
				}
				else
				{
					privacyV.setVisibility(View.GONE);
				}
			}
		}
		
		// Running type 3 disables the general, analysis and product menus and also hides the
		// product menu.
		if (runningType != 3)
		{
			findViewById(R.id.setting_general).setEnabled(true);
			findViewById(R.id.setting_analysis).setEnabled(true);
			findViewById(R.id.setting_product).setEnabled(true);
		}
		else
		{
			findViewById(R.id.setting_general).setEnabled(false);
			findViewById(R.id.setting_analysis).setEnabled(false);
			findViewById(R.id.setting_product).setEnabled(false);
			findViewById(R.id.setting_product).setVisibility(View.GONE);
		}
		
		// The three product sections start hidden and are shown by model below. An unknown model
		// or no device leaves all three hidden.
		View productSkin = mProduct.findViewById( R.id.product_skin);
		View productHair2 = mProduct.findViewById(R.id.product_hair2);
		View productHair3 = mProduct.findViewById(R.id.product_hair3);

		productSkin.setVisibility(View.GONE);
		productHair2.setVisibility(View.GONE);
		productHair3.setVisibility(View.GONE);
		
		DeviceInfo deviceInfo = LitePreference.getCurrentDevice(this);
		
		// The product menu enable rule is the same one updateDeviceList applies.
		if (deviceInfo != null)
		{
			if (deviceInfo.getCertificationState() == 1)
			{
				findViewById(R.id.setting_product).setEnabled(true);
			}
			else
			{
				findViewById(R.id.setting_product).setEnabled(deviceInfo.isUnknownDevice());
			}
			
			// FULL shows skin and both hair sections; SKIN only skin; HAIR both hair202 and
			// hair203; HAIR2 and HAIR3 one each.
			switch (deviceInfo.getModelType())
			{
				case FULL:
					productSkin.setVisibility(View.VISIBLE);
					productHair2.setVisibility(View.VISIBLE);
					productHair3.setVisibility(View.VISIBLE);
					break;
				case SKIN:
					productSkin.setVisibility(View.VISIBLE);
					productHair2.setVisibility(View.GONE);
					productHair3.setVisibility(View.GONE);
					break;
				case HAIR:
					productSkin.setVisibility(View.GONE);
					productHair2.setVisibility(View.VISIBLE);
					productHair3.setVisibility(View.VISIBLE);
					break;
				case HAIR2:
					productSkin.setVisibility(View.GONE);
					productHair2.setVisibility(View.VISIBLE);
					productHair3.setVisibility(View.GONE);
					break;
				case HAIR3:
					productSkin.setVisibility(View.GONE);
					productHair2.setVisibility(View.GONE);
					productHair3.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
		
		Log.v("CONNN", "on initView, startMode : " + startMode);
		
		// Reopening goes through onClick so the panel is shown and loaded. In running type 3 only
		// device activation is reachable, whatever mode was saved.
		if (startMode >= 0)
		{
			if (runningType == 3)
			{
				onClick(findViewById(R.id.setting_device_activation));
			}
			else
			{
				switch(startMode)
				{
					case 0:
						onClick(findViewById(R.id.setting_general));
						break;
					case 1:
						onClick(findViewById(R.id.setting_analysis));
						break;
					case 2:
						onClick(findViewById(R.id.setting_device_activation));
						break;
					case 3:
						onClick(findViewById(R.id.setting_about));
						break;
				}
			}
		}
		else
		{
			// With no saved mode, tablets open a default panel, while phones open none and show
			// the menu list.
			if (!isPhone())
			{
				if (runningType != 3)
				{
					onClick(findViewById(R.id.setting_general));
				}
				else
				{
					onClick(findViewById(R.id.setting_device_activation));
				}
			}
		}
		
		if (isPhone())
		{
			usePhoneMenu();
		}
	}

	/**
	 * Remembers which product image was tapped and opens the gallery with request code 0.
	 * onActivityResult uses the remembered view id to find the product.
	 */
	public void onProductClick(View v)
	{
		Log.v("PR", "view : " + v);
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		
		mLastProduct = v.getId();
		
		startActivityForResult(intent, 0);
	}
	
	
	/**
	 * Copies the whole file through FileChannel.transferTo, starting at byte 0 for source.size()
	 * bytes. Both channels are closed in finally, and an IOException reaches the caller.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException
	{
		FileChannel source = null;
		FileChannel destination = null;

		try
		{
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			source.transferTo(0, source.size(), destination);

		}
		catch(IOException e)
		{
			throw e;
		}
		finally
		{
			if (source != null)
			{
				source.close();
			}
			if (destination != null)
			{
				destination.close();
			}
		}
	}

	
	/**
	 * Handles the gallery and file picks; cancelled or failed results are ignored. mLastProduct is
	 * reset to -1 after every result, whatever the outcome.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// The skin background is first re-encoded into a local file named "photo_skin" and
			// stored as a file URI. A failed copy leaves the old setting in place.
			case SELECT_PHOTO_SKIN:
				Uri skinUri = copyUriToRoot(data.getData(), "photo_skin");
				if (skinUri != null)
				{
					LitePreference.setBackground(this, 0, skinUri.toString());
					updateHomeWindowBackgroundSetting(R.id.img_background_skin);
				}
				break;
			// The hair backgrounds store the picker's URI as returned, without copying.
			case SELECT_PHOTO_HAIR202:
				LitePreference.setBackground(this, 1, data.getData().toString());
				updateHomeWindowBackgroundSetting(R.id.img_background_hair202);
				break;
			case SELECT_PHOTO_HAIR203:
				LitePreference.setBackground(this, 2, data.getData().toString());
				updateHomeWindowBackgroundSetting(R.id.img_background_hair203);
				break;
			// Product image pick: find the product whose view id matches mLastProduct, copy the
			// picked file into the product folder, write a thumbnail and show it.
			case 0:
				final Uri selectedImage = data.getData();
				if (selectedImage != null)
				{
					ProductInfo productInfo = null;
					// The match compares resolved view ids, so a product whose view id cannot be
					// resolved is never matched.
					for (int i = 0; mProductList != null && i < mProductList.size(); i++)
					{
						ProductInfo pi = mProductList.get(i);
						
						if (pi.getImageResourceId(SettingActivity.this) == mLastProduct)
						{
							productInfo = pi;
							break;
						}
					}

					String root = getProductRootPath();
					
					// No matching product, for example when the list was never built, means
					// nothing is saved.
					if (productInfo == null)
					{
						break;
					}
					
					int index = mLastProduct;

					String fileName = productInfo.getImageFileName(SettingActivity.this);

					File rootDir = new File(root);

					rootDir.mkdirs();

					File file = new File(rootDir, fileName);

					try {
						// MediaStore's DATA column gives the picked image's file path, which
						// copyFile needs.
						Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), selectedImage, new String[]{
								MediaStore.Images.Media.DATA
						});

						if (cursor != null) {
							try {
								cursor.moveToFirst();
								String filePath = cursor.getString(0);
								File sourceFile = new File(filePath);
								copyFile(sourceFile, file);
							} finally {
								cursor.close();
							}
						}

						ImageView imageView = (ImageView) findViewById(index);
						if (file.exists()) {

							// Same width fallback and subsampling as the product loader, so the
							// saved .thumb matches what the loader would create.
							int width = imageView.getWidth();
							
							if (width == 0) {
								imageView.measure(0, 0);
								width = imageView.getMeasuredWidth();
							}

							if (width == 0) {
								width = 233;
							}
							Log.v("WIDH", "width : " + width);

							if (width > 0) {
								BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
								boundsOptions.inJustDecodeBounds = true;
								Utils.decodeFile(file.toString(), boundsOptions);

								BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
								bitmapFactoryOptions.inSampleSize = (boundsOptions.outWidth / width);
								Bitmap bitmap = Utils.decodeFile(file.toString(), bitmapFactoryOptions);

								FileOutputStream fos = new FileOutputStream(file.toString() + ".thumb");
								try
								{
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
									fos.flush();
								}
								finally
								{
									fos.close();
								}

								imageView.setImageBitmap(bitmap);
							}
							else
							{
								imageView.setImageBitmap(Utils.decodeFile(file.toString()));
							}

						} else {
							imageView.setImageResource(R.drawable.setting_product);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
				// Database import: the file's SQLite user version decides acceptance. 2005 / 1000
				// = 2 is imported; 1003 gives 1 and is rejected; a failed read (-1) gives 0 and is
				// rejected too.
				case SELECT_IMPORT_DB :
					Uri dbUri = data.getData();
					Log.v("DB", "uri : " + dbUri);
					
					String path = FileManager.getInstance().getPath(this, dbUri);
					Log.v("DB", "path : " + path);
					
					File database = new File(path);
					int versionCode = 0;
					
					versionCode = getVersion(path);
					
					Log.v("DB", "version : " + versionCode);
					
					if ((versionCode / 1000) == 2)
					{
						importDatabase(path, versionCode);
					}
					else
					{
						AramDialog.getInstance().showDialog(
								new AlertDialog.Builder(getActivity())
								.setMessage(R.string.DoesntMatchDB)
										.setPositiveButton(R.string.OK, null)
										.create());
					}
					break;
			}

		}

		mLastProduct = -1;
	}
	
	/**
	 * Opens the file read-only and returns its SQLite user version. Any failure, such as a
	 * non-database file, returns -1, and the handle is closed in every case.
	 */
	public int getVersion(String path)
	{
		SQLiteDatabase db = null;
		
		int version = -1;
		try
		{
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			
			version = db.getVersion();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
				db = null;
			}
		}
		
		return version;
		
	}
	
	/**
	 * Re-encodes the picked image as a JPEG at quality 100 into MAIN_ROOT/ASA2.0 under fileName
	 * and returns its file URI. Any exception returns null. The same fileName overwrites the
	 * previous copy.
	 */
	private Uri copyUriToRoot(Uri uri, String fileName)
	{
		Bitmap bitmap = getBitmapFromUri(uri);

		try
		{
			// mkdirs creates the folder if needed, and its result is not checked.
			File root = new File(Define.MAIN_ROOT, "/ASA2.0/");
			root.mkdirs();

			File bitmapFile = new File(root, fileName);
			FileOutputStream fos = new FileOutputStream(bitmapFile);

			try
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
			finally
			{
				fos.close();
			}

			return Uri.fromFile(bitmapFile);
		}
		catch(Exception e)
		{
			Log.e("FILE", e.toString(), e);
		}
		
		return null;
	}

	/**
	 * The btn_close in each phone sub-head hides whichever panel is open, and closing device
	 * activation also clears the Wi-Fi list. Every other view goes to the parent's handler.
	 */
	@Override
	public void onMainClick(View view)
	{
		if (view.getId() == R.id.btn_close)
		{
			if (mGeneral.getVisibility() == View.VISIBLE)
			{
				showItemView(mGeneral, false, view);
			}
			else if (mAnalysis.getVisibility() == View.VISIBLE)
			{
				showItemView(mAnalysis, false, view);
			}
			else if (mProduct.getVisibility() == View.VISIBLE)
			{
				showItemView(mProduct, false, view);
			}
			else if (mDeviceActivation.getVisibility() == View.VISIBLE)
			{
				showItemView(mDeviceActivation, false, view);
				
				LinearLayout wifiList = (LinearLayout)mGeneral.findViewById(R.id.setting_wifi_searched_list);
				wifiList.removeAllViews();
			}
			else if (mAbout.getVisibility() == View.VISIBLE)
			{
				showItemView(mAbout, false, view);
			}
			else if (mColorFilter.getVisibility() == View.VISIBLE)
			{
				showItemView(mColorFilter, false, view);
			}
		}
		else
		{
			super.onMainClick(view);
		}
	}
	
	/**
	 * Installs this screen's camera callbacks. onResume calls it every time, so this activity
	 * takes over the callbacks whenever it comes to the front. Only text messages and connection
	 * changes are acted on.
	 */
	@Override
	public void setListener()
	{
		CameraData.getInstance().setCameraListener(new CameraListener()
		{
			@Override
			public boolean onPreviewFailed()
			{
				return false;
			}

			@Override
			public boolean onPreviewReady()
			{
				return false;
			}

			@Override
			public boolean onMessageReceived(String message)
			{
				Log.v("AP", "message : " + message);
				
				// Any message containing RSP_ERR is ignored.
				if (message.contains("RSP_ERR"))
				{
					return false;
				}
				
				// A poweroff_timer message cancels the pending dismiss timer and closes the
				// waiting dialogs. The third comma-separated field is the minutes value.
				if ((message.contains("RSP_VAR:poweroff_timer") || message.contains("REQ_VAR:poweroff_timer")))
				{
					if (mDismissTimer != null)
					{
						mDismissTimer.cancel();
						mDismissTimer = null;
					}
					
					Utils.dismissDialog();
					Utils.dismissProgressDialog();
					
					// Example: a message whose third comma field is "60" stores 60 and shows "1
					// Hour". A non-numeric third field makes Integer.valueOf throw a
					// NumberFormatException.
					String[] values = message.split(",");
					
					if (values.length >= 3)
					{
						int minutes = Integer.valueOf(values[2]);
						LitePreference.setInt(getActivity(), "DEVICE_SLEEP", minutes);
						
						TextView sleepTimeView = (TextView)mGeneral.findViewById(R.id.setting_device_sleep_timer);
						
						if (minutes == 0)
						{
							sleepTimeView.setText(getString(R.string.AlwaysOn));
						}
						else if (minutes < 60)
						{
							sleepTimeView.setText(minutes + " " + getString(R.string.Minutes));
						}
						else
						{
							int hour = minutes / 60;
							if (hour == 1)
							{
								sleepTimeView.setText(hour + " " + getString(R.string.Hour));
							}
							else
							{
								sleepTimeView.setText(hour + " " + getString(R.string.Hours));
							}
						}
						// From here the field is tappable, since the camera has proven it answers.
						sleepTimeView.setEnabled(true);
						sleepTimeView.setClickable(true);
						sleepTimeView.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								String[] items = new String[4];
								items[0] = "20 " + getString(R.string.Minutes);
								items[1] = "1 " + getString(R.string.Hour);
								items[2] = "2 " + getString(R.string.Hours);
								items[3] = getString(R.string.AlwaysOn);
								
								AramDialog.getInstance().showDialog(
										new AlertDialog.Builder(getActivity())
												.setItems(items, new DialogInterface.OnClickListener()
												{
													
													@Override
													public void onClick(DialogInterface dialog, int which)
													{
														
														// Choices map to 20, 60, 120 and 0 minutes, where 0
														// means always on, matching how
														// updateDeviceSleepTimeSetting displays them.
														int minutes = 20;
														
														switch (which)
														{
															case 0:
																minutes = 20;
																break;
															case 1:
																minutes = 60;
																break;
															case 2:
																minutes = 120;
																break;
															case 3:
																minutes = 0;
																break;
														}
														
														if (mDismissTimer != null)
														{
															mDismissTimer.cancel();
															mDismissTimer = null;
														}
														
														// The waiting dialog closes after 500 ms by timer,
														// or earlier when a poweroff_timer message arrives.
														// The timer hops to the handler because TimerTask
														// runs off the UI thread.
														Utils.showProgressDialog(getActivity(), getString(R.string.Waiting));
														mDismissTimer = new Timer();
														mDismissTimer.schedule(new TimerTask()
														{
															public void run()
															{
																mDismissTimer = null;
																getHandler().post(new Runnable()
																{
																	public void run()
																	{
																		Utils.dismissProgressDialog();
																	}
																});
															}
														}, 500);
														LiteCamera camera = CameraData.getInstance().getCameraInstance();
														if (camera != null)
														{
															// The new value goes out as
															// "SET_VAR:poweroff_timer,<minutes>", for example
															// "SET_VAR:poweroff_timer,120".
															camera.doQuery(String.format("SET_VAR:poweroff_timer,%d", minutes), false);
														}
														
													}
												})
												.create());
								
							}
						});
					}
				}
				else if (message.contains("AP_COUNT:"))
				{
					String countStr = message.substring(message.indexOf("AP_COUNT:") + 9);
					
					getApList();
				}
				else if (message.contains("APINFO_RSP"))
				{
					// The SSID is the text between "SSID:" and ",MAC". For example,
					// "SSID:home,MAC..." gives "home". If either marker is missing, substring
					// throws.
					int startIndex = message.indexOf("SSID:") + 5;
					int endIndex = message.indexOf(",MAC");
					
					String connectSsid = message.substring(startIndex, endIndex);
					
					LinearLayout wifiList = (LinearLayout)mGeneral.findViewById(R.id.setting_wifi_searched_list);
					
					for (int i = 0; i < wifiList.getChildCount(); i++)
					{
						View itemView = wifiList.getChildAt(i);
						ApInfo info = (ApInfo)itemView.getTag();
						
						TextView wifiNameView = (TextView)itemView.findViewById(R.id.ap_list_item_wifi_name);
						View lockView = itemView.findViewById(R.id.ap_list_item_wifi_lock);
						View connectedView = itemView.findViewById(R.id.ap_list_item_wifi_connected);
						ImageView powerView = (ImageView)itemView.findViewById(R.id.ap_list_item_wifi_power);
						
						Log.v("AP", "info.getSsid() : " + info.getSsid() + ", ssid : " + connectSsid);
						// The matching row gets the connected icon and the theme color (skin for
						// running type 0, hair for 1 and 2). Every other row is reset to white
						// with no icon.
						if (info.getSsid().equals(connectSsid))
						{
							connectedView.setVisibility(View.VISIBLE);
							int runningType = getRunningType(SettingActivity.this);
							switch (runningType)
							{
								case 0:
									wifiNameView.setTextColor(getResources().getColor(R.color.color_skin));
									break;
								case 1:
								case 2:
									wifiNameView.setTextColor(getResources().getColor(R.color.color_hair));
									break;
							}
						}
						else
						{
							connectedView.setVisibility(View.GONE);
							wifiNameView.setTextColor(Color.WHITE);
						}
					}
				}
				
				return false;
			}
			
			// On any connection change: clear the Wi-Fi list, choose running type 0 for a
			// certified current device or 3 otherwise, then save the open panel and rebuild the
			// screen on the UI thread.
			@Override
			public boolean onConnection(CONNECTION_STATE state)
			{
				Log.v("AP", "setting, state : " + state);

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						LinearLayout wifiList = (LinearLayout)mGeneral.findViewById(R.id.setting_wifi_searched_list);
						wifiList.removeAllViews();
					}
				});
				
				DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
				int runningType = 3;
				if (info != null)
				{
					Log.v("CONNN", "info : " + info + ", isCer : " + info.getCertificationState());
					if (info.getCertificationState() == 1)
					{
						runningType = 0;
					}
				}
				
				final int finalRunning = runningType;
				
				// setRunningType comes before setPrevMode and initView, so the rebuilt screen
				// reads the new running type.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						setRunningType(finalRunning);
						setPrevMode();
						Intent i = getIntent();
						int startMode = i.getIntExtra("START_MODE", -1);
						Log.v("CONNN", "set running type onConnection, finalRunning : " + finalRunning + ", prev mode : " + startMode);

						Log.v("CONNN", "call initView onConnection");
						initView();
					}
				});
				
				return false;
			}

			@Override
			public boolean onShot(byte[] jpeg)
			{
				return false;
			}

			@Override
			public boolean onPreview(byte[] data)
			{
				return false;
			}
		});
	}
	
	/**
	 * The manual add-network dialog and its security choice. WifiWatcher reads both to enable the
	 * OK button.
	 */
	private AlertDialog mWifiInputDialog = null;
	private RadioGroup mSecurityGroup = null;

	/**
	 * Confirms, then sends the SSID, password and encryption to the camera, and asks it to
	 * disconnect 2 seconds later. Open networks pass the password "1".
	 */
	public void showWifiConfirmDialog(final ApInfo info, final String password)
	{
		AramDialog.getInstance().showDialog(
				new AlertDialog.Builder(SettingActivity.this).setMessage(R.string.ConfirmWifiCombo).setPositiveButton(R.string.Connect, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if (camera != null)
						{
							camera.sendWiFiInfo(info.getSsid(), password, info.getEncryption());
						}

						// mHandler is created when the field initializes with the activity, so the
						// delayed disconnect runs on the main looper.
						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								LiteCamera camera = CameraData.getInstance().getCameraInstance();
								if (camera != null)
								{
									camera.disconnectAfterWifiChange();
								}
							}
						}, 2000);
					}
				}).setNegativeButton(R.string.Cancel, null).create());
	}
	
	/**
	 * Fetches and parses the camera's access point list in the background. If the scan is still
	 * pending, it shows one row per network, then asks the camera which one is connected.
	 */
	private void getApList()
	{
		new AsyncTask<Object, Object, ArrayList<ApInfo>>()
		{
			@Override
			protected void onPreExecute()
			{

			}
			
			@Override
			protected ArrayList<ApInfo> doInBackground(Object... args)
			{
				try
				{
					// The list is read from the camera-address setting. Once its rows are shown,
					// APINFO_REQ asks which access point is connected, and the answer arrives as an
					// APINFO_RSP message, which marks that row.
					String receivedAplist = new String(Utils.readHttpBySocket("https://" + LiteCamera.getAddress(getActivity()) + ":80/aplist.txt"));
					
					Log.v("AP", "aplist : " + receivedAplist);
					
					return parseApList(receivedAplist);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<ApInfo> result)
			{
				try
				{
					dismissProgress();
					
					// If the 10-second timeout already cleared the flag, the result is dropped
					// silently.
					if (mSearchWifi)
					{
						mSearchWifi = false;
						
						if (result == null)
						{
							AramDialog.getInstance().showDialog(
									new AlertDialog.Builder(SettingActivity.this)
											.setMessage(R.string.Retry)
											.setNeutralButton(R.string.OK, null).create());
						}
						else
						{

							LayoutInflater inflater = getLayoutInflater();
							
							LinearLayout wifiList = (LinearLayout)mGeneral.findViewById(R.id.setting_wifi_searched_list);
							wifiList.removeAllViews();
							// 10 dp converted to pixels. It is applied as the top margin of every
							// row, despite the variable name.
							int marginBottom = (int) Utils.getPxFromDip(SettingActivity.this, 10);

							for (final ApInfo info : result)
							{
								ViewGroup container = (ViewGroup)inflater.inflate(R.layout.ap_list_item, null);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								params.topMargin = marginBottom;
								container.setLayoutParams(params);
								
								TextView wifiNameView = (TextView)container.findViewById(R.id.ap_list_item_wifi_name);
								View lockView = container.findViewById(R.id.ap_list_item_wifi_lock);
								View connectedView = container.findViewById(R.id.ap_list_item_wifi_connected);
								ImageView powerView = (ImageView)container.findViewById(R.id.ap_list_item_wifi_power);
								
								wifiNameView.setText(info.getSsid());
								
								// Networks whose encryption is "none" show no lock icon.
								if ("none".equals(info.getEncryption()))
								{
									lockView.setVisibility(View.GONE);
								}
								else
								{
									lockView.setVisibility(View.VISIBLE);
								}
								
								// Signal buckets: under 18 is one bar, under 36 two, under 54
								// three, else four. For example, 40 shows three bars. A
								// non-numeric quality throws here, the catch below swallows it,
								// and the remaining rows and the APINFO_REQ are skipped.
								int signal = Integer.parseInt(info.getSignalQuality());
								
								if (signal < 18)
								{
									powerView.setImageResource(R.drawable.setting_wifi_one);
								}
								else if (signal < 36)
								{
									powerView.setImageResource(R.drawable.setting_wifi_two);
								}
								else if (signal < 54)
								{
									powerView.setImageResource(R.drawable.setting_wifi_three);
								}
								else
								{
									powerView.setImageResource(R.drawable.setting_wifi_four);
								}
								
								container.setTag(info);
								
								container.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(final View v)
									{
										// Open networks go straight to confirmation with the
										// password "1". Secured ones first ask for a password.
										final ApInfo info = (ApInfo)v.getTag();
										
										if ("none".equals(info.getEncryption()))
										{
											showWifiConfirmDialog(info, "1");
										}
										else
										{
											View passwordLayout = getLayoutInflater().inflate(R.layout.setting_wifi_password_dialog, null);
											
											final EditText password = (EditText)passwordLayout.findViewById(R.id.setting_wifi_password);
											password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
											
											final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
													.setTitle(R.string.InputPassword)
													.setView(passwordLayout)
													.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(DialogInterface dialog, int which)
														{
															showWifiConfirmDialog(info, password.getText().toString());
														}
													})
													.setNegativeButton(R.string.Cancel, null)
													.create();
											
											AramDialog.getInstance().showDialog(dialog);
											
											// The button is fetched after showDialog, because an
											// AlertDialog creates its buttons when it is shown. OK
											// stays disabled until the text is long enough.
											final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
											
											positive.setEnabled(false);

											final ViewGroup toggle = (ViewGroup)passwordLayout.findViewById(R.id.setting_wifi_password_toggle_layout);
											
											toggle.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View vsource)
												{
													CheckBox check = (CheckBox)toggle.findViewById(R.id.setting_wifi_password_toggle);
													
													int startPosition = password.getSelectionStart();
													int endPosition = password.getSelectionEnd();
													
													// The password starts as class text plus password
													// variation. The first tap finds it unequal to the
													// bare variation and switches to the bare variation
													// with the box checked; the next tap switches back.
													// The selection is restored because changing the
													// input type moves the cursor.
													if (password.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD)
													{
														password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
														check.setChecked(false);
													}
													else
													{
														password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
														check.setChecked(true);
													}
													
													password.setSelection(startPosition, endPosition);
												}
											});
											
											password.addTextChangedListener(new TextWatcher()
											{
												@Override
												public void onTextChanged(CharSequence s, int start, int before, int count)
												{
													
												}

												@Override
												public void beforeTextChanged(CharSequence s, int start, int count, int after)
												{
													
												}

												@Override
												public void afterTextChanged(Editable s)
												{
													String text = s.toString();
													
													// WPA-style passwords must be at least 8 characters,
													// so OK is enabled only from length 8 up.
													if (text.length() >= 8)
													{
														positive.setEnabled(true);
													}
													else
													{
														positive.setEnabled(false);
													}
												}
											});
										}
									}
								});
								wifiList.addView(container);
							}

							LiteCamera camera = CameraData.getInstance().getCameraInstance();
							if (camera != null)
							{
								camera.doQuery("APINFO_REQ", false);
							}
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Cleared in every outcome, including exceptions, so a later timeout reports
				// nothing.
				mSearchWifi = false;
			}
		}.execute(new Object());
	}
	
	
	/**
	 * Enables the add-network OK button: "none" needs only an SSID, while WEP, WPA and WPA2 need a
	 * non-empty SSID and password. With no security chosen, the button is left as it is.
	 */
	private class WifiWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			EditText ssidEdit = (EditText)mWifiInputDialog.findViewById(R.id.setting_wifi_add_ssid);
			EditText passwordEdit = (EditText)mWifiInputDialog.findViewById(R.id.setting_wifi_add_password);
			
			Button positive = mWifiInputDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			switch (mSecurityGroup.getCheckedRadioButtonId())
			{
			case R.id.setting_wifi_add_security_none:
				if (ssidEdit.getText().toString().length() > 0)
				{
					positive.setEnabled(true);
				}
				else
				{
					positive.setEnabled(false);
				}
				break;
			case R.id.setting_wifi_add_security_wep:
			case R.id.setting_wifi_add_security_wpa:
			case R.id.setting_wifi_add_security_wpa2:
				if (ssidEdit.getText().toString().length() > 0 && passwordEdit.getText().toString().length() > 0)
				{
					positive.setEnabled(true);
				}
				else
				{
					positive.setEnabled(false);
				}
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			
		}
	}
	
	/**
	 * Line prefixes in the access point list text. They are compared after all spaces are stripped
	 * from each line.
	 */
	private static String KEY_CELL = "Cell";
	private static String KEY_SSID = "ESSID:";
	private static String KEY_ENCRYPTION = "Encryption:";
	private static String KEY_SIGNAL = "Signal:";
	private static String KEY_QUALITY = "Quality:";
	
	/**
	 * Parses the access point text one line at a time. A "Cell" line starts a new entry, the ESSID
	 * line names it, and the Encryption line sets its type and adds it to the result. A later
	 * Signal line still updates the same object through the shared reference.
	 */
	private ArrayList<ApInfo> parseApList(String input)
	{
		ArrayList<ApInfo> list = new ArrayList<ApInfo>();
		
		if (TextUtils.isEmpty(input) == true)
		{
			return list;
		}
			
		StringTokenizer st = new StringTokenizer(input, "\n");
		
		ApInfo info = null;
		while (st.hasMoreTokens())
		{
			// Removing spaces also changes SSIDs, so "My Net" becomes "MyNet". A line that is not
			// Cell but shows up before any Cell line finds info still null.
			String token = st.nextToken().replaceAll(" ", "");
			Log.e(TAG, "token:" + token);
			
			// No duplicate check: the same SSID seen in two cells produces two entries.
			if (token.startsWith(KEY_CELL))
			{
				info = new ApInfo();
			}
			else if (token.startsWith(KEY_SSID))
			{
				// Quotes around the ESSID value are removed, so ESSID:"home" gives home.
				info.setSsid(token.substring(KEY_SSID.length()).replaceAll("\\\"", ""));
			}
			else if (token.startsWith(KEY_ENCRYPTION))
			{
				String encryption = token.substring(KEY_ENCRYPTION.length());
				
				// wpa2 is tested before wpa because "wpa2" also contains "wpa". For example,
				// "Encryption: WPA2 PSK" becomes "WPA2PSK", which maps to psk2. Anything without
				// wpa or wep maps to none.
				if (encryption.toLowerCase().contains("wpa2"))
				{
					encryption = "psk2";
				}
				else if (encryption.toLowerCase().contains("wpa"))
				{
					encryption = "psk";
				}
				else if (encryption.toLowerCase().contains("wep"))
				{
					encryption = "wep";
				}
				else
				{
					encryption = "none";
				}

				info.setEncryption(encryption);
				
				// An entry is added only here: SSIDs equal to "unknown" or containing characters
				// outside the allowed set are dropped.
				if (!info.getSsid().equals("unknown"))
				{
					if (isValidSsid(info.getSsid()))
					{
						list.add(info);
					}
				}
			}
			else if (token.startsWith(KEY_SIGNAL))
			{
				// Keeps the text after the last "Quality:" and removes "/70". For example,
				// "Signal:-60dBmQuality:45/70" gives "45".
				String signal = token.substring(token.lastIndexOf(KEY_QUALITY) + KEY_QUALITY.length());
				
				signal = signal.replaceAll("/70", "");
				
				info.setSignalQuality(signal);
			}
		}
		
		for (ApInfo i : list)
		{
			Log.e(TAG, "info:" + i.toString());
		}
		
		return list;
	}
	
	/**
	 * Accepts only ASCII letters, digits and the listed punctuation. "Home_5G" passes and "café"
	 * fails. An empty string passes, since the pattern uses *.
	 */
	private boolean isValidSsid(String ssid)
	{
		String regex = "^[a-zA-Z0-9\\^\\(\\)\\{\\}\\[\\].,!#$%&@%*+/=?_`{|}~-]*$";
		
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(ssid);
		
		Log.e(TAG, "str isMatched:" + matcher.matches());
		
		return matcher.matches();
	}

	/**
	 * Asks for an export file name, defaulting to Artistry2.db, and runs ExportTask into
	 * MAIN_ROOT/ASA2.0. If that file already exists, overwriting needs confirmation.
	 */
	private void showExportDialog()
	{
		View v = getLayoutInflater().inflate(R.layout.setting_db_export_dialog, null);
		
		final EditText fileName  = (EditText)v.findViewById(R.id.export_filename);
		fileName.setText("Artistry2.db");
		fileName.selectAll();
		
		AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
				.setView(v)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String fname = fileName.getText().toString();

						// A ".db" suffix is added when missing, so "backup" becomes "backup.db".
						if (!fname.endsWith(".db")) {
							fname = fname + ".db";
						}

						String s = Define.MAIN_ROOT + "/ASA2.0/"+fname;
						File f = new File(s);
						if (f.exists())
						{
							File cp = f;
							Utils.showYesNoDialog(SettingActivity.this,
									getResources().getString(R.string.DuplicateFilename),
									getResources().getString(R.string.OK),
									getResources().getString(R.string.Cancel),
									new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									new ExportTask(SettingActivity.this, cp.getAbsolutePath()).execute();
								}
							},
									null);
						}
						else
						{
							File cp = f;
							new ExportTask(SettingActivity.this, cp.getAbsolutePath()).execute();
						}
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.setCancelable(false)
				.create();
		
		AramDialog.getInstance().showDialog(dialog);
	}
	
	/**
	 * ImportTask receives the version that onActivityResult read, already checked to be in the
	 * 2000 to 2999 range.
	 */
	private void importDatabase(String path, int version)
	{
		new ImportTask(this, path, version).execute();
	}
	
	/**
	 * Hides every other visible panel, resets every menu title to the same enabled/disabled color
	 * list at 14 sp, then sets this panel's visibility. Phones animate it; otherwise the selected
	 * menu title is enlarged to 24 sp in the theme color.
	 */
	private void showItemView(View view, boolean bFadeIn, View menu)
	{
		Log.e(TAG, "showItemView");

		View[] itemViews = new View[]{mGeneral, mAnalysis, mProduct, mDeviceActivation, mAbout, mColorFilter};
		
		for (View itemView : itemViews)
		{
			if (view != itemView)
			{
				if (itemView.getVisibility() == View.VISIBLE)
				{
					itemView.setVisibility(View.GONE);
				}
			}
		}
		
		// duration holds a framework animation resource id (fade in or fade out), not a time
		// value.
		int duration = bFadeIn ? android.R.anim.fade_in : android.R.anim.fade_out;
		int visibility = bFadeIn ? View.VISIBLE : View.GONE;
		
		LinearLayout[] menuViews = new LinearLayout[]{(LinearLayout)findViewById(R.id.setting_general), (LinearLayout)findViewById(R.id.setting_about), (LinearLayout)findViewById(R.id.setting_analysis), (LinearLayout)findViewById(R.id.setting_device_activation), (LinearLayout)findViewById(R.id.setting_product), (LinearLayout)findViewById(R.id.setting_color_filter)};
		
		for (LinearLayout menuView : menuViews)
		{
			TextView titleView = (TextView) menuView.findViewById(R.id.label_title);
			if (titleView != null)
			{
				// Enabled titles are dark grey (51, 51, 51) and disabled ones lighter grey (156,
				// 156, 156), so menus disabled in running type 3 look inactive.
				int[][] states = new int[][] {
				    new int[] { android.R.attr.state_enabled},
				    new int[] {-android.R.attr.state_enabled},
				};

				int[] colors = new int[] {
				        Color.rgb(51, 51, 51),
				        Color.rgb(156, 156, 156)
				};

				ColorStateList colorStateList = new ColorStateList(states, colors);
				
				titleView.setTextColor(colorStateList);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
		}
				
		if (isPhone())
		{
			Animation animFadeIn = AnimationUtils.loadAnimation(this, duration);
			view.setAnimation(animFadeIn);
			animFadeIn.start();
		}
		else
		{
			LinearLayout[] views = new LinearLayout[]{(LinearLayout)findViewById(R.id.setting_general), (LinearLayout)findViewById(R.id.setting_about), (LinearLayout)findViewById(R.id.setting_analysis), (LinearLayout)findViewById(R.id.setting_device_activation), (LinearLayout)findViewById(R.id.setting_product), (LinearLayout)findViewById(R.id.setting_color_filter)};
			
			for (LinearLayout i : views)
			{
				TextView titleView = (TextView) i.findViewById(R.id.label_title);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			
			// The highlight color is hair for running types 1 and 2, black for 3, and skin
			// otherwise. A null menu, as from onBackPressed, leaves every title at its reset size.
			if (bFadeIn)
			{
				int runningType = ConnectActivity.getRunningType(this);

				int color = 0;
				switch (runningType) {
				case 1:
				case 2:
					color = getResources().getColor(R.color.color_hair);
					break;
				case 3:
					color = Color.rgb(0, 0, 0);
					break;
				default:
					color = getResources().getColor(R.color.color_skin);
					break;
				}

				if (bFadeIn && menu != null)
				{
					TextView titleView = (TextView) menu.findViewById(R.id.label_title);

					titleView.setTextColor(color);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				}
			}
		}
		
		view.setVisibility(visibility);
	}

	/**
	 * Shows getApplicationVersionString() in the about panel when the version view exists.
	 */
	private void updateVersion()
	{
		TextView v = (TextView)mAbout.findViewById(R.id.txt_version);
		if (v == null)
		{
			return;
		}

		v.setText(getApplicationVersionString());
	}
	
	/**
	 * true switches the button to Download and the info line to update available. In onClick, a
	 * button whose text equals the Download string opens the store page instead of checking again.
	 */
	protected void updateCheckUpdateButton(Boolean isAutoUpdate)
	{
		TextView v = (TextView)mAbout.findViewById(R.id.setting_check_update);

		if (v != null)
		{
			if (isAutoUpdate)
			{
				v.setText(R.string.Download);
			}
			else
			{
				String checkUpdatesString = getString(R.string.CheckUpdates);

				v.setText(checkUpdatesString);
			}
		}

		TextView txtVersionInfo = (TextView)mAbout.findViewById(R.id.txt_version_info);
		if (txtVersionInfo != null)
		{
			if (isAutoUpdate)
			{
				String existUpdateString = getString(R.string.ExistUpdate);

				txtVersionInfo.setText(existUpdateString);
			}
			else
			{
				String lastVersionInstalledString = getString(R.string.LastVersionInstalled);

				txtVersionInfo.setText(lastVersionInstalledString);
			}
		}
	}

	/**
	 * Replaces any current progress dialog with a new non-cancelable one. A button is added only
	 * when buttonName is non-empty. Style 0 is ProgressDialog.STYLE_SPINNER, as used by the Wi-Fi
	 * search.
	 */
	public void showProgress(String message, String buttonName, int style, DialogInterface.OnClickListener clickListener)
	{
		dismissProgress();
		mProgressDialog = new ProgressDialog(this);
		
		mProgressDialog.setMessage(message);
		mProgressDialog.setProgressStyle(style);

		mProgressDialog.setCancelable(false);
		if (!TextUtils.isEmpty(buttonName))
		{
			mProgressDialog.setButton(buttonName, clickListener);
		}

		AramDialog.getInstance().showDialog(mProgressDialog);
	}

	/**
	 * Safe to call repeatedly; the field is nulled after the first dismiss.
	 */
	protected void dismissProgress()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * These updaters do nothing when no progress dialog is showing.
	 */
	public void updateProgress(int progress)
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.setProgress(progress);
		}
	}

	public void updateMessage(String message)
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.setMessage(message);
		}
	}
	
	public void updateProgressMax(int max)
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.setMax(max);
		}
	}

	/**
	 * Timer that closes the sleep timer waiting dialog after 500 ms. A poweroff_timer reply or a
	 * new choice cancels it first.
	 */
	private Timer mDismissTimer = null;
	/**
	 * Created when the activity is constructed, so it is bound to the main looper.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Thread that opens host and records success only for HTTP 204, with a 1-second connect
	 * timeout. success is a plain field written on the worker thread, so isSuccess should be read
	 * after the thread has finished, for example after join.
	 */
	private static class CheckConnect extends Thread
	{
		private String host = null;
		private boolean success = false;

		public CheckConnect(String host)
		{
			this.host = host;
		}

		@Override
		public void run()
		{
			HttpURLConnection conn = null;
			
			try
			{
				URL url = new URL(host);
				conn = (HttpURLConnection)url.openConnection();
				conn.setRequestProperty("User-Agent", "Android");

				conn.setConnectTimeout(1000);
				conn.connect();

				int responseCode = conn.getResponseCode();

				// Any response other than 204, including 200, counts as failure.
				if (responseCode == 204)
				{
					success = true;
				}
				else
				{
					success = false;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				success = false;
			}

			// The connection is closed after success, failure and exceptions alike.
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		
		public boolean isSuccess()
		{
			return success;
		}
	}
	
	/**
	 * Routes taps on menu entries, panel controls and dialog openers. Panel entries show their
	 * panel through showItemView and then call its load method.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Opens the manual add-network dialog: SSID, password with a show toggle, and a security
		// choice. The OK button stays disabled until the input satisfies WifiWatcher or the
		// security listener.
		case R.id.setting_add_wifi:
			View input = getLayoutInflater().inflate(R.layout.setting_wifi_add_dialog, null);
			final EditText ssidEdit = (EditText)input.findViewById(R.id.setting_wifi_add_ssid);
			
			final EditText passwordEdit = (EditText)input.findViewById(R.id.setting_wifi_add_password);
			passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT );
			final ViewGroup toggle = (ViewGroup)input.findViewById(R.id.setting_wifi_password_toggle_layout);
			toggle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View vsource)
				{
					CheckBox check = (CheckBox)toggle.findViewById(R.id.setting_wifi_password_toggle);
					
					// Same toggle trace as in the scan dialog: combined type switches to the bare
					// variation with the box checked, and the bare variation switches back. The
					// selection is saved before the switch and restored after it.
					if (passwordEdit.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD)
					{
						int startPosition = passwordEdit.getSelectionStart();
						int endPosition = passwordEdit.getSelectionEnd();

						passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
						passwordEdit.setSelection(startPosition, endPosition);
						
						check.setChecked(false);
					}
					else
					{
						int startPosition = passwordEdit.getSelectionStart();
						int endPosition = passwordEdit.getSelectionEnd();
						
						passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						
						passwordEdit.setSelection(startPosition, endPosition);
						check.setChecked(true);
					}
				}
			});
			
			mSecurityGroup = (RadioGroup)input.findViewById(R.id.setting_wifi_add_security);
			mSecurityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					group.playSoundEffect(0);
					// mWifiInputDialog is assigned further down, before the dialog is shown, so it
					// is set by the time a user can change the security choice.
					Button positive = mWifiInputDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					View passwordEdit = input.findViewById(R.id.setting_wifi_add_password);
					
					// Choosing none disables and clears the password and enables OK if an SSID
					// exists. Choosing WEP, WPA or WPA2 enables the password and disables OK until
					// WifiWatcher sees a password.
					switch (checkedId)
					{
					case R.id.setting_wifi_add_security_none:
						passwordEdit.setEnabled(false);
						toggle.setEnabled(false);
						((EditText)passwordEdit).setText("");
						if (ssidEdit.getText().toString().length() > 0)
						{
							positive.setEnabled(true);
						}
						else
						{
							positive.setEnabled(false);
						}
						break;
					case R.id.setting_wifi_add_security_wep:
					case R.id.setting_wifi_add_security_wpa:
					case R.id.setting_wifi_add_security_wpa2:
						passwordEdit.setEnabled(true);
						toggle.setEnabled(true);
						positive.setEnabled(false);
						break;
					}
				}
			});
			
			// Encryption names are the same ones parseApList produces (none, wep, psk, psk2). An
			// empty password is sent as "1", as for open networks in the scan list.
			mWifiInputDialog = new AlertDialog.Builder(this)
					.setView(input)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							final ApInfo info = new ApInfo();
							
							info.setSsid(ssidEdit.getText().toString());
							
							switch (mSecurityGroup.getCheckedRadioButtonId())
							{
							case R.id.setting_wifi_add_security_none:
								info.setEncryption("none");
								break;
							case R.id.setting_wifi_add_security_wep:
								info.setEncryption("wep");
								break;
							case R.id.setting_wifi_add_security_wpa:
								info.setEncryption("psk");
								break;
							case R.id.setting_wifi_add_security_wpa2:
								info.setEncryption("psk2");
								break;
							}
							
							String password = passwordEdit.getText().toString();
							
							if (TextUtils.isEmpty(password))
							{
								password = "1";
							}
							
							showWifiConfirmDialog(info, password);
						}
					})
					.setNegativeButton(R.string.Cancel, null)
					.create();
			
			// Both fields share the watcher logic, so typing in either one re-evaluates OK.
			ssidEdit.addTextChangedListener(new WifiWatcher());
			passwordEdit.addTextChangedListener(new WifiWatcher());

			AramDialog.getInstance().showDialog(mWifiInputDialog);
			
			// OK starts disabled, because both fields are empty when the dialog opens.
			Button positive = mWifiInputDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			positive.setEnabled(false);
			break;
		case R.id.setting_general:
			showItemView(mGeneral, true, v);
			loadGeneralSetting();
			break;
		// Picker order 0 to 8 matches updateLanguageSetting. After setLanguage, the screen
		// restarts as a new activity with IS_RELOAD_FROM_LANGUAGE and no transition animation.
		case R.id.setting_language:
			AramDialog.getInstance().showDialog(
					new AlertDialog.Builder(this)
							.setItems(new String[]{
									getString(R.string.English),
									getString(R.string.Korean),
									getString(R.string.Thai),
									getString(R.string.EnglishSEA),
									getString(R.string.SimplifiedChineseSEA),
									getString(R.string.EnglishANZ),
									getString(R.string.Indonesia),
									getString(R.string.BahasaMalaysia),
									getString(R.string.Vietnam)
							}, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					TextView languageNameView = (TextView) mGeneral.findViewById(R.id.setting_language);
					switch (which)
					{
						case 0:
							languageNameView.setText(getString(R.string.English));
							setLanguage(0);
							break;
						case 1:
							languageNameView.setText(getString(R.string.Korean));
							setLanguage(1);
							break;
						case 2:
							languageNameView.setText(getString(R.string.Thai));
							setLanguage(2);
							break;
						case 3:
							languageNameView.setText(getString(R.string.EnglishSEA));
							setLanguage(3);
							break;
						case 4:
							languageNameView.setText(getString(R.string.SimplifiedChineseSEA));
							setLanguage(4);
							break;
						case 5:
							languageNameView.setText(getString(R.string.EnglishANZ));
							setLanguage(5);
							break;
						case 6:
							languageNameView.setText(getString(R.string.Indonesia));
							setLanguage(6);
							break;
						case 7:
							languageNameView.setText(getString(R.string.BahasaMalaysia));
							setLanguage(7);
							break;
						case 8:
							languageNameView.setText(getString(R.string.Vietnam));
							setLanguage(8);
							break;
					}
					startActivity(new Intent(SettingActivity.this, WakeLockActivity.getMyClass(SettingActivity.this,"SettingActivity")).putExtra("IS_RELOAD_FROM_LANGUAGE", true));
					finish();
					overridePendingTransition(0, 0);
				}
			}).create());
			break;
		case R.id.setting_product:
			showItemView(mProduct, true, v);
			loadRecommendProductSetting();
			break;
		case R.id.setting_device_activation:
			showItemView(mDeviceActivation, true, v);
			loadDeviceActivationSetting();
			break;
		case R.id.setting_about:
			showItemView(mAbout, true, v);
			loadAboutSetting();
			break;
		// The button text decides the action: Download opens the store page for this package, and
		// anything else runs checkVersion.
		case R.id.setting_check_update:
			if (((TextView) v).getText().toString().equals(getString(R.string.Download)))
			{
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(marketIntent);
			}
			else
			{
				checkVersion();
			}
			break;
		// Before opening the privacy manual, the base context's locale is switched: Korea uses
		// getLocale on its sub vendor, others getPrivacyPopupLocale. A null locale leaves the
		// configuration unchanged.
		case R.id.privacy_manual_all_time:
			DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
			
			if (info != null)
			{
				Locale locale = null;
				
				if (info.getSubVendor().equals("Korea"))
				{
					locale = getLocale(info.getSubVendor());
				}
				else
				{
					locale = getPrivacyPopupLocale();
				}
				
				if (locale != null)
				{
					Configuration config = getBaseContext().getResources().getConfiguration();
					config.locale = locale;
					getBaseContext().getResources().updateConfiguration(config, null);
				}
			}
			
			startActivity(new Intent(this, WakeLockActivity.getMyClass(this, "TermManualAllTimeActivity")));
			overridePendingTransition(R.anim.topdownin, -1);
			break;
		// After the user confirms that the database was exported, a background check204() runs on
		// the thread pool. A true result starts sendToCognito; false shows the Wi-Fi required
		// message.
		case R.id.setting_upload_db:
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setMessage(R.string.MustExportDB)
					.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							new AsyncTask<Void, Object, Boolean>()
							{
								@Override
								protected void onPreExecute()
								{
									AramDialog.getInstance().setDialog(ProgressDialog.show(SettingActivity.this, null, getString(R.string.Waiting)));
								}
								
								@Override
								protected Boolean doInBackground(Void... args)
								{
									return check204();
								}

								@Override
								protected void onPostExecute(Boolean success)
								{
									AramDialog.getInstance().dismissDialog();

									// The Boolean is unboxed directly, so check204() must not
									// return null.
									if (success.booleanValue())
									{
										sendToCognito();
									}
									else
									{
										AramDialog.getInstance().showDialog(
												new AlertDialog.Builder(getActivity())
														.setMessage(R.string.Migrating_data_to_server_requires_wifi)
														.setNeutralButton(R.string.ok, null)
														.create());
									}
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					})
					.setNegativeButton(R.string.No, null)
					.create();
			AramDialog.getInstance().showDialog(dialog);
			
			break;
		// Starts a Wi-Fi scan: the flag goes up, a waiting dialog appears, and APSCAN_REQ is sent.
		// An AP_COUNT reply leads to getApList. If the flag is still up after 10 seconds, the
		// timeout clears it and shows Retry instead.
		case R.id.setting_search_wifi:
			new AsyncTask<Object, Object, Object>()
			{
				@Override
				protected void onPreExecute()
				{
					// The old progress dialog is closed before the flag is set, so a stale dialog
					// cannot outlive the new scan.
					dismissProgress();
					mSearchWifi = true;
					
					showProgress(getString(R.string.Waiting), null, 0, null);
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (mSearchWifi)
							{
								mSearchWifi = false;
								
								try
								{
									dismissProgress();
									AramDialog.getInstance().showDialog(
											new AlertDialog.Builder(SettingActivity.this)
													.setMessage(R.string.Retry)
													.setNeutralButton(R.string.OK, null).create());
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}, 10000);
				}
				
				@Override
				protected Object doInBackground(Object... args)
				{
					LiteCamera camera = CameraData.getInstance().getCameraInstance();

					if (camera != null)
					{
						camera.doQuery("APSCAN_REQ", false);
					}
					return null;
				}
			}.execute(new Object());
			break;
		case R.id.setting_analysis:
			showItemView(mAnalysis, true, v);
			loadAnalysisSetting();
			break;
		case R.id.setting_color_filter:
			showItemView(mColorFilter, true, v);
			loadColorFilter();
			break;
		case R.id.setting_import_db:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("*/*");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}

			startActivityForResult(intent, SELECT_IMPORT_DB);
			break;
		case R.id.setting_export_db:
			showExportDialog();
			break;
		// These toggle taps save their new value immediately, unlike the load-time calls, which
		// only display the stored one.
		case R.id.setting_skin_type_asian:
			toggleSkinType(0, true);
			break;
		case R.id.setting_skin_type_european:
			toggleSkinType(1, true);
			break;
		case R.id.setting_auto_on:
			toggleAutoAnalysis(true, true);
			break;
		case R.id.setting_auto_off:
			toggleAutoAnalysis(false, true);
			break;
		case R.id.setting_auto_download_on:
			toggleAutoDownload(true, true);
			break;
		case R.id.setting_auto_download_off:
			toggleAutoDownload(false, true);
			break;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reinstalls this screen's camera callbacks each time it returns to the foreground.
		setListener();
	}
}
