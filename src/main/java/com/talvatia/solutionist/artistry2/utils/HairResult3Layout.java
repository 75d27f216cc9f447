/*
 * Shows a hair-loss result screen, filling its texts, progress circle and user details each time
 * it is made visible. On phones, a circle layout and a graph layout are inflated once in init and
 * later shown as the two pages of a ViewPager. On other devices the same view ids are looked up in
 * this layout itself. setUserData must run before setVisibility(VISIBLE), because the stored
 * diagnosis date is split there. The hair-loss texts and circle read the shared result store,
 * while the user details come from the supplied JSON or fall back to SharedData.
 */
package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry2.ui.SharedData;
import com.talvatia.solutionist.artistry2.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry2.ui.algorithm.ResultStringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairResult3Layout extends ResultLayout {
	/**
	 * When null, gender and age come from SharedData instead of the JSON fields "gender", "age"
	 * and "profile_image_path".
	 */
	private JSONObject mCurrentUser = null;
	private JSONArray mDiagnosisData = null;
	private String mDiagnosisDate = null;
	
	private LinearLayout mResultView = null;
	private LinearLayout mCircleView = null;
	private ViewPager mViewPager = null;
	/**
	 * Indexed by hair-loss class minus one, so class 3 shows "III".
	 */
	private String[] mSelectedLatinNumber = {"I", "II", "III", "IV", "V", "VI", "VII"};
	
	public HairResult3Layout(Context context) {
		super(context);
		init();
	}
	
	public HairResult3Layout(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	// 화면을 보기 위한 최초 1회 실행
	private void init() {
		// In the layout editor this returns before any inflation or device check, leaving both
		// page views null.
		if(isInEditMode()) {
			return;
		}		
		if(WakeLockActivity.isPhone(getContext())) {
			// Inflated without a parent so they can be added later as ViewPager pages; on
			// non-phone devices both stay null.
			mResultView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.hair_result3_graph_layout, null);
			mCircleView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.hair_result3_circle_layout, null);
			Log.v("H3", "mResultView : " + mResultView);
		}		
		// ViewGroups skip their own onDraw by default; this turns drawing back on.
		setWillNotDraw(false);
	}
		
	@Override
	public void setUserData(JSONObject currentUser, JSONArray diagnosisData, String diagnosisDate) {
		mCurrentUser = currentUser;
		mDiagnosisData = diagnosisData;
		mDiagnosisDate = diagnosisDate;
		// A missing date is replaced by today's date as zero-padded year-month-day; Calendar
		// months start at zero, hence the +1.
		if(TextUtils.isEmpty(mDiagnosisDate)) {
			Calendar calendar = Calendar.getInstance();
			mDiagnosisDate = String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));			
		}
	}	
	
	@Override
	public ResultView getResultView() {
		// On phones the result view lives inside the detached graph page, not in this layout's own
		// hierarchy.
		if(WakeLockActivity.isPhone(getContext())) {
			return (ResultView) mResultView.findViewById(R.id.result_view);
		} else {
			return (ResultView) findViewById(R.id.result_view);		
		}
	}
	
	@Override 
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		Log.v("GGG", "visivility : " + visibility);		
		// Only VISIBLE triggers work, so every time the screen is shown its contents are rebuilt
		// from current data.
		if(visibility == View.VISIBLE) {
			boolean isPhone = WakeLockActivity.isPhone(getContext());
			
			if(isPhone) {				
				if(mResultView == null) {
					return;
				}
				
				ResultView resultView = (ResultView) mResultView.findViewById(R.id.result_view);
				resultView.capture();				
				
				// The pager and its adapter are built on the first visible pass only and reused
				// afterwards.
				if(mViewPager == null) {
					mViewPager = (ViewPager) findViewById(R.id.result_view_pager);
					PagerAdapter pagerAdapter = new PagerAdapter() {

						@Override
						public int getCount() {
							// Two fixed pages: the circle layout at position 0 and the graph
							// layout at position 1.
							return 2;
						}

						@Override
						public boolean isViewFromObject(View arg0, Object arg1) {
							// Each page's key object is the page view itself, so identity is
							// enough.
							return arg0 == arg1;
						}
						
						@Override
						public Object instantiateItem(ViewGroup container, int position) {
							LinearLayout view = null;
							if(position == 0) {
								view = mCircleView;
							} else {
								view = mResultView;
							}
							// The pre-inflated view is added directly, so each page keeps its
							// state between visits.
							mViewPager.addView(view);
							return view;
						}
					};
					mViewPager.setAdapter(pagerAdapter);
					mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int index) {
							// Every indicator dot is reset to gray, then the dot at the selected
							// index is highlighted; this relies on page_control having one
							// ImageView child per page.
							LinearLayout pager = (LinearLayout) findViewById(R.id.page_control);
							for(int i = 0; i < pager.getChildCount(); i++) {
								ImageView imageView = (ImageView) pager.getChildAt(i);
								imageView.setImageResource(R.drawable.page_cotrol_gray);
							}							
							ImageView imageView = (ImageView) pager.getChildAt(index);
							imageView.setImageResource(R.drawable.page_control_normal);
						}
						
						@Override
						public void onPageScrolled(int index, float arg1, int arg2) {
						}
						
						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});
				}			
			} 
			
			// Hair-loss texts are filled first, then the progress circle; both read the same
			// stored value.
			getHydrationElasticityResultText();
			refreshHairLossProgress();			
					
			// 사용자정보
			ImageView imageView = (ImageView) findViewById(R.id.result_layout_user_info_picture);
			// "1" selects the female picture and label, and "0" the male ones; "1" is also kept if
			// reading the JSON gender fails.
			String userGender = "1";
			if(mCurrentUser == null) {
				String gender = SharedData.getInstance().getUserGender();
				// The shared gender string "gender_male" is the only value mapped to "0".
				if(gender.equals("gender_male")) {
					imageView.setImageResource(R.drawable.user_info_male);
					userGender = "0";
				} else {
					imageView.setImageResource(R.drawable.user_info_female);
				}
				
				if(userGender.equals("0")) {
					imageView.setImageResource(R.drawable.user_info_male);
				} else {
					imageView.setImageResource(R.drawable.user_info_female);
				}
				
			} else {
				try {
					userGender = mCurrentUser.getString("gender");	
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					// An empty path or any read or decode failure falls back to the gender-based
					// picture.
					String filePath = mCurrentUser.getString("profile_image_path");
					if(TextUtils.isEmpty(filePath)) {
						if(userGender.equals("0")) {
							imageView.setImageResource(R.drawable.user_info_male);
						} else {
							imageView.setImageResource(R.drawable.user_info_female);
						}						
					} else {
						imageView.setImageBitmap(Utils.decodeFile(filePath));
					}
				} catch(Exception e) {
					e.printStackTrace();
					if(userGender.equals("0")) {
						imageView.setImageResource(R.drawable.user_info_male);
					} else {
						imageView.setImageResource(R.drawable.user_info_female);
					}					
				}					
			}
			Log.v("USER", "userGender : " + userGender);
			
			// The age label is looked up by building a resource name, e.g. an age value of 3
			// resolves the string named Age3. If the JSON age cannot be read, the SharedData age
			// is used instead.
			String userAgeString = null;
			if(mCurrentUser == null) {
				String userAge = SharedData.getInstance().getAgeValue() + "";
				userAgeString = getContext().getString(getResources().getIdentifier("Age" + userAge, "string", getContext().getPackageName()));			
				getContext().getString(R.string.UnregisteredUser);
			} else {
				try {
					String jsonValue = mCurrentUser.getString("age");				
					String userAge = jsonValue + "";
					userAgeString = getContext().getString(getResources().getIdentifier("Age" + userAge, "string", getContext().getPackageName()));			
					mCurrentUser.getString("name");						
				} catch(Exception e) {
					e.printStackTrace();
					String userAge = SharedData.getInstance().getAgeValue() + "";
					userAgeString = getContext().getString(getResources().getIdentifier("Age" + userAge, "string", getContext().getPackageName()));								
					getContext().getString(R.string.UnregisteredUser);
				}
			}
			
			TextView textView = (TextView) findViewById(R.id.result_layout_age_info);
			TextView textView2 = (TextView) findViewById(R.id.result_layout_gender_info);
			textView.setText(userAgeString);
			textView2.setText(userGender.equals("0") ? getContext().getString(R.string.GenderMale) : getContext().getString(R.string.GenderFemale));			
			
			textView = (TextView) findViewById(R.id.result_layout_date);			
			Calendar calendar = Calendar.getInstance();
			// Only the text before the first space is shown, so a stored date that carries a time
			// keeps just its date part.
			String dateStr = mDiagnosisDate.split(" ")[0];
					
			textView.setText(dateStr);	
			
			// Off phones, the result view inside this layout is invalidated so it redraws with the
			// new data.
			if(!isPhone) {
				View v = findViewById(R.id.result_view);
				v.invalidate();
			}
		}
	}
	
	/**
	 * The stored hair-loss value packs a subtype in its thousands and a score in its last three
	 * digits, so % 1000 keeps the score. A positive class from HairConverter shows its numeral and
	 * sets the progress to the score. Class 0 or below clears the circle and shows None.
	 */
	private void refreshHairLossProgress() {
		View view;
		if(WakeLockActivity.isPhone(getContext())) {
			view = mCircleView;
		} else {
			view = this;
		}			
		CircleView circleView = (CircleView) view.findViewById(R.id.result_progress_hair_loss);
		TextView textView = (TextView) view.findViewById(R.id.result_layout_hair_loss_class);
		int result = SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS");
		result = result % 1000;
		
		int hairType = HairConverter.getHairLossClassRevertScore(result);
		if(hairType > 0) {
			circleView.setText(mSelectedLatinNumber[hairType - 1] + "\n");					
			circleView.setProgress(result);		
			textView.setText("\n" + getContext().getString(R.string.Class));
		} else {
			circleView.setProgress(0);
			circleView.setText("");
			textView.setText(R.string.None);
		}		
		circleView.invalidate();
		Log.v("DEB", "hairloss : " + result);
	}
	

	
	/**
	 * Reads the same hair-loss value, not a hydration one. A score of 0 hides the first text and
	 * shows the default message. Otherwise, e.g. 2045 gives subType 2 (the HairTypeO label) and
	 * score 45, from which HairConverter derives both level and class. The class selects a numeral
	 * and a description resource named Class<class>Desc, giving "label | Class III (desc)".
	 */
	private void getHydrationElasticityResultText() {
		View view;
		if(WakeLockActivity.isPhone(getContext())) {
			view = mCircleView;
		} else {
			view = this;
		}			
		TextView textView = (TextView) view.findViewById(R.id.result_hairloss_result_text);
		TextView textView2	= (TextView) view.findViewById(R.id.result_moisture_elasticy_result_text);
		int hydration = SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS");		
		hydration = hydration % 1000;
		
		Log.v("GGG", "result : " + hydration);
		
		if(hydration == 0) {
			textView.setVisibility(View.GONE);
			textView2.setText(R.string.HairLossDefault);
		}
		else {
			textView.setVisibility(View.VISIBLE);
			int result = SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS");
			
			HairConverter converter = new HairConverter();
			converter.setMode("MODE_HAIR_LOSS");
			
			int level = HairConverter.getLevelFromScore(result % 1000);
			
			int type = HairConverter.getHairLossClassRevertScore(result % 1000);
			int subType = result / 1000;
			
			Log.v("GGG", "mSelectedMainType : " + type + ", mSelectedSubType : " + subType + ", result : " + result + ", level : " + level);
			
			if(result != 0) {
				ResultStringUtil resultStringUtil = new ResultStringUtil(getContext());				
				
				String desc = getContext().getString(getContext().getResources().getIdentifier("Class" + type + "Desc", "string", getContext().getPackageName()));
				String value = getTypeBySubSelect(subType) + " | " + getContext().getString(R.string.Class) + " " + mSelectedLatinNumber[type - 1] + " (" + desc + ")";

				if(subType == 5) {
					value = getContext().getString(R.string.HairTypeWoman) + " | "
							+ getContext().getString(R.string.Class) + " " + mSelectedLatinNumber[type - 1] + " (" + desc + ")";
				}
				
				// Off phones, the line is prefixed with " : " because it follows a caption in the
				// same row.
				if(WakeLockActivity.isPhone(getContext())) {
					textView.setText(value);
				} else {
					textView.setText(" : " + value);					
				}
				
				// The body text is chosen by the level derived from the score.
				textView2.setText(resultStringUtil.getResultBodyByLevel("MODE_HAIR_LOSS", level));
			}
		}		
	}
	
	/**
	 * Maps subtypes 1 to 5 to their label strings; any other value returns null.
	 */
	private String getTypeBySubSelect(int subSelect) {
		switch(subSelect) {
		case 1: 
			return getContext().getString(R.string.HairTypeM);

		case 2:
			return getContext().getString(R.string.HairTypeO);

		case 3:
			return getContext().getString(R.string.HairTypeU);						
		case 4:
			return getContext().getString(R.string.HairTypeComplex);						
		case 5:
			return getContext().getString(R.string.HairTypeWoman);						
		}
		return null;
	}
	
	/**
	 * Thresholds on the hair-loss score: 0 or less gives the default text, under 40 the first
	 * result, under 60 the second, and otherwise the third; e.g. 45 gives HydrationResult2.
	 */
	private String getHydrationDescriptionResultText() {
		int result = SharedData.getInstance().getResultValueInt("MODE_HAIR_LOSS") % 1000;
		if(result <= 0)
			return getContext().getString(R.string.ResultMoistureDefault);
		else if(result < 40)
			return getContext().getString(R.string.HydrationResult1);
		else if(result < 60)
			return getContext().getString(R.string.HydrationResult2);
		return getContext().getString(R.string.HydrationResult3);
	}
	
	/**
	 * Returns the date from setUserData, or today's date if none was given.
	 */
	@Override
	public String getCurrentDate() {
		return mDiagnosisDate;
	}
	
	@Override
	public void showSaveAndCloseBtn() {		
	}
}
