/*
 * Chooses a product recommendation image from stored skin measurements. onCreate finds the views,
 * initResultValue loads nine mode scores from SharedData into resultDatas, and setRecommandImg
 * ranks them. It keeps the top three among hydration, melanin, radiance, elasticity and wrinkle,
 * and combines that set with a sebum type from getSebumResult. setRecommandImage maps the
 * resulting pair to an image file under Define.PRODUCT_FOLDER.
 */
package com.talvatia.solutionist.artistry2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.activity.ConnectActivity;
import com.talvatia.solutionist.artistry2.base.HydrateUtil;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.SharedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class NewKoreaSolution extends ConnectActivity {

	ImageView ivRecommand;
	
	ResultData[] resultDatas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_korea_solution);
		
		// Order matters: setControl finds ivRecommand, which setRecommandImg writes, and
		// initResultValue must fill every slot before the sort reads them.
		setControl();
		initResultValue();
		setRecommandImg();
	}
	
	public void setControl() {
		
		ivRecommand = (ImageView) findViewById(R.id.iv_recommand);
		
		TextView tvBottomPhone = (TextView) findViewById(R.id.tv_bottom_info_phone);
		TextView tvBottomTablet = (TextView) findViewById(R.id.tv_bottom_info_tablet);
		
		// Bottom info text appears only for the "Korea" sub-vendor, in its phone or tablet form;
		// otherwise both are hidden.
		if (getSubVendor().equals("Korea")) {
			
			if (isPhone()) {
				tvBottomPhone.setVisibility(View.VISIBLE);
			} else {
				tvBottomTablet.setVisibility(View.VISIBLE);
			}
			
		} else {
			tvBottomPhone.setVisibility(View.GONE);
			tvBottomTablet.setVisibility(View.GONE);			
		}
		
	}
	
	public void initResultValue() {
		resultDatas = new ResultData[9];
		
		int hydrationResult = SharedData.getInstance().getResultValueInt("MODE_HYDRATION");
		// Inverted before ranking: a stored 70 becomes 30, so a lower stored hydration reading
		// ranks higher in the descending sort.
		hydrationResult = 100 - hydrationResult;
		
		ResultData data0 = new ResultData();
		data0.mValue = hydrationResult;
		data0.mMode = "MODE_HYDRATION";
		resultDatas[0] = data0;
		
		int sebumResult = SharedData.getInstance().getResultValueInt("MODE_SEBUM");
		
		ResultData data1 = new ResultData();
		data1.mValue = sebumResult;
		data1.mMode = "MODE_SEBUM";
		resultDatas[1] = data1;
		
		int poreResult = SharedData.getInstance().getResultValueInt("MODE_PORE");

		ResultData data2 = new ResultData();
		data2.mValue = poreResult;
		data2.mMode = "MODE_PORE";
		resultDatas[2] = data2;
		
		int melaninResult = SharedData.getInstance().getResultValueInt("MODE_MELANIN");

		ResultData data3 = new ResultData();
		data3.mValue = melaninResult;
		data3.mMode = "MODE_MELANIN";
		resultDatas[3] = data3;
		
		int radianceResult = SharedData.getInstance().getResultValueInt("MODE_RADIANCE");

		ResultData data4 = new ResultData();
		data4.mValue = radianceResult;
		data4.mMode = "MODE_RADIANCE";
		resultDatas[4] = data4;
		
		int elasticityResult = SharedData.getInstance().getResultValueInt("MODE_ELASTICITY");
		// Elasticity is ranked by the value HydrateUtil.getElasticy derives from the raw reading
		// and the stored age.
		elasticityResult = HydrateUtil.getElasticy(elasticityResult, SharedData.getInstance().getAgeValue());
		
		ResultData data5 = new ResultData();
		data5.mValue = elasticityResult;
		data5.mMode = "MODE_ELASTICITY";
		resultDatas[5] = data5;
		
		int wrinkleResult = SharedData.getInstance().getResultValueInt("MODE_WRINKLE");

		ResultData data6 = new ResultData();
		data6.mValue = wrinkleResult;
		data6.mMode = "MODE_WRINKLE";
		resultDatas[6] = data6;
		
		int troubleResult = SharedData.getInstance().getResultValueInt("MODE_TROUBLE");
		
		ResultData data7 = new ResultData();
		data7.mValue = troubleResult;
		data7.mMode = "MODE_TROUBLE";
		resultDatas[7] = data7;
		
		int sensitivityResult = SharedData.getInstance().getResultValueInt("MODE_SENSITIVITY");

		ResultData data8 = new ResultData();
		data8.mValue = sensitivityResult;
		data8.mMode = "MODE_SENSITIVITY";
		resultDatas[8] = data8;
		
	}
	
	public void setRecommandImg() {
		
		// Sort by value, highest first
		Arrays.sort(resultDatas, new Comparator<ResultData>() {

			@Override
			public int compare(ResultData lhs, ResultData rhs) {
				
				// Equal values return 0, and since Arrays.sort on objects is stable, ties keep
				// their initResultValue order.
				if (lhs.mValue > rhs.mValue) {
					return -1;	
				} else if (lhs.mValue == rhs.mValue) {
					return 0;
				} else {
					return 1;
				}
		
			}
				
		});
		
		ResultData[] useData = new ResultData[3];
		
		int count = 0;
		  
		ArrayList<String> modeList = new ArrayList<String>();
		
		for (int i=0;i<resultDatas.length;++i) {
			// Reference comparison works here because mMode holds the same literals assigned in
			// initResultValue. Only the first three remaining modes in sorted order are kept;
			// hydration 60, melanin 55, radiance 50, elasticity 40 and wrinkle 20 keep hydration,
			// melanin and radiance.
			if (resultDatas[i].mMode != "MODE_TROUBLE" && resultDatas[i].mMode != "MODE_SEBUM"
					&&resultDatas[i].mMode != "MODE_SENSITIVITY" && resultDatas[i].mMode != "MODE_PORE") {
				if (count < 3) {
					useData[count] = resultDatas[i];
					modeList.add(useData[count].mMode);
					++count;
				}
				
				Log.v("NewKoreaSolution", "mbh - MODE = " + resultDatas[i].mMode + "VALUE = " + resultDatas[i].mValue);
			}
		}
		
		int recommandImgValue = 0;
		
		int sebumType = getSebumResult();
		
		Log.v("NewKoreaSolution", "mbh - SEBUM TYPE = " + sebumType);
		
		int currentAge = SharedData.getInstance().getAgeValue();
		Log.v("NewKoreaSolution", "mbh - AGE = " + currentAge);
		
		// Each code needs one exact set of three modes; any other set, such as hydration, radiance
		// and wrinkle, leaves the code at 0.
		if (modeList.contains("MODE_HYDRATION") && modeList.contains("MODE_RADIANCE") && modeList.contains("MODE_MELANIN")) {
			recommandImgValue = 1;
		} else if (modeList.contains("MODE_HYDRATION") && modeList.contains("MODE_ELASTICITY") && modeList.contains("MODE_MELANIN") ){
			recommandImgValue = 2;
		} else if (modeList.contains("MODE_RADIANCE") && modeList.contains("MODE_ELASTICITY") && modeList.contains("MODE_MELANIN")) {
			recommandImgValue = 3;
		} else if (modeList.contains("MODE_WRINKLE") && modeList.contains("MODE_ELASTICITY") && modeList.contains("MODE_MELANIN")) {
			recommandImgValue = 4;
		} 
		
		if (sebumType != -1) {
			// Type 2 above age 30 becomes type 4, which picks the _0 file variant.
			if (sebumType == 2 && currentAge > 30) sebumType = 4;
		}
		
		
		// Without a matching set or with no sebum reading (-1), setImageResource(0) clears the
		// image.
		if (recommandImgValue != 0 && sebumType != -1) {
			setRecommandImage(recommandImgValue, sebumType);
		} else {
			ivRecommand.setImageResource(0);
		}
	}
	
	/**
	 * imageCode 1 to 4 selects the file prefix, and sebumType 1, 2, 3 or 4 selects the suffix _1,
	 * _2, _3 or _0.
	 */
	public void setRecommandImage(int imageCode, int sebumType) {
		
		String mPicName = "";
		
		if (imageCode == 1) {
			
			if (sebumType == 1) {
				mPicName = "hrm_1.png"; 
			} else if (sebumType == 2) {
				mPicName = "hrm_2.png";
			} else if (sebumType == 3) {
				mPicName = "hrm_3.png";
			} else if (sebumType == 4) {
				mPicName = "hrm_0.png";
			}
			
		} else if (imageCode == 2) {
			
			if (sebumType == 1) {
				mPicName = "hem_1.png";
			} else if (sebumType == 2) {
				mPicName = "hem_2.png";
			} else if (sebumType == 3) {
				mPicName = "hem_3.png";
			} else if (sebumType == 4) {
				mPicName = "hem_0.png";
			}
			
		} else if (imageCode == 3) {
			
			if (sebumType == 1) {
				mPicName = "rem_1.png";
			} else if (sebumType == 2) {
				mPicName = "rem_2.png";
			} else if (sebumType == 3) {
				mPicName = "rem_3.png";
			} else if (sebumType == 4) {
				mPicName = "rem_0.png";
			}
			
		} else if (imageCode == 4) {
			
			if (sebumType == 1) {
				mPicName = "wem_1.png";
			} else if (sebumType == 2) {
				mPicName = "wem_2.png";
			} else if (sebumType == 3) {
				mPicName = "wem_3.png";
			} else if (sebumType == 4) {
				mPicName = "wem_0.png";
			}
			
		} 
		
		// decodeFile returns null for a missing or undecodable file, leaving the view without an
		// image.
		Bitmap myBitmap = BitmapFactory.decodeFile(Define.PRODUCT_FOLDER + mPicName);
		ivRecommand.setImageBitmap(myBitmap);
	}
	
	/**
	 * Classifies from the sum and absolute difference of MODE_SEBUM_T and MODE_SEBUM_U: sum 0
	 * gives -1; sum up to 30 gives 1, or 2 when the difference exceeds 50; sum 70 to 200 gives 3,
	 * or 2 when the difference exceeds 50; any other sum gives 2. T 60 and U 40 give sum 100 and
	 * difference 20, so type 3.
	 */
	private int getSebumResult() {
		
		int sensT = SharedData.getInstance().getResultValueInt("MODE_SEBUM_T");
		int sensU = SharedData.getInstance().getResultValueInt("MODE_SEBUM_U");
		
		int sum = sensT + sensU;
		int sub = Math.abs(sensT - sensU);
		
		if (sum == 0)
			return -1;
		else if (sum <= 30 && sum >= 0) {
			if (sub <= 50) {
				return 1;
			} else {
				return 2;
			}
		} else if (sum >= 70 && sum <= 200) {
			if (sub <= 50) {
				return 3;
			} else {
				return 2;
			}
		} else {
			return 2;
		}

	}
	
	/**
	 * Pairs a mode key with its score for ranking; getModeString returns an empty string for every
	 * input.
	 */
	class ResultData {
		public int mValue;
		public String mMode;
		
		public String getModeString(String mode) {
			
			if (mode.equals("MODE_HYDRATION")) return "";
			else if (mode.equals("MODE_SEBUM")) return "";
			else if (mode.equals("MODE_PORE")) return "";
			else if (mode.equals("MODE_MELANIN")) return "";
			else if (mode.equals("MODE_RADIANCE")) return "";
			else if (mode.equals("MODE_ELASTICITY")) return "";
			else if (mode.equals("MODE_WRINKLE")) return "";
			else if (mode.equals("MODE_TROUBLE")) return "";
			else if (mode.equals("MODE_SENSITIVITY")) return "";
			
			return "";
		}
	}
	
}
